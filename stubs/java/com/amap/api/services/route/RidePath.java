// Stand-in for AMap search SDK's com.amap.api.services.route.RidePath: a cycling route as steps.
package com.amap.api.services.route;

import java.util.List;

public class RidePath extends Path {
    List<RideStep> steps;

    public List<RideStep> getSteps() {
        return steps;
    }
}
