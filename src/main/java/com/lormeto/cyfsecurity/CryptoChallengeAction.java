/*
 * Runs a proof-of-work crypto challenge and turns its result into a time-limited token.
 * computeChallengeAction stores the caller's callback and input, then asks the inherited flow for
 * challenge parameters, using buildURL for the request. When solving ends, powFinished hands the
 * solved data to submitChallenge on a new thread. submitChallenge sends the data to the verify
 * endpoint and either stores a token, starts another round with a follow-up challenge, or reports
 * failure. The shared state value 3 marks a verification in flight; stopCryptoChallenge and the
 * state checks in submitChallenge use it to drop a result that is no longer wanted.
 */
package com.lormeto.cyfsecurity;

import android.app.Application;

import com.lormeto.cyfsecurity.util.Log;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class CryptoChallengeAction extends CYFTouchSensorData {

    public static int initCounter = 1792;
    public static int seedValue = 9775;
    static String tokenPath;
    static String verifyPath;
    static String resultLogPrefix;
    static String logLabelB;
    static String logLabelC;
    static String errorLogPrefix;
    static String jsonErrorMessage;
    static String ioErrorMessage;
    static String protocolErrorMessage;
    static String malformedUrlMessage;
    static String logLabelD;
    static String unexpectedStateMessage;
    static String tokenParam;
    static String extraParam;
    static String requestMethod;
    static String userAgentHeader;
    static String contentTypeHeader;
    static String contentTypeValue;
    static String charsetName;
    static String inputKey;
    static String challengeKey;
    static String nextChallengeKey;
    static String successKey;
    static String tokenKey;
    /**
     * Created once when the class loads, after every string field above has been assigned, so
     * getInstance never returns null.
     */
    private static final CryptoChallengeAction instance;
    private static final String logTag;
    /**
     * Challenge text from the caller; it is sent both as a URL parameter in buildURL and as a body
     * field in submitChallenge.
     */
    private String challengeInput;
    private String token;
    /**
     * Absolute wall-clock time in milliseconds after which getToken stops returning the token.
     */
    private long tokenExpiry;
    private String lastErrorMessage;
    /**
     * Follow-up challenge value from a failed verification; buildURL sends it once and then clears
     * it.
     */
    private String pendingExtra;
    private CCADialogCallback callback;

    static {
        // Each label, key and header name is derived from a seed in CYFIntegrityChecker, masked to
        // 16 bits and combined with a constant.
        logLabelC = StringDecoder.decode("", 0 - ~(CYFIntegrityChecker.pendingLabelSeed & 0xFFFF) + (~CYFIntegrityChecker.pendingLabelSeed | 0xFFFF) + (CYFIntegrityChecker.pendingLabelSeed & -65536) ^ 7230);
        logLabelD = StringDecoder.decrypt("", (CYFIntegrityChecker.errorLabelSeed & 65535) ^ 57617);
        logLabelB = StringDecoder.unmask("", ((CYFIntegrityChecker.tokenLabelSeed >>> 16) & 65535) ^ 41143);
        tokenParam = StringDecoder.unscramble("", ((CYFIntegrityChecker.encodingSeed >>> 16) & 65535) ^ 39141);
        extraParam = StringDecoder.decode("", 248);
        tokenPath = StringDecoder.decrypt("", (CYFIntegrityChecker.pathSeed & 65535) ^ 8106);
        verifyPath = StringDecoder.unmask("", (CYFIntegrityChecker.verifyPathSeed & 65535) ^ 43066);
        unexpectedStateMessage = StringDecoder.unscramble("", 799);
        contentTypeHeader = StringDecoder.decode("", 257);
        errorLogPrefix = StringDecoder.decrypt("", 463);
        ioErrorMessage = StringDecoder.unmask("", 0);
        jsonErrorMessage = StringDecoder.unscramble("", 816);
        malformedUrlMessage = StringDecoder.decode("", 271);
        requestMethod = StringDecoder.decrypt("", 472);
        protocolErrorMessage = StringDecoder.unmask("", 19);
        resultLogPrefix = StringDecoder.unscramble("", (CYFIntegrityChecker.resultLabelSeed & 65535) ^ 29676);
        charsetName = StringDecoder.decode("", (CYFIntegrityChecker.encodingSeed & 65535) ^ 48569);
        userAgentHeader = StringDecoder.decrypt("", 481);
        contentTypeValue = StringDecoder.unmask("", (CYFIntegrityChecker.pathSeed & 65535) ^ 7727);
        challengeKey = StringDecoder.unscramble("", ((CYFIntegrityChecker.challengeKeySeed >>> 16) & 65535) ^ 33386);
        nextChallengeKey = StringDecoder.decode("", (CYFIntegrityChecker.nextChallengeSeed & 65535) ^ 23544);
        inputKey = StringDecoder.decrypt("", 495);
        successKey = StringDecoder.unmask("", 62);
        tokenKey = StringDecoder.unscramble("", ((CYFIntegrityChecker.tokenKeySeed >>> 16) & 65535) ^ 41463);
        logTag = "";
        instance = new CryptoChallengeAction();
    }

    /**
     * Starts with no token and tokenExpiry equal to the construction time, so getToken returns ""
     * until a verification succeeds.
     */
    private CryptoChallengeAction() {
        long startTime = System.currentTimeMillis();
        // Counter loop; not entered while initCounter keeps its initial value.
        if (initCounter <= 1791) {
            while (true) {
                int tmp = initCounter;
                int next = tmp + 13;
                if (next != 1) {
                    if (next != 124) {
                        if (next != 142) {
                            continue;
                        }
                        initCounter = tmp ^ 3141;
                        break;
                    }
                } else {
                    initCounter = (initCounter * 72) ^ 2952;
                }
                while (true) {
                    initCounter = ((initCounter ^ 4223) >> 112) ^ 2190;
                    initCounter = (initCounter * 72) ^ 2952;
                }
            }
        }
        tokenExpiry = startTime;
        pendingExtra = "";
    }

    public static CryptoChallengeAction getInstance() {
        return instance;
    }

    /**
     * Returns true only when the server reports success; callbacks fire only while the state is
     * still 3, so a stop during the request silences success and failure.
     */
    private boolean submitChallenge(String powResult) {
        boolean valid = false;
        try {
            // State 3 marks the request in flight; computeChallengeAction refuses new work while
            // it is set.
            setState(3);
            URL url = null;
            HttpURLConnection httpConnection = null;
            try {
                url = new URL(getBaseUrl() + verifyPath);
                httpConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                int localTmp = CYFIntegrityChecker.readTimeoutSeed;
                httpConnection.setReadTimeout(((localTmp >>> 16) | 65535) - (~(localTmp >>> 16) & 65535) - ((localTmp >>> 16) & -65536) ^ 7057);
                httpConnection.setConnectTimeout((CYFIntegrityChecker.connectTimeoutSeed & 65535) ^ 274);
                httpConnection.setRequestMethod(requestMethod);
                httpConnection.setUseCaches(false);
                httpConnection.setRequestProperty(contentTypeHeader, contentTypeValue);
                httpConnection.setRequestProperty(userAgentHeader, DeviceInfo.getUserAgent());

                JSONObject body = new JSONObject();
                body.put(inputKey, powResult);
                body.put(challengeKey, challengeInput);

                // The JSON body is written and the stream closed before getResponseCode, which is
                // the call that finishes sending the request.
                DataOutputStream outputStream = new DataOutputStream(httpConnection.getOutputStream());
                outputStream.write(body.toString().getBytes(charsetName));
                outputStream.flush();
                outputStream.close();

                if (HttpURLConnection.HTTP_OK == httpConnection.getResponseCode()) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(httpConnection.getInputStream()));
                    StringBuffer responseBuffer = new StringBuffer();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        responseBuffer.append(line);
                    }
                    reader.close();

                    JSONObject result = new JSONObject(responseBuffer.toString());
                    // getBoolean throws JSONException if the success key is absent, which the JSON
                    // handler below records as lastErrorMessage.
                    valid = result.getBoolean(successKey);
                    // If stopCryptoChallenge reset the state during the request, the response is
                    // ignored apart from the warning and onFinish.
                    if (getState() == 3) {
                        if (valid) {
                            synchronized (this) {
                                token = result.getString(tokenKey);
                                // getTtl is multiplied by 1000, so it is treated as seconds; a TTL
                                // of 300 gives an expiry 300000 ms after now.
                                tokenExpiry = System.currentTimeMillis() + (getTtl() * 1000L);
                            }
                        } else if (result.has(nextChallengeKey)) {
                            pendingExtra = result.getString(nextChallengeKey);
                            callback.onCCAProgress(0.0f);
                            setState(STATE_IDLE);
                            getParamsDelayed(100L, 1);
                            return false;
                        }
                        // Reached on success and on a failure without a follow-up challenge; the
                        // token value itself is never written to the log.
                        Log.d(logTag, resultLogPrefix + valid + logLabelB + (token == null ? null : "[redacted]") + logLabelD + lastErrorMessage + logLabelC + pendingExtra);
                    } else {
                        Log.w(logTag, unexpectedStateMessage);
                        callback.onFinish();
                        return false;
                    }
                } else {
                    valid = false;
                    // A non-OK status keeps the server's reason phrase for onCCAFailure.
                    lastErrorMessage = httpConnection.getResponseMessage();
                }
            // valid keeps its value here: it is only set once the response has been parsed.
            } catch (MalformedURLException e) {
                Log.e(logTag, e.toString());
                lastErrorMessage = malformedUrlMessage;
                e.printStackTrace();
            } catch (ProtocolException e) {
                Log.e(logTag, e.toString());
                lastErrorMessage = protocolErrorMessage;
                e.printStackTrace();
            } catch (IOException e) {
                Log.e(logTag, e.toString());
                lastErrorMessage = ioErrorMessage;
                e.printStackTrace();
            } catch (JSONException e) {
                Log.e(logTag, e.toString());
                lastErrorMessage = jsonErrorMessage;
                e.printStackTrace();
            } finally {
                if (httpConnection != null) {
                    try {
                        httpConnection.disconnect();
                    } catch (Exception ex) {
                        ExceptionReporter.logException(ex);
                        return valid;
                    }
                }
            }

            if (getState() == 3) {
                if (valid) {
                    callback.onCCASuccess();
                } else {
                    callback.onCCAFailure(lastErrorMessage);
                }
                setState(STATE_IDLE);
            }
            // onFinish runs whether or not the state was still 3.
            callback.onFinish();
            return valid;
        } catch (Exception e) {
            ExceptionReporter.logException(e);
            return valid;
        }
    }

    @Override
    String buildURL() {
        // The two parameters are appended straight after the path, each URL-encoded with
        // charsetName. An empty or null value is left out.
        StringBuilder builder = new StringBuilder(getBaseUrl() + tokenPath);
        try {
            if (challengeInput != null && !challengeInput.equals("")) {
                builder.append(tokenParam).append(URLEncoder.encode(challengeInput, charsetName));
            }
            if (pendingExtra != null && !pendingExtra.equals("")) {
                builder.append(extraParam).append(URLEncoder.encode(pendingExtra, charsetName));
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Clearing here makes a follow-up challenge go out with only the next request.
        pendingExtra = "";
        return builder.toString();
    }

    /**
     * This sets the callback that every other handler uses, so it must run before them; onError
     * has no guard against a null callback.
     */
    void computeChallengeAction(CCADialogCallback callback, String input) {
        try {
            this.callback = callback;
            // Ignored while solving or verifying, so a second call cannot start a parallel round;
            // the new callback still replaces the old one.
            if (getState() == STATE_SOLVING || getState() == 3) {
                return;
            }
            challengeInput = input;
            getParamsDelayed(100L, 1);
        } catch (Exception e) {
            ExceptionReporter.logException(e);
        }
    }

    synchronized String getToken() {
        // Returns "" when no token has been issued or the current time is past tokenExpiry.
        return (token == null || System.currentTimeMillis() > tokenExpiry) ? "" : token;
    }

    @Override
    public void initialize(Application app, String sourceId, JSONObject merchantSettings) {
        // merchantSettings is not used; only the application and source id are passed to
        // configurePoW.
        configurePoW(app, sourceId);
    }

    @Override
    protected void onError(String error) {
        Log.e(logTag, errorLogPrefix + error);
        // The dialog is closed before the failure is reported.
        callback.onFinish();
        callback.onCCAFailure(error);
    }

    @Override
    protected void powCancel() {
        try {
            super.powCancel();
            callback.onFinish();
            callback.onCCACancel();
            setState(STATE_IDLE);
        } catch (Exception e) {
            ExceptionReporter.logException(e);
        }
    }

    @Override
    protected void powFinished() {
        try {
            // Verification does network I/O, so it runs on a new thread rather than the thread
            // that delivers powFinished.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        submitChallenge(getPowData());
                    } catch (Exception e) {
                        ExceptionReporter.logException(e);
                    }
                }
            }).start();
        } catch (Exception e) {
            ExceptionReporter.logException(e);
        }
    }

    @Override
    protected void powMiniSolved(int solvedBlocks) {
        try {
            // The float divisor keeps fractions: 4 solved blocks report 0.4, where integer
            // division would give 0.
            callback.onCCAProgress(solvedBlocks / 10.0f);
        } catch (Exception e) {
            ExceptionReporter.logException(e);
        }
    }

    @Override
    protected void powRestart(int restartCount) {
        try {
            // Uses the same scale as block progress, so 3 restarts report 0.3.
            callback.onCCAProgress(restartCount / 10.0f);
        } catch (Exception e) {
            ExceptionReporter.logException(e);
        }
    }

    /**
     * A solve in progress is marked cancelled. A verification in flight goes back to idle, which
     * makes submitChallenge drop its result.
     */
    void stopCryptoChallenge() {
        try {
            if (getState() == STATE_SOLVING) {
                setState(STATE_CANCELLED);
            } else if (getState() == 3) {
                setState(STATE_IDLE);
            }
        } catch (Exception e) {
            ExceptionReporter.logException(e);
        }
    }

    /**
     * The handlers in this class call these from worker threads as well as the caller's thread.
     */
    interface CCADialogCallback {
        void onCCACancel();
        void onCCAFailure(String error);
        void onCCAProgress(float step);
        void onCCASuccess();
        void onFinish();
    }
}
