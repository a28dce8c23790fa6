package com.lormeto.cyfsecurity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;

import com.lormeto.cyfsecurity.util.Log;

import java.util.HashMap;

/**
 * The SDK's entry point: owns the CYFManager, starts the collection on the app's activities,
 * initialises the managers and answers the host's calls.
 */
public class CYFMonitor {
    public interface CYFSDKInitCallback {
        void onSDKInitSuccess();

        void onSDKInitFailure(String failureReason);
    }

    public interface ChallengeActionCallback {
        void onChallengeActionCancel();

        void onChallengeActionFailure(String failureReason);

        void onChallengeActionSuccess();
    }

    public static final int SDK_STATUS_DISABLED = 0;
    public static final int SDK_STATUS_ENABLED = 1;

    static volatile CYFSDKInitCallback sdkInitListener;
    private static final CYFManager manager = new CYFManager();
    private static Application application;
    private static String apiKey;
    private static volatile boolean twvInProgress;
    private static volatile int sdkStatus = SDK_STATUS_ENABLED;

    protected CYFMonitor() {
    }

    static CYFManager getManager() {
        return manager;
    }

    // ---------- Initialisation ----------

    public static void initializeSDK(Application app, String key) {
        initialize(app, key, false, false);
    }

    public static void initializeSDKWithReducedMode(Application app, String key) {
        initialize(app, key, false, true);
    }

    public static void initializeSDKWithPow(Application app, String key) {
        initialize(app, key, true, false);
    }

    public static void initializeSDKWithPowAndReducedMode(Application app, String key) {
        initialize(app, key, true, true);
    }

    private static void initialize(Application app, String key, boolean pow, boolean reducedMode) {
        synchronized (CYFMonitor.class) {
            if (app == null || application != null) {
                return;
            }
            application = app;
            apiKey = key;
        }
        try {
            CYFEventTiming.start();
            SensorDataCache.getInstance().initialize(app);
            CYFDSCNetworkUtil.setAppContext(app);
            if (reducedMode) {
                manager.setReducedMode();
            }
            startSensors(app);
            manager.initializeSystemInfoManager(app);
            manager.initializeBackgroundEventManager(app);
            manager.initializeAdditionalManager(app);
            manager.createDetectionManager(app);
            if (pow) {
                CYFTouchSensorData.getInstance().initialize(app, key, null);
            }
            _fetchOrRefreshDSC(true, app);
            CYFDSCNetworkUtil.registerForNetworkCallbackAndRefreshDSC();
            CYFIntegrityChecker.getInstance().checkForSdkInitIntegrity(true);
        } catch (Exception e) {
            ExceptionReporter.logException(e);
            CYFIntegrityChecker.getInstance().checkForSdkInitIntegrity(false);
        }
    }

    private static void startSensors(Application app) {
        manager.createMotionListener(app);
        manager.createOrientationListener(app);
        manager.startMotionListener();
        manager.startOrientationListener();
    }

    /** Starts the sensors and the touch, text and focus capture on the activity's window. */
    public static void startCollectingSensorData(Activity activity) {
        if (activity == null || sdkStatus == SDK_STATUS_DISABLED) {
            return;
        }
        try {
            Application app = activity.getApplication();
            startSensors(app);
            Window window = activity.getWindow();
            manager.setTouchListener(window);
            manager.setTextListener((ViewGroup) window.getDecorView().getRootView(), activity);
            manager.setFocusListener(activity);
            manager.initializeSystemInfoManager(app);
            CYFIntegrityChecker.getInstance().checkForEventListenerIntegrity(true);
        } catch (Exception e) {
            ExceptionReporter.logException(e);
            CYFIntegrityChecker.getInstance().checkForEventListenerIntegrity(false);
        }
    }

    /** A visible activity refreshes the signal collection when it is due. */
    public static void setActivityVisible(boolean visible) {
        if (!visible || sdkStatus == SDK_STATUS_DISABLED) {
            return;
        }
        Application app = application;
        if (app != null && manager.canRefreshDSC()) {
            _fetchOrRefreshDSC(false, app);
        }
    }

    // ---------- Host calls ----------

    /** Registers the callback; an init that has already succeeded is reported to it at once. */
    public static void setSDKInitCallBack(CYFSDKInitCallback callback) {
        sdkInitListener = callback;
        manager.onInitSuccess();
    }

    public static String getSensorData() {
        String data = manager.getSensorData();
        manager.tickEncryptCounter();
        return data;
    }

    public static void setLogLevel(int level) {
        Log.setLevel(level);
    }

    /** Turns the collection off (0) or on again (1). */
    public static void setSDKStatus(Application app, int status) {
        sdkStatus = status;
        if (status == SDK_STATUS_DISABLED) {
            manager.stopMotionListener();
            manager.stopOrientationListener();
        } else if (app != null) {
            startSensors(app);
        }
    }

    public static void enableBackground() {
        manager.enableBackgroundTouchEvent();
    }

    public static void runIntegrationChecks() {
        CYFIntegrityChecker.getInstance().enable(false);
    }

    public static void runIntegrationChecksWithCCAEnabled() {
        CYFIntegrityChecker.getInstance().enable(true);
    }

    public static void disableIntegrationChecks() {
        CYFIntegrityChecker.getInstance().disable();
    }

    /** The outcome of each stage recorded since runIntegrationChecks, by stage. */
    public static HashMap<Integer, String> collectTestData() {
        return CYFIntegrityChecker.getInstance().getResults();
    }

    // ---------- Challenge action ----------

    public static void configureChallengeAction(Application app, String key) {
        CryptoChallengeAction.getInstance().initialize(app, key, null);
    }

    /**
     * Shows a dialog (title, description, the cancel button's label, background colour) while the
     * challenge is solved, and reports the outcome to the callback.
     */
    public static void showChallengeAction(final Activity activity, final String title, final String description,
                                           final String cancelLabel, final String backgroundColor,
                                           final ChallengeActionCallback callback) {
        final AlertDialog[] dialog = new AlertDialog[1];
        final ProgressBar[] progress = new ProgressBar[1];
        Runnable show = new Runnable() {
            @Override
            public void run() {
                try {
                    progress[0] = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
                    progress[0].setMax(100);
                    dialog[0] = new AlertDialog.Builder(activity).setTitle(title).setMessage(description)
                            .setView(progress[0]).setCancelable(false)
                            .setNegativeButton(cancelLabel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface d, int which) {
                                    CryptoChallengeAction.getInstance().stopCryptoChallenge();
                                }
                            }).create();
                    if (backgroundColor != null && !backgroundColor.isEmpty() && dialog[0].getWindow() != null) {
                        dialog[0].getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor(backgroundColor)));
                    }
                    dialog[0].show();
                } catch (Exception e) {
                    ExceptionReporter.logException(e);
                }
            }
        };
        if (activity != null) {
            activity.runOnUiThread(show);
        }
        CryptoChallengeAction.getInstance().computeChallengeAction(new CryptoChallengeAction.CCADialogCallback() {
            @Override
            public void onCCACancel() {
                callback.onChallengeActionCancel();
            }

            @Override
            public void onCCAFailure(String error) {
                CYFIntegrityChecker.getInstance().checkForChallengeActionIntegrity(false);
                callback.onChallengeActionFailure(error);
            }

            @Override
            public void onCCAProgress(final float step) {
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (progress[0] != null) {
                                progress[0].setProgress(Math.round(step * 100));
                            }
                        }
                    });
                }
            }

            @Override
            public void onCCASuccess() {
                CYFIntegrityChecker.getInstance().checkForChallengeActionIntegrity(true);
                callback.onChallengeActionSuccess();
            }

            @Override
            public void onFinish() {
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (dialog[0] != null && dialog[0].isShowing()) {
                                dialog[0].dismiss();
                            }
                        }
                    });
                }
            }
        }, CryptoChallengeAction.getInstance().getSourceId());
    }

    // ---------- Signal collection (DSC) and transparent web view ----------

    /**
     * Starts, or refreshes when due (or forced), the signal collection, with the SDK key as the app
     * key and the last server-side signal as the token.
     */
    static synchronized void _fetchOrRefreshDSC(boolean force, Application app) {
        try {
            if (app == null || sdkStatus == SDK_STATUS_DISABLED) {
                return;
            }
            if (!force && manager.getDSCManager() != null && !manager.canRefreshDSC()) {
                return;
            }
            twvInProgress = true;
            manager.initializeDSCManager(app, apiKey, SensorDataCache.getInstance().getServerSignal(), null, null);
        } catch (Exception e) {
            ExceptionReporter.logException(e);
        }
    }

    static boolean _isDSCFetchingCompleted() {
        CYFDSCManager dsc = manager.getDSCManager();
        return dsc != null && dsc.isFlowClosed();
    }

    static boolean isTwvInProgress() {
        return twvInProgress;
    }

    static void completeTransparentWebView(boolean success) {
        twvInProgress = false;
        manager.setTwvStatus(success ? CYFDSCManager.TWV_SUCCESS : CYFDSCManager.TWV_FAILED_EXCEPTION);
    }

    static void failTransparentWebView(int status) {
        twvInProgress = false;
        manager.setTwvStatus(status);
    }
}
