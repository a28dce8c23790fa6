package com.lormeto.cyfsecurity;

/** One accelerometer + magnetometer reading, as SensorMonitor hands it to its observers. */
class SensorEvent {
    private final float[] gData;
    private final float[] mData;
    private final long time;
    private final long timeDiff;
    private final int touchFlag;
    private final boolean backgroundEvent;

    SensorEvent(float[] gData, float[] mData, long time, long timeDiff, int touchFlag, boolean backgroundEvent) {
        this.gData = gData;
        this.mData = mData;
        this.time = time;
        this.timeDiff = timeDiff;
        this.touchFlag = touchFlag;
        this.backgroundEvent = backgroundEvent;
    }

    public float[] getgData() {
        return gData;
    }

    public float[] getmData() {
        return mData;
    }

    public long getTime() {
        return time;
    }

    public long getTime_diff() {
        return timeDiff;
    }

    public int getTouchFlag() {
        return touchFlag;
    }

    public boolean isBackground_event() {
        return backgroundEvent;
    }
}
