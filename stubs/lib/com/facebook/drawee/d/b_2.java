/* Stand-in for Fresco's auto-rotating drawable (obfuscated name, not served on Maven Central under these names); a small working replacement for what this app calls. */
package com.facebook.drawee.d;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

/**
 * Wraps a drawable and keeps turning it around its centre, one full turn every interval ms.
 * Frames are scheduled through the drawable callback, so it turns only while attached to a view.
 */
public class b_2 extends Drawable implements Runnable {

    private static final int FRAME_INTERVAL_MS = 20;

    private final Drawable drawable;
    private final int interval;
    private float rotationAngle;
    private boolean frameScheduled;

    public b_2(Drawable drawable, int interval) {
        this.drawable = drawable;
        this.interval = interval;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        int saveCount = canvas.save();
        canvas.rotate(rotationAngle, bounds.exactCenterX(), bounds.exactCenterY());
        drawable.draw(canvas);
        canvas.restoreToCount(saveCount);
        if (!frameScheduled && interval > 0 && getCallback() != null) {
            frameScheduled = true;
            scheduleSelf(this, SystemClock.uptimeMillis() + FRAME_INTERVAL_MS);
        }
    }

    @Override
    public void run() {
        frameScheduled = false;
        rotationAngle = (rotationAngle + 360f * FRAME_INTERVAL_MS / interval) % 360f;
        invalidateSelf();
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        drawable.setBounds(bounds);
    }

    @Override
    public int getIntrinsicWidth() {
        return drawable.getIntrinsicWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return drawable.getIntrinsicHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        drawable.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        drawable.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return drawable.getOpacity();
    }
}
