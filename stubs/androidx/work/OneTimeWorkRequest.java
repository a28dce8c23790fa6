// Stand-in for AndroidX WorkManager's OneTimeWorkRequest: the worker class, constraints and initial delay.
package androidx.work;

import java.util.concurrent.TimeUnit;

public final class OneTimeWorkRequest {
    final Class<? extends ListenableWorker> workerClass;
    final Constraints constraints;
    final long initialDelayMillis;

    OneTimeWorkRequest(Builder builder) {
        workerClass = builder.workerClass;
        constraints = builder.constraints;
        initialDelayMillis = builder.initialDelayMillis;
    }

    public static final class Builder {
        private final Class<? extends ListenableWorker> workerClass;
        private Constraints constraints = new Constraints.Builder().build();
        private long initialDelayMillis;

        public Builder(Class<? extends ListenableWorker> workerClass) {
            this.workerClass = workerClass;
        }

        public Builder setConstraints(Constraints constraints) {
            this.constraints = constraints;
            return this;
        }

        public Builder setInitialDelay(long duration, TimeUnit timeUnit) {
            initialDelayMillis = timeUnit.toMillis(duration);
            return this;
        }

        /**
         * No id is given here, unlike AndroidX, where each built request gets a fresh UUID as its
         * id.
         */
        public OneTimeWorkRequest build() {
            return new OneTimeWorkRequest(this);
        }
    }
}
