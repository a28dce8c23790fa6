/*
 * Robolectric tests that pin down the rules of the sensor SDK: how its manager reports
 * initialisation, how many sensor events it needs, how it builds or falls back for its sensor
 * payload, how web-view broadcasts reach the managers, how the CPR step is set up again, and how
 * its encoders behave. CYFMonitor and SensorDataCache hold shared static state, so reports reach a
 * recorder installed into CYFMonitor.sdkInitListener, and the listener is cleared after each test.
 * Several tests first register device sensors through AkamaiBAPJobsTest.addSensors and start the
 * SDK with initializeSDK.
 */
package com.lormeto.cyfsecurity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AndroidRuntimeException;
import android.webkit.WebSettings;

import com.lormeto.cyfsecurity.crypto.FeistelCipher;
import com.lormeto.cyfsecurity.dct.Crc32;
import com.lormeto.cyfsecurity.dct.FastDctLee;
import com.lormeto.cyfsecurity.dct.RleEncoding;
import com.lormeto.cyfsecurity.dct.Util;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/** The rules the anti-bot jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class CYFRulesTest {
    /**
     * Tags in the order the callbacks arrived, so a test can tell one report from two.
     */
    private final List<String> reports = new ArrayList<>();
    /**
     * Keeps only a tag per callback and drops the failure reason, so tests compare plain lists.
     */
    private final CYFMonitor.CYFSDKInitCallback recorder = new CYFMonitor.CYFSDKInitCallback() {
        @Override
        public void onSDKInitSuccess() {
            reports.add("success");
        }

        @Override
        public void onSDKInitFailure(String failureReason) {
            reports.add("failure");
        }
    };

    @After
    public void dropListener() {
        // The listener is a static field, so a recorder left in place would catch reports from
        // later tests.
        CYFMonitor.sdkInitListener = null;
    }

    @Test
    public void initFailureIsReportedOnceBothSensorsOrAnotherPartFailed() {
        // One manager gets three failures: one sensor failing alone reports nothing, and after
        // both sensors and the system-info part have failed the list holds a single failure, so
        // the same manager does not report twice.
        CYFMonitor.sdkInitListener = recorder;
        CYFManager sensors = new CYFManager();
        sensors.onInitFailure(null, SDKInitFailure.MOTION_SENSOR_FAILURE);
        assertTrue(reports.isEmpty());
        sensors.onInitFailure(null, SDKInitFailure.ORIENTATION_SENSOR_FAILURE);
        sensors.onInitFailure(null, SDKInitFailure.SYSTEM_INFO_FAILURE);
        assertEquals(List.of("failure"), reports);

        // A fresh manager whose additional-device-info part fails reports at once, with no sensor
        // failures before it.
        new CYFManager().onInitFailure(null, SDKInitFailure.COMMON_ADDITIONAL_DEVICE_INFO_FAILURE);
        assertEquals(List.of("failure", "failure"), reports);
    }

    @Test
    public void initSuccessWaitsForTheMinimumOfSensorEvents() {
        Application app = RuntimeEnvironment.getApplication();
        CYFManager manager = new CYFManager();
        manager.initializeSystemInfoManager(app);
        manager.initializeBackgroundEventManager(app);
        manager.initializeAdditionalManager(app);
        manager.createMotionListener(app);
        // The recorder goes in only after the parts are set up, so only the onInitSuccess calls
        // below can add a report.
        CYFMonitor.sdkInitListener = recorder;
        // With no sensor events yet, success is held back.
        manager.onInitSuccess();
        assertTrue(reports.isEmpty());

        // 32 rounds each feed one gyroscope and one accelerometer event (timestamp i, values {i,
        // 1, 2}), 64 events in all, which is enough for the second onInitSuccess to report.
        for (int i = 0; i < 32; i++) {
            for (int type : new int[] {Sensor.TYPE_GYROSCOPE, Sensor.TYPE_ACCELEROMETER}) {
                manager.getMotionManager().onSensorChanged(SensorEventBuilder.newBuilder()
                        .setSensor(ShadowSensor.newInstance(type)).setTimestamp(i).setValues(new float[] {i, 1f, 2f}).build());
            }
        }
        manager.onInitSuccess();
        assertEquals(List.of("success"), reports);
    }

    /**
     * Passes as long as run returns; any exception escaping it fails the test.
     */
    @Test
    public void aFailingCaptureStepEndsTheCaptureTaskWithoutThrowing() {
        // Hidden strings: the battery service's name is hidden, so the device info step throws;
        // the task runs on its own thread, where a throw would end the app.
        new DataCaptureTask(new DeviceDataCollector(), RuntimeEnvironment.getApplication()).run();
    }

    /** A device with no WebView provider: the default user agent lookup throws. */
    @Implements(WebSettings.class)
    public static class ShadowNoWebViewProvider {
        /**
         * Static so the test can read how many lookups ran on the SDK's own threads.
         */
        static final AtomicInteger lookups = new AtomicInteger();
        /**
         * Opened by the test once the first lookup has started waiting.
         */
        static final CountDownLatch firstLookup = new CountDownLatch(1);

        @Implementation
        protected static String getDefaultUserAgent(Context context) throws InterruptedException {
            // The first lookup waits, so the info is not ready when it is asked for.
            if (lookups.incrementAndGet() == 1) {
                // Bounded wait, so a test that never counts down does not hang the lookup thread
                // for good.
                firstLookup.await(10, TimeUnit.SECONDS);
            }
            // Every lookup throws, waiting or not, as a device with no WebView would.
            throw new AndroidRuntimeException("no WebView provider");
        }
    }

    @Test
    @Config(shadows = ShadowNoWebViewProvider.class)
    public void userAgentLookupWithoutAWebViewEnds() throws Exception {
        CYFCommonAdditionalDeviceInfoManager info = new CYFCommonAdditionalDeviceInfoManager(RuntimeEnvironment.getApplication());
        // The info is asked for while the first lookup is still blocked.
        info.getAndroidSpecificDeviceInfo(true);
        ShadowNoWebViewProvider.firstLookup.countDown();
        // The background collection, then the user-driven refresh and its rebuild.
        for (int i = 0; i < 200 && ShadowNoWebViewProvider.lookups.get() < 3; i++) {
            // Polls up to 200 × 25 ms, about 5 s, for the third lookup.
            Thread.sleep(25);
        }
        // A further half-second lets any extra lookup happen, so an exact count of 3 shows the
        // lookups stop instead of retrying.
        Thread.sleep(500);
        assertEquals(3, ShadowNoWebViewProvider.lookups.get());
    }

    @Test
    public void fewEventsGiveTheCachedFallbackString() {
        Application app = AkamaiBAPJobsTest.addSensors();
        CYFMonitor.initializeSDK(app, "key");
        CYFManager manager = CYFMonitor.getManager();
        // Resetting both sensor managers drops their events, so getSensorData takes the few-events
        // path.
        manager.getMotionManager().reset();
        manager.getOrientationManager().reset();
        SensorDataCache.getInstance().put("cached", "signal", "token", "cfi");

        String data = manager.getSensorData();

        String deviceId = SensorDataCache.getInstance().getCachedDeviceId();
        // The cached parts come back as cached, signal, cfi, device id, token: token moves to the
        // end though put takes it third.
        assertEquals("cached" + "signal" + "cfi" + deviceId + "token", data);
    }

    @Test
    public void sensorDataIsBuiltWithoutTheSystemInfoManager() throws Exception {
        Application app = AkamaiBAPJobsTest.addSensors();
        CYFMonitor.initializeSDK(app, "key");
        // A fresh manager with motion, orientation and detection parts, but no system-info
        // manager.
        CYFManager manager = new CYFManager();
        manager.createMotionListener(app);
        manager.createOrientationListener(app);
        manager.createDetectionManager(app);
        for (int i = 0; i < 32; i++) {
            for (int type : new int[] {Sensor.TYPE_GYROSCOPE, Sensor.TYPE_ACCELEROMETER}) {
                manager.getMotionManager().onSensorChanged(SensorEventBuilder.newBuilder()
                        .setSensor(ShadowSensor.newInstance(type)).setTimestamp(i).setValues(new float[] {i, 1f, 2f}).build());
            }
        }
        // A cached payload is stored so that a build that broke off would be told apart from the
        // fallback.
        SensorDataCache.getInstance().put("cached", "signal", "token", "cfi");

        // Hidden strings: the native encoder's library is absent, so the full build ends in the
        // (hidden, hence empty) fallback value; a build that broke off gives the cached payload.
        assertEquals(CYFManager.fallbackValue, manager.buildSensorData());
    }

    @Test
    public void receiverRoutesBroadcastsToTheManagers() {
        Application app = AkamaiBAPJobsTest.addSensors();
        CYFMonitor.initializeSDK(app, "key");
        CYFManager manager = CYFMonitor.getManager();
        CYFWebViewBroadCastReceiver receiver = new CYFWebViewBroadCastReceiver();
        String action = CYFWebViewBroadCastReceiver.actionName;

        receiver.onReceive(app, new Intent(action).putExtra(CYFWebViewBroadCastReceiver.jsDetectionExtra, "js-1"));
        assertEquals("js-1", manager.jsDetection);

        // An intent with another action is ignored, so jsDetection keeps the earlier value.
        receiver.onReceive(app, new Intent("other").putExtra(CYFWebViewBroadCastReceiver.jsDetectionExtra, "js-2"));
        assertEquals("js-1", manager.jsDetection);

        // Hidden strings: every flag shares the one (empty) extra key, so any flag reads as
        // "web view init failed", which closes the flow.
        receiver.onReceive(app, new Intent(action).putExtra(CYFWebViewBroadCastReceiver.serviceStartedExtra, true));
        assertTrue(manager.getDSCManager().isFlowClosed());
    }

    @Test
    public void cprIsConfiguredAgainAfterItsCleanup() {
        Application app = AkamaiBAPJobsTest.addSensors();
        // The constructor sets CPR up once; the test then clears it and sets it up again.
        CYFDSCManager dsc = new CYFDSCManager(app, "key", "token", "https://cpr.example/page", "partner");

        dsc.cprCleanup();
        dsc.configure(app, "key", "token", "https://cpr.example/page", "partner");

        // Partners are present again, so configure rebuilds what cprCleanup removed.
        assertTrue(dsc.hasPartners());
    }

    @Test
    public void directWebViewWithOnlyThePartnerValuesCompletesTheFlow() {
        Application app = AkamaiBAPJobsTest.addSensors();
        CYFMonitor.initializeSDK(app, "key");
        // No key or token, only the CPR URL and the partner.
        CYFDSCManager dsc = new CYFDSCManager(app, null, null, "https://cpr.example/page", "partner");

        dsc.forceDirectWebView();
        shadowOf(Looper.getMainLooper()).idle();
        // Idling the main looper starts the direct web view without closing the flow.
        assertFalse(dsc.isFlowClosed());
        // The CPR page loads and, with no answer from it, times out: CPR reports and the flow closes.
        shadowOf(Looper.getMainLooper()).idleFor(CYFWebViewRunner.TIMEOUT_MILLIS, TimeUnit.MILLISECONDS);
        assertTrue(dsc.isFlowClosed());
    }

    @Test
    public void encodersKeepTheirRules() {
        // Feistel: the cipher's own test pair, reached through the sensor checksum's packing.
        assertEquals(6751489845797350245L, FeistelCipher.encode(9501809566656L, 0x7ffd));
        // The checksum packs its two ints as a long, high then low: 2212 × 2^32 + 1341907904 =
        // 9501809566656, the value the direct call encodes.
        assertEquals(6751489845797350245L, CYFManager.encodeSensorChecksum(2212, 1341907904, 0x7ffd));

        // CRC: starts at 0, consumes the low byte first.
        assertEquals(0L, Crc32.crc32(""));
        long a = Crc32.crc32("A");
        // With a zero start and no final inversion, each byte step shifts the crc right by 8 and
        // XORs in the table entry for (crc ^ byte) & 0xff; a one-character crc from 0 is that
        // entry, so "AB" equals this combination.
        assertEquals((a >>> 8) ^ Crc32.crc32(String.valueOf((char) ((a & 0xff) ^ 'B'))), Crc32.crc32("AB"));

        // DCT: forward then inverse gives the input back at n/2 scale; quantisation and RLE
        // round-trip as DctEncoding.decode reads them.
        float[] signal = {3f, 1f, 4f, 1f, 5f, 9f, 2f, 6f};
        float[] coefficients = signal.clone();
        FastDctLee.forwardLeeDct(coefficients);
        float[] restored = coefficients.clone();
        FastDctLee.inverseLeeDct(restored);
        for (int i = 0; i < signal.length; i++) {
            // The inverse carries a factor of n/2, 4 for these 8 samples, so each restored value
            // is divided by it.
            assertEquals(signal[i], restored[i] / (signal.length / 2f), 1e-4f);
        }
        // One letter per sample, mapped from the range 1 to 9 with 60 levels.
        String letters = Util.quantize(signal, 1f, 9f, 60, 65);
        // Twelve extra 'A's give a run the encoding can shorten; decoding must return the
        // quantised letters as the first 8 characters.
        assertEquals(letters, RleEncoding.decode(RleEncoding.encode(letters + "AAAAAAAAAAAA")).substring(0, 8));
        // A count followed by a character expands to that many copies.
        assertEquals(12, RleEncoding.decode("12A").length());
        float[] back = Util.deQuantize(letters, 1f, 9f, 60, 65);
        for (int i = 0; i < signal.length; i++) {
            // Tolerance 8/60 is one quantisation step: the range 9 − 1 spread over 60 levels.
            assertEquals(signal[i], back[i], 8f / 60);
        }
        // With a limit of 0.6, 0.5 and −0.2 (magnitude below it) become 0 and 0.7 stays.
        assertArrayEquals(new float[] {0f, 0.7f, 0f}, shrunk(new float[] {0.5f, 0.7f, -0.2f}), 0f);
    }

    /**
     * shrinkCoef changes the array in place; this returns the same array so it fits into an
     * assertion.
     */
    private static float[] shrunk(float[] values) {
        Util.shrinkCoef(values, 0.6f);
        return values;
    }
}
