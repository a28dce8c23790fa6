/*
 * Puts a proxy between each listened window and its original callback: every callback call goes
 * through the proxy, which passes touch dispatches to onTouch and then forwards the call. onTouch
 * keeps a bounded text log with a running checksum, read by getSensorData and cleared by reset,
 * and sets the static touch flag that sensor readings copy. The originals map lets stopListening
 * restore exactly the callback that listen replaced.
 */
package com.lormeto.cyfsecurity;

import android.os.SystemClock;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.Window;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

/**
 * Captures the touches of the windows it listens to, by wrapping each window's callback.
 */
class CYFTouchManager {
    /**
     * After this many logged touches, later events still update the flag and the total but add
     * nothing to the log or checksum.
     */
    private static final int MAX_EVENTS = 100;
    /**
     * Static and volatile: shared by all instances and read from the sensor thread without a lock.
     */
    private static volatile int touchFlag;

    private final StringBuilder events = new StringBuilder();
    private final Map<Window, Window.Callback> originals = new HashMap<>();
    private long eventCount;
    private long checksum;
    private long totalTouchEvents;
    private long startTime = SystemClock.uptimeMillis();

    /** 1 while a finger is down, else 0; sensor samples carry it. */
    static int getTouchFlag() {
        return touchFlag;
    }

    void listen(final Window window) throws Exception {
        if (CYFManager.checkRep(window)) {
            return;
        }
        final Window.Callback original = window.getCallback();
        Window.Callback wrapper = (Window.Callback) Proxy.newProxyInstance(
                Window.Callback.class.getClassLoader(), new Class<?>[]{Window.Callback.class},
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        // Logged before forwarding, so the event is recorded even if the original
                        // callback throws.
                        if ("dispatchTouchEvent".equals(method.getName()) && args != null && args[0] instanceof MotionEvent) {
                            onTouch((MotionEvent) args[0]);
                        }
                        if (original == null) {
                            return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
                        }
                        try {
                            return method.invoke(original, args);
                        } catch (InvocationTargetException e) {
                            // Rethrows the callback's own exception instead of the reflection
                            // wrapper.
                            throw e.getCause();
                        }
                    }
                });
        synchronized (this) {
            originals.put(window, original);
        }
        window.setCallback(wrapper);
    }

    void stopListening(Window window) {
        Window.Callback original;
        synchronized (this) {
            // containsKey rather than a null check, because a window whose original callback was
            // null is stored with a null value and still needs restoring.
            if (!originals.containsKey(window)) {
                return;
            }
            original = originals.remove(window);
        }
        window.setCallback(original);
        CYFManager.removeRep(window);
    }

    synchronized void onTouch(MotionEvent event) {
        int action = event.getActionMasked();
        touchFlag = action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL ? 0 : 1;
        totalTouchEvents++;
        // Moves count toward the total but are never logged.
        if (eventCount >= MAX_EVENTS || action == MotionEvent.ACTION_MOVE) {
            return;
        }
        long time = Math.max(0, SystemClock.uptimeMillis() - startTime);
        int x = (int) event.getX();
        int y = (int) event.getY();
        // Example: a down (action 0) 1200 ms after start at (100.7, 250.2) appends 0,1200,100,250;
        // and adds 1550 to the checksum.
        events.append(action).append(',').append(time).append(',').append(x).append(',').append(y).append(';');
        checksum += action + time + x + y;
        eventCount++;
    }

    /** The recorded touches (action,time,x,y; without moves) and their checksum. */
    synchronized Pair<String, Long> getSensorData() {
        return new Pair<>(events.toString(), checksum);
    }

    synchronized long getTotalTouchEventsCount() {
        return totalTouchEvents;
    }

    synchronized void reset() {
        events.setLength(0);
        eventCount = 0;
        checksum = 0;
        totalTouchEvents = 0;
        startTime = SystemClock.uptimeMillis();
    }
}
