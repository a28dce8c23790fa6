/*
 * Declares the contract for a React Native module registered as RNShake. Subclasses supply
 * listener bookkeeping and an interval setting, and each abstract method is exposed to JavaScript
 * through @ReactMethod.
 */
package com.jalvovo;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

import javax.annotation.Nonnull;

public abstract class NativeShakeSpec extends ReactContextBaseJavaModule implements TurboModule {
  public static final String NAME = "RNShake";

  public NativeShakeSpec(ReactApplicationContext context) {
    super(context);
  }

  @Override
  @Nonnull
  public String getName() {
    return NAME;
  }

  @ReactMethod
  public abstract void addListener(String eventName);

  /**
   * The React Native bridge passes JavaScript numbers as double, so count and interval arrive as
   * doubles.
   */
  @ReactMethod
  public abstract void removeListeners(double count);

  @ReactMethod
  public abstract void configure(double interval);
}
