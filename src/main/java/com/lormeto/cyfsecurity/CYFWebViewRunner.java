/*
 * run, on the main thread, builds one JavaScript-enabled WebView per configured platform, adds
 * that platform to the pending list and schedules a WebViewCheckTask after TIMEOUT_MILLIS. Pages
 * answer through the Bridge, whose calls deliver hands to the main thread; each platform is
 * reported at most once, either by its page or, through restart, as a timeout. completed turns
 * true when the last pending platform answers or restart runs, and cleanUp, run once, drops posted
 * work and destroys the views.
 */
package com.lormeto.cyfsecurity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Loads the signal pages in an off-screen WebView (the BMP page at appKey when the app key and
 * token are set, the CPR page at partnerA when both partner values are set) and reports, per
 * platform, the signal the page hands to the bridge, its error, or a timeout.
 */
public class CYFWebViewRunner {
    static final long TIMEOUT_MILLIS = 15000L;
    /** Name under which the pages reach the bridge. */
    static final String BRIDGE_NAME = "CYFBridge";

    public interface Callback {
        void onResult(Result result);
    }

    public static class Result {
        public enum Stage { COMPLETE, ERROR, TIMEOUT }

        public enum Platform { BMP, CPR }

        public final Stage stage;
        public final Platform platform;
        public String signal;
        public String token;
        public String[] order;
        public Integer refreshInterval;
        public Boolean dscEnabled;

        public Result(Stage stage, Platform platform) {
            this.stage = stage;
            this.platform = platform;
        }
    }

    /**
     * Once set, it stays set.
     */
    final AtomicBoolean completed = new AtomicBoolean(false);
    private final AtomicBoolean destroyed = new AtomicBoolean(false);
    private final Context context;
    private final String appKey;
    private final String token;
    private final String partnerA;
    private final String partnerB;
    private final String timestamp;
    private final String stsPayload;
    private final Callback callback;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<WebView> webViews = new ArrayList<>();
    /**
     * Platforms still owed a result; every access holds its lock, and a platform leaves it only
     * once, which keeps each platform to a single callback.
     */
    private final List<Result.Platform> pending = new ArrayList<>();

    public CYFWebViewRunner(Context context, String appKey, String token, String partnerA, String partnerB,
                            String timestamp, String stsPayload, Callback callback) {
        this.context = context;
        this.appKey = appKey;
        this.token = token;
        this.partnerA = partnerA;
        this.partnerB = partnerB;
        this.timestamp = timestamp;
        this.stsPayload = stsPayload;
        this.callback = callback;
    }

    private static boolean isSet(String value) {
        // Whitespace-only values count as unset, so the platform needing them is not loaded.
        return value != null && !value.trim().isEmpty();
    }

    /** Starts the page loads; call on the main thread. */
    public void run() {
        if (destroyed.get()) {
            return;
        }
        if (isSet(appKey) && isSet(token)) {
            load(Result.Platform.BMP, appKey);
        }
        if (isSet(partnerA) && isSet(partnerB)) {
            load(Result.Platform.CPR, partnerA);
        }
        // Posted even when neither platform loaded, in which case pending stays empty.
        handler.postDelayed(new WebViewCheckTask(this), TIMEOUT_MILLIS);
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void load(Result.Platform platform, String url) {
        WebView webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        // The bridge is added before loadUrl so it is present when the page's scripts run.
        webView.addJavascriptInterface(new Bridge(platform), BRIDGE_NAME);
        synchronized (pending) {
            pending.add(platform);
        }
        webViews.add(webView);
        webView.loadUrl(url);
    }

    /** Called when the pages did not answer in time: a second timeout ends the run. */
    void restart() {
        if (destroyed.get()) {
            return;
        }
        List<Result.Platform> left;
        synchronized (pending) {
            left = new ArrayList<>(pending);
            pending.clear();
        }
        // Platforms taken here can no longer be delivered, because deliver finds them gone from
        // pending.
        completed.set(true);
        for (Result.Platform platform : left) {
            callback.onResult(new Result(Result.Stage.TIMEOUT, platform));
        }
    }

    private void deliver(final Result result) {
        // JavascriptInterface methods run on a WebView background thread, so the result is posted
        // to the main thread before the callback sees it.
        handler.post(new Runnable() {
            @Override
            public void run() {
                boolean last;
                synchronized (pending) {
                    // A platform already answered or timed out is dropped, so late or repeated
                    // page calls never reach the callback.
                    if (!pending.remove(result.platform)) {
                        return;
                    }
                    last = pending.isEmpty();
                }
                if (last) {
                    completed.set(true);
                }
                callback.onResult(result);
            }
        });
    }

    public boolean isDestroyed() {
        return destroyed.get();
    }

    public void cleanUp() {
        if (!destroyed.compareAndSet(false, true)) {
            return;
        }
        // Null removes every posted runnable, so the timeout task and any undelivered result are
        // discarded.
        handler.removeCallbacksAndMessages(null);
        for (WebView webView : webViews) {
            webView.removeJavascriptInterface(BRIDGE_NAME);
            webView.destroy();
        }
        webViews.clear();
    }

    /** What the pages call. */
    final class Bridge {
        private final Result.Platform platform;

        Bridge(Result.Platform platform) {
            this.platform = platform;
        }

        @JavascriptInterface
        public String getToken() {
            // The CPR page receives partnerB as its token, while its URL is partnerA.
            return platform == Result.Platform.BMP ? token : partnerB;
        }

        @JavascriptInterface
        public String getTimestamp() {
            return timestamp;
        }

        @JavascriptInterface
        public String getStsPayload() {
            return stsPayload;
        }

        @JavascriptInterface
        public void onSignal(String signal, String signalToken, String order, int refreshInterval, boolean dscEnabled) {
            Result result = new Result(Result.Stage.COMPLETE, platform);
            result.signal = signal;
            result.token = signalToken;
            // For example a,b,c gives three entries; null or empty gives null rather than an empty
            // array.
            result.order = order == null || order.isEmpty() ? null : order.split(",");
            result.refreshInterval = refreshInterval;
            result.dscEnabled = dscEnabled;
            deliver(result);
        }

        @JavascriptInterface
        public void onError(String message) {
            Result result = new Result(Result.Stage.ERROR, platform);
            // The error text travels in the signal field.
            result.signal = message;
            deliver(result);
        }
    }
}
