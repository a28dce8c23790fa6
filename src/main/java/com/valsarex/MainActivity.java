package com.valsarex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.react.ReactActivity;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.WritableMap;
import com.valsarex.msplash.MSplashScreen;

/**
 * The app's single React Native activity. The launch screen shows while the JS side loads (JS hides
 * it through MSplashScreen). The payment and cart flows start their activities for request 9999 and
 * leave their JS callback here; the result comes back to it once.
 */
public class MainActivity extends ReactActivity {

    public static final int WEB_FLOW_REQUEST_CODE = 9999;

    private Callback callback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MSplashScreen.show(this);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A flow closed by its back button returns no data; its null url already reached JS as a
        // webviewOnNavigate event.
        if (requestCode != WEB_FLOW_REQUEST_CODE || resultCode != Activity.RESULT_OK
                || data == null || data.getExtras() == null || callback == null) {
            return;
        }
        WritableMap result = Arguments.createMap();
        Bundle extras = data.getExtras();
        for (String key : extras.keySet()) {
            Object value = extras.get(key);
            if (value instanceof String) {
                result.putString(key, (String) value);
            }
        }
        Callback pending = callback;
        callback = null;
        pending.invoke(result);
    }
}
