/*
 * Lets JavaScript ask, through a promise, whether the device screen is currently on, using the
 * module name "ScreenUtil".
 */
package com.valsarex.screen.alipay;

import android.content.Context;
import android.os.PowerManager;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class ScreenModule extends ReactContextBaseJavaModule {

    public ScreenModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "ScreenUtil";
    }

    @ReactMethod
    public void isScreenOn(Promise promise) {
        // Without a current activity there is no context for reaching the power service, so the
        // promise is rejected with E_ACTIVITY_DOES_NOT_EXIST.
        if (getCurrentActivity() == null) {
            promise.reject("E_ACTIVITY_DOES_NOT_EXIST", "No current activity");
            return;
        }
        PowerManager powerManager = (PowerManager) getCurrentActivity().getSystemService(Context.POWER_SERVICE);
        promise.resolve(powerManager.isScreenOn());
    }
}
