/*
 * Looks up flights between two cities and lists them. initData matches the origin and destination
 * names from the intent to entries in the app's airport list. It then sends one POST for each pair
 * of comma-separated airport codes. Each reply's flights are merged into flightList without
 * duplicates, and mCurRequestSize counts finished replies, failed ones included. When that count
 * reaches mTotalRequestSize, the list is sorted and handed to the adapter, and the empty tip is
 * shown or hidden.
 */
package com.norrorel.hezhisu.futuresciencepark.ui;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.norrorel.hezhisu.commonlibrary.ui.BaseActivity;
import com.norrorel.hezhisu.futuresciencepark.App;
import com.norrorel.hezhisu.futuresciencepark.R;
import com.norrorel.hezhisu.futuresciencepark.adapter.FlightListAdapter;
import com.norrorel.hezhisu.futuresciencepark.bean.AirportEntity;
import com.norrorel.hezhisu.futuresciencepark.bean.FlightEntity;
import com.norrorel.hezhisu.futuresciencepark.bean.FlightSortComparator;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;
import com.zhouyou.http.request.PostRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FlightQueryActivity extends BaseActivity {
    private String mOrgCity, mDstCity, mFlightNo;
    private ListView mLvFlight;

    private FlightListAdapter mAdapter;
    /**
     * Number of replies expected, set before any request is sent; mCurRequestSize is compared with
     * it to find the last reply.
     */
    private int mTotalRequestSize = 0;
    private int mCurRequestSize = 0;
    private AirportEntity mOrgiAirport;
    private AirportEntity mDstAirport;
    /**
     * Results merged from all code pairs; filled across callbacks and shown only once every reply
     * has arrived.
     */
    private List<FlightEntity> flightList = new ArrayList<>();

    @Override
    public int intiLayout() {
        return R.layout.activity_flight_query;
    }

    @Override
    public void initView() {
        mLvFlight = findViewById(R.id.lv_flight_result);
        mAdapter = new FlightListAdapter(this);
        mLvFlight.setAdapter(mAdapter);
    }

    @Override
    public void initData() {
        mOrgCity = getIntent().getStringExtra("orgi");
        mDstCity = getIntent().getStringExtra("dst");
        mFlightNo = getIntent().getStringExtra("flight");

        // A probe entity carrying only the name is searched with indexOf, so the match depends on
        // AirportEntity's equals; if nothing matches, the probe itself, which has no code set
        // here, stays in use.
        mOrgiAirport = new AirportEntity();
        mOrgiAirport.name = mOrgCity;
        int index = App.getApplication().getAirports().indexOf(mOrgiAirport);
        if (index > -1) {
            mOrgiAirport = App.getApplication().getAirports().get(index);
        }
        mDstAirport = new AirportEntity();
        mDstAirport.name = mDstCity;
        index = App.getApplication().getAirports().indexOf(mDstAirport);
        if (index > -1) {
            mDstAirport = App.getApplication().getAirports().get(index);
        }

        setTitle(mOrgCity + " - " + mDstCity);

        // With no code on either side nothing can be queried, so the tip is shown and both
        // counters stay at zero.
        if (TextUtils.isEmpty(mOrgiAirport.code) || TextUtils.isEmpty(mDstAirport.code)) {
            findViewById(R.id.tv_tips).setVisibility(View.VISIBLE);
            return;
        }
        String[] orgCodes = mOrgiAirport.code.split(",");
        String[] dstCodes = mDstAirport.code.split(",");
        // One request per origin/destination airport code pair
        mTotalRequestSize = orgCodes.length * dstCodes.length;
        showLoading();
        // An origin holding two codes and a destination holding three give six requests, all
        // started here before any reply is counted.
        for (String orgCode : orgCodes) {
            for (String dstCode : dstCodes) {
                queryFlight(orgCode, dstCode);
            }
        }
    }

    private void queryFlight(String orgCode, final String dstCode) {
        Log.i("tstt", "org : " + orgCode + " dst : " + dstCode);
        JSONObject object = new JSONObject();
        try {
            object.put("orgCity", orgCode);
            object.put("dstCity", dstCode);
            object.put("flightNo", mFlightNo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PostRequest request = EasyHttp.post("hangban/get");
        request.upJson(object.toString()).execute(new SimpleCallBack<String>() {
            @Override
            public void onError(ApiException e) {
                // A failed pair counts as one without flights, so the others are still shown
                onSuccess("{}");
            }

            @Override
            public void onSuccess(String s) {
                try {
                    JSONObject object = new JSONObject(s);
                    if (object.optInt("code") == 200) {
                        // The data field is parsed again as its own JSON object, and its result
                        // field is read as the flight array.
                        JSONObject obj = new JSONObject(object.optString("data"));
                        List<FlightEntity> flights = new Gson().fromJson(obj.optString("result"), new TypeToken<List<FlightEntity>>() {
                        }.getType());
                        // Gson gives null when data has no result
                        if (flights == null) {
                            flights = new ArrayList<>();
                        }
                        for (FlightEntity f : flights) {
                            // Flights returned by several code pairs are kept once, as judged by
                            // FlightEntity's equals.
                            if (!flightList.contains(f)) {
                                flightList.add(f);
                            }
                        }

                    }
                }  catch (JSONException e) {
                    e.printStackTrace();
                }
                // Reached after a parse error too, so a malformed reply still counts toward the
                // total; for a failed request onError passes "{}", optInt("code") gives 0, nothing
                // is added, and the count still rises.
                mCurRequestSize++;
                if (mTotalRequestSize == mCurRequestSize) {
                    stopLoading();
                    // Sorting waits until all replies are in, so the final order covers flights
                    // from every pair.
                    Collections.sort(flightList, new FlightSortComparator());
                    mAdapter.setData(flightList, mOrgCity, mDstCity, mOrgiAirport, mDstAirport);
                    // The tip follows the adapter's count after setData, so it matches what the
                    // list actually shows.
                    if (mAdapter.getCount() == 0) {
                        findViewById(R.id.tv_tips).setVisibility(View.VISIBLE);
                    } else {
                        findViewById(R.id.tv_tips).setVisibility(View.GONE);
                    }
                }
            }
        });
    }
}
