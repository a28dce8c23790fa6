/*
 * Checks whether a CYFWebViewRunner has finished and, if its completed flag is still false, logs a
 * warning and calls restart(). Any exception from the check or the restart is logged and
 * swallowed.
 */
package com.lormeto.cyfsecurity;

import com.lormeto.cyfsecurity.util.Log;

class WebViewCheckTask implements Runnable {

    static String

    /** Log tag */
    logTag,

    /** Error prefix */
    errorPrefix,

    /** Retry message */
    retryMessage;

    static {
        logTag = StringDecoder.reveal("", 257);
        errorPrefix = StringDecoder.decode("", 486);
        retryMessage = StringDecoder.unscramble("", CYFIntegrityChecker.refreshRetryKeySeed & 0xffff ^ 0x396d);
    }

    private final CYFWebViewRunner runner;

    WebViewCheckTask(final CYFWebViewRunner runner) {
        this.runner = runner;
    }

    @Override
    public void run() {
        try {
            // A runner that has already completed is left alone, so running this task after
            // completion does nothing.
            if (!runner.completed.get()) {
                Log.w(logTag, retryMessage);
                runner.restart();
            }
        } catch (Exception e) {
            Log.e(logTag, errorPrefix + e.getMessage());
        }
    }
}
