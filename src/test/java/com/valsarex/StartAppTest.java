/*
 * Checks that the launcher intent starts the main activity with the splash dialog showing. It also
 * checks that the React Native host reports that activity as current, has the listed native
 * modules, and has GrayView as its first view manager. Its two static helpers are also used by the
 * start command, which calls launch before host.
 */
package com.valsarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.robolectric.RuntimeEnvironment;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.valsarex.RNModule.RNModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartAppTest {

    /** Starts the activity the launcher intent resolves to, as the launcher would. */
    public static MainActivity launch() throws ClassNotFoundException {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        // The resolved entry may be an activity-alias, in which case targetActivity names the real
        // class; otherwise name does.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(launcher, 0);
        Class<?> target = Class.forName(info.activityInfo.targetActivity != null
                ? info.activityInfo.targetActivity : info.activityInfo.name);
        // asSubclass throws ClassCastException before any activity is built if the launcher's
        // activity is not a MainActivity.
        return (MainActivity) Robolectric.buildActivity(target.asSubclass(MainActivity.class), launcher)
                .setup().get();
    }

    public static ReactNativeHost host() {
        // The application must implement ReactApplication, or this cast fails.
        return ((ReactApplication) RuntimeEnvironment.getApplication()).getReactNativeHost();
    }

    @Test
    public void launcherStartsMainActivityWithSplashAndModules() throws Exception {
        MainActivity activity = launch();

        Dialog splash = ShadowDialog.getLatestDialog();
        assertNotNull(splash);
        assertTrue(splash.isShowing());
        assertNotNull(splash.findViewById(R.id.img_backgroud));

        ReactNativeHost host = host();
        // The host's context reports the launched activity as current, which shows it was attached
        // during setup.
        assertSame(activity, host.getReactApplicationContext().getCurrentActivity());
        assertNotNull(host.getModule(RNModule.class));
        // Each name must resolve to a registered module; the name doubles as the failure message.
        for (String name : new String[] {"RNModule", "Alipay", "OpenNative", "CustomIcon", "MSplashScreen",
                "ScreenUtil", "AppInstallDate", "PushNotification", "SydeLio", "NativeMetrics", "RNShake", "GrayView"}) {
            assertNotNull(name, host.getModule(name));
        }
        // The view manager list is ordered, and GrayView must come first.
        assertEquals("GrayView", host.getViewManagers().get(0).getName());
    }
}
