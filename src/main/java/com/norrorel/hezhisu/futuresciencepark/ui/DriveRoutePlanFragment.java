/*
 * Plans driving routes between two POIs on an AMap map, lets the user pick one of the
 * alternatives, start navigation on it, and save or unsave the trip on a server. search() loads
 * the start and end into single-point lists and calls caculateRoute(), which asks AMapNavi to
 * calculate; AMapNavi answers through onCalculateRouteSuccess() or onCalculateRouteFailure(). On
 * success, one RouteOverLay per route id is drawn into routeOverlays, the detail sheet is filled,
 * and changeRoute() highlights the route at routeIndex. routeIndex is a position in routeOverlays'
 * key order, and three paths change it: polyline taps, rows picked in the detail view, and the
 * navigation button, which passes it on. onCreateView() must run before search() can calculate,
 * and collectId, filled by isCollected(), decides whether the collect button adds or removes the
 * saved trip.
 */
package com.norrorel.hezhisu.futuresciencepark.ui;

import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polyline;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.model.AMapLaneInfo;
import com.amap.api.navi.model.AMapModelCross;
import com.amap.api.navi.model.AMapNaviCameraInfo;
import com.amap.api.navi.model.AMapNaviCross;
import com.amap.api.navi.model.AMapNaviInfo;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.AMapNaviTrafficFacilityInfo;
import com.amap.api.navi.model.AMapServiceAreaInfo;
import com.amap.api.navi.model.AimLessModeCongestionInfo;
import com.amap.api.navi.model.AimLessModeStat;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.navi.view.RouteOverLay;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.autonavi.tbt.TrafficFacilityInfo;
import com.norrorel.hezhisu.commonlibrary.ui.BaseFragment;
import com.norrorel.hezhisu.commonlibrary.util.ActivityUtil;
import com.norrorel.hezhisu.commonlibrary.util.ToastUtil;
import com.norrorel.hezhisu.commonlibrary.util.TypeUtil;
import com.norrorel.hezhisu.futuresciencepark.App;
import com.norrorel.hezhisu.futuresciencepark.R;
import com.norrorel.hezhisu.futuresciencepark.widget.DriveRouteDetailView;
import com.flipboard.bottomsheet.BottomSheetLayout;
import com.flipboard.bottomsheet.OnSheetDismissedListener;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述：驾车式路线规划Fragment
 */
public class DriveRoutePlanFragment extends BaseFragment implements AMap.OnPolylineClickListener,
        AMapNaviListener {

    private MapView mRouteMapView;
    private AMap mAmap;
    private AMapNavi mAMapNavi;
    /**
     * Holds the single start point that search() puts here; it is cleared before each new point is
     * added.
     */
    private List<NaviLatLng> startList = new ArrayList<>();
    /**
     * No code here adds to this list, so routes are always calculated without way points.
     */
    private List<NaviLatLng> wayList = new ArrayList<>();
    /**
     * Holds the single end point that search() puts here, replaced on every search.
     */
    private List<NaviLatLng> endList = new ArrayList<>();
    // 存储路线覆盖物的集合
    private SparseArray<RouteOverLay> routeOverlays = new SparseArray<>();

    private int zindex = 1;
    /**
     * A position in routeOverlays' ascending key order, not a route id; changeRoute() resets it to
     * 0 when it runs past the overlay count.
     */
    private int routeIndex;

    /**
     * Set by drawRoutes() once any overlay is drawn, and cleared on failure or destroy;
     * changeRoute() does nothing while it is false.
     */
    private boolean calculateSuccess = false;
    private boolean chooseRouteSuccess = false;// 判断选路是否成功
    private boolean isCalculateSuccess = false;
    private Marker mStartMarker;
    private Marker mEndMarker;
    private BottomSheetLayout mBottomSheet;
    private TextView mTvShowRouteDetail;
    private DriveRouteDetailView mDetailView;
    /**
     * Only the first successful calculation opens the bottom sheet; later ones just re-render the
     * detail view inside it.
     */
    private boolean isShowBottomSheet = false;
    private TextView mTvCollect;
    private PoiItem mTo;
    private PoiItem mFrom;
    private String mStartName;
    private String mEndName;
    /**
     * Empty means the current trip is not saved; otherwise it is the server id that
     * removeCollect() deletes.
     */
    private String collectId;
    /**
     * True between onPause and onResume, so route results that arrive while paused are dropped
     * rather than drawn.
     */
    private boolean isStopCalculate = false;

    @Override
    protected int getResourceId() {
        return R.layout.fragment_drive_route_plan;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing the flag lets the next calculation result draw again.
        isStopCalculate = false;
        mRouteMapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Set before the map pauses, so a calculation still running is ignored when its result
        // comes back.
        isStopCalculate = true;
        mRouteMapView.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // MapView needs this call forwarded to keep its own state across recreation.
        mRouteMapView.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Fills the base class's mRootView and mContext itself, because this override replaces the
        // base inflation.
        mRootView = inflater.inflate(getResourceId(), container, false);
        mContext = inflater.getContext();
        // 获取地图控件引用
        mRouteMapView = (MapView) mRootView.findViewById(R.id.map);
        // 实现地图生命周期管理
        mRouteMapView.onCreate(savedInstanceState);
        mAmap = mRouteMapView.getMap();
        // The on-screen zoom buttons are hidden, and taps on polylines are routed to
        // onPolylineClick().
        mAmap.getUiSettings().setZoomControlsEnabled(false);
        mAmap.setOnPolylineClickListener(this);
        mAmap.setMapType(AMap.MAP_TYPE_NAVI);
        // If getInstance throws, the error is printed and mAMapNavi stays null, so no listener is
        // registered.
        try {
            // 获取AMapNavi实例
            mAMapNavi = AMapNavi.getInstance(getActivity());
            if (mAMapNavi != null) {
                // 添加驾车路径导航监听
                mAMapNavi.addAMapNaviListener(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        mTvShowRouteDetail = mRootView.findViewById(R.id.tv_show_route_detail);
        mDetailView = new DriveRouteDetailView(getActivity());
        // Picking a row in the detail view uses the row position as routeIndex, then restyles the
        // overlays and selects that route.
        mDetailView.setOnPathChangedListener(new DriveRouteDetailView.OnPathChangedListener() {
            @Override
            public void onChanged(int position) {
                routeIndex = position;
                changeRoute();
            }
        });

        mBottomSheet = mRootView.findViewById(R.id.bottomsheet);
        mBottomSheet.setInterceptContentTouch(false);
        mBottomSheet.setShouldDimContentView(false);
        // When the sheet is dismissed, it is shown again with the detail view after 200 ms, so the
        // route details never leave the screen.
        mBottomSheet.addOnSheetDismissedListener(new OnSheetDismissedListener() {
            @Override
            public void onDismissed(BottomSheetLayout bottomSheetLayout) {
                mBottomSheet.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mBottomSheet.showWithSheetView(mDetailView);
                    }
                }, 200);
            }
        });
        // The toggle label follows the sheet: when expanded it offers to show the map, when peeked
        // it offers route details; other states leave it unchanged.
        mBottomSheet.addOnSheetStateChangeListener(new BottomSheetLayout.OnSheetStateChangeListener() {
            @Override
            public void onSheetStateChanged(BottomSheetLayout.State state) {
                if (state == BottomSheetLayout.State.EXPANDED) {
                    Drawable drawable = getResources().getDrawable(R.drawable.icon_show_map);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    mTvShowRouteDetail.setCompoundDrawables(drawable, null, null, null);
                    mTvShowRouteDetail.setCompoundDrawablePadding(TypeUtil.dp2px(6));
                    mTvShowRouteDetail.setText("显示地图");
                } else if (state == BottomSheetLayout.State.PEEKED) {
                    Drawable drawable = getResources().getDrawable(R.drawable.icon_route_detail);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    mTvShowRouteDetail.setCompoundDrawables(drawable, null, null, null);
                    mTvShowRouteDetail.setCompoundDrawablePadding(TypeUtil.dp2px(6));
                    mTvShowRouteDetail.setText("路线详情");
                }
            }
        });
        // Switches the sheet between peeked and expanded; in any other state the tap does nothing.
        mTvShowRouteDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mBottomSheet.getState() == BottomSheetLayout.State.EXPANDED) {
                    mBottomSheet.peekSheet();
                } else if (mBottomSheet.getState() == BottomSheetLayout.State.PEEKED) {
                    mBottomSheet.expandSheet();
                }
            }
        });
        // Passes the start and end of the last search and the chosen routeIndex to NaviActivity,
        // so search() must have set mFrom and mTo first.
        mRootView.findViewById(R.id.btn_start_navi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle data = new Bundle();
                NaviLatLng from = new NaviLatLng(mFrom.getLatLonPoint().getLatitude(), mFrom.getLatLonPoint().getLongitude());
                NaviLatLng end = new NaviLatLng(mTo.getLatLonPoint().getLatitude(), mTo.getLatLonPoint().getLongitude());
                data.putParcelable("start", from);
                data.putParcelable("end", end);
                data.putInt("routeIndex", routeIndex);
                ActivityUtil.next(getActivity(), NaviActivity.class, data, 0);
            }
        });

        mTvCollect = mRootView.findViewById(R.id.tv_collect);
        // Users who are not logged in are sent to LoginActivity; otherwise an empty collectId
        // saves the trip with type 2, and a set one deletes it.
        mTvCollect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (App.getApplication().getUserEntity() == null) {
                    ActivityUtil.next(getActivity(), LoginActivity.class);
                    return;
                }
                if (TextUtils.isEmpty(collectId)) {
                    collectRoute(mFrom.getLatLonPoint(), mTo.getLatLonPoint(), mStartName, mEndName, 2);
                } else {
                    removeCollect();
                }
            }
        });
        return mRootView;
    }

    /**
     * The destination comes first in the parameters. The points are stored every time, but a
     * calculation and the saved-state check only start while the fragment is attached.
     */
    public void search(PoiItem to, PoiItem from, String startName, String endName) {
        this.mTo = to;
        this.mFrom = from;
        this.mStartName = startName;
        this.mEndName = endName;
        NaviLatLng start = new NaviLatLng(mFrom.getLatLonPoint().getLatitude(), mFrom.getLatLonPoint().getLongitude());

        startList.clear();
        startList.add(start);

        NaviLatLng end = new NaviLatLng(mTo.getLatLonPoint().getLatitude(), mTo.getLatLonPoint().getLongitude());
        endList.clear();
        endList.add(end);
        // Before attach, the lists are filled but nothing is requested, so a later call to
        // caculateRoute() would use these points.
        if (isAdded()) {
            caculateRoute();
            isCollected(mStartName, mEndName);
        }

    }

    /**
     * Finds the route the tapped line belongs to by matching the line's first point against each
     * route's coordinates. The tolerance is 0.000001 in latitude and 0.00001 in longitude.
     */
    @Override
    public void onPolylineClick(Polyline polyline) {
        // With a single route there is nothing to switch to.
        if (routeOverlays != null && routeOverlays.size() == 1) {
            return;
        }

        List<LatLng> latLngs = polyline.getPoints();
        if (latLngs.size() == 0) {
            return;
        }
        LatLng latLng = latLngs.get(0);
        for (int i = 0; i < routeOverlays.size(); i++) {
            int routeId = routeOverlays.keyAt(i);
            for (NaviLatLng coord : routeOverlays.get(routeId).getAMapNaviPath()
                    .getCoordList()) {
                if (Math.abs((coord.getLatitude() - latLng.latitude)) <= 0.000001
                        && Math.abs(coord.getLongitude() - latLng.longitude) <= 0.00001) {
                    // A match on the route already selected only breaks the inner loop, so
                    // scanning goes on with later overlays; a point shared by several routes
                    // therefore picks the first unselected one that contains it.
                    if (i != routeIndex) {
                        // Every other overlay is dimmed to 0.4 and pushed below, the same styling
                        // changeRoute() uses.
                        for (int j = 0; j < routeOverlays.size(); j++) {
                            if (i != j) {
                                int id = routeOverlays.keyAt(j);
                                routeOverlays.get(id).setTransparency(0.4f);
                                routeOverlays.get(id).setZindex(0);
                            }
                        }

                        routeOverlays.get(routeId).setTransparency(1.00f);// 则将路径置顶
                        routeOverlays.get(routeId).setZindex(1);
                        mAMapNavi.selectRouteId(routeId);// 选择驾车路径
                        // Stores the position i rather than the route id, to match how
                        // changeRoute() and the detail view index routes.
                        routeIndex = i;
                        chooseRouteSuccess = true;
                        return;
                    }
                    break;
                }
            }
        }
    }

    @Override
    public void onCalculateRouteFailure(int errorInfo) {
        // Only the flag is reset; caculateRoute() already cleared the old overlays before
        // requesting.
        calculateSuccess = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        calculateSuccess = false;
        if (mAMapNavi != null) {
            // The listener is removed so the navi instance obtained from getInstance no longer
            // calls back into this destroyed fragment.
            mAMapNavi.removeAMapNaviListener(this);
        }
        mRouteMapView.onDestroy();
    }


    @Override
    public void onCalculateRouteSuccess(int[] ids) {
        // Results that arrive while paused are discarded, and nothing is drawn.
        if (isStopCalculate) return;
        routeOverlays.clear();
        // 获取路径规划线路
        HashMap<Integer, AMapNaviPath> paths = mAMapNavi.getNaviPaths();
        List<AMapNaviPath> pathList = new ArrayList<>();
        // 清空上次计算的路径列表。
        clearRoute();
        // Walks the returned ids in order, skipping any id with no path in getNaviPaths(), so the
        // detail list and the overlays hold only routes that exist.
        for (int i = 0; i < ids.length; i++) {
            AMapNaviPath path = paths.get(ids[i]);
            if (path != null) {
                drawRoutes(ids[i], path);
                pathList.add(path);
            }
        }
        mDetailView.render(pathList, mStartName, mEndName);
        if (!isShowBottomSheet) {
            isShowBottomSheet = true;
            // The first display peeks the sheet at 128 dp above the map.
            mBottomSheet.setPeekSheetTranslation(TypeUtil.dp2px(128));
            mBottomSheet.showWithSheetView(mDetailView);

        }
        // Runs after drawing so the route at routeIndex, or route 0 if the index is now out of
        // range, is highlighted and selected.
        changeRoute();
    }

    /**
     * Builds an overlay with traffic coloring and start and end icons, then stores it by route id.
     * Every call zooms to its own route with 120 padding, so the last route drawn sets the final
     * camera.
     */
    private void drawRoutes(int routeId, AMapNaviPath path) {
        // Set per drawn route, so a success whose ids all lack paths leaves the flag as it was.
        calculateSuccess = true;
        RouteOverLay routeOverLay = new RouteOverLay(mAmap, path, getContext());
        routeOverLay.setTrafficLine(true);
        routeOverLay.setStartPointBitmap(BitmapFactory.decodeResource(App.getApplication().getResources(), R.drawable.icon_map_start));
        routeOverLay.setEndPointBitmap(BitmapFactory.decodeResource(App.getApplication().getResources(), R.drawable.icon_map_end));
        routeOverLay.addToMap();

        routeOverLay.zoomToSpan(120);
        routeOverlays.put(routeId, routeOverLay);
    }

    /**
     * Removes the old overlays, converts the five flags into a strategy code, and requests a drive
     * calculation, whose answer arrives asynchronously through the listener.
     */
    public void caculateRoute() {
        isCalculateSuccess = true;
        clearRoute();// 清空地图上的所有覆盖物。
        int strategy = 0;
        try {
            // If conversion throws, the strategy stays 0 and the request still goes out.
            strategy = mAMapNavi.strategyConvert(false, false, false, false, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.i("ttt", "drive : " + strategy);
        // A negative code means the flags gave no valid strategy, so no calculation is requested.
        if (strategy >= 0) {
            mAMapNavi.calculateDriveRoute(startList, endList, wayList, strategy);
        }
    }


    /**
     * Dims every overlay to 0.4 at z-index 0, then raises the chosen one to full opacity at
     * z-index 1 and selects its id in AMapNavi. For example, with 3 routes and routeIndex 3, the
     * index resets to 0 and the lowest key is chosen.
     */
    public void changeRoute() {
        if (!calculateSuccess) {
            return;
        }
        // A single route is selected directly and keeps its default styling.
        if (routeOverlays.size() == 1) {
            chooseRouteSuccess = true;
            mAMapNavi.selectRouteId(routeOverlays.keyAt(0));// 选中路线
            return;
        }
        if (routeIndex >= routeOverlays.size()) {
            routeIndex = 0;
        }
        int routeID = routeOverlays.keyAt(routeIndex);
        for (int i = 0; i < routeOverlays.size(); i++) {
            int key = routeOverlays.keyAt(i);
            routeOverlays.get(key).setTransparency(0.4f);
            routeOverlays.get(key).setZindex(0);
        }
        routeOverlays.get(routeID).setTransparency(1.00f);
        routeOverlays.get(routeID).setZindex(1);
        mAMapNavi.selectRouteId(routeID);// 选中路线
        chooseRouteSuccess = true;

    }


    /**
     * Takes each overlay off the map before emptying the array, because clearing the array alone
     * would leave the lines drawn.
     */
    private void clearRoute() {
        for (int i = 0; i < routeOverlays.size(); i++) {
            RouteOverLay routeOverlay = routeOverlays.valueAt(i);
            routeOverlay.setTrafficLine(true);
            routeOverlay.removeFromMap();
        }
        routeOverlays.clear();
    }

    /**
     * Asks the server whether this start and end pair is already saved with type 2, and sets
     * collectId and the button look from the answer. Logged-out users get no check, and the button
     * keeps whatever look it had.
     */
    private void isCollected(String from, String to) {
        if (App.getApplication().getUserEntity() == null) {
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            // The placeholder start name "我的位置" is replaced by the current location's POI name,
            // the same substitution collectRoute() uses when saving.
            jsonObject.put("startName", from.equals("我的位置") ? App.getApplication().getLocation().getPoiName() : from);
            jsonObject.put("endName", to);
            jsonObject.put("appUserId", App.getApplication().getUserEntity().id);
            jsonObject.put("type", "2");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        EasyHttp.post("waycollection/check")
                .headers("context-type", "application/json")
                .upJson(jsonObject.toString())
                .execute(new SimpleCallBack<String>() {
                    @Override
                    public void onError(ApiException e) {
                        stopLoading();
                    }

                    @Override
                    public void onSuccess(String s) {
                        stopLoading();
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            // optString yields an empty string when "data" is missing, and a
                            // literal "null" is also mapped to empty, so both read as not saved.
                            collectId = jsonObject.optString("data");
                            if (collectId.equals("null")) collectId = "";
                            // A non-empty id shows the collected look, and an empty one the
                            // uncollected look, so an earlier route's look does not stay.
                            if (!TextUtils.isEmpty(collectId)) {
                                Drawable drawable = App.getApplication().getResources().getDrawable(R.drawable.icon_collected);
                                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                                mTvCollect.setCompoundDrawables(drawable, null, null, null);
                                mTvCollect.setCompoundDrawablePadding(TypeUtil.dp2px(6));
                                mTvCollect.setTextColor(App.getApplication().getResources().getColor(R.color.blue));
                            } else {
                                Drawable drawable = App.getApplication().getResources().getDrawable(R.drawable.icon_uncollect);
                                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                                mTvCollect.setCompoundDrawables(drawable, null, null, null);
                                mTvCollect.setCompoundDrawablePadding(TypeUtil.dp2px(6));
                                mTvCollect.setTextColor(App.getApplication().getResources().getColor(R.color.color_66));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Saves the trip with its coordinates, names, type and user id. On code 200 it shows the
     * collected look and keeps the returned id; otherwise it shows the server's message and leaves
     * collectId empty.
     */
    private void collectRoute(LatLonPoint start, LatLonPoint end, String from, String to, int type) {
        // The loading indicator is stopped in both callbacks, whether the request succeeds or
        // fails.
        showLoading();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("startLng", start.getLongitude());
            jsonObject.put("startLat", start.getLatitude());
            jsonObject.put("endLng", end.getLongitude());
            jsonObject.put("endLat", end.getLatitude());
            jsonObject.put("startName", from.equals("我的位置") ?
                    App.getApplication().getLocation().getPoiName() : from);
            jsonObject.put("endName", to);
            jsonObject.put("type", String.valueOf(type));
            jsonObject.put("appUserId", App.getApplication().getUserEntity().id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        EasyHttp.post("waycollection/add")
                .headers("context-type", "application/json")
                .upJson(jsonObject.toString())
                .execute(new SimpleCallBack<String>() {
                    @Override
                    public void onError(ApiException e) {
                        stopLoading();
                    }

                    @Override
                    public void onSuccess(String s) {
                        stopLoading();
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            if (jsonObject.optInt("code") == 200) {
                                Drawable drawable = App.getApplication().getResources().getDrawable(R.drawable.icon_collected);
                                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                                mTvCollect.setCompoundDrawables(drawable, null, null, null);
                                mTvCollect.setCompoundDrawablePadding(TypeUtil.dp2px(6));
                                mTvCollect.setTextColor(App.getApplication().getResources().getColor(R.color.blue));
                                ToastUtil.showToast("收藏成功");
                                // Keeping this id lets the next tap on the button delete the trip
                                // instead of saving it again.
                                collectId = jsonObject.optString("data");
                            } else {
                                ToastUtil.showToast(jsonObject.optString("message"));
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
    }

    /**
     * Deletes the saved trip by the id in the path. Only a reply with code 200 restores the
     * unsaved look and clears collectId, so after any other reply the next tap tries the delete
     * again.
     */
    private void removeCollect() {
        showLoading();
        EasyHttp.get("waycollection/del/" + collectId)
                .execute(new SimpleCallBack<String>() {
                    @Override
                    public void onError(ApiException e) {
                        stopLoading();
                    }

                    @Override
                    public void onSuccess(String s) {
                        stopLoading();
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            if (jsonObject.optInt("code") == 200) {
                                ToastUtil.showToast("取消收藏成功");
                                Drawable drawable = App.getApplication().getResources().getDrawable(R.drawable.icon_uncollect);
                                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                                mTvCollect.setCompoundDrawables(drawable, null, null, null);
                                mTvCollect.setCompoundDrawablePadding(TypeUtil.dp2px(6));
                                mTvCollect.setTextColor(App.getApplication().getResources().getColor(R.color.color_66));
                                collectId = "";
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
    }

    /**
     * The remaining listener callbacks are empty, because this screen only reacts to route
     * calculation results.
     */
    @Override
    public void onLocationChange(AMapNaviLocation aMapNaviLocation) {

    }

    @Override
    public void onGetNavigationText(String s) {

    }

    @Override
    public void onGetNavigationText(int i, String s) {

    }

    @Override
    public void onEndEmulatorNavi() {

    }

    @Override
    public void onArriveDestination() {

    }

    @Override
    public void onArrivedWayPoint(int i) {

    }

    @Override
    public void onGpsOpenStatus(boolean b) {

    }

    @Override
    public void onNaviInfoUpdated(AMapNaviInfo aMapNaviInfo) {

    }

    @Override
    public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo aMapNaviTrafficFacilityInfo) {

    }

    @Override
    public void showCross(AMapNaviCross aMapNaviCross) {

    }

    @Override
    public void hideCross() {

    }

    @Override
    public void showModeCross(AMapModelCross aMapModelCross) {

    }

    @Override
    public void hideModeCross() {

    }

    @Override
    public void showLaneInfo(AMapLaneInfo[] aMapLaneInfos, byte[] bytes, byte[] bytes1) {

    }

    @Override
    public void showLaneInfo(AMapLaneInfo aMapLaneInfo) {

    }

    @Override
    public void hideLaneInfo() {

    }

    @Override
    public void notifyParallelRoad(int i) {

    }

    @Override
    public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo[] aMapNaviTrafficFacilityInfos) {

    }

    @Override
    public void updateAimlessModeStatistics(AimLessModeStat aimLessModeStat) {

    }

    @Override
    public void updateAimlessModeCongestionInfo(AimLessModeCongestionInfo aimLessModeCongestionInfo) {

    }

    @Override
    public void onPlayRing(int i) {

    }

    @Override
    public void updateCameraInfo(AMapNaviCameraInfo[] aMapNaviCameraInfos) {

    }

    @Override
    public void updateIntervalCameraInfo(AMapNaviCameraInfo aMapNaviCameraInfo, AMapNaviCameraInfo aMapNaviCameraInfo1, int i) {

    }

    @Override
    public void onServiceAreaUpdate(AMapServiceAreaInfo[] aMapServiceAreaInfos) {

    }

    @Override
    public void onStartNavi(int i) {

    }

    @Override
    public void onReCalculateRouteForTrafficJam() {

    }

    @Override
    public void onReCalculateRouteForYaw() {

    }

    @Override
    public void OnUpdateTrafficFacility(TrafficFacilityInfo trafficFacilityInfo) {

    }

    @Override
    public void onTrafficStatusUpdate() {

    }

    /**
     * Nothing is calculated on init; a calculation only starts from search() through
     * caculateRoute().
     */
    @Override
    public void onInitNaviFailure() {

    }

    @Override
    public void onInitNaviSuccess() {

    }

    /**
     * Navigation updates are ignored here, since this fragment never starts guidance itself; the
     * button hands off to NaviActivity.
     */
    @Override
    public void onNaviInfoUpdate(NaviInfo naviInfo) {

    }
}
