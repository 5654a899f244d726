// Stand-in for AMap search SDK's com.amap.api.services.route.Path: a route's length (metres) and time (seconds).
package com.amap.api.services.route;

public class Path {
    float distance;
    long duration;

    public float getDistance() {
        return distance;
    }

    public long getDuration() {
        return duration;
    }
}
