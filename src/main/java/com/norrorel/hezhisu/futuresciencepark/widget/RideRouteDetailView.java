/*
 * Shows one cycling route as a summary of total time and distance, above a list of its steps
 * framed by a start header and an end footer. render fills both from a single RidePath and hands
 * the steps to RideStepListAdapter.
 */
package com.norrorel.hezhisu.futuresciencepark.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.services.route.RidePath;
import com.norrorel.hezhisu.futuresciencepark.R;
import com.norrorel.hezhisu.futuresciencepark.adapter.RideStepListAdapter;

public class RideRouteDetailView extends LinearLayout {

    private TextView mTvTotalUseTime1;
    private TextView mTvTotalDistance1;
    private ListView mLvRideStep;
    private RideStepListAdapter mAdapter;
    private View mHeader;
    private TextView mTvStartPosition;
    private TextView mTvOrientation;
    private View mFooter;
    private TextView mTvEndPosition;

    public RideRouteDetailView(Context context) {
        super(context);
        init(context);
    }

    public RideRouteDetailView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RideRouteDetailView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Reuses the walking step header and footer layouts. The header also carries a text for the
     * first step's heading.
     */
    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_ride_route_detail, this, true);
        mTvTotalUseTime1 = (TextView) findViewById(R.id.tv_total_use_time1);
        mTvTotalDistance1 = (TextView) findViewById(R.id.tv_total_distance1);
        mLvRideStep = (ListView) findViewById(R.id.lv_ride_step);
        mAdapter = new RideStepListAdapter(context);
        mLvRideStep.setAdapter(mAdapter);
        mHeader = LayoutInflater.from(context).inflate(R.layout.layout_walk_step_header, null);
        mTvStartPosition = (TextView) mHeader.findViewById(R.id.tv_start_position);
        mTvOrientation = (TextView) mHeader.findViewById(R.id.tv_orientation);
        mFooter = LayoutInflater.from(context).inflate(R.layout.layout_walk_step_footer, null);
        mTvEndPosition = (TextView) mFooter.findViewById(R.id.tv_end_position);
        mLvRideStep.addHeaderView(mHeader);
        mLvRideStep.addFooterView(mFooter);
    }

    /**
     * The path needs at least one step, because the header reads the first step's orientation, so
     * an empty step list throws. Each call replaces all the texts and the adapter data.
     */
    public void render(RidePath ridePath, String startPosition, String endPosition) {
        mTvTotalUseTime1.setText(getTimeStr(ridePath.getDuration()));
        mTvTotalDistance1.setText(getDistanceStr(ridePath.getDistance()));
        mTvStartPosition.setText(startPosition);
        mTvEndPosition.setText(endPosition);
        mTvOrientation.setText("向" + ridePath.getSteps().get(0).getOrientation() + "出发");
        mAdapter.setData(ridePath.getSteps());
    }

    /**
     * Same rules as in the drive view: 45 gives 45秒, 600 gives 10分钟, and 7260 gives 2小时1分钟.
     */
    private String getTimeStr(long time) {//秒
        if (time < 60) {
            return time + "秒";
        } else if (time >= 60 && time < 3600) {
            return (time / 60) + "分钟";
        } else if (time >= 3600) {
            return (time / 3600) + "小时" + ((time - 3600 * (time / 3600)) / 60) + "分钟";
        }
        return "";
    }

    /**
     * 返回距离：**公里或**米
     * @param distance 米
     */
    private String getDistanceStr(float distance) {
        // Up to and including 1000 it shows truncated whole meters, so 850.7 gives 850米. Above
        // 1000, 3200 gives 3.2公里.
        if (distance <= 1000) {
            return (int) distance + "米";
        }
        return String.format("%.1f", distance / 1000) + "公里";
    }
}
