/*
 * Lists public-transit route options for a ListView: setData keeps only paths with one to three
 * riding steps, and getView renders each kept path with its travel time, walking distance, a label
 * on the first row, up to three line names with metro or bus icons, and a summary of fare, station
 * count and boarding stop. The private helpers count riding steps and stations and format
 * durations; getView relies on setData's filter so the step rows never read past the third ride.
 */
package com.norrorel.hezhisu.futuresciencepark.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.services.route.BusPath;
import com.amap.api.services.route.BusStep;
import com.amap.api.services.route.RouteBusLineItem;
import com.norrorel.hezhisu.futuresciencepark.R;

import java.util.ArrayList;
import java.util.List;

public class BusPathListAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Scratch holder reassigned on every getView call.
     */
    private ViewHolder mHolder;
    /**
     * A filtered list built by setData and never handed out, so clear only empties this list and
     * not the caller's.
     */
    private List<BusPath> mPaths;

    public BusPathListAdapter(Context context) {
        mContext = context;
    }

    public void setData(List<BusPath> paths) {
        mPaths = new ArrayList<>();
        for (BusPath path :
                paths) {
            // A riding step is one with at least one bus line; paths with none, or with four or
            // more, are dropped, e.g. a walk-only path and a path with four rides both stay out of
            // the list.
            if (getPathBusStepSize(path) > 0 && getPathBusStepSize(path) < 4) {
                mPaths.add(path);
            }
        }
        notifyDataSetChanged();
    }

    public void clear() {
        if (mPaths != null) {
            mPaths.clear();
        }
        // Notifies even when no data was ever set, so an attached list view refreshes either way.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (mPaths == null) {
            return 0;
        } else {
            return mPaths.size();
        }
    }

    @Override
    public BusPath getItem(int position) {
        return mPaths.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_route_path_item, null);
            mHolder = new ViewHolder();
            mHolder.mTvUseMinute = (TextView) convertView.findViewById(R.id.tv_use_minute);
            mHolder.mTvWalkDistance = (TextView) convertView.findViewById(R.id.tv_walk_distance);
            mHolder.mTvRouteExtra = (TextView) convertView.findViewById(R.id.tv_bus_route_extra);
            mHolder.mTvBestChoice = (TextView) convertView.findViewById(R.id.tv_is_best_choice);
            mHolder.mTvStepOne = (TextView) convertView.findViewById(R.id.tv_step_one);
            mHolder.mTvStepTwo = (TextView) convertView.findViewById(R.id.tv_step_two);
            mHolder.mTvStepThree = (TextView) convertView.findViewById(R.id.tv_step_three);
            mHolder.mIvSwitchTransferOne = (ImageView) convertView.findViewById(R.id.iv_switch_transfer_one);
            mHolder.mIvSwitchTransferTwo = (ImageView) convertView.findViewById(R.id.iv_switch_transfer_two);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }
        // getDuration is treated as seconds by getTimeStr.
        mHolder.mTvUseMinute.setText(getTimeStr(getItem(position).getDuration()));
        // Walking distance is shown in metres as returned by the path.
        mHolder.mTvWalkDistance.setText("步行" + getItem(position).getWalkDistance() + "米");
        // Only the first path in the filtered list shows the best-choice label; other rows hide it
        // explicitly because views are recycled.
        if (position != 0) {
            mHolder.mTvBestChoice.setVisibility(View.GONE);
        } else {
            mHolder.mTvBestChoice.setVisibility(View.VISIBLE);
        }
        // The step rows below read the rides, the steps with a bus line, in order.
        List<BusStep> rides = new ArrayList<>();
        for (BusStep step : getItem(position).getSteps()) {
            if (step.getBusLines().size() > 0) {
                rides.add(step);
            }
        }

        // This count equals rides.size(), and setData limits it to 1..3, so the final else branch
        // is the three-ride case.
        if (getPathBusStepSize(getItem(position)) == 1) {
            mHolder.mTvStepOne.setVisibility(View.VISIBLE);
            mHolder.mTvStepTwo.setVisibility(View.GONE);
            mHolder.mTvStepThree.setVisibility(View.GONE);
            mHolder.mIvSwitchTransferOne.setVisibility(View.GONE);
            mHolder.mIvSwitchTransferTwo.setVisibility(View.GONE);
            // Line names are cut at the first "(", e.g. "300路(A—B)" shows "300路"; a name without
            // "(" is kept whole.
            mHolder.mTvStepOne.setText(rides.get(0).getBusLines().get(0).getBusLineName().split("\\(")[0]);
            // The icon goes by the first bus line's type: 地铁线路 gets the metro icon, anything else
            // the bus icon.
            if (rides.get(0).getBusLines().get(0).getBusLineType().equals("地铁线路")) {
                Drawable drawable = mContext.getResources().getDrawable(R.drawable.icon_small_metro);
                // setCompoundDrawables draws using the drawable's own bounds, so they are set to
                // its minimum size first.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                mHolder.mTvStepOne.setCompoundDrawables(drawable, null, null, null);
            } else {
                Drawable drawable = mContext.getResources().getDrawable(R.drawable.icon_small_bus);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                mHolder.mTvStepOne.setCompoundDrawables(drawable, null, null, null);
            }
        } else if (getPathBusStepSize(getItem(position)) == 2) {
            mHolder.mTvStepOne.setVisibility(View.VISIBLE);
            mHolder.mTvStepTwo.setVisibility(View.VISIBLE);
            mHolder.mTvStepThree.setVisibility(View.GONE);
            // The first transfer arrow sits between rides one and two; all three rows and both
            // arrows get their visibility set in every branch because recycled rows carry the
            // previous path's layout.
            mHolder.mIvSwitchTransferOne.setVisibility(View.VISIBLE);
            mHolder.mIvSwitchTransferTwo.setVisibility(View.GONE);
            mHolder.mTvStepOne.setText(rides.get(0).getBusLines().get(0).getBusLineName().split("\\(")[0]);
            mHolder.mTvStepTwo.setText(rides.get(1).getBusLines().get(0).getBusLineName().split("\\(")[0]);
            if (rides.get(0).getBusLines().get(0).getBusLineType().equals("地铁线路")) {
                Drawable drawable = mContext.getResources().getDrawable(R.drawable.icon_small_metro);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                mHolder.mTvStepOne.setCompoundDrawables(drawable, null, null, null);
            } else {
                Drawable drawable = mContext.getResources().getDrawable(R.drawable.icon_small_bus);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                mHolder.mTvStepOne.setCompoundDrawables(drawable, null, null, null);
            }
            if (rides.get(1).getBusLines().get(0).getBusLineType().equals("地铁线路")) {
                Drawable drawable = mContext.getResources().getDrawable(R.drawable.icon_small_metro);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                mHolder.mTvStepTwo.setCompoundDrawables(drawable, null, null, null);
            } else {
                Drawable drawable = mContext.getResources().getDrawable(R.drawable.icon_small_bus);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                mHolder.mTvStepTwo.setCompoundDrawables(drawable, null, null, null);
            }
        } else {
            mHolder.mTvStepOne.setVisibility(View.VISIBLE);
            mHolder.mTvStepTwo.setVisibility(View.VISIBLE);
            mHolder.mTvStepThree.setVisibility(View.VISIBLE);
            mHolder.mIvSwitchTransferOne.setVisibility(View.VISIBLE);
            mHolder.mIvSwitchTransferTwo.setVisibility(View.VISIBLE);
            mHolder.mTvStepOne.setText(rides.get(0).getBusLines().get(0).getBusLineName().split("\\(")[0]);
            mHolder.mTvStepTwo.setText(rides.get(1).getBusLines().get(0).getBusLineName().split("\\(")[0]);
            mHolder.mTvStepThree.setText(rides.get(2).getBusLines().get(0).getBusLineName().split("\\(")[0]);
            if (rides.get(0).getBusLines().get(0).getBusLineType().equals("地铁线路")) {
                Drawable drawable = mContext.getResources().getDrawable(R.drawable.icon_small_metro);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                mHolder.mTvStepOne.setCompoundDrawables(drawable, null, null, null);
            } else {
                Drawable drawable = mContext.getResources().getDrawable(R.drawable.icon_small_bus);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                mHolder.mTvStepOne.setCompoundDrawables(drawable, null, null, null);
            }
            if (rides.get(1).getBusLines().get(0).getBusLineType().equals("地铁线路")) {
                Drawable drawable = mContext.getResources().getDrawable(R.drawable.icon_small_metro);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                mHolder.mTvStepTwo.setCompoundDrawables(drawable, null, null, null);
            } else {
                Drawable drawable = mContext.getResources().getDrawable(R.drawable.icon_small_bus);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                mHolder.mTvStepTwo.setCompoundDrawables(drawable, null, null, null);
            }
            if (rides.get(2).getBusLines().get(0).getBusLineType().equals("地铁线路")) {
                Drawable drawable = mContext.getResources().getDrawable(R.drawable.icon_small_metro);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                mHolder.mTvStepThree.setCompoundDrawables(drawable, null, null, null);
            } else {
                Drawable drawable = mContext.getResources().getDrawable(R.drawable.icon_small_bus);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                mHolder.mTvStepThree.setCompoundDrawables(drawable, null, null, null);
            }
        }

        // Fare is shown in yuan, the station count comes from getPathBusStationSize and the
        // boarding stop from the first ride's first line, which is why setData requires at least
        // one ride.
        mHolder.mTvRouteExtra.setText(getItem(position).getCost() + "元 · " + getPathBusStationSize(getItem(position)) + "站 · " + rides.get(0).getBusLines().get(0).getDepartureBusStation().getBusStationName() + "上车");
        return convertView;
    }

    /**
     * Formats seconds: under 60 as seconds, under 3600 as whole minutes, otherwise as hours plus
     * leftover minutes; e.g. 125 gives "2分钟", and 3725 gives hours 1 and (3725 - 3600) / 60 = 2,
     * so "1小时2分钟". Leftover seconds are dropped.
     */
    private String getTimeStr(long time) {
        if (time < 60) {
            return time + "秒";
        }

        if (time >= 60 && time < 3600) {
            return (time / 60) + "分钟";
        }

        if (time >= 3600) {
            long hours = time / 3600;
            return hours + "小时" + ((time - (hours * 3600)) / 60) + "分钟";
        }
        return "";
    }

    /**
     * Counts the riding steps of a path, the ones with at least one bus line, returning 0 for null
     * or empty steps; setData calls it twice per path and getView once per row.
     */
    private int getPathBusStepSize(BusPath path) {
        if (path.getSteps() == null || path.getSteps().size() == 0)
            return 0;
        int count = 0;
        for (BusStep step : path.getSteps()) {
            if (step.getBusLines().size() > 0) {
                count++;
            }
        }
        return count;
    }

    /**
     * Sums the passed-station count of each ride's first bus line, then adds one; e.g. rides
     * passing 3 and 4 stations give 3 + 4 + 1 = 8. Null or empty steps give 0 without the extra
     * one.
     */
    public int getPathBusStationSize(BusPath path) {
        if (path.getSteps() == null || path.getSteps().size() == 0) {
            return 0;
        }
        int count = 0;
        for (BusStep step : path.getSteps()) {
            if (step.getBusLines().size() > 0) {
                count += step.getBusLines().get(0).getPassStationNum();
            }
        }
        return ++count;
    }

    /**
     * Cached child views for one row, stored as the row view's tag.
     */
    public class ViewHolder {
        TextView mTvUseMinute, mTvWalkDistance, mTvRouteExtra, mTvBestChoice, mTvStepOne, mTvStepTwo, mTvStepThree;
        ImageView mIvSwitchTransferOne, mIvSwitchTransferTwo;
    }
}
