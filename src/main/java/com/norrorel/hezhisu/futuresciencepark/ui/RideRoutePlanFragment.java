/*
 * Shows a cycling route between two points of interest on an AMap map and lets a logged-in user
 * collect or uncollect that route on a server. search() stores the endpoints and display names,
 * then starts both an asynchronous ride route calculation and a check of whether the route is
 * already collected. The route listener draws the first returned path, renders it into the detail
 * view and opens the bottom sheet on the first result. collectId is the state the three server
 * calls share: empty means not collected, and the collect button adds or deletes depending on it.
 * The collect button reads mFrom and mTo, so search() must have run before it is used.
 */
package com.norrorel.hezhisu.futuresciencepark.ui;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RidePath;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.norrorel.hezhisu.commonlibrary.ui.BaseFragment;
import com.norrorel.hezhisu.commonlibrary.util.ActivityUtil;
import com.norrorel.hezhisu.commonlibrary.util.ToastUtil;
import com.norrorel.hezhisu.commonlibrary.util.TypeUtil;
import com.norrorel.hezhisu.futuresciencepark.App;
import com.norrorel.hezhisu.futuresciencepark.R;
import com.norrorel.hezhisu.futuresciencepark.widget.RideRouteDetailView;
import com.norrorel.hezhisu.futuresciencepark.widget.RideRouteOverlay;
import com.flipboard.bottomsheet.BottomSheetLayout;
import com.flipboard.bottomsheet.OnSheetDismissedListener;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;
import com.zhouyou.http.request.PostRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 骑行路线规划页面
 */
public class RideRoutePlanFragment extends BaseFragment {

    /**
     * Hosts mDetailView; it is opened on the first route result and reopened 200 ms after any
     * dismissal.
     */
    private BottomSheetLayout mBottomSheet;
    private TextView mTvShowRouteDetail;
    private RideRouteDetailView mDetailView;
    private PoiItem mTo;
    private PoiItem mFrom;
    private RouteSearch mRouteSearch;
    private MapView mMapView;
    private AMap aMap;
    /**
     * Makes showWithSheetView run only for the first successful search; later results just
     * re-render mDetailView inside the sheet that is already shown.
     */
    private boolean isShowBottomSheet = false;
    /**
     * When the start name equals "我的位置", the requests below send the located POI name instead.
     */
    private String mStartName;
    private String mEndName;
    private TextView mTvCollect;
    /**
     * Server id of this route's collection entry. isCollected and collectRoute fill it, and
     * removeCollect clears it. An empty value, including a server "null" mapped to "", means the
     * route is not collected.
     */
    private String collectId;

    @Override
    protected int getResourceId() {
        return R.layout.fragment_ride_route_plan;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The MapView must get onCreate(savedInstanceState) before getMap() is called; the
        // lifecycle overrides below forward the remaining calls to it.
        mRootView = inflater.inflate(getResourceId(), container, false);
        mContext = inflater.getContext();
        mMapView = mRootView.findViewById(R.id.map);
        mMapView.onCreate(savedInstanceState);
        aMap = mMapView.getMap();
        // Starts from an empty map.
        aMap.clear();
        mRouteSearch = new RouteSearch(getActivity());
        mRouteSearch.setRouteSearchListener(new RouteSearch.OnRouteSearchListener() {
            @Override
            public void onBusRouteSearched(BusRouteResult busRouteResult, int errorCode) {
            }

            @Override
            public void onDriveRouteSearched(DriveRouteResult driveRouteResult, int errorCode) {

            }

            @Override
            public void onRideRouteSearched(RideRouteResult rideRouteResult, int errorCode) {
                // A null result is reported as the start and end being too far apart, whatever
                // errorCode says.
                if (rideRouteResult == null) {
                    ToastUtil.showToast("起点终点距离过长");
                    return;
                }
                // Only the first path is used; an empty or null path list leaves the map and the
                // sheet unchanged.
                if (rideRouteResult.getPaths() != null && rideRouteResult.getPaths().size() > 0) {
                    // mFrom and mTo are read here, so they come from the latest search() call.
                    setRideRoute(rideRouteResult.getPaths().get(0), mFrom.getLatLonPoint(), mTo.getLatLonPoint());
                    mDetailView.render(rideRouteResult.getPaths().get(0), mStartName, mEndName);
                    if (!isShowBottomSheet) {
                        isShowBottomSheet = true;
                        // Peeks the sheet 132 dp above the bottom, so the map stays visible above
                        // it.
                        mBottomSheet.setPeekSheetTranslation(TypeUtil.dp2px(132));
                        mBottomSheet.showWithSheetView(mDetailView);
                    }
                }
            }

            @Override
            public void onWalkRouteSearched(WalkRouteResult walkRouteResult, int errorCode) {

            }
        });
        mDetailView = new RideRouteDetailView(getActivity());
        mBottomSheet = mRootView.findViewById(R.id.bottomsheet);
        mTvShowRouteDetail = mRootView.findViewById(R.id.tv_show_route_detail);
        // Content touches are not intercepted and the content is not dimmed, so the map can still
        // be panned while the sheet is up.
        mBottomSheet.setInterceptContentTouch(false);
        mBottomSheet.setShouldDimContentView(false);
        mBottomSheet.addOnSheetDismissedListener(new OnSheetDismissedListener() {
            @Override
            public void onDismissed(BottomSheetLayout bottomSheetLayout) {
                // Reopens the sheet 200 ms after a dismissal, so the detail panel comes back after
                // being swiped away.
                mBottomSheet.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mBottomSheet.showWithSheetView(mDetailView);
                    }
                }, 200);
            }
        });
        mBottomSheet.addOnSheetStateChangeListener(new BottomSheetLayout.OnSheetStateChangeListener() {
            @Override
            public void onSheetStateChanged(BottomSheetLayout.State state) {
                // Only EXPANDED and PEEKED change the label; any other state leaves the text and
                // icon as they were.
                if (state == BottomSheetLayout.State.EXPANDED) {
                    Drawable showMap = getResources().getDrawable(R.drawable.icon_show_map);
                    showMap.setBounds(0, 0, showMap.getMinimumWidth(), showMap.getMinimumHeight());
                    mTvShowRouteDetail.setCompoundDrawables(showMap, null, null, null);
                    mTvShowRouteDetail.setCompoundDrawablePadding(TypeUtil.dp2px(6));
                    mTvShowRouteDetail.setText("显示地图");
                } else if (state == BottomSheetLayout.State.PEEKED) {
                    Drawable showDetail = getResources().getDrawable(R.drawable.icon_route_detail);
                    showDetail.setBounds(0, 0, showDetail.getMinimumWidth(), showDetail.getMinimumHeight());
                    mTvShowRouteDetail.setCompoundDrawables(showDetail, null, null, null);
                    mTvShowRouteDetail.setCompoundDrawablePadding(TypeUtil.dp2px(6));
                    mTvShowRouteDetail.setText("路线详情");
                }
            }
        });
        mTvShowRouteDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles between expanded and peeked; in any other state the click does nothing.
                if (mBottomSheet.getState() == BottomSheetLayout.State.EXPANDED) {
                    mBottomSheet.peekSheet();
                } else if (mBottomSheet.getState() == BottomSheetLayout.State.PEEKED) {
                    mBottomSheet.expandSheet();
                }
            }
        });
        mTvCollect = mRootView.findViewById(R.id.tv_collect);
        mTvCollect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A logged-out user is sent to the login screen and no request is made.
                if (App.getApplication().getUserEntity() == null) {
                    ActivityUtil.next(getActivity(), LoginActivity.class);
                    return;
                }
                // With no collectId the route is added as type 3, the same type isCollected checks
                // for. Otherwise the existing entry is deleted by its id.
                if (TextUtils.isEmpty(collectId)) {
                    collectRoute(mFrom.getLatLonPoint(), mTo.getLatLonPoint(), mStartName, mEndName, 3);
                } else {
                    removeCollect();
                }
            }
        });
        return mRootView;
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
        mMapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
    }

    private void setRideRoute(RidePath ridePath, LatLonPoint startPoint, LatLonPoint endPoint) {
        // Removes every overlay, including the previous route, before the new one is drawn.
        aMap.clear();// 清理地图上的所有覆盖物
        RideRouteOverlay rideRouteOverlay = new RideRouteOverlay(getActivity(), aMap, ridePath, startPoint, endPoint);
        // Adds the overlay, removes it and adds it again. The camera is then fitted to the route
        // bounds, and the node icons are switched on.
        rideRouteOverlay.addToMap();
        rideRouteOverlay.removeFromMap();
        rideRouteOverlay.addToMap();
        rideRouteOverlay.zoomToSpan();
        rideRouteOverlay.setNodeIconVisibility(true);
    }

    /**
     * Takes the destination first, then the origin. All four fields are stored before the
     * asynchronous query starts, because the route callback and the collect button read them
     * later.
     */
    public void search(PoiItem to, PoiItem from, String startName, String endName) {
        this.mTo = to;
        this.mFrom = from;
        this.mStartName = startName;
        this.mEndName = endName;
        RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(this.mFrom.getLatLonPoint(), this.mTo.getLatLonPoint());
        // 骑行路线规划
        RouteSearch.RideRouteQuery query = new RouteSearch.RideRouteQuery(fromAndTo, 0);
        // If this runs before onCreateView, no route is searched, but the fields are still stored
        // and the collection check still runs.
        if (mRouteSearch != null) {
            mRouteSearch.calculateRideRouteAsyn(query);
        }
        // Runs alongside the route search, and its response may arrive before or after the route
        // result.
        isCollected(this.mStartName, this.mEndName);
    }

    /**
     * Asks the server whether this start/end name pair is already collected. It sets collectId and
     * the collect button's look from the reply.
     */
    private void isCollected(String startName, String endName) {
        // Logged out means no check, so the button keeps whatever look it had.
        if (App.getApplication().getUserEntity() == null) {
            return;
        }
        JSONObject object = new JSONObject();
        try {
            // Applies the same "我的位置" substitution as collectRoute, so the names checked match the
            // names that were stored.
            object.put("startName", startName.equals("我的位置") ? App.getApplication().getLocation().getPoiName() : startName);
            object.put("endName", endName);
            object.put("appUserId", App.getApplication().getUserEntity().id);
            // Sent as the string "3", which matches String.valueOf(3) in collectRoute.
            object.put("type", "3");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PostRequest request = EasyHttp.post("waycollection/check").headers("context-type", "application/json").upJson(object.toString());
        request.execute(new SimpleCallBack<String>() {
            @Override
            public void onError(ApiException e) {
                stopLoading();
            }

            @Override
            public void onSuccess(String s) {
                stopLoading();
                try {
                    JSONObject object = new JSONObject(s);
                    // optString returns "" when "data" is absent and "null" when it is JSON null.
                    // For example, {"data":null} yields "null", which the next step turns into "".
                    collectId = object.optString("data");
                    if (collectId.equals("null")) {
                        collectId = "";
                    }
                    // A non-empty id shows the collected look, and an empty one the uncollected
                    // look, so a route searched after a collected one does not keep its look.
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
     * Posts both coordinates, the names, the type and the user id. On code 200 it switches the
     * button to the collected look and stores the returned id, so the next click deletes the
     * entry. Any other code shows the server's message as a toast.
     */
    private void collectRoute(LatLonPoint startPoint, LatLonPoint endPoint, String startName, String endName, int type) {
        showLoading();
        JSONObject object = new JSONObject();
        try {
            object.put("startLng", startPoint.getLongitude());
            object.put("startLat", startPoint.getLatitude());
            object.put("endLng", endPoint.getLongitude());
            object.put("endLat", endPoint.getLatitude());
            object.put("startName", startName.equals("我的位置") ? App.getApplication().getLocation().getPoiName() : startName);
            object.put("endName", endName);
            object.put("type", String.valueOf(type));
            // getUserEntity() is non-null here, because the click handler returns early for
            // logged-out users.
            object.put("appUserId", App.getApplication().getUserEntity().id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PostRequest request = EasyHttp.post("waycollection/add").headers("context-type", "application/json").upJson(object.toString());
        request.execute(new SimpleCallBack<String>() {
            @Override
            public void onError(ApiException e) {
                stopLoading();
            }

            @Override
            public void onSuccess(String s) {
                stopLoading();
                try {
                    JSONObject object = new JSONObject(s);
                    // optInt gives 0 when "code" is missing, so such a reply takes the else
                    // branch.
                    if (object.optInt("code") == 200) {
                        Drawable drawable = App.getApplication().getResources().getDrawable(R.drawable.icon_collected);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        mTvCollect.setCompoundDrawables(drawable, null, null, null);
                        mTvCollect.setCompoundDrawablePadding(TypeUtil.dp2px(6));
                        mTvCollect.setTextColor(App.getApplication().getResources().getColor(R.color.blue));
                        ToastUtil.showToast("收藏成功");
                        // If the reply has no "data", this becomes "" and the next click adds the
                        // route again.
                        collectId = object.optString("data");
                    } else {
                        ToastUtil.showToast(object.optString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Deletes the entry named by collectId. Only a code 200 reply resets the button and empties
     * collectId.
     */
    private void removeCollect() {
        showLoading();
        // The id is appended to the path of a GET request.
        EasyHttp.get("waycollection/del/" + collectId).execute(new SimpleCallBack<String>() {
            @Override
            public void onError(ApiException e) {
                stopLoading();
            }

            @Override
            public void onSuccess(String s) {
                stopLoading();
                try {
                    JSONObject object = new JSONObject(s);
                    // Any other code leaves collectId and the button look unchanged and shows no
                    // toast.
                    if (object.optInt("code") == 200) {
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
}
