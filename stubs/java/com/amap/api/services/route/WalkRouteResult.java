// Stand-in for AMap search SDK's com.amap.api.services.route.WalkRouteResult: the walking paths between two points.
package com.amap.api.services.route;

import java.util.List;

public class WalkRouteResult {
    private List<WalkPath> paths;

    WalkRouteResult(List<WalkPath> paths) {
        this.paths = paths;
    }

    public List<WalkPath> getPaths() {
        return paths;
    }
}
