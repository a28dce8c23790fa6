/*
 * Robolectric tests that run the host's anti-bot module, fetched by name from the React host, with
 * MainActivity launched and accelerometer, magnetometer and gyroscope sensors added beforehand.
 * Helpers push synthetic readings straight into the SDK's managers, capture a callback's
 * arguments, and record promise resolutions. Each test checks one job: starting collection on the
 * activity, background event counting, the one-time init callback, sensor data output, the
 * challenge action, the small settings calls, and the services and providers the host starts.
 */
package com.lormeto.cyfsecurity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;


import com.facebook.react.ReactApplication;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReadableMap;
import com.valsarex.AkamaiBAP.RNAkamaibapModule;
import com.valsarex.AkamaiBotManager;
import com.valsarex.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The anti-bot SDK's jobs, each started from JS: the host's "AkamaiBAP" module with MainActivity
 * current. The SDK is process-wide: the first test to configure it initialises it.
 */
@RunWith(RobolectricTestRunner.class)
public class AkamaiBAPJobsTest {
    private Application app;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private RNAkamaibapModule module;

    @Before
    public void startApp() {
        // Sensors are added before the activity is built, so they already exist whenever the SDK
        // looks them up.
        app = addSensors();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // This is the same module instance that JS calls.
        module = (RNAkamaibapModule) ((ReactApplication) app).getReactNativeHost().getModule("AkamaiBAP");
    }

    /** The current application, its device given the sensors the SDK reads. */
    static Application addSensors() {
        Application app = RuntimeEnvironment.getApplication();
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        for (int type : new int[] {Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD, Sensor.TYPE_GYROSCOPE}) {
            shadowOf(sensors).addSensor(ShadowSensor.newInstance(type));
        }
        return app;
    }

    /** Feeds sensor readings to the SDK's listeners, as the platform would. */
    static void feedSensors(int count) {
        CYFManager manager = CYFMonitor.getManager();
        for (int i = 0; i < count; i++) {
            // Each reading gets its own millisecond timestamp, now plus i.
            long now = SystemClock.uptimeMillis() + i;
            // Readings go straight to the managers' listener methods, bypassing the sensor
            // framework. For i = 2 the orientation arrays are {0.2, 9.7, 0.3} and {20, -3, 40},
            // and each motion event carries {0.4, 9.6, 0.5}.
            manager.getOrientationManager().update(null,
                    new SensorEvent(new float[] {0.1f * i, 9.7f, 0.3f}, new float[] {20f, -5f + i, 40f}, now, 1, 0, false));
            // Each step sends one gyroscope event and one accelerometer event with the same values
            // and time.
            for (int type : new int[] {Sensor.TYPE_GYROSCOPE, Sensor.TYPE_ACCELEROMETER}) {
                manager.getMotionManager().onSensorChanged(SensorEventBuilder.newBuilder()
                        .setSensor(ShadowSensor.newInstance(type)).setTimestamp(now)
                        .setValues(new float[] {0.2f * i, 9.8f - 0.1f * i, 0.5f}).build());
            }
        }
    }

    /**
     * Runs a callback-taking module method and returns the arguments it was called with. This only
     * works when the method calls back before returning; otherwise the result is null.
     */
    static Object[] call(java.util.function.Consumer<com.facebook.react.bridge.Callback> method) {
        Object[][] result = new Object[1][];
        method.accept(args -> result[0] = args);
        return result[0];
    }

    /**
     * Stores each resolution. resolve is synchronized because the challenge result arrives from
     * another thread while the test thread polls the list. A rejection throws at once, on
     * whichever thread rejects.
     */
    static class RecordingPromise implements Promise {
        final List<Object> resolved = new ArrayList<>();

        @Override
        public synchronized void resolve(Object value) {
            resolved.add(value);
        }

        @Override
        public void reject(String code, String message) {
            throw new AssertionError(code + " " + message);
        }
    }

    @Test
    public void configureSDKStartsCollectionOnTheActivity() {
        // The field is in the content view before configuring, so the SDK's text tracking attaches
        // to it.
        EditText field = new EditText(activity);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(field);

        module.configureSDK("key");

        CYFManager manager = CYFMonitor.getManager();
        // A proxy window callback shows that the SDK now intercepts the activity's input events.
        assertTrue(Proxy.isProxyClass(activity.getWindow().getCallback().getClass()));
        assertTrue(manager.getMotionManager().isDataAvailable());
        assertTrue(manager.getOrientationManager().isDataAvailable());
        assertNotNull(manager.getSystemInfoManager());
        assertNotNull(manager.focusChangeManager);
        field.setText("a");
        // One setText counts as one text change event.
        assertEquals(1, manager.getTextChangeManager().getTotalEventsCount());
        assertEquals(true, call(module::didConfigure)[0]);

        // A second call, now with another activity current, does nothing.
        MainActivity other = Robolectric.buildActivity(MainActivity.class).setup().get();
        module.configureSDK("key");
        // The SDK is configured only once per process, so the second activity's window callback
        // stays the platform's own.
        assertFalse(Proxy.isProxyClass(other.getWindow().getCallback().getClass()));

        // The reflective start finds the monitor's statics through the public class.
        AkamaiBotManager.initialize(app, "key");
        assertTrue(CYFBackgroundProcessDetector.isBackgroundTouchEventEnabled());
    }

    @Test
    public void backgroundEventsCountFromTheActivityInFrontAtRegistration() {
        // configureSDK starts the clock and registers the manager (once per process) while
        // MainActivity is in front.
        CYFEventTiming.start();
        // A fresh manager is registered here, so its string covers only this test's transitions.
        CYFBackgroundEventManager events = new CYFBackgroundEventManager();
        app.registerActivityLifecycleCallbacks(events);
        controller.pause().stop();
        controller.restart().resume();
        // Stop followed by restart gives two entries in order, code 0 then code 1, each followed
        // by a number.
        assertTrue(events.getEventString(), events.getEventString().matches("0,\\d+;1,\\d+;"));
    }

    @Test
    public void initCallbackResolvesOnceWithSuccess() {
        module.configureSDK("key");
        // Forty readings are fed before asking for the init status.
        feedSensors(40);
        RecordingPromise first = new RecordingPromise();
        RecordingPromise second = new RecordingPromise();

        // The init callback fires only once: the first promise resolves immediately with status 1
        // and the second never resolves.
        module.setSDKInitCallBack(first);
        module.setSDKInitCallBack(second);

        assertEquals(1, first.resolved.size());
        assertEquals(1, ((ReadableMap) first.resolved.get(0)).getInt("SDKInitStatus"));
        assertTrue(second.resolved.isEmpty());
    }

    @Test
    public void getSensorDataCallsBackWithTheBuiltString() {
        module.configureSDK("key");
        CYFManager manager = CYFMonitor.getManager();
        // Resetting clears readings left by earlier tests, so only the 40 fed next are counted.
        manager.getMotionManager().reset();
        feedSensors(40);
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // Touches go through the proxied window callback as real input would, and one down
            // plus one up counts as 2.
            activity.getWindow().getCallback().dispatchTouchEvent(
                    MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 12f, 34f, 0));
        }
        assertEquals(2, manager.getTouchManager().getTotalTouchEventsCount());

        Object[] args = call(module::getSensorData);

        // Hidden strings: the native encoder's library name is hidden, so the library never loads
        // and the build ends in the (hidden, hence empty) fallback value; the answer is then the
        // last cached sensor data (the hidden, empty, default when nothing was cached).
        assertEquals(1, args.length);
        assertEquals(SensorDataCache.getInstance().getFinalSensorData(), args[0]);
    }

    @Test
    public void showChallengeActionRunsTheProofOfWork() throws Exception {
        try (MockWebServer server = new MockWebServer()) {
            // The mock challenge response, whose fields the proof-of-work job reads.
            server.enqueue(new MockResponse().setBody("{\"challenge\":\"c1\",\"difficulty\":6,\"count\":3,\"ttl\":60}"));
            server.start();
            // The system property points the SDK's challenge requests at the mock server, and the
            // finally block clears it so other tests see the default.
            System.setProperty(CYFTouchSensorData.URL_PROPERTY, server.url("/pow/").toString());
            // Before configureChallengeAction, the status reads false.
            assertEquals(false, call(module::didChallengeActionConfigure)[0]);
            module.configureChallengeAction("site key");
            assertEquals(true, call(module::didChallengeActionConfigure)[0]);
            RecordingPromise promise = new RecordingPromise();

            // Shows a dialog with these texts and runs the work off the main thread, resolving the
            // promise once.
            module.showChallengeAction("Checking", "One moment", "Cancel", "#ffffff", promise);

            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            // Waits up to 10 seconds for the challenge fetch to arrive.
            RecordedRequest request = server.takeRequest(10, TimeUnit.SECONDS);
            assertEquals("GET", request.getMethod());
            // Hidden strings: the charset name is hidden (""), so URLEncoder refuses it and the
            // challenge input is left out of the URL.
            assertEquals("/pow/", request.getPath());
            // Polls up to 200 times at 50 ms each, 10 seconds in all, for the resolution from the
            // background thread.
            for (int i = 0; i < 200 && promise.resolved.isEmpty(); i++) {
                Thread.sleep(50);
            }
            // Hidden strings: the verify request's method is hidden (""), so HttpURLConnection
            // refuses it and the action fails with the (hidden, empty) protocol error message.
            ReadableMap result = (ReadableMap) promise.resolved.get(0);
            assertEquals(-1, result.getInt("challengeActionStatus"));
            assertEquals(CryptoChallengeAction.protocolErrorMessage, result.getString("challengeActionMessage"));
            // The dialog's dismissal is posted to the main looper, so idling it runs the dismissal
            // before the check.
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            System.clearProperty(CYFTouchSensorData.URL_PROPERTY);
        }
    }

    @Test
    public void smallCallsReachTheSdk() {
        module.configureSDK("key");
        // The level passes straight through to the SDK's logger.
        module.setLogLevel(6);
        assertEquals(6, com.lormeto.cyfsecurity.util.Log.getLevel());
        module.enableBackground();
        assertTrue(CYFBackgroundProcessDetector.isBackgroundTouchEventEnabled());

        // While the SDK is off, no activity gets the capture. JS may switch it while no activity is current.
        ((ReactApplication) app).getReactNativeHost().getReactApplicationContext().setCurrentActivity(null);
        // With no current activity, setSdkStatus still takes effect.
        module.setSdkStatus(CYFMonitor.SDK_STATUS_DISABLED);
        MainActivity other = Robolectric.buildActivity(MainActivity.class).setup().get();
        // While the SDK is disabled, starting collection leaves the window callback alone; once it
        // is enabled, the same call installs the proxy.
        CYFMonitor.startCollectingSensorData(other);
        assertFalse(Proxy.isProxyClass(other.getWindow().getCallback().getClass()));
        module.setSdkStatus(CYFMonitor.SDK_STATUS_ENABLED);
        CYFMonitor.startCollectingSensorData(other);
        assertTrue(Proxy.isProxyClass(other.getWindow().getCallback().getClass()));

        // Slot 8 of the test data is "true" after the checks that include the challenge action and
        // "false" after the plain checks, and slot 5 is "true" after the former. Disabling the
        // checks sets every slot to null.
        module.runIntegrationChecksWithCCAEnabled();
        call(module::getSensorData);
        Object[] testData = call(module::collectTestData);
        assertEquals("true", testData[8]);
        assertEquals("true", testData[5]);
        module.runIntegrationChecks();
        assertEquals("false", call(module::collectTestData)[8]);
        module.disableIntegrationChecks();
        for (Object slot : call(module::collectTestData)) {
            assertNull(slot);
        }
    }

    @Test
    public void hostStartedComponentsRun() {
        // The library init provider returns true from onCreate even though the load-failure flag
        // ends up set here.
        assertTrue(Robolectric.setupContentProvider(SoLibraryInitProvider.class).onCreate());
        assertTrue(SensorDataBuilder.isLoadLibraryFailure);
        Robolectric.setupContentProvider(CYFWebViewInitProvider.class);

        // Hidden strings: every extra key the service reads is hidden (""), so one extra fills all
        // its parameters; the page loads and, with no answer from it, times out.
        Intent start = new Intent(app, CYFWebViewService.class).putExtra("", "https://signals.example/page");
        // Creates the service and sends one start command with start id 1. Idling the main looper
        // loads the page, and advancing it by the runner's timeout lets that timeout fire.
        ServiceController<CYFWebViewService> service = Robolectric.buildService(CYFWebViewService.class, start).create();
        service.startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(Looper.getMainLooper()).idleFor(CYFWebViewRunner.TIMEOUT_MILLIS, TimeUnit.MILLISECONDS);

        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        // The service broadcasts at least twice, with every broadcast addressed explicitly to the
        // CYFWebViewBroadCastReceiver class.
        assertTrue(broadcasts.size() >= 2);
        for (Intent broadcast : broadcasts) {
            assertEquals(CYFWebViewBroadCastReceiver.class.getName(), broadcast.getComponent().getClassName());
        }
        // After its timeout, the service stops itself.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void aSecondStartReplacesTheServicesRunner() {
        Intent start = new Intent(app, CYFWebViewService.class).putExtra("", "https://signals.example/page");
        ServiceController<CYFWebViewService> service = Robolectric.buildService(CYFWebViewService.class, start).create();
        service.startCommand(0, 1);
        // With T as the timeout, the first start runs at 0 and the second at T/2.
        shadowOf(Looper.getMainLooper()).idleFor(CYFWebViewRunner.TIMEOUT_MILLIS / 2, TimeUnit.MILLISECONDS);

        service.withIntent(new Intent(app, CYFWebViewService.class).putExtra("", "https://signals.example/other")).startCommand(0, 2);
        shadowOf(Looper.getMainLooper()).idleFor(CYFWebViewRunner.TIMEOUT_MILLIS / 2, TimeUnit.MILLISECONDS);

        // The first runner is cleaned up, so its timeout no longer ends the service; the second's does.
        assertFalse(shadowOf(service.get()).isStoppedBySelf());
        // At T, when the first runner's timeout was due, the service was still running; another
        // T/2 brings the second runner to its own timeout at 3T/2.
        shadowOf(Looper.getMainLooper()).idleFor(CYFWebViewRunner.TIMEOUT_MILLIS / 2, TimeUnit.MILLISECONDS);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }
}
