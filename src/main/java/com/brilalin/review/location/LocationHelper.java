/*
 * Process-wide entry point that forwards start and restart requests to the LocationService
 * singleton. When no service is present, it posts a failure event of type 1 with a message instead
 * of calling the service. Subscribers then learn of the failure through EventBus rather than
 * through an exception.
 */
package com.brilalin.review.location;

import android.content.Context;
import android.util.Log;

import org.greenrobot.eventbus.EventBus;

public class LocationHelper {
    private static volatile LocationHelper instance;
    private LocationService service;
    private Context context;

    /**
     * Uses double-checked locking on a volatile field. The context argument is used only by the
     * call that creates the instance, and later calls ignore it.
     */
    public static LocationHelper getInstance(Context context){
        if (instance == null) {
            synchronized (LocationHelper.class) {
                if (instance == null) {
                    instance = new LocationHelper(context);
                }
            }
        }
        return instance;
    }

    private LocationHelper(Context context) {
        Log.i("Location", "初始化... Location");
        this.context = context;
        initService(this.context);
    }


    /**
     * 初始化定位服务
     */
    private void initService(final Context context) {
        this.service = LocationService.getInstance(context);
    }

    /**
     * 开始定位
     */
    public void start() {
        if (service == null) {
            // 1: 定位失败
            LocationEvent event = new LocationEvent(1);
            event.message = "定位服务未初始化,请将应用进程清除,重新打开应用尝试";
            EventBus.getDefault().post(event);
            return;
        }
        this.service.start();
    }

    /**
     * 重启定位服务
     */
    public void restart() {
        if (service == null) {
            // 1: 定位失败
            LocationEvent event = new LocationEvent(1);
            event.message = "定位服务未初始化,请将应用进程清除,重新打开应用尝试";
            EventBus.getDefault().post(event);
            return;
        }
        this.service.restart();
    }
}
