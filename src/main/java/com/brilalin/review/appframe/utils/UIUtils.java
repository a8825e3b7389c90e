/*
 * Returns this app's versionCode from its own package info, or 0 when the package lookup throws.
 */
package com.brilalin.review.appframe.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class UIUtils {

    /**
     * 清单中的versionCode，取不到时返回0
     */
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
