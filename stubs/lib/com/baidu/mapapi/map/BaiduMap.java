/* Stand-in for Baidu map SDK's BaiduMap (not served on Maven Central); a plain replacement that records what this app sets, without rendering. */
package com.baidu.mapapi.map;

/**
 * Map state of one MapView: own-location layer, indoor map, own location and map status.
 */
public final class BaiduMap {

    private boolean myLocationEnabled;
    private boolean indoorEnable;
    private MyLocationData locationData;
    private MapStatus mapStatus;

    BaiduMap() {
    }

    public void setMyLocationEnabled(boolean enabled) {
        this.myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setIndoorEnable(boolean enable) {
        this.indoorEnable = enable;
    }

    public void setMyLocationData(MyLocationData data) {
        this.locationData = data;
    }

    public MyLocationData getLocationData() {
        return locationData;
    }

    /**
     * Nothing is drawn, so the new status applies at once.
     */
    public void animateMapStatus(MapStatusUpdate update) {
        if (update != null) {
            this.mapStatus = update.status;
        }
    }

    public MapStatus getMapStatus() {
        return mapStatus;
    }
}
