// Stand-in for AMap navigation's AimLessModeCongestionInfo: only named by AMapNaviListener callbacks, which this stand-in never makes.
package com.amap.api.navi.model;

public class AimLessModeCongestionInfo {
}
