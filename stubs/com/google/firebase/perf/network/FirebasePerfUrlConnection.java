// Stand-in for Firebase Performance's URL instrumentation (an AAR not served on Maven Central):
// no traces are recorded, the connection is handed back as it is.
package com.google.firebase.perf.network;

public final class FirebasePerfUrlConnection {
    private FirebasePerfUrlConnection() {}

    public static Object instrument(Object connection) {
        return connection;
    }
}
