/*
 * Pairs readings: each magnetometer reading is only stored, and each accelerometer reading, once
 * any magnetometer reading exists, is sent out with the latest magnetic values. Readings in the
 * background are dropped unless background touch events are enabled. register must succeed before
 * readings arrive, and unregister stops them.
 */
package com.lormeto.cyfsecurity;

import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

import java.util.Observable;

/**
 * Listens to the accelerometer and magnetometer and hands each reading pair, as a SensorEvent,
 * to its observers (SensorDataCollector).
 */
class SensorMonitor extends Observable implements SensorEventListener {
    private final Application application;
    private final ManagerInitCallback initCallback;
    private SensorManager sensorManager;
    private float[] gravity;
    private float[] magnetic;
    private long lastTime;
    /**
     * Set by onAccuracyChanged and never reset, so one unreliable report marks all later data.
     */
    private volatile boolean unreliable;

    SensorMonitor(Application application, ManagerInitCallback initCallback) {
        this.application = application;
        this.initCallback = initCallback;
    }

    /** Registers for both sensors; false (and an orientation failure reported) when one is missing. */
    boolean register() {
        sensorManager = (SensorManager) application.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetometer = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        if (accelerometer == null || magnetometer == null) {
            initCallback.onInitFailure(null, SDKInitFailure.ORIENTATION_SENSOR_FAILURE);
            return false;
        }
        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
        // Both sensors share this listener, so onSensorChanged tells them apart by sensor type.
        sensorManager.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_GAME);
        return true;
    }

    void unregister() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
    }

    boolean isDataUnreliable() {
        return unreliable;
    }

    @Override
    public void onSensorChanged(android.hardware.SensorEvent event) {
        int type = event.sensor.getType();
        if (type == Sensor.TYPE_MAGNETIC_FIELD) {
            // Cloned because the framework may reuse the event and its values array.
            magnetic = event.values.clone();
            return;
        }
        if (type != Sensor.TYPE_ACCELEROMETER) {
            return;
        }
        gravity = event.values.clone();
        if (magnetic == null) {
            return;
        }
        boolean background = CYFBackgroundProcessDetector.isBackgroundProcess();
        if (background && !CYFBackgroundProcessDetector.isBackgroundTouchEventEnabled()) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        // lastTime moves only for readings that are sent, so a dropped background stretch shows up
        // as one long gap.
        long diff = lastTime == 0 ? 0 : now - lastTime;
        lastTime = now;
        // Observable ignores notifyObservers unless setChanged was called first.
        setChanged();
        // magnetic is cloned so the next magnetometer reading cannot change this event; gravity is
        // already a fresh array on each reading.
        notifyObservers(new SensorEvent(gravity, magnetic.clone(), now, diff, CYFTouchManager.getTouchFlag(), background));
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        if (accuracy == SensorManager.SENSOR_STATUS_UNRELIABLE) {
            unreliable = true;
        }
    }
}
