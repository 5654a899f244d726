/*
 * Draws a ride path on an AMap map through the SDK's RouteOverlay. addRoute walks the path's
 * steps, and the two descriptor overrides supply the app's own start and end icons.
 */
package com.norrorel.hezhisu.futuresciencepark.widget;

import android.content.Context;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.model.BitmapDescriptor;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.overlay.RouteOverlay;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.RidePath;
import com.amap.api.services.route.RideStep;
import com.norrorel.hezhisu.futuresciencepark.R;

/**
 * Ride route overlay: a line and a node marker per step, with the app's start and end icons.
 */
public class RideRouteOverlay extends RouteOverlay {
    private RidePath mRidePath;

    public RideRouteOverlay(Context context, AMap amap, RidePath ridePath, LatLonPoint startPoint, LatLonPoint endPoint) {
        super(context, amap, startPoint, endPoint);
        mRidePath = ridePath;
    }

    @Override
    protected void addRoute() {
        // Each step adds a polyline in the overlay's walk color. It also adds a node marker at the
        // polyline's first point, titled with the step's instruction and road. A step with an
        // empty polyline would throw at get(0).
        for (RideStep step : mRidePath.getSteps()) {
            addPolyline(step.getPolyline(), getWalkColor());
            addStationMarker(step.getPolyline().get(0), step.getInstruction(), step.getRoad(), getNodeBitmapDescriptor());
        }
    }

    @Override
    protected BitmapDescriptor getStartBitmapDescriptor() {
        // A new factory on each call yields the start icon resource in place of the base class's
        // default.
        BitmapDescriptorFactory factory = new BitmapDescriptorFactory();
        return factory.fromResource(R.drawable.icon_map_start);
    }

    @Override
    protected BitmapDescriptor getEndBitmapDescriptor() {
        BitmapDescriptorFactory factory = new BitmapDescriptorFactory();
        return factory.fromResource(R.drawable.icon_map_end);
    }
}
