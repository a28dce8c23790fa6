// Stand-in for Sentry Android's SentryLogcatAdapter (an AAR not served on Maven Central):
// writes to android.util.Log, as the real adapter does before it adds a breadcrumb.
package io.sentry.android.core;

import android.util.Log;

public final class SentryLogcatAdapter {
    private SentryLogcatAdapter() {}

    public static int e(String tag, String msg) {
        return Log.e(tag, msg);
    }

    public static int e(String tag, String msg, Throwable tr) {
        return Log.e(tag, msg, tr);
    }
}
