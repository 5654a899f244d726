// Stand-in for AMap search SDK's com.amap.api.services.route.DriveRouteResult: only named by the listener (driving goes through navigation).
package com.amap.api.services.route;

public class DriveRouteResult {
}
