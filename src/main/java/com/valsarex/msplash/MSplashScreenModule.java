/*
 * Exposes MSplashScreen to JavaScript under the name "MSplashScreen". Each method passes on the
 * current activity, which may be null; show and hide handle null by returning or by falling back.
 */
package com.valsarex.msplash;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class MSplashScreenModule extends ReactContextBaseJavaModule {
    public MSplashScreenModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "MSplashScreen";
    }

    @ReactMethod
    public void set(String urlName) {
        MSplashScreen.set(getCurrentActivity(), urlName);
    }

    @ReactMethod
    public void show() {
        MSplashScreen.show(getCurrentActivity());
    }

    @ReactMethod
    public void hide() {
        MSplashScreen.hide(getCurrentActivity());
    }


}
