// Stand-in for AndroidX WorkManager's ExistingWorkPolicy: KEEP ignores new work while the same unique work is pending.
package androidx.work;

public enum ExistingWorkPolicy {
    KEEP
}
