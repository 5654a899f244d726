/*
 * Shows one bus route's times, length, fare and ordered stop list, and lets a logged-in user add
 * the route to or remove it from their collection. initData starts two requests without waiting
 * for either. getBusDetail fills the header and the adapter. isCollected sets collectId and the
 * collected icon. The collect button toggles on collectId: collectBusStation stores the id the
 * server returns, and removeCollect clears it. Route code, direction, start stop and target stop
 * all come from the launching intent.
 */
package com.norrorel.hezhisu.futuresciencepark.ui;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norrorel.hezhisu.commonlibrary.ui.BaseActivity;
import com.norrorel.hezhisu.commonlibrary.util.ActivityUtil;
import com.norrorel.hezhisu.commonlibrary.util.ToastUtil;
import com.norrorel.hezhisu.commonlibrary.util.TypeUtil;
import com.norrorel.hezhisu.futuresciencepark.App;
import com.norrorel.hezhisu.futuresciencepark.R;
import com.norrorel.hezhisu.futuresciencepark.adapter.BusStationListAdapter;
import com.norrorel.hezhisu.futuresciencepark.bean.BusDetailEntity;
import com.norrorel.hezhisu.futuresciencepark.bean.BusStationEntity;
import com.google.gson.Gson;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;
import com.zhouyou.http.request.PostRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BusDetailActivity extends BaseActivity {

    private TextView mTvBusStation;
    private TextView mTvStartTime;
    private TextView mTvEndTime;
    private TextView mTvBusExtra;
    private ListView mLvStation;
    private BusStationListAdapter mAdapter;
    private TextView mTvCollect;
    /**
     * Server id of this route's collection entry; null or empty means not collected, and it
     * decides what a tap on the collect button does.
     */
    private String collectId;
    /**
     * Stays null until getBusDetail succeeds; collectBusStation sends empty fields in that case.
     */
    private BusDetailEntity mDetail;

    @Override
    public int intiLayout() {
        return R.layout.activity_bus_detail;
    }

    @Override
    public void initView() {
        mTvBusStation = findViewById(R.id.tv_bus_station);
        mTvStartTime = findViewById(R.id.tv_bus_start_time);
        mTvEndTime = findViewById(R.id.tv_bus_end_time);
        mTvBusExtra = findViewById(R.id.tv_bus_extra);
        mLvStation = findViewById(R.id.lv_station);
        mAdapter = new BusStationListAdapter(this);
        // The stop number defaults to -1 when the intent has no "stopNum" extra.
        mAdapter.setTargetStation(getIntent().getStringExtra("targetStation"), getIntent().getStringExtra("extra"), getIntent().getIntExtra("stopNum", -1));
        mLvStation.setAdapter(mAdapter);
        mTvCollect = findViewById(R.id.tv_collect);
        mTvCollect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guests are sent to login before anything else, which also keeps
                // collectBusStation from reading the id of a missing user.
                if (App.getApplication().getUserEntity() == null) {
                    ActivityUtil.next(BusDetailActivity.this, LoginActivity.class);
                    return;
                }
                // TextUtils.isEmpty treats both the initial null and a cleared "" as not
                // collected.
                if (TextUtils.isEmpty(collectId)) {
                    collectBusStation();
                } else {
                    removeCollect();
                }

            }
        });
        // The title is the route code followed by the "route details" suffix.
        setTitle(getIntent().getStringExtra("routeCode") + "路详情");
    }

    @Override
    public void initData() {
        // The two requests run in parallel; either response may arrive first, and they write to
        // different fields.
        getBusDetail(getIntent().getStringExtra("routeCode"));
        isCollected(getIntent().getStringExtra("routeCode"));
    }

    /**
     * Loads the route and fills the header and station list. Failures only end the loading state,
     * with no message to the user.
     */
    private void getBusDetail(String routeCode) {
        showLoading();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("routeCode", routeCode);
            // With no direction extra, the request sends the number 1; otherwise it forwards the
            // extra's text unchanged.
            if (TextUtils.isEmpty(getIntent().getStringExtra("upDown"))) {
                jsonObject.put("upDown", 1);
            } else {
                jsonObject.put("upDown", getIntent().getStringExtra("upDown"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        EasyHttp.post("busstop/getbyroute")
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
                            JSONObject object = new JSONObject(s);
                            // Both the code 200 and the success flag are needed; anything else
                            // shows the server's message.
                            if (object.optInt("code") == 200 && object.optBoolean("success")) {
                                mDetail = new Gson().fromJson(object.optString("data"), BusDetailEntity.class);
                                mTvStartTime.setText(mDetail.firstTime);
                                mTvEndTime.setText(mDetail.endTime);
                                mTvBusExtra.setText("全程：" + mDetail.roadLength + "公里 票价：" + mDetail.ticketPrice);
                                // The stops are copied into a new list, so the reversal below
                                // leaves mDetail.routeStopDTOList in server order.
                                List<BusStationEntity> stations = new ArrayList<>();
                                if (mDetail.routeStopDTOList != null) {
                                    for (BusStationEntity station : mDetail.routeStopDTOList) {
                                        stations.add(station);
                                    }
                                }
                                // This start - end header can be swapped below when the list is
                                // reversed.
                                mTvBusStation.setText(mDetail.routeStart + " - " + mDetail.routeEnd);
                                // For example, if the intent asks for start stop "B" and the route
                                // runs from "A" to "B", the header becomes "B - A", the stops are
                                // reversed, and the adapter gets 0.
                                if (TextUtils.isEmpty(getIntent().getStringExtra("upDown"))) {
                                    // Without a direction, orient the list by the requested start stop
                                    if (mDetail.routeStart.equals(getIntent().getStringExtra("routeStart"))) {
                                        mAdapter.setData(stations, 1);
                                    } else {
                                        mTvBusStation.setText(mDetail.routeEnd + " - " + mDetail.routeStart);
                                        Collections.reverse(stations);
                                        mAdapter.setData(stations, 0);
                                    }
                                } else {
                                    // An explicit direction is compared as the text "1", which
                                    // gives the same unreversed list as above and passes 1 to the
                                    // adapter. Any other value passes 0.
                                    if ("1".equals(getIntent().getStringExtra("upDown"))) {
                                        mAdapter.setData(stations, 1);
                                    } else {
                                        mAdapter.setData(stations, 0);
                                    }
                                }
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
     * Adds this route to the current user's collection; the caller has already made sure a user is
     * logged in.
     */
    private void collectBusStation() {
        showLoading();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("appUserId", App.getApplication().getUserEntity().id);
            jsonObject.put("routeCode", getIntent().getStringExtra("routeCode"));
            // If the detail has not loaded yet, the times and the start-end name are sent as empty
            // strings. firstStopName joins start and end with a plain hyphen.
            jsonObject.put("startTime", mDetail != null ? mDetail.firstTime : "");
            jsonObject.put("endTime", mDetail != null ? mDetail.endTime : "");
            jsonObject.put("firstStopName", mDetail != null ? mDetail.routeStart + "-" + mDetail.routeEnd : "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        EasyHttp.post("busstopcollection/add")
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
                            JSONObject object = new JSONObject(s);
                            if (object.optInt("code") == 200 && object.optBoolean("success")) {
                                Drawable drawable = getResources().getDrawable(R.drawable.icon_collected);
                                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                                mTvCollect.setCompoundDrawables(drawable, null, null, null);
                                mTvCollect.setCompoundDrawablePadding(TypeUtil.dp2px( 6));
                                mTvCollect.setTextColor(getResources().getColor(R.color.blue));
                                // The returned "data" becomes collectId, so the next tap removes
                                // this entry.
                                collectId = object.optString("data");
                                ToastUtil.showToast("收藏成功");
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
     * Checks whether the logged-in user has already collected this route and, if so, shows the
     * collected look.
     */
    private void isCollected(String routeCode) {
        // Guests skip the check, so the button keeps its default look and collectId stays null.
        if (App.getApplication().getUserEntity() == null) {
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("routeCode", routeCode);
            jsonObject.put("appUserId", App.getApplication().getUserEntity().id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        EasyHttp.post("busstopcollection/check")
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
                            JSONObject object = new JSONObject(s);
                            // A JSON null in "data" reads back from optString as the text "null",
                            // so it is mapped to "" and treated as not collected.
                            collectId = object.optString("data");
                            if (collectId.equals("null")) {
                                collectId = "";
                            }
                            // The response code is not checked here; only a non-empty id switches
                            // the button to the collected look, and there is no branch that resets
                            // it.
                            if (!TextUtils.isEmpty(collectId)) {
                                Drawable drawable = getResources().getDrawable(R.drawable.icon_collected);
                                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                                mTvCollect.setCompoundDrawables(drawable, null, null, null);
                                mTvCollect.setCompoundDrawablePadding(TypeUtil.dp2px( 6));
                                mTvCollect.setTextColor(getResources().getColor(R.color.blue));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Deletes the collection entry named by collectId; it runs only when collectId is non-empty.
     */
    private void removeCollect() {
        showLoading();
        // The id goes into the request path of a GET call rather than into a JSON body.
        EasyHttp.get("busstopcollection/del/" + collectId)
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
                            // Unlike the other calls, this one checks only for code 200 and not
                            // the success flag. Any other code leaves the collected look and
                            // collectId unchanged.
                            if (object.optInt("code") == 200) {
                                ToastUtil.showToast("取消收藏成功");
                                Drawable drawable = getResources().getDrawable(R.drawable.icon_uncollect);
                                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                                mTvCollect.setCompoundDrawables(drawable, null, null, null);
                                mTvCollect.setCompoundDrawablePadding(TypeUtil.dp2px( 6));
                                mTvCollect.setTextColor(getResources().getColor(R.color.color_66));
                                // Clearing collectId makes the next tap collect the route again.
                                collectId = "";
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
}
