/*
 * Defines what every MVP view must offer: loading indicator control, an Activity context and a
 * LifecycleOwner.
 */
package com.brilalin.review.appframe.base;

import android.app.Activity;
import android.arch.lifecycle.LifecycleOwner;

/**
 * MVP中View的基础契约
 */
public interface BaseView {

    void showLoading();

    void hideLoading();

    Activity getCtx();

    /**
     * 请求随此生命周期释放
     */
    LifecycleOwner getLifecycleOwner();
}
