package com.brilalin.review.location;

import com.baidu.location.BDLocation;

/**
 * 定位回调
 */
public interface LocationCallback {

    /**
     * 定位数据通知
     */
    void onLocation(BDLocation location);

    /**
     * 定位错误通知
     */
    void onLocationError(BDLocation location, String error);
}
