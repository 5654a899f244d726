// Stand-in for AMap search SDK's com.amap.api.services.route.WalkStep: one straight stretch of a walk.
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

import java.util.List;

public class WalkStep {
    String instruction;
    String orientation;
    String road;
    String action;
    List<LatLonPoint> polyline;

    public String getInstruction() {
        return instruction;
    }

    public String getOrientation() {
        return orientation;
    }

    public String getRoad() {
        return road;
    }

    /**
     * The turn at the step's end ("左转", "右转"), or "" for the last step.
     */
    public String getAction() {
        return action;
    }

    public List<LatLonPoint> getPolyline() {
        return polyline;
    }
}
