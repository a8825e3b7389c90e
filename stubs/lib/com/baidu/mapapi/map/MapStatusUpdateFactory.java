/* Stand-in for Baidu map SDK's MapStatusUpdateFactory (not served on Maven Central); a small working replacement for what this app calls. */
package com.baidu.mapapi.map;

public final class MapStatusUpdateFactory {

    private MapStatusUpdateFactory() {
    }

    public static MapStatusUpdate newMapStatus(MapStatus status) {
        return new MapStatusUpdate(status);
    }
}
