// Stand-in for AMap search SDK's com.amap.api.services.route.RideStep: one straight stretch of a ride (same members as WalkStep).
package com.amap.api.services.route;

public class RideStep extends WalkStep {
}
