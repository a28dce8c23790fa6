/*
 * Callback that receives a processed video file or the exception that stopped processing.
 */
package com.uxcam.internals;

import java.io.File;

public interface VideoProcessingCallback {
    void onSuccess(File result);

    void onFailure(Exception e);
}
