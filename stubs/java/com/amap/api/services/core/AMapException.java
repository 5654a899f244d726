// Stand-in for AMap search SDK's com.amap.api.services.core.AMapException: the result codes its callbacks pass.
package com.amap.api.services.core;

public class AMapException extends Exception {
    public static final int CODE_AMAP_SUCCESS = 1000;
    /** A query with a missing or unknown parameter (an unknown weather city). */
    public static final int CODE_AMAP_CLIENT_INVALID_PARAMETER = 1901;
    /** A walk or ride query whose ends lie too far apart. */
    public static final int CODE_AMAP_ROUTE_OUT_OF_SERVICE = 3003;
}
