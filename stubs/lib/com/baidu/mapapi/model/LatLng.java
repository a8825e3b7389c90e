/* Stand-in for Baidu map SDK's LatLng (not served on Maven Central); a small working replacement for what this app calls. */
package com.baidu.mapapi.model;

public final class LatLng {

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
