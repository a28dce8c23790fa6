/*
 * Robolectric tests checking that a stored session payload is posted once, either by a JobService
 * scheduled through JobScheduler or by a WorkManager worker, to a MockWebServer whose URL the
 * sender reads from a system property. The dispatcher notes at each request whether the payload
 * was still in preferences, and it can hold its answer on the respond latch so a test can see the
 * job still running while a request is open. Job completion is read from the service's shadow and
 * worker results from WorkManager's log lines; static SDK state is reset after each test.
 */
package com.pelteno.insider;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SessionPayloadTest {
    /**
     * The preference key that both the sender and the tests read and write.
     */
    private static final String KEY = PreferenceKey.STORED_LATEST_SESSION_DATA.getKey();
    private static final String PAYLOAD = "{\"session_id\":\"s-1\",\"duration\":42}";

    private final MockWebServer server = new MockWebServer();
    /** For each request: whether the payload was still stored when it reached the server. */
    private final List<Boolean> storedAtSend = Collections.synchronizedList(new ArrayList<>());
    /**
     * A zero count makes the dispatcher answer at once; a test swaps in a latch of 1 to hold the
     * response.
     */
    private volatile CountDownLatch respond = new CountDownLatch(0);
    private Context context;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        prefs = PreferenceUtils.getPreferences(context, PreferenceFile.INSIDER.getFileName());
        // commit writes at once, so the value is there before the code under test reads it.
        prefs.edit().putBoolean(PreferenceKey.DEBUG_MODE.getKey(), true).commit();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                // Runs on the server's thread when a request arrives, which shows whether removal
                // came before the send.
                storedAtSend.add(prefs.contains(KEY));
                // Bounded, so an unreleased latch cannot stop the server from shutting down.
                respond.await(5, SECONDS);
                return new MockResponse();
            }
        });
        server.start();
        // Points the sender at the mock server; cleared in tearDown.
        System.setProperty(SessionRequestSender.SESSION_URL_PROPERTY, server.url("/session/stop").toString());
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        System.clearProperty(SessionRequestSender.SESSION_URL_PROPERTY);
        // The frozen flag and the exception list are static state on Insider.Instance, reset so
        // one test does not leak into the next.
        Insider.Instance.sdkFrozen = false;
        Insider.Instance.exceptions.clear();
    }

    /** Schedules the job and starts it as the host does, with the JobInfo that JobScheduler holds. */
    private SessionPayloadJobService startJob() {
        // Asks for a 10 s delay, asserted below as 10 000 ms of minimum latency.
        SessionPayloadJobService.scheduleJob(context, 10);
        JobScheduler scheduler = context.getSystemService(JobScheduler.class);
        List<JobInfo> jobs = scheduler.getAllPendingJobs();
        assertEquals(1, jobs.size());
        JobInfo info = jobs.get(0);
        assertEquals(10_000, info.getMinLatencyMillis());
        // Cancelling the pending job keeps the scheduler from running it as well, and leaves
        // exactly one pending job for the next call.
        scheduler.cancel(info.getId());
        SessionPayloadJobService service = Robolectric.setupService(SessionPayloadJobService.class);
        // true means the work goes on off the main thread and the service reports completion
        // later.
        assertTrue(service.onStartJob(new JobParameters(null, null, info.getId(), info.getExtras(),
                info.getTransientExtras(), null, 0, false, false, false, null, null, null)));
        return service;
    }

    private static boolean finished(SessionPayloadJobService service) {
        return shadowOf(service).getIsJobFinished();
    }

    /** Enqueues the worker and lets its 12 s delay pass; returns once WorkManager logged its result. */
    private void runWorker() throws InterruptedException {
        // Counts the result lines already logged, so the wait is for a new one.
        int results = ShadowLog.getLogsForTag("WorkManager").size();
        SessionPayloadWorker.enqueue(context);
        // The worker's 12 s delay is passed on the main looper's clock.
        ShadowLooper.idleMainLooper(12, SECONDS);
        await(() -> ShadowLog.getLogsForTag("WorkManager").size() > results);
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Up to 100 × 50 ms, about 5 s, then asserts so a timeout fails the test.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static boolean logged(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.msg.contains(text));
    }

    @Test
    public void jobSendsStoredPayloadAndFinishesWhenTheSenderHasFinished() throws Exception {
        respond = new CountDownLatch(1);
        prefs.edit().putString(KEY, PAYLOAD).commit();
        SessionPayloadJobService service = startJob();

        RecordedRequest request = server.takeRequest(5, SECONDS);
        assertEquals("POST", request.getMethod());
        assertEquals("/session/stop", request.getPath());
        assertEquals(new JSONObject(PAYLOAD).toString(), request.getBody().readUtf8());
        // The response is still held here, so the job must not have finished yet.
        Thread.sleep(200);
        assertFalse(finished(service));

        respond.countDown();
        await(() -> finished(service));
        // A successful send asks for no reschedule.
        assertFalse(shadowOf(service).getIsRescheduleNeeded());
    }

    @Test
    public void workerSendsStoredPayloadOnceAfterItsDelayAndSucceeds() throws Exception {
        prefs.edit().putString(KEY, PAYLOAD).commit();
        SessionPayloadWorker.enqueue(context);
        // Enqueued twice; only one request and one result line follow.
        SessionPayloadWorker.enqueue(context);
        // At 11 s nothing has been sent; the extra second below reaches the 12 s delay.
        ShadowLooper.idleMainLooper(11, SECONDS);
        assertEquals(0, server.getRequestCount());

        ShadowLooper.idleMainLooper(1, SECONDS);
        assertEquals(new JSONObject(PAYLOAD).toString(), server.takeRequest(5, SECONDS).getBody().readUtf8());
        await(() -> logged("WorkManager", "Worker result SUCCESS"));
        Thread.sleep(200);
        assertEquals(1, ShadowLog.getLogsForTag("WorkManager").size());
        assertFalse(prefs.contains(KEY));
    }

    @Test
    public void payloadIsRemovedBeforeItIsSentSoItGoesOnce() throws Exception {
        prefs.edit().putString(KEY, PAYLOAD).commit();
        SessionPayloadJobService first = startJob();
        await(() -> finished(first));
        SessionPayloadJobService second = startJob();
        await(() -> finished(second));
        runWorker();

        // One request in the whole test, and the payload was already gone from preferences when it
        // arrived; the second job and the worker then found nothing to send.
        assertEquals(Collections.singletonList(false), storedAtSend);
        assertTrue(logged("Insider", LogMessage.sessionPayloadServiceIsRunningButNotFoundStoredData.getText()));
        assertTrue(logged("Insider", LogMessage.sessionPayloadWorkerNothingToSend.getText()));
    }

    @Test
    public void frozenSdkStopsOnlyWhenNothingIsStored() throws Exception {
        // Frozen with nothing stored: the job and the worker both stop without sending.
        Insider.Instance.sdkFrozen = true;
        SessionPayloadJobService service = startJob();
        await(() -> finished(service));
        runWorker();
        assertEquals(0, server.getRequestCount());
        assertTrue(logged("Insider", LogMessage.sessionPayloadServiceIsStopped.getText() + ": SDK is disabled"));
        assertTrue(logged("Insider", LogMessage.sessionPayloadWorkerStopped.getText() + ": SDK is disabled"));

        // Still frozen, but with a payload stored the job sends it.
        prefs.edit().putString(KEY, PAYLOAD).commit();
        SessionPayloadJobService sending = startJob();
        assertEquals(new JSONObject(PAYLOAD).toString(), server.takeRequest(5, SECONDS).getBody().readUtf8());
        await(() -> finished(sending));
    }

    @Test
    public void unparsablePayloadIsDroppedAndReported() throws Exception {
        prefs.edit().putString(KEY, "{not json").commit();
        SessionPayloadJobService service = startJob();
        await(() -> finished(service));

        assertEquals(0, server.getRequestCount());
        // The unparsable value is removed without a request, and its JSONException is recorded
        // once.
        assertFalse(prefs.contains(KEY));
        assertEquals(1, Insider.Instance.exceptions.size());
        assertTrue(Insider.Instance.exceptions.get(0) instanceof JSONException);
    }
}
