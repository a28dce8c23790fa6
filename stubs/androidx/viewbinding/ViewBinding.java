// Stand-in for AndroidX ViewBinding (an AAR not served on Maven Central).
package androidx.viewbinding;

import android.view.View;

public interface ViewBinding {
    View getRoot();
}
