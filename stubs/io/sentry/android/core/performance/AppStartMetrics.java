// Stand-in for Sentry Android's AppStartMetrics (an AAR not served on Maven Central): records the
// time each content provider's onCreate took, the measure the real class keeps for app starts.
package io.sentry.android.core.performance;

import android.content.ContentProvider;
import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

public final class AppStartMetrics {
    private static final Map<String, Long> started = new HashMap<>();
    private static final Map<String, Long> durations = new HashMap<>();

    private AppStartMetrics() {}

    public static synchronized void onContentProviderCreate(ContentProvider provider) {
        started.put(provider.getClass().getName(), SystemClock.uptimeMillis());
    }

    public static synchronized void onContentProviderPostCreate(ContentProvider provider) {
        Long start = started.remove(provider.getClass().getName());
        if (start != null) {
            durations.put(provider.getClass().getName(), SystemClock.uptimeMillis() - start);
        }
    }
}
