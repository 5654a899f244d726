// Stand-in for AMap navigation's AMapNaviStep: one manoeuvre of a drive path.
package com.amap.api.navi.model;

import java.util.List;

public class AMapNaviStep {

    private final List<NaviLatLng> mCoords;
    private final int mLength;
    private final int mTrafficLightNumber;
    private final int mIconType;
    private final List<AMapNaviLink> mLinks;

    public AMapNaviStep(List<NaviLatLng> coords, int length, int trafficLightNumber, int iconType, List<AMapNaviLink> links) {
        mCoords = coords;
        mLength = length;
        mTrafficLightNumber = trafficLightNumber;
        mIconType = iconType;
        mLinks = links;
    }

    public List<NaviLatLng> getCoords() {
        return mCoords;
    }

    public int getLength() {
        return mLength;
    }

    public int getTrafficLightNumber() {
        return mTrafficLightNumber;
    }

    public int getIconType() {
        return mIconType;
    }

    public List<AMapNaviLink> getLinks() {
        return mLinks;
    }
}
