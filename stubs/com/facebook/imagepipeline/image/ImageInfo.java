// Stand-in for Fresco's ImageInfo (Fresco is an AAR not on Maven Central).
package com.facebook.imagepipeline.image;

public interface ImageInfo {
    int getWidth();

    int getHeight();
}
