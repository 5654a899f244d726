/*
 * Shows one chosen bus route on an AMap map with a draggable bottom sheet of step details, and
 * lets a logged-in user save or unsave that route. The route, its two end points and their names
 * arrive as intent extras. onCreate draws the overlay, fills the sheet and wires the buttons,
 * while initData asks the server whether the route is already saved. The shared field collectId
 * links the three network methods: isCollected and collectRoute set it from the server's reply,
 * removeCollect clears it, and the collect button picks add or remove by whether it is empty.
 */
package com.norrorel.hezhisu.futuresciencepark.ui;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusPath;
import com.norrorel.hezhisu.commonlibrary.ui.BaseActivity;
import com.norrorel.hezhisu.commonlibrary.util.ActivityUtil;
import com.norrorel.hezhisu.commonlibrary.util.ToastUtil;
import com.norrorel.hezhisu.commonlibrary.util.TypeUtil;
import com.norrorel.hezhisu.futuresciencepark.App;
import com.norrorel.hezhisu.futuresciencepark.R;
import com.norrorel.hezhisu.futuresciencepark.widget.BusRouteDetailView;
import com.norrorel.hezhisu.futuresciencepark.widget.MyBusRouteOverlay;
import com.flipboard.bottomsheet.BottomSheetLayout;
import com.flipboard.bottomsheet.OnSheetDismissedListener;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;

import org.json.JSONException;
import org.json.JSONObject;

public class BusRouteDetailActivity extends BaseActivity {
    private AMap aMap;
    private MapView mMapView;
    private BottomSheetLayout mBottomSheet;
    private BusRouteDetailView mRouteDetailView;
    private TextView mTvShowRouteDetail;
    private TextView mTvCollect;
    private LatLonPoint mStartPosition;
    private LatLonPoint mEndPosition;
    /**
     * Server id of this route's saved entry. It is null before the check or while logged out, and
     * empty after a JSON null reply or a removal; TextUtils.isEmpty treats both as not saved.
     */
    private String collectId;

    @Override
    public int intiLayout() {
        return R.layout.activity_bus_route_detail;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTvCollect = findViewById(R.id.tv_collect);
        mMapView = findViewById(R.id.map);
        // MapView has to receive the activity's lifecycle calls, starting with onCreate and the
        // saved state, before its map is used; the overrides further down forward the rest.
        mMapView.onCreate(savedInstanceState);
        if (aMap == null) {
            aMap = mMapView.getMap();
        }
        // Starts from an empty map so only this route's overlay is drawn.
        aMap.clear();
        // These extras come from the item click in BusRoutePlanFragment: the chosen BusPath, the
        // start and end LatLonPoints, and the start_name and end_name strings read further down.
        BusPath busPath = getIntent().getParcelableExtra("path");
        mStartPosition = getIntent().getParcelableExtra("start");
        mEndPosition = getIntent().getParcelableExtra("end");
        setBusRoute(busPath, mStartPosition, mEndPosition);

        mTvShowRouteDetail = findViewById(R.id.tv_show_route_detail);
        mRouteDetailView = new BusRouteDetailView(this);
        mRouteDetailView.render(busPath, getIntent().getStringExtra("start_name"), getIntent().
                getStringExtra("end_name"));
        mBottomSheet = (BottomSheetLayout) findViewById(R.id.bottomsheet);
        // In the peeked state the sheet is 128 dp high, so the map above it stays visible.
        mBottomSheet.setPeekSheetTranslation(TypeUtil.dp2px(128));
        mBottomSheet.showWithSheetView(mRouteDetailView);
        // Touches on the content area reach the map instead of being taken by the sheet, and the
        // map is not dimmed while the sheet is open.
        mBottomSheet.setInterceptContentTouch(false);
        mBottomSheet.setShouldDimContentView(false);
        // The sheet cannot stay dismissed: 200 ms after it closes, it is shown again with the same
        // detail view.
        mBottomSheet.addOnSheetDismissedListener(new OnSheetDismissedListener() {
            @Override
            public void onDismissed(BottomSheetLayout bottomSheetLayout) {
                mBottomSheet.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mBottomSheet.showWithSheetView(mRouteDetailView);
                    }
                }, 200);
            }
        });
        // Keeps the toggle label in step with the sheet. When expanded it offers to show the map,
        // and when peeked it offers route details; any other state leaves the label as it was.
        mBottomSheet.addOnSheetStateChangeListener(new BottomSheetLayout.OnSheetStateChangeListener() {
            @Override
            public void onSheetStateChanged(BottomSheetLayout.State state) {
                if (state == BottomSheetLayout.State.EXPANDED) {
                    Drawable drawable = getResources().getDrawable(R.drawable.icon_show_map);
                    // 这一步必须要做,否则不会显示.
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    mTvShowRouteDetail.setCompoundDrawables(drawable, null, null, null);
                    mTvShowRouteDetail.setCompoundDrawablePadding(TypeUtil.dp2px(6));
                    mTvShowRouteDetail.setText("显示地图");
                } else if (state == BottomSheetLayout.State.PEEKED) {
                    Drawable drawable = getResources().getDrawable(R.drawable.icon_route_detail);
                    // 这一步必须要做,否则不会显示.
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    mTvShowRouteDetail.setCompoundDrawables(drawable, null, null, null);
                    mTvShowRouteDetail.setCompoundDrawablePadding(TypeUtil.dp2px(6));
                    mTvShowRouteDetail.setText("路线详情");
                }
            }
        });
        // Switches between the two resting states; a tap while the sheet is in any other state
        // does nothing.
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
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Logged-out users go to login instead. Otherwise an empty collectId means the route is
        // not saved yet, so it is added with type 1, and a non-empty id is deleted. For example,
        // after isCollected returns id 42, a tap calls removeCollect; once that succeeds collectId
        // is empty again, so the next tap adds the route.
        mTvCollect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (App.getApplication().getUserEntity() == null) {
                    ActivityUtil.next(BusRouteDetailActivity.this, LoginActivity.class);
                    return;
                }
                if (TextUtils.isEmpty(collectId)) {
                    collectRoute(mStartPosition, mEndPosition, getIntent().getStringExtra("start_name"),
                            getIntent().getStringExtra("end_name"), 1);
                } else {
                    removeCollect();
                }
            }
        });
    }

    @Override
    public void initView() {

    }

    @Override
    public void initData() {
        // Fetches the saved state so the collect button can show it; isCollected makes no request
        // when no user is logged in.
        isCollected(getIntent().getStringExtra("start_name"), getIntent().getStringExtra("end_name"));
    }

    /**
     * Back always finishes the activity, whatever state the sheet is in.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * This override and the next three pass each lifecycle step on to the MapView.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
    }

    /**
     * Builds the route overlay from the path and its end points, draws it and fits the camera to
     * it, then turns on the node icons.
     */
    private void setBusRoute(BusPath busPath, LatLonPoint startPoint, LatLonPoint endPoint) {
        MyBusRouteOverlay busRouteOverlay = new MyBusRouteOverlay(this, aMap, busPath,
                startPoint, endPoint);
        busRouteOverlay.addToMap();
        busRouteOverlay.removeFromMap();
        busRouteOverlay.addToMap();
        busRouteOverlay.zoomToSpan();
        busRouteOverlay.setNodeIconVisibility(true);
    }

    /**
     * Asks the server whether this start/end pair is saved for the current user, and marks the
     * collect button as saved when the reply holds an id. When logged out it returns without a
     * request, so collectId stays null.
     */
    private void isCollected(String startName, String endName) {
        if (App.getApplication().getUserEntity() == null) {
            return;
        }
        showLoading();
        JSONObject jsonObject = new JSONObject();
        try {
            // A start name of "我的位置" is replaced by the current location's POI name, the same swap
            // collectRoute makes, so this check looks for the name that was actually saved.
            jsonObject.put("startName", startName.equals("我的位置") ? App.getApplication().getLocation().getPoiName() : startName);
            jsonObject.put("endName", endName);
            jsonObject.put("appUserId", App.getApplication().getUserEntity().id);
            // The type goes as the string "1", which matches collectRoute turning its int type 1
            // into a string.
            jsonObject.put("type", "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        EasyHttp.post("waycollection/check")
                .headers("context-type", "application/json")
                .upJson(jsonObject.toString())
                .execute(new SimpleCallBack<String>() {
                    @Override
                    public void onError(ApiException e) {
                        // A failed request only hides the loading indicator; collectId and the
                        // button stay as they were.
                        stopLoading();
                    }

                    @Override
                    public void onSuccess(String s) {
                        stopLoading();
                        try {
                            JSONObject object = new JSONObject(s);
                            // optString gives "" when data is missing and the text "null" when it
                            // is JSON null. Both end up as an empty id, meaning not saved.
                            collectId = object.optString("data");
                            if (collectId.equals("null")) {
                                collectId = "";
                            }
                            // Only the saved look is applied here; when the route is not saved,
                            // the button is left untouched.
                            if (!TextUtils.isEmpty(collectId)) {
                                Drawable drawable = getResources().getDrawable(R.drawable.icon_collected);
                                // 这一步必须要做,否则不会显示.
                                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                                mTvCollect.setCompoundDrawables(drawable, null, null, null);
                                mTvCollect.setCompoundDrawablePadding(TypeUtil.dp2px(6));
                                mTvCollect.setTextColor(getResources().getColor(R.color.blue));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 添加收藏
     */
    private void collectRoute(LatLonPoint startPoint, LatLonPoint endPoint, String startName, String endName, int type) {
        // The caller has already checked for a logged-in user, since getUserEntity().id is read
        // below without a null check. The request sends both end points' coordinates, their names,
        // the type as a string and the user id.
        showLoading();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("startLng", startPoint.getLongitude());
            jsonObject.put("startLat", startPoint.getLatitude());
            jsonObject.put("endLng", endPoint.getLongitude());
            jsonObject.put("endLat", endPoint.getLatitude());
            jsonObject.put("startName", startName.equals("我的位置") ? App.getApplication().getLocation().getPoiName() : startName);
            jsonObject.put("endName", endName);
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
                            // Success requires both code 200 and success true. Only then does the
                            // button switch to the saved look and the returned data become
                            // collectId, so the next tap removes the route; any other reply shows
                            // the server's message.
                            if (jsonObject.optInt("code") == 200 && jsonObject.optBoolean("success")) {
                                Drawable drawable = getResources().getDrawable(R.drawable.icon_collected);
                                // 这一步必须要做,否则不会显示.
                                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                                mTvCollect.setCompoundDrawables(drawable, null, null, null);
                                mTvCollect.setCompoundDrawablePadding(TypeUtil.dp2px(6));
                                mTvCollect.setTextColor(getResources().getColor(R.color.blue));
                                ToastUtil.showToast("收藏成功");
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

    private void removeCollect() {
        showLoading();
        // Deletes by id in the URL path; for example, collectId 42 requests waycollection/del/42.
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
                            JSONObject object = new JSONObject(s);
                            // Only code 200 is checked. On it the button goes back to the unsaved
                            // icon and grey text, and collectId is cleared so the next tap adds
                            // the route again; other codes change nothing and show no message.
                            if (object.optInt("code") == 200) {
                                ToastUtil.showToast("取消收藏成功");
                                Drawable drawable = getResources().getDrawable(R.drawable.icon_uncollect);
                                // 这一步必须要做,否则不会显示.
                                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                                mTvCollect.setCompoundDrawables(drawable, null, null, null);
                                mTvCollect.setCompoundDrawablePadding(TypeUtil.dp2px(6));
                                mTvCollect.setTextColor(getResources().getColor(R.color.color_66));
                                collectId = "";
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
}
