package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Baidu location SDK's client (the Baidu SDK is not served): a device. start()
 * reads the device's last known fix from Android's LocationManager (GPS provider when openGps,
 * then network) and hands it to the listeners on the main thread, once per start when scanSpan is
 * 0, else every scanSpan ms until stop(). No fix gives a location of type TypeNone.
 */
public class LocationClient {
    private final Context context;
    private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private LocationClientOption option = new LocationClientOption();
    private volatile boolean started;

    public LocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        started = true;
        handler.post(fix);
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(fix);
    }

    private final Runnable fix = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            BDLocation location = lastKnown();
            for (BDLocationListener listener : listeners) {
                listener.onReceiveLocation(location);
            }
            if (option.scanSpan > 0 && started) {
                handler.postDelayed(this, option.scanSpan);
            }
        }
    };

    private BDLocation lastKnown() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            Location gps = option.openGps ? manager.getLastKnownLocation(LocationManager.GPS_PROVIDER) : null;
            if (gps != null) {
                return new BDLocation(gps.getLatitude(), gps.getLongitude(), BDLocation.TypeGpsLocation);
            }
            Location net = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (net != null) {
                return new BDLocation(net.getLatitude(), net.getLongitude(), BDLocation.TypeNetWorkLocation);
            }
        } catch (SecurityException e) {
            // 无定位权限时当作无定位结果
        }
        return new BDLocation(0, 0, BDLocation.TypeNone);
    }
}
