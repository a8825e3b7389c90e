/* Stand-in for Baidu location SDK's BDLocation (not served on Maven Central); a small working replacement for what this app calls. */
package com.baidu.location;

/**
 * One location result: its type code (61 = fix, 62 = no fix), coordinates and accuracy radius in metres.
 */
public class BDLocation {

    private int locType;
    // Double.MIN_VALUE marks coordinates that were never set
    private double latitude = Double.MIN_VALUE;
    private double longitude = Double.MIN_VALUE;
    private float radius;

    public int getLocType() {
        return locType;
    }

    public void setLocType(int locType) {
        this.locType = locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public float getRadius() {
        return radius;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    /**
     * Address text; this stand-in does no reverse geocoding, so there is none.
     */
    public String getAddrStr() {
        // The Baidu SDK returns an address when setIsNeedAddress(true) was set, but this stub
        // never does.
        return null;
    }

    /**
     * Location description; this stand-in does no reverse geocoding, so there is none.
     */
    public String getLocationDescribe() {
        return null;
    }
}
