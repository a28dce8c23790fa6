// Stand-in for the push-notification library's badge helper (not on Maven Central): keeps the
// badge number it is given; there is no launcher here to draw it.
package com.dieam.reactnativepushnotification.helpers;

import android.content.Context;

public class ApplicationBadgeHelper {
    public static final ApplicationBadgeHelper INSTANCE = new ApplicationBadgeHelper();

    private int badgeNumber;

    public synchronized void setApplicationIconBadgeNumber(Context context, int number) {
        badgeNumber = number;
    }

    public synchronized int getApplicationIconBadgeNumber() {
        return badgeNumber;
    }
}
