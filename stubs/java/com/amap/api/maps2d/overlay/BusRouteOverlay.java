// Stand-in for AMap's 2D-map sample overlay com.amap.api.maps2d.overlay.BusRouteOverlay: a bus path on the real map2d API.
package com.amap.api.maps2d.overlay;

import android.content.Context;

import com.amap.api.maps2d.AMap;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusPath;
import com.amap.api.services.route.BusStep;
import com.amap.api.services.route.RouteBusLineItem;
import com.amap.api.services.route.WalkStep;

/**
 * A line per walk step and per ride, and a node marker at each boarding station with the line's
 * name.
 */
public abstract class BusRouteOverlay extends RouteOverlay {
    private BusPath mPath;

    public BusRouteOverlay(Context context, AMap amap, BusPath path, LatLonPoint start, LatLonPoint end) {
        super(context, amap, start, end);
        mPath = path;
    }

    @Override
    protected void addRoute() {
        for (BusStep step : mPath.getSteps()) {
            if (step.getWalk() != null) {
                for (WalkStep walkStep : step.getWalk().getSteps()) {
                    addPolyline(walkStep.getPolyline(), getWalkColor());
                }
            }
            for (RouteBusLineItem line : step.getBusLines()) {
                addPolyline(line.getPolyline(), getBusColor());
                addStationMarker(line.getDepartureBusStation().getLatLonPoint(), line.getBusLineName(),
                        line.getDepartureBusStation().getBusStationName(), getNodeBitmapDescriptor());
            }
        }
    }
}
