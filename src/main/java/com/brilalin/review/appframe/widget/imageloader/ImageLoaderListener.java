package com.brilalin.review.appframe.widget.imageloader;

import android.graphics.drawable.Animatable;

import com.facebook.imagepipeline.h.f;

/**
 * Callbacks for the outcome of an image load, reported with the image id.
 */
public interface ImageLoaderListener {
    	/**
     * 图片加载成功
     *
     * @param id 图片id
     * @param imageInfo 图片详情
     * @param animatable 动画对象
     */
    void onSuccess(String id, f imageInfo, Animatable animatable);

    /**
     * 图片加载失败
     *
     * @param id 图片id
     * @param throwable 失败信息
     */
    void onFailure(String id, Throwable throwable);
}
