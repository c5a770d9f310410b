// Stand-in for Baidu search's SuggestionResult: suggested places, or RESULT_NOT_FOUND with no list.
package com.baidu.mapapi.search.sug;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PlaceList.Place;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class SuggestionResult extends SearchResult {
    public static class SuggestionInfo {
        public String key;
        public String city;
        public String district;
        public String uid;
        public LatLng pt;
    }

    private List<SuggestionInfo> suggestions;

    SuggestionResult(List<Place> places) {
        if (places.isEmpty()) {
            error = ERRORNO.RESULT_NOT_FOUND;
            return;
        }
        suggestions = new ArrayList<SuggestionInfo>();
        for (Place p : places) {
            SuggestionInfo s = new SuggestionInfo();
            s.key = p.name;
            s.city = p.city;
            s.district = p.district;
            s.uid = p.uid;
            s.pt = p.location;
            suggestions.add(s);
        }
    }

    public List<SuggestionInfo> getAllSuggestions() {
        return suggestions;
    }
}
