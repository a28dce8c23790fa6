// Stand-in for React Native's ReactActivity: shows the root view the JS app would render into and
// makes itself the host's current activity while it is in front.
package com.facebook.react;

import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.react.bridge.ReactApplicationContext;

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
    protected void onDestroy() {
        ReactApplicationContext context = getReactNativeHost().getReactApplicationContext();
        if (context.getCurrentActivity() == this) {
            context.setCurrentActivity(null);
        }
        super.onDestroy();
    }
}
