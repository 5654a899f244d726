// Stand-in for AMap's 2D-map sample overlay com.amap.api.maps2d.overlay.WalkRouteOverlay: a walk path on the real map2d API.
package com.amap.api.maps2d.overlay;

import android.content.Context;

import com.amap.api.maps2d.AMap;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkStep;

/**
 * A line per step, and a node marker at each step's start with its instruction.
 */
public abstract class WalkRouteOverlay extends RouteOverlay {
    private WalkPath mPath;

    public WalkRouteOverlay(Context context, AMap amap, WalkPath path, LatLonPoint start, LatLonPoint end) {
        super(context, amap, start, end);
        mPath = path;
    }

    @Override
    protected void addRoute() {
        for (WalkStep step : mPath.getSteps()) {
            addPolyline(step.getPolyline(), getWalkColor());
            addStationMarker(step.getPolyline().get(0), step.getInstruction(), step.getRoad(), getNodeBitmapDescriptor());
        }
    }
}
