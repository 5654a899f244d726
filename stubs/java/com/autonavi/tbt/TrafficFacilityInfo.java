// Stand-in for AMap navigation's com.autonavi.tbt.TrafficFacilityInfo: only named by an AMapNaviListener callback, which this stand-in never makes.
package com.autonavi.tbt;

public class TrafficFacilityInfo {
}
