package com.lormeto.cyfsecurity;

import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.util.Pair;

import com.lormeto.cyfsecurity.dct.DctEncoding;
import com.lormeto.cyfsecurity.dct.Util;
import com.lormeto.cyfsecurity.util.Triplet;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Collects motion samples (linear acceleration, acceleration with gravity, rotation rate) and
 * encodes them with DctEncoding, as SensorDataCollector does for orientation.
 */
class CYFMotionManager implements SensorEventListener {
    private static final int MAX_EVENTS = 128;
    private static final Triplet<Pair<String, String>, Long, Long> emptyResult =
            new Triplet<>(new Pair<>("", ""), 0L, 0L);

    private final Application application;
    private final ManagerInitCallback initCallback;
    private final List<SensorSample> events = new ArrayList<>();
    private final Set<Pair<Integer, Long>> backgroundEvents = new LinkedHashSet<>();
    private SensorManager sensorManager;
    private final float[] gravityEstimate = new float[3];
    private float[] gyro;
    private long startTime;
    private long lastTime;
    private boolean minEventCaptured;
    private boolean dataAvailable;
    private volatile boolean unreliable;

    CYFMotionManager(Application application, ManagerInitCallback initCallback) {
        this.application = application;
        this.initCallback = initCallback;
        startTime = SystemClock.uptimeMillis();
    }

    /** Registers for the accelerometer and gyroscope; throws when either is missing. */
    void start() {
        if (getTotalEventsCount() >= MAX_EVENTS) {
            return;
        }
        sensorManager = (SensorManager) application.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        Sensor gyroscope = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        if (accelerometer == null || gyroscope == null) {
            throw new IllegalStateException("accelerometer=" + accelerometer + " gyroscope=" + gyroscope);
        }
        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
        sensorManager.registerListener(this, gyroscope, SensorManager.SENSOR_DELAY_GAME);
        dataAvailable = true;
    }

    void stop() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
    }

    void reset() {
        synchronized (events) {
            events.clear();
            backgroundEvents.clear();
        }
        startTime = SystemClock.uptimeMillis();
    }

    long getTotalEventsCount() {
        synchronized (events) {
            return events.size();
        }
    }

    boolean isDataAvailable() {
        return dataAvailable;
    }

    boolean isDataUnreliable() {
        return unreliable;
    }

    boolean updateHasMinEventCaptured() {
        return minEventCaptured;
    }

    String getBackgroundEvent() {
        StringBuilder sb = new StringBuilder();
        synchronized (events) {
            for (Pair<Integer, Long> pair : backgroundEvents) {
                sb.append(pair.first).append("").append(pair.second).append("");
            }
        }
        return sb.toString();
    }

    /** Encoded samples (the nine motion channels, then the time deltas), total encoded size, sample count. */
    Triplet<Pair<String, String>, Long, Long> getSensorData() {
        List<SensorSample> copy;
        synchronized (events) {
            copy = new ArrayList<>(events);
            backgroundEvents.clear();
        }
        if (copy.size() <= 1) {
            return emptyResult;
        }
        int unitLen = (int) Util.prevPowerOfTwo(copy.size());
        float[][] channels = new float[9][unitLen];
        float[] times = new float[unitLen];
        long last = startTime;
        for (int i = 0; i < unitLen; i++) {
            SensorSample s = copy.get(i);
            float[] row = {s.getAx(), s.getAy(), s.getAz(), s.getAgx(), s.getAgy(), s.getAgz(), s.getGx(), s.getGy(), s.getGz()};
            for (int c = 0; c < 9; c++) {
                channels[c][i] = row[c];
            }
            long time = Math.max(0, s.getTime() - last);
            if (s.isBackgroundEvent() && i != 0) {
                time = Math.max(0, s.getTimeDiff());
                synchronized (events) {
                    backgroundEvents.add(new Pair<>(i, s.getTime() - last));
                }
            }
            times[i] = time;
            last = s.getTime();
        }
        StringBuilder encoded = new StringBuilder();
        long totalSize = 0;
        for (float[] channel : channels) {
            Pair<String, Long> part = DctEncoding.encode(channel);
            encoded.append(part.first).append("");
            totalSize += part.second;
        }
        Pair<String, Long> time = DctEncoding.encode(times, 0f);
        return new Triplet<>(new Pair<>(encoded.toString(), time.first), totalSize, (long) unitLen);
    }

    @Override
    public void onSensorChanged(android.hardware.SensorEvent event) {
        try {
            int type = event.sensor.getType();
            if (type == Sensor.TYPE_GYROSCOPE) {
                gyro = event.values.clone();
                return;
            }
            if (type != Sensor.TYPE_ACCELEROMETER || gyro == null) {
                return;
            }
            boolean background = CYFBackgroundProcessDetector.isBackgroundProcess();
            if (background && !CYFBackgroundProcessDetector.isBackgroundTouchEventEnabled()) {
                return;
            }
            float[] a = event.values;
            float[] linear = new float[3];
            for (int i = 0; i < 3; i++) {
                // low-pass estimate of gravity, removed to give the linear acceleration
                gravityEstimate[i] = 0.8f * gravityEstimate[i] + 0.2f * a[i];
                linear[i] = a[i] - gravityEstimate[i];
            }
            long now = SystemClock.uptimeMillis();
            long diff = lastTime == 0 ? 0 : now - lastTime;
            lastTime = now;
            int count;
            synchronized (events) {
                if (events.size() < MAX_EVENTS) {
                    events.add(new SensorSample(linear[0], linear[1], linear[2], a[0], a[1], a[2],
                            gyro[0], gyro[1], gyro[2], now, CYFTouchManager.getTouchFlag(), background, diff));
                }
                count = events.size();
            }
            if (count >= MAX_EVENTS) {
                CYFMonitor.getManager().updateSensorDataCache();
                stop();
                return;
            }
            int minEvents = CYFMonitor.getManager().isReduceMode() ? 16 : 32;
            if (count >= minEvents && !minEventCaptured) {
                minEventCaptured = true;
                initCallback.onInitSuccess();
            }
        } catch (Exception e) {
            ExceptionReporter.logException(e);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        if (accuracy == SensorManager.SENSOR_STATUS_UNRELIABLE) {
            unreliable = true;
        }
    }
}
