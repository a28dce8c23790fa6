package com.uxcam.internals;

import java.io.File;

/** Where a remuxed video goes and whether it is encrypted afterwards. */
public final class VideoSettings {

    public final File outputFile;
    public final boolean encrypt;

    public VideoSettings(File outputFile, boolean encrypt) {
        this.outputFile = outputFile;
        this.encrypt = encrypt;
    }
}
