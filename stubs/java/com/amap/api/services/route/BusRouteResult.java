// Stand-in for AMap search SDK's com.amap.api.services.route.BusRouteResult: the bus paths between two points.
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

import java.util.List;

public class BusRouteResult {
    private LatLonPoint startPos;
    private LatLonPoint targetPos;
    private List<BusPath> paths;

    BusRouteResult(LatLonPoint startPos, LatLonPoint targetPos, List<BusPath> paths) {
        this.startPos = startPos;
        this.targetPos = targetPos;
        this.paths = paths;
    }

    public LatLonPoint getStartPos() {
        return startPos;
    }

    public LatLonPoint getTargetPos() {
        return targetPos;
    }

    public List<BusPath> getPaths() {
        return paths;
    }
}
