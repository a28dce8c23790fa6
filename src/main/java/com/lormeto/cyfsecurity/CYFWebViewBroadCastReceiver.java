/*
 * Takes broadcasts that carry status extras from the web-view checks and passes them to the DSC
 * manager, which is reached through CYFMonitor.getManager(). Only intents whose action equals
 * actionName are handled. The two JS-detection extras go straight to the manager and end handling.
 * Every other extra is turned into a call on the DSC manager. Each of those calls is wrapped by
 * runSafely, so one failing call is logged and the later calls still run. The static blocks fill
 * every string field at class load, before onReceive can read any of them.
 */
package com.lormeto.cyfsecurity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lormeto.cyfsecurity.util.Log;

/**
 * Stateless receiver: all per-intent values live in locals and final captures, so separate
 * broadcasts share only the static strings and whatever state the manager objects hold.
 */
public class CYFWebViewBroadCastReceiver extends BroadcastReceiver {
    /**
     * The extra keys must match the names the sending side puts into its intents. If a key
     * differs, the getter returns its default and that event is silently lost.
     */
    static String
    /** Tag for log statements */
    logTag,
    /** Message when context is null */
    contextNullMessage,
    /** Message when intent is null */
    intentNullMessage,
    /** Action name for the intent */
    actionName,
    /** Message when manager is null */
    managerNullMessage,
    /** Prefix for manager error */
    managerErrorPrefix,
    /** Message when DSC manager is null */
    dscManagerNullMessage,
    /** Prefix for DSC manager error */
    dscManagerErrorPrefix,
    /** Prefix for flow check error */
    flowCheckErrorPrefix,
    /** Prefix for receiver error */
    receiverErrorPrefix,
    /** Prefix for token status */
    tokenStatusPrefix,
    /** Message separator */
    messageSeparator,
    /** Prefix for runnable error */
    runnableErrorPrefix,
    /** Warning for BMP failure conflict */
    bmpFailureConflictWarning,
    /** Warning for CPR success conflict */
    cprSuccessConflictWarning,

    /** Extra key for JS detection */
    jsDetectionExtra,
    /** Extra key for new JS detection */
    newJsDetectionExtra,
    /** Extra key for WebView init failure */
    webViewInitFailedExtra,
    /** Extra key for service started */
    serviceStartedExtra,
    /** Extra key for BMP JS fetch started */
    bmpJsFetchStartedExtra,
    /** Extra key for BMP service failed */
    bmpServiceFailedExtra,
    /** Extra key for BMP service success */
    bmpServiceSuccessExtra,
    /** Extra key for BMP JS signal */
    bmpJsSignalExtra,
    /** Extra key for BMP order */
    bmpOrderExtra,
    /** Extra key for BMP DSC enabled */
    bmpDscEnabledExtra,
    /** Extra key for BMP refresh interval */
    bmpRefreshIntervalExtra,

    /** Extra key for CPR JS fetch started */
    cprJsFetchStartedExtra,
    /** Extra key for CPR service failed */
    cprServiceFailedExtra,
    /** Extra key for CPR service success */
    cprServiceSuccessExtra,
    /** Extra key for CPR token */
    cprTokenExtra,
    /** Extra key for CPR signal */
    cprSignalExtra;

    static {
        // Each field comes from a StringDecoder call with a numeric argument. Many arguments are
        // built from CYFIntegrityChecker seed fields by shifting, masking to 16 bits and XOR, so
        // reading these fields also triggers CYFIntegrityChecker's class initialization.
        messageSeparator = StringDecoder.decode("", 572);
        runnableErrorPrefix = StringDecoder.unscramble("", 774);
        tokenStatusPrefix = StringDecoder.deobfuscate("", CYFIntegrityChecker.tokenPrefixOrderKeySeed >>> 16 & 0xffff ^ 0x3c04);
        managerNullMessage = StringDecoder.reveal("", CYFIntegrityChecker.managerNullKeySeed & 0xffff ^ 0x4990);
        logTag = StringDecoder.decode("", CYFIntegrityChecker.logTagKeySeed >>> 16 & 0xffff ^ 0x8e96);
        bmpFailureConflictWarning = StringDecoder.unscramble("", 0);
    }

    static {
        cprSuccessConflictWarning = StringDecoder.deobfuscate("", CYFIntegrityChecker.cprConflictKeySeed >>> 16 & 0xffff ^ 0x62ea);
        contextNullMessage = StringDecoder.reveal("", CYFIntegrityChecker.contextNullKeySeed & 0xffff ^ 0x1d4f);
        dscManagerNullMessage = StringDecoder.decode("", CYFIntegrityChecker.dscManagerNullKeySeed & 0xffff ^ 0x9ff6);
        managerErrorPrefix = StringDecoder.unscramble("", 64);
        dscManagerErrorPrefix = StringDecoder.deobfuscate("", 250);
        flowCheckErrorPrefix = StringDecoder.reveal("", CYFIntegrityChecker.flowCheckKeySeed >>> 16 & 0xffff ^ 0xb58e);
        intentNullMessage = StringDecoder.decode("", CYFIntegrityChecker.intentNullKeySeed >>> 16 & 0xffff ^ 0xc6d6);
        receiverErrorPrefix = StringDecoder.unscramble("", CYFIntegrityChecker.receiverErrorKeySeed >>> 16 & 0xffff ^ 0x9bb5);
        bmpDscEnabledExtra = StringDecoder.deobfuscate("", CYFIntegrityChecker.bmpDscEnabledKeySeed >>> 16 & 0xffff ^ 0x3940);
        bmpServiceFailedExtra = StringDecoder.reveal("", 451);
        bmpServiceSuccessExtra = StringDecoder.decode("", CYFIntegrityChecker.bmpSuccessKeySeed >>> 16 & 0xffff ^ 0x917c);
        bmpJsSignalExtra = StringDecoder.unscramble("", 130);
        bmpJsFetchStartedExtra = StringDecoder.deobfuscate("", CYFIntegrityChecker.bmpFetchKeySeed & 0xffff ^ 0x3a75);
        bmpOrderExtra = StringDecoder.reveal("", CYFIntegrityChecker.tokenPrefixOrderKeySeed & 0xffff ^ 0xaadd);
        bmpRefreshIntervalExtra = StringDecoder.decode("", CYFIntegrityChecker.refreshRetryKeySeed >>> 16 & 0xffff ^ 0x98e1);
    }

    static {
        actionName = StringDecoder.unscramble("", CYFIntegrityChecker.actionKeySeed >>> 16 & 0xffff ^ 0xa23b);
        cprServiceFailedExtra = StringDecoder.deobfuscate("", CYFIntegrityChecker.cprFailedLoadKeySeed & 0xffff ^ 0x7193);
        cprServiceSuccessExtra = StringDecoder.reveal("", 482);
        cprTokenExtra = StringDecoder.decode("", 0);
        cprJsFetchStartedExtra = StringDecoder.unscramble("", CYFIntegrityChecker.cprFetchKeySeed & 0xffff ^ 0x46e2);
        cprSignalExtra = StringDecoder.deobfuscate("", CYFIntegrityChecker.cprSignalKeySeed & 0xffff ^ 0x3627);
        jsDetectionExtra = StringDecoder.reveal("", 503);
        webViewInitFailedExtra = StringDecoder.decode("", 13);
    }

    static {
        serviceStartedExtra = StringDecoder.unscramble("", 200);
        newJsDetectionExtra = StringDecoder.deobfuscate("", CYFIntegrityChecker.newJsDetectionKeySeed & 0xffff ^ 0xce80);
    }

    /**
     * Runs one callback and catches any Exception, logging its message under logTag, so a throwing
     * DSC manager call does not skip the calls after it in onReceive. A null runnable is ignored.
     * Errors, which are not Exceptions, are not caught here and reach the caller.
     */
    private void runSafely(Runnable runnable){
        if(runnable==null)
            return;
        try {
            runnable.run();
        }catch (Exception e){
            Log.e(logTag, runnableErrorPrefix+e.getMessage());
        }
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if (context == null) {
                Log.e(logTag, contextNullMessage);
                return;
            }
            if (intent == null) {
                Log.e(logTag, intentNullMessage);
                return;
            }
            String action = intent.getAction();
            // Calling equals on actionName keeps a null action from throwing. Intents with any
            // other action fall through and do nothing.
            if (actionName.equals(action)) {
                CYFManager manager;
                try {
                    // If fetching the manager throws, the error is logged here and handling stops
                    // without going to ExceptionReporter.
                    manager = CYFMonitor.getManager();
                }catch(Exception e){
                    Log.e(logTag, managerErrorPrefix+e.getMessage());
                    return;
                }
                if (manager == null) {
                    Log.e(logTag, managerNullMessage);
                    return;
                }
                // Both JS-detection extras are checked before the DSC manager is looked up, and
                // each one returns at once. An intent carrying one of them therefore has all its
                // other extras ignored. If both are present, only jsDetectionExtra is applied.
                if (intent.getStringExtra(jsDetectionExtra) != null) {
                    manager.setJSDetection(intent.getStringExtra(jsDetectionExtra));
                    return;
                }
                if (intent.getStringExtra(newJsDetectionExtra) != null) {
                    manager.setNewJSDetection(intent.getStringExtra(newJsDetectionExtra));
                    return;
                }
                final CYFDSCManager dscManager;
                try {
                    dscManager = manager.getDSCManager();
                }catch(Exception e){
                    Log.e(logTag, dscManagerErrorPrefix+e.getMessage());
                    return;
                }
                // A null DSC manager ends handling, so none of the flag extras below are applied.
                if (dscManager == null) {
                    Log.e(logTag, dscManagerNullMessage);
                    return;
                }
                try {
                    // While the flow is closed, only an intent flagged as web-view init failed
                    // passes. If isFlowClosed throws, the error is logged and processing continues
                    // as though the flow were open.
                    if (dscManager.isFlowClosed() && !intent.getBooleanExtra(webViewInitFailedExtra, false)) {
                        return;
                    }
                }catch (Exception e){
                    Log.e(logTag,flowCheckErrorPrefix+e.getMessage());
                }

                // All boolean flags are read up front. An absent extra counts as false.
                final boolean webViewInitFailed = intent.getBooleanExtra(webViewInitFailedExtra, false);

                final boolean serviceStarted = intent.getBooleanExtra(serviceStartedExtra, false);

                final boolean bmpJsFetchStarted = intent.getBooleanExtra(bmpJsFetchStartedExtra, false);

                final boolean cprJsFetchStarted = intent.getBooleanExtra(cprJsFetchStartedExtra, false);

                final boolean bmpServiceFailed = intent.getBooleanExtra(bmpServiceFailedExtra, false);
                final boolean cprServiceFailed = intent.getBooleanExtra(cprServiceFailedExtra, false);
                final boolean bmpServiceSuccess = intent.getBooleanExtra(bmpServiceSuccessExtra, false);
                final boolean cprServiceSuccess = intent.getBooleanExtra(cprServiceSuccessExtra, false);

                // These are working copies of the success flags. A success reported together with
                // a failure for the same service is dropped below. For example,
                // bmpServiceFailed=true with bmpServiceSuccess=true results in onBmpServiceFailed
                // only.
                boolean bmpSuccessEffective = bmpServiceSuccess;
                boolean cprSuccessEffective = cprServiceSuccess;

                if (bmpServiceFailed && bmpSuccessEffective) {
                    Log.w(logTag, bmpFailureConflictWarning);
                    // Ignore the success signal when a failure is reported as well
                    bmpSuccessEffective = false;
                }
                if (cprServiceFailed && cprSuccessEffective) {
                    Log.w(logTag, cprSuccessConflictWarning);
                    // Ignore the success signal when a failure is reported as well
                    cprSuccessEffective = false;
                }

                // A web-view init failure is final for this intent: after setWebViewInitFailed, no
                // other extra is applied.
                if(webViewInitFailed){
                    runSafely(new Runnable() {
                        @Override
                        public void run() {
                            dscManager.setWebViewInitFailed();
                        }
                    });

                    return;
                }
                // From here on the steps are independent ifs, so one intent can trigger several
                // calls. They always run in this order: service started, fetch starts, BMP signal,
                // CPR signal, order, DSC enabled, refresh interval, failures, then successes.
                if(serviceStarted){
                    runSafely(new Runnable() {
                        @Override
                        public void run() {
                            dscManager.notifyServiceStarted();
                        }
                    });

                }

                if(bmpJsFetchStarted){

                    runSafely(new Runnable() {
                        @Override
                        public void run() {
                            dscManager.setBmpJsFetchStarted();
                        }
                    });

                }
                if(cprJsFetchStarted){
                    runSafely(new Runnable() {
                        @Override
                        public void run() {
                            dscManager.setCprJsFetchStarted();
                        }
                    });

                }

                // Any non-null string is forwarded, including an empty one. Unlike the CPR pair
                // below, no blank check is made.
                final String bmpJsSignal = intent.getStringExtra(bmpJsSignalExtra);
                if(bmpJsSignal!=null){

                    runSafely(new Runnable() {
                        @Override
                        public void run() {
                            dscManager.setBmpJsSignal(bmpJsSignal);
                        }
                    });

                }

                final String cprToken = intent.getStringExtra(cprTokenExtra);
                final String cprSignal = intent.getStringExtra(cprSignalExtra);
                // The CPR signal is forwarded only when both the token and the signal are non-null
                // and not blank after trim. For example, token "abc" with signal "  " is not
                // forwarded.
                if(cprToken!=null && !cprToken.trim().isEmpty() && cprSignal!=null && !cprSignal.trim().isEmpty()) {

                    runSafely(new Runnable() {
                        @Override
                        public void run() {
                            dscManager.setCprJsSignalWithToken(cprSignal, cprToken);
                        }
                    });

                }
                else if(cprToken!=null || cprSignal!=null){
                    Log.w(logTag, tokenStatusPrefix+(cprToken==null||cprToken.trim().isEmpty())+
                            messageSeparator+(cprSignal==null||cprSignal.trim().isEmpty()));
                }

                // The array is passed as read from the intent, and only when the extra exists.
                final String[] bmpOrder = intent.getStringArrayExtra(bmpOrderExtra);
                if(bmpOrder!=null){

                    runSafely(new Runnable() {
                        @Override
                        public void run() {
                            dscManager.setBmpOrder(bmpOrder);
                        }
                    });

                }

                // Unlike the other flags, this one defaults to true and is applied on every intent
                // that gets this far. An intent without the extra still calls
                // setBmpDscEnabled(true).
                final boolean bmpDscEnabled = intent.getBooleanExtra(bmpDscEnabledExtra,true);
                runSafely(new Runnable() {
                    @Override
                    public void run() {
                        dscManager.setBmpDscEnabled(bmpDscEnabled);
                    }
                });


                // This value is also applied on every intent that gets this far. A missing extra
                // sends 0 to setBmpRefreshInterval.
                final int bmpRefreshInterval = intent.getIntExtra(bmpRefreshIntervalExtra, 0);
                runSafely(new Runnable() {
                    @Override
                    public void run() {
                        dscManager.setBmpRefreshInterval(bmpRefreshInterval);
                    }
                });

                // Failures are reported before successes. Conflicting success flags were already
                // cleared above, so a service gets a failure call or a success call from one
                // intent, never both.
                if(bmpServiceFailed){
                    runSafely(new Runnable() {
                        @Override
                        public void run() {
                            dscManager.onBmpServiceFailed();
                        }
                    });

                }
                if(cprServiceFailed){
                    runSafely(new Runnable() {
                        @Override
                        public void run() {
                            dscManager.onCprServiceFailed();
                        }
                    });

                }
                if(bmpSuccessEffective){
                    runSafely(new Runnable() {
                        @Override
                        public void run() {
                            dscManager.onBmpServiceSuccess();
                        }
                    });
                }
                if(cprSuccessEffective) {
                    runSafely(new Runnable() {
                        @Override
                        public void run() {
                            dscManager.onCprServiceSuccess();
                        }
                    });

                }
            }
        }catch (Exception e){
            // This catches exceptions outside runSafely, such as those from the intent getters or
            // the manager's JS-detection setters.
            Log.e(logTag,receiverErrorPrefix+e.getMessage());
            ExceptionReporter.logException(e);
        }
    }

}
