/*
 * Keeps the gestures of the recorded session in a list guarded by the instance lock. addGesture
 * appends one record of type, position and time. getGestures hands out a copy made under the lock,
 * so callers can read it while recording continues. currentTime reads the session clock for
 * stamping gestures.
 */
package com.uxcam.internals;

import com.uxcam.screenaction.utils.Util;

import java.util.ArrayList;
import java.util.List;

/** Collects the gestures of the session being recorded. */
public final class GestureRecorder {

    public static final class Gesture {
        public final int type;
        public final int x;
        public final int y;
        public final float time;

        Gesture(int type, int x, int y, float time) {
            this.type = type;
            this.x = x;
            this.y = y;
            this.time = time;
        }
    }

    private final List<Gesture> gestures = new ArrayList<>();

    public static float currentTime() {
        return Util.getCurrentUxcamTimeStrict();
    }

    public synchronized void addGesture(int type, int x, int y, float time) {
        gestures.add(new Gesture(type, x, y, time));
    }

    public synchronized List<Gesture> getGestures() {
        return new ArrayList<>(gestures);
    }
}
