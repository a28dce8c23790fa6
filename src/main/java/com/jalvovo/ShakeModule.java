/*
 * Turns accelerometer readings into a JS shake event. The first addListener registers for
 * accelerometer updates, and removeListeners unregisters once the JS listener count reaches zero.
 * A reading whose magnitude reaches the threshold emits ShakeEvent through the device event
 * emitter, unless an earlier shake was emitted within the configured interval.
 */
package com.jalvovo;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.modules.core.DeviceEventManagerModule;

/**
 * RNShake: listens to the accelerometer while JS has at least one listener and emits a shake event
 * when the acceleration passes the threshold, at most once per configured interval.
 */
public class ShakeModule extends NativeShakeSpec implements SensorEventListener {
  public static final String EVENT_NAME = "ShakeEvent";
  // Acceleration, in multiples of gravity, that counts as a shake.
  static final float SHAKE_THRESHOLD_GRAVITY = 2.7f;

  /**
   * Default 1000 ms between shakes, replaced by configure.
   */
  private long minIntervalMs = 1000;
  /**
   * -1 means no shake yet, so the first shake is never throttled.
   */
  private long lastShakeMs = -1;
  private int listenerCount = 0;
  private boolean listening = false;

  public ShakeModule(ReactApplicationContext context) {
    super(context);
  }

  @Override
  public void addListener(String eventName) {
    // The count grows even without an accelerometer; listening stays false so a later addListener
    // tries again.
    listenerCount++;
    if (!listening) {
      SensorManager manager = sensorManager();
      Sensor accelerometer = manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
      if (accelerometer != null) {
        listening = manager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
      }
    }
  }

  @Override
  public void removeListeners(double count) {
    // The count never drops below zero, e.g. 1 listener minus 3 removals leaves 0.
    listenerCount = Math.max(0, listenerCount - (int) count);
    if (listenerCount == 0 && listening) {
      sensorManager().unregisterListener(this);
      listening = false;
    }
  }

  @Override
  public void configure(double interval) {
    // Fractional milliseconds are truncated.
    minIntervalMs = (long) interval;
  }

  @Override
  public void onSensorChanged(SensorEvent event) {
    float gX = event.values[0] / SensorManager.GRAVITY_EARTH;
    float gY = event.values[1] / SensorManager.GRAVITY_EARTH;
    float gZ = event.values[2] / SensorManager.GRAVITY_EARTH;
    // Magnitude in g: about 1 at rest from gravity alone, while 3, 2 and 1 g on the axes give
    // about 3.74 g, above the threshold.
    double gForce = Math.sqrt(gX * gX + gY * gY + gZ * gZ);
    if (gForce < SHAKE_THRESHOLD_GRAVITY) {
      return;
    }
    // elapsedRealtime is monotonic, so wall-clock changes do not shorten or stretch the throttle.
    long now = SystemClock.elapsedRealtime();
    if (lastShakeMs >= 0 && now - lastShakeMs < minIntervalMs) {
      return;
    }
    lastShakeMs = now;
    // Emitted without a payload; JS listens by EVENT_NAME.
    getReactApplicationContext()
        .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
        .emit(EVENT_NAME, null);
  }

  @Override
  public void onAccuracyChanged(Sensor sensor, int accuracy) {}

  private SensorManager sensorManager() {
    return (SensorManager) getReactApplicationContext().getSystemService(Context.SENSOR_SERVICE);
  }
}
