// Stand-in for AMap navigation's AMapNaviListener: the callbacks the app overrides; only the route ones are ever called here.
package com.amap.api.navi;

import com.amap.api.navi.model.AMapLaneInfo;
import com.amap.api.navi.model.AMapModelCross;
import com.amap.api.navi.model.AMapNaviCameraInfo;
import com.amap.api.navi.model.AMapNaviCross;
import com.amap.api.navi.model.AMapNaviInfo;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviTrafficFacilityInfo;
import com.amap.api.navi.model.AMapServiceAreaInfo;
import com.amap.api.navi.model.AimLessModeCongestionInfo;
import com.amap.api.navi.model.AimLessModeStat;
import com.amap.api.navi.model.NaviInfo;
import com.autonavi.tbt.TrafficFacilityInfo;

public interface AMapNaviListener {

    void onCalculateRouteSuccess(int[] ids);

    void onCalculateRouteFailure(int errorInfo);

    /**
     * From here on each callback has an empty default body, so an implementer may leave it out,
     * whereas in the AMap SDK these methods are abstract and a listener must implement them all.
     */
    default void onInitNaviFailure() {}

    default void onInitNaviSuccess() {}

    default void onStartNavi(int type) {}

    default void onTrafficStatusUpdate() {}

    default void onLocationChange(AMapNaviLocation location) {}

    default void onGetNavigationText(String text) {}

    default void onGetNavigationText(int type, String text) {}

    default void onEndEmulatorNavi() {}

    default void onArriveDestination() {}

    default void onArrivedWayPoint(int wayId) {}

    default void onReCalculateRouteForYaw() {}

    default void onReCalculateRouteForTrafficJam() {}

    default void onGpsOpenStatus(boolean enabled) {}

    default void onNaviInfoUpdated(AMapNaviInfo naviInfo) {}

    default void onNaviInfoUpdate(NaviInfo naviInfo) {}

    default void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo info) {}

    default void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo[] infos) {}

    default void OnUpdateTrafficFacility(TrafficFacilityInfo info) {}

    default void showCross(AMapNaviCross cross) {}

    default void hideCross() {}

    default void showModeCross(AMapModelCross cross) {}

    default void hideModeCross() {}

    default void showLaneInfo(AMapLaneInfo[] laneInfos, byte[] background, byte[] recommended) {}

    default void showLaneInfo(AMapLaneInfo laneInfo) {}

    default void hideLaneInfo() {}

    default void notifyParallelRoad(int type) {}

    default void updateAimlessModeStatistics(AimLessModeStat stat) {}

    default void updateAimlessModeCongestionInfo(AimLessModeCongestionInfo info) {}

    default void onPlayRing(int type) {}

    default void updateCameraInfo(AMapNaviCameraInfo[] infos) {}

    default void updateIntervalCameraInfo(AMapNaviCameraInfo start, AMapNaviCameraInfo end, int status) {}

    default void onServiceAreaUpdate(AMapServiceAreaInfo[] infos) {}
}
