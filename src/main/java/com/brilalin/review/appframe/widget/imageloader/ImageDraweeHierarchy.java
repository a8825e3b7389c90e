/*
 * Turns the ImageLoaderView XML attributes of a view into settings on a b_2 built from the
 * context's Resources. inflateBuilder creates the builder and hands it to updateBuilder. That
 * method walks only the attributes actually present and passes drawables from loadDrawable and
 * scale types from getScaleType to builder methods. It keeps the progress rotation interval and
 * the corner rounding in locals, and applies them once after the loop. With null attrs, the
 * builder comes back as it was created.
 */
package com.brilalin.review.appframe.widget.imageloader;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.brilalin.review.appframe.R;
import com.facebook.drawee.d.o;
import com.facebook.drawee.e.b_2;
import com.facebook.drawee.e.c;
import com.facebook.drawee.e.e;

public class ImageDraweeHierarchy extends c {

    public static b_2 inflateBuilder(Context context, @Nullable AttributeSet attrs) {
//        通过 Resources 创建一个 DraweeHierarchyBuilder
        Resources resources = context.getResources();
        b_2 builder = new b_2(resources);

//        更新 builder
        return updateBuilder(builder, context, attrs);
    }

    @Nullable
    private static Drawable loadDrawable(Context context, TypedArray attributes, int attr) {

        // An attribute with no resource reference reads as id 0 and gives null, and that null is
        // passed straight on to the builder method.
        int resId = attributes.getResourceId(attr, 0);
        if (resId == 0) {
            return null;
        }
        return context.getResources().getDrawable(resId);
    }

    public static b_2 updateBuilder(b_2 builder, Context context, @Nullable AttributeSet attrs) {

        // A radius of 0 means no per-corner radii are applied at all; the corner flags hold 1 or 0
        // and start at 1, so setting only a radius rounds every corner.
        int rounding = 0;   // 圆角半径
        // 左上、右上、右下、左下 默认为圆角
        int roundTopLeft = 1;
        int roundTopRight = 1;
        int roundBottomRight = 1;
        int roundBottomLeft = 1;

        // progressBar 是否自动旋转，自动旋转间隔。若为 0，则表示不自动旋转
        int progressBarRotateIntervalMilli = 0;
        TypedArray attributes;
        // With null attrs the loop is skipped; the steps after it then do nothing, because the
        // interval and radius are still 0.
        if (null != attrs) {
            attributes = context.obtainStyledAttributes(attrs, R.styleable.ImageLoaderView);
            try {
//               根据 XML 属性配置 builder
                int count = attributes.getIndexCount();
                // getIndexCount covers only attributes given a value in the XML or style, so
                // attributes that were not set leave the builder untouched.
                for (int i = 0; i < count; ++i) {
                    int attr = attributes.getIndex(i);
                    if (attr == R.styleable.ImageLoaderView_img_actualImageScaleType) {
                        // Builder method names are overloaded by argument type, e.g. e takes a
                        // scale type here and a drawable for the background image below, so the
                        // argument type decides which overload runs.
                        builder.e(getScaleType(attributes, attr));
                    } else if (attr == R.styleable.ImageLoaderView_img_placeholderImage) {
                        builder.a(loadDrawable(context, attributes, attr));
                    } else if (attr == R.styleable.ImageLoaderView_img_pressedStateOverlayImage) {
                        builder.g(loadDrawable(context, attributes, attr));
                    } else if (attr == R.styleable.ImageLoaderView_img_progressBarImage) {
                        builder.d(loadDrawable(context, attributes, attr));
                    } else if (attr == R.styleable.ImageLoaderView_img_fadeDuration) {
                        builder.a(attributes.getInt(attr, 0));
                    } else if (attr == R.styleable.ImageLoaderView_img_viewAspectRatio) {
                        builder.a(attributes.getFloat(attr, 0));
                    } else if (attr == R.styleable.ImageLoaderView_img_placeholderImageScaleType) {
                        builder.a(getScaleType(attributes, attr));
                    } else if (attr == R.styleable.ImageLoaderView_img_retryImage) {
                        builder.b(loadDrawable(context, attributes, attr));
                    } else if (attr == R.styleable.ImageLoaderView_img_retryImageScaleType) {
                        builder.b(getScaleType(attributes, attr));
                    } else if (attr == R.styleable.ImageLoaderView_img_failureImage) {
                        builder.c(loadDrawable(context, attributes, attr));
                    } else if (attr == R.styleable.ImageLoaderView_img_failureImageScaleType) {
                        builder.c(getScaleType(attributes, attr));
                    } else if (attr == R.styleable.ImageLoaderView_img_progressBarImageScaleType) {
                        builder.d(getScaleType(attributes, attr));
                    } else if (attr == R.styleable.ImageLoaderView_img_progressBarAutoRotateInterval) {
                        // Only recorded here; it is applied after the loop, so the wrap uses
                        // whichever progress image was set, whatever the attribute order.
                        progressBarRotateIntervalMilli = attributes.getInteger(attr, progressBarRotateIntervalMilli);
                    } else if (attr == R.styleable.ImageLoaderView_img_backgroundImage) {
                        builder.e(loadDrawable(context, attributes, attr));
                    } else if (attr == R.styleable.ImageLoaderView_img_overlayImage) {
                        builder.f(loadDrawable(context, attributes, attr));
                    } else if (attr == R.styleable.ImageLoaderView_img_roundAsCircle) {
                        // getRoundingParams is called for each rounding attribute, so all of them
                        // act on the object that builder.r() returns.
                        getRoundingParams(builder).a(attributes.getBoolean(attr, false));
                    } else if (attr == R.styleable.ImageLoaderView_img_roundedCornerRadius) {
                        rounding = attributes.getDimensionPixelSize(attr, rounding);
                    } else if (attr == R.styleable.ImageLoaderView_img_roundTopLeft) {
                        // Corner flags are stored as 1 or 0 and only take effect when a positive
                        // radius is also set.
                        roundTopLeft = attributes.getBoolean(attr, roundTopLeft > 0) ? 1 : 0;
                    } else if (attr == R.styleable.ImageLoaderView_img_roundTopRight) {
                        roundTopRight = attributes.getBoolean(attr, roundTopRight > 0) ? 1 : 0;
                    } else if (attr == R.styleable.ImageLoaderView_img_roundBottomLeft) {
                        roundBottomLeft = attributes.getBoolean(attr, roundBottomLeft > 0) ? 1 : 0;
                    } else if (attr == R.styleable.ImageLoaderView_img_roundBottomRight) {
                        roundBottomRight = attributes.getBoolean(attr, roundBottomRight > 0) ? 1 : 0;
                    } else if (attr == R.styleable.ImageLoaderView_img_roundWithOverlayColor) {
                        getRoundingParams(builder).a(attributes.getColor(attr, 0));
                    } else if (attr == R.styleable.ImageLoaderView_img_roundingBorderWidth) {
                        getRoundingParams(builder).a((float) attributes.getDimensionPixelSize(attr, 0));
                    } else if (attr == R.styleable.ImageLoaderView_img_roundingBorderColor) {
                        getRoundingParams(builder).b(attributes.getColor(attr, 0));
                    } else if (attr == R.styleable.ImageLoaderView_img_roundingBorderPadding) {
                        getRoundingParams(builder).b((float) attributes.getDimensionPixelSize(attr, 0));
                    }
                }
            } finally {
                // Placed in finally so the TypedArray is released even when getScaleType throws
                // for an unknown value.
                attributes.recycle();
            }
        }

//       设置 progressDrawable 自动旋转
        if (null != builder.j() && progressBarRotateIntervalMilli > 0) {
            builder.d(new com.facebook.drawee.d.b_2(builder.j(), progressBarRotateIntervalMilli));
        }

//        设置圆角矩形
        if (rounding > 0) {
            // Example: a radius of 12 px with roundTopLeft false gives radii 0, 12, 12, 12, in the
            // order top-left, top-right, bottom-right, bottom-left.
            getRoundingParams(builder).a(
                    roundTopLeft > 0 ? rounding : 0,
                    roundTopRight > 0 ? rounding : 0,
                    roundBottomRight > 0 ? rounding : 0,
                    roundBottomLeft > 0 ?
                            rounding :
                            0);
        }
        return builder;
    }

    @Nullable
    private static o.b_2 getScaleType(TypedArray attributes, int attr) {
        // -1 yields null, 0 to 7 map to the eight o.b_2 constants in order, and any other value,
        // including the -2 fallback, throws RuntimeException.
        switch (attributes.getInt(attr, -2)) {
            case -1:
//                没有缩放类型
                return null;
            case 0:
                return o.b_2.a;
            case 1:
                return o.b_2.b;
            case 2:
                return o.b_2.c_3;
            case 3:
                return o.b_2.d_3;
            case 4:
                return o.b_2.e_3;
            case 5:
                return o.b_2.f_3;
            case 6:
                return o.b_2.g_3;
            case 7:
                return o.b_2.h_3;
            default:
//                No ScaleType
                throw new RuntimeException("XML attribute not specified!");
        }
    }

    /**
     * Reads builder.r(), first handing a new e to builder.a when it is null, so the first rounding
     * attribute creates it and later ones reuse what builder.r() returns.
     */
    private static e getRoundingParams(b_2 builder) {
        if (builder.r() == null) {
            builder.a(new e());
        }
        return builder.r();
    }


}
