// Stand-in for the navigation fragment library's NaviFragment: calculates the drive route, selects the chosen one and shows its guidance.
package com.yisingle.amap.lib.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.AMapNaviStep;
import com.amap.api.navi.model.NaviLatLng;
import com.yisingle.amap.lib.data.NaviActionData;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Asks the shared AMapNavi for drive routes once its view is created, then selects the route at
 * routeIndex. It shows one line of text: when navigating now, the first road with that step's
 * length and the distance left; otherwise the route labels with the distance left. No later
 * navigation callbacks update it.
 */
public class NaviFragment extends Fragment {

    private TextView mTvGuide;
    private AMapNavi mAMapNavi;

    private final AMapNaviListener mListener = new AMapNaviListener() {
        @Override
        public void onCalculateRouteSuccess(int[] ids) {
            // An index past the routes found falls back to the first route.
            int routeIndex = getArguments().getInt("routeIndex");
            mAMapNavi.selectRouteId(ids[routeIndex >= 0 && routeIndex < ids.length ? routeIndex : 0]);
            AMapNaviPath path = mAMapNavi.getNaviPath();
            String left = "剩余 " + distanceStr(path.getAllLength());
            if (getArguments().getBoolean("naviRightNow")) {
                AMapNaviStep step = path.getSteps().get(0);
                mTvGuide.setText(step.getLinks().get(0).getRoadName() + " " + distanceStr(step.getLength()) + "\n" + left);
            } else {
                mTvGuide.setText(path.getLabels() + " " + left);
            }
        }

        @Override
        public void onCalculateRouteFailure(int errorInfo) {
            mTvGuide.setText("路线计算失败");
        }
    };

    public static NaviFragment newInstance(NaviActionData data, int routeIndex) {
        Bundle args = new Bundle();
        args.putParcelable("start", data.getStart());
        args.putParcelable("end", data.getEnd());
        args.putInt("strategy", data.getStrategy());
        args.putBoolean("naviRightNow", data.isNaviRightNow());
        args.putInt("routeIndex", routeIndex);
        NaviFragment fragment = new NaviFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mTvGuide = new TextView(inflater.getContext());
        mTvGuide.setTextSize(18);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        mTvGuide.setPadding(padding, padding, padding, padding);
        mTvGuide.setText("正在计算路线…");

        Bundle args = getArguments();
        NaviLatLng start = args.getParcelable("start");
        NaviLatLng end = args.getParcelable("end");
        mAMapNavi = AMapNavi.getInstance(inflater.getContext());
        mAMapNavi.addAMapNaviListener(mListener);
        mAMapNavi.calculateDriveRoute(Collections.singletonList(start), Collections.singletonList(end),
                new ArrayList<NaviLatLng>(), args.getInt("strategy"));
        return mTvGuide;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mAMapNavi.removeAMapNaviListener(mListener);
    }

    private static String distanceStr(int metres) {
        if (metres <= 1000) {
            return metres + "米";
        }
        return String.format("%.1f公里", metres / 1000f);
    }
}
