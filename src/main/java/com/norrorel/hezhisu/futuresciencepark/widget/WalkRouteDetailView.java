/*
 * Fills a walk-route panel from an AMap WalkPath. init inflates the layout once and builds the
 * step list with its header and footer. render then writes the totals, the start and end names and
 * the first heading, and hands the steps to WalkStepListAdapter. render may be called again, since
 * it only replaces texts and adapter data.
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

import com.amap.api.services.route.WalkPath;
import com.norrorel.hezhisu.futuresciencepark.R;
import com.norrorel.hezhisu.futuresciencepark.adapter.WalkStepListAdapter;

/**
 * Shows one walk path: total time and distance, then its steps between a start header and an end
 * footer. The walk twin of RideRouteDetailView.
 */
public class WalkRouteDetailView extends LinearLayout {

    private TextView mTvTotalUseTime1;
    private TextView mTvTotalDistance1;
    private ListView mLvWalkStep;
    private WalkStepListAdapter mAdapter;
    private View mHeader;
    private TextView mTvStartPosition;
    private TextView mTvOrientation;
    private View mFooter;
    private TextView mTvEndPosition;

    public WalkRouteDetailView(Context context) {
        super(context);
        init(context);
    }

    public WalkRouteDetailView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WalkRouteDetailView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * All three constructors end here, so the view is ready for render whichever way it was
     * created.
     */
    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_walk_route_detail, this, true);
        mTvTotalUseTime1 = (TextView) findViewById(R.id.tv_total_use_time1);
        mTvTotalDistance1 = (TextView) findViewById(R.id.tv_total_distance1);
        mLvWalkStep = (ListView) findViewById(R.id.lv_walk_step);
        mAdapter = new WalkStepListAdapter(context);
        mLvWalkStep.setAdapter(mAdapter);
        // Header and footer are inflated without a parent and added only once, here. Repeated
        // render calls therefore change only their text and never stack extra rows.
        mHeader = LayoutInflater.from(context).inflate(R.layout.layout_walk_step_header, null);
        mTvStartPosition = (TextView) mHeader.findViewById(R.id.tv_start_position);
        mTvOrientation = (TextView) mHeader.findViewById(R.id.tv_orientation);
        mFooter = LayoutInflater.from(context).inflate(R.layout.layout_walk_step_footer, null);
        mTvEndPosition = (TextView) mFooter.findViewById(R.id.tv_end_position);
        mLvWalkStep.addHeaderView(mHeader);
        mLvWalkStep.addFooterView(mFooter);
    }

    /**
     * walkPath must have at least one step, because the first step's orientation fills the
     * header's "向…出发" text.
     */
    public void render(WalkPath walkPath, String startPosition, String endPosition) {
        mTvTotalUseTime1.setText(getTimeStr(walkPath.getDuration()));
        mTvTotalDistance1.setText(getDistanceStr(walkPath.getDistance()));
        mTvStartPosition.setText(startPosition);
        mTvEndPosition.setText(endPosition);
        // get(0) throws on a path with no steps, which is why the precondition above holds.
        mTvOrientation.setText("向" + walkPath.getSteps().get(0).getOrientation() + "出发");
        mAdapter.setData(walkPath.getSteps());
    }

    /**
     * Converts seconds to text, flooring hours and minutes: 59 gives "59秒" and 119 gives "1分钟".
     * For 3725, 3725 / 3600 = 1 hour and (3725 − 3600) / 60 = 2 minutes, giving "1小时2分钟".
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
        // Up to and including 1000 metres, whole metres are shown with the fraction dropped: 999.7
        // gives "999米" and 1000 gives "1000米". Above that, one decimal of kilometres is shown,
        // e.g. 1540 gives "1.5公里".
        if (distance <= 1000) {
            return (int) distance + "米";
        }
        return String.format("%.1f", distance / 1000) + "公里";
    }
}
