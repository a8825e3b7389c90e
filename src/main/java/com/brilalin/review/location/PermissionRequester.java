/*
 * Holds an activity and asks, through PermissionUtil, for the four listed permissions in one
 * request tagged with the PERMISSION_LOCATION code, reporting to the given callback.
 */
package com.brilalin.review.location;

import android.Manifest;
import android.app.Activity;

import com.brilalin.review.appframe.permission.PermissionCallback;
import com.brilalin.review.appframe.permission.PermissionUtil;

/**
 * 申请定位及其所需的权限(定位、设备信息、存储)
 */
public class PermissionRequester {

    private static final String[] PERMISSIONS = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private Activity activity;

    public PermissionRequester(Activity activity) {
        this.activity = activity;
    }

    /**
     * 结果由 activity 的 onRequestPermissionsResult 交给 PermissionUtil 回调
     */
    public void request(PermissionCallback callback) {
        // The code lets the result be matched to this request when it comes back.
        PermissionUtil.permissionHandler(activity, PERMISSIONS,
                PermissionUtil.PermissionCode.PERMISSION_LOCATION, callback);
    }
}
