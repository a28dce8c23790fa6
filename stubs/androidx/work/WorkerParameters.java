// Stand-in for AndroidX WorkManager's WorkerParameters: handed by WorkManager to the worker it creates.
package androidx.work;

public final class WorkerParameters {
    WorkerParameters() {
    }
}
