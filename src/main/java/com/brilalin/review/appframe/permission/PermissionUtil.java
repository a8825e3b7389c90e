/*
 * Wraps Android runtime permission checks and requests for activities and support fragments, plus
 * device checks for GPS, location services and cameras. permissionHandler either reports an
 * outcome to a PermissionCallback at once or asks the system. When it asks, the answer comes back
 * through the host's onRequestPermissionsResult, which can hand it to onRequestPermissionsResult
 * here so PermissionsManager clears its pending set before the callback fires. Below Android 6.0
 * every hasPermission check is true, so no request is ever made there.
 */
package com.brilalin.review.appframe.permission;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 动态申请权限
 */
@TargetApi(Build.VERSION_CODES.M)
public class PermissionUtil {

    /**
     * Request codes for callers to pass to permissionHandler and match in their own result
     * handler; onRequestPermissionsResult here does not read them.
     */
    public class PermissionCode {

        public static final int PERMISSION_RECORD = 65;
        public static final int PERMISSION_CAMERA = 66;
        public static final int PERMISSION_STORAGE = 67;
        public static final int PERMISSION_LOCATION = 68;
        public static final int PERMISSION_CALL = 69;
    }

    /**
     * requestCode is ignored; grantResults decides the outcome, and PermissionsManager hears of
     * the answered permissions.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions,
                                                  int[] grantResults, PermissionCallback callback) {
        // Runs before the callback so the answered permissions leave PermissionsManager's pending
        // set, and a new request made from the callback through PermissionsManager is not skipped
        // as still pending.
        PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);
        if (callback != null) {
            // An empty grantResults array (a dismissed or interrupted dialog) counts as denied.
            if (grantResults.length > 0 && allGranted(grantResults)) {
                callback.permissionGranted();
            } else {
                callback.permissionDenial();
            }
        }
    }

    /**
     * 检测给定的集合是否全部已被授权
     */
    private static boolean allGranted(int[] array) {
        // Returns true for an empty array, which is why onRequestPermissionsResult checks the
        // length first.
        for (int i : array) {
            if (i != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static boolean hasPermission(Context context, String permission) {
//        获取是否有权限
        if (sdkSupport()) {
            // Below Android 6.0 this returns true without any check, and checkSelfPermission, an
            // API 23 call, is reached only from 6.0 up.
            return true;
        } else {
            return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        }
    }


    /**
     * Activity 请求权限判断
     *
     * @param activity     activity
     * @param permission   permission
     * @param code         request code
     * @param permissionCb onPermission
     */
    public static void permissionHandler(Activity activity, String permission, int code,
                                         final PermissionCallback permissionCb) {
        // If the permission is held, the callback fires at once. If it is missing and a rationale
        // should be shown (the user denied before), denial is reported without asking. Otherwise
        // the system request is made and no callback runs here; the outcome arrives later in the
        // activity's onRequestPermissionsResult.
        if (PermissionUtil.hasPermission(activity, permission)) {
            permissionCb.permissionGranted();
        } else {
            if (activity.shouldShowRequestPermissionRationale(permission)) {
                permissionCb.permissionDenial();
            } else {
                activity.requestPermissions(new String[]{permission}, code);
            }
        }
    }

    /**
     * Activity 批量请求权限判断
     *
     * @param activity     activity
     * @param permissions  permission
     * @param code         request code
     * @param permissionCb onPermission
     */
    public static void permissionHandler(Activity activity, String[] permissions, int code,
                                         final PermissionCallback permissionCb) {
        // A null or empty array returns without calling the callback at all.
        if (permissions == null || permissions.length <= 0) {
            return;
        }
        List<String> permissionRequest = new ArrayList<>();
        boolean hasRequest = false;
        // Held permissions are skipped. The first missing one that wants a rationale ends the
        // whole call with a denial, and nothing is requested. Example: [CAMERA held, STORAGE never
        // asked] requests only STORAGE; [CAMERA wants rationale, STORAGE never asked] reports
        // denial and requests neither.
        for (int i = 0; i < permissions.length; i++) {
            if (PermissionUtil.hasPermission(activity, permissions[i])) {
            } else {
                if (activity.shouldShowRequestPermissionRationale(permissions[i])) {
                    permissionCb.permissionDenial();
                    return;
                } else {
                    permissionRequest.add(permissions[i]);
                    hasRequest = true;
                }
            }
        }
        // hasRequest is set exactly when an item is added, so both tests agree. With nothing
        // missing, granted is reported at once; otherwise the callback waits for the system
        // answer.
        if (hasRequest && permissionRequest.size() > 0) {
            activity.requestPermissions(permissionRequest.toArray(new String[permissionRequest.size()]),
                    code);
        } else {
            permissionCb.permissionGranted();
        }
    }

    /**
     * fragment 请求权限判断
     *
     * @param fragment     fragment
     * @param permissions  permission
     * @param code         request code
     * @param permissionCb onPermission
     */
    public static void permissionHandler(Fragment fragment, String[] permissions, int code,
                                         final PermissionCallback permissionCb) {
        if (permissions == null || permissions.length <= 0) {
            return;
        }
        List<String> permissionRequest = new ArrayList<>();
        boolean hasRequest = false;
        // Same flow as the Activity version, but rationale checks and the request go through the
        // fragment, so the answer arrives in the fragment's onRequestPermissionsResult; grant
        // checks use the fragment's host activity.
        for (int i = 0; i < permissions.length; i++) {
            if (PermissionUtil.hasPermission(fragment.getActivity(), permissions[i])) {
            } else {
                if (fragment.shouldShowRequestPermissionRationale(permissions[i])) {
                    permissionCb.permissionDenial();
                    return;
                } else {
                    permissionRequest.add(permissions[i]);
                    hasRequest = true;
                }
            }
        }
        if (hasRequest && permissionRequest.size() > 0) {
            fragment.requestPermissions(permissionRequest.toArray(new String[permissionRequest.size()]),
                    code);
        } else {
            permissionCb.permissionGranted();
        }
    }


    /**
     * 检查当前android版本
     *
     * @return true:小于6.0，false：不小于6.0
     */
    public static boolean sdkSupport() {
        // A true result makes hasPermission skip the runtime check entirely.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M;
    }

    /**
     * 检测GPS是否打开
     */
    public static boolean isOpenedGPS(Context mContext) {
        if (mContext == null) return false;

        LocationManager locationManager = (LocationManager) mContext
                .getSystemService(Context.LOCATION_SERVICE);

        // Only the GPS provider is consulted, so a setting that allows only network location gives
        // false.
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
            return true;
        return false;
    }

    /**
     * 判断系统的“位置服务”是否开启
     */
    public static boolean isLocationEnabled(Context context) {
        // From KitKat the LOCATION_MODE setting decides, and any mode other than off counts as
        // enabled. API 19 and 20 return inside the switch; later levels read the same setting
        // after it, so both paths give the same answer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int locationMode;
            try {
                switch (android.os.Build.VERSION.SDK_INT){
                    case android.os.Build.VERSION_CODES.KITKAT_WATCH:
                    case android.os.Build.VERSION_CODES.KITKAT:
                        locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
                        return locationMode != Settings.Secure.LOCATION_MODE_OFF;
                }

                locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);

            } catch (final Settings.SettingNotFoundException e) {
                // A missing setting is logged and treated as disabled.
                e.printStackTrace();
                return false;
            }
            return (locationMode != Settings.Secure.LOCATION_MODE_OFF);
        } else {
            // Before KitKat the allowed-providers list is used, and any non-empty list counts as
            // enabled.
            String locationProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            return !TextUtils.isEmpty(locationProviders);
        }

    }

    /**
     * 这个设备是否有指定朝向的摄像头
     */
    private static boolean hasCameraFacing(final int facing) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
            // no support for camera facing before Gingerbread
            return false;
        }

        // One CameraInfo is overwritten for each camera index; with no cameras the loop never runs
        // and the result is false.
        final int count = Camera.getNumberOfCameras();
        final Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < count; ++i) {
            Camera.getCameraInfo(i, info);
            if (facing == info.facing) {
                return true;
            }
        }
        return false;
    }

    /**
     * 这个设备是否有摄像头
     */
    public static boolean hasCameraSupport(Context context) {
        // FEATURE_CAMERA_ANY counts a camera facing any direction, including external ones.
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }

    /**
     * 这个设备是否有后置摄像头
     */
    public static boolean hasBackFacingCamera() {
        return hasCameraFacing(Camera.CameraInfo.CAMERA_FACING_BACK);
    }

    /**
     * 这个设备是否有前置摄像头
     */
    public static boolean hasFrontFacingCamera() {
        return hasCameraFacing(Camera.CameraInfo.CAMERA_FACING_FRONT);
    }
}
