// Stand-in for the navigation fragment library's NaviActionData: where to navigate and how.
package com.yisingle.amap.lib.data;

import com.amap.api.navi.model.NaviLatLng;

/**
 * Holds the start, end, strategy and navigate-now flag built by Builder; the emulator flag is
 * dropped.
 */
public class NaviActionData {

    private final NaviLatLng mStart;
    private final NaviLatLng mEnd;
    private final int mStrategy;
    private final boolean mNaviRightNow;

    private NaviActionData(NaviLatLng start, NaviLatLng end, int strategy, boolean naviRightNow) {
        mStart = start;
        mEnd = end;
        mStrategy = strategy;
        mNaviRightNow = naviRightNow;
    }

    public NaviLatLng getStart() {
        return mStart;
    }

    public NaviLatLng getEnd() {
        return mEnd;
    }

    public int getStrategy() {
        return mStrategy;
    }

    public boolean isNaviRightNow() {
        return mNaviRightNow;
    }

    public static class Builder {
        private int mStrategy;
        private boolean mNaviRightNow;

        public Builder setNaviRightNow(boolean naviRightNow) {
            mNaviRightNow = naviRightNow;
            return this;
        }

        /** There is no position feed here, so emulated and real navigation look the same. */
        public Builder setEmulatorNavi(boolean emulatorNavi) {
            return this;
        }

        public Builder setStrategy(int strategy) {
            mStrategy = strategy;
            return this;
        }

        public NaviActionData buildEnd(NaviLatLng start, NaviLatLng end) {
            return new NaviActionData(start, end, mStrategy, mNaviRightNow);
        }
    }
}
