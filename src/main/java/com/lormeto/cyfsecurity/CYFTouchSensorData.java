/*
 * Solves the proof of work on one background thread: initialize schedules a fetch, a failed fetch
 * is rescheduled with a growing delay, and a fetched challenge is solved on the same thread,
 * checking on every nonce for cancellation and for the ttl deadline. The state field links it to
 * other threads: when STATE_CANCELLED is set through setState, the worker sees it at its next
 * check and calls powCancel. Progress and outcome leave through the protected hooks, which
 * subclasses can override; here only onError logs and powCancel returns to idle.
 */
package com.lormeto.cyfsecurity;

import android.app.Application;

import com.lormeto.cyfsecurity.util.Log;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Proof of work: fetches a challenge from the challenge server (GET buildURL(), answering
 * {"challenge", "difficulty", "count", "ttl"}), finds for each of count blocks a nonce whose
 * SHA-256 over challenge:block:nonce starts with difficulty zero bits, and reports progress.
 * The solution, while its ttl lasts, is this instance's sensor data. CryptoChallengeAction
 * builds the challenge action on it.
 *
 * The server's address is a setting: the system property {@value #URL_PROPERTY}.
 */
public class CYFTouchSensorData {
    public static final String URL_PROPERTY = "cyfsecurity.challenge.url";
    static final int STATE_IDLE = 0;
    static final int STATE_SOLVING = 1;
    static final int STATE_CANCELLED = 2;
    static final int MAX_ATTEMPTS = 3;
    static final int MAX_RESTARTS = 3;

    private static final CYFTouchSensorData instance = new CYFTouchSensorData();
    private static final String logTag = "";

    /**
     * Single thread, so a fetch and its solve never overlap the next scheduled run; a reschedule
     * made from inside a run starts only after that run returns.
     */
    private final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor();
    private volatile int state = STATE_IDLE;
    private volatile String baseUrl;
    private volatile String sourceId;
    private volatile String powData;
    private volatile long powExpiry;
    private volatile int ttl;
    /**
     * Only the worker thread touches it; counts ttl expiries and returns to 0 only after a
     * solution.
     */
    private int restarts;

    protected CYFTouchSensorData() {
    }

    public static CYFTouchSensorData getInstance() {
        return instance;
    }

    public synchronized void setState(int state) {
        this.state = state;
    }

    public synchronized int getState() {
        return state;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    /** Seconds the solution (and the token it earns) stays valid. */
    public int getTtl() {
        return ttl;
    }

    String getSourceId() {
        return sourceId;
    }

    /** The last solution while it is valid, else "". */
    public String getSensorData() {
        String data = powData;
        // powExpiry is the solve deadline, so a solution lapses ttl seconds after solving began,
        // not after it ended.
        return data == null || System.currentTimeMillis() > powExpiry ? "" : data;
    }

    public String getPowData() {
        return powData == null ? "" : powData;
    }

    public void configurePoW(Application app, String sourceId) {
        this.sourceId = sourceId;
        // With the property unset, the URL is only the encoded source id, new URL fails, and the
        // fetch takes the retry path.
        this.baseUrl = System.getProperty(URL_PROPERTY, "");
    }

    /** Configures and starts solving. */
    public void initialize(Application app, String sourceId, JSONObject merchantSettings) {
        configurePoW(app, sourceId);
        getParamsDelayed(0L, 1);
    }

    String buildURL() {
        try {
            // The id is form-encoded and appended directly, so a b/c becomes a+b%2Fc after the
            // base.
            return getBaseUrl() + URLEncoder.encode(sourceId == null ? "" : sourceId, "UTF-8");
        } catch (Exception e) {
            return getBaseUrl();
        }
    }

    /** Fetches the challenge after the delay and solves it; attempt counts the fetches so far. */
    void getParamsDelayed(final long delayMillis, final int attempt) {
        // Set at once, so getState reports solving during the delay, overwriting any earlier
        // cancelled state.
        setState(STATE_SOLVING);
        worker.schedule(new Runnable() {
            @Override
            public void run() {
                fetchAndSolve(attempt);
            }
        }, delayMillis, TimeUnit.MILLISECONDS);
    }

    private void fetchAndSolve(int attempt) {
        JSONObject params;
        try {
            params = fetchParams();
        } catch (Exception e) {
            Log.w(logTag, String.valueOf(e), e);
            // Cancellation is checked before retrying, so a cancelled run is never rescheduled.
            if (getState() == STATE_CANCELLED) {
                powCancel();
            } else if (attempt < MAX_ATTEMPTS) {
                // Waits 500 ms after the first failure and 1000 ms after the second; a third
                // failure ends in onError, so at most three fetches run for one attempt chain.
                getParamsDelayed(500L * attempt, attempt + 1);
            } else {
                setState(STATE_IDLE);
                onError(String.valueOf(e.getMessage()));
            }
            return;
        }
        solve(params, attempt);
    }

    private JSONObject fetchParams() throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(buildURL()).openConnection();
        try {
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                // Any status but 200 is handled like a network failure.
                throw new IllegalStateException(code + " " + connection.getResponseMessage());
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                return new JSONObject(out.toString("UTF-8"));
            }
        } finally {
            connection.disconnect();
        }
    }

    private void solve(JSONObject params, int attempt) {
        try {
            String challenge = params.getString("challenge");
            int difficulty = params.getInt("difficulty");
            // A missing challenge or difficulty throws into the catch below; count defaults to one
            // block and ttl to 300 seconds.
            int count = params.optInt("count", 1);
            ttl = params.optInt("ttl", 300);
            long deadline = System.currentTimeMillis() + ttl * 1000L;
            // digest() resets the instance after each hash, so one instance serves every nonce.
            MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
            StringBuilder solution = new StringBuilder(challenge);
            for (int block = 0; block < count; block++) {
                for (long nonce = 0; ; nonce++) {
                    if (getState() == STATE_CANCELLED) {
                        powCancel();
                        return;
                    }
                    if (System.currentTimeMillis() > deadline) {
                        // The fourth expiry without a success ends in onError("ttl"); earlier ones
                        // refetch with the same attempt number, so fewer fetch retries remain for
                        // them.
                        if (++restarts > MAX_RESTARTS) {
                            setState(STATE_IDLE);
                            onError("ttl");
                            return;
                        }
                        powRestart(restarts);
                        getParamsDelayed(0L, attempt);
                        return;
                    }
                    byte[] hash = sha256.digest((challenge + ":" + block + ":" + nonce).getBytes(StandardCharsets.UTF_8));
                    if (leadingZeroBits(hash) >= difficulty) {
                        // Example: with challenge abc and count 2, block 0 hashes abc:0:0, abc:0:1
                        // and so on until a hit, block 1 starts again at nonce 0, and the result
                        // is abc:n0:n1.
                        solution.append(':').append(nonce);
                        break;
                    }
                }
                powMiniSolved(block + 1);
            }
            powData = solution.toString();
            powExpiry = deadline;
            restarts = 0;
            setState(STATE_IDLE);
            powFinished();
        } catch (Exception e) {
            setState(STATE_IDLE);
            onError(String.valueOf(e.getMessage()));
        }
    }

    static int leadingZeroBits(byte[] hash) {
        // Example: a hash starting 0x00 0x1F gives 8 + 27 - 24 = 11 bits; the 0xff mask stops
        // bytes from 0x80 up sign-extending into a negative count, and an all-zero hash gives 256.
        int bits = 0;
        for (byte b : hash) {
            if (b == 0) {
                bits += 8;
                continue;
            }
            return bits + Integer.numberOfLeadingZeros(b & 0xff) - 24;
        }
        return bits;
    }

    protected void onError(String error) {
        Log.e(logTag, error);
    }

    protected void powCancel() {
        setState(STATE_IDLE);
    }

    protected void powFinished() {
    }

    protected void powMiniSolved(int solvedBlocks) {
    }

    protected void powRestart(int restartCount) {
    }
}
