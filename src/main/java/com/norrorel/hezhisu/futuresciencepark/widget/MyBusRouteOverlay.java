/*
 * Draws a bus route on an AMap 2D map through BusRouteOverlay and replaces only the start and end
 * marker icons with the app's own drawables.
 */
package com.norrorel.hezhisu.futuresciencepark.widget;

import android.content.Context;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.model.BitmapDescriptor;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.overlay.BusRouteOverlay;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusPath;
import com.norrorel.hezhisu.futuresciencepark.R;

public class MyBusRouteOverlay extends BusRouteOverlay {

    public MyBusRouteOverlay(Context context, AMap amap, BusPath buspath, LatLonPoint startPoint, LatLonPoint endPoint) {
        super(context, amap, buspath, startPoint, endPoint);
    }

    /**
     * Supplies the icon for the marker placed at startPoint, the same start drawable
     * MyWalkRouteOverlay uses.
     */
    @Override
    protected BitmapDescriptor getStartBitmapDescriptor() {
        BitmapDescriptorFactory factory = new BitmapDescriptorFactory();
        return factory.fromResource(R.drawable.icon_map_start);
    }

    /**
     * Supplies the icon for the marker placed at endPoint, the same end drawable
     * MyWalkRouteOverlay uses.
     */
    @Override
    protected BitmapDescriptor getEndBitmapDescriptor() {
        BitmapDescriptorFactory factory = new BitmapDescriptorFactory();
        return factory.fromResource(R.drawable.icon_map_end);
    }
}
