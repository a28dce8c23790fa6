// Stand-in for AndroidX biometric's BiometricManager (an AAR not served on Maven Central): the platform's own BiometricManager.
package androidx.biometric;

import android.content.Context;

public class BiometricManager {
    private final android.hardware.biometrics.BiometricManager platform;

    private BiometricManager(android.hardware.biometrics.BiometricManager platform) {
        this.platform = platform;
    }

    public static BiometricManager from(Context context) {
        return new BiometricManager(context.getSystemService(android.hardware.biometrics.BiometricManager.class));
    }

    /** 0 (success) when biometrics can be used; the platform's error code otherwise. */
    @SuppressWarnings("deprecation")
    public int canAuthenticate() {
        return platform == null ? android.hardware.biometrics.BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE
                : platform.canAuthenticate();
    }
}
