// Stand-in for Baidu's PoiSearch: answers from the small place list in PlaceList, on the main looper.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.PlaceList;
import com.baidu.mapapi.search.core.PlaceList.Place;

import java.util.ArrayList;
import java.util.List;

public class PoiSearch {
    private OnGetPoiSearchResultListener listener;

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    /** Places of the option's city whose name, address, district or kind holds the keyword. */
    public boolean searchInCity(PoiCitySearchOption option) {
        List<Place> found = new ArrayList<Place>();
        for (Place p : PlaceList.ALL) {
            if (p.inCity(option.city) && p.matches(option.keyword)) {
                found.add(p);
            }
        }
        return deliver(found, option.pageNum, option.pageCapacity);
    }

    /** Places matching the keyword within the radius, nearest first. */
    public boolean searchNearby(PoiNearbySearchOption option) {
        if (option.location == null) {
            return false;
        }
        List<Place> found = new ArrayList<Place>();
        for (Place p : PlaceList.byDistance(PlaceList.ALL, option.location, option.radius)) {
            if (p.matches(option.keyword)) {
                found.add(p);
            }
        }
        return deliver(found, option.pageNum, option.pageCapacity);
    }

    public boolean searchPoiDetail(PoiDetailSearchOption option) {
        final PoiDetailResult result = new PoiDetailResult(PlaceList.byUid(option.uid));
        PlaceList.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetPoiDetailResult(result);
                }
            }
        });
        return true;
    }

    public void destroy() {
        listener = null;
    }

    private boolean deliver(List<Place> found, int pageNum, int pageCapacity) {
        // Pages are cut from all matches: pageNum 1, capacity 10, 13 matches gives items 10 to 12,
        // and a page past the end is empty, so RESULT_NOT_FOUND.
        final PoiResult result = new PoiResult(found.subList(Math.min(found.size(), pageNum * pageCapacity),
                Math.min(found.size(), (pageNum + 1) * pageCapacity)));
        PlaceList.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetPoiResult(result);
                }
            }
        });
        return true;
    }
}
