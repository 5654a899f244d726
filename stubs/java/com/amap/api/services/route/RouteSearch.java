// Stand-in for AMap search SDK's com.amap.api.services.route.RouteSearch: walk, ride and bus routes computed from the query's two points, on the main thread.
package com.amap.api.services.route;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.busline.BusStationItem;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Scanner;

/**
 * Computes walk, ride and bus routes locally rather than querying AMap's online route service as
 * the SDK does. Walks and rides are straight geometry split into at most two compass-aligned
 * steps. Bus paths come from the lines in the bundled /amap/buslines.json. Every answer is posted
 * to the listener on the main looper, so setRouteSearchListener must be called before any
 * calculate method.
 */
public class RouteSearch {
    /**
     * Fixed speeds in metres per second turn a path's length into its duration, where the SDK
     * reports times from its route data. For example, a 1200 m walk gives 1200 / 1.2 = 1000 s, and
     * the same distance ridden gives 300 s.
     */
    private static final double WALK_SPEED = 1.2;
    private static final double RIDE_SPEED = 4;
    private static final double BUS_SPEED = 8;
    /** Farthest walk to or from a station, in metres. */
    private static final double STATION_WALK = 1500;
    /** Farthest walk or ride, in metres. */
    private static final double MAX_DISTANCE = 100000;
    /** A shorter part of the corner-shaped way is left out, so the step goes straight. */
    private static final double MIN_LEG = 20;
    private static final String[] ORIENTATIONS = {"北", "东北", "东", "东南", "南", "西南", "西", "西北"};
    private static JSONArray sLines;

    private OnRouteSearchListener mListener;

    /**
     * Unlike the SDK's constructor, this one ignores the context.
     */
    public RouteSearch(Context context) {
    }

    public void setRouteSearchListener(OnRouteSearchListener listener) {
        mListener = listener;
    }

    public void calculateWalkRouteAsyn(WalkRouteQuery query) {
        LatLonPoint from = query.fromAndTo.from;
        LatLonPoint to = query.fromAndTo.to;
        WalkRouteResult result = null;
        int code = AMapException.CODE_AMAP_ROUTE_OUT_OF_SERVICE;
        // Ends more than MAX_DISTANCE apart get a null result with CODE_AMAP_ROUTE_OUT_OF_SERVICE;
        // the ride search below does the same.
        if (distance(from, to) <= MAX_DISTANCE) {
            WalkPath path = new WalkPath();
            path.steps = steps(from, to, false);
            path.distance = length(path.steps);
            path.duration = Math.round(path.distance / WALK_SPEED);
            result = new WalkRouteResult(Collections.singletonList(path));
            code = AMapException.CODE_AMAP_SUCCESS;
        }
        final WalkRouteResult r = result;
        final int c = code;
        post(new Runnable() {
            @Override
            public void run() {
                mListener.onWalkRouteSearched(r, c);
            }
        });
    }

    public void calculateRideRouteAsyn(RideRouteQuery query) {
        LatLonPoint from = query.fromAndTo.from;
        LatLonPoint to = query.fromAndTo.to;
        RideRouteResult result = null;
        int code = AMapException.CODE_AMAP_ROUTE_OUT_OF_SERVICE;
        if (distance(from, to) <= MAX_DISTANCE) {
            RidePath path = new RidePath();
            path.steps = steps(from, to, true);
            path.distance = length(path.steps);
            path.duration = Math.round(path.distance / RIDE_SPEED);
            result = new RideRouteResult(Collections.singletonList(path));
            code = AMapException.CODE_AMAP_SUCCESS;
        }
        final RideRouteResult r = result;
        final int c = code;
        post(new Runnable() {
            @Override
            public void run() {
                mListener.onRideRouteSearched(r, c);
            }
        });
    }

    /**
     * One path per line with a station within walking distance of each end: walk to the nearest
     * station, ride, walk from the station nearest the end (when that walks less than going straight
     * there). When some line fits and the ends lie within STATION_WALK of each other, a path that
     * only walks straight there, with no ride, is listed too. Fastest first; none when no line fits.
     */
    public void calculateBusRouteAsyn(BusRouteQuery query) {
        LatLonPoint from = query.fromAndTo.from;
        LatLonPoint to = query.fromAndTo.to;
        List<BusPath> paths = new ArrayList<>();
        JSONArray lines = lines();
        // Each line is tried alone, boarding and alighting at its stations nearest each end, so no
        // path ever changes lines, whereas the SDK's bus planning also offers transfers.
        for (int i = 0; i < lines.length(); i++) {
            JSONObject line = lines.optJSONObject(i);
            JSONArray stations = line.optJSONArray("stations");
            int board = nearest(stations, from);
            int alight = nearest(stations, to);
            double walkIn = distance(from, point(stations, board));
            double walkOut = distance(point(stations, alight), to);
            if (board != alight && walkIn <= STATION_WALK && walkOut <= STATION_WALK && walkIn + walkOut < distance(from, to)) {
                paths.add(busPath(line, stations, board, alight, from, to));
            }
        }
        if (!paths.isEmpty() && distance(from, to) <= STATION_WALK) {
            RouteBusWalkItem walk = walk(from, to);
            BusPath path = new BusPath();
            path.steps = new ArrayList<>();
            path.steps.add(new BusStep(walk, new ArrayList<RouteBusLineItem>()));
            path.walkDistance = walk.distance;
            path.distance = walk.distance;
            path.duration = walk.duration;
            paths.add(path);
        }
        Collections.sort(paths, new Comparator<BusPath>() {
            @Override
            public int compare(BusPath a, BusPath b) {
                return Long.compare(a.duration, b.duration);
            }
        });
        final BusRouteResult result = new BusRouteResult(from, to, paths);
        post(new Runnable() {
            @Override
            public void run() {
                mListener.onBusRouteSearched(result, AMapException.CODE_AMAP_SUCCESS);
            }
        });
    }

    private static BusPath busPath(JSONObject line, JSONArray stations, int board, int alight, LatLonPoint from, LatLonPoint to) {
        int dir = alight > board ? 1 : -1;
        RouteBusLineItem item = new RouteBusLineItem();
        item.busLineName = line.optString("name") + "(" + name(stations, dir > 0 ? 0 : stations.length() - 1)
                + "-" + name(stations, dir > 0 ? stations.length() - 1 : 0) + ")";
        item.busLineType = line.optString("type");
        item.departureBusStation = station(stations, board);
        item.arrivalBusStation = station(stations, alight);
        item.passStations = new ArrayList<>();
        item.polyline = new ArrayList<>();
        float busDistance = 0;
        for (int i = board; i != alight + dir; i += dir) {
            if (i != board) {
                busDistance += Math.round(distance(point(stations, i - dir), point(stations, i)));
                if (i != alight) {
                    item.passStations.add(station(stations, i));
                }
            }
            item.polyline.add(point(stations, i));
        }
        item.duration = (float) (busDistance / BUS_SPEED);
        RouteBusWalkItem walkIn = walk(from, item.departureBusStation.getLatLonPoint());
        RouteBusWalkItem walkOut = walk(item.arrivalBusStation.getLatLonPoint(), to);
        BusPath path = new BusPath();
        path.steps = new ArrayList<>();
        path.steps.add(new BusStep(walkIn, Collections.singletonList(item)));
        path.steps.add(new BusStep(walkOut, new ArrayList<RouteBusLineItem>()));
        path.walkDistance = walkIn.distance + walkOut.distance;
        path.distance = path.walkDistance + busDistance;
        path.duration = walkIn.duration + walkOut.duration + Math.round(item.duration);
        path.cost = (float) line.optDouble("price");
        return path;
    }

    private static RouteBusWalkItem walk(LatLonPoint from, LatLonPoint to) {
        RouteBusWalkItem walk = new RouteBusWalkItem();
        walk.origin = from;
        walk.destination = to;
        walk.steps = steps(from, to, false);
        walk.distance = length(walk.steps);
        walk.duration = Math.round(walk.distance / WALK_SPEED);
        return walk;
    }

    /**
     * The way from a to b: east or west first, then north or south, as two steps; one straight
     * step when either part is shorter than MIN_LEG. Each step says its direction, length and the
     * turn at its end, e.g. "向东步行120米，左转".
     */
    @SuppressWarnings("unchecked")
    private static <T extends WalkStep> List<T> steps(LatLonPoint a, LatLonPoint b, boolean ride) {
        List<LatLonPoint> corners = new ArrayList<>();
        corners.add(a);
        LatLonPoint corner = new LatLonPoint(a.getLatitude(), b.getLongitude());
        if (distance(a, corner) >= MIN_LEG && distance(corner, b) >= MIN_LEG) {
            corners.add(corner);
        }
        corners.add(b);
        List<T> steps = new ArrayList<>();
        for (int i = 0; i + 1 < corners.size(); i++) {
            LatLonPoint p = corners.get(i);
            LatLonPoint q = corners.get(i + 1);
            WalkStep step = ride ? new RideStep() : new WalkStep();
            step.orientation = ORIENTATIONS[(int) Math.round(bearing(p, q) / 45) % 8];
            // Road names are always empty in this stub, unlike the SDK, which names the road when
            // it knows it.
            step.road = "";
            step.action = i + 2 < corners.size() ? turn(p, q, corners.get(i + 2)) : "";
            step.instruction = "向" + step.orientation + (ride ? "骑行" : "步行") + Math.round(distance(p, q)) + "米"
                    + (step.action.isEmpty() ? "" : "，" + step.action);
            step.polyline = new ArrayList<>();
            step.polyline.add(p);
            step.polyline.add(q);
            steps.add((T) step);
        }
        return steps;
    }

    private static float length(List<? extends WalkStep> steps) {
        float d = 0;
        for (WalkStep step : steps) {
            d += Math.round(distance(step.polyline.get(0), step.polyline.get(1)));
        }
        return d;
    }

    /**
     * "左转" or "右转" from the way a-b onto the way b-c.
     */
    private static String turn(LatLonPoint a, LatLonPoint b, LatLonPoint c) {
        double cross = (b.getLongitude() - a.getLongitude()) * (c.getLatitude() - b.getLatitude())
                - (b.getLatitude() - a.getLatitude()) * (c.getLongitude() - b.getLongitude());
        return cross > 0 ? "左转" : "右转";
    }

    /**
     * Degrees clockwise from north, 0 to 360.
     */
    private static double bearing(LatLonPoint a, LatLonPoint b) {
        double east = (b.getLongitude() - a.getLongitude()) * Math.cos(Math.toRadians(a.getLatitude()));
        double north = b.getLatitude() - a.getLatitude();
        return (Math.toDegrees(Math.atan2(east, north)) + 360) % 360;
    }

    /**
     * Great-circle distance in metres.
     */
    private static float distance(LatLonPoint a, LatLonPoint b) {
        double lat1 = Math.toRadians(a.getLatitude());
        double lat2 = Math.toRadians(b.getLatitude());
        double dLat = lat2 - lat1;
        double dLon = Math.toRadians(b.getLongitude() - a.getLongitude());
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return (float) (2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(h))));
    }

    private static int nearest(JSONArray stations, LatLonPoint p) {
        int best = 0;
        for (int i = 1; i < stations.length(); i++) {
            if (distance(p, point(stations, i)) < distance(p, point(stations, best))) {
                best = i;
            }
        }
        return best;
    }

    private static LatLonPoint point(JSONArray stations, int i) {
        JSONObject s = stations.optJSONObject(i);
        return new LatLonPoint(s.optDouble("lat"), s.optDouble("lon"));
    }

    private static String name(JSONArray stations, int i) {
        return stations.optJSONObject(i).optString("name");
    }

    private static BusStationItem station(JSONArray stations, int i) {
        return new BusStationItem(name(stations, i), point(stations, i));
    }

    private static synchronized JSONArray lines() {
        if (sLines == null) {
            try {
                sLines = new JSONArray(new Scanner(RouteSearch.class.getResourceAsStream("/amap/buslines.json"), "UTF-8").useDelimiter("\\A").next());
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return sLines;
    }

    private void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public interface OnRouteSearchListener {
        void onBusRouteSearched(BusRouteResult result, int errorCode);

        void onDriveRouteSearched(DriveRouteResult result, int errorCode);

        void onWalkRouteSearched(WalkRouteResult result, int errorCode);

        void onRideRouteSearched(RideRouteResult result, int errorCode);
    }

    public static class FromAndTo {
        private LatLonPoint from;
        private LatLonPoint to;

        public FromAndTo(LatLonPoint from, LatLonPoint to) {
            this.from = from;
            this.to = to;
        }
    }

    /**
     * The mode, city and night flag are taken as given; every line in the data counts.
     */
    public static class BusRouteQuery {
        private FromAndTo fromAndTo;

        public BusRouteQuery(FromAndTo fromAndTo, int mode, String city, int nightFlag) {
            this.fromAndTo = fromAndTo;
        }
    }

    public static class WalkRouteQuery {
        private FromAndTo fromAndTo;

        /**
         * The mode is ignored here and in RideRouteQuery; each gives the single geometric route.
         */
        public WalkRouteQuery(FromAndTo fromAndTo, int mode) {
            this.fromAndTo = fromAndTo;
        }
    }

    public static class RideRouteQuery {
        private FromAndTo fromAndTo;

        public RideRouteQuery(FromAndTo fromAndTo, int mode) {
            this.fromAndTo = fromAndTo;
        }
    }
}
