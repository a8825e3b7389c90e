/*
 * Lays the view out full screen and hides the navigation bar with sticky immersive flags, using a
 * separate flag value on API levels strictly between Honeycomb and KitKat.
 */
package com.brilalin.review.appframe.utils;

import android.os.Build;
import android.view.View;

public class SystemUIUtils {

    public static final int SYSTEM_UI_FLAG_IMMERSIVE_GESTURE_ISOLATED = 0x00004000;

    public static void setStickFullScreen(View v) {
        // In this range the view's flags are replaced by the single value 8; every other level,
        // including Honeycomb and earlier, ORs the flags into the view's current ones instead.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB &&
                Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            v.setSystemUiVisibility(8);
        } else {
            // 添加 SYSTEM_UI_FLAG_LAYOUT_STABLE 有什么用呢？
            // 查了下 SYSTEM_UI_FLAG_LAYOUT_STABLE 好像为了保持Activity的布局大小不变。
            v.setSystemUiVisibility(v.getSystemUiVisibility()
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | SYSTEM_UI_FLAG_IMMERSIVE_GESTURE_ISOLATED
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
    }
}
