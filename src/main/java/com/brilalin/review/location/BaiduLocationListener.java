/*
 * Turns each fix from the Baidu location SDK into either a success or an error for one
 * LocationCallback. A fix counts as an error when it is null, carries one of several failure
 * codes, is an offline result with no address text, has both coordinates equal to
 * Double.MIN_VALUE, or has a code outside the accepted set. An error sends the chosen message to
 * onLocationError; otherwise the fix goes to onLocation. Diagnostic messages from the SDK are only
 * logged.
 */
package com.brilalin.review.location;

import android.text.TextUtils;
import android.util.Log;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;

public class BaiduLocationListener extends BDAbstractLocationListener {

    private LocationCallback callback;
    /**
     * Holds only the message for the fix being handled. It is reset at the start of every
     * onReceiveLocation, so a non-empty value after the branch chain means failure.
     */
    private String locationMessage = null;

    /**
     * 定位监听，结果交给回调处理
     *
     * @param callback 定位结果回调
     */
    public BaiduLocationListener(LocationCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onReceiveLocation(BDLocation location) {
        locationMessage = null;

        // 定位获取失败
        if (location == null) {
            locationMessage = "百度定位失败! 无法获取定位信息";

        } else if (location.getLocType() == 167) {
            locationMessage = "百度地图服务端网络定位失败";
        } else if (location.getLocType() == 63) {
            locationMessage = "网络不通导致定位失败，请检查网络是否通畅";

        } else if (location.getLocType() == 62) {
            locationMessage = "无法获取有效定位依据导致定位失败，一般是由于手机的原因，处于飞行模式下一般会造成这种结果，可以试着重启手机";

        } else if (location.getLocType() == 66) {
            // 离线定位成功，但没有地址信息时按错误处理
            if (TextUtils.isEmpty(location.getLocationDescribe())
                    && TextUtils.isEmpty(location.getAddrStr())) {
                locationMessage = "由于手机网络不通，会请求定位SDK内部的离线定位策略，成功了但离线下无地址信息，请检查网络是否通畅";

            }

        } else if (location.getLocType() == 67) {
            locationMessage = "由于手机网络不通，会请求定位SDK内部的离线定位策略但失败了，请检查网络是否通畅";
        } else if (location.getLocType() == 68) {
            // 没有地址信息时按错误处理
            if (TextUtils.isEmpty(location.getLocationDescribe())
                    && TextUtils.isEmpty(location.getAddrStr())) {
                locationMessage = "网络连接失败时，基站离线定位时，无地址信息，请检查网络是否通畅";
            }
        } else if (isNullIsland(location)) {
            // 坐标无效，把经纬度作为错误信息返回
            locationMessage = new StringBuilder("Latitude ").append(location.getLatitude()).append(" Longitude ")
                    .append(location.getLongitude()).toString();
        } else if (location.getLocType() == 61 ||
                location.getLocType() == 161
                || location.getLocType() == 65
                || location.getLocType() == 66) {

        } else {
            locationMessage = "未知错误";
        }
        if (!TextUtils.isEmpty(locationMessage)) {
            // With a null callback the result is dropped silently, and a null location reaches
            // onLocationError as null.
            if (callback != null) {
                callback.onLocationError(location, locationMessage);
            }
        } else {
            if (callback != null) {
                callback.onLocation(location);
            }
        }
    }

    @Override
    public void onLocDiagnosticMessage(int locType, int diagnosticType, String diagnosticMessage) {
        super.onLocDiagnosticMessage(locType, diagnosticType, diagnosticMessage);
        Log.i("Location", "locType  " + locType + "  diagnosticType  " + diagnosticType + "  diagnosticMessage  " + diagnosticMessage);
    }

    /**
     * 是否为无效坐标（经纬度均为Double.MIN_VALUE）
     */
    private boolean isNullIsland(BDLocation location) {
        return Double.MIN_VALUE == location.getLatitude() && Double.MIN_VALUE == location.getLongitude();
    }
}
