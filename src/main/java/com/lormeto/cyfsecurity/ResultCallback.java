/*
 * Routes each runner result into the service that created it. Results are ignored once the service
 * is destroyed or when the result is null; otherwise the first result for a platform claims that
 * platform's done flag and acts on it. A COMPLETE result with a valid signal stores its data and
 * sends the platform's broadcast. An ERROR result with a valid signal, or a TIMEOUT while inputs
 * remain, sends the platform's failure flag. After each handled stage, or after an exception,
 * maybeFinish lets the service stop once both platforms are done.
 */
package com.lormeto.cyfsecurity;

import com.lormeto.cyfsecurity.util.Log;

class ResultCallback implements CYFWebViewRunner.Callback {

    /**
     * Log tag, messages and stage names are produced by StringDecoder when the class loads, with
     * keys partly taken from CYFIntegrityChecker seeds.
     */
    private static final String logTag;
    private static final String nullResultMsg;
    private static final String resultErrorMsg;
    private static final String resultDoneMsg;

    private static final String resultErrorStage;
    private static final String completeStage;
    private static final String errorStage;
    private static final String timeoutStage;

    static {
        int seed = CYFIntegrityChecker.goldSeed >>> 16 & 0xffff;

        logTag = StringDecoder.unscramble("",
                (0xffff61d0 | seed) + (~seed | 0x9e2f) - ~(seed ^ 0x9e2f) * 2);
        nullResultMsg = StringDecoder.reveal("",
                CYFIntegrityChecker.cedarSeed >>> 16 & 0xffff ^ 0xa3bb);
        resultDoneMsg = StringDecoder.decode("",
                CYFIntegrityChecker.slateSeed >>> 16 & 0xffff ^ 0xdb32);
        resultErrorMsg = StringDecoder.unmask("",
                CYFIntegrityChecker.ivorySeed & 0xffff ^ 0x6198);

        resultErrorStage = StringDecoder.unscramble("",
                CYFIntegrityChecker.oliveSeed >>> 16 & 0xffff ^ 0x930f);
        completeStage = StringDecoder.reveal("", 390);
        errorStage = StringDecoder.decode("",
                CYFIntegrityChecker.pearlSeed >>> 16 & 0xffff ^ 0x99b1);
        timeoutStage = StringDecoder.unmask("",
                CYFIntegrityChecker.topazSeed >>> 16 & 0xffff ^ 0xc685);
    }

    /**
     * The service whose package-private fields this callback reads and writes; startRunner creates
     * one callback for each runner.
     */
    private final CYFWebViewService service;

    ResultCallback(CYFWebViewService service) {
        this.service = service;
    }

    @Override
    public void onResult(CYFWebViewRunner.Result result) {
        try {
            // Results that arrive after the service has stopped are dropped here.
            if (service.destroyed.get()) {
                Log.d(logTag.intern(), resultDoneMsg.intern());
                return;
            }
            if (result == null) {
                Log.w(logTag.intern(), nullResultMsg.intern());
                return;
            }

            switch (result.stage) {
                case COMPLETE: {
                    switch (result.platform) {
                        case BMP:
                            // compareAndSet runs before the signal test, so even an invalid result
                            // claims the platform. For example, a COMPLETE result with signal ""
                            // sets bmpDone but stores nothing and sends no broadcast.
                            if (service.bmpDone.compareAndSet(false, true)
                                    && service.isValidSignal(result.signal)) {
                                service.bmpSucceeded = true;
                                service.bmpSignal = result.signal;
                                service.order = result.order;
                                service.refreshInterval = result.refreshInterval;
                                // A null dscEnabled in the result counts as false, which keeps the
                                // signal out of the BMP broadcast.
                                service.dscEnabled = Boolean.TRUE.equals(result.dscEnabled);
                                service.sendBmpBroadcast();
                            }
                            break;
                        case CPR:
                            if (service.cprDone.compareAndSet(false, true)
                                    && service.isValidSignal(result.signal)) {
                                service.cprSucceeded = true;
                                service.cprSignal = result.signal;
                                // The result's token replaces the request token, and
                                // sendCprBroadcast reports success only if that token is
                                // non-empty.
                                service.cprToken = result.token;
                                service.sendCprBroadcast();
                            }
                            break;
                        default:
                            break;
                    }
                    service.recordStage(completeStage.intern());
                    break;
                }
                case ERROR: {
                    switch (result.platform) {
                        case BMP:
                            if (service.bmpDone.compareAndSet(false, true)
                                    && service.isValidSignal(result.signal)) {
                                // A failure flag is sent only when the error result carries a
                                // valid signal; otherwise the platform is just marked done,
                                // silently.
                                service.bmpSucceeded = true;
                                service.sendPlatformFailure(
                                    CYFWebViewRunner.Result.Platform.BMP);
                            }
                            break;
                        case CPR:
                            if (service.cprDone.compareAndSet(false, true)
                                    && service.isValidSignal(result.signal)) {
                                service.cprSucceeded = true;
                                service.sendPlatformFailure(
                                    CYFWebViewRunner.Result.Platform.CPR);
                            }
                            break;
                        default:
                            break;
                    }
                    service.recordStage(errorStage.intern());
                    break;
                }
                case TIMEOUT: {
                    if (result.platform == CYFWebViewRunner.Result.Platform.BMP) {
                        // A timeout sends a failure flag only if the platform's inputs are still
                        // present. For CPR, that check fails once cprToken has been cleared.
                        if (service.bmpDone.compareAndSet(false, true) && service.isBmpReady()) {
                            service.sendPlatformFailure(
                                    CYFWebViewRunner.Result.Platform.BMP);
                        }
                    } else if (result.platform == CYFWebViewRunner.Result.Platform.CPR) {
                        if (service.cprDone.compareAndSet(false, true)
                                && service.isCprReady()) {
                            service.sendPlatformFailure(
                                    CYFWebViewRunner.Result.Platform.CPR);
                        }
                    }
                    service.recordStage(timeoutStage.intern());
                    break;
                }
                default:
                    // Unknown stages return before maybeFinish, so they never stop the service.
                    return;
            }
            service.maybeFinish();
        } catch (Exception e) {
            Log.e(logTag.intern(), resultErrorMsg.intern() + e.getMessage());
            ExceptionReporter.logException(e);
            // Any platform not yet done is closed here, with a failure flag unless it already
            // succeeded, so maybeFinish below can stop the service.
            if (service.bmpDone.compareAndSet(false, true) && !service.bmpSucceeded) {
                service.sendPlatformFailure(CYFWebViewRunner.Result.Platform.BMP);
            }
            if (service.cprDone.compareAndSet(false, true)
                    && !service.cprSucceeded) {
                service.sendPlatformFailure(CYFWebViewRunner.Result.Platform.CPR);
            }
            service.recordStage(resultErrorStage.intern());
            service.maybeFinish();
        }
    }
}
