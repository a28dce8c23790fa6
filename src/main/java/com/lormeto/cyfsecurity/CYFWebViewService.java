/*
 * Runs a start-only Android service that takes request parameters from each start intent, builds a
 * CYFWebViewRunner for them on the main thread and reports progress and results as explicit
 * broadcasts to CYFWebViewBroadCastReceiver. Start commands are posted to a main-looper Handler.
 * There, handleIntent drops repeated requests, startRunner swaps in a new runner and runRunner
 * starts it. Results come back through ResultCallback, which writes the package-private result
 * fields and the bmpDone and cprDone flags that maybeFinish checks. When both flags are set, or a
 * start fails, stopIfDone releases the runner and stops the service once, guarded by the destroyed
 * flag.
 */
package com.lormeto.cyfsecurity;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.lormeto.cyfsecurity.util.Log;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public class CYFWebViewService extends Service {

    /**
     * The log tag, the messages and the stage name below get their values in the static
     * initializer at class load, not where they are declared.
     */
    private static final String logTag;
    private static final String nullIntentMsg;
    private static final String alreadyDestroyedMsg;
    private static final String nullRunnerMsg;
    private static final String destroyedWarnMsg;
    private static final String noContextMsg;
    private static final String startedStage;


    /**
     * Names of the string extras that handleIntent reads from each start intent.
     */
    private static final String appKeyExtra;
    private static final String partnerAExtra;
    private static final String bmpSignalExtra;
    private static final String cprTokenExtra;
    private static final String timestampExtra;
    private static final String stsPayloadExtra;

    private static final String separator;

    /**
     * Action, extra names and flag names used in outgoing broadcasts. sendFlag sends one boolean
     * per broadcast, while sendBmpBroadcast and sendCprBroadcast each bundle several extras.
     */
    private static final String bmpSignalResultExtra;
    private static final String orderExtra;
    private static final String refreshIntervalExtra;
    private static final String dscEnabledExtra;
    private static final String bmpSuccessExtra;
    private static final String bmpErrorExtra;
    private static final String bmpStartedExtra;


    private static final String broadcastAction;

    private static final String cprSignalResultExtra;
    private static final String cprTokenResultExtra;
    private static final String cprSuccessExtra;
    private static final String cprErrorExtra;
    private static final String cprStartedExtra;

    private static final String startedExtra;
    private static final String failedExtra;


    /**
     * Prefixes for error logs, each followed by the exception message when logged.
     */
    private static final String createErrorMsg;
    private static final String destroyErrorMsg;
    private static final String startCommandErrorMsg;
    private static final String releaseErrorMsg;
    private static final String runErrorMsg;
    private static final String handleErrorMsg;
    private static final String bmpSendErrorMsg;
    private static final String cprSendErrorMsg;
    private static final String flagSendErrorMsg;
    private static final String startRunnerErrorMsg;
    private static final String markErrorMsg;
    private static final String stopErrorMsg;
    private static final String clearErrorMsg;
    private static final String signalErrorMsg;
    private static final String orderErrorMsg;
    private static final String refreshErrorMsg;
    private static final String dscErrorMsg;
    private static final String resetErrorMsg;
    private static final String cprSignalErrorMsg;
    private static final String tokenErrorMsg;
    private static final String platformErrorMsg;


    /**
     * Inputs of the current request, overwritten by every intent that reaches handleIntent.
     * cprToken is package-private because ResultCallback replaces it with the token from a CPR
     * result.
     */
    private String appKey;
    private String partnerA;
    String cprToken;
    private String timestamp;
    private String stsPayload;


    /**
     * Inputs of the last request that started a runner. handleIntent compares new inputs against
     * them to skip repeats, and releaseRunner never clears them.
     */
    private String lastAppKey;
    private String lastPartnerA;
    private String lastCprToken;
    private String lastBmpSignal;


    /**
     * Holds the intent's signal until a valid BMP COMPLETE result replaces it with the returned
     * signal.
     */
    String bmpSignal;


    /**
     * BMP results set by ResultCallback; releaseRunner resets them to null, null and true.
     */
    String[] order;
    Integer refreshInterval;
    boolean dscEnabled;


    /**
     * Signal from a valid CPR COMPLETE result, cleared again by clearFields.
     */
    String cprSignal;


    /**
     * Each is set once per request, by whichever comes first: markUnavailable, a result, or the
     * callback's exception path. compareAndSet turns any later result for that platform into a
     * no-op.
     */
    final AtomicBoolean bmpDone = new AtomicBoolean(false);
    final AtomicBoolean cprDone = new AtomicBoolean(false);


    /**
     * True once a platform's result carried a valid signal. The broadcast methods send nothing
     * while it is false, and the callback's exception path sends a failure flag only while it is
     * false.
     */
    boolean bmpSucceeded = false;
    boolean cprSucceeded = false;


    /**
     * Every start command is handled on the main thread through this handler. onDestroy clears its
     * queue so no pending handleIntent runs during teardown.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Only the latest runner is kept. The atomic swap hands the old runner to a single caller for
     * clean-up.
     */
    private final AtomicReference<CYFWebViewRunner> runnerRef = new AtomicReference<>(null);
    /**
     * Becomes true on teardown and is never reset, so this service instance handles no further
     * request after it stops.
     */
    final AtomicBoolean destroyed = new AtomicBoolean(false);

    /**
     * Binding is not offered; returning null leaves start commands as the only way to use the
     * service.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            // Tells the receiver the service exists before any intent has been handled.
            sendFlag(startedExtra, true);
        } catch (Exception e) {
            Log.e(logTag, createErrorMsg + e.getMessage());
        }
    }

    @Override
    public void onDestroy() {
        boolean failed = false;
        try {
            // Pending handleIntent posts are removed first, so none can start a new runner while
            // the current one is being released.
            mainHandler.removeCallbacksAndMessages(null);
            releaseRunner();
        } catch (Exception e) {
            Log.e(logTag, destroyErrorMsg + e.getMessage());
            ExceptionReporter.logException(e);
            failed = true;
        } finally {
            // Set in finally so that queued work and late results see the service as gone even if
            // the release threw.
            destroyed.set(true);
        }
        // Guard block only entered when branchGuard has been changed from its initial value.
        if (failed && branchGuard <= 2387) {
            while (true) {
                int current = branchGuard;
                int probe = current + 13;
                int next;
                if (probe != 59) {
                    if (probe != 87) {
                        if (probe != 267) {
                            if (probe != 295) {
                                continue;
                            }
                            branchGuard = current * 110 ^ 0x26c;
                            continue;
                        }
                        break;
                    }
                    next = current * 35 ^ 0xf8b;
                } else {
                    next = (current + current) % 81;
                }
                branchGuard = next;
                break;
            }
            while (true) {
                branchGuard = (branchGuard >> 6 ^ 0x73b) * 80;
            }
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        try {
            // A null intent carries no request, so it is reported as a failed start and the
            // service stops.
            if (intent == null) {
                Log.e(logTag, nullIntentMsg);
                sendFlag(failedExtra, true);
                stopIfDone();
                return START_NOT_STICKY;
            }
            // Handling is deferred to the main looper, so handleIntent runs on the main thread in
            // the order the commands arrived.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    handleIntent(intent);
                }
            });
        } catch (Exception e) {
            Log.e(logTag, startCommandErrorMsg + e.getMessage());
            ExceptionReporter.logException(e);
            sendFlag(failedExtra, true);
            stopIfDone();
        }
        // With START_NOT_STICKY the system does not recreate the service after its process is
        // killed unless start intents are still pending.
        return START_NOT_STICKY;
    }

    private void stopIfDone() {
        // compareAndSet lets the release and stopSelf happen once, even when failure paths and
        // both platform results all reach here. It also marks the service destroyed before
        // onDestroy runs.
        if (!destroyed.compareAndSet(false, true)) return;
        releaseRunner();
        try {
            stopSelf();
        } catch (Exception e) {
            Log.e(logTag, stopErrorMsg + e.getMessage());
        }
    }

    private void handleIntent(Intent intent) {
        try {
            // A post may have been queued before stopIfDone ran, so the destroyed state is checked
            // again here.
            if (destroyed.get()) {
                Log.w(logTag, alreadyDestroyedMsg);
                return;
            }

            // All six inputs are read, but only four take part in the repeat check. An intent that
            // differs only in timestamp or stsPayload is therefore skipped.
            appKey = intent.getStringExtra(appKeyExtra);
            partnerA = intent.getStringExtra(partnerAExtra);
            cprToken = intent.getStringExtra(cprTokenExtra);
            bmpSignal = intent.getStringExtra(bmpSignalExtra);
            timestamp = intent.getStringExtra(timestampExtra);
            stsPayload = intent.getStringExtra(stsPayloadExtra);

            // Skip when the same parameters were already handled.
            if (equalsNullable(lastAppKey, appKey)
                    && equalsNullable(lastBmpSignal, bmpSignal)
                    && equalsNullable(lastPartnerA, partnerA)
                    && equalsNullable(lastCprToken, cprToken)
            ) {
                // The last values start as null, so a first intent lacking all four extras returns
                // here without starting a runner or sending any broadcast.
                return;
            }

            // Recorded before the start attempt, so the same request is skipped next time even if
            // the start below fails.
            lastAppKey = appKey;
            lastPartnerA = partnerA;
            lastCprToken = cprToken;
            lastBmpSignal = bmpSignal;

            // If the start succeeds, runRunner runs the runner; otherwise a failed flag is sent
            // and the service stops.
            boolean started = startRunner();
            if (started) {
                runRunner();
            } else {
                sendFlag(failedExtra, true);
                stopIfDone();
            }
        } catch (Exception e) {
            Log.e(logTag, handleErrorMsg + e.getMessage());
            ExceptionReporter.logException(e);
            sendFlag(failedExtra, true);
            stopIfDone();
        }
    }

    private boolean startRunner() {
        try {
            if (destroyed.get()) {
                Log.w(logTag, destroyedWarnMsg);
                return false;
            }
            // The runner receives the application context; a null context aborts the start with
            // false.
            Context context = getApplicationContext();
            if (context == null) {
                Log.e(logTag, noContextMsg);
                return false;
            }
            CYFWebViewRunner r = new CYFWebViewRunner(
                context,
                appKey,
                bmpSignal,
                partnerA,
                cprToken,
                timestamp,
                stsPayload,
                new ResultCallback(this)
            );
            // The new runner is published before the old one is cleaned up, and the old one is
            // cleaned only if it does not already report itself destroyed.
            CYFWebViewRunner previous = runnerRef.getAndSet(r);
            if (previous != null && !previous.isDestroyed()) previous.cleanUp();
            // Platforms whose inputs are missing are marked done now, so maybeFinish waits only
            // for platforms that can report.
            markUnavailable();
            recordStage(startedStage);
            // If neither platform has inputs, the service stops right here. Example: appKey blank
            // and partnerA null mark both flags done, stopIfDone empties runnerRef, and runRunner
            // then finds no runner and sends the failed flag.
            maybeFinish();
            return true;
        } catch (Exception e) {
            Log.e(logTag, startRunnerErrorMsg + e.getMessage());
            ExceptionReporter.logException(e);
            return false;
        }
    }

    private void markUnavailable() {
        try {
            // Readiness trims its inputs, so an appKey of "  " counts as missing and BMP is closed
            // at once.
            if (!isBmpReady()) bmpDone.compareAndSet(false, true);
            if (!isCprReady()) cprDone.compareAndSet(false, true);
        } catch (Exception e) {
            Log.e(logTag, markErrorMsg + e.getMessage());
        }
    }

    /**
     * Clears result and request state, then takes the runner out and cleans it up unless it
     * already reports destroyed. Called from stopIfDone and onDestroy.
     */
    private void releaseRunner() {
        try {
            resetResults();
            clearFields();
            CYFWebViewRunner r = runnerRef.getAndSet(null);
            if (r != null && !r.isDestroyed()) {
                r.cleanUp();
            }
        } catch (Exception e) {
            Log.e(logTag, releaseErrorMsg + e.getMessage());
            ExceptionReporter.logException(e);
            // The reference is dropped even after a failure, so the runner cannot be reached
            // again.
            runnerRef.set(null);
        }
    }

    /**
     * Null-aware equality. Two nulls are equal and null against non-null is not; otherwise
     * String.equals decides.
     */
    private boolean equalsNullable(String a, String b) {
        if (a == null) {
            if (b == null) {
                return true;
            }
            if ((branchGuard ^ 0x954) != 0) {
                while (true) {
                    int current = branchGuard;
                    int probe = current + 39;
                    if (probe == 64) {
                        while (true) {
                            branchGuard = (branchGuard % 14 ^ 0x488) * 50;
                        }
                    }
                    if (probe != 224) {
                        if (probe != 322) {
                            if (probe != 340) {
                                continue;
                            }
                        } else {
                            branchGuard = (current >> 84 ^ 0x5d1) * 95;
                        }
                        branchGuard = (branchGuard >> 1) + current + current;
                        if (loopGuard <= 1791) {
                            while (true) {
                                int outer = loopGuard;
                                int step = outer + 39;
                                if (step != 60) {
                                    if (step != 230) {
                                        if (step != 236) {
                                            continue;
                                        }
                                        loopGuard = outer * 26 + outer;
                                    }
                                    loopGuard = loopGuard * 47 + outer;
                                }
                                while (true) {
                                    loopGuard = loopGuard % 23 % 94 >> 63;
                                }
                            }
                        }
                        return false;
                    }
                    branchGuard = (current >> 61) % 32 * 26;
                    if (loopGuard <= 1791) {
                        while (true) {
                            int outer = loopGuard;
                            if (outer + 52 != 49) {
                                continue;
                            }
                            loopGuard = (outer + outer) * 86 + outer;
                        }
                    }
                }
            }
            return false;
        }
        return a.equals(b);
    }

    /**
     * Sends a started flag for each platform whose inputs are present before running, so that flag
     * goes out ahead of the platform's result broadcast.
     */
    private void runRunner() {
        try {
            CYFWebViewRunner r = runnerRef.get();
            // runnerRef can already be empty if startRunner's maybeFinish call stopped the
            // service.
            if (r == null) {
                Log.e(logTag, nullRunnerMsg);
                sendFlag(failedExtra, true);
                return;
            }

            if (isBmpReady()) sendFlag(bmpStartedExtra, true);

            if (isCprReady()) sendFlag(cprStartedExtra, true);

            // An exception from run is only logged; it sends no failed flag and does not stop the
            // service.
            r.run();
        } catch (Exception e) {
            Log.e(logTag, runErrorMsg + e.getMessage());
            ExceptionReporter.logException(e);
        }
    }

    /**
     * True when appKey and bmpSignal both contain non-whitespace text; values that are only
     * whitespace count as missing.
     */
    final boolean isBmpReady() {
        if (appKey != null && !appKey.trim().isEmpty()
                && bmpSignal != null && !bmpSignal.trim().isEmpty()) {
            if ((branchGuard ^ 0x954) != 0) {
                int current;
                do {
                    current = branchGuard;
                } while (current + 26 != 25);
                branchGuard = (current >> 59) % 59 ^ 0x1401;
            }
            return true;
        }
        return false;
    }

    /**
     * Same test for partnerA and cprToken. A CPR result may replace cprToken and clearFields nulls
     * it, so a later call can answer differently than the call made at start.
     */
    final boolean isCprReady() {
        if (partnerA != null && !partnerA.trim().isEmpty()
                && cprToken != null && !cprToken.trim().isEmpty()) {
            if ((loopGuard ^ 0x700) != 0) {
                while (true) {
                    int current = loopGuard;
                    if (current + 26 != 46) {
                        continue;
                    }
                    loopGuard = current * 17 + current;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Unlike the readiness checks, this test does not trim: a signal of a single space passes,
     * while null or "" fails.
     */
    final boolean isValidSignal(String signal) {
        if (signal != null && !signal.isEmpty()) {
            if ((branchGuard ^ 0x954) != 0) {
                int current;
                do {
                    current = branchGuard;
                } while (current + 26 != 99);
                branchGuard = current * 104 % 72 >> 40;
            }
            return true;
        }
        return false;
    }

    /**
     * Stops the service only once both bmpDone and cprDone are set. Called after a runner starts
     * and after each callback result.
     */
    final void maybeFinish() {
        if (bmpDone.get()) {
            if (loopGuard <= 1791) {
                int current;
                do {
                    current = loopGuard;
                } while (current + 26 != 33);
                loopGuard = current % 74 + current + current;
            }
            if (cprDone.get()) {
                stopIfDone();
            }
        }
    }

    /**
     * dscEnabled returns to true, the same value isDscEnabled falls back to.
     */
    private void resetResults() {
        try {
            order = null;
            refreshInterval = null;
            dscEnabled = true;
        } catch (Exception e) {
            Log.e(logTag, resetErrorMsg + e.getMessage());
        }
    }

    /**
     * Only the CPR request data, stsPayload and the CPR signal are cleared; appKey, bmpSignal,
     * partnerA and timestamp stay set.
     */
    private void clearFields() {
        try {
            cprToken = null;
            stsPayload = null;
            cprSignal = null;
        } catch (Exception e) {
            Log.e(logTag, clearErrorMsg + e.getMessage());
        }
    }

    // No-op stage hook.
    final void recordStage(String stage) {
    }

    /**
     * Sends nothing until a valid BMP result has set bmpSucceeded. The signal goes out only while
     * DSC is enabled and the signal is non-empty; otherwise the success extra is false. Order, DSC
     * state and refresh interval are attached in both cases.
     */
    final void sendBmpBroadcast() {
        if (!bmpSucceeded) return;
        try {
            String signal = getSignalIfReady();
            Intent i = new Intent(this, CYFWebViewBroadCastReceiver.class);
            i.setAction(broadcastAction);
            if (signal != null) {
                i.putExtra(bmpSuccessExtra, true);
                i.putExtra(bmpSignalResultExtra, signal);
            } else {
                i.putExtra(bmpSuccessExtra, false);
            }

            i.putExtra(orderExtra, getOrder());
            i.putExtra(dscEnabledExtra, isDscEnabled());
            // A missing refresh interval is sent as 0.
            i.putExtra(refreshIntervalExtra, getRefreshInterval());
            sendBroadcast(i);
        } catch (Exception e) {
            Log.e(logTag, bmpSendErrorMsg + e.getMessage());
        }
    }

    private Integer getRefreshInterval() {
        try {
            return refreshInterval != null ? refreshInterval : 0;
        } catch (Exception e) {
            Log.e(logTag, refreshErrorMsg + e.getMessage());
            return 0;
        }
    }

    private boolean isDscEnabled() {
        try {
            return dscEnabled;
        } catch (Exception e) {
            Log.e(logTag, dscErrorMsg + e.getMessage());
            return true;
        }
    }

    /**
     * Example: a BMP result whose dscEnabled is null sets dscEnabled to false, so this returns
     * null and the broadcast reports no success.
     */
    private String getSignalIfReady() {
        try {
            return isDscEnabled() && bmpSignal != null && !bmpSignal.isEmpty()
                    ? bmpSignal : null;
        } catch (Exception e) {
            Log.e(logTag, signalErrorMsg + e.getMessage());
            return null;
        }
    }

    private String[] getOrder() {
        try {
            return order;
        } catch (Exception e) {
            Log.e(logTag, orderErrorMsg + e.getMessage());
            return null;
        }
    }

    /**
     * Success needs both a non-empty cprSignal and a non-empty cprToken. A CPR result without a
     * token therefore yields a success extra of false.
     */
    final void sendCprBroadcast() {
        if (!cprSucceeded) return;
        try {
            Intent i = new Intent(this, CYFWebViewBroadCastReceiver.class);
            i.setAction(broadcastAction);
            String signal = getCprSignal();
            if (signal != null && cprToken != null && !cprToken.isEmpty()) {
                i.putExtra(cprSuccessExtra, true);
                i.putExtra(cprSignalResultExtra, getCprSignal());
                i.putExtra(cprTokenResultExtra, getToken());
            } else {
                i.putExtra(cprSuccessExtra, false);
            }

            sendBroadcast(i);
        } catch (Exception e) {
            Log.e(logTag, cprSendErrorMsg + e.getMessage());
        }
    }

    private String getCprSignal() {
        try {
            return cprSignal != null && !cprSignal.isEmpty() ? cprSignal : null;
        } catch (Exception e) {
            Log.e(logTag, cprSignalErrorMsg + e.getMessage());
            return null;
        }
    }

    private String getToken() {
        try {
            return cprToken != null && !cprToken.isEmpty() ? cprToken : null;
        } catch (Exception e) {
            Log.e(logTag, tokenErrorMsg + e.getMessage());
            return null;
        }
    }

    /**
     * BMP and CPR map to their own error extras and send that flag; any other platform value sends
     * nothing. A null platform makes the switch throw, and the catch logs it.
     */
    final void sendPlatformFailure(CYFWebViewRunner.Result.Platform platform) {
        try {
            String key;
            switch (platform) {
                case BMP: key = bmpErrorExtra; break;
                case CPR: key = cprErrorExtra; break;
                default:  return;
            }
            sendFlag(key, true);
        } catch (Exception e) {
            Log.e(logTag, platformErrorMsg + e.getMessage());
        }
    }

    /**
     * Every flag goes out as an explicit broadcast to CYFWebViewBroadCastReceiver, carrying
     * broadcastAction and one boolean extra. A failure is logged with the extra name and not
     * rethrown.
     */
    private void sendFlag(String extraKey, boolean value) {
        try {
            Intent i = new Intent(this, CYFWebViewBroadCastReceiver.class);
            i.setAction(broadcastAction);
            i.putExtra(extraKey, value);
            sendBroadcast(i);
        } catch (Exception e) {
            Log.e(logTag, flagSendErrorMsg + extraKey + separator + e.getMessage());
        }
    }

    // Counters read by the control-flow guards above.
    public static int loopGuard = 1792;
    public static int branchGuard = 2388;

    static {
        // Every name and message constant is produced here by StringDecoder when the class
        // initializes. Many keys mix in CYFIntegrityChecker seed fields, so the seed values at
        // load time decide the resulting strings.
        separator = StringDecoder.decode("", 246);
        noContextMsg = StringDecoder.unmask("",
                CYFIntegrityChecker.amberSeed & 0xffff ^ 0xaa6c);
        logTag = StringDecoder.unscramble("",
                CYFIntegrityChecker.azureSeed >>> 16 & 0xffff ^ 0xa195);
        dscErrorMsg = StringDecoder.reveal("", 23);
        releaseErrorMsg = StringDecoder.decode("", 254);
        int seed = CYFIntegrityChecker.bronzeSeed;
        resetErrorMsg = StringDecoder.unmask("",
                seed + 65535 - (seed | 0xffff) ^ 0x1f8f);
        clearErrorMsg = StringDecoder.unscramble("",
                CYFIntegrityChecker.cedarSeed >>> 16 & 0xffff ^ 0xa08b);
        signalErrorMsg = StringDecoder.reveal("",
                CYFIntegrityChecker.coralSeed & 0xffff ^ 0x9dd8);
        orderErrorMsg = StringDecoder.decode("",
                CYFIntegrityChecker.crimsonSeed >>> 16 & 0xffff ^ 0x801f);
        refreshErrorMsg = StringDecoder.unmask("",
                CYFIntegrityChecker.azureSeed >>> 16 & 0xffff ^ 0xa27f);
        cprSignalErrorMsg = StringDecoder.unscramble("", 632);
        tokenErrorMsg = StringDecoder.reveal("", 103);
        destroyErrorMsg = StringDecoder.decode("",
                CYFIntegrityChecker.ebonySeed & 0xffff ^ 0x4713);
        startCommandErrorMsg = StringDecoder.unmask("",
                CYFIntegrityChecker.emeraldSeed >>> 16 & 0xffff ^ 0x9bfc);
        runErrorMsg = StringDecoder.unscramble("",
                CYFIntegrityChecker.crimsonSeed & 0xffff ^ 0x4a70);
        handleErrorMsg = StringDecoder.reveal("",
                CYFIntegrityChecker.amberSeed >>> 16 & 0xffff ^ 0x3c04);
        bmpSendErrorMsg = StringDecoder.decode("",
                CYFIntegrityChecker.azureSeed >>> 16 & 0xffff ^ 0xa28b);
        cprSendErrorMsg = StringDecoder.unmask("", 486);
        flagSendErrorMsg = StringDecoder.unscramble("",
                CYFIntegrityChecker.goldSeed >>> 16 & 0xffff ^ 0x9c2d);
        startRunnerErrorMsg = StringDecoder.reveal("",
                CYFIntegrityChecker.indigoSeed >>> 16 & 0xffff ^ 0x8c6c);
        createErrorMsg = StringDecoder.decode("", 383);
        nullIntentMsg = StringDecoder.unmask("", 518);
        alreadyDestroyedMsg = StringDecoder.unscramble("", 0);
        destroyedWarnMsg = StringDecoder.reveal("", 204);
        nullRunnerMsg = StringDecoder.decode("",
                CYFIntegrityChecker.amberSeed >>> 16 & 0xffff ^ 0x3d2c);
        startedStage = StringDecoder.unmask("",
                CYFIntegrityChecker.ebonySeed & 0xffff ^ 0x447f);
        bmpSignalExtra = StringDecoder.unscramble("", 55);
        dscEnabledExtra = StringDecoder.reveal("", 249);
        bmpErrorExtra = StringDecoder.decode("",
                CYFIntegrityChecker.goldSeed >>> 16 & 0xffff ^ 0x9f50);
        bmpSuccessExtra = StringDecoder.unmask("",
                CYFIntegrityChecker.ivorySeed >>> 16 & 0xffff ^ 0x6006);
        bmpSignalResultExtra = StringDecoder.unscramble("",
                CYFIntegrityChecker.jadeSeed & 0xffff ^ 0xe0c1);
        bmpStartedExtra = StringDecoder.reveal("",
                CYFIntegrityChecker.amberSeed >>> 16 & 0xffff ^ 0x3d88);
        orderExtra = StringDecoder.decode("", 480);
        refreshIntervalExtra = StringDecoder.unmask("",
                CYFIntegrityChecker.lilacSeed & 0xffff ^ 0x1eb8);
        platformErrorMsg = StringDecoder.unscramble("", 95);
        broadcastAction = StringDecoder.reveal("",
                CYFIntegrityChecker.ochreSeed >>> 16 & 0xffff ^ 0x1a2);
        cprTokenExtra = StringDecoder.decode("",
                CYFIntegrityChecker.oliveSeed & 0xffff ^ 0x7fe2);
        partnerAExtra = StringDecoder.unmask("",
                CYFIntegrityChecker.pearlSeed >>> 16 & 0xffff ^ 0x996e);
        cprErrorExtra = StringDecoder.unscramble("", 129);
        cprSuccessExtra = StringDecoder.reveal("",
                CYFIntegrityChecker.amberSeed & 0xffff ^ 0xaa38);
        cprSignalResultExtra = StringDecoder.decode("", 508);
        cprStartedExtra = StringDecoder.unmask("",
                CYFIntegrityChecker.emeraldSeed >>> 16 & 0xffff ^ 0x98a7);
        cprTokenResultExtra = StringDecoder.unscramble("",
                CYFIntegrityChecker.rubySeed & 0xffff ^ 0x3371);
        failedExtra = StringDecoder.reveal("",
                CYFIntegrityChecker.azureSeed & 0xffff ^ 0x3a1b);
        startedExtra = StringDecoder.decode("",
                CYFIntegrityChecker.sableSeed >>> 16 & 0xffff ^ 0x61c9);
        markErrorMsg = StringDecoder.unmask("",
                CYFIntegrityChecker.indigoSeed >>> 16 & 0xffff ^ 0x8e61);
        timestampExtra = StringDecoder.unscramble("",
                CYFIntegrityChecker.silverSeed & 0xffff ^ 0x267);
        stopErrorMsg = StringDecoder.reveal("",
                CYFIntegrityChecker.ivorySeed & 0xffff ^ 0x6210);
        stsPayloadExtra = StringDecoder.decode("", 544);
        appKeyExtra = StringDecoder.unmask("",
                CYFIntegrityChecker.indigoSeed & 0xffff ^ 0x5806);
    }

    /**
     * Holds public broadcast key constants. The service builds its own broadcasts from the decoded
     * fields above instead, and the private constructor prevents instances.
     */
    public static final class Broadcast {
        public static final String ACTION_WEBVIEW_DATA = "";
        public static final String COL_DETECTION = "";
        public static final String COL_NEW_DETECTION = "";
        public static final String EXTRA_BMP_DSC_ENABLED = "";
        public static final String EXTRA_BMP_FETCH_FAILED = "";
        public static final String EXTRA_BMP_FETCH_SUCCESS = "";
        public static final String EXTRA_BMP_JS_SIGNAL = "";
        public static final String EXTRA_BMP_JS_STARTED = "";
        public static final String EXTRA_BMP_ORDER = "";
        public static final String EXTRA_BMP_REFRESH_INTERVAL = "";
        public static final String EXTRA_CPR_FETCH_FAILED = "";
        public static final String EXTRA_CPR_FETCH_SUCCESS = "";
        public static final String EXTRA_CPR_JS_SIGNAL = "";
        public static final String EXTRA_CPR_JS_STARTED = "";
        public static final String EXTRA_CPR_JS_TOKEN = "";
        public static final String EXTRA_INIT_FAILED = "";
        public static final String EXTRA_INIT_SUCCESS = "";

        private Broadcast() {}
    }
}
