/* Stand-in for Fresco's drawee hierarchy builder (obfuscated name, not served on Maven Central under these names); a small working replacement for what this app calls. */
package com.facebook.drawee.e;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.facebook.drawee.d.o;

/**
 * Collects the drawables, scale types and rounding of an image view. Setters return the builder.
 */
public class b_2 {

    private final Resources resources;

    /**
     * No defaults are filled in: the fade starts at 0 and every scale type at null, unlike
     * Fresco's builder, which starts with a 300 ms fade and centerCrop for the actual image.
     */
    private int fadeDuration;
    private float desiredAspectRatio;

    private Drawable placeholderImage;
    private o.b_2 placeholderImageScaleType;
    private Drawable retryImage;
    private o.b_2 retryImageScaleType;
    private Drawable failureImage;
    private o.b_2 failureImageScaleType;
    private Drawable progressBarImage;
    private o.b_2 progressBarImageScaleType;
    private o.b_2 actualImageScaleType;
    private Drawable background;
    private Drawable overlay;
    private Drawable pressedStateOverlay;
    private e roundingParams;

    public b_2(Resources resources) {
        this.resources = resources;
    }

    /** placeholder image */
    public b_2 a(Drawable placeholderDrawable) {
        this.placeholderImage = placeholderDrawable;
        return this;
    }

    /** placeholder image scale type */
    public b_2 a(o.b_2 scaleType) {
        this.placeholderImageScaleType = scaleType;
        return this;
    }

    /** fade duration in ms */
    public b_2 a(int fadeDuration) {
        this.fadeDuration = fadeDuration;
        return this;
    }

    /** view aspect ratio */
    public b_2 a(float desiredAspectRatio) {
        this.desiredAspectRatio = desiredAspectRatio;
        return this;
    }

    /** rounding params */
    public b_2 a(e roundingParams) {
        this.roundingParams = roundingParams;
        return this;
    }

    /** retry image */
    public b_2 b(Drawable retryDrawable) {
        this.retryImage = retryDrawable;
        return this;
    }

    /** retry image scale type */
    public b_2 b(o.b_2 scaleType) {
        this.retryImageScaleType = scaleType;
        return this;
    }

    /** failure image */
    public b_2 c(Drawable failureDrawable) {
        this.failureImage = failureDrawable;
        return this;
    }

    /** failure image scale type */
    public b_2 c(o.b_2 scaleType) {
        this.failureImageScaleType = scaleType;
        return this;
    }

    /** progress bar image */
    public b_2 d(Drawable progressBarDrawable) {
        this.progressBarImage = progressBarDrawable;
        return this;
    }

    /** progress bar image scale type */
    public b_2 d(o.b_2 scaleType) {
        this.progressBarImageScaleType = scaleType;
        return this;
    }

    /** actual image scale type */
    public b_2 e(o.b_2 scaleType) {
        this.actualImageScaleType = scaleType;
        return this;
    }

    /** background */
    public b_2 e(Drawable background) {
        this.background = background;
        return this;
    }

    /** overlay */
    public b_2 f(Drawable overlay) {
        this.overlay = overlay;
        return this;
    }

    /** pressed state overlay */
    public b_2 g(Drawable drawable) {
        this.pressedStateOverlay = drawable;
        return this;
    }

    /** placeholder image, may be null */
    public Drawable h() {
        return placeholderImage;
    }

    /** progress bar image, may be null */
    public Drawable j() {
        return progressBarImage;
    }

    /** failure image, may be null */
    public Drawable l() {
        return failureImage;
    }

    /** actual image scale type, may be null */
    public o.b_2 p() {
        return actualImageScaleType;
    }

    /** rounding params, may be null */
    public e r() {
        return roundingParams;
    }
}
