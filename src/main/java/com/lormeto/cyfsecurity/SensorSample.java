/*
 * Immutable record of one sensor reading: acceleration, gravity and gyroscope axes, plus a
 * timestamp, the gap from the previous reading, a touch flag and a background flag.
 */
package com.lormeto.cyfsecurity;

class SensorSample {
    private final long time;
    private final long timeDiff;
    private final float accelX;
    private final float accelY;
    private final float accelZ;
    private final float gravityX;
    private final float gravityY;
    private final float gravityZ;
    private final float gyroX;
    private final float gyroY;
    private final float gyroZ;
    private final int touchFlag;
    private final boolean backgroundEvent;

    /**
     * The constructor takes timeDiff last, after the touch and background flags, unlike the field
     * order; callers must pass arguments in this exact order.
     */
    SensorSample(float ax, float ay, float az, float agx, float agy, float agz, float gx, float gy, float gz, long time, int touchFlag, boolean isBackground, long timeDiff) {
        this.accelX = ax;
        this.accelY = ay;
        this.accelZ = az;
        this.gravityX = agx;
        this.gravityY = agy;
        this.gravityZ = agz;
        // Gyroscope values are stored multiplied by 100, so getGx() returns 5.0 for an input of
        // 0.05; the other axes are stored unchanged.
        this.gyroX = gx * 100;
        this.gyroY = gy * 100;
        this.gyroZ = gz * 100;
        this.time = time;
        this.touchFlag = touchFlag;
        this.backgroundEvent = isBackground;
        this.timeDiff = timeDiff;
    }

    public float getAgx() {
        return gravityX;
    }

    public float getAgy() {
        return gravityY;
    }

    public float getAgz() {
        return gravityZ;
    }

    public float getAx() {
        return accelX;
    }

    public float getAy() {
        return accelY;
    }

    public float getAz() {
        return accelZ;
    }

    public float getGx() {
        return gyroX;
    }

    public float getGy() {
        return gyroY;
    }

    public float getGz() {
        return gyroZ;
    }

    public long getTime() {
        return time;
    }

    public long getTimeDiff() {
        return timeDiff;
    }

    public int getTouchFlag() {
        return touchFlag;
    }

    public boolean isBackgroundEvent() {
        return backgroundEvent;
    }
}
