/* Stand-in for Baidu map SDK's MapStatusUpdate (not served on Maven Central); a small working replacement for what this app calls. */
package com.baidu.mapapi.map;

/**
 * A change of map status, made by MapStatusUpdateFactory.
 */
public final class MapStatusUpdate {

    final MapStatus status;

    MapStatusUpdate(MapStatus status) {
        this.status = status;
    }
}
