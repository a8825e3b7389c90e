/* Stand-in for Fresco's entry point (obfuscated member names, not served on Maven Central under these names); a small working replacement for what this app calls. */
package com.facebook.drawee.backends.pipeline;

import com.facebook.imagepipeline.core.ImagePipeline;

public final class Fresco {

    private static ImagePipeline imagePipeline;

    private Fresco() {
    }

    /**
     * The shared image pipeline, created on first use.
     */
    public static synchronized ImagePipeline c() {
        if (imagePipeline == null) {
            imagePipeline = new ImagePipeline();
        }
        return imagePipeline;
    }
}
