/*
 * Coordinates two signal sources, BMP (keyed by an app key and DSC token) and CPR (keyed by two
 * partner values), and records each one's progress as status codes on the manager returned by
 * CYFMonitor.getManager(). Construction or configure starts CYFWebViewService when the app is
 * visible and arms a 10-second watchdog. A reported service failure, a missing service or an error
 * falls back to stopFlow, which posts a CYFWebViewRunner job on the main looper. Service results
 * arrive through the on*Service* methods and checkCompletion; runner results arrive through its
 * callback and shouldCompleteFlow. Both paths share atomic flags and finish through CYFMonitor.
 */
package com.lormeto.cyfsecurity;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.lormeto.cyfsecurity.util.Log;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Flow state is held per instance, but every status write goes to the single manager returned by
 * CYFMonitor.getManager(), so two instances would overwrite each other's statuses.
 */
public class CYFDSCManager {
    
    /**
     * Class.toString() yields the text "class " followed by the fully qualified name, and that
     * text is the tag on every log line in this class.
     */
    static final String logTag = CYFDSCManager.class.toString();

    // ---------- DSC Status Codes ----------
    public static final int DSC_NOT_INITIALIZED = 0;
    /**
     * BMP status goes through setDscStatus and CPR status through setCprStatus, and both use this
     * one code space; some writes compute their code from integrity seeds instead of naming a
     * constant here.
     */
    public static final int DSC_PHASE_TWO_SUCCESS = 1;
    public static final int DSC_PARAMS_FAILED = 2;
    public static final int DSC_PARAMS_FAILED_WITH_NO_INTERNET = 3;
    public static final int DSC_SERVER_SIDE_SIGNAL_NOT_FOUND = 4;
    public static final int DSC_JS_LOAD_WITH_PARAMS_FAILED = 5;
    public static final int DSC_JS_LOAD_FAILED_WITH_NO_INTERNET = 6;
    public static final int DSC_JS_LOAD_WITH_OUT_SERVER_SIDE_SIGNAL_FAILED = 7;
    public static final int DSC_JS_LOAD_FAILED = 8;
    public static final int DSC_JS_LOAD_SUCCESS_WITH_OUT_SERVER_SIDE_SIGNAL = 9;
    public static final int DSC_JS_LOAD_SUCCESS_WITH_PARAMS_FAILED = 10;
    public static final int DSC_JS_LOAD_SUCCESS_WITH_PARAMS_FAILED_WITH_NO_INTERNET = 11;
    public static final int DSC_SS_HASH_MISMATCH = 12;
    public static final int DSC_GET_PARAM_STARTED = 13;
    public static final int DSC_JS_LOAD_STARTED = 14;
    /**
     * stopFlow treats these two codes as final: once either is stored, its fallback branch leaves
     * it in place instead of writing DSC_SERVICE_START_FAILED.
     */
    public static final int DSC_WEB_VIEW_INIT_FAILED = 15;
    public static final int DSC_SERVICE_START_FAILED = 16;
    public static final int DSC_GET_PARAMS_SUCCESS = 17;
    public static final int DSC_GET_INFO_STARTED = 18;
    public static final int DSC_GET_INFO_FAILED = 19;
    public static final int DSC_GET_INFO_FAILED_WITH_NO_INTERNET = 20;
    public static final int DSC_GET_INFO_SUCCESS = 21;
    public static final int DSC_JSON_PARSING_FAILED = 22;
    public static final int DSC_RETRY_PERFORMED = 23;
    public static final int DSC_SET_SDK_STATUS_PASSED = 24;

    /**
     * Within this class, only TWV_FAILED_EXCEPTION and TWV_FAILED_WEBVIEW_INIT are passed on, both
     * to CYFMonitor.failTransparentWebView.
     */
    public static final int TWV_NOT_TRIGGERED = 0;
    public static final int TWV_TRIGGERED = 1;
    public static final int TWV_IN_PROGRESS = 2;
    public static final int TWV_SUCCESS = 3;
    public static final int TWV_FAILED_NO_BASE_URL = 4;
    public static final int TWV_FAILED_EXCEPTION = 5;
    public static final int TWV_FAILED_WEBVIEW_INIT = 6;
    public static final int TWV_FAILED_TIMEOUT = 7;
    public static final int TWV_COOLDOWN_BLOCKED = 8;
    public static final int TWV_ALREADY_IN_PROGRESS = 9;

    // ---------- Instance state ----------
    volatile String appKey;
    /**
     * Besides going into the service intent and the runner, the DSC token is copied into
     * bmpServerSideSignal and hashed by saveSensorHash.
     */
    volatile String dscToken;
    /**
     * CPR counts as configured only when both partner values are non-blank after trimming.
     */
    volatile String partnerA;
    volatile String partnerB;
    /**
     * Written only by saveSensorHash, which sets it on both BMP success and BMP failure, so it can
     * be non-null even when no JS signal arrived.
     */
    private volatile String bmpServerSideSignal;
    /**
     * Read through getBmpJsSignal, which hides it while bmpDscEnabled is false.
     */
    private volatile String bmpJsSignal;

    /**
     * These three CPR values are written together in setCprJsSignalWithToken; their getters fall
     * back to SensorDataCache when the field is empty.
     */
    private volatile String cprJsSignal;
    private volatile String cprCfiInfo;
    private volatile String cprJsToken;
    /**
     * Filled only when CYFMonitor reports a transparent WebView in progress at the moment a CPR
     * signal arrives.
     */
    private volatile String twvPayload;

    private volatile String[] bmpOrder;
    /**
     * Starts true; the runner callback writes true again whenever a BMP result carries no
     * dscEnabled value.
     */
    private volatile boolean bmpDscEnabled = true;
    Application application = null;

    /**
     * True only after a CPR signal and token passed every check and were stored; a fetch failure,
     * cprCleanup or a changed configure sets it back to false.
     */
    private volatile boolean cprDataLive = false;

    /**
     * Mark that the runner path has a result for each platform; shouldCompleteFlow reads them, and
     * launchWebView clears them before each new runner starts.
     */
    final AtomicBoolean bmpDone = new AtomicBoolean(false);
    final AtomicBoolean cprDone = new AtomicBoolean(false);
    /**
     * Zero until a BMP runner result reports an interval, and set back to zero by
     * setBmpJsFetchFailed.
     */
    private volatile int bmpRefreshInterval = 0;
    
    /**
     * Snapshot of the last accepted configuration; configure compares its arguments against these
     * to skip a restart when nothing changed.
     */
    private volatile String lastAppKey;
    private volatile String lastToken;
    private volatile String lastPartnerA;
    private volatile String lastPartnerB;

    /**
     * Set by notifyServiceStarted; it stops the watchdog from aborting, and stopFlow only stops a
     * running service when this is still false.
     */
    final AtomicBoolean serviceStarted = new AtomicBoolean(false);
    /**
     * Makes stopFlow run at most once; configure and cprCleanup clear it so a later flow can stop
     * again.
     */
    private final AtomicBoolean stopRequested = new AtomicBoolean(false);
    /**
     * Exposed through isFlowClosed; stopFlow and runner completion set it, and nothing in this
     * class clears it.
     */
    final AtomicBoolean flowClosed = new AtomicBoolean(false);

    /**
     * Outcome flags for the service path; each on*Service* method sets its flag by
     * compare-and-set, so only the first report per flag reaches checkCompletion.
     */
    private final AtomicBoolean bmpSuccess = new AtomicBoolean(false);
    private final AtomicBoolean bmpFailed = new AtomicBoolean(false);
    private final AtomicBoolean cprSuccess = new AtomicBoolean(false);
    private final AtomicBoolean cprFailed = new AtomicBoolean(false);

    /**
     * Handle of the watchdog posted to mainHandler, kept so cancelTimeoutTask can remove it; null
     * when no watchdog is pending.
     */
    private Runnable pendingTimeoutTask;

    /**
     * Bound to the main looper, so the watchdog and the runner job both run on the main thread
     * whatever thread posts them.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Holds the runner job between posting and running, so cancelPendingCheck can remove it; the
     * compare-and-set in launchWebView posts a job only into an empty slot.
     */
    private final AtomicReference<Runnable> pendingCheck = new AtomicReference<Runnable>(null);

    /**
     * Guarded by runnerLock; the runner job writes it and cleanupRunner reads and clears it,
     * possibly from different threads.
     */
    CYFWebViewRunner webViewRunner = null;
    final Object runnerLock = new Object();


    /**
     * Initialize DSC Manager with required parameters
     * @param app Application instance
     * @param appKey Application key (required for BMP)
     * @param token DSC token (required for BMP)
     * @param partnerA Partner A name (required for CPR)
     * @param partnerB Partner B key (required for CPR)
     */
    public CYFDSCManager(Application app, String appKey, String token, String partnerA, String partnerB) {
        // Construction has side effects: it stores the arguments and, when the app is visible,
        // starts the service at once.
        initialize(app, appKey, token, partnerA, partnerB);
    }


    /**
     * Initialize the DSC Manager
     */
    private void initialize(Application app, String appKey, String token, String partnerA, String partnerB) {
        // A null app returns before anything is stored, so the last* snapshot stays null and a
        // later configure with real values is seen as a change.
        try {
            if (app == null) {
                Log.e(logTag, nullAppTag);
                return;
            }

            this.application = app;
            this.appKey = appKey;
            this.dscToken = token;
            this.partnerA = partnerA;
            this.partnerB = partnerB;

            // Seeding the snapshot here means a configure call with these same four values returns
            // without restarting the flow.
            this.lastAppKey = appKey;
            this.lastToken = token;
            this.lastPartnerA = partnerA;
            this.lastPartnerB = partnerB;

            // Reset everything for fresh start
            resetFlags();

            // Reset CPR service result flags
            cprSuccess.set(false);
            cprFailed.set(false);

            // Start the flow immediately
            startFlow();

        } catch (Exception e) {
            // Any exception is logged and reported, and the constructor still completes; the
            // object may then hold partial state and have no flow running.
            Log.e(logTag, initErrorTag + e.getMessage());
            ExceptionReporter.logException(e);
        }
    }


    /**
     * If the service hasn't called notifyServiceStarted() within 10s and isn't running,
     * abort the flow and launch the WebView directly
     */
    private void startServiceWatchdog() {
        // Clearing any earlier watchdog first keeps at most one pending, so repeated calls replace
        // the timer instead of stacking timers.
        cancelTimeoutTask();

        pendingTimeoutTask = new Runnable() {
            @Override
            public void run() {
                try {
                    // If the service already announced itself, the watchdog does nothing.
                    if (serviceStarted.get()) return;

                    // isServiceRunning answers true when its lookup throws, so a lookup error here
                    // counts as running and marks the service started instead of aborting.
                    if (!isServiceRunning()) {
                        Log.w(logTag, serviceMissingWarnTag);
                        // abortFlow calls stopFlow(true), which writes the fallback start-failed
                        // statuses and then launches the WebView runner directly.
                        abortFlow();
                    } else {
                        notifyServiceStarted();
                    }
                } catch (Exception e) {
                    Log.e(logTag, bmpWatchdogErrorTag + e.getMessage());
                }
            }
        };

        // The service has 10000 ms, that is 10 seconds, to call notifyServiceStarted before the
        // check above runs.
        mainHandler.postDelayed(pendingTimeoutTask, 10000);

        // When the service already shows as running, notifyServiceStarted sets the flag and
        // removes the watchdog just posted.
        if (isServiceRunning()) {
            notifyServiceStarted();
        }
    }


    /**
     * May be called more than once; each call only sets the flag again and cancels whatever
     * watchdog is pending.
     */
    public void notifyServiceStarted() {
        try {
            serviceStarted.set(true);
            cancelTimeoutTask();
        } catch (Exception e) {
            Log.e(logTag, notifyStartedErrorTag + e.getMessage());
        }
    }


    /**
     * Passes false so that statuses already recorded are kept, unlike the watchdog's abort path.
     */
    public void onServiceInitFailed() {
        stopFlow(false);
    }


    /**
     * Shut down the flow - saves failure statuses and launches WebView directly
     */
    private void stopFlow(boolean setFallbackStatus) {
        // The first caller wins; later calls return here until configure or cprCleanup clears
        // stopRequested.
        if (!stopRequested.compareAndSet(false, true)) return;

        cancelTimeoutTask();
        flowClosed.compareAndSet(false, true);

        try {
            // A service that never announced itself but still shows as running is stopped before
            // the fallback; a service that did announce is left running.
            if (!serviceStarted.get() && isServiceRunning() && application != null) {
                application.stopService(buildServiceIntent());
            }
        } catch (Exception e) {
            Log.e(logTag, stopServiceErrorTag + e.getMessage());
        }

        // Fallback statuses apply only to configured platforms. Example: a DSC status of 13
        // becomes 16, while a status of 15 or 16 is left as is.
        if (setFallbackStatus) {
            try {
                if (hasAppKey()) {
                    int dscStatus = CYFMonitor.getManager().getDscStatus();
                    if (DSC_WEB_VIEW_INIT_FAILED != dscStatus && DSC_SERVICE_START_FAILED != dscStatus) {
                        CYFMonitor.getManager().setDscStatus(DSC_SERVICE_START_FAILED);
                    }
                }
                if (hasPartners()) {
                    int cprStatus = CYFMonitor.getManager().getCprStatus();
                    if (DSC_WEB_VIEW_INIT_FAILED != cprStatus && DSC_SERVICE_START_FAILED != cprStatus) {
                        CYFMonitor.getManager().setCprStatus(DSC_SERVICE_START_FAILED);
                    }
                }
            } catch (Exception e) {
                Log.e(logTag, stopStatusErrorTag + e.getMessage());
            }
        }

        // Runs even when stopping the service or writing statuses threw, because both of those
        // steps catch their own exceptions.
        launchWebView();
    }

    
    final void abortFlow() {
        stopFlow(true);
    }


    /**
     * Looks for CYFWebViewService by class name among ActivityManager's running services; on
     * Android 8.0 and later that list holds only the caller's own services.
     */
    final boolean isServiceRunning() {
        try {
            if (application == null) return false;
            ActivityManager am = (ActivityManager) application.getSystemService(activityServiceName);
            if (am == null) return false;
            for (ActivityManager.RunningServiceInfo svc : am.getRunningServices(Integer.MAX_VALUE)) {
                if (CYFWebViewService.class.getName().equals(svc.service.getClassName())) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            Log.e(logTag, serviceCheckErrorTag + e.getMessage());
            // An error answers true, so callers act as if the service were alive and neither start
            // a second one nor abort.
            return true;
        }
    }


    /**
     * Starts the service and watchdog only when the app is visible and the service is not already
     * running.
     */
    private void startFlow() {
        try {
            if (application == null) {
                Log.e(logTag, noContextTag);
                abortFlow();
                return;
            }

            // In the background this returns without starting anything or arming a watchdog, and
            // nothing in this method tries again later.
            if (!isAppInForeground()) return;

            // If the service is already running, no new start and no watchdog happen; progress
            // then depends on that service calling back into this object.
            if (!isServiceRunning()) {
                application.startService(buildServiceIntent());
                startServiceWatchdog();
            }
        } catch (Exception e) {
            Log.e(logTag, startFlowErrorTag + e.getMessage());
            ExceptionReporter.logException(e);
            // Any failure while starting the service drops straight to the WebView fallback, with
            // start-failed statuses.
            abortFlow();
        }
    }


    /**
     * Returns whether this app's process is visible; with no process list it returns false, and on
     * an error it returns true.
     */
    private boolean isAppInForeground() {
        try {
            if (application == null) return false;

            ActivityManager am = (ActivityManager) application.getSystemService(activityServiceName);
            if (am == null) return false;

            List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
            if (processes == null) return false;

            String pkg = application.getPackageName();
            for (ActivityManager.RunningAppProcessInfo p : processes) {
                // Only a process whose name equals the package name matches, so a secondary
                // process with a suffixed name is not counted.
                if (p.processName.equals(pkg)) {
                    // IMPORTANCE_FOREGROUND (100) and IMPORTANCE_VISIBLE (200) pass;
                    // IMPORTANCE_SERVICE (300) or any higher value fails.
                    return p.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE;
                }
            }
            return false;
        } catch (Exception e) {
            Log.e(logTag, processCheckErrorTag + e.getMessage());
            return true;
        }
    }


    /**
     * BMP is configured when both the app key and the DSC token are set
     * @return true if BMP is configured
     */
    final boolean hasAppKey() {
        // Both checks trim first, so an app key made only of spaces counts as missing.
        if (appKey != null && !appKey.trim().isEmpty()) {
            // Opaque control-flow guard; never entered while the counters keep their initial values
            if ((controlState ^ 0x211f) != 0) {
                while (true) {
                    int state = controlState;
                    int probe = state + 39;
                    int next;
                    if (probe != 14) {
                        if (probe != 31) {
                            if (probe != 212) {
                                if (probe != 391) {
                                    continue;
                                }
                                while (true) {
                                    controlState = (controlState >> 88) * 95;
                                    if (controlCounter <= 3068) {
                                        int counterNext;
                                        while (true) {
                                            int counter = controlCounter;
                                            int counterProbe = counter + 104;
                                            if (counterProbe == 47) {
                                                counterNext = counter ^ 0xb4b;
                                                break;
                                            }
                                            if (counterProbe != 77) {
                                                if (counterProbe != 157) {
                                                    if (counterProbe != 218) {
                                                        continue;
                                                    }
                                                    counterNext = (counter ^ 0x5c1) * 51;
                                                    break;
                                                }
                                            } else {
                                                controlCounter = (counter ^ 0xb82) + counter;
                                            }
                                            controlCounter = controlCounter * 10 ^ 0x12be;
                                        }
                                        controlCounter = counterNext;
                                    }
                                }
                            }
                        } else {
                            controlState = (state ^ 0xf2f) + state;
                        }
                        next = (controlState >> 91) * 10;
                    } else {
                        next = state * 7 % 65 >> 42;
                    }
                    controlState = next;
                }
            }
            // The token is checked only after the app key passes, so both must be non-blank for
            // true.
            if (dscToken != null && !dscToken.trim().isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /**
     * CPR is configured when both partner values are set
     * @return true if CPR is configured
     */
    final boolean hasPartners() {
        // Both partner values must be non-null and non-blank after trimming; cprCleanup nulls
        // partnerB, so this is false after cleanup.
        return partnerA != null && !partnerA.trim().isEmpty()
            && partnerB != null && !partnerB.trim().isEmpty();
    }


    /**
     * Returns the fourth part of the signal, trimmed, when splitting by signalDelimiter gives at
     * least four parts and that part is not blank; in every other case it returns null.
     */
    private String extractPayloadPart(String signal) {
        try {
            if (signal != null && !signal.isEmpty() && !"".equals(signal)) {
                // String.split treats the delimiter as a regular expression and drops trailing
                // empty parts, so a signal ending in delimiters may yield fewer than four parts.
                String[] parts = signal.split(signalDelimiter);
                return parts.length >= 4 && !parts[3].trim().isEmpty() ? parts[3].trim() : null;
            }
        } catch (Exception e) {
            Log.e(logTag, parseErrorTag + e.getMessage());
        }
        return null;
    }


    // Rejects signals containing a forbidden fragment or exceeding the length limit
    private boolean isValidSignal(String signal) {
        // Null passes this check; callers deal with null on their own, and only
        // setCprJsSignalWithToken rejects it afterwards.
        if (signal == null) return true;

        try {
            // The shift leaves seed between 0 and 65535.
            int seed = CYFIntegrityChecker.seedXi >>> 16;
            // Any of the four forbidden strings anywhere in the signal rejects it, whatever its
            // length.
            if (signal.contains(forbiddenFragment)
                || signal.contains(forbiddenMarker)
                || signal.contains(forbiddenSequence)
                || signal.contains(forbiddenPattern)
                || signal.length() > (65535 - (seed | 0xffff) + seed ^ 0x1f4a)) {
                return false;
            }
            return true;
        } catch (Exception e) {
            Log.e(logTag, signalValidationErrorTag + e.getMessage());
            // Any error during the check rejects the signal instead of accepting it.
            return false;
        }
    }


    /**
     * With four or more delimiter-separated parts, returns the first three parts joined with
     * nothing between them; otherwise returns the input unchanged. Example: parts p0, p1, p2, p3
     * give the text p0p1p2.
     */
    private String buildSignalPrefix(String signal) {
        try {
            if (signal == null || signal.isEmpty() || "".equals(signal)) return signal;

            String[] parts = signal.split(signalDelimiter);
            if (parts.length >= 4) {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < 3 && i < parts.length; i++) {
                    if (i > 0) {
                        sb.append("");
                    }
                    sb.append(parts[i]);
                }
                return sb.toString();
            }
        } catch (Exception e) {
            Log.e(logTag, signalSplitErrorTag + e.getMessage());
        }
        // Fewer than four parts, or an error while splitting, return the original signal.
        return signal;
    }


    /**
     * Clear the BMP success and failed flags
     */
    private void resetFlags() {
        // The success flag is cleared before the failure flag, and nothing between them touches
        // the CPR flags, which callers clear separately.
        bmpSuccess.set(false);
        // Opaque control-flow guard; never entered while the counters keep their initial values
        if ((controlState ^ 0x211f) != 0) {
            while (true) {
                int state = controlState;
                int probe = state + 13;
                if (probe != 80) {
                    if (probe != 246) {
                        if (probe != 421) {
                            continue;
                        }
                        controlState = (state ^ 0x1430) % 101 % 15;
                        if (controlCounter <= 3068) {
                            int counter;
                            while (true) {
                                counter = controlCounter;
                                int counterProbe = counter + 26;
                                if (counterProbe != 95) {
                                    if (counterProbe != 98) {
                                        if (counterProbe != 283) {
                                            continue;
                                        }
                                        break;
                                    }
                                    controlCounter = counter % 95 % 64;
                                }
                                controlCounter = (controlCounter + counter) % 16;
                                break;
                            }
                            while (true) {
                                controlCounter = ((controlCounter ^ 0xfdf) >> 104) + counter;
                            }
                        }
                        continue;
                    }
                    controlState = state + state + state + state;
                    if ((controlCounter ^ 0xbfd) != 0) {
                        while (true) {
                            int counter = controlCounter;
                            int counterProbe = counter + 39;
                            if (counterProbe != 33) {
                                if (counterProbe != 111) {
                                    continue;
                                }
                                controlCounter = (counter * 45 >> 1) % 21;
                            }
                            while (true) {
                                controlCounter = (controlCounter % 119 ^ 0x4c1) + counter;
                            }
                        }
                    }
                }
                controlState = controlState + state + state + state;
                break;
            }
        }
        bmpFailed.set(false);
    }


    /**
     * Flow completes when both BMP and CPR services have either SUCCESS or FAILED status
     */
    private void checkCompletion() {
        // Finishes the service path once every configured platform has reported, and treats an
        // unconfigured platform as already reported.
        try {
            // Example: with an app key and token but no partners, one onBmpServiceSuccess makes
            // both sides complete, because cprComplete is true through !hasPartners().
            boolean bmpComplete = bmpSuccess.get() || bmpFailed.get() || !hasAppKey();
            boolean cprComplete = cprSuccess.get() || cprFailed.get() || !hasPartners();

            if (bmpComplete && cprComplete) {
                // A failure on any configured platform sends the flow to the WebView fallback;
                // only when no configured platform failed does it report success.
                if ((hasAppKey() && bmpFailed.get()) || (hasPartners() && cprFailed.get())) {
                    // stopFlow passes false, so the statuses already recorded by the service are
                    // kept.
                    if (!stopRequested.get()) {
                        stopFlow(false);
                    }
                } else {
                    // All data collected - complete the flow
                    CYFMonitor.completeTransparentWebView(true);
                }
            }
        } catch (Exception e) {
            Log.e(logTag, signalCheckErrorTag + e.getMessage());
        }
    }


    /**
     * The intent carries the four keys and the flow's start time, so the service receives the same
     * inputs the WebView runner would get.
     */
    private Intent buildServiceIntent() {
        Intent intent = new Intent(application, CYFWebViewService.class);
        intent.putExtra(extraKeyAppKey, appKey);
        intent.putExtra(extraKeyToken, dscToken);
        intent.putExtra(extraKeyPartnerA, partnerA);
        intent.putExtra(extraKeyPartnerB, partnerB);
        // The start timestamp is sent as a decimal string.
        intent.putExtra(extraKeyTimestamp, Long.toString(CYFEventTiming.startTimestamp));
        String stsPayload = SensorDataCache.getInstance().getStsPayload();
        // The STS payload extra is added only when the cache holds a non-empty value.
        if (stsPayload != null && !stsPayload.isEmpty()) {
            intent.putExtra(extraKeyStsPayload, stsPayload);
        }
        return intent;
    }


    // Keeps the DSC token as the BMP server-side signal and caches its SHA-256 hash
    private void saveSensorHash() {
        // Whatever the token, the server-side signal is overwritten, so a null token also clears
        // bmpServerSideSignal.
        try {
            // bmpServerSideSignal is dscToken
            bmpServerSideSignal = dscToken;
            if (dscToken != null) {
                String hash = CYFHashUtils.hashStringSHA256(dscToken);
                // The cached hash is left as it was when hashing returns null or throws.
                if (hash != null) {
                    SensorDataCache.getInstance().saveSSHash(hash);
                }
            }
        } catch (Exception e) {
            Log.e(logTag, saveHashErrorTag + e.getMessage());
        }
    }


    private void updateBmpStatus() {
        // The done flag is set first, so shouldCompleteFlow sees BMP as finished even if the
        // status write below throws.
        bmpDone.set(true);

        // Integrity: BMP JS fetch SUCCESS
        try { CYFIntegrityChecker.getInstance().checkJsFetchIntegrity(true); } catch (Exception e) { /* ignore */ }

        saveSensorHash();

        try {
            int currentBmpState = CYFMonitor.getManager().getDscStatus();
            // Earlier parameter failures and a missing token each store a code derived from seed
            // bits in place of DSC_PHASE_TWO_SUCCESS, and return before the cache refresh.
            if (currentBmpState == DSC_PARAMS_FAILED_WITH_NO_INTERNET) {
                // Precedence makes this the top byte of seedAlpha XOR 0xcf.
                CYFMonitor.getManager().setDscStatus(CYFIntegrityChecker.seedAlpha >>> 24 & 0xff ^ 0xcf);
                return;
            } else if (currentBmpState == DSC_PARAMS_FAILED) {
                CYFManager manager = CYFMonitor.getManager();
                int seed = CYFIntegrityChecker.seedBeta >>> 16;
                // With seed between 0 and 65535, seed + 255 - (seed | 0xff) equals seed & 0xff, so
                // the stored code is that low byte XOR 0x41.
                manager.setDscStatus(seed + 255 - (seed | 0xff) ^ 0x41);
                return;
            } else if (dscToken == null) {
                CYFMonitor.getManager().setDscStatus(CYFIntegrityChecker.seedAlpha >>> 24 & 0xff ^ 0xcd);
                return;
            } else {
                // Phase-two success is stored only when neither parameter failure is recorded and
                // the token is present.
                CYFMonitor.getManager().setDscStatus(DSC_PHASE_TWO_SUCCESS);
            }
        } catch (Exception e) {
            Log.e(logTag, dscStatusErrorTag + e.getMessage());
            return;
        }

        // The cache is only refreshed after the phase-two success status was set
        try {
            CYFMonitor.getManager().updateSensorDataCache();
        } catch (Exception e) { /* ignore */ }
    }


    // Removes the pending service watchdog, if any
    private void cancelTimeoutTask() {
        // Removing the task from the handler and nulling the field together make later calls do
        // nothing until a new watchdog is posted.
        try {
            if (pendingTimeoutTask != null) {
                mainHandler.removeCallbacks(pendingTimeoutTask);
                pendingTimeoutTask = null;
            }
        } catch (Exception e) {
            Log.e(logTag, cancelTimeoutErrorTag + e.getMessage());
        }
    }


    private void markCprReady() {
        // CPR's counterpart of updateBmpStatus; it always stores phase-two success, with none of
        // the status branches BMP has.
        cprDone.set(true);

        // Integrity: CPR JS fetch SUCCESS
        try { CYFIntegrityChecker.getInstance().checkCprJsFetchIntegrity(true); } catch (Exception e) { /* ignore */ }
        try {
            CYFMonitor.getManager().setCprStatus(DSC_PHASE_TWO_SUCCESS);
            // The cache refresh is skipped if the status write throws, because both share one try
            // block.
            CYFMonitor.getManager().updateSensorDataCache();
        } catch (Exception e) {
            Log.e(logTag, cprReadyErrorTag + e.getMessage());
        }
    }


    // Marks BMP as done and records the JS fetch failure status
    final void reportBmpFailure() {
        // Called by the runner callback, the fetch-failed setter and the error paths, so the
        // status is chosen from the current connectivity and the current DSC status.
        bmpDone.set(true);

        // Integrity: BMP JS fetch FAILED
        try { CYFIntegrityChecker.getInstance().checkJsFetchIntegrity(false); } catch (Exception e) { /* ignore */ }

        // The token is also saved and hashed on failure, so the server-side signal exists whether
        // or not the JS fetch worked.
        saveSensorHash();
        try {
            // Example: online with a current status of 2 stores 5, online with 4 stores 7, online
            // with any other status stores 8, and offline always stores 6.
            if (CYFDSCNetworkUtil.isConnectedToInternet()) {
                int currentCpr = CYFMonitor.getManager().getDscStatus();
                if (currentCpr == DSC_PARAMS_FAILED) {
                    CYFMonitor.getManager().setDscStatus(DSC_JS_LOAD_WITH_PARAMS_FAILED);
                } else if (currentCpr == DSC_SERVER_SIDE_SIGNAL_NOT_FOUND) {
                    CYFMonitor.getManager().setDscStatus(DSC_JS_LOAD_WITH_OUT_SERVER_SIDE_SIGNAL_FAILED);
                } else {
                    CYFMonitor.getManager().setDscStatus(DSC_JS_LOAD_FAILED);
                }
            } else {
                CYFMonitor.getManager().setDscStatus(DSC_JS_LOAD_FAILED_WITH_NO_INTERNET);
            }
        } catch (Exception e) {
            Log.e(logTag, dscCheckErrorTag + e.getMessage());
        }
    }


    /**
     * Marks CPR as done and stores 8 when online or 6 when offline, with no dependence on the
     * current CPR status.
     */
    final void reportCprFailure() {
        cprDone.set(true);

        // Integrity: CPR JS fetch FAILED
        try { CYFIntegrityChecker.getInstance().checkCprJsFetchIntegrity(false); } catch (Exception e) { /* ignore */ }
        try {
            if (CYFDSCNetworkUtil.isConnectedToInternet()) {
                CYFMonitor.getManager().setCprStatus(DSC_JS_LOAD_FAILED);
            } else {
                CYFMonitor.getManager().setCprStatus(DSC_JS_LOAD_FAILED_WITH_NO_INTERNET);
            }
        } catch (Exception e) {
            Log.e(logTag, cprNetErrorTag + e.getMessage());
        }
    }


    /**
     * True once every configured platform (BMP, CPR) has reported its result.
     */
    final boolean shouldCompleteFlow() {
        // With the counters at their starting values, this reduces to: needDsc is !bmpDone &&
        // hasAppKey(), needCpr is !cprDone && hasPartners(), and the result is true when neither
        // is needed. Example: app key and token set, no partners, bmpDone true gives true.
        boolean needDsc;
        if (!bmpDone.get()) {
            int state = controlState;
            // Opaque control-flow guards; never entered while the counters keep their initial values
            if ((controlCounter ^ 0xbfd) != 0) {
                while (true) {
                    int counter = controlCounter;
                    int counterProbe = counter + 26;
                    int counterNext;
                    if (counterProbe != 85) {
                        if (counterProbe == 153) {
                            while (true) {
                                controlCounter = (controlCounter % 82 ^ 0x141a) + counter;
                            }
                        }
                        if (counterProbe == 297) {
                            controlCounter = (counter + counter) * 99 + counter;
                            break;
                        }
                        if (counterProbe != 468) {
                            continue;
                        }
                        counterNext = (counter ^ 0x1402) >> 63;
                    } else {
                        counterNext = counter % 92 ^ 0x104d;
                    }
                    controlCounter = counterNext;
                }
            }
            // controlState starts at 8479, so state <= 8478 is false and this block is skipped.
            if (state <= 8478) {
                if (controlCounter <= 3068) {
                    while (true) {
                        int counter = controlCounter;
                        int counterProbe = counter + 273;
                        int counterNext;
                        if (counterProbe != 24) {
                            if (counterProbe != 140) {
                                if (counterProbe != 319) {
                                    continue;
                                }
                                controlCounter = (counter >> 112) + counter;
                            }
                            counterNext = (controlCounter + counter ^ 0x1180) >> 43;
                        } else {
                            counterNext = (counter + counter ^ 0xc5f) * 77;
                        }
                        controlCounter = counterNext;
                    }
                }
                while (true) {
                    int current = controlState;
                    if (current + 117 != 8) {
                        continue;
                    }
                    controlState = current + current >> 10;
                }
            }
            // BMP is still awaited only when it has not reported and is configured; an
            // unconfigured BMP never holds completion back.
            needDsc = hasAppKey();
        } else {
            needDsc = false;
        }
        // Read once here, so a cprDone change during the checks below does not affect this call.
        boolean cprAlreadyDone = cprDone.get();
        // At the starting value 8479 this test is false, so the following block is skipped.
        if (controlState <= 8478) {
            int state;
            while (true) {
                state = controlState;
                int probe = state + 130;
                if (probe == 69) {
                    break;
                }
                if (probe != 135) {
                    continue;
                }
                do {
                    controlState = controlState * 774 ^ 0xfc4;
                } while (controlCounter > 3068);
                while (true) {
                    int counter = controlCounter;
                    int counterProbe = counter + 312;
                    if (counterProbe != 32) {
                        if (counterProbe != 76) {
                            if (counterProbe != 101) {
                                continue;
                            }
                            controlCounter = (counter * 76 + counter) % 27;
                        }
                        while (true) {
                            controlCounter = controlCounter % 21 % 126;
                        }
                    }
                    while (true) {
                        controlCounter = (controlCounter ^ 0x120d) + counter;
                    }
                }
            }
            if (controlCounter <= 3068) {
                while (true) {
                    int counter = controlCounter;
                    int counterProbe = counter + 325;
                    if (counterProbe != 85) {
                        if (counterProbe == 139) {
                            while (true) {
                                controlCounter = controlCounter * 39 ^ 0x1254;
                            }
                        }
                        if (counterProbe != 324) {
                            continue;
                        }
                    } else {
                        controlCounter = counter >> 30 >> 63;
                    }
                    controlCounter = (controlCounter % 103 >> 69) % 31;
                    break;
                }
            }
            int scaled = state * 5751;
            if ((controlCounter ^ 0xbfd) != 0) {
                int counter;
                do {
                    counter = controlCounter;
                } while (counter + 377 != 50);
                controlCounter = (counter ^ 0x676) >> 35 ^ 0x3f2;
            }
            controlState = scaled >> 53;
        }
        boolean needCpr;
        // CPR is still awaited only when it has not reported and both partner values are set.
        if (!cprAlreadyDone && hasPartners()) {
            needCpr = true;
        } else {
            // 8479 ^ 0x211f is 0, so this block is skipped at the starting value.
            if ((controlState ^ 0x211f) != 0) {
                if ((controlCounter ^ 0xbfd) != 0) {
                    while (true) {
                        int counter = controlCounter;
                        if (counter + 169 != 90) {
                            continue;
                        }
                        controlCounter = (counter >> 24) + counter >> 34;
                    }
                }
                while (true) {
                    int current = controlState;
                    int probe = current + 78;
                    if (probe != 37) {
                        if (probe != 155) {
                            continue;
                        }
                        controlState = current * 40 >> 27;
                    }
                    controlState = (controlState + current ^ 0x480) % 61;
                }
            }
            needCpr = false;
        }
        // Both platforms are finished or unconfigured, so the flow may complete; the guard below
        // is skipped when controlState is 8479.
        if (!needDsc && !needCpr) {
            if (controlState <= 8478) {
                while (true) {
                    int current = controlState;
                    int probe = current + 104;
                    if (probe != 44) {
                        if (probe != 131) {
                            if (probe != 214) {
                                if (probe != 279) {
                                    continue;
                                }
                                controlState = current % 78 >> 64;
                                if (controlCounter <= 3068) {
                                    while (true) {
                                        int counter = controlCounter;
                                        int counterProbe = counter + 78;
                                        if (counterProbe != 20) {
                                            if (counterProbe != 64) {
                                                int counterNext;
                                                if (counterProbe != 173) {
                                                    if (counterProbe != 305) {
                                                        continue;
                                                    }
                                                    counterNext = counter * 29 % 20;
                                                } else {
                                                    counterNext = (counter % 12 ^ 0x90e) >> 2;
                                                }
                                                controlCounter = counterNext;
                                                return true;
                                            }
                                            controlCounter = counter ^ 0x170b;
                                        }
                                        while (true) {
                                            controlCounter = controlCounter + counter + counter;
                                        }
                                    }
                                }
                                return true;
                            }
                            controlState = current * 126 ^ 0x85e;
                            if (controlCounter > 3068) {
                                continue;
                            }
                        } else {
                            int scaled = current * 105;
                            int counterSnapshot = controlCounter;
                            if (counterSnapshot <= 3068) {
                                while (true) {
                                    int counter = controlCounter;
                                    int counterProbe = counter + 260;
                                    if (counterProbe != 29) {
                                        if (counterProbe != 113) {
                                            if (counterProbe != 261) {
                                                if (counterProbe != 408) {
                                                    continue;
                                                }
                                                while (true) {
                                                    controlCounter = controlCounter + counter >> 110;
                                                }
                                            }
                                        } else {
                                            controlCounter = counter * 53 % 18 >> 6;
                                            controlCounter = (controlCounter ^ 0x105b) * 34;
                                        }
                                    } else {
                                        controlCounter = (controlCounter ^ 0x105b) * 34;
                                    }
                                    controlCounter = controlCounter * 3008 % 38;
                                }
                            }
                            controlState = scaled % 11 ^ 0x5a9;
                            if ((counterSnapshot ^ 0xbfd) == 0) {
                                continue;
                            }
                        }
                        while (true) {
                            int counter = controlCounter;
                            int counterProbe = counter + 91;
                            if (counterProbe != 77) {
                                if (counterProbe != 251) {
                                    if (counterProbe != 365) {
                                        continue;
                                    }
                                    while (true) {
                                        controlCounter = (controlCounter + counter ^ 0x8dc) >> 91;
                                    }
                                }
                            } else {
                                controlCounter = (controlCounter + counter ^ 0xba0) >> 60;
                            }
                            while (true) {
                                controlCounter = controlCounter % 71 % 44 ^ 0x10f9;
                                controlCounter = (controlCounter + counter ^ 0xba0) >> 60;
                            }
                        }
                    }
                    while (true) {
                        controlState = (controlState + current) * 6 % 95;
                    }
                }
            }
            return true;
        }
        // At least one configured platform still has no result.
        return false;
    }

    /**
     * Cancels the watchdog and any queued runner job, then posts a fresh job to the main looper
     * that builds the runner, records the fetch-started statuses and runs it.
     */
    private void launchWebView() {
        try {
            cancelTimeoutTask();
            cancelPendingCheck();

            // The precondition checks only the app key, not the token, so an app key alone is
            // enough to post the job, while hasAppKey() later also needs the token.
            if (application == null || ((appKey == null || appKey.trim().isEmpty()) && !hasPartners())) {
                Log.e(logTag, noServiceInfoTag);
                return;
            }

            // Clearing both done flags lets the new runner's results be accepted; a result that
            // arrives for a platform already marked done is ignored.
            bmpDone.set(false);
            cprDone.set(false);

            // Any earlier runner is cleaned up before a new one is created, so at most one runner
            // stays referenced.
            cleanupRunner();
            // Posted to the main looper; creates and runs the WebView runner
            Runnable job = new Runnable() {
                @Override
                public void run() {
                    try {
                        // The runner gets the same key values, start timestamp and cached STS
                        // payload that buildServiceIntent puts in the service intent.
                        CYFWebViewRunner runner = new CYFWebViewRunner(
                                application, appKey, dscToken, partnerA, partnerB, Long.toString(CYFEventTiming.startTimestamp),
                                SensorDataCache.getInstance().getStsPayload(),
                                new CYFWebViewRunner.Callback() {
                                    @Override
                                    public void onResult(CYFWebViewRunner.Result completed) {
                                        // A null result changes nothing and skips the completion
                                        // check.
                                        if (completed == null) return;
                                        try {
                                            switch (completed.stage) {
                                                case COMPLETE: {
                                                    // Only the first COMPLETE result for BMP is applied;
                                                    // each setter runs in its own try block, so one
                                                    // failing setter does not block the others.
                                                    if (completed.platform == CYFWebViewRunner.Result.Platform.BMP && !bmpDone.get()) {
                                                        bmpDone.set(true);
                                                        // A missing refresh interval is stored as 0.
                                                        try { setBmpRefreshInterval(completed.refreshInterval != null ? completed.refreshInterval : 0); } catch (Exception e) { Log.w(logTag, bmpIntervalErrorTag.intern() + e.getMessage()); }
                                                        try { setBmpOrder(completed.order); } catch (Exception e) { Log.w(logTag, bmpOrderErrorTag.intern() + e.getMessage()); }
                                                        try { setBmpDscEnabled(completed.dscEnabled != null ? completed.dscEnabled : true); } catch (Exception e) { Log.w(logTag, bmpDscErrorTag.intern() + e.getMessage()); }
                                                        // The signal goes last: setBmpJsSignal validates it
                                                        // and either runs updateBmpStatus or records a fetch
                                                        // failure.
                                                        try { setBmpJsSignal(completed.signal); } catch (Exception e) { Log.w(logTag, bmpSignalWarnTag.intern() + e.getMessage()); }
                                                    } else if (completed.platform == CYFWebViewRunner.Result.Platform.CPR && !cprDone.get()) {
                                                        cprDone.set(true);
                                                        // setCprJsSignalWithToken validates both values and
                                                        // falls back to a CPR fetch failure if either is
                                                        // rejected.
                                                        try { setCprJsSignalWithToken(completed.signal, completed.token); } catch (Exception e) { Log.w(logTag, cprSignalWarnTag.intern() + e.getMessage()); }
                                                    }
                                                    break;
                                                }
                                                case ERROR: {
                                                    // An ERROR result reports a failure for the first
                                                    // result of its platform; a later result for that
                                                    // platform is dropped.
                                                    if (completed.platform == CYFWebViewRunner.Result.Platform.BMP && !bmpDone.get()) {
                                                        bmpDone.set(true);
                                                        reportBmpFailure();
                                                    } else if (completed.platform == CYFWebViewRunner.Result.Platform.CPR && !cprDone.get()) {
                                                        cprDone.set(true);
                                                        reportCprFailure();
                                                    }
                                                    break;
                                                }
                                                case TIMEOUT: {
                                                    // On TIMEOUT, compare-and-set claims the platform
                                                    // once; its failure is reported only if it is
                                                    // configured, and the other platform is marked done
                                                    // when it is unconfigured.
                                                    if (completed.platform == CYFWebViewRunner.Result.Platform.BMP && bmpDone.compareAndSet(false, true)) {
                                                        if (hasAppKey()) reportBmpFailure();
                                                        if (!hasPartners()) cprDone.set(true);
                                                    } else if (completed.platform == CYFWebViewRunner.Result.Platform.CPR && cprDone.compareAndSet(false, true)) {
                                                        if (hasPartners()) reportCprFailure();
                                                        if (!hasAppKey()) bmpDone.set(true);
                                                    }
                                                    break;
                                                }
                                            }

                                            // After any result, the flow closes once no configured
                                            // platform is still awaited; the runner is released
                                            // before success is signalled.
                                            if (shouldCompleteFlow()) {
                                                flowClosed.set(true);
                                                cleanupRunner();
                                                CYFMonitor.completeTransparentWebView(true);
                                            }
                                        } catch (Exception e) {
                                            // Any error while handling a result ends both
                                            // platforms: configured platforms get failure statuses
                                            // and the WebView is failed with TWV_FAILED_EXCEPTION.
                                            Log.e(logTag, resultErrorTag.intern() + e.getMessage());
                                            bmpDone.set(true);
                                            cprDone.set(true);
                                            if (hasAppKey()) reportBmpFailure();
                                            if (hasPartners()) reportCprFailure();
                                            cleanupRunner();
                                            CYFMonitor.failTransparentWebView(CYFDSCManager.TWV_FAILED_EXCEPTION);
                                        }
                                    }
                                }
                        );

                        // The runner is published under the lock before it runs, so cleanupRunner,
                        // even from a callback during run(), can reach and release it.
                        synchronized (runnerLock) {
                            webViewRunner = runner;
                        }

                        // Record that the JS fetch has started for each configured platform
                        if (hasAppKey()) {
                            // Each configured platform gets its fetch-started status before the
                            // runner runs, so later results overwrite that status.
                            try { setBmpJsFetchStarted(); } catch (Exception e) { Log.w(logTag, bmpJsStartErrorTag + e.getMessage()); }
                        }
                        if (hasPartners()) {
                            try { setCprJsFetchStarted(); } catch (Exception e) { Log.w(logTag, cprJsStartErrorTag + e.getMessage()); }
                        }

                        // run() is called on the main thread from the posted job.
                        runner.run();
                    } catch (Exception e) {
                        // Building or starting the runner failed, so both platforms are ended as
                        // failed and the WebView is failed with TWV_FAILED_WEBVIEW_INIT.
                        Log.e(logTag, runnerErrorTag + e.getMessage());
                        ExceptionReporter.logException(e);
                        bmpDone.set(true);
                        cprDone.set(true);
                        if (hasAppKey()) reportBmpFailure();
                        if (hasPartners()) reportCprFailure();
                        cleanupRunner();
                        CYFMonitor.failTransparentWebView(TWV_FAILED_WEBVIEW_INIT);
                    }
                }
            };
            // The job is posted only if the slot is empty; cancelPendingCheck above has just
            // emptied it, so a normal call posts exactly one job.
            if (pendingCheck.compareAndSet(null, job)) {
                mainHandler.post(job);
            }

        } catch (Exception e) {
            Log.e(logTag, launchErrorTag + e.getMessage());
        }
    }

    /**
     * getAndSet empties the slot atomically, so one caller removes the queued job and any other
     * sees null.
     */
    private void cancelPendingCheck() {
        try {
            Runnable existing = pendingCheck.getAndSet(null);
            if (existing != null) mainHandler.removeCallbacks(existing);
        } catch (Exception e) {
            Log.e(logTag, removeCallbackErrorTag + e.getMessage());
        }
    }

    /**
     * Holding runnerLock keeps cleanUp from running twice on the same runner when two threads
     * clean up together.
     */
    final void cleanupRunner() {
        try {
            synchronized (runnerLock) {
                if (webViewRunner != null) {
                    webViewRunner.cleanUp();
                    webViewRunner = null;
                }
            }
        } catch (Exception e) {
            Log.e(logTag, cleanupRunnerErrorTag + e.getMessage());
        }
    }

    /**
     * Null-safe equality: two nulls match, one null against a non-null value does not, and
     * otherwise String.equals decides.
     */
    private boolean sameValue(String a, String b) {
        if (a == null) {
            if (b == null) {
                return true;
            }
            // Opaque control-flow guard; never entered while the counters keep their initial values
            if (controlState <= 8478) {
                if ((controlCounter ^ 0xbfd) == 0) {
                    while (true) {
                        int state = controlState;
                        int probe = state + 39;
                        if (probe != 51) {
                            if (probe != 119) {
                                if (probe == 297) {
                                    while (true) {
                                        controlState = controlState + state >> 80 ^ 0xfaf;
                                    }
                                }
                                if (probe != 346) {
                                    continue;
                                }
                                controlState = controlState * 28 % 56;
                            }
                        } else {
                            controlState = state * 97 % 93;
                            if (controlCounter <= 3068) {
                                while (true) {
                                    int counter = controlCounter;
                                    int counterProbe = counter + 104;
                                    if (counterProbe != 3) {
                                        if (counterProbe == 156) {
                                            break;
                                        }
                                        if (counterProbe != 331) {
                                            continue;
                                        }
                                    } else {
                                        controlCounter = (counter ^ 0x1347) + counter;
                                    }
                                    controlCounter = (controlCounter ^ 0xdcb) * 93 >> 106;
                                    break;
                                }
                                while (true) {
                                    controlCounter = controlCounter % 48 ^ 0x8b3;
                                }
                            }
                            controlState = controlState * 28 % 56;
                        }
                        controlState = (controlState ^ 0x12c0) * 19;
                        if ((controlCounter ^ 0xbfd) != 0) {
                            break;
                        }
                    }
                }
                while (true) {
                    int counter = controlCounter;
                    int counterProbe = counter + 52;
                    if (counterProbe != 6) {
                        if (counterProbe != 186) {
                            continue;
                        }
                        while (true) {
                            controlCounter = (controlCounter ^ 0xd95) + counter;
                        }
                    }
                    controlCounter = counter % 47 * 59;
                }
            }
            return false;
        }
        // Reached only with a non-null, so a non-null a against a null b gives false through
        // equals.
        return a.equals(b);
    }

    /**
     * Re-configures with new keys and restarts the flow only when at least one of the four values
     * differs from the last accepted set.
     */
    public void configure(Application context, String appKey, String dscToken, String partnerA, String partnerB) {
        try {
            if (context == null) { Log.e(logTag, nullAppConfigTag); return; }
            // stopRequested is cleared before the early return, so even an unchanged configure
            // lets a later stopFlow run again.
            stopRequested.set(false);
            // When all four values match, the method returns here, and the new context is not
            // stored either.
            if (sameValue(lastAppKey, appKey) && sameValue(lastToken, dscToken) && sameValue(lastPartnerA, partnerA) && sameValue(lastPartnerB, partnerB)) return;
            // Runner and service flags are cleared first so results from the earlier configuration
            // are not counted for the new one.
            bmpDone.set(false); cprDone.set(false); cprDataLive = false; serviceStarted.set(false);
            this.application = context; this.appKey = appKey; this.dscToken = dscToken; this.partnerA = partnerA; this.partnerB = partnerB;
            lastAppKey = appKey; lastToken = dscToken; lastPartnerA = partnerA; lastPartnerB = partnerB;
            resetFlags();
            cprSuccess.set(false); cprFailed.set(false);
            // startFlow applies the same foreground and running-service checks as the constructor
            // does.
            startFlow();
        } catch (Exception e) { Log.e(logTag, configureErrorTag + e.getMessage()); ExceptionReporter.logException(e); }
    }

    /**
     * Cancels pending work, releases the runner and clears the CPR state; BMP values and
     * flowClosed are kept.
     */
    public void cprCleanup() {
        try {
            stopRequested.set(false);
            cancelTimeoutTask();
            cancelPendingCheck();
            cleanupRunner();
            // A null token removes every callback and message on the main handler, including the
            // watchdog and any queued runner job.
            mainHandler.removeCallbacksAndMessages(null);
            // Clearing partnerB makes hasPartners() false, and clearing lastPartnerB makes a later
            // configure with the same partner value count as a change.
            cprJsSignal = null; cprJsToken = null; partnerB = null; lastPartnerB = null;
            cprDataLive = false; cprDone.set(false); serviceStarted.set(false);
            cprSuccess.set(false); cprFailed.set(false);
        } catch (Exception e) { Log.e(logTag, cprCleanupErrorTag + e.getMessage()); }
    }

    public boolean isFlowClosed() { return flowClosed.get(); }
    public boolean isCprDataLive() { return cprDataLive; }
    /**
     * Returns a boxed Boolean; it is true only when the server-side signal is present and
     * getBmpJsSignal returns non-null, which also requires bmpDscEnabled.
     */
    public Boolean isBmpSignalAvailable() {
        try {
            return bmpServerSideSignal != null && getBmpJsSignal() != null;
        } catch (Exception e) { Log.e(logTag, bmpAvailableErrorTag + e.getMessage()); return false; }
    }
    public String getBmpServerSideSignal() { return bmpServerSideSignal; }
    /**
     * While bmpDscEnabled is false this returns null even though bmpJsSignal is still kept.
     */
    public String getBmpJsSignal() { return bmpDscEnabled ? bmpJsSignal : null; }
    public String[] getBmpOrder() { return bmpOrder; }
    public boolean isBmpDscEnabled() { return bmpDscEnabled; }
    public void setBmpDscEnabled(boolean bmpDscEnabled) { this.bmpDscEnabled = bmpDscEnabled; }
    /**
     * An empty stored signal is reported as null.
     */
    public String getCprJsSignal() { return (cprJsSignal != null && !cprJsSignal.isEmpty()) ? cprJsSignal : null; }
    /**
     * The field is tried first, then the SensorDataCache copy, and the result is "" when both are
     * null or empty, so callers never get null.
     */
    public String getCprJsToken() {
        if (cprJsToken != null && !cprJsToken.isEmpty() && !"".equals(cprJsToken)) return cprJsToken;
        String sdc = SensorDataCache.getInstance().getCprToken();
        if (sdc != null && !sdc.isEmpty() && !"".equals(sdc)) return sdc;
        return "";
    }
    /**
     * Falls back the same way as getCprJsToken: field, then cache, then "".
     */
    public String getCprCfiInfo() {
        if (cprCfiInfo != null && !cprCfiInfo.isEmpty() && !"".equals(cprCfiInfo)) return cprCfiInfo;
        String sdc = SensorDataCache.getInstance().getCprCfiInfo();
        if (sdc != null && !sdc.isEmpty() && !"".equals(sdc)) return sdc;
        return "";
    }
    /**
     * Falls back to the cached encrypted payload, then "", so callers never get null.
     */
    public String getTwvPayload() {
        if (twvPayload != null && !twvPayload.isEmpty()) return twvPayload;
        String sdc = SensorDataCache.getInstance().getTwvEncryptedPayload();
        if (sdc != null && !sdc.isEmpty()) return sdc;
        return "";
    }
    public int getBmpRefreshInterval() { return bmpRefreshInterval; }

    public void setBmpRefreshInterval(int interval) { this.bmpRefreshInterval = interval; }

    public void setBmpOrder(String[] order) { this.bmpOrder = order; }

    /**
     * Only the first success or failure report for each flag triggers checkCompletion; duplicates
     * are ignored.
     */
    public void onBmpServiceSuccess() { if (bmpSuccess.compareAndSet(false, true)) checkCompletion(); }
    public void onBmpServiceFailed() { if (bmpFailed.compareAndSet(false, true)) checkCompletion(); }
    public void onCprServiceSuccess() { if (cprSuccess.compareAndSet(false, true)) checkCompletion(); }
    public void onCprServiceFailed() { if (cprFailed.compareAndSet(false, true)) checkCompletion(); }

    /**
     * The failure status is stored before the CPR values are cleared; if reporting throws, the
     * values are left unchanged.
     */
    public void setCprJsFetchFailed() {
        try { reportCprFailure(); cprJsSignal = null; cprJsToken = null; cprDataLive = false; }
        catch (Exception e) { Log.e(logTag, cprFetchErrorTag + e.getMessage()); }
    }

    /**
     * Clears the BMP JS result after storing the failure status; the server-side signal written by
     * reportBmpFailure stays set.
     */
    public void setBmpJsFetchFailed() {
        try { reportBmpFailure(); bmpJsSignal = null; bmpOrder = null; bmpRefreshInterval = 0; }
        catch (Exception e) { Log.e(logTag, bmpFetchErrorTag + e.getMessage()); }
    }

    /**
     * A rejected signal becomes a fetch failure; a null signal passes the check and is stored as
     * null before the status update.
     */
    public void setBmpJsSignal(String signal) {
        try {
            if (!isValidSignal(signal)) { setBmpJsFetchFailed(); return; }
            bmpJsSignal = signal;
            updateBmpStatus();
        } catch (Exception e) { Log.e(logTag, bmpSignalErrorTag + e.getMessage()); }
    }

    /**
     * With seed between 0 and 65535, 255 - (seed | 0xff) + seed equals seed & 0xff, so the stored
     * CPR status is that low byte XOR 0x54.
     */
    public void setCprJsFetchStarted() {
        try {
            CYFManager manager = CYFMonitor.getManager();
            int seed = CYFIntegrityChecker.seedXi >>> 16;
            manager.setCprStatus(255 - (seed | 0xff) + seed ^ 0x54);
        } catch (Exception ignored) {}
    }

    public void setBmpJsFetchStarted() {
        // seedSigma >>> 16 | 0xffffff00 is the low byte of that value minus 256, so adding 256
        // leaves the low byte, which is then XORed with 0x6e.
        try { CYFMonitor.getManager().setDscStatus(256 + (CYFIntegrityChecker.seedSigma >>> 16 | 0xffffff00) ^ 0x6e); } catch (Exception ignored) {}
    }

    /**
     * Skips the service path; launchWebView still cancels pending work and needs an app context
     * plus an app key or partners.
     */
    public void forceDirectWebView() { launchWebView(); }

    /**
     * Each configured platform is marked WEB_VIEW_INIT_FAILED before stopFlow runs, and stopFlow
     * leaves that status in place.
     */
    public void setWebViewInitFailed() {
        try {
            saveSensorHash();
            if (hasAppKey()) { CYFMonitor.getManager().setDscStatus(DSC_WEB_VIEW_INIT_FAILED); }
            if (hasPartners()) { CYFMonitor.getManager().setCprStatus(DSC_WEB_VIEW_INIT_FAILED); }
            bmpDone.set(true); cprDone.set(true);
            cleanupRunner();
            // stopFlow(false) launches the WebView runner again unless a stop was already
            // requested since the last reset.
            onServiceInitFailed();
        } catch (Exception e) { Log.e(logTag, webViewInitErrorTag + e.getMessage()); }
    }

    /**
     * The signal and token are checked in order; any failure marks a CPR fetch failure and stores
     * nothing.
     */
    public void setCprJsSignalWithToken(String signal, String token) {
        try {
            if (!isValidSignal(signal)) { Log.w(logTag, invalidSignalTag); setCprJsFetchFailed(); return; }
            if (token == null || token.trim().isEmpty()) { Log.w(logTag, missingTokenTag); setCprJsFetchFailed(); return; }
            if (signal == null || signal.trim().isEmpty()) { Log.w(logTag, emptySignalWarnTag); setCprJsFetchFailed(); return; }
            // The payload part is taken only while a transparent WebView is in progress, and an
            // empty or missing fourth part leaves the earlier payload in place.
            if (CYFMonitor.isTwvInProgress()) {
                String payload = extractPayloadPart(signal);
                if (payload != null && !payload.isEmpty()) { twvPayload = payload; SensorDataCache.getInstance().updateTwvEncryptedPayload(payload); }
            }
            // cfiInfo is the first three parts joined together, or the whole signal when it has
            // fewer than four parts.
            String cfiInfo = buildSignalPrefix(signal);
            cprJsSignal = signal; cprCfiInfo = cfiInfo; cprJsToken = token; cprDataLive = true;
            // The token and cfiInfo are cached as a pair, so the getters' cache fallbacks return
            // matching values later.
            SensorDataCache.getInstance().updateCprPair(token, cfiInfo);
            markCprReady();
        } catch (Exception e) { Log.e(logTag, cprSignalErrorTag + e.getMessage()); }
    }

    // ---------- Encoded string fields ----------
    static String nullAppTag, dscStatusErrorTag, parseErrorTag, signalSplitErrorTag,
            cprNetErrorTag, removeCallbackErrorTag, processCheckErrorTag,
            noContextTag, startFlowErrorTag, signalCheckErrorTag, activityServiceName,
            signalValidationErrorTag, missingTokenTag, invalidSignalTag, emptySignalWarnTag,
            saveHashErrorTag, dscCheckErrorTag, notifyStartedErrorTag,
            bmpSignalErrorTag, cancelTimeoutErrorTag, webViewInitErrorTag,
            bmpFetchErrorTag, cprReadyErrorTag, cprFetchErrorTag, cprSignalErrorTag,
            configureErrorTag, cleanupRunnerErrorTag, launchErrorTag, initErrorTag,
            stopServiceErrorTag, stopStatusErrorTag, bmpAvailableErrorTag,
            noServiceInfoTag, serviceCheckErrorTag, signalDelimiter, nullAppConfigTag, cprCleanupErrorTag,
            extraKeyAppKey, extraKeyToken, extraKeyPartnerA, extraKeyPartnerB, extraKeyTimestamp,
            extraKeyStsPayload, forbiddenFragment, forbiddenMarker, forbiddenSequence, forbiddenPattern;

    // Strings used by the service watchdog
    static String serviceMissingWarnTag, bmpWatchdogErrorTag;

    // Strings used by the WebView runner job
    static String runnerErrorTag, bmpJsStartErrorTag, cprJsStartErrorTag;

    // Strings used by the WebView runner callback
    static String resultErrorTag, bmpDscErrorTag, bmpSignalWarnTag, bmpOrderErrorTag,
            bmpIntervalErrorTag, cprSignalWarnTag;

    /**
     * Runs once from the static initializer and fills every static text field; each key mixes a
     * CYFIntegrityChecker seed or literal, so the results depend on those seeds when this class
     * loads.
     */
    static void initStrings(boolean unused) {
        forbiddenFragment = StringDecoder.decode("", 540);
        noContextTag = StringDecoder.decrypt("",
                500);
        // -1 - ~x equals x, so this key is (seedGamma >>> 16 & 0xffff) ^ 0x832d.
        nullAppConfigTag = StringDecoder.unmask("",
                -1 - ~(CYFIntegrityChecker.seedGamma >>> 16 & 0xffff ^ 0x832d));
        nullAppTag = StringDecoder.unscramble("",
                CYFIntegrityChecker.seedDelta >>> 16 & 0xffff ^ 0x4309);
        invalidSignalTag = StringDecoder.decode("",
                CYFIntegrityChecker.seedEpsilon & 0xffff ^ 0x2803);
        emptySignalWarnTag = StringDecoder.decrypt("",
                CYFIntegrityChecker.seedZeta & 0xffff ^ 0x1efd);
        missingTokenTag = StringDecoder.unmask("",
                CYFIntegrityChecker.seedEta & 0xffff ^ 0x729c);
        noServiceInfoTag = StringDecoder.unscramble("",
                CYFIntegrityChecker.seedTheta >>> 16 & 0xffff ^ 0xa1ea);
        stopServiceErrorTag = StringDecoder.decode("",
                CYFIntegrityChecker.seedIota & 0xffff ^ 0xbed1);
        forbiddenPattern = StringDecoder.decrypt("", 624);
        dscCheckErrorTag = StringDecoder.unmask("",
                CYFIntegrityChecker.seedGamma >>> 16 & 0xffff ^ 0x8340);
        dscStatusErrorTag = StringDecoder.unscramble("",
                636);
        cprNetErrorTag = StringDecoder.decode("",
                0);
        cprReadyErrorTag = StringDecoder.decrypt("",
                CYFIntegrityChecker.seedKappa >>> 16 & 0xffff ^ 0x9ce3);
        stopStatusErrorTag = StringDecoder.unmask("",
                CYFIntegrityChecker.seedLambda >>> 16 & 0xffff ^ 0xdbbf);
        signalDelimiter = StringDecoder.unscramble("", CYFIntegrityChecker.seedAlpha & 0xffff ^ 0xa8eb);
        activityServiceName = StringDecoder.decode("", 38);
        signalCheckErrorTag = StringDecoder.decrypt("",
                CYFIntegrityChecker.seedTheta & 0xffff ^ 0x39c7);
        extraKeyToken = StringDecoder.unmask("",
                CYFIntegrityChecker.seedMu >>> 16 & 0xffff ^ 0x8e13);
        removeCallbackErrorTag = StringDecoder.unscramble("",
                CYFIntegrityChecker.seedEpsilon >>> 16 & 0xffff ^ 0xda0);
        cancelTimeoutErrorTag = StringDecoder.decode("",
                47);
        cprCleanupErrorTag = StringDecoder.decrypt("",
                CYFIntegrityChecker.seedNu >>> 16 & 0xffff ^ 0x1e7c);
        cleanupRunnerErrorTag = StringDecoder.unmask("",
                0);
        configureErrorTag = StringDecoder.unscramble("",
                CYFIntegrityChecker.seedXi >>> 16 & 0xffff ^ 0x3a8e);
        extraKeyPartnerB = StringDecoder.decode("",
                CYFIntegrityChecker.seedOmicron >>> 16 & 0xffff ^ 0xb474);
        extraKeyPartnerA = StringDecoder.decrypt("", CYFIntegrityChecker.seedOmicron >>> 16 & 0xffff ^ 0xb6f4);
        forbiddenSequence = StringDecoder.unmask("", 44);
        parseErrorTag = StringDecoder.unscramble("",
                752);
        initErrorTag = StringDecoder.decode("",
                100);
        processCheckErrorTag = StringDecoder.decrypt("",
                CYFIntegrityChecker.seedOmicron & 0xffff ^ 0x1f);
        bmpAvailableErrorTag = StringDecoder.unmask("",
                49);
        serviceCheckErrorTag = StringDecoder.unscramble("",
                CYFIntegrityChecker.seedPi >>> 16 & 0xffff ^ 0xf4d);
        forbiddenMarker = StringDecoder.decode("", 124);
        notifyStartedErrorTag = StringDecoder.decrypt("",
                CYFIntegrityChecker.seedKappa >>> 16 & 0xffff ^ 0x9d90);
        saveHashErrorTag = StringDecoder.unmask("",
                CYFIntegrityChecker.seedZeta & 0xffff ^ 0x1c83);
        bmpFetchErrorTag = StringDecoder.unscramble("",
                0);
        bmpSignalErrorTag = StringDecoder.decode("",
                144);
        cprFetchErrorTag = StringDecoder.decrypt("",
                CYFIntegrityChecker.seedLambda & 0xffff ^ 0x5c90);
        cprSignalErrorTag = StringDecoder.unmask("",
                122);
        webViewInitErrorTag = StringDecoder.unscramble("",
                32);
        extraKeyTimestamp = StringDecoder.decode("", CYFIntegrityChecker.seedIota >>> 16 & 0xffff ^ 0x9b40);
        startFlowErrorTag = StringDecoder.decrypt("",
                CYFIntegrityChecker.seedRho & 0xffff ^ 0x7d43);
        launchErrorTag = StringDecoder.unmask("",
                CYFIntegrityChecker.seedAlpha & 0xffff ^ 0xaad6);
        signalSplitErrorTag = StringDecoder.unscramble("",
                61);
        extraKeyStsPayload = StringDecoder.decode("",
                CYFIntegrityChecker.seedTheta >>> 16 & 0xffff ^ 0xa36e);
        extraKeyAppKey = StringDecoder.decrypt("", CYFIntegrityChecker.seedEta & 0xffff ^ 0x73c6);
        signalValidationErrorTag = StringDecoder.unmask("",
                CYFIntegrityChecker.seedIota & 0xffff ^ 0xbc29);

        serviceMissingWarnTag = StringDecoder.unscramble("",
                95);
        int watchdogSeed = CYFIntegrityChecker.seedTheta;
        // 65535 - (s | 0xffff) + s leaves the low 16 bits of s, so this key is (seedTheta &
        // 0xffff) ^ 0x3b92.
        bmpWatchdogErrorTag = StringDecoder.decode("",
                65535 - (watchdogSeed | 0xffff) + watchdogSeed ^ 0x3b92);

        runnerErrorTag = StringDecoder.decrypt("",
                0);
        bmpJsStartErrorTag = StringDecoder.unmask("",
                222);
        int jobSeed = CYFIntegrityChecker.seedMu >>> 16;
        // jobSeed fits in 16 bits, and (j | m) - (j & m) equals j ^ m, so this key is jobSeed ^
        // 0x8c4b.
        cprJsStartErrorTag = StringDecoder.unscramble("",
                (0xffff & jobSeed | 0x8c4b) - (jobSeed & 0x8c4b));

        resultErrorTag = StringDecoder.decode("",
                CYFIntegrityChecker.seedXi >>> 16 & 0xffff ^ 0x38b1);
        int callbackSeed = CYFIntegrityChecker.seedZeta & 0xffff;
        // The two subtractions give (c & 0xffffe300) + (~c & 0x1cff), whose bits do not overlap,
        // so this key is c ^ 0x1cff.
        bmpDscErrorTag = StringDecoder.decrypt("",
                -2 - (~callbackSeed | 0x1cff) - (callbackSeed | 0xffffe300));
        bmpSignalWarnTag = StringDecoder.unmask("",
                253);
        bmpOrderErrorTag = StringDecoder.unscramble("",
                CYFIntegrityChecker.seedXi >>> 16 & 0xffff ^ 0x38f0);
        bmpIntervalErrorTag = StringDecoder.decode("",
                272);
        cprSignalWarnTag = StringDecoder.decrypt("",
                68);
    }

    // Counters for the opaque control-flow guards
    public static int controlState = 8479;
    /**
     * The starting values 8479 (0x211f) and 3069 (0xbfd) are the values the guard tests compare
     * against, so with them the XOR tests give 0 and the tests for 8478 or 3068 or less are false.
     */
    public static int controlCounter = 3069;
    static { initStrings(false); }
}
