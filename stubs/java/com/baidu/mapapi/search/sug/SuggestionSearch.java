// Stand-in for Baidu's SuggestionSearch: suggests places of PlaceList by keyword and city, on the main looper.
package com.baidu.mapapi.search.sug;

import com.baidu.mapapi.search.core.PlaceList;
import com.baidu.mapapi.search.core.PlaceList.Place;

import java.util.ArrayList;
import java.util.List;

public class SuggestionSearch {
    private static final int MAX = 10;
    private OnGetSuggestionResultListener listener;

    public static SuggestionSearch newInstance() {
        return new SuggestionSearch();
    }

    public void setOnGetSuggestionResultListener(OnGetSuggestionResultListener listener) {
        this.listener = listener;
    }

    /**
     * Matches the in-memory PlaceList instead of asking Baidu's online service, so results depend
     * only on that list.
     */
    public boolean requestSuggestion(SuggestionSearchOption option) {
        List<Place> found = new ArrayList<Place>();
        for (Place p : PlaceList.ALL) {
            if (found.size() < MAX && p.inCity(option.city) && p.matches(option.keyword)) {
                found.add(p);
            }
        }
        final SuggestionResult result = new SuggestionResult(found);
        PlaceList.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetSuggestionResult(result);
                }
            }
        });
        return true;
    }

    /** Drops the listener; no answer is delivered after this. */
    public void destroy() {
        listener = null;
    }
}
