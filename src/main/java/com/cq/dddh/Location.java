package com.cq.dddh;

import android.app.Application;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.cq.dddh.adapter.PreferenceAdapter;

/**
 * Runs the Baidu location client for the app. Every fix is kept where the tabs read it: the
 * position (PreferenceAdapter.setLngAndLat) and the located province, city and county names (the
 * "NameAuto" preferences). Screens get fixes too through startLocation/stopLocation.
 */
public class Location extends Application {
    /** Set by MainTab01 once it has offered to switch to the located city, so it asks once a run. */
    public static boolean locatedCityChecked = false;
    private static LocationClient locationClient;

    private final BDLocationListener saveListener = new BDLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location == null || !isFix(location)) {
                return;
            }
            PreferenceAdapter.setLngAndLat(Location.this, String.valueOf(location.getLongitude()),
                    String.valueOf(location.getLatitude()));
            if (location.getCity() != null) {
                PreferenceAdapter.saveLocalProvinceNameAuto(Location.this, location.getProvince());
                PreferenceAdapter.saveLocalCityNameAuto(Location.this, location.getCity());
                PreferenceAdapter.saveLocalCountyNameAuto(Location.this, location.getDistrict());
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        locationClient = new LocationClient(this);
        locationClient.setLocOption(getDefaultLocationClientOption());
        locationClient.registerLocationListener(saveListener);
        locationClient.start();
    }

    /** A fix from GPS, the network, the offline data or the cache; other types carry no real position. */
    public static boolean isFix(BDLocation location) {
        int type = location.getLocType();
        return type == BDLocation.TypeGpsLocation || type == BDLocation.TypeNetWorkLocation
                || type == BDLocation.TypeOffLineLocation || type == BDLocation.TypeOffLineLocationNetworkFail
                || type == BDLocation.TypeCacheLocation;
    }

    /** One fix per start, in Baidu coordinates (bd09ll), with the address. */
    public static LocationClientOption getDefaultLocationClientOption() {
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setCoorType("bd09ll");
        option.setScanSpan(0);
        option.setIsNeedAddress(true);
        return option;
    }

    /** Adds the listener and asks for a fresh fix, which every listener receives. */
    public static void startLocation(BDLocationListener listener) {
        if (locationClient == null) {
            return;
        }
        locationClient.registerLocationListener(listener);
        if (locationClient.isStarted()) {
            locationClient.requestLocation();
        } else {
            locationClient.start();
        }
    }

    public static void stopLocation(BDLocationListener listener) {
        if (locationClient != null) {
            locationClient.unRegisterLocationListener(listener);
        }
    }
}
