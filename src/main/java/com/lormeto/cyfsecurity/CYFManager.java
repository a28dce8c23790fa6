/*
 * Coordinates the SDK's collectors for motion, orientation, touch, text, focus, device and backend
 * signals, and turns their current state into one sensor-data string. Setup methods create each
 * collector lazily, at most once. They report readiness or failure through onInitSuccess and
 * onInitFailure to CYFMonitor.sdkInitListener. getSensorData is synchronized; it starts from the
 * cached final string and calls buildSensorData only when both sensor collectors exist.
 * buildSensorData returns cached fallback data while too few sensor events exist. Otherwise it
 * orders every collector's output into key/value pairs for SensorDataBuilder, refreshes
 * SensorDataCache, resets per-build state and queues a listener restart.
 */
package com.lormeto.cyfsecurity;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.EditText;

import com.lormeto.cyfsecurity.crypto.FeistelCipher;
import com.lormeto.cyfsecurity.util.Log;
import com.lormeto.cyfsecurity.util.Triplet;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * CYFManager
 * Central controller managing sensor lifecycle, listeners, and data collection.
 */

public class CYFManager implements ManagerInitCallback {
    static String orientationStopErrorMessage;
    static String logTag;
    static String bmpJsSignalKey;
    static String cprInfoErrorPrefix;
    static String commonDeviceInfoKey;
    static String motionBackgroundEventKey;
    static String sensorDataSuffix;
    static String finalSensorDataLogPrefix;
    static String motionUnreliableValue;
    static String handlerInitError;
    static String fallbackValue;
    static String motionTimesKey;
    static String orientationDefaultStatus;
    /**
     * Default number of seconds canRefreshDSC waits after the last DSC configuration when the DSC
     * manager supplies no positive interval of its own.
     */
    public static final int DSC_REFRESH_INTERVAL = 3600;
    static String motionDefaultStatus;
    static String shutdownErrorMessage;
    static String textListenerLogPrefix;
    static String motionUnavailableValue;
    static String exceptionInfoKey;
    static String fallbackPrefix;
    static String jsDetectionKey;
    static String orientationUnavailableValue;
    static String statusKey;
    static String touchListenerErrorMessage;
    static String buildTimingSuffix;
    static String buildStartMessage;
    static String getSensorDataStartMessage;
    static String eventStringKey;
    static String encryptErrorMessage;
    static String textEventsKey;
    static String initWarningPart2;
    static String touchEventsKey;
    static String appiumSensorKey;
    static String stopMotionErrorMessage;
    static String outOfMemoryMessage;
    static String orientationTimesKey;
    static String defaultJsDetection;
    static String fallbackSuffix;
    static String focusListenerErrorMessage;
    static String mapKeyB;
    static String mapKeyC;
    static String throwableErrorMessage;
    static String updateCacheErrorPrefix;
    static String baseUrlKey;
    static String listenersMissingMessage;
    static String buildSensorDataErrorMessage;
    static String fingerprintValue;
    static String newJsDetectionKey;
    static String orientationKey;
    static String fieldSeparator;
    static String noDeviceMarker;
    static String sensorDataNullWarning;
    static String editFieldKey;
    static String sensorDataRetryError;
    static String orientationUnreliableValue;
    static String initWarningPrefix;
    static String motionKey;
    public static int startupGate = 2802;
    public static int motionGate = 4503;
    static String defaultNewJsDetection;
    static String performanceKey;
    static String additionalInfoKey;
    static String deviceInfoKey;
    static String textListenerErrorMessage;
    static String orientationBackgroundEventKey;
    static String buildErrorMessage;
    static String sensorStatusSuffix;
    static String startMotionErrorMessage;
    static String startOrientationErrorMessage;
    static String getSensorDataErrorMessage;
    static String buildExceptionMessage;
    static String androidSpecificDeviceInfoKey;
    static String focusListenerWarning;
    static String sensorDataSuffixTwo;
    static String textListenerFailureMessage;
    static String javaDetectionsKey;
    static String biometricKey;
    static String sensorPayloadKey;
    static String sensorDataFallbackError;
    static String motionNullWarning;
    static String mapKeyA;
    static String buildTimingMessage;
    static String sensorDataFallbackPrefix;
    static String updateCacheWarning;
    static String unknownPerformance;
    static String cacheScheduleError;
    static String emptyPairValue;
    static String fallbackSeparator;
    static String javaDetectionErrorMessage;
    static String newDeviceInfoKey;
    static String accessibilityKey;
    static String statusFlagsKey;
    static String decryptErrorMessage;
    static String sensorDataKey;
    static String initWarningPart;
    static String cprInfoKey;
    static String defaultSensorValue;
    /**
     * Substitute for a null orientation or motion snapshot in buildSensorData: empty strings and
     * zero counts, so later field reads, sums and the checksum need no null checks.
     */
    static final Triplet<Pair<String, String>, Long, Long> emptyTriplet;
    /**
     * Hash codes of windows already passed to checkRep. The list is shared by every instance and
     * guarded by the class lock that both static synchronized methods using it hold.
     */
    private static final ArrayList<Integer> windowHashes;
    /**
     * These four flags are static, so each matching initialize method builds its manager at most
     * once per process, even across instances. onInitSuccess requires the system-info, background
     * and additional flags but not the DSC one.
     */
    private static boolean systemInfoInitialized;
    private static boolean backgroundInitialized;
    private static boolean additionalInitialized;
    private static boolean dscInitialized;
    private boolean motionFailed;
    private boolean initReported;
    /**
     * twvStatus, dscStatus and cprStatus are volatile because their setters may run on other
     * threads while buildSensorData reads them into the numeric signal string.
     */
    private volatile int twvStatus;
    private boolean orientationFailed;
    private volatile int dscStatus;
    private volatile int cprStatus;
    /**
     * Receives restartListenersTask after every full or fallback build, so listener restarts are
     * handed off instead of running inside the build.
     */
    private final CYFSequentialExecutor sequentialExecutor = new CYFSequentialExecutor();
    CYFTextChangeManager textChangeManager = null;
    CYFFocusChangeManager focusChangeManager = null;
    CYFMotionManager motionManager = null;
    SensorDataCollector orientationManager = null;
    CYFTouchManager touchManager = null;
    CYFJavaDetectionManager javaDetectionManager = null;
    CYFBackgroundEventManager backgroundEventManager = null;
    CYFCommonAdditionalDeviceInfoManager additionalDeviceInfoManager = null;
    CYFDSCManager dscManager = null;
    DeviceDataCollector systemInfoManager = null;
    /**
     * True while a delayed rebuild posted by getFallbackSensorData is pending, so repeated
     * fallbacks post at most one rebuild at a time; shutdown clears it.
     */
    private final AtomicBoolean sensorDataScheduled = new AtomicBoolean(false);
    /**
     * Main-thread Handler. The constructor creates it, and the build and fallback paths create it
     * on demand if that failed.
     */
    private Handler mainHandler = null;
    String baseUrl = null;
    /**
     * Starts at -1 so the first tickEncryptCounter call brings it to 0, which is a multiple of
     * five and triggers a check.
     */
    private int callCounter = -1;
    public Date dscRefreshTime = null;
    /**
     * Set once the text manager exists; both setTextListener overloads check it so one
     * CYFTextChangeManager serves every field, created with the first context passed.
     */
    private boolean textListenerCreated = false;
    /**
     * Reads a decoded default, which is ready because the static initializer runs initStrings
     * before any instance field is initialized.
     */
    String jsDetection = CYFManager.defaultJsDetection;
    private boolean reducedMode = false;
    String newJsDetection = CYFManager.defaultNewJsDetection;
    /**
     * Runs cacheRefreshTask off the caller's thread; shutdown stops it with shutdownNow, after
     * which further submissions are rejected.
     */
    private final ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();
    // Restarts the sensor listeners after a build has used (and possibly reset) their events.
    private final Runnable restartListenersTask = new Runnable() {
        @Override
        public void run() {
            // Motion first, then orientation; each start method is synchronized and returns
            // quietly when its collector was never created.
            startMotionListener();
            startOrientationListener();
        }
    };
    // Runs the Feistel cipher's self-test round trip.
    private final Runnable cipherCheckTask = new Runnable() {
        @Override
        public void run() {
            FeistelCipher.testSuite();
        }
    };
    // Rebuilds the sensor data, which refreshes SensorDataCache.
    private final Runnable cacheRefreshTask = new Runnable() {
        @Override
        public void run() {
            // getSensorData is synchronized, so this refresh waits for any build already running
            // on another thread.
            getSensorData();
        }
    };

    static {
        // Decodes every string constant first; static initialization completes before any instance
        // exists, so all methods and field initializers see decoded values.
        initStrings(false);
        emptyTriplet = new Triplet<>(new Pair<>("", ""), 0L, 0L);
        windowHashes = new ArrayList<>();
        systemInfoInitialized = false;
        backgroundInitialized = false;
        additionalInitialized = false;
        dscInitialized = false;
    }

    /**
     * Only prepares the main-thread Handler. Collectors are created later by the create,
     * initialize and set methods.
     */
    CYFManager() {
        try {
            /* Handler */
            mainHandler = new Handler(Looper.getMainLooper());
        } catch (Exception e) {
            // A failed Handler leaves mainHandler null. buildSensorData and getFallbackSensorData
            // then create one on demand.
            Log.e(logTag, handlerInitError, e);
        }
    }

    /**
     * Clears the per-build event state of the touch, text and focus managers plus device
     * diagnostics and event timing; buildSensorData calls it after each full build. All steps
     * share one try block, so an exception in one reset skips the resets after it.
     */
    private void resetManagers() {
        try {
            /* Touch Manager */
            CYFTouchManager touch = this.touchManager;
            // Each manager field is copied into a local first, so the null check and the call use
            // the same reference even if the field changes meanwhile.
            if (touch != null) {
                touch.reset();
            }
            /* Text Change Manager */
            CYFTextChangeManager textChange = textChangeManager;
            if (textChange != null) {
                textChange.reset();
            }
            /* Focus Change Manager */
            CYFFocusChangeManager focus = focusChangeManager;
            if (focus != null) {
                focus.reset();
            }
            /* Device Status */
            DeviceDiagnostics.reset();
            /* Event Timing */
            CYFEventTiming.reset();
        } catch (Exception e) {
            ExceptionReporter.logException(e);
        }
    }

    // Decodes the string constants used by this class.
    static void initStrings(boolean unused) {
        // Each constant comes from one of four decoding routines, keyed either by a literal or by
        // a value derived from a CYFIntegrityChecker seed. The boolean parameter is never read.
        // Logging, payload keys and fallback text all read these fields, so this must run before
        // any of them.
        int seed = CYFIntegrityChecker.seedAlpha;
        fieldSeparator = StringDecoder.decodePrimary("", 0xe3b4 ^ 65535 - (seed ^ 0xffff) + (seed & ~0xffff));
        fallbackSeparator = StringDecoder.decodeSecondary("", CYFIntegrityChecker.seedBeta & 0xffff ^ 0x5ef1);
        fallbackSuffix = StringDecoder.decodeTertiary("", 128);
        initWarningPart = StringDecoder.decodeQuaternary("", 386);
        initWarningPart2 = StringDecoder.decodePrimary("",
                CYFIntegrityChecker.seedGamma & 0xffff ^ 0xa6e1);
        sensorDataSuffix = StringDecoder.decodeSecondary("", CYFIntegrityChecker.seedDelta & 0xffff ^ 0xce8c);
        sensorDataSuffixTwo = StringDecoder.decodeTertiary("", CYFIntegrityChecker.seedAlpha >>> 16 & 0xffff ^ 0xa4c0);
        noDeviceMarker = StringDecoder.decodeQuaternary("", CYFIntegrityChecker.seedBeta >>> 16 & 0xffff ^ 0xd88e);
        defaultJsDetection = StringDecoder.decodePrimary("", CYFIntegrityChecker.seedEpsilon >>> 16 & 0xffff ^ 0x3fcf);
        sensorPayloadKey = StringDecoder.decodeSecondary("", CYFIntegrityChecker.seedZeta & 0xffff ^ 0x1f67);
        statusKey = StringDecoder.decodeTertiary("", 143);
        editFieldKey = StringDecoder.decodeQuaternary("", CYFIntegrityChecker.seedEta & 0xffff ^ 0x2bbd);
        eventStringKey = StringDecoder.decodePrimary("", CYFIntegrityChecker.seedTheta & 0xffff ^ 0x1406);
        newDeviceInfoKey = StringDecoder.decodeSecondary("", CYFIntegrityChecker.seedIota & 0xffff ^ 0x328e);
        textEventsKey = StringDecoder.decodeTertiary("", 152);
        performanceKey = StringDecoder.decodeQuaternary("", CYFIntegrityChecker.seedKappa & 0xffff ^ 0x5b69);
        sensorDataKey = StringDecoder.decodePrimary("", CYFIntegrityChecker.seedLambda & 0xffff ^ 0x6020);
        touchEventsKey = StringDecoder.decodeSecondary("", CYFIntegrityChecker.seedGamma >>> 16 & 0xffff ^ 0xa3a7);
        exceptionInfoKey = StringDecoder.decodeTertiary("", CYFIntegrityChecker.seedMu & 0xffff ^ 0x1c74);
        mapKeyC = StringDecoder.decodeQuaternary("", CYFIntegrityChecker.seedMu >>> 16 & 0xffff ^ 0xab06);
        orientationKey = StringDecoder.decodePrimary("", CYFIntegrityChecker.seedZeta >>> 16 & 0xffff ^ 0x1fd2);
        motionKey = StringDecoder.decodeSecondary("", CYFIntegrityChecker.seedNu & 0xffff ^ 0x72f8);
        orientationTimesKey = StringDecoder.decodeTertiary("", CYFIntegrityChecker.seedIota & 0xffff ^ 0x334c);
        motionTimesKey = StringDecoder.decodeQuaternary("", CYFIntegrityChecker.seedBeta & 0xffff ^ 0x5e03);
        statusFlagsKey = StringDecoder.decodePrimary("", CYFIntegrityChecker.seedZeta >>> 16 & 0xffff ^ 0x1fcd);
        orientationBackgroundEventKey = StringDecoder.decodeSecondary("", 390);
        motionBackgroundEventKey = StringDecoder.decodeTertiary("", CYFIntegrityChecker.seedMu & 0xffff ^ 0x1c66);
        deviceInfoKey = StringDecoder.decodeQuaternary("", 447);
        commonDeviceInfoKey = StringDecoder.decodePrimary("", 888);
        androidSpecificDeviceInfoKey = StringDecoder.decodeSecondary("", CYFIntegrityChecker.seedXi & 0xffff ^ 0x3a00);
        baseUrlKey = StringDecoder.decodeTertiary("", 190);
        appiumSensorKey = StringDecoder.decodeQuaternary("", 451);
        jsDetectionKey = StringDecoder.decodePrimary("", 897);
        javaDetectionsKey = StringDecoder.decodeSecondary("", 400);
        newJsDetectionKey = StringDecoder.decodeTertiary("", 195);
        accessibilityKey = StringDecoder.decodeQuaternary("", 464);
        additionalInfoKey = StringDecoder.decodePrimary("", 0);
        mapKeyA = StringDecoder.decodeSecondary("", CYFIntegrityChecker.seedKappa >>> 16 & 0xffff ^ 0x8d53);
        mapKeyB = StringDecoder.decodeTertiary("", 208);
        bmpJsSignalKey = StringDecoder.decodeQuaternary("", CYFIntegrityChecker.seedTheta >>> 16 & 0xffff ^ 0xa37a);
        cprInfoKey = StringDecoder.decodePrimary("", 12);
        fallbackPrefix = StringDecoder.decodeSecondary("", 412);
        defaultSensorValue = StringDecoder.decodeTertiary("",
                CYFIntegrityChecker.seedOmicron & 0xffff ^ 0x6e83);
        defaultNewJsDetection = StringDecoder.decodeQuaternary("",
                CYFIntegrityChecker.seedPi & 0xffff ^ 0x31d);
        emptyPairValue = StringDecoder.decodePrimary("", 19);
        listenersMissingMessage = StringDecoder.decodeSecondary("",
                CYFIntegrityChecker.seedRho & 0xffff ^ 0x4948);
        buildStartMessage = StringDecoder.decodeTertiary("",
                242);
        logTag = StringDecoder.decodeQuaternary("",
                CYFIntegrityChecker.seedSigma >>> 16 & 0xffff ^ 0x9ccf);
        initWarningPrefix = StringDecoder.decodePrimary("",
                29);
        throwableErrorMessage = StringDecoder.decodeSecondary("",
                454);
        buildExceptionMessage = StringDecoder.decodeTertiary("",
                271);
        javaDetectionErrorMessage = StringDecoder.decodeQuaternary("",
                CYFIntegrityChecker.seedLambda & 0xffff ^ 0x6127);
        focusListenerErrorMessage = StringDecoder.decodePrimary("",
                67);
        textListenerErrorMessage = StringDecoder.decodeSecondary("",
                CYFIntegrityChecker.seedAlpha >>> 16 & 0xffff ^ 0xa5a5);
        touchListenerErrorMessage = StringDecoder.decodeTertiary("",
                CYFIntegrityChecker.seedBeta >>> 16 & 0xffff ^ 0xd836);
        startMotionErrorMessage = StringDecoder.decodeQuaternary("",
                0);
        startOrientationErrorMessage = StringDecoder.decodePrimary("",
                104);
        stopMotionErrorMessage = StringDecoder.decodeSecondary("",
                CYFIntegrityChecker.seedPsi & 0xffff ^ 0xa85e);
        orientationStopErrorMessage = StringDecoder.decodeTertiary("",
                CYFIntegrityChecker.seedChi & 0xffff ^ 0x71e0);
        shutdownErrorMessage = StringDecoder.decodeQuaternary("",
                36);
        textListenerFailureMessage = StringDecoder.decodePrimary("",
                CYFIntegrityChecker.seedNu & 0xffff ^ 0x7311);
        sensorDataRetryError = StringDecoder.decodeSecondary("",
                CYFIntegrityChecker.seedOmicron & 0xffff ^ 0x6c6c);
        sensorDataFallbackError = StringDecoder.decodeTertiary("",
                383);
        getSensorDataErrorMessage = StringDecoder.decodeQuaternary("",
                67);
        cacheScheduleError = StringDecoder.decodePrimary("",
                CYFIntegrityChecker.seedIota >>> 16 & 0xffff ^ 0x41ab);
        decryptErrorMessage = StringDecoder.decodeSecondary("",
                CYFIntegrityChecker.seedSigma & 0xffff ^ 0x3533);
        encryptErrorMessage = StringDecoder.decodeTertiary("",
                CYFIntegrityChecker.seedPi & 0xffff ^ 0x36a);
        focusListenerWarning = StringDecoder.decodeQuaternary("",
                92);
        getSensorDataStartMessage = StringDecoder.decodePrimary("", 226);
        handlerInitError = StringDecoder.decodeSecondary("",
                CYFIntegrityChecker.seedTau >>> 16 & 0xffff ^ 0x3a21);
        motionNullWarning = StringDecoder.decodeTertiary("",
                460);
        updateCacheWarning = StringDecoder.decodeQuaternary("",
                CYFIntegrityChecker.seedSigma & 0xffff ^ 0x37f8);
        sensorDataNullWarning = StringDecoder.decodePrimary("",
                251);
        outOfMemoryMessage = StringDecoder.decodeSecondary("",
                CYFIntegrityChecker.seedUpsilon >>> 16 & 0xffff ^ 0xa14f);
        buildTimingMessage = StringDecoder.decodeTertiary("",
                516);
        finalSensorDataLogPrefix = StringDecoder.decodeQuaternary("",
                CYFIntegrityChecker.seedZeta >>> 16 & 0xffff ^ 0x1c65);
        buildSensorDataErrorMessage = StringDecoder.decodePrimary("",
                CYFIntegrityChecker.seedChi & 0xffff ^ 0x719b);
        sensorDataFallbackPrefix = StringDecoder.decodeSecondary("",
                CYFIntegrityChecker.seedPhi & 0xffff ^ 0xbe23);
        fallbackValue = StringDecoder.decodeTertiary("",
                CYFIntegrityChecker.seedEpsilon >>> 16 & 0xffff ^ 0x3ea5);
        unknownPerformance = StringDecoder.decodeQuaternary("", 238);
        motionUnavailableValue = StringDecoder.decodePrimary("", CYFIntegrityChecker.seedSigma >>> 16 & 0xffff ^ 0x9fc1);
        motionDefaultStatus = StringDecoder.decodeSecondary("", CYFIntegrityChecker.seedPi >>> 16 & 0xffff ^ 0xb6ff);
        motionUnreliableValue = StringDecoder.decodeTertiary("", CYFIntegrityChecker.seedAlpha >>> 16 & 0xffff ^ 0xa67d);
        orientationUnavailableValue = StringDecoder.decodeQuaternary("", CYFIntegrityChecker.seedOmega >>> 16 & 0xffff ^ 0x5b4f);
        orientationDefaultStatus = StringDecoder.decodePrimary("", CYFIntegrityChecker.seedZeta >>> 16 & 0xffff ^ 0x1dd9);
        orientationUnreliableValue = StringDecoder.decodeSecondary("", CYFIntegrityChecker.seedOmicron & 0xffff ^ 0x6cb7);
        biometricKey = StringDecoder.decodeTertiary("", CYFIntegrityChecker.seedZeta >>> 16 & 0xffff ^ 0x1e83);
        buildErrorMessage = StringDecoder.decodeQuaternary("",
                280);
        cprInfoErrorPrefix = StringDecoder.decodePrimary("",
                CYFIntegrityChecker.seedUpsilon >>> 16 & 0xffff ^ 0xa2b8);
        textListenerLogPrefix = StringDecoder.decodeSecondary("",
                0);
        buildTimingSuffix = StringDecoder.decodeTertiary("", CYFIntegrityChecker.seedPhi & 0xffff ^ 0xbedc);
        fingerprintValue = StringDecoder.decodeQuaternary("", CYFIntegrityChecker.seedZeta >>> 16 & 0xffff ^ 0x1d8a);
        sensorStatusSuffix = StringDecoder.decodePrimary("", CYFIntegrityChecker.seedTheta >>> 16 & 0xffff ^ 0xa33a);
        updateCacheErrorPrefix = StringDecoder.decodeSecondary("",
                CYFIntegrityChecker.seedUpsilon & 0xffff ^ 0x3b7c);
    }

    /**
     * Packs high into the upper and low into the lower 32 bits of a long, then encodes it with
     * FeistelCipher under key. low is masked because widening a negative int sign-extends. For
     * high 1 and low -1, the unmasked (long) -1 would be all one bits and wipe out high. With the
     * mask the result is 0x00000001FFFFFFFF.
     */
    static long encodeSensorChecksum(int high, int low, int key) {
        return FeistelCipher.encode(((long) high << 32) | ((long) low & 0xFFFFFFFFL), key);
    }

    /**
     * Decides whether buildSensorData should return cached data instead of a fresh build. That
     * happens only when motion and orientation totals are both under the threshold and
     * SensorDataCache holds a valid entry. Both sensor managers must be non-null, which
     * getSensorData checks before building.
     */
    private boolean shouldUseFallbackSensorData() {
        boolean shouldFallback = false;
        // Threshold follows the mode reported by CYFMonitor's manager, not this instance's flag:
        // 16 events in reduced mode, else 32. Example: reduced mode, motion 10, orientation 20
        // gives no fallback because 20 is not below 16.
        int threshold = CYFMonitor.getManager().isReduceMode() ? 16 : 32;
        long motionTotal = motionManager.getTotalEventsCount();
        if (motionTotal < threshold) {
            // Opaque control-flow guard; skipped while motionGate keeps its initial value
            if ((CYFManager.motionGate ^ 0x1197) != 0) {
                while (true) {
                    int gate = CYFManager.motionGate;
                    int shiftedGate = gate + 52;
                    if (shiftedGate == 95) {
                        break;
                    }
                    if (shiftedGate != 267) {
                        continue;
                    }
                    CYFManager.motionGate = (gate >> 76) * 36;
                }
                while (true) {
                    CYFManager.motionGate = (CYFManager.motionGate ^ 0x447) >> 75;
                }
            }
            // Orientation is only queried once motion is already under the threshold.
            long orientationTotal = orientationManager.getTotalEventsCount();
            if (orientationTotal < threshold) {
                if (SensorDataCache.getInstance().isValid()) {
                    shouldFallback = true;
                }
            }
        }
        return shouldFallback;
    }

    /**
     * Builds the device part appended to every payload. It joins CPR CFI info, device id, CPR
     * token, a fixed pair value, TWV payload and STS payload with fieldSeparator, in that order.
     * Backend values come from the live DSC manager when present, otherwise from SensorDataCache.
     */
    private String buildDeviceFallbackInfo() {
        try {
            String stsData = "";
            /* Backend Signals */
            CYFDSCManager manager = dscManager;
            String cprCfi;
            String cprToken;
            String twvData;
            // When the manager exists all three values are read from the live manager; otherwise
            // all three come from the cache, so the two sources are never mixed within one string.
            if (manager != null) {
                cprCfi = manager.getCprCfiInfo();
                cprToken = dscManager.getCprJsToken();
                twvData = dscManager.getTwvPayload();
            } else {
                cprCfi = SensorDataCache.getInstance().getCprCfiInfo();
                cprToken = SensorDataCache.getInstance().getCprToken();
                twvData = SensorDataCache.getInstance().getTwvEncryptedPayload();
            }
            try {
                // STS data always comes from the cache; a failure or an empty value leaves it as
                // an empty string.
                String stsPayload = SensorDataCache.getInstance().getStsPayload();
                if (stsPayload != null && !stsPayload.isEmpty()) {
                    stsData = stsPayload;
                }
            } catch (Exception ignored) {
            }
            /* Device Identifier */
            String deviceId;
            try {
                DeviceDataCollector collector = systemInfoManager;
                deviceId = collector != null ? collector.getDeviceId() : null;
                // An absent, empty or no-device id falls back to the cached id. A real id is
                // written to the cache so later fallbacks, possibly without a collector, can reuse
                // it.
                if (deviceId == null || deviceId.isEmpty() || noDeviceMarker.equals(deviceId) || "".equals(deviceId)) {
                    deviceId = SensorDataCache.getInstance().getCachedDeviceId();
                } else {
                    try {
                        SensorDataCache.getInstance().updateDeviceId(deviceId);
                    } catch (Throwable ignored) {
                    }
                }
            } catch (Throwable ignored) {
                // Any failure while resolving the id yields an empty id instead of aborting the
                // whole string.
                deviceId = "";
            }
            // Null or empty TWV data contributes nothing between its separators, keeping the
            // six-field layout intact.
            String twvValue = twvData == null || twvData.isEmpty() ? "" : twvData;
            String stsValue = stsData.isEmpty() ? "" : stsData;
            /* Final Output */
            return cprCfi + fieldSeparator + deviceId + fieldSeparator + cprToken
                    + fieldSeparator + emptyPairValue + fieldSeparator + twvValue
                    + fieldSeparator + stsValue;
        } catch (Exception e) {
            // If anything above throws, a shorter form is returned: fallbackPrefix, the device id,
            // fallbackSeparator, the pair value and fallbackSuffix. The id is resolved with the
            // same collector-then-cache rules.
            Log.e(logTag, sensorDataFallbackPrefix + e.getMessage());
            String deviceId = "";
            String systemDeviceId = null;
            try {
                DeviceDataCollector collector = systemInfoManager;
                if (collector != null) {
                    systemDeviceId = collector.getDeviceId();
                }
                if (systemDeviceId == null || systemDeviceId.isEmpty() || noDeviceMarker.equals(systemDeviceId)
                        || "".equals(systemDeviceId)) {
                    deviceId = SensorDataCache.getInstance().getCachedDeviceId();
                } else {
                    try {
                        SensorDataCache.getInstance().updateDeviceId(systemDeviceId);
                    } catch (Throwable ignored) {
                    }
                    // A live id is stored in the cache and then used, matching the main path.
                    deviceId = systemDeviceId;
                }
            } catch (Throwable ignored) {
            }
            return fallbackPrefix + deviceId + fallbackSeparator
                    + emptyPairValue + fallbackSuffix;
        }
    }

    /**
     * Returns the last cached payload followed by current touch data, challenge token, cached
     * server signal and device info. It also schedules a full rebuild five seconds later so the
     * cache catches up. Any exception returns fallbackValue.
     */
    private String getFallbackSensorData() {
        try {
            /* Cached Signals */
            String cachedSensorData = SensorDataCache.getInstance().get();
            String emptySignal = "";
            // A missing cache entry contributes nothing; the remaining parts are still appended.
            if (cachedSensorData == null || cachedSensorData.isEmpty()) {
                cachedSensorData = "";
            }
            /* Schedule Rebuild */
            try {
                // compareAndSet lets only the caller that flips the flag from false to true post a
                // rebuild; other callers skip until the posted task clears it.
                if (sensorDataScheduled.compareAndSet(false, true)) {
                    if (mainHandler == null) {
                        mainHandler = new Handler(Looper.getMainLooper());
                    }
                    // Runs getSensorData on the main thread after 5000 ms. The finally block
                    // clears the flag even if the rebuild throws, so a later fallback can schedule
                    // again.
                    mainHandler.postDelayed(new Runnable() {
                        static String runnableLogTag = StringDecoder.decodeTertiary("",
                                -1 - ~(CYFIntegrityChecker.seedPi >>> 16 & 0xffff ^ 0xb67b));
                        static String runnableErrorMessage = StringDecoder.decodeQuaternary("",
                                CYFIntegrityChecker.seedBeta & 0xffff ^ 0x5ee7);

                        @Override
                        public void run() {
                            try {
                                CYFManager.this.getSensorData();
                            } catch (Exception e) {
                                Log.e(runnableLogTag, runnableErrorMessage, e);
                            } finally {
                                CYFManager.this.sensorDataScheduled.compareAndSet(true, false);
                            }
                        }
                    }, 5000L);
                }
            } catch (Exception e) {
                Log.e(logTag, cacheScheduleError, e);
                // If posting fails no task exists to clear the flag, so it is cleared here.
                sensorDataScheduled.set(false);
            }
            /* Device Fallback */
            String deviceInfo = buildDeviceFallbackInfo();
            // The server signal is the cached one; a null value contributes nothing.
            String serverSideSignal = SensorDataCache.getInstance().getServerSignal();
            /* Touch Signals */
            String touchSensorData = CYFTouchSensorData.getInstance().getSensorData();
            // Null touch data or token become empty strings; a null device-info result is replaced
            // by defaultSensorValue.
            String touchData = touchSensorData == null ? "" : touchSensorData;
            /* Crypto Signals */
            String token = CryptoChallengeAction.getInstance().getToken();
            String tokenData = token == null ? "" : token;
            /* Assemble Payload */
            return new StringBuilder().append(cachedSensorData).append("").append(touchData).append("").append(tokenData)
                    .append("").append(serverSideSignal != null ? serverSideSignal : emptySignal).append("")
                    .append(deviceInfo == null ? defaultSensorValue : deviceInfo)
                    .toString();
        } catch (Exception e) {
            /* Fallback Defaults */
            Log.e(logTag, buildErrorMessage, e);
            ExceptionReporter.logException(e);
            return fallbackValue;
        }
    }

    /**
     * Clears collected orientation and motion events; buildSensorData calls it only when either
     * sensor reached 128 events. Orientation is reset first, so an exception there leaves motion
     * unreset.
     */
    private void resetEventManagers() {
        try {
            /* Sensor Collection */
            orientationManager.reset();
            motionManager.reset();
        } catch (Exception e) {
            ExceptionReporter.logException(e);
        }
    }

    /**
     * Stamps a new refresh time before reconfiguring, so canRefreshDSC measures its interval from
     * this call. Nothing happens when the application or the DSC manager is null.
     */
    private synchronized void updateDscConfig(Application application, String appKey, String token, String partnerA, String partnerB) {
        try {
            if (application != null && this.dscManager != null) {
                this.dscRefreshTime = new Date();
                this.dscManager.configure(application, appKey, token, partnerA, partnerB);
            }
        } catch (Exception e) {
            ExceptionReporter.logException(e);
        }
    }

    /**
     * Returns true when this window's hash was recorded before, otherwise records it and returns
     * false. The first call for a window reports it as new and later calls as repeated, until
     * removeRep drops it. Windows with equal hash codes count as the same window.
     */
    static synchronized boolean checkRep(Window window) throws Exception {
        int windowHash = window.hashCode();
        for (int i = 0; i < windowHashes.size(); i++) {
            if (windowHash == windowHashes.get(i)) {
                return true;
            }
        }
        windowHashes.add(windowHash);
        return false;
    }

    /**
     * Same source choice as buildDeviceFallbackInfo: live DSC manager first, then the cache. An
     * exception is logged and yields an empty string.
     */
    final String getCprCfiInfoSafe() {
        try {
            CYFDSCManager manager = dscManager;
            if (manager != null) {
                return manager.getCprCfiInfo();
            }
            return SensorDataCache.getInstance().getCprCfiInfo();
        } catch (Exception e) {
            Log.e(logTag, cprInfoErrorPrefix + e.getMessage());
            return "";
        }
    }

    /**
     * Drops the recorded hash of this window so a later checkRep treats it as new again; any error
     * is ignored.
     */
    public static synchronized void removeRep(Window window) {
        int windowHash = window.hashCode();
        try {
            for (int i = 0; i < windowHashes.size(); ++i) {
                if (windowHash == windowHashes.get(i)) {
                    windowHashes.remove(Integer.valueOf(windowHash));
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Runs encryptString on every fifth call, starting with the first: calls 1, 6 and 11 bring
     * callCounter to 0, 5 and 10.
     */
    final void tickEncryptCounter() {
        callCounter++;
        if (callCounter % 5 != 0) {
            return;
        }
        encryptString();
    }

    /**
     * Builds a fresh payload from all collectors, or returns a cached fallback while too few
     * sensor events exist. The caller must ensure motionManager and orientationManager are set, as
     * getSensorData does. Returns fallbackValue when SensorDataBuilder's library failed to load,
     * or when every recovery path fails.
     */
    String buildSensorData() throws Exception {
        try {
            Log.i(logTag.intern(), buildStartMessage.intern() + Thread.currentThread());
            long startTime = SystemClock.uptimeMillis();
            // Device performance is measured once, while diagnostics still report it as unknown;
            // later builds reuse the stored value.
            if (DeviceDiagnostics.getDevicePerformance().equals(unknownPerformance)) {
                DeviceDiagnostics.setDevicePerformance(CYFPerformanceMeter.measurePerformance());
            }
            /* Handler Setup */
            if (mainHandler == null) {
                mainHandler = new Handler(Looper.getMainLooper());
            }
            // Defaults used when a collector is missing: noDeviceMarker for device fields, empty
            // text for the rest.
            String systemSensorData = noDeviceMarker.intern();
            String newDeviceInfo = "".intern();
            String deviceInfo = noDeviceMarker.intern();
            String commonDeviceInfo = noDeviceMarker.intern();
            String androidSpecificDeviceInfo = noDeviceMarker.intern();
            String additionalInfo = "".intern();
            String accessibilityFallback = noDeviceMarker.intern();
            if (CYFMonitor.sdkInitListener != null) {
                additionalInfo = "".intern();
            }
            // Low event counts return cached data instead, yet restartListenersTask is still
            // queued so the sensors keep collecting toward the threshold.
            if (shouldUseFallbackSensorData()) {
                String fallbackData = getFallbackSensorData();
                sequentialExecutor.execute(restartListenersTask);
                return fallbackData;
            }
            /* Sensor Gather */
            DeviceDataCollector collector = systemInfoManager;
            if (collector != null) {
                systemSensorData = collector.getSensorData();
                deviceInfo = systemInfoManager.getDeviceInfo();
                newDeviceInfo = systemInfoManager.getNewDeviceInfo();
            }
            /* Additional Device Info */
            CYFCommonAdditionalDeviceInfoManager infoManager = additionalDeviceInfoManager;
            if (infoManager != null) {
                try {
                    // Each getter is called twice, once for the null test and once for the value.
                    // A null result becomes empty text; an exception keeps noDeviceMarker.
                    commonDeviceInfo = infoManager.getCommonDeviceInfo() != null
                            ? additionalDeviceInfoManager.getCommonDeviceInfo() : "".intern();
                } catch (Exception ignored) {
                }
                try {
                    androidSpecificDeviceInfo = additionalDeviceInfoManager.getAndroidSpecificDeviceInfo(true) != null
                            ? additionalDeviceInfoManager.getAndroidSpecificDeviceInfo(true) : "".intern();
                } catch (Exception ignored) {
                }
            }
            // sensorBaseData joins system sensor data, its integer hash, a random int and half of
            // CYFEventTiming.startTimestamp. The halving is integer division, so 1001 gives 500.
            int sensorDataHash = CYFHashUtils.stringToInt(systemSensorData);
            String randomNonce = String.valueOf(new Random().nextInt());
            String halfStartTime = String.valueOf(CYFEventTiming.startTimestamp / 2L);
            String sensorBaseData = systemSensorData + "".intern() + sensorDataHash + "".intern() + randomNonce + "".intern() + halfStartTime;
            /* Sensor Snapshot */
            Triplet<Pair<String, String>, Long, Long> orientationData = orientationManager.getSensorData();
            Triplet<Pair<String, String>, Long, Long> motionData = motionManager.getSensorData();
            /* Null Safety */
            if (orientationData == null) {
                Log.w(logTag.intern(), sensorDataNullWarning.intern());
                orientationData = emptyTriplet;
            }
            if (motionData == null) {
                Log.w(logTag.intern(), motionNullWarning.intern());
                motionData = emptyTriplet;
            }
            // Both collectors are read again here for their background-event strings, which go
            // into the map under their own keys.
            String backgroundEventOrientation = orientationManager.getBackgroundEvent();
            String backgroundEventMotion = motionManager.getBackgroundEvent();
            // Touch and text default to an empty summary and a zero count when their managers do
            // not exist.
            Pair<String, Long> touchEventData = new Pair<>("".intern(), 0L);
            CYFTouchManager touch = this.touchManager;
            if (touch != null) {
                touchEventData = touch.getSensorData();
            }
            Pair<String, Long> textChangeData = new Pair<>("".intern(), 0L);
            CYFTextChangeManager textChange = textChangeManager;
            if (textChange != null) {
                textChangeData = textChange.getSensorData();
            }
            String textChangeSummary = textChangeData.first;
            String touchSummary = touchEventData.first;
            String defaultEditFieldData = noDeviceMarker.intern();
            CYFFocusChangeManager focus = focusChangeManager;
            // Without a focus manager the edit-field entry carries noDeviceMarker; without a
            // background manager the event string is empty.
            String editFieldMetaData = focus != null ? focus.getEditFieldMetaData() : defaultEditFieldData;
            String defaultEventString = "".intern();
            CYFBackgroundEventManager background = this.backgroundEventManager;
            String eventString = background != null ? background.getEventString() : defaultEventString;
            // Status starts at the default value. Unreliable wins over unavailable, and an
            // exception while checking counts as unreliable; motion follows the same rules below.
            String orientationStatus = orientationDefaultStatus.intern();
            try {
                if (orientationManager.isDataUnreliable()) {
                    orientationStatus = orientationUnreliableValue.intern();
                } else if (!orientationManager.isDataAvailable()) {
                    orientationStatus = orientationUnavailableValue.intern();
                }
            } catch (Exception e) {
                orientationStatus = orientationUnreliableValue.intern();
            }
            String motionStatus = motionDefaultStatus.intern();
            try {
                if (motionManager.isDataUnreliable()) {
                    motionStatus = motionUnreliableValue.intern();
                } else if (!motionManager.isDataAvailable()) {
                    motionStatus = motionUnavailableValue.intern();
                }
            } catch (Exception e) {
                motionStatus = motionUnreliableValue.intern();
            }
            String sensorStatus = sensorStatusSuffix.intern();
            String biometricStatus = biometricKey.intern();
            String fingerprintStatus = fingerprintValue.intern();
            boolean biometricEnabled;
            boolean fingerprintEnrolled;
            if (collector != null) {
                biometricEnabled = collector.isBiometricEnabled();
                fingerprintEnrolled = systemInfoManager.isFingerprintAvailableAndEnrolled();
            } else {
                biometricEnabled = false;
                fingerprintEnrolled = false;
            }
            // Orientation, motion and sensor status always appear. The biometric and fingerprint
            // markers are appended only when the device collector reports them; both are false
            // without a collector.
            String statusText = orientationStatus + "".intern() + motionStatus + "".intern() + sensorStatus;
            if (biometricEnabled) {
                statusText = statusText + "".intern() + biometricStatus;
            }
            if (fingerprintEnrolled) {
                statusText = statusText + "".intern() + fingerprintStatus;
            }
            // uptimeMillis has millisecond resolution, so elapsedMicros is always a multiple of
            // 1000: a 3 ms build gives 3000.
            long elapsedMicros = (SystemClock.uptimeMillis() - startTime) * 1000L;
            // 1 when building off the main thread; it is joined with the background-process flag
            // into threadFlags.
            int backgroundThread = Looper.myLooper() != Looper.getMainLooper() ? 1 : 0;
            int backgroundProcess = CYFBackgroundProcessDetector.isBackgroundProcess() ? 1 : 0;
            // Sums the second count of text, touch, orientation and motion; this total becomes the
            // checksum's high word.
            long eventSum = textChangeData.second + touchEventData.second
                    + orientationData.second + motionData.second;
            // Milliseconds since CYFEventTiming.startTimestamp. The checksum casts it to int as
            // the cipher key, which wraps once it passes Integer.MAX_VALUE ms, about 24.8 days.
            long sinceStart = System.currentTimeMillis() - CYFEventTiming.startTimestamp;
            long textEventsCount;
            if (textChange != null) {
                textEventsCount = textChange.getTotalEventsCount();
            } else {
                textEventsCount = 0L;
            }
            // These counts plus both sensors' third values form the checksum's low word, truncated
            // to int. Example: eventSum 5, text 3, touch 2, orientation 40, motion 40 packs high 5
            // and low 85.
            long touchEventsCount = touch != null ? touch.getTotalTouchEventsCount() : 0L;
            /* Checksum & Timing */
            long checksum = encodeSensorChecksum((int) eventSum,
                    (int) (touchEventsCount + textEventsCount + orientationData.third + motionData.third),
                    (int) sinceStart);
            // Fixed order of numeric fields, ending with the three statuses. They are read here,
            // so a status set later in this same build appears only in the next payload.
            String monitorSignalPrimary = textChangeData.second + "".intern() + touchEventData.second + "".intern()
                    + orientationData.second + "".intern() + motionData.second + "".intern() + eventSum + "".intern()
                    + sinceStart + "".intern() + textEventsCount + "".intern() + touchEventsCount + "".intern()
                    + orientationData.third + "".intern() + motionData.third + "".intern()
                    + CYFEventTiming.durationSeconds * 1000L + "".intern() + elapsedMicros + "".intern()
                    + CYFEventTiming.timingOffset + "".intern() + checksum + "".intern() + CYFEventTiming.startTimestamp
                    + "".intern() + getDscStatus() + "".intern() + getCprStatus() + "".intern() + getTwvStatus();
            String threadFlags = backgroundThread + "".intern() + backgroundProcess;
            String orientationFirst = orientationData.first.first;
            String orientationSecond = orientationData.first.second;
            String motionFirst = motionData.first.first;
            String motionSecond = motionData.first.second;
            ArrayList<Pair> sensorPairs = new ArrayList<>();
            // Every pair list starts with this fixed pair, then the optional JS signal and the CPR
            // CFI pair, before the ordered map entries.
            sensorPairs.add(new Pair<>("".intern(), emptyPairValue.intern()));
            /* JS Detection Data */
            CYFDSCManager dsc = dscManager;
            if (dsc != null && dsc.getBmpJsSignal() != null) {
                sensorPairs.add(new Pair<>(bmpJsSignalKey.intern(), dscManager.getBmpJsSignal()));
            }
            String cprLiveFlag = dsc != null && dsc.isCprDataLive() ? "".intern() : "".intern();
            /* CPR / CFI */
            String cprCfi = getCprCfiInfoSafe();
            sensorPairs.add(new Pair<>(cprInfoKey.intern(), cprCfi));
            /* Device Info */
            String deviceInfoValue = buildDeviceFallbackInfo();
            // The live variant goes into the sent map. The cached variant carries a different
            // suffix and only replaces that entry in the cache copy.
            String liveSensorData = monitorSignalPrimary + "".intern() + cprLiveFlag + sensorDataSuffix.intern();
            String cachedSensorData = monitorSignalPrimary + sensorDataSuffixTwo.intern();
            String serverSideSignal = "".intern();
            if (getDscManager() != null && getDscManager().getBmpServerSideSignal() != null) {
                serverSideSignal = getDscManager().getBmpServerSideSignal();
                // A server signal whose SHA-256 differs from the cache's last hash marks the DSC
                // status as a hash mismatch. monitorSignalPrimary was already built, so the mark
                // shows up in the next payload.
                if (!CYFHashUtils.hashStringSHA256(serverSideSignal).equals(SensorDataCache.getInstance().getLastSSHash())) {
                    setDscStatus(CYFDSCManager.DSC_SS_HASH_MISMATCH);
                }
            }
            String accessibilityServices = collector != null && collector.getEnabledAccessibilityServiceList() != null
                    ? collector.getEnabledAccessibilityServiceList() : accessibilityFallback;
            // Insertion order defines the default payload order when the DSC manager gives no
            // bmpOrder; each value pairs the key with its data.
            LinkedHashMap<String, Pair<String, String>> map = new LinkedHashMap<>();
            map.put(mapKeyA.intern(), new Pair<>(mapKeyA.intern(), "".intern()));
            map.put(mapKeyB.intern(), new Pair<>(mapKeyB.intern(), "".intern()));
            map.put(mapKeyC.intern(), new Pair<>(mapKeyC.intern(), "".intern()));
            map.put(sensorPayloadKey.intern(), new Pair<>(sensorPayloadKey.intern(), sensorBaseData));
            map.put(statusKey.intern(), new Pair<>(statusKey.intern(), statusText));
            map.put(editFieldKey.intern(), new Pair<>(editFieldKey.intern(), editFieldMetaData));
            map.put(eventStringKey.intern(), new Pair<>(eventStringKey.intern(), eventString));
            map.put(newDeviceInfoKey.intern(), new Pair<>(newDeviceInfoKey.intern(), newDeviceInfo));
            map.put(textEventsKey.intern(), new Pair<>(textEventsKey.intern(), textChangeSummary));
            map.put(performanceKey.intern(), new Pair<>(performanceKey.intern(), DeviceDiagnostics.getDevicePerformance()));
            map.put(sensorDataKey.intern(), new Pair<>(sensorDataKey.intern(), liveSensorData));
            map.put(touchEventsKey.intern(), new Pair<>(touchEventsKey.intern(), touchSummary));
            map.put(exceptionInfoKey.intern(), new Pair<>(exceptionInfoKey.intern(), DeviceDiagnostics.getExceptionInfo()));
            map.put(orientationTimesKey.intern(), new Pair<>(orientationTimesKey.intern(), orientationSecond));
            map.put(orientationBackgroundEventKey.intern(), new Pair<>(orientationBackgroundEventKey.intern(), backgroundEventOrientation));
            map.put(orientationKey.intern(), new Pair<>(orientationKey.intern(), orientationFirst));
            map.put(motionTimesKey.intern(), new Pair<>(motionTimesKey.intern(), motionSecond));
            map.put(motionBackgroundEventKey.intern(), new Pair<>(motionBackgroundEventKey.intern(), backgroundEventMotion));
            map.put(motionKey.intern(), new Pair<>(motionKey.intern(), motionFirst));
            map.put(statusFlagsKey.intern(), new Pair<>(statusFlagsKey.intern(), threadFlags));
            map.put(deviceInfoKey.intern(), new Pair<>(deviceInfoKey.intern(), deviceInfo));
            map.put(commonDeviceInfoKey.intern(), new Pair<>(commonDeviceInfoKey.intern(), commonDeviceInfo));
            map.put(androidSpecificDeviceInfoKey.intern(), new Pair<>(androidSpecificDeviceInfoKey.intern(), androidSpecificDeviceInfo));
            String currentBaseUrl;
            map.put(baseUrlKey.intern(), new Pair<>(baseUrlKey.intern(), (currentBaseUrl = this.baseUrl) == null ? "".intern() : currentBaseUrl));
            map.put(additionalInfoKey.intern(), new Pair<>(additionalInfoKey.intern(), additionalInfo));
            map.put(appiumSensorKey.intern(), new Pair<>(appiumSensorKey.intern(), CYFAppiumManager.getInstance().getSensorData()));
            map.put(jsDetectionKey.intern(), new Pair<>(jsDetectionKey.intern(), jsDetection));
            // javaDetectionManager must already exist through createDetectionManager; if it is
            // null, the exception sends the build to the cached fallback.
            map.put(javaDetectionsKey.intern(), new Pair<>(javaDetectionsKey.intern(), javaDetectionManager.getJavaDetections()));
            map.put(newJsDetectionKey.intern(), new Pair<>(newJsDetectionKey.intern(), newJsDetection));
            map.put(accessibilityKey.intern(), new Pair<>(accessibilityKey.intern(), accessibilityServices));
            /* Device Info Maps */
            LinkedHashMap<String, Pair<String, String>> deviceSpecificInfoMap = new LinkedHashMap<>(map);
            LinkedHashMap<String, Pair<String, String>> deviceSpecificInfoMapForCache = new LinkedHashMap<>(map);
            deviceSpecificInfoMapForCache.put(sensorDataKey.intern(), new Pair<>(sensorDataKey.intern(), cachedSensorData));
            String[] bmpOrder;
            if (dsc != null && dsc.getBmpOrder() != null) {
                bmpOrder = dscManager.getBmpOrder();
            } else {
                bmpOrder = null;
            }
            // With an order list, only keys present in the map with a non-null value are added, in
            // list order. Unknown keys are skipped and repeated keys add the entry again. Without
            // a list, every entry goes in insertion order.
            if (bmpOrder != null) {
                int length = bmpOrder.length;
                for (int i = 0; length > i; i++) {
                    String orderKey = bmpOrder[i];
                    if (deviceSpecificInfoMap.containsKey(orderKey) && deviceSpecificInfoMap.get(orderKey) != null) {
                        sensorPairs.add(deviceSpecificInfoMap.get(orderKey));
                    }
                }
            } else {
                sensorPairs.addAll(deviceSpecificInfoMap.values());
            }
            long elapsed = SystemClock.uptimeMillis() - startTime;
            Log.i(logTag.intern(), buildTimingMessage.intern() + elapsed + buildTimingSuffix.intern());
            // If the build library failed to load, fallbackValue is returned here, before the
            // cache update, manager resets and listener restart.
            if (SensorDataBuilder.isLoadLibraryFailure) {
                return fallbackValue.intern();
            }
            String builtSensorData = SensorDataBuilder.getInstance().buildN(sensorPairs);
            /* EVENT_DETECTION */
            int threshold = CYFMonitor.getManager().isReduceMode() ? 16 : 32;
            if (orientationData.third >= threshold || motionData.third >= threshold) {
                ArrayList<Pair> cacheSensorPairs = new ArrayList<>();
                cacheSensorPairs.add(new Pair<>("".intern(), emptyPairValue.intern()));
                if (dsc != null && dsc.getBmpJsSignal() != null) {
                    cacheSensorPairs.add(new Pair<>(bmpJsSignalKey.intern(), dscManager.getBmpJsSignal()));
                }
                cacheSensorPairs.add(new Pair<>(cprInfoKey.intern(), cprCfi));
                if (bmpOrder != null) {
                    int length = bmpOrder.length;
                    for (int i = 0; length > i; i++) {
                        String orderKey = bmpOrder[i];
                        if (deviceSpecificInfoMapForCache.containsKey(orderKey) && deviceSpecificInfoMapForCache.get(orderKey) != null) {
                            cacheSensorPairs.add(deviceSpecificInfoMapForCache.get(orderKey));
                        }
                    }
                } else {
                    for (Pair value : deviceSpecificInfoMapForCache.values()) {
                        cacheSensorPairs.add(value);
                    }
                }
                // A library failure yields a null payload for the cache entry; the signal, token
                // and CFI info are stored either way.
                String cacheSensorData = !SensorDataBuilder.isLoadLibraryFailure
                        ? SensorDataBuilder.getInstance().buildN(cacheSensorPairs) : null;
                // The token follows the usual source choice: live DSC manager, otherwise the
                // cached token.
                String token = dsc != null ? dsc.getCprJsToken() : SensorDataCache.getInstance().getCprToken();
                SensorDataCache.getInstance().put(cacheSensorData, serverSideSignal, token, cprCfi);
            }
            String touchSensorData = CYFTouchSensorData.getInstance().getSensorData();
            String challengeToken = CryptoChallengeAction.getInstance().getToken();
            // Result order: built payload, touch data, challenge token, server signal, device
            // fallback string; null touch data or token become empty.
            String result = builtSensorData + "".intern() + (touchSensorData == null ? "" : touchSensorData) + "".intern()
                    + (challengeToken == null ? "" : challengeToken) + "".intern() + serverSideSignal + "".intern()
                    + deviceInfoValue;
            // Per-build state is cleared after the result is assembled. Sensor collectors are
            // cleared only from 128 events, so smaller batches carry into the next build.
            resetManagers();
            if (orientationData.third >= 128L || motionData.third >= 128L) {
                resetEventManagers();
            }
            // Listeners are restarted on the sequential executor after every full build.
            sequentialExecutor.execute(restartListenersTask);
            return result;
        } catch (OutOfMemoryError e) {
            // On OutOfMemoryError only the low-event fallback is tried; otherwise control reaches
            // the final fallbackValue return.
            Log.e(logTag.intern(), outOfMemoryMessage.intern(), e);
            try {
                if (shouldUseFallbackSensorData()) {
                    String fallbackData = getFallbackSensorData();
                    sequentialExecutor.execute(restartListenersTask);
                    return fallbackData;
                }
            } catch (Exception e1) {
                Log.e(logTag.intern(), sensorDataFallbackError.intern(), e1);
            }
            // Opaque control-flow guard; skipped while startupGate keeps its initial value
            if (CYFManager.startupGate <= 2801) {
                while (true) {
                    int gate = CYFManager.startupGate;
                    if (gate + 819 != 42) {
                        continue;
                    }
                    CYFManager.startupGate = (gate ^ 0xf94) * 41 >> 45;
                }
            }
        } catch (Exception e) {
            // Any other exception always tries the cached fallback, regardless of event counts,
            // and queues a listener restart.
            Log.e(logTag.intern(), buildExceptionMessage.intern(), e);
            ExceptionReporter.logException(e);
            try {
                String fallbackData = getFallbackSensorData();
                sequentialExecutor.execute(restartListenersTask);
                return fallbackData;
            } catch (Exception e1) {
                Log.e(logTag.intern(), sensorDataRetryError.intern(), e1);
            }
        } catch (Throwable e) {
            // Any remaining Throwable is only logged and ends at fallbackValue.
            Log.e(logTag.intern(), buildSensorDataErrorMessage.intern(), e);
        }
        return fallbackValue.intern();
    }

    /**
     * False until a DSC setup has stamped dscRefreshTime. The interval is the DSC manager's
     * positive value, else 3600 s. Elapsed milliseconds are divided by 1000 with truncation and
     * must strictly exceed it. Example: 3,600,999 ms gives 3600, which is not above 3600, so
     * false; 3,601,000 ms gives true.
     */
    public synchronized Boolean canRefreshDSC() {
        Date refreshTime = this.dscRefreshTime;
        if (refreshTime == null) {
            return false;
        }
        Date date = new Date();
        CYFDSCManager manager = dscManager;
        int interval = manager != null && manager.getBmpRefreshInterval() > 0 ? dscManager.getBmpRefreshInterval() : DSC_REFRESH_INTERVAL;
        return (date.getTime() - this.dscRefreshTime.getTime()) / 1000L > interval;
    }

    /**
     * Detaches the focus listener from the activity's root view only while that observer is alive.
     * The focus manager is cleared either way; nothing happens when it was never created.
     */
    public void clearFocusListener(Activity activity) {
        try {
            if (focusChangeManager != null) {
                ViewTreeObserver viewTreeObserver = activity.getWindow().getDecorView().getRootView()
                        .getViewTreeObserver();
                CYFFocusChangeListener focusListener = focusChangeManager.getFocusListener();
                if (focusListener != null && viewTreeObserver.isAlive()) {
                    viewTreeObserver.removeOnGlobalFocusChangeListener(focusListener);
                }
                focusChangeManager.clear();
            }
        } catch (Exception e) {
            ExceptionReporter.logException(e);
        }
    }

    /**
     * Obtains the detection manager lazily, once, but reruns detection on every call. A failure is
     * logged, reported and flagged to the integrity checker as an event-listener failure.
     */
    public void createDetectionManager(Application application) {
        try {
            if (javaDetectionManager == null) {
                javaDetectionManager = CYFJavaDetectionManager.getInstance(application);
            }
            javaDetectionManager.processJavaDetection();
        } catch (Exception e) {
            Log.e(logTag, javaDetectionErrorMessage, e);
            ExceptionReporter.logException(e);
            CYFIntegrityChecker.getInstance().checkForEventListenerIntegrity(false);
        }
    }

    /**
     * Creates the motion collector once, passing this manager as its init callback; later calls
     * keep the existing one.
     */
    public synchronized void createMotionListener(Application application) {
        if (motionManager != null) {
            return;
        }
        motionManager = new CYFMotionManager(application, this);
    }

    /**
     * Creates the orientation collector once, also with this manager as its callback;
     * getSensorData builds only after both collectors exist.
     */
    public synchronized void createOrientationListener(Application application) {
        if (orientationManager != null) {
            return;
        }
        orientationManager = new SensorDataCollector(application, this);
    }

    /**
     * Runs the same cipher self-test as encryptString on a new thread, so the caller never waits
     * for it.
     */
    public void decryptString() {
        try {
            new Thread(cipherCheckTask).start();
        } catch (Exception e) {
            Log.e(logTag, decryptErrorMessage, e);
        }
    }

    public void enableBackgroundTouchEvent() {
        CYFBackgroundProcessDetector.enableBackgroundTouchEvent();
    }

    public void encryptString() {
        try {
            new Thread(cipherCheckTask).start();
        } catch (Exception e) {
            Log.e(logTag, encryptErrorMessage, e);
        }
    }

    int getCprStatus() {
        return cprStatus;
    }

    /**
     * Synchronized accessor for external callers; getDscManager below reads the field without the
     * lock for internal use.
     */
    public synchronized CYFDSCManager getDSCManager() {
        return dscManager;
    }

    CYFDSCManager getDscManager() {
        return dscManager;
    }

    int getDscStatus() {
        return dscStatus;
    }

    CYFMotionManager getMotionManager() {
        return motionManager;
    }

    SensorDataCollector getOrientationManager() {
        return orientationManager;
    }

    /**
     * Starts from the cached final string, which is kept when both sensor collectors are not yet
     * created. Otherwise it builds a new payload, which replaces the cached one only when
     * non-empty, then runs the final integrity check. A null result becomes fallbackValue.
     * Synchronized, so the delayed rebuild and the executor refresh serialize with direct calls.
     */
    synchronized String getSensorData() {
        try {
            Log.i(logTag, getSensorDataStartMessage);
            String finalSensorData = SensorDataCache.getInstance().getFinalSensorData();
            if (motionManager != null && orientationManager != null) {
                try {
                    String builtData = buildSensorData();
                    if (builtData != null && !builtData.isEmpty()) {
                        finalSensorData = builtData;
                    }
                    CYFIntegrityChecker.getInstance().checkForFinalIntegrity();
                } catch (Exception e) {
                    Log.e(logTag, getSensorDataErrorMessage, e);
                    ExceptionReporter.logException(e);
                    // A build exception skips the final integrity check and flags sensor-data
                    // integrity as failed; the cached string is still returned.
                    CYFIntegrityChecker.getInstance().checkForSensorDataIntegrity(false);
                }
                Log.i(logTag, finalSensorDataLogPrefix + finalSensorData);
                return finalSensorData == null ? fallbackValue : finalSensorData;
            }
            Log.e(logTag, listenersMissingMessage);
            return finalSensorData == null ? fallbackValue : finalSensorData;
        } catch (Throwable e) {
            Log.e(logTag, throwableErrorMessage, e);
            return fallbackValue;
        }
    }

    DeviceDataCollector getSystemInfoManager() {
        return systemInfoManager;
    }

    CYFTextChangeManager getTextChangeManager() {
        return textChangeManager;
    }

    CYFTouchManager getTouchManager() {
        return touchManager;
    }

    int getTwvStatus() {
        return twvStatus;
    }

    /**
     * Creates the additional-info manager once per process and rechecks overall readiness. A
     * failure flags the integrity checker and reports COMMON_ADDITIONAL_DEVICE_INFO_FAILURE, which
     * onInitFailure forwards at once because it is not a sensor failure.
     */
    public synchronized void initializeAdditionalManager(Application application) {
        try {
            if (!additionalInitialized && application != null) {
                additionalDeviceInfoManager = new CYFCommonAdditionalDeviceInfoManager(application);
                additionalInitialized = true;
                onInitSuccess();
            }
        } catch (Exception e) {
            CYFIntegrityChecker.getInstance().checkForEventListenerIntegrity(false);
            ExceptionReporter.logException(e);
            onInitFailure(e.getMessage(), SDKInitFailure.COMMON_ADDITIONAL_DEVICE_INFO_FAILURE);
        }
    }

    /**
     * Requires a non-null application. It registers the background event manager for activity
     * lifecycle callbacks once per process, then rechecks overall readiness.
     */
    public synchronized void initializeBackgroundEventManager(Application application) {
        if (!backgroundInitialized) {
            application.registerActivityLifecycleCallbacks(backgroundEventManager = new CYFBackgroundEventManager());
            backgroundInitialized = true;
            onInitSuccess();
        }
    }

    /**
     * Three cases. The first setup creates the DSC manager and stamps the refresh time, unless a
     * manager already exists. After setup it reconfigures through updateDscConfig. Any other state
     * only logs a warning.
     */
    public synchronized void initializeDSCManager(Application application, String appKey, String token, String partnerA, String partnerB) {
        if (application != null && !dscInitialized) {
            if (dscManager != null) {
                return;
            }
            dscRefreshTime = new Date();
            dscManager = new CYFDSCManager(application, appKey, token, partnerA, partnerB);
            dscInitialized = true;
            onInitSuccess();
        } else if (dscInitialized && dscManager != null) {
            updateDscConfig(application, appKey, token, partnerA, partnerB);
        } else {
            // The warning lists the three conditions in order. Example: a null application before
            // any setup with no manager logs false, false, false.
            Log.w(logTag,
                    new StringBuilder().append(initWarningPrefix).append(application != null).append(initWarningPart)
                            .append(dscInitialized).append(initWarningPart2).append(dscManager != null).toString());
        }
    }

    /**
     * Creates and fills the device collector once per process; a failure is reported as
     * SYSTEM_INFO_FAILURE and flagged to the integrity checker.
     */
    public synchronized void initializeSystemInfoManager(Application application) {
        if (!systemInfoInitialized && application != null) {
            try {
                (systemInfoManager = new DeviceDataCollector()).setAll(application);
                systemInfoInitialized = true;
                onInitSuccess();
            } catch (Exception e) {
                ExceptionReporter.logException(e);
                onInitFailure(e.getMessage(), SDKInitFailure.SYSTEM_INFO_FAILURE);
                CYFIntegrityChecker.getInstance().checkForEventListenerIntegrity(false);
            }
        }
    }

    public synchronized Boolean isDSCAvailable() {
        CYFDSCManager manager = dscManager;
        // False when no DSC manager exists; otherwise the manager's own availability flag is
        // unboxed.
        return manager != null ? manager.isBmpSignalAvailable().booleanValue() : false;
    }

    public boolean isReduceMode() {
        // This instance flag is set by setReducedMode; the event thresholds instead ask
        // CYFMonitor.getManager().
        return reducedMode;
    }

    @Override
    public synchronized void onInitFailure(String message, SDKInitFailure failure) {
        // Example: a motion failure first sets motionFailed and breaks. A later orientation
        // failure sets orientationFailed, sees motionFailed and falls through to report once. Any
        // other failure type goes straight to default.
        if (CYFMonitor.sdkInitListener != null && !initReported) {
            // Sensor failures are only reported once both motion and orientation have failed
            switch (failure) {
                case MOTION_SENSOR_FAILURE:
                    motionFailed = true;
                    if (!orientationFailed) {
                        break;
                    }
                case ORIENTATION_SENSOR_FAILURE:
                    orientationFailed = true;
                    if (!motionFailed) {
                        break;
                    }
                default:
                    initReported = true;
                    CYFMonitor.sdkInitListener.onSDKInitFailure(message);
                    break;
            }
        }
    }

    @Override
    public synchronized void onInitSuccess() {
        // Reports success once, only after at least one sensor collector has captured its minimum
        // events and the background, system-info and additional managers are all initialized. The
        // DSC manager is not required.
        if (CYFMonitor.sdkInitListener != null && !initReported) {
            CYFMotionManager motion = motionManager;
            // Short-circuit: the orientation collector is asked only when motion is missing or has
            // not yet captured enough events.
            if (motion == null || !motion.updateHasMinEventCaptured()) {
                SensorDataCollector orientation = orientationManager;
                if (orientation == null || !orientation.updateHasMinEventCaptured()) {
                    return;
                }
            }
            if (backgroundInitialized && systemInfoInitialized && additionalInitialized) {
                CYFMonitor.sdkInitListener.onSDKInitSuccess();
                initReported = true;
            }
        }
    }

    /**
     * Stops text tracking on every EditText under group. Without a text manager the resulting
     * exception is caught, logged and reported.
     */
    public void removeTextListener(ViewGroup group) {
        try {
            List<View> allChildren = ViewHierarchyUtils.getAllChildren(group);
            for (int i = 0; i < allChildren.size(); i++) {
                View view = allChildren.get(i);
                if (view instanceof EditText) {
                    textChangeManager.cleanup(view);
                }
            }
        } catch (Exception e) {
            Log.e(logTag, e.getMessage());
            ExceptionReporter.logException(e);
        }
    }

    /**
     * The activity is not used; only the window matters.
     */
    public void removeTouchListener(Activity activity, Window window) {
        removeTouchListener(window);
    }

    /**
     * Touch listening stops for this window only; no touch manager means nothing to do.
     */
    public void removeTouchListener(Window window) {
        try {
            CYFTouchManager touch = this.touchManager;
            if (touch != null) {
                touch.stopListening(window);
            }
        } catch (Exception e) {
            ExceptionReporter.logException(e);
        }
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    void setCprStatus(int status) {
        cprStatus = status;
    }

    void setDscStatus(int status) {
        dscStatus = status;
    }

    /**
     * Needs an existing text manager; otherwise nothing happens. It attaches the focus manager's
     * listener to the root view observer and hands the same listener to the text manager. A null
     * listener only logs a warning.
     */
    public void setFocusListener(Activity activity) {
        try {
            if (textChangeManager != null) {
                if (focusChangeManager == null) {
                    focusChangeManager = new CYFFocusChangeManager();
                }
                ViewTreeObserver viewTreeObserver = activity.getWindow().getDecorView().getRootView()
                        .getViewTreeObserver();
                if (viewTreeObserver.isAlive()) {
                    CYFFocusChangeListener focusListener = focusChangeManager.getFocusListener();
                    if (focusListener != null) {
                        viewTreeObserver.addOnGlobalFocusChangeListener(focusListener);
                        textChangeManager.setFocusListenerObserver(focusListener);
                        return;
                    }
                    Log.w(logTag, focusListenerWarning);
                }
            }
        } catch (Exception e) {
            Log.e(logTag, focusListenerErrorMessage, e);
            ExceptionReporter.logException(e);
            CYFIntegrityChecker.getInstance().checkForEventListenerIntegrity(false);
        }
    }

    public void setJSDetection(String detection) {
        jsDetection = detection;
    }

    public void setNewJSDetection(String detection) {
        newJsDetection = detection;
    }

    public void setReducedMode() {
        reducedMode = true;
    }

    /**
     * The text manager is created at the first EditText found, so a group without one leaves it
     * absent. The context is used only at creation.
     */
    public void setTextListener(ViewGroup group, Context context) {
        try {
            for (View view : ViewHierarchyUtils.getAllChildren(group)) {
                if (view instanceof EditText) {
                    if (!textListenerCreated) {
                        textChangeManager = new CYFTextChangeManager(context);
                        textListenerCreated = true;
                    }
                    Log.d(logTag, textListenerLogPrefix + view);
                    textChangeManager.listen((EditText) view);
                }
            }
        } catch (Exception e) {
            Log.e(logTag, textListenerErrorMessage, e);
            ExceptionReporter.logException(e);
            CYFIntegrityChecker.getInstance().checkForEventListenerIntegrity(false);
        }
    }

    /**
     * Creation happens outside the try, so a constructor exception reaches the caller; only
     * failures while listening are caught and logged.
     */
    public void setTextListener(EditText text, Context context) throws Exception {
        if (!textListenerCreated) {
            textChangeManager = new CYFTextChangeManager(context);
            textListenerCreated = true;
        }
        try {
            textChangeManager.listen(text);
        } catch (Exception e) {
            Log.e(logTag, textListenerFailureMessage, e);
            ExceptionReporter.logException(e);
        }
    }

    /**
     * Creates the touch manager on first use and starts listening on window; failures are flagged
     * to the integrity checker.
     */
    public void setTouchListener(Window window) {
        try {
            if (touchManager == null) {
                touchManager = new CYFTouchManager();
            }
            touchManager.listen(window);
        } catch (Exception e) {
            Log.e(logTag, touchListenerErrorMessage, e);
            ExceptionReporter.logException(e);
            CYFIntegrityChecker.getInstance().checkForEventListenerIntegrity(false);
        }
    }

    void setTwvStatus(int status) {
        twvStatus = status;
    }

    /**
     * Removes every pending Handler message, including a scheduled rebuild, and clears the flag so
     * a later fallback can post again. shutdownNow makes later updateSensorDataCache submissions
     * fail; that method catches and logs the exception.
     */
    public void shutdown() {
        try {
            Handler handler = this.mainHandler;
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
            sensorDataScheduled.set(false);
            singleThreadExecutor.shutdownNow();
        } catch (Exception e) {
            Log.e(logTag, shutdownErrorMessage, e);
        }
    }

    /**
     * Starts motion collection and records integrity success. A failure goes to onInitFailure as
     * MOTION_SENSOR_FAILURE and marks motion integrity as failed.
     */
    public synchronized void startMotionListener() {
        try {
            CYFMotionManager motion = motionManager;
            if (motion == null) {
                return;
            }
            motion.start();
            CYFIntegrityChecker.getInstance().checkForDeviceMotionIntegrity(true);
        } catch (Exception e) {
            onInitFailure(e.getMessage(), SDKInitFailure.MOTION_SENSOR_FAILURE);
            Log.e(logTag, startMotionErrorMessage, e);
            ExceptionReporter.logException(e);
            CYFIntegrityChecker.getInstance().checkForDeviceMotionIntegrity(false);
        }
    }

    /**
     * Starts orientation collection; a failure is reported as ORIENTATION_SENSOR_FAILURE, so
     * together with a motion failure it triggers one init-failure report.
     */
    public synchronized void startOrientationListener() {
        try {
            SensorDataCollector orientation = orientationManager;
            if (orientation == null) {
                return;
            }
            orientation.start();
            CYFIntegrityChecker.getInstance().checkForDeviceOrientationIntegrity(true);
        } catch (Exception e) {
            onInitFailure(e.getMessage(), SDKInitFailure.ORIENTATION_SENSOR_FAILURE);
            CYFIntegrityChecker.getInstance().checkForDeviceOrientationIntegrity(false);
            Log.e(logTag, startOrientationErrorMessage, e);
            ExceptionReporter.logException(e);
        }
    }

    /**
     * Stops motion collection if the collector exists; errors are logged and reported without
     * affecting init status.
     */
    public synchronized void stopMotionListener() {
        try {
            CYFMotionManager motion = motionManager;
            if (motion == null) {
                return;
            }
            motion.stop();
        } catch (Exception e) {
            Log.e(logTag, stopMotionErrorMessage, e);
            ExceptionReporter.logException(e);
        }
    }

    /**
     * Stops orientation collection if the collector exists; like the motion version, errors only
     * get logged and reported.
     */
    public synchronized void stopOrientationListener() {
        try {
            SensorDataCollector orientation = orientationManager;
            if (orientation == null) {
                return;
            }
            orientation.stop();
        } catch (Exception e) {
            Log.e(logTag, orientationStopErrorMessage, e);
            ExceptionReporter.logException(e);
        }
    }

    /**
     * Queues a background rebuild through getSensorData when either sensor has at least 32 total
     * events, whatever the reduced mode. Example: motion 40 and orientation 0 proceeds, while 31
     * and 31 returns early. Missing collectors only log a warning.
     */
    public synchronized void updateSensorDataCache() {
        try {
            CYFMotionManager motion = motionManager;
            if (motion == null || orientationManager == null) {
                Log.w(logTag, updateCacheWarning);
                return;
            }
            if (motion.getTotalEventsCount() < 32L && orientationManager.getTotalEventsCount() < 32L) {
                return;
            }
            singleThreadExecutor.execute(cacheRefreshTask);
        } catch (Exception e) {
            Log.e(logTag, updateCacheErrorPrefix + e.getMessage());
            ExceptionReporter.logException(e);
        }
    }
}
