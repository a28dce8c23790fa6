/*
 * Lets JavaScript open two web-flow screens and relays their navigation back as events.
 * paymentGateway and webViewToCart each pack the same six strings into an Intent for their own
 * activity, attach a ResultReceiver, store the JavaScript callback on MainActivity, then start the
 * activity for result. When the launched screen sends RESULT_OK through the receiver, its "value"
 * and "value2" strings are emitted as a "webviewOnNavigate" event with url and status.
 * getConstants gives JavaScript a fixed environment name plus the device manufacturer and SDK
 * level.
 */
package com.valsarex.RNModule;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.valsarex.MainActivity;
import com.valsarex.paymentGateway.PaymentGatewayActivity;
import com.valsarex.webViewToCart.webViewToCartActivity;

import java.util.HashMap;
import java.util.Map;

public class RNModule extends ReactContextBaseJavaModule {

    /**
     * Held so intents can be built and the event emitter reached from inside the receiver
     * callbacks.
     */
    private ReactApplicationContext reactContext;

    public RNModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }

    @Override
    public String getName() {
        return "RNModule";
    }

    @Override
    public Map<String, Object> getConstants() {
        HashMap<String, Object> constants = new HashMap<>();
        constants.put("environment", "prod");
        constants.put("manufacturer", Build.MANUFACTURER);
        // SDK_INT is an int, so JavaScript receives a number here, not a string.
        constants.put("OSVersion", Build.VERSION.SDK_INT);
        return constants;
    }

    /**
     * Emits one event per call; any exception from the emitter is swallowed, so the receiver
     * callback never throws.
     */
    private void urlHistoryHandler(String url, String status) {
        final WritableMap params = Arguments.createMap();
        params.putString("url", url);
        params.putString("status", status);
        try {
            this.reactContext
                    .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit("webviewOnNavigate", params);
        } catch (Exception e) {
        }
    }

    @ReactMethod
    public void paymentGateway(String httpReferer, String fragmentTitle, String paymentUrl, String httpBody, String httpMethod, String userAgant, Callback callback) {
        // The cast requires the host activity to be MainActivity, since that class holds the
        // callback.
        MainActivity currentActivity = (MainActivity) getCurrentActivity();
        // With no current activity nothing is launched and the callback is not stored.
        if (currentActivity != null) {
            final Intent intent = new Intent(reactContext, PaymentGatewayActivity.class);
            intent.putExtra("referer", httpReferer);
            intent.putExtra("fragmentTitle", fragmentTitle);
            intent.putExtra("paymentUrl", paymentUrl);
            intent.putExtra("httpMethod", httpMethod);
            intent.putExtra("body", httpBody);
            intent.putExtra("userAgent", userAgant);
            // Passed under the key "listner"; the launched screen can push navigation updates
            // through it while open, separately from the final activity result.
            intent.putExtra("listner", new ResultReceiver(new Handler()) {
                @Override
                protected void onReceiveResult(int resultCode, Bundle resultData) {
                    super.onReceiveResult(resultCode, resultData);
                    // Only RESULT_OK is forwarded; "value" carries the url and "value2" the
                    // status.
                    if (resultCode == Activity.RESULT_OK) {
                        String url = resultData.getString("value");
                        String status = resultData.getString("value2");
                        urlHistoryHandler(url, status);
                    }
                }
            });
            // Stored before the launch so the callback is already in place when the activity
            // result arrives.
            currentActivity.setCallback(callback);
            // Both methods use MainActivity.WEB_FLOW_REQUEST_CODE, so the result code alone does
            // not show which flow finished.
            getCurrentActivity().startActivityForResult(intent, MainActivity.WEB_FLOW_REQUEST_CODE);
        }
    }

    /**
     * Matches paymentGateway except for the target activity; the extras, receiver and callback
     * handling are the same.
     */
    @ReactMethod
    public void webViewToCart (String httpReferer, String fragmentTitle, String paymentUrl, String httpBody, String httpMethod, String userAgant, Callback callback) {
        MainActivity currentActivity = (MainActivity) getCurrentActivity();
        if (currentActivity != null) {
            final Intent intent = new Intent(reactContext, webViewToCartActivity.class);
            intent.putExtra("referer", httpReferer);
            intent.putExtra("fragmentTitle", fragmentTitle);
            intent.putExtra("paymentUrl", paymentUrl);
            intent.putExtra("httpMethod", httpMethod);
            intent.putExtra("body", httpBody);
            intent.putExtra("userAgent", userAgant);
            intent.putExtra("listner", new ResultReceiver(new Handler()) {
                @Override
                protected void onReceiveResult(int resultCode, Bundle resultData) {
                    super.onReceiveResult(resultCode, resultData);
                    if (resultCode == Activity.RESULT_OK) {
                        String url = resultData.getString("value");
                        String status = resultData.getString("value2");
                        urlHistoryHandler(url, status);
                    }
                }
            });
            currentActivity.setCallback(callback);
            getCurrentActivity().startActivityForResult(intent, MainActivity.WEB_FLOW_REQUEST_CODE);
        }
    }

}
