// Stand-in for AMap search SDK's com.amap.api.services.route.RideRouteResult: the cycling paths between two points.
package com.amap.api.services.route;

import java.util.List;

public class RideRouteResult {
    private List<RidePath> paths;

    RideRouteResult(List<RidePath> paths) {
        this.paths = paths;
    }

    public List<RidePath> getPaths() {
        return paths;
    }
}
