// Stand-in for Baidu search's PoiResult: one page of places, or RESULT_NOT_FOUND.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.PlaceList.Place;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class PoiResult extends SearchResult {
    private List<PoiInfo> pois;

    PoiResult(List<Place> places) {
        if (places.isEmpty()) {
            error = ERRORNO.RESULT_NOT_FOUND;
            return;
        }
        pois = new ArrayList<PoiInfo>();
        for (Place p : places) {
            pois.add(p.toPoiInfo());
        }
    }

    public List<PoiInfo> getAllPoi() {
        return pois;
    }

    /** Address-only answers; the place list has none. */
    public List<PoiAddrInfo> getAllAddr() {
        return null;
    }
}
