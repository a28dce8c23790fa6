// Stand-in for Fresco's ControllerListener (Fresco is an AAR not on Maven Central).
package com.facebook.drawee.controller;

import android.graphics.drawable.Animatable;

public interface ControllerListener<INFO> {
    void onFinalImageSet(String id, INFO imageInfo, Animatable animatable);
}
