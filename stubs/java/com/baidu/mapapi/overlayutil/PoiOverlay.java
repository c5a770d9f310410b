// Stand-in for Baidu's overlayutil.PoiOverlay (demo helper): puts a PoiResult's places on a BaiduMap as markers and
// turns a click on one of them into onPoiClick(index).
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.poi.PoiResult;

import java.util.ArrayList;
import java.util.List;

public class PoiOverlay implements BaiduMap.OnMarkerClickListener {
    private static final int MAX = 10;
    private final BaiduMap map;
    private final List<Marker> markers = new ArrayList<Marker>();
    private PoiResult poiResult;

    public PoiOverlay(BaiduMap map) {
        this.map = map;
    }

    public void setData(PoiResult poiResult) {
        this.poiResult = poiResult;
    }

    public PoiResult getPoiResult() {
        return poiResult;
    }

    /** One marker per place (at most 10); marker i stands for place i of the result. */
    public void addToMap() {
        for (Marker m : markers) {
            m.remove();
        }
        markers.clear();
        if (poiResult == null || poiResult.getAllPoi() == null) {
            return;
        }
        for (PoiInfo p : poiResult.getAllPoi()) {
            if (markers.size() == MAX) {
                break;
            }
            markers.add(map.addOverlay(new MarkerOptions().position(p.location).icon(BitmapDescriptorFactory.fromResource(0))));
        }
    }

    /** Centres the map on the middle of the markers. */
    public void zoomToSpan() {
        if (markers.isEmpty()) {
            return;
        }
        double lat = 0, lng = 0;
        for (Marker m : markers) {
            lat += m.getPosition().latitude;
            lng += m.getPosition().longitude;
        }
        map.setMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(lat / markers.size(), lng / markers.size())));
    }

    public boolean onPoiClick(int index) {
        return false;
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        int index = markers.indexOf(marker);
        return index >= 0 && onPoiClick(index);
    }
}
