// Stand-in for Baidu's RoutePlanSearch: a driving route whose length is the great-circle distance of its ends
// times a road factor, answered on the main looper.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.PlaceList;
import com.baidu.mapapi.utils.DistanceUtil;

public class RoutePlanSearch {
    /** Roads are this much longer than the straight line. */
    public static final double ROAD_FACTOR = 1.3;
    /** Average driving speed, metres per second (30 km/h). */
    public static final double SPEED = 30000 / 3600.0;
    private OnGetRoutePlanResultListener listener;

    public static RoutePlanSearch newInstance() {
        return new RoutePlanSearch();
    }

    public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
        this.listener = listener;
    }

    public boolean drivingSearch(DrivingRoutePlanOption option) {
        DrivingRouteLine line = null;
        if (option.from != null && option.to != null && option.from.location != null && option.to.location != null) {
            int distance = (int) Math.round(DistanceUtil.getDistance(option.from.location, option.to.location) * ROAD_FACTOR);
            line = new DrivingRouteLine(distance, (int) Math.round(distance / SPEED));
        }
        final DrivingRouteResult result = new DrivingRouteResult(line);
        PlaceList.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetDrivingRouteResult(result);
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
