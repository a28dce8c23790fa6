// Stand-in for AndroidX AppCompatActivity (an AAR not served on Maven Central): a platform Activity
// whose support fragment manager is the platform's FragmentManager.
package androidx.appcompat.app;

import android.app.Activity;
import android.app.FragmentManager;

public class AppCompatActivity extends Activity {
    public FragmentManager getSupportFragmentManager() {
        return getFragmentManager();
    }
}
