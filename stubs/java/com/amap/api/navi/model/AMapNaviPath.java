// Stand-in for AMap navigation's AMapNaviPath: one calculated drive route.
package com.amap.api.navi.model;

import java.util.List;

public class AMapNaviPath {

    private final List<NaviLatLng> mCoordList;
    private final List<AMapNaviStep> mSteps;
    private final List<AMapTrafficStatus> mTrafficStatuses;
    private final int mAllLength;
    private final int mAllTime;
    private final String mLabels;

    public AMapNaviPath(List<NaviLatLng> coordList, List<AMapNaviStep> steps, List<AMapTrafficStatus> trafficStatuses,
                        int allLength, int allTime, String labels) {
        mCoordList = coordList;
        mSteps = steps;
        mTrafficStatuses = trafficStatuses;
        mAllLength = allLength;
        mAllTime = allTime;
        mLabels = labels;
    }

    public List<NaviLatLng> getCoordList() {
        return mCoordList;
    }

    public List<AMapNaviStep> getSteps() {
        return mSteps;
    }

    public List<AMapTrafficStatus> getTrafficStatuses() {
        return mTrafficStatuses;
    }

    /** Metres. */
    public int getAllLength() {
        return mAllLength;
    }

    /** Seconds. */
    public int getAllTime() {
        return mAllTime;
    }

    public String getLabels() {
        return mLabels;
    }
}
