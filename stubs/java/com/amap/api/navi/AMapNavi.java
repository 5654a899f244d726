// Stand-in for AMap navigation's AMapNavi: drive routes computed from the given points (direct, and detours to either side), reported on the main thread.
package com.amap.api.navi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.navi.model.AMapNaviLink;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.AMapNaviStep;
import com.amap.api.navi.model.AMapTrafficStatus;
import com.amap.api.navi.model.NaviLatLng;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AMapNavi {

    private static final int MULTIPLE_ROUTE = 16;
    private static final int ERROR_BAD_POINTS = 6;
    // Metres per second (36 km/h), and metres of road per traffic light.
    private static final double SPEED = 10;
    private static final int METRES_PER_LIGHT = 500;
    // Sideways offset of a detour's midpoint, as a share of each leg's length (positive: right).
    private static final double[] DETOURS = {0, 0.3, -0.3};
    private static final String[] LABELS = {"距离最短", "右侧绕行", "左侧绕行"};
    private static final String[] DIRECTIONS = {"北", "东北", "东", "东南", "南", "西南", "西", "西北"};

    private static AMapNavi sInstance;

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<AMapNaviListener> mListeners = new ArrayList<>();
    private final HashMap<Integer, AMapNaviPath> mPaths = new HashMap<>();
    private int mNextId = 1;
    private int mSelectedId = -1;

    private AMapNavi(Context context) {
        mContext = context;
    }

    /** One instance per application (a new application, as in each test, gets a new one). */
    public static synchronized AMapNavi getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (sInstance == null || sInstance.mContext != app) {
            sInstance = new AMapNavi(app);
        }
        return sInstance;
    }

    public void addAMapNaviListener(AMapNaviListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeAMapNaviListener(AMapNaviListener listener) {
        mListeners.remove(listener);
    }

    /** Flags to a strategy; avoiding and preferring highways at once is contradictory (-1). */
    public int strategyConvert(boolean avoidCongestion, boolean avoidHighway, boolean avoidCost,
                               boolean prioritiseHighway, boolean multipleRoute) {
        // The flags become this stub's own bit mask (1, 2, 4, 8, 16); the library returns its own
        // strategy codes, so the numbers differ.
        if (avoidHighway && prioritiseHighway) {
            return -1;
        }
        return (avoidCongestion ? 1 : 0) | (avoidHighway ? 2 : 0) | (avoidCost ? 4 : 0)
                | (prioritiseHighway ? 8 : 0) | (multipleRoute ? MULTIPLE_ROUTE : 0);
    }

    public boolean calculateDriveRoute(List<NaviLatLng> from, List<NaviLatLng> to, List<NaviLatLng> wayPoints, int strategy) {
        // No route service is asked here: the first start point, the waypoints and the first end
        // point are joined by straight legs, while the library plans roads through its online
        // service.
        final List<NaviLatLng> chain = new ArrayList<>();
        if (!from.isEmpty() && !to.isEmpty() && strategy >= 0) {
            chain.add(from.get(0));
            if (wayPoints != null) {
                chain.addAll(wayPoints);
            }
            chain.add(to.get(0));
        }
        final boolean valid = chain.size() >= 2 && distance(chain.get(0), chain.get(chain.size() - 1)) >= 1;
        final int count = (strategy & MULTIPLE_ROUTE) != 0 ? DETOURS.length : 1;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                List<AMapNaviListener> listeners = new ArrayList<>(mListeners);
                if (!valid) {
                    for (AMapNaviListener listener : listeners) {
                        listener.onCalculateRouteFailure(ERROR_BAD_POINTS);
                    }
                    return;
                }
                mPaths.clear();
                int[] ids = new int[count];
                for (int i = 0; i < count; i++) {
                    ids[i] = mNextId++;
                    mPaths.put(ids[i], buildPath(chain, DETOURS[i], LABELS[i]));
                }
                for (AMapNaviListener listener : listeners) {
                    listener.onCalculateRouteSuccess(ids);
                }
            }
        });
        return valid;
    }

    public HashMap<Integer, AMapNaviPath> getNaviPaths() {
        return mPaths;
    }

    public boolean selectRouteId(int id) {
        if (!mPaths.containsKey(id)) {
            return false;
        }
        mSelectedId = id;
        return true;
    }

    /** The selected path, or null. */
    public AMapNaviPath getNaviPath() {
        return mPaths.get(mSelectedId);
    }

    /**
     * Each path is made up from the straight legs: an optional sideways midpoint per leg, one step
     * per leg, and lengths, times and lights taken from the constants above, not from real roads.
     */
    private static AMapNaviPath buildPath(List<NaviLatLng> chain, double detour, String label) {
        List<NaviLatLng> coords = new ArrayList<>();
        for (int i = 0; i + 1 < chain.size(); i++) {
            NaviLatLng a = chain.get(i);
            NaviLatLng b = chain.get(i + 1);
            coords.add(a);
            if (detour != 0) {
                double midLat = (a.getLatitude() + b.getLatitude()) / 2;
                double cos = Math.cos(Math.toRadians(midLat));
                double dLat = b.getLatitude() - a.getLatitude();
                double dLng = b.getLongitude() - a.getLongitude();
                coords.add(new NaviLatLng(midLat - detour * dLng * cos,
                        (a.getLongitude() + b.getLongitude()) / 2 + detour * dLat / cos));
            }
        }
        coords.add(chain.get(chain.size() - 1));

        List<AMapNaviStep> steps = new ArrayList<>();
        List<AMapTrafficStatus> statuses = new ArrayList<>();
        int allLength = 0;
        double lastBearing = 0;
        for (int i = 0; i + 1 < coords.size(); i++) {
            NaviLatLng a = coords.get(i);
            NaviLatLng b = coords.get(i + 1);
            int length = Math.round(distance(a, b));
            double bearing = bearing(a, b);
            int iconType = i == 0 ? 9 : turnIcon(bearing - lastBearing);
            List<AMapNaviLink> links = new ArrayList<>();
            links.add(new AMapNaviLink("向" + DIRECTIONS[(int) Math.round(bearing / 45) % 8] + "行驶"));
            List<NaviLatLng> stepCoords = new ArrayList<>();
            stepCoords.add(a);
            stepCoords.add(b);
            steps.add(new AMapNaviStep(stepCoords, length, length / METRES_PER_LIGHT, iconType, links));
            statuses.add(new AMapTrafficStatus(length));
            allLength += length;
            lastBearing = bearing;
        }
        return new AMapNaviPath(coords, steps, statuses, allLength, (int) Math.round(allLength / SPEED), label);
    }

    private static float distance(NaviLatLng a, NaviLatLng b) {
        return AMapUtils.calculateLineDistance(new LatLng(a.getLatitude(), a.getLongitude()),
                new LatLng(b.getLatitude(), b.getLongitude()));
    }

    /** Degrees clockwise from north, 0 to 360. */
    private static double bearing(NaviLatLng a, NaviLatLng b) {
        double cos = Math.cos(Math.toRadians((a.getLatitude() + b.getLatitude()) / 2));
        double degrees = Math.toDegrees(Math.atan2((b.getLongitude() - a.getLongitude()) * cos,
                b.getLatitude() - a.getLatitude()));
        return (degrees + 360) % 360;
    }

    /** Turn icon: 9 straight; 4/5 slight, 2/3 full, 6/7 sharp left/right. */
    private static int turnIcon(double turn) {
        turn = ((turn % 360) + 540) % 360 - 180;
        double size = Math.abs(turn);
        boolean right = turn > 0;
        if (size < 20) {
            return 9;
        } else if (size < 60) {
            return right ? 5 : 4;
        } else if (size < 135) {
            return right ? 3 : 2;
        }
        return right ? 7 : 6;
    }
}
