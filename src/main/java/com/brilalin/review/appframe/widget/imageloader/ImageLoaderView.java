package com.brilalin.review.appframe.widget.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.d.o;
import com.facebook.drawee.e.b_2;
import com.facebook.imagepipeline.core.ImagePipeline;

/**
 * Image view configured by the img_* XML attributes. Shows a drawable resource, or loads a url
 * through the image pipeline with the placeholder and failure images from the attributes.
 */
public class ImageLoaderView extends AppCompatImageView {

    private final b_2 builder;
    // the url whose result may still be shown; a newer request or a resource replaces it
    private String currentUrl;

    public ImageLoaderView(Context context) {
        this(context, null);
    }

    public ImageLoaderView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        builder = ImageDraweeHierarchy.inflateBuilder(context, attrs);
        // When p() gives null, setScaleType is skipped and the view keeps its own scale type.
        o.b_2 scaleType = builder.p();
        if (scaleType != null) {
            setScaleType(scaleType.getImageViewScaleType());
        }
    }

    /**
     * 显示资源图片
     */
    public void setImageByResourse(int resId) {
        // Cleared so a url fetch still running cannot overwrite this resource.
        currentUrl = null;
        setImageResource(resId);
    }

    /**
     * 加载网络图片：先显示占位图，成功显示图片，失败显示失败图
     */
    public void setImageByUrl(final String url) {
        // Set before fetching, so callbacks for any earlier url are ignored.
        currentUrl = url;
        setImageDrawable(builder.h());
        Fresco.c().fetch(url, new ImagePipeline.Callback() {
            @Override
            public void onSuccess(Bitmap bitmap) {
                // a recycled view may have been given another image meanwhile
                if (TextUtils.equals(url, currentUrl)) {
                    setImageBitmap(bitmap);
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                // A failure for an outdated url is ignored too, leaving the newer image in place.
                if (TextUtils.equals(url, currentUrl)) {
                    setImageDrawable(builder.l());
                }
            }
        });
    }
}
