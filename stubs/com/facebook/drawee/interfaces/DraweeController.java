// Stand-in for Fresco's DraweeController: what a controller builder builds.
package com.facebook.drawee.interfaces;

import android.net.Uri;

public interface DraweeController {
    Uri getUri();
}
