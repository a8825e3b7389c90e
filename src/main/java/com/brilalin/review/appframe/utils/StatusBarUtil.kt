/*
 * Switches the status bar to dark icons by adding the light-status-bar flag to the decor view's
 * current system UI flags, leaving the other flags already set in place.
 */
package com.brilalin.review.appframe.utils

import android.app.Activity
import android.os.Build
import android.view.View

object StatusBarUtil {

    /**
     * 状态栏图标改为深色(适配浅色背景)，6.0以下系统不支持
     */
    fun showLightStatusBarIcon(activity: Activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val decorView = activity.window.decorView
            decorView.systemUiVisibility = decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
    }
}
