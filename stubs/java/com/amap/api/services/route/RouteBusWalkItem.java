// Stand-in for AMap search SDK's com.amap.api.services.route.RouteBusWalkItem: the walk part of a bus step.
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

public class RouteBusWalkItem extends WalkPath {
    LatLonPoint origin;
    LatLonPoint destination;

    public LatLonPoint getOrigin() {
        return origin;
    }

    public LatLonPoint getDestination() {
        return destination;
    }
}
