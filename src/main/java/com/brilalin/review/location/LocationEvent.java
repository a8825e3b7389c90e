/*
 * EventBus payload where type 0 means start, 1 failure and 2 success; the other fields are set
 * only where a case needs them.
 */
package com.brilalin.review.location;

import com.baidu.location.BDLocation;

/**
 * 定位事件
 */
public class LocationEvent {

    public int type = 0;
    public boolean gaveUp = false;
    public String message = null;
    public BDLocation location = null;

    public LocationEvent(int type) {
        this.type = type;
    }
}
