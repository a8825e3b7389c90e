/*
 * Produces a device identifier and a readable device description. getDeviceId first reads a value
 * cached in PreferenceUtil under the key sysCacheMap. When that is empty it falls back to getImei,
 * and only if that also yields nothing does getUUID create a random UUID and store it under the
 * same key, so later calls return it from the cache. Values found by getImei are not stored, so
 * they are looked up again on each call.
 */
package com.brilalin.review.appframe.httpmiddware;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.brilalin.review.appframe.permission.PermissionUtil;
import com.brilalin.review.appframe.utils.PreferenceUtil;

import java.util.UUID;

public class DeviceUtil {

    public static String getDeviceId(Application application) {
        String deviceId = PreferenceUtil.getInstance().getValue("sysCacheMap");
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = getImei(application);
            // getImei never returns null, so calling isEmpty here cannot throw.
            if (deviceId.isEmpty()) {
                deviceId = getUUID();
            }
        }
        return deviceId;
    }

    @SuppressLint("MissingPermission")
    public static String getImei(Context context) {
        String imei = "";
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(
                    Context.TELEPHONY_SERVICE);
            // Below Android 6.0 hasPermission is always true, so the telephony id is tried
            // whenever the service exists; otherwise the ANDROID_ID setting is used.
            if ((PermissionUtil.hasPermission(context, Manifest.permission.READ_PHONE_STATE)
                    && tm != null && !TextUtils.isEmpty(tm.getDeviceId()))) {
                imei = tm.getDeviceId();
            } else {
                imei = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            }

            // This one fixed ANDROID_ID value is discarded and treated as no id.
            if ("9774d56d682e549c".equals(imei)) {
                imei = "";
            }

        } catch (Exception e) {
            return "";
        }
        if (imei == null) {
            return "";
        }
        return imei;
    }

    public static String getUUID() {
        String uuid = UUID.randomUUID().toString();
        PreferenceUtil.getInstance().saveValue("sysCacheMap", uuid);
        return uuid;
    }

    public static String getDeviceInfo() {
        String MODEL = " MODEL: " + Build.MODEL;
        String RELEASE = ", VERSION.RELEASE: " + Build.VERSION.RELEASE;
        String DEVICE = ", DEVICE: " + Build.DEVICE;
        String DISPLAY = ", DISPLAY: " + Build.DISPLAY;
        String BRAND = ", BRAND: " + Build.BRAND;
        String BOARD = ", BOARD: " + Build.BOARD;

        return MODEL
                + RELEASE
                + DEVICE
                + DISPLAY
                + BRAND
                + BOARD;
    }
}
