// Stand-in for AMap navigation's AMapNaviLink: a stretch of road within a step.
package com.amap.api.navi.model;

public class AMapNaviLink {

    private final String mRoadName;

    public AMapNaviLink(String roadName) {
        mRoadName = roadName;
    }

    public String getRoadName() {
        return mRoadName;
    }
}
