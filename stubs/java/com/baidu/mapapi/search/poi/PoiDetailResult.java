// Stand-in for Baidu search's PoiDetailResult: one place's details, or RESULT_NOT_FOUND.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PlaceList.Place;
import com.baidu.mapapi.search.core.SearchResult;

public class PoiDetailResult extends SearchResult {
    private final Place place;

    PoiDetailResult(Place place) {
        this.place = place;
        // A uid that PlaceList lacks is the only way to get RESULT_NOT_FOUND here.
        if (place == null) {
            error = ERRORNO.RESULT_NOT_FOUND;
        }
    }

    public String getUid() {
        return place == null ? null : place.uid;
    }

    public String getName() {
        return place == null ? null : place.name;
    }

    public String getAddress() {
        return place == null ? null : place.address;
    }

    /** The place list keeps no phone numbers. */
    public String getTelephone() {
        return place == null ? null : "";
    }

    public String getTag() {
        return place == null ? null : place.kind;
    }

    public LatLng getLocation() {
        return place == null ? null : place.location;
    }
}
