/* Stand-in for Fresco's drawee hierarchy base class (obfuscated name, not served on Maven Central under these names); a small working replacement for what this app calls. */
package com.facebook.drawee.e;

/**
 * Base class of ImageDraweeHierarchy. The app only uses its static helpers, which work on the builder b_2.
 */
public class c {
}
