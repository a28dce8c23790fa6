// Stand-in for AndroidX WorkManager's ListenableWorker: the worker's context and its Result.
package androidx.work;

import android.content.Context;

public abstract class ListenableWorker {
    private final Context appContext;

    public ListenableWorker(Context appContext, WorkerParameters workerParams) {
        // workerParams is dropped here, while AndroidX keeps it for getId and getInputData.
        this.appContext = appContext;
    }

    public final Context getApplicationContext() {
        return appContext;
    }

    public abstract static class Result {
        private static final Result SUCCESS = new Result() {
            @Override
            public String toString() {
                return "SUCCESS";
            }
        };

        Result() {
        }

        public static Result success() {
            return SUCCESS;
        }
    }
}
