/* Stand-in for Baidu location SDK's LocationClient (not served on Maven Central); a small working replacement for what this app calls, answering from Android's LocationManager. */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Answers each requestLocation with the newest last-known fix of the system location providers.
 * Results go to the registered listeners on the main thread, and only while the client is started.
 */
public final class LocationClient {

    /** requestLocation: the request was accepted */
    private static final int REQUEST_OK = 0;
    /** requestLocation: the client is not started */
    private static final int REQUEST_NOT_STARTED = 1;
    /** requestLocation: no listener is registered */
    private static final int REQUEST_NO_LISTENER = 2;

    private static final int TYPE_FIX = 61;
    private static final int TYPE_NO_FIX = 62;

    private final Context context;
    private final List<BDAbstractLocationListener> listeners = new CopyOnWriteArrayList<>();
    private LocationClientOption option;
    private volatile boolean started;

    public LocationClient(Context context) {
        Context app = context.getApplicationContext();
        this.context = app != null ? app : context;
    }

    /**
     * The option is stored but never read, so scanSpan and the other settings have no effect here.
     */
    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * This only sets a flag. The Baidu SDK's start begins locating and delivers results, but here
     * nothing arrives until requestLocation is called.
     */
    public void start() {
        started = true;
    }

    public void stop() {
        started = false;
    }

    public void restart() {
        stop();
        start();
    }

    public boolean isStarted() {
        return started;
    }

    /**
     * Reads the current fix now and posts it to the listeners.
     *
     * @return 0 accepted, 1 not started, 2 no listener
     */
    public int requestLocation() {
        if (!started) {
            return REQUEST_NOT_STARTED;
        }
        if (listeners.isEmpty()) {
            return REQUEST_NO_LISTENER;
        }
        final BDLocation location = currentLocation();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // stopped in the meantime: the result is dropped
                if (!started) {
                    return;
                }
                for (BDAbstractLocationListener listener : listeners) {
                    listener.onReceiveLocation(location);
                }
            }
        });
        return REQUEST_OK;
    }

    private BDLocation currentLocation() {
        Location newest = null;
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager != null) {
            for (String provider : manager.getAllProviders()) {
                Location last;
                try {
                    last = manager.getLastKnownLocation(provider);
                } catch (SecurityException e) {
                    // no location permission for this provider
                    continue;
                }
                if (last != null && (newest == null || last.getTime() > newest.getTime())) {
                    newest = last;
                }
            }
        }
        BDLocation location = new BDLocation();
        if (newest == null) {
            location.setLocType(TYPE_NO_FIX);
        } else {
            location.setLocType(TYPE_FIX);
            location.setLatitude(newest.getLatitude());
            location.setLongitude(newest.getLongitude());
            location.setRadius(newest.getAccuracy());
        }
        return location;
    }
}
