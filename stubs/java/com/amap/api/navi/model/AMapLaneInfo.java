// Stand-in for AMap navigation's AMapLaneInfo: only named by AMapNaviListener callbacks, which this stand-in never makes.
package com.amap.api.navi.model;

public class AMapLaneInfo {
}
