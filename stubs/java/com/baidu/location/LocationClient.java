// Stand-in for Baidu location's LocationClient (a device): each start() or requestLocation() reports, on the main
// looper, the position of system property dddh.location ("lat,lng"; default the app's default position), named
// after the nearest place of the search stand-in's place list.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PlaceList;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    /** PreferenceAdapter.getLngAndLat's default position. */
    public static final String DEFAULT_LOCATION = "29.609835,106.560513";
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            BDLocation location = fix();
            for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
                l.onReceiveLocation(location);
            }
        }
    };

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public LocationClientOption getLocOption() {
        return option;
    }

    public boolean isStarted() {
        return started;
    }

    public void start() {
        started = true;
        report();
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(report);
    }

    /** 0 when a fix is on its way, 1 when the client is not started. */
    public int requestLocation() {
        if (!started) {
            return 1;
        }
        report();
        return 0;
    }

    /** One fix pending at most. */
    private void report() {
        handler.removeCallbacks(report);
        handler.post(report);
    }

    private static BDLocation fix() {
        String[] ll = System.getProperty("dddh.location", DEFAULT_LOCATION).split(",");
        BDLocation location = new BDLocation();
        location.latitude = Double.parseDouble(ll[0].trim());
        location.longitude = Double.parseDouble(ll[1].trim());
        location.radius = 40;
        PlaceList.Place near = PlaceList.nearest(new LatLng(location.latitude, location.longitude));
        if (near != null) {
            location.province = near.city; // the list's cities are all municipalities
            location.city = near.city;
            location.district = near.district;
            location.addrStr = near.fullAddress();
        }
        return location;
    }
}
