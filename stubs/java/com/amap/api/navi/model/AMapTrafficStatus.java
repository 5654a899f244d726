// Stand-in for AMap navigation's AMapTrafficStatus: one stretch of a path with its traffic state.
package com.amap.api.navi.model;

public class AMapTrafficStatus {

    private final int mLength;

    public AMapTrafficStatus(int length) {
        mLength = length;
    }

    public int getLength() {
        return mLength;
    }
}
