/*
 * Lists public-transport routes from a fixed start coordinate to a point of interest passed in the
 * launching intent. initView builds the list, its adapter and a RouteSearch whose bus callback
 * hands the result paths to the adapter. initData reads the "to" extra, shows its title and starts
 * the asynchronous bus query. initData uses mTvTo and mRouteSearch, which are created in initView,
 * so initView must have run first.
 */
package com.norrorel.hezhisu.futuresciencepark.ui;

import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.norrorel.hezhisu.commonlibrary.ui.BaseActivity;
import com.norrorel.hezhisu.futuresciencepark.R;
import com.norrorel.hezhisu.futuresciencepark.adapter.BusPathListAdapter;

public class RouteSearchActivity extends BaseActivity {

    private PoiItem mTo;
    private LatLonPoint mFrom;
    private RouteSearch mRouteSearch;
    private TextView mTvTo;
    private ListView mLvRouteList;
    private BusPathListAdapter mAdapter;

    @Override
    public void initView() {
        mTvTo = findViewById(R.id.tv_to);
        mLvRouteList = findViewById(R.id.lv_route);
        mAdapter = new BusPathListAdapter(this);
        mRouteSearch = new RouteSearch(this);
        mLvRouteList.setAdapter(mAdapter);
        mRouteSearch.setRouteSearchListener(new RouteSearch.OnRouteSearchListener() {
            @Override
            public void onBusRouteSearched(BusRouteResult busRouteResult, int errorCode) {
                // A null result leaves the list as it was; errorCode is not checked.
                if (busRouteResult == null) {
                    return;
                }
                // All returned paths go to the adapter, which fills the ListView.
                mAdapter.setData(busRouteResult.getPaths());
            }

            @Override
            public void onDriveRouteSearched(DriveRouteResult driveRouteResult, int errorCode) {

            }

            @Override
            public void onRideRouteSearched(RideRouteResult rideRouteResult, int errorCode) {

            }

            @Override
            public void onWalkRouteSearched(WalkRouteResult walkRouteResult, int errorCode) {

            }
        });
    }

    @Override
    public void initData() {
        // The start is a fixed latitude/longitude pair, not the device location.
        mFrom = new LatLonPoint(40.119661, 116.477719);
        // The intent must carry a PoiItem under "to", because its title and point are read right
        // away.
        mTo = getIntent().getParcelableExtra("to");
        mTvTo.setText(mTo.getTitle());
        RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(mFrom, mTo.getLatLonPoint());
        // 公交路线规划
        RouteSearch.BusRouteQuery query = new RouteSearch.BusRouteQuery(fromAndTo, 3, "北京", 0);
        mRouteSearch.calculateBusRouteAsyn(query);
    }

    @Override
    public int intiLayout() {
        return R.layout.activity_route_search;
    }

}
