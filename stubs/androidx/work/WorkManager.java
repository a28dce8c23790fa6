// Stand-in for AndroidX WorkManager: runs each unique work's worker on a background thread after its initial delay; KEEP ignores work enqueued while the same name is pending.
package androidx.work;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class WorkManager {
    private static final String TAG = "WorkManager";
    private static WorkManager instance;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Set<String> pending = new HashSet<>();

    private WorkManager(Context context) {
        this.context = context;
    }

    /** One WorkManager per application. */
    public static synchronized WorkManager getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new WorkManager(app);
        }
        return instance;
    }

    public void enqueueUniqueWork(String uniqueWorkName, ExistingWorkPolicy policy, OneTimeWorkRequest request) {
        synchronized (pending) {
            if (policy == ExistingWorkPolicy.KEEP && !pending.add(uniqueWorkName)) {
                return;
            }
        }
        // Constraints are never consulted and nothing outlives the process here, unlike AndroidX
        // WorkManager, which waits for the required network and persists work in its database.
        handler.postDelayed(() -> executor.execute(() -> run(uniqueWorkName, request)), request.initialDelayMillis);
    }

    private void run(String uniqueWorkName, OneTimeWorkRequest request) {
        try {
            Worker worker = (Worker) request.workerClass
                    .getConstructor(Context.class, WorkerParameters.class)
                    .newInstance(context, new WorkerParameters());
            Log.i(TAG, "Worker result " + worker.doWork() + " for " + uniqueWorkName);
        } catch (Exception e) {
            Log.e(TAG, "Worker failed for " + uniqueWorkName, e);
        } finally {
            synchronized (pending) {
                pending.remove(uniqueWorkName);
            }
        }
    }
}
