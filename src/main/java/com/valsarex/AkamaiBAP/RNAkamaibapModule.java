/*
 * Bridges JavaScript calls to the static CYFMonitor API of the bot-detection SDK. Each configure
 * variant posts sensor collection and SDK initialization to the UI thread of the current activity,
 * and the shared isInitialized flag lets only the first of them do so; didConfigure reports that
 * flag. Challenge-action setup follows the same once-only pattern with its own flag. Asynchronous
 * outcomes reach JavaScript as resolved promises whose status integers match the values exported
 * by getConstants, and no method resets either flag.
 */
package com.valsarex.AkamaiBAP;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import com.akamai.botman.CYFMonitor;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class RNAkamaibapModule extends ReactContextBaseJavaModule {
  private final ReactApplicationContext reactContext;

  /**
   * Set on the calling thread right after the UI task is posted, so didConfigure can answer true
   * before initialization has actually run. It stays false when no activity was current, which
   * lets a later configure call try again.
   */
  private boolean isInitialized = false;
  private boolean isChallengeActionInitialized = false;
  /**
   * Shared by every setSDKInitCallBack registration and never reset. After one promise is
   * resolved, any later success or failure callback is ignored, even one belonging to a newer
   * call.
   */
  private AtomicBoolean isResolved = new AtomicBoolean(false);

  public RNAkamaibapModule(ReactApplicationContext reactContext) {
    super(reactContext);
    this.reactContext = reactContext;

  }

  @Override
  public String getName() {
    return "AkamaiBAP";
  }

  /**
   * SDKInitCallBackSuccess and SDKInitCallBackFail (1 and -1) match the SDKInitStatus values from
   * setSDKInitCallBack. The challengeAction values (1, 0, -1) match challengeActionStatus in
   * showChallengeAction, so JavaScript can compare against names instead of literals.
   */
  @Override
  public Map<String, Object> getConstants() {
    final Map<String, Object> constants = new HashMap<>();
    constants.put("logLevelInfo", Log.INFO);
    constants.put("logLevelWarn", Log.WARN);
    constants.put("logLevelError", Log.ERROR);
    constants.put("logLevelNone", 15);
    constants.put("challengeActionSuccess", 1);
    constants.put("challengeActionFail", -1);
    constants.put("challengeActionCancel", 0);
    constants.put("SDKInitCallBackSuccess",1);
    constants.put("SDKInitCallBackFail",-1);
    return constants;
  }

  @ReactMethod
  public void getSensorData(Callback callback) {
    // Only Error is caught, not Exception. When the SDK throws an Error, the callback receives the
    // fixed string "default-mobile" in place of sensor data.
    try {
    callback.invoke(CYFMonitor.getSensorData());
  } catch (Error e) {
    callback.invoke("default-mobile");
  }
  }

  @ReactMethod
  public void setLogLevel(int level) {
    CYFMonitor.setLogLevel(level);
  }

  @ReactMethod
  public void setSdkStatus(int status) {
    // The Application is handed to the SDK; it is there also while no activity is current.
    CYFMonitor.setSDKStatus((Application) reactContext.getApplicationContext(), status);
  }

  @ReactMethod
  public void enableBackground() {
    CYFMonitor.enableBackground();
  }

  @ReactMethod
  public void setSDKInitCallBack(final Promise promise) {
    // The promise is always resolved, never rejected. Failure is reported as SDKInitStatus -1, and
    // the SDK's failure reason is dropped.
    CYFMonitor.setSDKInitCallBack(new CYFMonitor.CYFSDKInitCallback() {
      @Override
      public void onSDKInitSuccess() {
        // A map is built on every callback, but it is used only by the caller that wins the
        // compareAndSet.
        WritableMap obj = Arguments.createMap();
        if (isResolved.compareAndSet(false, true)) {
          obj.putInt("SDKInitStatus", 1);
          promise.resolve(obj);
        }
      }

      @Override
      public void onSDKInitFailure(String failureReason) {
        WritableMap obj = Arguments.createMap();
        if (isResolved.compareAndSet(false, true)) {
          obj.putInt("SDKInitStatus", -1);
          promise.resolve(obj);
        }
      }
    });
  }

  @ReactMethod
  public void configureSDK(final String apiKey) {
    // With no current activity, or once any variant has run, the call does nothing and JavaScript
    // gets no error.
    final Activity activity = getCurrentActivity();
    if (activity != null && !isInitialized) {
      // runOnUiThread runs the task at once if this is already the UI thread and otherwise queues
      // it. Sensor collection starts before initialization, and the activity is marked visible
      // only afterwards.
      activity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          Application app = activity.getApplication();
          com.lormeto.cyfsecurity.CYFMonitor.startCollectingSensorData(activity);
          CYFMonitor.initializeSDK(app, apiKey);
          com.lormeto.cyfsecurity.CYFMonitor.setActivityVisible(true);
        }
      });
      isInitialized = true;
    }
  }

  @ReactMethod
  public void configureSDKWithReducedMode(final String apiKey) {
    final Activity activity = getCurrentActivity();
    // Differs from configureSDK only in the initialize call. Because all variants share
    // isInitialized, the first one called decides the mode.
    if (activity != null && !isInitialized) {
      activity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          Application app = activity.getApplication();
          com.lormeto.cyfsecurity.CYFMonitor.startCollectingSensorData(activity);
          CYFMonitor.initializeSDKWithReducedMode(app, apiKey);
          com.lormeto.cyfsecurity.CYFMonitor.setActivityVisible(true);
        }
      });
      isInitialized = true;
    }
  }

  @ReactMethod
  public void configureSDKWithPowAndReducedMode(final String apiKey) {
    final Activity activity = getCurrentActivity();
    // Same once-only gate as the other variants; a prior configure call of any kind blocks this
    // one.
    if (activity != null && !isInitialized) {
      activity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          Application app = activity.getApplication();
          com.lormeto.cyfsecurity.CYFMonitor.startCollectingSensorData(activity);
          CYFMonitor.initializeSDKWithPowAndReducedMode(app, apiKey);
          com.lormeto.cyfsecurity.CYFMonitor.setActivityVisible(true);
        }
      });
      isInitialized = true;
    }
  }

  @ReactMethod
  public void configureSDKWithPow(final String apiKey) {
    final Activity activity = getCurrentActivity();
    // Same once-only gate and UI-thread ordering as the other configure variants.
    if (activity != null && !isInitialized) {
      activity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          Application app = activity.getApplication();
          com.lormeto.cyfsecurity.CYFMonitor.startCollectingSensorData(activity);
          CYFMonitor.initializeSDKWithPow(app, apiKey);
          com.lormeto.cyfsecurity.CYFMonitor.setActivityVisible(true);
        }
      });
      isInitialized = true;
    }
  }

  @ReactMethod
  public void didConfigure(Callback callback) {
    callback.invoke(isInitialized);
  }

  @ReactMethod
  public void configureChallengeAction(String apiKey) {
    final Activity activity = getCurrentActivity();
    // Unlike the configure variants, this runs on the calling thread and passes the activity's
    // Application straight to the SDK.
    if (activity != null && !isChallengeActionInitialized) {
      CYFMonitor.configureChallengeAction(activity.getApplication(), apiKey);
      isChallengeActionInitialized = true;
    }
  }

  @ReactMethod
  public void didChallengeActionConfigure(Callback callback) {
    callback.invoke(isChallengeActionInitialized);
  }

  @ReactMethod
  public void runIntegrationChecks() {
    CYFMonitor.runIntegrationChecks();
  }

  @ReactMethod
  public void runIntegrationChecksWithCCAEnabled() {
    CYFMonitor.runIntegrationChecksWithCCAEnabled();
  }

  @ReactMethod
  public void disableIntegrationChecks() {
    CYFMonitor.disableIntegrationChecks();
  }

  @ReactMethod
  public void collectTestData(Callback callback) {
    // The ten result slots take the SDK entries stored under keys 0, 1, 3, 5, 8, 11, 12, 14, 15
    // and 16, in that order. A key missing from the map leaves null in its slot.
    Object[] apiResponse = new Object[10];
    HashMap<Integer, String> testData = CYFMonitor.collectTestData();
    apiResponse[0] = testData.get(0);
    apiResponse[1] = testData.get(1);
    apiResponse[2] = testData.get(3);
    apiResponse[3] = testData.get(5);
    apiResponse[4] = testData.get(8);
    apiResponse[5] = testData.get(11);
    apiResponse[6] = testData.get(12);
    apiResponse[7] = testData.get(14);
    apiResponse[8] = testData.get(15);
    apiResponse[9] = testData.get(16);
    callback.invoke(apiResponse);
  }

  @ReactMethod
  public void showChallengeAction(String title, String description, String date, String backgroundColor, final Promise promise) {
    // One map is shared by all three callbacks. A failure adds challengeActionMessage next to the
    // status, while cancel and success set only the status.
    final WritableMap obj = Arguments.createMap();
    // Create an instance of the ChallengeActionCallback interface
    CYFMonitor.ChallengeActionCallback challengeActionCallback = new CYFMonitor.ChallengeActionCallback() {
      @Override
      public void onChallengeActionCancel() {
        obj.putInt("challengeActionStatus", 0);
        promise.resolve(obj);
      }

      @Override
      public void onChallengeActionFailure(String failureReason) {
        obj.putInt("challengeActionStatus", -1);
        obj.putString("challengeActionMessage", failureReason);
        promise.resolve(obj);
      }

      @Override
      public void onChallengeActionSuccess() {
        obj.putInt("challengeActionStatus", 1);
        promise.resolve(obj);
      }
    };

    // show the challenge action with the specified parameters
    CYFMonitor.showChallengeAction(getCurrentActivity(), title, description, date, backgroundColor, challengeActionCallback);
  }

}
