/*
 * Shows the logged-in user's saved items in one list. On each resume, getMyCollect replaces
 * mCollectList with saved routes from waycollection/get. On success it chains into
 * getMyBusCollect, which appends saved bus lines from busstopcollection/get and then hands the
 * combined list to the adapter. The requests must run in this order, because the bus results are
 * added onto the list the first request replaced. Entries of type -1 are bus lines and open
 * BusDetailActivity. Every other type is a route between two points and opens RoutePlanActivity
 * with PoiItems built from the stored coordinates.
 */
package com.norrorel.hezhisu.futuresciencepark.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.norrorel.hezhisu.commonlibrary.ui.BaseActivity;
import com.norrorel.hezhisu.commonlibrary.util.ActivityUtil;
import com.norrorel.hezhisu.commonlibrary.util.ToastUtil;
import com.norrorel.hezhisu.futuresciencepark.App;
import com.norrorel.hezhisu.futuresciencepark.R;
import com.norrorel.hezhisu.futuresciencepark.adapter.MyCollectListAdapter;
import com.norrorel.hezhisu.futuresciencepark.bean.CollectEntity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCollectActivity extends BaseActivity {

    private ListView mLvMyCollect;
    private MyCollectListAdapter mAdapter;
    /**
     * Shared by both requests: getMyCollect replaces this reference with the Gson result and
     * getMyBusCollect adds to it, so swapping their order would lose the bus lines.
     */
    private List<CollectEntity> mCollectList = new ArrayList<>();
    /**
     * Empty-state message, shown when no user is logged in or when routes and bus lines together
     * come to zero.
     */
    private TextView mTvTips;

    @Override
    public void initView() {
        setTitle("我的收藏");
        mLvMyCollect = findViewById(R.id.lv_my_collect);
        mAdapter = new MyCollectListAdapter(this);
        mLvMyCollect.setAdapter(mAdapter);
        mTvTips = findViewById(R.id.tv_tips);
        mLvMyCollect.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CollectEntity collect = mAdapter.getItem(position);
                // -1 is the marker getMyBusCollect puts on bus entries. Route entries keep the
                // type the server sent, which is passed on to RoutePlanActivity unchanged.
                if (collect.type == -1) {
                    Bundle bundle = new Bundle();
                    // Recovers the route code from the label built in getMyBusCollect. For
                    // "12路（Stop A）", splitting on the full-width bracket gives "12路", and removing
                    // 路 gives "12".
                    bundle.putString("routeCode", collect.startName.split("（")[0].replace("路", ""));
                    bundle.putString("targetStation", "");
                    bundle.putString("extra", "");
                    bundle.putString("stopId", "");
                    // extra holds the first stop name. The text before the first "-" becomes
                    // routeStart, and a name with no "-" is passed whole.
                    bundle.putString("routeStart", collect.extra.split("-")[0]);
                    ActivityUtil.next(MyCollectActivity.this, BusDetailActivity.class, bundle, 0);
                } else {
                    // LatLonPoint takes latitude first, then longitude. Both ends use the fixed id
                    // "1" and an empty snippet.
                    PoiItem from = new PoiItem("1", new LatLonPoint(collect.startLat, collect.startLng), collect.startName, "");
                    PoiItem to = new PoiItem("1", new LatLonPoint(collect.endLat, collect.endLng), collect.endName, "");
                    Intent intent = new Intent(MyCollectActivity.this, RoutePlanActivity.class);
                    intent.putExtra("from", from);
                    intent.putExtra("to", to);
                    intent.putExtra("type", collect.type);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void initData() {

    }

    @Override
    public int intiLayout() {
        return R.layout.activity_my_collect;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared before each reload so that coming back from a detail screen does not pile up
        // entries. Without a user, getMyCollect returns early and leaves this list empty.
        mCollectList.clear();
        getMyCollect();
    }

    private void getMyBusCollect() {
        JSONObject jsonObject = new JSONObject();
        try {
            // Requires a logged-in user; if getUserEntity() returns null, this throws before any
            // request is sent.
            jsonObject.put("appUserId", App.getApplication().getUserEntity().id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Sends the same single-field body, appUserId, as the route request.
        EasyHttp.post("busstopcollection/get")
                .upJson(jsonObject.toString())
                .headers("context-type", "application/json")
                .execute(new SimpleCallBack<String>() {
                    @Override
                    public void onError(ApiException e) {
                        // This callback ends the chain that getMyCollect started, so it stops the
                        // loading indicator shown there.
                        stopLoading();
                        // The saved routes already fetched are still shown
                        mTvTips.setVisibility(mCollectList.size() == 0 ? View.VISIBLE : View.GONE);
                        mAdapter.setData(mCollectList);
                    }

                    @Override
                    public void onSuccess(String s) {
                        stopLoading();
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            // A reply counts as good only when code is 200 and success is true.
                            // Otherwise the server's message is shown and the adapter is not
                            // updated.
                            if (jsonObject.optInt("code") == 200 && jsonObject.optBoolean("success")) {
                                // data is read as a string and reparsed, so it must hold a JSON
                                // array. A JSONException is only printed, and the adapter keeps
                                // its previous contents.
                                JSONArray jsonArray = new JSONArray(jsonObject.optString("data"));
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject json = jsonArray.getJSONObject(i);
                                    CollectEntity collect = new CollectEntity();
                                    collect.type = -1;
                                    // Skips entries without a first stop, including those where
                                    // the server sent JSON null, which Android's optString returns
                                    // as the text "null".
                                    if (TextUtils.isEmpty(json.optString("firstStopName")) || json.optString("firstStopName").equals("null")) {
                                        continue;
                                    }
                                    // For routeCode 12 and firstStopName "Stop A", this gives
                                    // "12路（Stop A）" with full-width brackets. The click handler
                                    // parses this format back, so both must change together.
                                    collect.startName = json.optString("routeCode") + "路（" + json.optString("firstStopName") + "）";
                                    collect.endName = "首车 " + json.optString("startTime") + "    末车 " + json.optString("endTime");
                                    collect.extra = json.optString("firstStopName");
                                    mCollectList.add(collect);
                                }
                                // The combined count picks the state: zero routes plus zero bus
                                // lines shows the tip and clears the adapter; anything else hides
                                // the tip and shows the list.
                                if (mCollectList == null || mCollectList.size() == 0) {
                                    mTvTips.setVisibility(View.VISIBLE);
                                    mAdapter.clear();
                                } else {
                                    mTvTips.setVisibility(View.GONE);
                                    mAdapter.setData(mCollectList);
                                }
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
     * Shows the loading indicator when a user is logged in. Every exit path stops it, either here or
     * in getMyBusCollect.
     */
    private void getMyCollect() {
        // Without a user there is nothing to load, and the empty tips show.
        if (App.getApplication().getUserEntity() == null) {
            mTvTips.setVisibility(View.VISIBLE);
            return;
        }
        showLoading();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("appUserId", App.getApplication().getUserEntity().id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        EasyHttp.post("waycollection/get")
                .upJson(jsonObject.toString())
                .headers("context-type", "application/json")
                .execute(new SimpleCallBack<String>() {
                    @Override
                    public void onError(ApiException e) {
                        stopLoading();
                    }

                    @Override
                    public void onSuccess(String s) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            if (jsonObject.optInt("code") == 200 && jsonObject.optBoolean("success")) {
                                // Replaces the list instead of adding to it. Gson returns null
                                // when data is missing or empty, because optString then yields "",
                                // and that case is handled next.
                                mCollectList = new Gson().fromJson(jsonObject.optString("data"), new TypeToken<List<CollectEntity>>() {
                                }.getType());
                                if (mCollectList == null) {
                                    mCollectList = new ArrayList<>();
                                }
                                // Runs only after routes load successfully, so bus lines always
                                // come after routes in list order.
                                getMyBusCollect();
                            } else {
                                stopLoading();
                                ToastUtil.showToast(jsonObject.optString("message"));
                            }
                        } catch (JSONException e) {
                            stopLoading();
                            e.printStackTrace();
                        }
                    }
                });
    }
}
