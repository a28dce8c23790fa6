// Stand-in for AndroidX core's ActivityCompat (an AAR not served on Maven Central).
package androidx.core.app;

import androidx.core.content.ContextCompat;

public class ActivityCompat extends ContextCompat {
    protected ActivityCompat() {}
}
