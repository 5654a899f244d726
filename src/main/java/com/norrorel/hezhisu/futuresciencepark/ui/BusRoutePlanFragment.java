/*
 * Plans bus routes between two POIs with AMap's RouteSearch and lists the candidate paths; tapping
 * one opens BusRouteDetailActivity with that path. search stores its arguments in fields before it
 * queries. If search is called before initView has created the RouteSearch, only the fields are
 * set, and initView replays the search once the view exists. Results arrive asynchronously in
 * onBusRouteSearched, which fills or clears the list adapter.
 */
package com.norrorel.hezhisu.futuresciencepark.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.norrorel.hezhisu.commonlibrary.ui.BaseFragment;
import com.norrorel.hezhisu.commonlibrary.util.ActivityUtil;
import com.norrorel.hezhisu.commonlibrary.util.ToastUtil;
import com.norrorel.hezhisu.futuresciencepark.R;
import com.norrorel.hezhisu.futuresciencepark.adapter.BusPathListAdapter;

public class BusRoutePlanFragment extends BaseFragment {

    private RouteSearch mRouteSearch;
    private ListView mLvBusPath;
    private PoiItem mFrom;
    private PoiItem mTo;
    private BusPathListAdapter mAdapter;
    private String mStartName;
    private String mEndName;

    @Override
    protected int getResourceId() {
        return R.layout.fragment_bus_route_plan;
    }

    @Override
    protected void initView() {
        mRouteSearch = new RouteSearch(getActivity());
        mRouteSearch.setRouteSearchListener(new RouteSearch.OnRouteSearchListener() {
            @Override
            public void onBusRouteSearched(BusRouteResult busRouteResult, int errorCode) {
                // Straight-line distance in metres between the result's start and target, or 0
                // when there is no result.
                double distance = busRouteResult == null ? 0 : AMapUtils.calculateLineDistance(new LatLng(busRouteResult.getStartPos().getLatitude(), busRouteResult.getStartPos().getLongitude()),
                        new LatLng(busRouteResult.getTargetPos().getLatitude(), busRouteResult.getTargetPos().getLongitude()));
                // Paths are listed only when some exist and the ends are at most 100 * 1000 =
                // 100,000 m apart. For example, ends 120 km apart give a toast and an empty list
                // even if paths came back. errorCode is not read.
                if (busRouteResult != null && busRouteResult.getPaths() != null && busRouteResult.getPaths().size() != 0 && !(distance > 100 * 1000)) {
                    mAdapter.setData(busRouteResult.getPaths());
                } else {
                    ToastUtil.showToast("抱歉，没有找到对应的路线");
                    mAdapter.clear();
                }
            }

            @Override
            public void onDriveRouteSearched(DriveRouteResult driveRouteResult, int errorCode) {

            }

            @Override
            public void onWalkRouteSearched(WalkRouteResult walkRouteResult, int errorCode) {

            }

            @Override
            public void onRideRouteSearched(RideRouteResult rideRouteResult, int errorCode) {

            }
        });
        mLvBusPath = mRootView.findViewById(R.id.lv_bus_path);
        mAdapter = new BusPathListAdapter(getActivity());
        mLvBusPath.setAdapter(mAdapter);
        mLvBusPath.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Bundles the extras BusRouteDetailActivity reads: path, start, end, start_name
                // and end_name.
                Bundle bundle = new Bundle();
                bundle.putParcelable("path", mAdapter.getItem(position));
                bundle.putParcelable("start", mFrom.getLatLonPoint());
                bundle.putString("start_name", mStartName);
                bundle.putString("end_name", mEndName);
                bundle.putParcelable("end", mTo.getLatLonPoint());
                ActivityUtil.next(getActivity(), BusRouteDetailActivity.class, bundle, 0);
            }
        });

        // Replays a search requested before the view existed; only search sets mTo.
        if (mTo != null) {
            this.search(mTo, mFrom, mStartName, mEndName);
        }
    }

    @Override
    protected void initData() {

    }

    /**
     * The destination comes first in the arguments, then the origin.
     */
    public void search(PoiItem to, PoiItem from, String startName, String endName) {
        mTo = to;
        mFrom = from;
        mStartName = startName;
        mEndName = endName;
        RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(mFrom.getLatLonPoint(), mTo.getLatLonPoint());
        // The query uses 0 for both mode and night flag, and the destination's city, falling back
        // to a fixed city name when the POI has none.
        RouteSearch.BusRouteQuery query = new RouteSearch.BusRouteQuery(
                fromAndTo,
                0,
                TextUtils.isEmpty(mTo.getCityName()) ? "北京" : mTo.getCityName(),
                0
        );
        // Before initView runs, the RouteSearch is null and the query is skipped; the stored
        // fields let initView run it later.
        if (mRouteSearch != null) {
            mRouteSearch.calculateBusRouteAsyn(query);
        }
    }
}
