/*
 * Fixed holder for one reading pair; the getters return the stored arrays themselves, so a caller
 * that writes into them changes the event.
 */
package com.lormeto.cyfsecurity;

/** One accelerometer + magnetometer reading, as SensorMonitor hands it to its observers. */
class SensorEvent {
    private final float[] gravity;
    private final float[] magnetic;
    private final long time;
    /**
     * Milliseconds since the previous delivered reading, 0 for the first.
     */
    private final long timeDiff;
    /**
     * Copy of CYFTouchManager's flag taken when the event was built.
     */
    private final int touchFlag;
    private final boolean backgroundEvent;

    SensorEvent(float[] gravity, float[] magnetic, long time, long timeDiff, int touchFlag, boolean backgroundEvent) {
        this.gravity = gravity;
        this.magnetic = magnetic;
        this.time = time;
        this.timeDiff = timeDiff;
        this.touchFlag = touchFlag;
        this.backgroundEvent = backgroundEvent;
    }

    public float[] getGravity() {
        return gravity;
    }

    public float[] getMagnetic() {
        return magnetic;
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
