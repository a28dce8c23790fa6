// Stand-in for React Native's ReactActivity: shows the root view the JS app would render into and
// makes itself the host's current activity while it is in front; a VIEW intent that reaches it while
// it runs goes to JS as the Linking "url" event.
package com.facebook.react;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

public abstract class ReactActivity extends AppCompatActivity {

    protected String getMainComponentName() {
        return null;
    }

    protected ReactNativeHost getReactNativeHost() {
        return ((ReactApplication) getApplication()).getReactNativeHost();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new FrameLayout(this));
        getReactNativeHost().getReactApplicationContext().setCurrentActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        getReactNativeHost().getReactApplicationContext().setCurrentActivity(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Uri uri = intent.getData();
        if (Intent.ACTION_VIEW.equals(intent.getAction()) && uri != null) {
            WritableMap event = Arguments.createMap();
            event.putString("url", uri.toString());
            getReactNativeHost().getReactApplicationContext()
                    .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("url", event);
        }
    }

    @Override
    protected void onDestroy() {
        ReactApplicationContext context = getReactNativeHost().getReactApplicationContext();
        if (context.getCurrentActivity() == this) {
            context.setCurrentActivity(null);
        }
        super.onDestroy();
    }
}
