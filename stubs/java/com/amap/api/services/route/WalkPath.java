// Stand-in for AMap search SDK's com.amap.api.services.route.WalkPath: a walking route as steps.
package com.amap.api.services.route;

import java.util.List;

public class WalkPath extends Path {
    List<WalkStep> steps;

    public List<WalkStep> getSteps() {
        return steps;
    }
}
