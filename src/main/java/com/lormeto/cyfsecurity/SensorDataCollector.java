/*
 * Collects sensor events pushed by a SensorMonitor into a buffer capped at 128 and turns them into
 * encoded orientation and timing features. update() appends each event. Once the buffer is full it
 * stops the monitor and queues computeSensorData() on a single-thread executor. getSensorData()
 * returns that queued result, or computes one inline on the calling thread. computeSensorData()
 * works on a copy of the buffer, turns each event into azimuth, pitch, roll and time-gap samples,
 * DCT-encodes them and returns the strings with size and count figures. The computing flag lets
 * only one computation run at a time.
 */
package com.lormeto.cyfsecurity;

import android.app.Application;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.util.Pair;

import com.lormeto.cyfsecurity.dct.DctEncoding;
import com.lormeto.cyfsecurity.dct.Util;
import com.lormeto.cyfsecurity.util.Log;
import com.lormeto.cyfsecurity.util.Triplet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;

public class SensorDataCollector implements Observer {
    static String computeTimeMessage;
    static String updateErrorMessage;
    static String sensorReadErrorMessage;
    static String startErrorMessage;
    static String noDataMessage;
    static String backgroundEventErrorMessage;
    static String timingSuffix;
    static String logTag;
    static String computeErrorMessage;
    static String registerFailedMessage;
    static String futureErrorPrefix;
    static String initMessage;
    static String stopErrorMessage;
    static String sampleCountMessage;
    static String submitErrorMessage;
    public static int defaultValue = 7707;
    /**
     * List of captured sensor events
     */
    private final ArrayList<SensorEvent> events = new ArrayList<>();
    /**
     * Pairs of (sample index, raw gap from the previous event) for background events, in insertion
     * order; duplicate pairs are stored once. The set is synchronized because the executor thread
     * adds to it while callers read and clear it.
     */
    private final Set<Pair<Integer, Long>> backgroundEvents = Collections.synchronizedSet(new LinkedHashSet<>());
    /**
     * ExecutorService to perform feature extraction
     */
    private final ExecutorService executor;
    /**
     * Set only while computeSensorData() runs; a second caller that finds it set gets null back
     * instead of computing.
     */
    private final AtomicBoolean computing;
    private final SensorMonitor sensorMonitor;
    private final ManagerInitCallback initCallback;
    /**
     * Latest task submitted to the executor; null when none was queued or after
     * cancelComputation().
     */
    private Future<Triplet<Pair<String, String>, Long, Long>> pendingFuture;
    /**
     * Start time of recording event
     */
    private long startTime;
    /**
     * Set the first time the event threshold is reached and never cleared here, so onInitSuccess()
     * fires at most once per instance.
     */
    private boolean minEventCaptured;
    /**
     * Becomes true after the first successful register() and no method here sets it back to false.
     */
    private boolean dataAvailable;

    /**
     * Shared fallback result: empty strings and zero counts, returned instead of null.
     */
    private static final Triplet<Pair<String, String>, Long, Long> emptyResult = new Triplet<>(new Pair<>("", ""), 0L, 0L);

    /**
     * Create an instance, it initializes the values required for compute
     *
     * @param application Used to create the sensor monitor
     * @param listener    Notified once the minimum number of events has been captured
     */
    public SensorDataCollector(Application application, ManagerInitCallback listener) {
        // Create new Executor and AtomicBoolean object
        executor = Executors.newSingleThreadExecutor();
        computing = new AtomicBoolean(false);

        Log.i(logTag, initMessage);
        // Baseline for the first event's time gap; reset() moves it forward.
        startTime = SystemClock.uptimeMillis();

        sensorMonitor = new SensorMonitor(application, listener);
        initCallback = listener;
    }

    /**
     * Computes orientation & time features
     */
    private Triplet<Pair<String, String>, Long, Long> computeSensorData() {
        // With fewer than two events there is nothing to encode.
        if (events == null || events.size() <= 1) {
            return emptyResult;
        }

        ArrayList<SensorEvent> copyEvents;
        // Create a local copy of events
        synchronized (events) {
            // The copy is taken under the same lock update() uses for appending, so the loop below
            // never sees the list change.
            copyEvents = new ArrayList<>(events);
        }

        // Make sure that only one compute operation is active at a time
        if (!computing.compareAndSet(false, true)) return null;

        // Reaching this point means the compare-and-set above succeeded; the finally block must
        // release the flag on every exit path.
        float[] orientation, azimuths, pitches, rolls, times, R, I;

        long startExecution = SystemClock.uptimeMillis();

        try {

            // Sample arrays are sized by Util.prevPowerOfTwo of the event count, and the loop
            // stops once that many slots are filled.
            int unitLen = (int) Util.prevPowerOfTwo(copyEvents.size());
            // create different arrays
            azimuths = new float[unitLen];
            pitches = new float[unitLen];
            rolls = new float[unitLen];
            times = new float[unitLen];
            R = new float[0xa3 ^ ((CYFIntegrityChecker.rotationMatrixKeySeed >>> 24) & 0xff)];
            int keyByte = CYFIntegrityChecker.libraryNameKeySeed & 0xff;
            I = new float[~keyByte * 2 + ((keyByte | 0xffffff56) - ~(keyByte | 0xa9) * 3) - 169];
            orientation = new float[3];

            // Each time gap is measured from the previous event, or from startTime for the first
            // one.
            long lastTime = startTime;

            // for all events
            int counter = 0;
            for (SensorEvent event : copyEvents) {

                // getRotationMatrix returns false when it cannot build a matrix from the gravity
                // and magnetic vectors; such events become all-zero samples but still advance
                // lastTime and the counter.
                if (SensorManager.getRotationMatrix(R, I, event.getGravity(), event.getMagnetic())) {
                    SensorManager.getOrientation(R, orientation);
                    // getOrientation yields radians, so all three angles are converted to degrees.
                    float x = (float) Math.toDegrees(orientation[0]);
                    float y = (float) Math.toDegrees(orientation[1]);
                    float z = (float) Math.toDegrees(orientation[2]);

                    // Azimuth is negated and wrapped into 0..360: 30 becomes -30, then 330; -90
                    // becomes 90. Pitch is only negated.
                    x *= -1;
                    if (x < 0) x = 360 + x;
                    y *= -1;

                    azimuths[counter] = x;
                    pitches[counter] = y;
                    rolls[counter] = z;

                    // Negative gaps, from clock jumps or events older than startTime, are clamped
                    // to 0.
                    long time = Math.max(0, event.getTime() - lastTime);
                    // A background event after the first sample uses its own stored timeDiff. The
                    // index and the unclamped raw gap are also recorded for getBackgroundEvent().
                    if (event.isBackgroundEvent() && counter != 0) {
                        time = Math.max(0, event.getTimeDiff());
                        backgroundEvents.add(new Pair<>(counter, (event.getTime() - lastTime)));
                    }
                    times[counter] = time;
                } else {
                    azimuths[counter] = 0.0f;
                    pitches[counter] = 0.0f;
                    rolls[counter] = 0.0f;
                    times[counter] = 0.0f;
                }

                // Updated even for failed rotation matrices, so the next gap is still measured
                // from this event.
                lastTime = event.getTime();
                counter++;
                // The break stops writes at the array length; if there are fewer events than
                // slots, the trailing slots stay 0.
                if (unitLen <= counter) {
                    break;
                }
            }

            Pair<String, Long> encodedAzimuths, encodedPitches, encodedRolls, encodedTimes;

            encodedAzimuths = DctEncoding.encode(azimuths);
            encodedPitches = DctEncoding.encode(pitches);
            encodedRolls = DctEncoding.encode(rolls);
            // Time gaps use the two-argument encode overload.
            encodedTimes = DctEncoding.encode(times, 0f);

            // First string joins the three orientation encodings in azimuth, pitch, roll order;
            // second string is the time encoding alone.
            Pair<String, String> result = new Pair<>(encodedAzimuths.first + "" + encodedPitches.first + "" + encodedRolls.first, encodedTimes.first);
            // The size total counts only the three orientation encodings, not the time encoding.
            long totalSize = encodedAzimuths.second + encodedPitches.second + encodedRolls.second;
            long totalExecutionTime = (SystemClock.uptimeMillis() - startExecution);

            Log.i(logTag, sampleCountMessage + unitLen + "" + copyEvents.size());
            Log.i(logTag, computeTimeMessage + totalExecutionTime + timingSuffix);

            // Third element is the number of sample slots, not the number of buffered events.
            return new Triplet<>(result, totalSize, (long) unitLen);
        } catch (Exception e) {
            Log.w(logTag, computeErrorMessage, e);
            ExceptionReporter.logException(e);
        } finally {
            computing.set(false);
        }

        // Reached only when an exception was caught above.
        return emptyResult;
    }

    private void startComputation() {
        try {
            // A queued or running task is reused, so repeated full-buffer updates submit only one
            // task.
            if (pendingFuture != null && !pendingFuture.isCancelled() && !pendingFuture.isDone()) {
                // no need to perform since a computation is already pending
                return;
            } else {
                // After cleanup() has shut the executor down, submit throws; the exception is
                // logged below and no task is queued.
                pendingFuture = executor.submit(new ComputeTask());
            }
        } catch (Exception e) {
            Log.e(logTag, submitErrorMessage, e);
        }
    }

    private void cancelComputation() {
        if (pendingFuture != null) {
            if (!pendingFuture.isCancelled() && !pendingFuture.isDone()) {
                // cancel(true) also interrupts the executor thread if the task has already
                // started.
                pendingFuture.cancel(true);
            }

            // Clearing the reference lets the next startComputation() submit a fresh task.
            pendingFuture = null;
        }
    }

    /**
     * Perform cleanup
     */
    public void cleanup() {
        // Cancel task, if running
        cancelComputation();
        // Shutdown executor
        executor.shutdownNow();
    }

    public String getBackgroundEvent() {
        try {
            StringBuilder backgndEvents = new StringBuilder();
            // Iterates over a copy so concurrent adds from the compute thread cannot disturb the
            // loop.
            Iterator<Pair<Integer, Long>> iterator = new ArrayList<>(backgroundEvents).iterator();

            while (iterator.hasNext()) {
                Pair<Integer, Long> pair = iterator.next();
                backgndEvents.append(pair.first).append("").append(pair.second).append("");
            }
            if (backgndEvents.length() > 0) {
                backgndEvents.deleteCharAt(backgndEvents.length() - 1);
            }
            return backgndEvents.toString();
        } catch (Exception e) {
            Log.e(logTag, backgroundEventErrorMessage, e);
            ExceptionReporter.logException(e);
        }
        return "";
    }

    public Triplet<Pair<String, String>, Long, Long> getSensorData() {
        // Background-event pairs are cleared before any result is fetched or computed.
        backgroundEvents.clear();
        Triplet<Pair<String, String>, Long, Long> triplet = null;
        try {
            Future<Triplet<Pair<String, String>, Long, Long>> future = pendingFuture;
            if (future != null) {
                try {
                    // Blocks until the queued task finishes; a cancelled or failed task leaves
                    // triplet null and falls through to an inline compute.
                    triplet = future.get();
                } catch (InterruptedException | ExecutionException e) {
                    Log.w(logTag, futureErrorPrefix + e.getMessage());
                }
            }
            if (triplet == null) {
                // Runs on the caller's thread; null here means the executor is computing at this
                // moment.
                triplet = computeSensorData();
                // another computation is running, wait for its result
                if (triplet == null) {
                    // Re-reads the field, since a task may have been queued after the first read.
                    Future<Triplet<Pair<String, String>, Long, Long>> runningFuture = pendingFuture;
                    if (runningFuture != null) {
                        try {
                            triplet = runningFuture.get();
                        } catch (InterruptedException | ExecutionException e) {
                            Log.w(logTag, futureErrorPrefix + e.getMessage());
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e(logTag, sensorReadErrorMessage, e);
            ExceptionReporter.logException(e);
        }
        if (triplet == null) {
            Log.w(logTag, noDataMessage);
            // Callers never receive null.
            triplet = emptyResult;
        }
        return triplet;
    }

    /**
     * @return total events accumulated till now
     */
    public long getTotalEventsCount() {
        // Read without the events lock, so the count can be one behind a concurrent append.
        return events.size();
    }

    public boolean isDataAvailable() {
        return dataAvailable;
    }

    public boolean isDataUnreliable() {
        return sensorMonitor.isDataUnreliable();
    }

    /**
     * Resets value
     */
    public void reset() {
        // Clears the buffer and restarts the time baseline; minEventCaptured and dataAvailable
        // keep their values.
        startTime = SystemClock.uptimeMillis();
        synchronized (events) {
            events.clear();
        }
        cancelComputation();
        backgroundEvents.clear();
    }

    public void start() {
        // Does not re-register while the buffer is full or a computation is running.
        if (events.size() >= 128 || computing.get()) return;

        try {
            boolean ready = sensorMonitor.register();
            if (!ready) {
                // Without a successful register this object is not added as an observer and
                // receives no events.
                Log.e(logTag, registerFailedMessage);
                return;
            }

            dataAvailable = true;

            // Add this object as observer to the SensorMonitor object
            sensorMonitor.addObserver(this);
        } catch (Exception ex) {
            Log.e(logTag, startErrorMessage, ex);
            ExceptionReporter.logException(ex);
        }
    }

    public void stop() {
        try {
            // stop listening for sensor events
            sensorMonitor.unregister();
        } catch (Exception ex) {
            // A failed unregister is only logged, and observers are removed either way.
            Log.w(logTag, stopErrorMessage, ex);
        }

        // Remove observable objects
        sensorMonitor.deleteObservers();
    }

    @Override
    public void update(Observable observable, Object data) {
        if (data == null) {
            return;
        }

        try {
            // Buffer full: refresh the manager's cache, stop listening and queue the computation;
            // the event that arrived here is dropped.
            if (events.size() >= 128) {
                CYFMonitor.getManager().updateSensorDataCache();
                stop();
                startComputation();
                return;
            }
            // The threshold is 32 events, or 16 in reduce mode.
            int minTouch = 32;
            if (CYFMonitor.getManager().isReduceMode()) {
                minTouch = 16;
            }
            // when enough data has been collected, notify that min events have been captured
            if (events.size() >= minTouch && !minEventCaptured) {
                // Checked before the append, so with 32 events already stored the callback fires
                // while the 33rd event is being handled.
                minEventCaptured = true;
                initCallback.onInitSuccess();
            }

            // A payload that is not a SensorEvent throws ClassCastException, which is caught and
            // logged below.
            final SensorEvent sensorEvent = (SensorEvent) data;
            synchronized (events) {
                events.add(sensorEvent);
            }
        } catch (Exception e) {
            Log.w(logTag, updateErrorMessage, e);
            ExceptionReporter.logException(e);
        }
    }

    public boolean updateHasMinEventCaptured() {
        return minEventCaptured;
    }

    /**
     * Runs computeSensorData() on the executor thread; it returns null if an inline computation in
     * getSensorData() already holds the flag.
     */
    class ComputeTask implements Callable<Triplet<Pair<String, String>, Long, Long>> {
        @Override
        public Triplet<Pair<String, String>, Long, Long> call() {
            return computeSensorData();
        }
    }

    static {
        // Runs at class load, so the messages and log tag are set before any instance logs.
        initStrings(false);
    }

    // Decodes the string constants used by this class
    static void initStrings(boolean ignored) {
        // Each string is decoded by one of four StringDecoder schemes, keyed either by a
        // CYFIntegrityChecker seed or by a fixed number; the parameter is not used.
        int seed = CYFIntegrityChecker.sensorReadKeySeed & 0xffff;
        sensorReadErrorMessage = StringDecoder.decodeFirstScheme("",
                (seed | 0xffffb24b) - ~(seed | 0x4db4) * 3 + ~seed * 2 - 19892);
        backgroundEventErrorMessage = StringDecoder.decodeSecondScheme("",
                (CYFIntegrityChecker.backgroundEventKeySeed & 0xffff) ^ 0xbc09);
        computeErrorMessage = StringDecoder.decodeThirdScheme("",
                ((CYFIntegrityChecker.computeErrorKeySeed >>> 16) & 0xffff) ^ 0x3c1c);
        updateErrorMessage = StringDecoder.decodeFourthScheme("",
                ((CYFIntegrityChecker.libraryNameKeySeed >>> 16) & 0xffff) ^ 0xa026);
        futureErrorPrefix = StringDecoder.decodeFirstScheme("", 0);
        initMessage = StringDecoder.decodeSecondScheme("",
                ((CYFIntegrityChecker.initMessageKeySeed >>> 16) & 0xffff) ^ 0x6361);
        startErrorMessage = StringDecoder.decodeThirdScheme("", 200);
        stopErrorMessage = StringDecoder.decodeFourthScheme("",
                ((CYFIntegrityChecker.computeErrorKeySeed >>> 16) & 0xffff) ^ 0x3fa0);
        sampleCountMessage = StringDecoder.decodeFirstScheme("", 36);
        computeTimeMessage = StringDecoder.decodeSecondScheme("", 224);
        noDataMessage = StringDecoder.decodeThirdScheme("",
                (CYFIntegrityChecker.noDataKeySeed & 0xffff) ^ 0x17b5);
        registerFailedMessage = StringDecoder.decodeFourthScheme("", 832);
        logTag = StringDecoder.decodeFirstScheme("",
                (CYFIntegrityChecker.logTagKeySeed & 0xffff) ^ 0xcf9e);
        timingSuffix = StringDecoder.decodeSecondScheme("", 251);
        submitErrorMessage = StringDecoder.decodeThirdScheme("", 304);
    }
}
