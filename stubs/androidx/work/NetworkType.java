// Stand-in for AndroidX WorkManager's NetworkType: the network a request asks for.
package androidx.work;

public enum NetworkType {
    NOT_REQUIRED,
    CONNECTED
}
