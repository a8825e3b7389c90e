/* Stand-in for Fresco's rounding params (obfuscated name, not served on Maven Central under these names); a small working replacement for what this app calls. */
package com.facebook.drawee.e;

/**
 * Rounding parameters: circle, overlay colour, border and corner radii. Setters return this.
 */
public class e {

    private boolean roundAsCircle;
    private int overlayColor;
    private float borderWidth;
    private int borderColor;
    private float padding;
    // 左上、右上、右下、左下
    private final float[] cornersRadii = new float[4];

    /** round as circle */
    public e a(boolean roundAsCircle) {
        this.roundAsCircle = roundAsCircle;
        return this;
    }

    /** overlay colour */
    public e a(int overlayColor) {
        this.overlayColor = overlayColor;
        return this;
    }

    /** border width */
    public e a(float width) {
        this.borderWidth = width;
        return this;
    }

    /** border colour */
    public e b(int color) {
        this.borderColor = color;
        return this;
    }

    /** border padding */
    public e b(float padding) {
        this.padding = padding;
        return this;
    }

    /** corner radii: top left, top right, bottom right, bottom left */
    public e a(float topLeft, float topRight, float bottomRight, float bottomLeft) {
        cornersRadii[0] = topLeft;
        cornersRadii[1] = topRight;
        cornersRadii[2] = bottomRight;
        cornersRadii[3] = bottomLeft;
        return this;
    }
}
