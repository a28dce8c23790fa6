/*
 * Lets JavaScript set the User-Agent string that UserAgentInterceptor adds to outgoing requests.
 * The value lives in a static field, so from then on it applies to every interceptor instance.
 */
package com.valsarex.userAgent;

import android.util.Log;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.module.annotations.ReactModule;

@ReactModule(name = UserAgentModule.NAME)
public class UserAgentModule extends ReactContextBaseJavaModule {

    public static final String NAME = "UserAgentModule";

    public UserAgentModule(ReactApplicationContext context) {
        super(context);
    }

    @Override
    public String getName() {
        return NAME;
    }

    @ReactMethod
    public void setUserAgent(final String rawUA) {
        Log.d("UserAgent setUserAgent", rawUA);
        try {
            // An empty string is ignored, which keeps the previous value or the fallback.
            if (!"".equals(rawUA))
                UserAgentInterceptor.ua = rawUA;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
