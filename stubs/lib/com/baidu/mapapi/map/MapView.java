/* Stand-in for Baidu map SDK's MapView (not served on Maven Central); a plain FrameLayout holding the map state, without rendering. */
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

    private final BaiduMap map = new BaiduMap();

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaiduMap getMap() {
        return map;
    }

    // No renderer runs in this stand-in, so the lifecycle calls have nothing to pause or release.

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }
}
