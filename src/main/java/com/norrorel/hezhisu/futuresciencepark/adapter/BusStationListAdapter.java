/*
 * Renders the stops of one bus line as a vertical timeline, marking the rider's target stop in red
 * and the stop where the vehicle is believed to be in blue. setTargetStation must be called before
 * setData, because setData reads the target name and the remaining stop count to place the vehicle
 * row once. getView then only compares each position against those stored values. Rows are
 * recycled through a ViewHolder held in the view's tag, so every branch in getView resets each
 * attribute an earlier use of the row could have changed.
 */
package com.norrorel.hezhisu.futuresciencepark.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrorel.hezhisu.futuresciencepark.R;
import com.norrorel.hezhisu.futuresciencepark.bean.BusStationEntity;

import java.util.List;

public class BusStationListAdapter extends BaseAdapter
{
    private List<BusStationEntity> mBusStationList;
    private Context                mContext;

    /**
     * Scratch reference to the holder of the row being bound; getView reassigns it on every call,
     * so it carries no state between rows.
     */
    private ViewHolder    mHolder;

    private String        mTargetStation;
    private int           mStopNum;
    private String        mExtra;
    /**
     * Position of the vehicle row, or -1 when none is shown; each setData call recomputes it.
     */
    private int           mCurStopIndex = -1;

    public BusStationListAdapter(Context context)
    {
        mContext = context;
    }

    public void setTargetStation(String targetStation, String extra, int stopNum)
    {
        mTargetStation = targetStation;
        mExtra = extra;
        mStopNum = stopNum;
    }

    public void setData(List<BusStationEntity> busStationList, int lineId)
    {
        mBusStationList = busStationList;

        // The probe entity carries only the stop name, so the lookup depends on BusStationEntity
        // equality matching entries by that field.
        BusStationEntity station = new BusStationEntity();
        station.stopName = mTargetStation;
        int stationIndex = mBusStationList.indexOf(station);

        // A list without the target, or a vehicle already there, shows no vehicle row.
        mCurStopIndex = -1;
        if (stationIndex > -1 && mStopNum > 0)
        {
            // The vehicle is stopNum stops before the target: a target at index 7 with 3 stops to
            // go puts the vehicle row at 4. If stopNum exceeds the index, the result is negative
            // and no row matches.
            mCurStopIndex = stationIndex - mStopNum;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        // Before setData the list reports zero rows, so ListView never asks getItem for a null
        // list.
        return mBusStationList == null ? 0 : mBusStationList.size();
    }

    @Override
    public BusStationEntity getItem(int position)
    {
        return mBusStationList.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View view = convertView;
        if (view == null)
        {
            view = LayoutInflater.from(mContext).inflate(R.layout.layout_bus_station_item, null);
            mHolder = new ViewHolder();
            mHolder.mTvStationName = (TextView) view.findViewById(R.id.tv_station_name);
            mHolder.mViewTopLine = view.findViewById(R.id.view_top_line);
            mHolder.mViewBottomLine = view.findViewById(R.id.view_bottom_line);
            mHolder.mIvMiddleCircle = (ImageView) view.findViewById(R.id.iv_middle_circle);
            mHolder.mTvExtra = (TextView) view.findViewById(R.id.tv_station_extra);
            view.setTag(mHolder);
        }
        else
        {
            mHolder = (ViewHolder) view.getTag();
        }

        mHolder.mTvStationName.setText(getItem(position).stopName);

        //将巴士行程始末点的线屏蔽
        mHolder.mViewTopLine.setVisibility(View.VISIBLE);
        mHolder.mViewBottomLine.setVisibility(View.VISIBLE);
        if (position == 0)
        {
            mHolder.mViewTopLine.setVisibility(View.INVISIBLE);
        }
        if (position == getCount() - 1)
        {
            mHolder.mViewBottomLine.setVisibility(View.INVISIBLE);
        }

        // The target check runs before the vehicle check, so a row that matches both shows only
        // the target styling.
        if (getItem(position).stopName.equals(mTargetStation)) //可能只是恰好重名
        {
            mHolder.mTvExtra.setVisibility(View.VISIBLE);
            mHolder.mTvExtra.setTextColor(mContext.getResources().getColor(R.color.red));
            mHolder.mTvStationName.setTextColor(mContext.getResources().getColor(R.color.red));
            // A literal "null" string in the extra text is treated the same as an empty one.
            if ( !TextUtils.isEmpty(mExtra) && !mExtra.equals("null"))
            {
                mHolder.mTvExtra.setText("（" + mExtra + "）");
            }
            else //终点无额外信息，则强制隐藏
            {
                mHolder.mTvExtra.setText("");
            }
            //最后一站不需要显示位置信息
            mHolder.mIvMiddleCircle.setImageResource(R.drawable.icon_blue_circle);
        }
        else
        {
            mHolder.mTvStationName.setTextColor(mContext.getResources().getColor(R.color.color_66));
            if (mCurStopIndex == position)
            {
                mHolder.mTvExtra.setVisibility(View.VISIBLE);
                mHolder.mTvExtra.setTextColor(mContext.getResources().getColor(R.color.blue));
                mHolder.mTvStationName.setTextColor(mContext.getResources().getColor(R.color.blue));
                mHolder.mIvMiddleCircle.setImageResource(R.drawable.icon_blue_circle_solid);
                mHolder.mTvExtra.setText("（车辆当前位置）");
            }
            else
            {
                mHolder.mTvExtra.setVisibility(View.GONE);
                mHolder.mTvStationName.setTextColor(mContext.getResources().getColor(R.color.color_66));
                mHolder.mIvMiddleCircle.setImageResource(R.drawable.icon_blue_circle);
            }
        }

        return view;
    }

    public class ViewHolder
    {
        public TextView  mTvStationName;
        public TextView  mTvExtra;
        public View      mViewTopLine;
        public View      mViewBottomLine;
        public ImageView mIvMiddleCircle;

    }
}
