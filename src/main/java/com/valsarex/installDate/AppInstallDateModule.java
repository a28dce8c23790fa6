/*
 * Reports the app's first install time to JavaScript: getTimeMethod reads it from the
 * PackageManager, formats it as a UTC timestamp, and sends it as a GET_TIME device event rather
 * than a return value, so callers must listen for that event.
 */
package com.valsarex.installDate;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class AppInstallDateModule extends ReactContextBaseJavaModule {

  public static final String REACT_CLASS = "AppInstallDate";
  /**
   * Static, so each new module instance replaces it and emitDeviceEvent always uses the most
   * recent context.
   */
  private static ReactApplicationContext reactContext;

  public AppInstallDateModule(ReactApplicationContext context) {
    super(context);
    reactContext = context;
  }

  @Override
  public String getName() {
    return REACT_CLASS;
  }

  @Override
  public Map<String, Object> getConstants() {
    final Map<String, Object> constants = new HashMap<>();
    constants.put("GET_TIME", "example");
    return constants;
  }

  @ReactMethod
  public void getTimeMethod() {
    try {
      PackageInfo packageInfo = reactContext.getPackageManager().getPackageInfo(reactContext.getPackageName(), 0);
      long installTime = packageInfo.firstInstallTime;
      // The pattern puts a literal Z after the UTC time; for example a firstInstallTime of 0
      // becomes 1970-01-01T00:00:00Z.
      SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.CHINA);
      dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
      String strDate = dateFormat.format(installTime);

      WritableMap params = Arguments.createMap();
      params.putString("date",strDate);

      emitDeviceEvent("GET_TIME",params);
    } catch (PackageManager.NameNotFoundException e) {
      // When the package is not found nothing is emitted, so a listener waits without a reply.
      e.printStackTrace();
    }
  }

  private static void emitDeviceEvent(String eventName, WritableMap eventData) {
    reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
        .emit(eventName, eventData);
  }
}
