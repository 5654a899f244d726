/*
 * Shows a walking route between two points of interest on an AMap map and lets a logged-in user
 * add or remove that route as a favorite. Callers hand the endpoints to search(), which stores
 * them, starts an asynchronous walk-route query and, in parallel, asks the server whether the
 * route is already a favorite. The walk callback draws the first returned path as a map overlay
 * and renders it into a detail view held in a bottom sheet. The favorite button uses collectId,
 * filled by the check or add response and cleared on delete, to pick between the add and delete
 * requests. onCreateView must run before search(), since the route searcher, detail view and
 * favorite button it relies on are created there.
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
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkRouteResult;
import com.norrorel.hezhisu.commonlibrary.ui.BaseFragment;
import com.norrorel.hezhisu.commonlibrary.util.ActivityUtil;
import com.norrorel.hezhisu.commonlibrary.util.ToastUtil;
import com.norrorel.hezhisu.commonlibrary.util.TypeUtil;
import com.norrorel.hezhisu.futuresciencepark.App;
import com.norrorel.hezhisu.futuresciencepark.R;
import com.norrorel.hezhisu.futuresciencepark.widget.MyWalkRouteOverlay;
import com.norrorel.hezhisu.futuresciencepark.widget.WalkRouteDetailView;
import com.flipboard.bottomsheet.BottomSheetLayout;
import com.flipboard.bottomsheet.OnSheetDismissedListener;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @desc: 步行路线规划
 */

public class WalkRoutePlanFragment extends BaseFragment {
    /**
     * Display names from the last search(); they label the detail view and are sent as the route's
     * names in the favorite check and add requests.
     */
    private String mStartName;
    private String mEndName;
    private MapView mMapView;
    private AMap aMap;
    private RouteSearch mRouteSearch;       // 路径规划
    private WalkRouteDetailView mDetailView;
    private BottomSheetLayout mBottomSheet;
    /**
     * Becomes true on the first non-empty walk result so the sheet is shown only once; later
     * results only re-render the detail view already inside it.
     */
    private boolean isShowBottomSheet = false;
    /**
     * Endpoints of the last search(); the walk callback and the favorite click read their
     * coordinates, so both must be set before either runs.
     */
    private PoiItem mFrom, mTo;
    private TextView mTvShowRouteDetail, mTvCollect;
    /**
     * Server id of this route's favorite; null or empty means not a favorite, which
     * TextUtils.isEmpty treats alike.
     */
    private String collectId;

    @Override
    protected int getResourceId() {
        return R.layout.fragment_walk_route_plan;
    }

    @Override
    protected void initData() {
    }

    public WalkRoutePlanFragment() {

    }

    @Override
    protected void initView() {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(getResourceId(), container, false);
        mContext = inflater.getContext();

        // 初始化地图
        mMapView = mRootView.findViewById(R.id.map);
        // The map view needs the saved state here and the matching lifecycle calls forwarded
        // below, or it will not draw or restore correctly.
        mMapView.onCreate(savedInstanceState);
        aMap = mMapView.getMap();
        // Starts from an empty map.
        aMap.clear();

        // 路线规划类
        mRouteSearch = new RouteSearch(getActivity());
        // Only the walk callback does anything; bus, drive and ride results are ignored because
        // only walk queries are issued.
        mRouteSearch.setRouteSearchListener(new RouteSearch.OnRouteSearchListener() {
            @Override
            public void onBusRouteSearched(BusRouteResult busRouteResult, int errorCode) {

            }

            @Override
            public void onDriveRouteSearched(DriveRouteResult driveRouteResult, int errorCode) {

            }

            @Override
            public void onWalkRouteSearched(WalkRouteResult result, int errorCode) {
                // A null result is always reported as the endpoints being too far apart. The error
                // code is not checked.
                if (result == null) {
                    ToastUtil.showToast("起点终点距离过长");
                    return;
                }
                // Only the first returned path is drawn and listed; an empty or missing path list
                // leaves the map and sheet unchanged with no message.
                if (result.getPaths() != null && result.getPaths().size() > 0) {
                    setWalkRoute(result.getPaths().get(0), mFrom.getLatLonPoint(), mTo.getLatLonPoint());
                    mDetailView.render(result.getPaths().get(0), mStartName, mEndName);
                    if (!isShowBottomSheet) {
                        isShowBottomSheet = true;
                        // The sheet first appears peeked, 132 dp tall, leaving the rest of the
                        // screen for the map.
                        mBottomSheet.setPeekSheetTranslation(TypeUtil.dp2px(132));
                        mBottomSheet.showWithSheetView(mDetailView);
                    }
                }
            }

            @Override
            public void onRideRouteSearched(RideRouteResult result, int errorCode) {

            }
        });

        // 显示/隐藏 路线详情的底部sheet
        mDetailView = new WalkRouteDetailView(getActivity());
        mBottomSheet = mRootView.findViewById(R.id.bottomsheet);
        mTvShowRouteDetail = mRootView.findViewById(R.id.tv_show_route_detail);
        // Touches on the content are not captured and the content is not dimmed, so the map stays
        // usable while the sheet is open.
        mBottomSheet.setInterceptContentTouch(false);
        mBottomSheet.setShouldDimContentView(false);
        mBottomSheet.addOnSheetDismissedListener(new OnSheetDismissedListener() {
            @Override
            public void onDismissed(BottomSheetLayout bottomSheetLayout) {
                // Re-shows the sheet 200 ms after any dismissal, so the user cannot close the
                // detail view for good.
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
                // The toggle label names what a tap will show: "show map" while expanded, "route
                // detail" while peeked.
                if (state == BottomSheetLayout.State.EXPANDED) {        // sheet打开
                    Drawable drawable = getResources().getDrawable(R.drawable.icon_show_map);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    mTvShowRouteDetail.setCompoundDrawables(drawable, null, null, null);
                    mTvShowRouteDetail.setCompoundDrawablePadding(TypeUtil.dp2px(6));
                    mTvShowRouteDetail.setText("显示地图");
                } else if (state == BottomSheetLayout.State.PEEKED) {   // sheet隐藏
                    Drawable drawable = getResources().getDrawable(R.drawable.icon_route_detail);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    mTvShowRouteDetail.setCompoundDrawables(drawable, null, null, null);
                    mTvShowRouteDetail.setCompoundDrawablePadding(TypeUtil.dp2px(6));
                    mTvShowRouteDetail.setText("路线详情");
                }
            }
        });
        mTvShowRouteDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps only switch between expanded and peeked; in any other sheet state the tap
                // does nothing.
                if (mBottomSheet.getState() == BottomSheetLayout.State.EXPANDED) {
                    mBottomSheet.peekSheet();
                } else if (mBottomSheet.getState() == BottomSheetLayout.State.PEEKED) {
                    mBottomSheet.expandSheet();
                }
            }
        });

        // 收藏
        mTvCollect = mRootView.findViewById(R.id.tv_collect);
        mTvCollect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Favorites need a logged-in user, so without one the tap opens the login screen
                // instead.
                if (App.getApplication().getUserEntity() == null) {
                    ActivityUtil.next(getActivity(), LoginActivity.class);
                    return;
                }

                if (TextUtils.isEmpty(collectId)) {
                    // Type 4 is the same value sent as "4" in the check request, so a later check
                    // finds this favorite.
                    collectRoute(mFrom.getLatLonPoint(), mTo.getLatLonPoint(), mStartName, mEndName, 4);
                } else {
                    removeCollect();
                }
            }
        });

        return mRootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwarding each lifecycle step keeps the map view in step with the fragment.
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

    // 设置步行规划路径
    private void setWalkRoute(WalkPath walkPath, LatLonPoint start, LatLonPoint end) {
        // Clearing first removes the previous route and markers, so only the latest result is on
        // the map.
        aMap.clear();// 清理地图上的所有覆盖物
        MyWalkRouteOverlay walkRouteOverlay = new MyWalkRouteOverlay(getActivity(), aMap, walkPath, start, end);
        walkRouteOverlay.addToMap();
        walkRouteOverlay.removeFromMap();
        walkRouteOverlay.addToMap();
        // Moves the camera so the whole route fits on screen.
        walkRouteOverlay.zoomToSpan();
        walkRouteOverlay.setNodeIconVisibility(true);// 显示节点图标
    }

    /**
     * 输入起点和终点 路线规划
     *
     * @param to        终点
     * @param from      起点
     * @param startName 起点名称
     * @param endName   终点名称
     */
    public void search(PoiItem to, PoiItem from, String startName, String endName) {
        // Stored before the query starts because the asynchronous callback reads these fields to
        // draw the route.
        this.mTo = to;
        this.mFrom = from;
        this.mStartName = startName;
        this.mEndName = endName;

        // from and to are dereferenced here unconditionally, so both must be non-null even when
        // the searcher is missing.
        RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(mFrom.getLatLonPoint(), mTo.getLatLonPoint());
        // 指定以步行方式查询
        RouteSearch.WalkRouteQuery query = new RouteSearch.WalkRouteQuery(fromAndTo, 0);
        // The searcher is null only before onCreateView has run; in that case no route is drawn,
        // though the favorite check below still runs.
        if (mRouteSearch != null) {
            mRouteSearch.calculateWalkRouteAsyn(query);
        }
        // The favorite check runs alongside the route query, and either response may arrive first.
        isCollected(mStartName, mEndName);
    }

    // 是否收藏了该路线
    private void isCollected(String startName, String endName) {
        // Without a logged-in user no request is sent and collectId keeps its previous value.
        if (App.getApplication().getUserEntity() == null) return;
        JSONObject object = new JSONObject();
        try {
            // The "my location" placeholder is replaced with the current location's POI name, the
            // same substitution collectRoute makes, so the check matches what was stored.
            object.put("startName", startName.equals("我的位置") ?
                    App.getApplication().getLocation().getPoiName() : startName);
            object.put("endName", endName);
            object.put("appUserId", App.getApplication().getUserEntity().id);
            object.put("type", "4");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        EasyHttp.post("waycollection/check")
                .headers("context-type", "application/json")
                .upJson(object.toString())
                .execute(new SimpleCallBack<String>() {
                    @Override
                    public void onError(ApiException e) {
                        stopLoading();
                    }

                    @Override
                    public void onSuccess(String response) {
                        stopLoading();
                        try {
                            JSONObject object = new JSONObject(response);
                            // org.json's optString gives the text "null" for a JSON null and an
                            // empty string for a missing key; both end up empty, meaning not a
                            // favorite.
                            collectId = object.optString("data");
                            if (collectId.equals("null")) {
                                collectId = "";
                            }
                            // The button's icon and text colour show the favorite state: blue with
                            // the filled icon when collected, grey with the outline icon
                            // otherwise.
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

    private void collectRoute(LatLonPoint start, LatLonPoint end, String startName, String endName, int type) {
        showLoading();
        JSONObject object = new JSONObject();
        try {
            // Coordinates come from the LatLonPoints, longitude before latitude for each end, with
            // the names resolved as in the check.
            object.put("startLng", start.getLongitude());
            object.put("startLat", start.getLatitude());
            object.put("endLng", end.getLongitude());
            object.put("endLat", end.getLatitude());
            object.put("startName", startName.equals("我的位置") ? App.getApplication().getLocation().getPoiName() : startName);
            object.put("endName", endName);
            object.put("type", String.valueOf(type));
            // Reads the user id without a null check; the click handler calls this only after
            // confirming a user is logged in.
            object.put("appUserId", App.getApplication().getUserEntity().id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        EasyHttp.post("waycollection/add")
                .headers("context-type", "application/json")
                .upJson(object.toString())
                .execute(new SimpleCallBack<String>() {
                    @Override
                    public void onError(ApiException e) {
                        stopLoading();
                    }

                    @Override
                    public void onSuccess(String response) {
                        stopLoading();
                        try {
                            JSONObject object = new JSONObject(response);
                            // A code of 200 means the favorite was stored, and its id in data is
                            // kept so the next tap deletes it.
                            if (object.optInt("code") == 200) {
                                Drawable drawable = App.getApplication().getResources().getDrawable(R.drawable.icon_collected);
                                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                                mTvCollect.setCompoundDrawables(drawable, null, null, null);
                                mTvCollect.setCompoundDrawablePadding(TypeUtil.dp2px(6));
                                mTvCollect.setTextColor(App.getApplication().getResources().getColor(R.color.blue));
                                ToastUtil.showToast("收藏成功");
                                collectId = object.optString("data");
                            } else {
                                // On any other code the server's message is shown and the button
                                // and collectId stay unchanged.
                                ToastUtil.showToast(object.optString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    private void removeCollect() {
        showLoading();
        // The favorite is deleted with a GET request that carries its id in the path, for example
        // waycollection/del/15 when collectId is "15".
        EasyHttp.get("waycollection/del/" + collectId).execute(new SimpleCallBack<String>() {
            @Override
            public void onError(ApiException e) {
                stopLoading();
            }

            @Override
            public void onSuccess(String response) {
                stopLoading();
                try {
                    JSONObject object = new JSONObject(response);
                    // Only a 200 response resets the button; other codes leave the favorite state
                    // as it was and show nothing.
                    if (object.optInt("code") == 200) {
                        ToastUtil.showToast("取消收藏成功");
                        Drawable drawable = App.getApplication().getResources().getDrawable(R.drawable.icon_uncollect);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        mTvCollect.setCompoundDrawables(drawable, null, null, null);
                        mTvCollect.setCompoundDrawablePadding(TypeUtil.dp2px(6));
                        mTvCollect.setTextColor(App.getApplication().getResources().getColor(R.color.color_66));
                        // Emptying the id makes the next tap add the route again instead of
                        // deleting it.
                        collectId = "";
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
