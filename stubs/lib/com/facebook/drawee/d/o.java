/* Stand-in for Fresco's scaling utils and scale types (obfuscated names, not served on Maven Central under these names); a small working replacement for what this app calls. */
package com.facebook.drawee.d;

import android.widget.ImageView;

public final class o {

    private o() {
    }

    /**
     * Scale type; each maps to the ImageView.ScaleType closest to it.
     */
    public static final class b_2 {
        /** fitXY */
        public static final b_2 a = new b_2(ImageView.ScaleType.FIT_XY);
        /** fitStart */
        public static final b_2 b = new b_2(ImageView.ScaleType.FIT_START);
        /** fitCenter */
        public static final b_2 c_3 = new b_2(ImageView.ScaleType.FIT_CENTER);
        /** fitEnd */
        public static final b_2 d_3 = new b_2(ImageView.ScaleType.FIT_END);
        /** center */
        public static final b_2 e_3 = new b_2(ImageView.ScaleType.CENTER);
        /** centerInside */
        public static final b_2 f_3 = new b_2(ImageView.ScaleType.CENTER_INSIDE);
        /** centerCrop */
        public static final b_2 g_3 = new b_2(ImageView.ScaleType.CENTER_CROP);
        /** focusCrop: crops around the centre like centerCrop */
        public static final b_2 h_3 = new b_2(ImageView.ScaleType.CENTER_CROP);

        private final ImageView.ScaleType scaleType;

        private b_2(ImageView.ScaleType scaleType) {
            this.scaleType = scaleType;
        }

        public ImageView.ScaleType getImageViewScaleType() {
            return scaleType;
        }
    }
}
