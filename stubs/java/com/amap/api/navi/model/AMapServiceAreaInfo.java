// Stand-in for AMap navigation's AMapServiceAreaInfo: only named by AMapNaviListener callbacks, which this stand-in never makes.
package com.amap.api.navi.model;

public class AMapServiceAreaInfo {
}
