/*
 * Returns this app's versionName from its own package info, fetched with flags 0, or an empty
 * string when the package lookup throws.
 */
package com.brilalin.review.appframe.httpmiddware;

import android.content.Context;
import android.content.pm.PackageManager;

public class PackageUtil {

    /**
     * 清单中的versionName，取不到时返回空串
     */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
