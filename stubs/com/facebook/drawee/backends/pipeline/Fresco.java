// Stand-in for Fresco's entry point (Fresco is an AAR not on Maven Central): the controller builder
// keeps the image URI and listener; no image pipeline decodes here.
package com.facebook.drawee.backends.pipeline;

import android.net.Uri;

import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.interfaces.DraweeController;

public final class Fresco {
    private Fresco() {}

    public static PipelineDraweeControllerBuilder newDraweeControllerBuilder() {
        return new PipelineDraweeControllerBuilder();
    }

    public static class PipelineDraweeControllerBuilder {
        private Uri uri;
        private ControllerListener<?> listener;

        public PipelineDraweeControllerBuilder setUri(Uri uri) {
            this.uri = uri;
            return this;
        }

        public PipelineDraweeControllerBuilder setControllerListener(ControllerListener<?> listener) {
            this.listener = listener;
            return this;
        }

        public DraweeController build() {
            final Uri controllerUri = uri;
            return () -> controllerUri;
        }
    }
}
