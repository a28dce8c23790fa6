/*
 * The SDK class and its methods are looked up by name at runtime, so this class builds without the
 * SDK on the compile classpath. Background mode is enabled before initializeSDK is called with the
 * given application and key.
 */
package com.valsarex;

import android.app.Application;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/** Initializes the Akamai Bot Manager SDK through reflection. */
public final class AkamaiBotManager {
  private static final String MONITOR_CLASS = "com.akamai.botman.CYFMonitor";

  private AkamaiBotManager() {}

  public static void initialize(Application application, String apiKey) {
    try {
      Class<?> monitorClass = Class.forName(MONITOR_CLASS);
      Method enableBackground = monitorClass.getMethod("enableBackground");
      Method initializeSdk =
          monitorClass.getMethod("initializeSDK", Application.class, String.class);
      enableBackground.invoke(null);
      initializeSdk.invoke(null, application, apiKey);
    } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException error) {
      throw new IllegalStateException("Unable to access the Akamai Bot Manager SDK", error);
    } catch (InvocationTargetException error) {
      // Unwraps the exception the SDK itself threw, so callers see its own RuntimeException or
      // Error; only a checked cause is wrapped again.
      Throwable cause = error.getCause();
      if (cause instanceof RuntimeException) {
        throw (RuntimeException) cause;
      }
      if (cause instanceof Error) {
        throw (Error) cause;
      }
      throw new IllegalStateException("Akamai Bot Manager initialization failed", cause);
    }
  }
}
