/* Stand-in for Fresco's image info interface (obfuscated name, not served on Maven Central under these names); a small working replacement for what this app calls. */
package com.facebook.imagepipeline.h;

/**
 * Size of a loaded image.
 */
public interface f {

    int getWidth();

    int getHeight();
}
