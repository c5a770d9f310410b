// Stand-in for Baidu search's ReverseGeoCodeResult: the address of the nearest place, or RESULT_NOT_FOUND.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PlaceList.Place;
import com.baidu.mapapi.search.core.SearchResult;

public class ReverseGeoCodeResult extends SearchResult {
    private final LatLng location;
    private final String address;

    ReverseGeoCodeResult(LatLng location, Place nearest) {
        this.location = location;
        this.address = nearest == null ? null : nearest.fullAddress();
        if (nearest == null) {
            error = ERRORNO.RESULT_NOT_FOUND;
        }
    }

    /** For example 重庆市渝北区红锦大道88号. */
    public String getAddress() {
        return address;
    }

    public LatLng getLocation() {
        return location;
    }
}
