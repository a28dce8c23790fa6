/*
 * Exposes a React Native method that makes one named entry of Mapping the app's active component.
 * The request is checked against Mapping's keys, the matching com.valsarex component is switched
 * to enabled through the PackageManager, and every other key's component is switched to disabled.
 * Mapping is the one shared list of valid names, read both to validate the request and to drive
 * the disable loop, so adding a key here adds it to both.
 */
package com.valsarex.customIcon;

import android.app.Activity;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.valsarex.R;

import io.sentry.android.core.SentryLogcatAdapter;

import java.util.HashMap;
import java.util.Map;

/**
 * React Native module "CustomIcon". It switches the launcher icon by enabling the component
 * com.valsarex.<key> for one Mapping key and disabling the components for all other keys.
 */
public class CustomIconModule extends ReactContextBaseJavaModule {
  private final String MAIN_ACTIVITY_CLASS_NAME = "com.valsarex.MainActivity";
  /**
   * Static and mutable, shared by every instance; changeIcon reads only its keys, and a key whose
   * component the PackageManager cannot find makes the call throw, which the catch below logs.
   */
  public static final Map<String, Integer> Mapping = new HashMap<>();

  static {
    // Keys are used as the component class names under com.valsarex
    Mapping.put("APP_ICON_DEFAULT", R.mipmap.ic_launcher);
    Mapping.put("APP_ICON_NEW_YEARS_2025", R.mipmap.app_icon_new_years_2025);
    Mapping.put("APP_ICON_CNY_2026", R.mipmap.app_icon_cny_2026);
    Mapping.put("APP_ICON_618_2026", R.mipmap.app_icon_618_2026);
  }

  public CustomIconModule(ReactApplicationContext reactContext) {
    super(reactContext);
  }
  
  @NonNull
  @Override
  public String getName() {
    return "CustomIcon";
  }

  @ReactMethod
  public void changeIcon(final String iconName) {
    Activity currentActivity = getCurrentActivity();
    // Without a name or a current activity there is nothing to switch, so the call returns
    // silently and JavaScript gets no signal.
    if (iconName == null || currentActivity == null) {
      return;
    }
    Log.i("CustomIcon", "Requested icon name: " + iconName); 
    // Names outside Mapping are reported to Sentry and ignored, so no component state changes for
    // them.
    if (!Mapping.containsKey(iconName)) {
      SentryLogcatAdapter.e("CustomIcon", "Icon component does not exist in Mapping: " + iconName);
      return;
    }
    try {
      PackageManager packageManager = currentActivity.getApplicationContext().getPackageManager();
      String packageName = currentActivity.getPackageName();
      ComponentName newComponentName = new ComponentName(packageName, getClassName(iconName));
      int currentState = packageManager.getComponentEnabledSetting(newComponentName);
      // Only an explicit ENABLED setting short-circuits; a component still at
      // COMPONENT_ENABLED_STATE_DEFAULT goes through the full switch, which also disables the
      // others.
      if (currentState == PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
        Log.i("CustomIcon", "Icon " + iconName + " is already active.");
        return;
      }

      // Set the requested icon
      packageManager.setComponentEnabledSetting(
        newComponentName,
        PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
        PackageManager.DONT_KILL_APP
      );

      // Disable all other icons except the requested one
      for (String name : Mapping.keySet()) {
        // The requested component is enabled before this loop, so it is already on while the
        // others are turned off; HashMap order decides which others go first.
        if (!name.equals(iconName)) {
          ComponentName componentName = new ComponentName(packageName, getClassName(name));
          packageManager.setComponentEnabledSetting(
            componentName,
            PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
            PackageManager.DONT_KILL_APP
          );
        }
      }

      Log.i("CustomIcon", "Successfully updated app icon to: " + iconName);
    } catch (Exception e) {
      // A failure partway through the loop leaves the changes made before it in place, with no
      // rollback.
      SentryLogcatAdapter.e("CustomIcon", "Error changing app icon", e);
    }
  }
  
  /**
   * Example: "APP_ICON_CNY_2026" becomes "com.valsarex.APP_ICON_CNY_2026".
   */
  private String getClassName(String name) {
    return "com.valsarex." + name;
  }
}
