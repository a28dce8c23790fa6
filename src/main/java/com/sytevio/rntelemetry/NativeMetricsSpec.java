/*
 * Declares the methods a native metrics module exposes to JavaScript under the registered name
 * NativeMetrics, usable both as a bridge module and as a TurboModule. Subclasses supply every
 * method body.
 */
package com.sytevio.rntelemetry;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

import javax.annotation.Nonnull;

public abstract class NativeMetricsSpec extends ReactContextBaseJavaModule implements TurboModule {
  public static final String NAME = "NativeMetrics";
  public NativeMetricsSpec(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  @Nonnull
  public String getName() {
    return NAME;
  }

  @ReactMethod
  public abstract void startMetricKit();

  @ReactMethod
  public abstract void stopMetricKit();

  /**
   * JavaScript numbers reach Java as doubles, so since and count are declared as double rather
   * than long or int.
   */
  @ReactMethod
  public abstract void getAppExits(double since, Promise promise);

  @ReactMethod
  public abstract void addListener(String eventName);

  @ReactMethod
  public abstract void removeListeners(double count);
}
