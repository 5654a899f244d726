/*
 * Binds each navigation step to a list row showing a turn icon, the road name of the step's first
 * link, and the driven length, with the traffic light count appended when it is not zero. setData
 * swaps in the step list and refreshes the view. getView inflates a row once, caches its views in
 * a ViewHolder stored as the row's tag, and rebinds that holder when a row is recycled.
 */
package com.norrorel.hezhisu.futuresciencepark.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.amap.api.navi.model.AMapNaviStep;
import com.amap.api.navi.view.NextTurnTipView;
import com.norrorel.hezhisu.futuresciencepark.R;

import java.util.List;

public class DriveStepListAdapter extends BaseAdapter {

    private List<AMapNaviStep> mSteps;
    private Context mContext;

    public DriveStepListAdapter(Context context){
        this.mContext = context;
    }

    public void setData(List<AMapNaviStep> steps){

        mSteps = steps;

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list, before setData is called, counts as empty, so the list view asks for no
        // rows.
        return mSteps == null ? 0 : mSteps.size();
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public AMapNaviStep getItem(int position) {
        return mSteps.get(position);
    }

    /**
     * Holds the row currently being bound and is reassigned at the start of every getView, so it
     * only has meaning within one call.
     */
    private ViewHolder mHolder;
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null){
            convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_drive_step_item, null);

            mHolder = new ViewHolder();

            mHolder.mIvStepDirection = (NextTurnTipView)convertView.findViewById(R.id.iv_step_direction);
            mHolder.mTvRoadName = (TextView)convertView.findViewById(R.id.tv_road_name);
            mHolder.mTvDriveDistance = (TextView)convertView.findViewById(R.id.tv_drive_distance);

            convertView.setTag(mHolder);
        }else {
            mHolder = (ViewHolder) convertView.getTag();
        }


        // The text is "行驶" (drive) plus the length: a 500 m step with 2 lights gives "行驶500米
        // 红绿灯2个", and with 0 lights the light part is left off.
        String driveInfo = getItem(position).getTrafficLightNumber() == 0 ? ("行驶" + getDistanceStr(getItem(position).getLength())):
                ("行驶" + getDistanceStr(getItem(position).getLength()) + "  红绿灯" + getItem(position).getTrafficLightNumber() + "个");

        mHolder.mTvDriveDistance.setText(driveInfo);
        // Assumes every step has at least one link.
        mHolder.mTvRoadName.setText((getItem(position)).getLinks().get(0).getRoadName());
        mHolder.mIvStepDirection.setIconType(getItem(position).getIconType());


        return convertView;
    }

    private String getDistanceStr(float distance){

        // Lengths up to and including 1000 m are shown in whole metres, so 1000 gives "1000米".
        // Longer lengths are shown in kilometres to one decimal, so 1234 gives "1.2公里".
        if ( distance <= 1000){
            return (int) distance + "米";
        }


        return  String.format("%.1f", distance/1000) + "公里";
    }

    public class ViewHolder {
        public NextTurnTipView mIvStepDirection;
        public TextView mTvRoadName;
        public TextView mTvDriveDistance;

    }
}
