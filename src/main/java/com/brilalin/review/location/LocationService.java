/*
 * Owns the single Baidu LocationClient and turns its results into EventBus LocationEvents. The
 * client is built once with fixed options, and this object is registered as its callback through
 * BaiduLocationListener. start posts a type 0 event and begins requesting. A good fix resets the
 * error count, is kept in lastLocation, stops the client and posts type 2. Each error schedules
 * another request after a delay while the client runs, and after more than ten errors in a row the
 * service stops and posts a type 1 event marked as given up. Client calls that change state are
 * serialized on lock.
 */
package com.brilalin.review.location;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.brilalin.review.HostApplication;
import com.brilalin.review.appframe.utils.ToastUtil;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import org.greenrobot.eventbus.EventBus;

public class LocationService implements LocationCallback {

    private static volatile LocationService instance;
    /**
     * Guards start, restart, stop and retry so that checking isStarted and acting on it happen as
     * one step.
     */
    private final Object lock = new Object();
    private LocationClient locationClient;
    private LocationClientOption locationOption;
    private BaiduLocationListener listener;
    private boolean stopOnFix = true;// 定位成功后是否停止定位
    private BDLocation lastLocation;
    /**
     * The retry runnable is a single shared instance, so repeated postDelayed calls queue the same
     * task.
     */
    private Handler retryHandler = new Handler();
    private Runnable retryTask = new Runnable() {
        @Override
        public void run() {
            retryLocation();
        }
    };
    /**
     * Counts consecutive errors since the last successful fix or give-up, and both of those reset
     * it to zero.
     */
    private int errorCount = 0;

    private LocationService(Context context) {
        locationClient = new LocationClient(context);

        // 配置定位参数
        locationClient.setLocOption(this.createOption());
        this.registerListener();
    }

    public static LocationService getInstance(Context context){
        if (instance == null) {
            synchronized (LocationService.class) {
                if (instance == null) {
                    instance = new LocationService(context);
                }
            }
        }
        return instance;
    }

    /**
     * 配置定位参数
     */
    private LocationClientOption createOption() {

        // The option object is built once and reused, so later calls return the same settings.
        if (locationOption == null) {
            locationOption = new LocationClientOption();
            // 高精度定位模式
            locationOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
            // 打开GPS
            locationOption.setOpenGps(true);

            // 返回百度经纬度坐标
            locationOption.setCoorType("bd09ll");

            // 定位间隔1000毫秒
            locationOption.setScanSpan(1000);

            // 需要地址信息
            locationOption.setIsNeedAddress(true);

            // 需要位置描述
            locationOption.setIsNeedLocationDescribe(true);

            // 不需要设备方向结果
            locationOption.setNeedDeviceDirect(false);

            // 不按GPS频率输出结果
            locationOption.setLocationNotify(false);

            // stop时不杀死定位进程
            locationOption.setIgnoreKillProcess(true);

            // 需要POI列表
            locationOption.setIsNeedLocationPoiList(true);

            // 不忽略异常信息收集
            locationOption.SetIgnoreCacheException(false);

            // 不需要海拔信息
            locationOption.setIsNeedAltitude(false);

            // 产品名称使用包名
            locationOption.setProdName(HostApplication.getInstance().getApplicationContext().getPackageName());
        }

        return locationOption;
    }

    /**
     * 注册定位监听
     *
     */
    private boolean registerListener() {

        if (listener == null) {
            listener = new BaiduLocationListener(this);
        }
        if (listener != null) {
            locationClient.registerLocationListener(listener);
            return true;
        }
        return false;
    }

    /**
     * 启动定位
     */
    public void start() {
        if (locationClient == null){
            return;
        }
        synchronized (lock) {
            // A start while the client already runs does nothing, so no second start event is
            // posted.
            if (!isLocating()) {
                // 0: 开始定位
                EventBus.getDefault().post(new LocationEvent(0));
                locationClient.start();
                int code=locationClient.requestLocation();
                Log.i("Location", "requestCode=" + code);
            }
        }
    }

    /**
     * 重启定位
     */
    public void restart() {
        if (locationClient == null){
            return;
        }
        synchronized (lock) {
            // Unlike start, restart posts no start event, and it drops the remembered fix before
            // forcing a new request.
            lastLocation = null;
            if (locationClient.isStarted()) {
                locationClient.stop();
            }
            locationClient.restart();
            locationClient.requestLocation();
        }
    }

    /**
     * 重试定位
     */
    private void retryLocation() {
        if (locationClient == null){
            return;
        }
        synchronized (lock) {
            // The retry requests only while the client is still started, so after stop a pending
            // retry does nothing.
            if (!isLocating()) {
            } else {
                int code = locationClient.requestLocation();
                Log.i("Location", "requestCode=" + code);
            }
        }
    }

    /**
     * 是否正在定位中
     *
     */
    public boolean isLocating() {
        if (locationClient == null) {
            return false;
        }
        return locationClient.isStarted();
    }

    /**
     * 停止定位
     */
    public void stop() {
        if (locationClient == null){
            return;
        }
        synchronized (lock) {
            if (isLocating()) {
                locationClient.stop();
            }
        }
    }

    @Override
    public void onLocation(BDLocation location) {
        if (location == null) {
            return;
        }
       handleLocation(location);
    }

    @Override
    public void onLocationError(BDLocation location, String errorMsg) {
        // The failed location itself is discarded and only the message is used.
        handleLocationError( errorMsg);
    }

    /**
     * 处理定位
     */
    private void handleLocation(BDLocation location) {
        Log.i("Location", "百度定位成功！");
        errorCount = 0;
        lastLocation = location;
        // With stopOnFix true the client stops after the first good fix, so later fixes need start
        // or restart.
        if (stopOnFix)
            this.stop();
        // 2: 定位成功
        LocationEvent event = new LocationEvent(2);
        event.location = location;
        EventBus.getDefault().post(event);
    }

    /**
     * 处理定位失败
     */
    private void handleLocationError(String errorMsg) {
        try {
            errorCount++;
            Log.e("handleLocationError", "locationErrorCount===>" + errorCount + "errorMsg===>" + errorMsg);
            // The count is checked after incrementing. Errors one to ten schedule retries; the
            // eleventh in a row makes the count 11, shows the toast, resets it to zero and stops
            // the client.
            if (errorCount > 10) {
                ToastUtil.Companion.getInstance().showToast( "无法定位:"+errorMsg+",已尝试10次定位");
                errorCount = 0;
                this.stop();
                // 1: 定位失败
                LocationEvent event = new LocationEvent(1);
                event.gaveUp = true;
                EventBus.getDefault().post(event);
                return;
            }
            // Retries are scheduled only while the client runs, and each one waits 1150 ms before
            // requesting again.
            if (this.isLocating()) {
                if (retryHandler == null)
                    retryHandler = new Handler();
                if (retryTask == null)
                    retryTask = new Runnable() {
                        @Override
                        public void run() {
                            LocationService.this.retryLocation();
                        }
                    };
                retryHandler.postDelayed(retryTask, 1150);
            }
        } catch (Exception e) {
            Log.i("Location", e.getMessage());
        }
    }
}
