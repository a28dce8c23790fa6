/*
 * Drives the app's small native modules the way JavaScript would, through the host that the launch
 * test helper creates, and checks their effects with Robolectric shadows of the package manager,
 * dialogs, power, sensors and notifications. Each test gets its module from the host, calls the
 * bridge method, then reads the result from a TestPromise, from an emitted event or from a shadow.
 * Events are read from the React context's list of emitted pairs, which grows for the whole test,
 * so a check takes either the last entry or a count. Delayed work on the main looper only runs
 * when the test advances the clock with idle.
 */
package com.valsarex.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ApplicationExitInfo;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.PowerManager;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;

import com.alipay.sdk.app.PayTaskForTests;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.modules.network.OkHttpClientProvider;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;
import com.jalvovo.ShakeModule;
import com.sytevio.rntelemetry.NativeMetricsModule;
import com.valsarex.MainActivity;
import com.valsarex.OpenNative.OpenNativeModule;
import com.valsarex.R;
import com.valsarex.StartAppTest;
import com.valsarex.alipay.AlipayModule;
import com.valsarex.customIcon.CustomIconModule;
import com.valsarex.installDate.AppInstallDateModule;
import com.valsarex.msplash.MSplashScreen;
import com.valsarex.msplash.MSplashScreenModule;
import com.valsarex.screen.alipay.ScreenModule;
import com.valsarex.userAgent.UserAgentInterceptor;
import com.valsarex.userAgent.UserAgentModule;
import com.valsarex.utils.NotificationHelper;
import com.valsarex.utils.SharedPrefsUtils;

import okhttp3.Request;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivityManager.ApplicationExitInfoBuilder;

import java.time.Duration;
import java.util.List;

/** The app's small native modules, created by the host from MainApplication's packages and called as JS would. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NativeModulesTest {
    /**
     * Set fresh by start before every test, so each test begins with a newly launched activity and
     * host.
     */
    private MainActivity activity;
    private ReactNativeHost host;

    @Before
    public void start() throws Exception {
        // The launch must come before the host lookup, because the modules read the activity and
        // the application context that the launch sets up.
        activity = StartAppTest.launch();
        host = StartAppTest.host();
    }

    /**
     * A live view of every event emitted since launch, in emit order, so a new event is the last
     * entry.
     */
    private List<Pair<String, Object>> events() {
        return host.getReactApplicationContext().getEmittedEvents();
    }

    /**
     * Runs main-looper work due within the given time; the splash hide and the shake debounce only
     * show their effect after this.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void openNativeOpensTheFirstInstalledStoreOnly() {
        OpenNativeModule module = host.getModule(OpenNativeModule.class);
        TestPromise none = new TestPromise();
        // Neither entry can open: the first names a package that isn't installed and the second
        // has an empty code, so no activity starts and the promise resolves false.
        module.open("[{\"marketCode\":\"com.store.a\"},{\"marketCode\":\"\"}]", none);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(false, none.value);

        PackageInfo store = new PackageInfo();
        store.packageName = "com.store.b";
        store.applicationInfo = new ApplicationInfo();
        store.applicationInfo.packageName = store.packageName;
        // Only the second store is installed, so the module has to pass over the first entry to
        // find it.
        shadowOf(activity.getPackageManager()).installPackage(store);
        TestPromise opened = new TestPromise();
        module.open("[{\"marketCode\":\"com.store.a\"},{\"marketCode\":\"com.store.b\"}]", opened);

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=com.parknshop.pnsapp.local", intent.getDataString());
        // The package pins the market intent to the installed store, so this checks that the first
        // installed entry in list order was used.
        assertEquals("com.store.b", intent.getPackage());
        assertEquals(true, opened.value);
    }

    @Test
    public void changeIconEnablesOnlyTheNamedAliasAndIgnoresUnknownNames() {
        CustomIconModule module = (CustomIconModule) host.getModule("CustomIcon");
        PackageManager pm = activity.getPackageManager();
        ComponentName cny = new ComponentName(activity, "com.valsarex.APP_ICON_CNY_2026");
        ComponentName def = new ComponentName(activity, "com.valsarex.APP_ICON_DEFAULT");

        // An unknown alias name must leave every component in its default state.
        module.changeIcon("APP_ICON_UNKNOWN");
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, pm.getComponentEnabledSetting(cny));

        module.changeIcon("APP_ICON_CNY_2026");
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(cny));
        // Switching icons enables the named alias and disables the default one and the other known
        // alias, so exactly one launcher entry stays enabled.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(def));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                pm.getComponentEnabledSetting(new ComponentName(activity, "com.valsarex.APP_ICON_618_2026")));
    }

    @Test
    public void installDateReachesJsAsUtcEvent() throws Exception {
        PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
        // The install time is set in epoch milliseconds and reinstalled through the shadow so the
        // module reads this value rather than the real one.
        info.firstInstallTime = 1700000000000L;
        shadowOf(activity.getPackageManager()).installPackage(info);

        host.getModule(AppInstallDateModule.class).getTimeMethod();

        Pair<String, Object> event = events().get(events().size() - 1);
        assertEquals("GET_TIME", event.first);
        // The date must come out as an ISO-8601 string in UTC with a Z suffix; formatting in a
        // local zone would shift the hour and fail.
        assertEquals("2023-11-14T22:13:20Z", ((ReadableMap) event.second).getString("date"));
    }

    @Test
    public void splashSetShowHide() {
        MSplashScreenModule module = host.getModule(MSplashScreenModule.class);
        // The launch is expected to have shown a splash dialog already; if not, getLatestDialog
        // would return null and the next check would throw.
        module.hide();
        // Hiding only takes effect once queued main-looper work runs, so the test advances half a
        // second before it checks.
        idle(500);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // A name with no matching drawable leaves the preference unset, so a later show keeps its
        // old image.
        module.set("no_such_drawable");
        assertNull(SharedPrefsUtils.getStringPreference(activity, MSplashScreen.SPLASH_SCREEN_URL_PREF));
        module.set("CART_BG");
        // The name is stored exactly as given; show later maps it to the lower-case drawable, as
        // the resource id check below proves.
        assertEquals("CART_BG", SharedPrefsUtils.getStringPreference(activity, MSplashScreen.SPLASH_SCREEN_URL_PREF));

        module.show();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ImageView image = dialog.findViewById(R.id.img_backgroud);
        // Opens a new dialog, so the test reads the latest one again instead of reusing the
        // reference from the earlier hide.
        assertEquals(R.drawable.cart_bg, shadowOf(image.getDrawable()).getCreatedFromResId());

        module.hide();
        idle(500);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void isScreenOnResolvesThePowerStateAndRejectsWithoutActivity() throws Exception {
        PowerManager power = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
        ScreenModule module = host.getModule(ScreenModule.class);
        // The module reports the power manager's interactive state, so flipping the shadow flag
        // lets both outcomes be checked.
        shadowOf(power).setIsInteractive(false);
        TestPromise off = new TestPromise();
        module.isScreenOn(off);
        // await blocks until the promise settles, in case the module resolves on another thread.
        assertEquals(false, off.await());
        shadowOf(power).setIsInteractive(true);
        TestPromise on = new TestPromise();
        module.isScreenOn(on);
        assertEquals(true, on.await());
        // With no current activity the module rejects with this code rather than resolving.
        host.getReactApplicationContext().setCurrentActivity(null);
        TestPromise none = new TestPromise();
        module.isScreenOn(none);
        assertEquals("E_ACTIVITY_DOES_NOT_EXIST", none.rejectCode);
    }

    @Test
    public void networkingClientCarriesTheUserAgent() throws Exception {
        // The interceptor's value is static, so it is reset before and after the test to keep one
        // test's user agent out of the others.
        UserAgentInterceptor.ua = "";
        try (MockWebServer server = new MockWebServer()) {
            // One queued response for each of the three calls below.
            for (int i = 0; i < 3; i++) server.enqueue(new MockResponse());
            Request.Builder get = new Request.Builder().url(server.url("/"));
            // The shared client from React Native's networking provider must already carry the
            // interceptor, so this proves the app installed it.
            OkHttpClientProvider.getOkHttpClient().newCall(get.build()).execute().close();
            // With no value set from JS, a built-in default is sent.
            assertEquals("PNSHK/(Android)", server.takeRequest().getHeader("User-Agent"));

            ((UserAgentModule) host.getModule(UserAgentModule.NAME)).setUserAgent("Mercato/5.0 (Android)");
            OkHttpClientProvider.getOkHttpClient().newCall(get.build()).execute().close();
            assertEquals("Mercato/5.0 (Android)", server.takeRequest().getHeader("User-Agent"));

            // A header the request sets itself wins over the interceptor.
            OkHttpClientProvider.getOkHttpClient().newCall(get.header("User-Agent", "own").build()).execute().close();
            assertEquals("own", server.takeRequest().getHeader("User-Agent"));
        } finally {
            UserAgentInterceptor.ua = "";
        }
    }

    @Test
    public void alipayResolvesErrorUnlessPaid() throws Exception {
        AlipayModule module = host.getModule(AlipayModule.class);
        TestPromise unpaid = new TestPromise();
        // Without a successful payment the module resolves with the plain string "error", not with
        // a map.
        module.payWithParams("app_id=1&biz_content=order", "", unpaid);
        assertEquals("error", unpaid.await());

        // Static switch on the SDK's test task; the finally block turns it off again so later
        // tests still see unpaid.
        PayTaskForTests.setPaid(true);
        try {
            TestPromise paid = new TestPromise();
            module.payWithParams("app_id=1&biz_content=order", "", paid);
            // A paid result resolves with a map whose resultStatus is "9000".
            assertEquals("9000", ((ReadableMap) paid.await()).getString("resultStatus"));
        } finally {
            PayTaskForTests.setPaid(false);
        }
    }

    @Test
    public void grayViewDrawsChildrenInGrayscale() {
        // The view manager is registered under the name GrayView and is looked up like a module.
        ViewManager manager = (ViewManager) host.getModule("GrayView");
        android.view.ViewGroup gray = (android.view.ViewGroup) manager.createView(
                new ThemedReactContext(host.getReactApplicationContext(), activity));
        View red = new View(activity);
        red.setBackgroundColor(Color.RED);
        gray.addView(red);
        // Exact 10×10 measure and layout so the red child covers the whole area that is drawn.
        gray.measure(View.MeasureSpec.makeMeasureSpec(10, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(10, View.MeasureSpec.EXACTLY));
        gray.layout(0, 0, 10, 10);
        Bitmap bitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        gray.draw(new Canvas(bitmap));

        // The centre pixel lies inside the child; red above zero shows the colour was converted
        // rather than dropped, and equal channels show it is gray.
        int pixel = bitmap.getPixel(5, 5);
        assertTrue(Color.red(pixel) > 0);
        assertEquals(Color.red(pixel), Color.green(pixel));
        assertEquals(Color.red(pixel), Color.blue(pixel));
    }

    @Test
    public void appExitsNewerThanSinceAreResolved() throws Exception {
        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        // Two exits are recorded: a foreground crash at 2000 ms and a cached ANR at 1000 ms.
        shadowOf(am).addApplicationExitInfo(ApplicationExitInfoBuilder.newBuilder()
                .setReason(ApplicationExitInfo.REASON_CRASH)
                .setImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND).setTimestamp(2000).build());
        shadowOf(am).addApplicationExitInfo(ApplicationExitInfoBuilder.newBuilder()
                .setReason(ApplicationExitInfo.REASON_ANR)
                .setImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED).setTimestamp(1000).build());

        TestPromise promise = new TestPromise();
        // Since is 1000, so only exits strictly newer than that are returned: the 2000 crash stays
        // and the ANR at exactly 1000 is left out.
        host.getModule(NativeMetricsModule.class).getAppExits(1000.0, promise);

        List<Object> exits = ((WritableArray) promise.await()).toArrayList();
        assertEquals(1, exits.size());
        // Copying into a TreeMap sorts the keys so the string is stable; the timestamp comes back
        // as a double, hence 2000.0.
        assertEquals("{importance=foreground, reason=crash, timestampMs=2000.0}",
                new java.util.TreeMap<>((java.util.Map<?, ?>) exits.get(0)).toString());
    }

    @Test
    public void shakeEmitsOncePerIntervalWhileListened() {
        SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadow = shadowOf(sensors);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadow.addSensor(accelerometer);
        ShakeModule module = host.getModule(ShakeModule.class);

        // Sets the minimum gap between shake events to 2000 ms.
        module.configure(2000);
        // Adding a listener registers the module with the sensor manager; events are only emitted
        // while it is registered.
        module.addListener(ShakeModule.EVENT_NAME);
        // The shake reading has large x and y on top of gravity, while the still reading is
        // gravity alone and must never count as a shake.
        float[] shake = {30f, 20f, 9.8f};
        float[] still = {0f, 0f, 9.8f};
        shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(still).build());
        shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(shake).build());
        // The second shake comes 500 ms after the first, inside the 2000 ms gap, so it is dropped
        // and the count stays at 1.
        idle(500);
        shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(shake).build());
        assertEquals(1, countEvents(ShakeModule.EVENT_NAME));
        // The clock is now 2500 ms past the first shake, beyond the gap, so the next shake emits a
        // second event.
        idle(2000);
        shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(shake).build());
        assertEquals(2, countEvents(ShakeModule.EVENT_NAME));

        // Removing one listener balances the single add, so the module unregisters from the sensor
        // manager.
        module.removeListeners(1);
        assertFalse(shadow.hasListener(module));
    }

    /**
     * Counts matching events over the whole emitted list, including any emitted since launch.
     */
    private int countEvents(String name) {
        int count = 0;
        for (Pair<String, Object> event : events()) {
            if (name.equals(event.first)) count++;
        }
        return count;
    }

    @Test
    public void notificationHelperPostsOnItsChannelOpeningTheUrl() {
        // Posts with id 7 on channel promo; the helper must create that channel itself, since the
        // test never does.
        NotificationHelper.sendNotification(activity, "Sale", "Half price today", "mercato://sale", 7, "promo");

        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(nm).getNotification(7);
        assertEquals("promo", notification.getChannelId());
        assertNotNull(nm.getNotificationChannel("promo"));
        // Tapping the notification opens the given URL with a view intent.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("mercato://sale", open.getDataString());
    }
}
