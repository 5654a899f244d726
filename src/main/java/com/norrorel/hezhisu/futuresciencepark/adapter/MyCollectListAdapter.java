/*
 * Lists saved routes, each with an icon for its travel mode. Rows of type -1 show a single bus
 * name plus an extra text. All other rows show the start and end names joined by an arrow, plus
 * the straight-line distance between their coordinates. setData installs the list, clear empties
 * it in place, and getView reuses rows through a ViewHolder held in the view's tag.
 */
package com.norrorel.hezhisu.futuresciencepark.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.norrorel.hezhisu.futuresciencepark.R;
import com.norrorel.hezhisu.futuresciencepark.bean.CollectEntity;

import java.text.DecimalFormat;
import java.util.List;

public class MyCollectListAdapter extends BaseAdapter {

    private List<CollectEntity> mCollectList;
    private Context mContext;

    public MyCollectListAdapter(Context context){
        this.mContext = context;
    }

    public void setData(List<CollectEntity> collectList){
        mCollectList = collectList;

        notifyDataSetChanged();
    }

    /**
     * Empties the same list object that was passed to setData, so the caller's list is cleared
     * too. Does nothing if no list was ever set.
     */
    public void clear(){
        if (mCollectList != null) {
            mCollectList.clear();
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return mCollectList == null ? 0 : mCollectList.size();
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public CollectEntity getItem(int position) {
        return mCollectList.get(position);
    }

    /**
     * Holds the row being bound and is reassigned at the start of every getView call.
     */
    private ViewHolder mHolder;
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView ==  null){
            convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_my_collect_item, null);

            mHolder = new ViewHolder();

            mHolder.mIvArrow = (ImageView)convertView.findViewById(R.id.iv_arrow);
            mHolder.mIvCollectType = (ImageView)convertView.findViewById(R.id.iv_collect_type);
            mHolder.mTvStartName = (TextView)convertView.findViewById(R.id.tv_start_name);
            mHolder.mTvStopName = (TextView)convertView.findViewById(R.id.tv_end_name);
            mHolder.mTvExtra = (TextView)convertView.findViewById(R.id.tv_collect_extra);
            mHolder.mTvBus = (TextView)convertView.findViewById(R.id.tv_bus_name);

            convertView.setTag(mHolder);

        }else {

            mHolder = (ViewHolder) convertView.getTag();
        }

        // Types 1 to 4 pick the bus, drive, ride and walk icons; any other value, including -1,
        // falls back to the bus icon.
        if (getItem(position).type  == 1){
            mHolder.mIvCollectType.setImageResource(R.drawable.icon_collect_bus);
        }else if (getItem(position).type == 2){
            mHolder.mIvCollectType.setImageResource(R.drawable.icon_collect_drive);
        }else if (getItem(position).type == 3){
            mHolder.mIvCollectType.setImageResource(R.drawable.icon_collect_ride);
        }else if (getItem(position).type == 4){
            mHolder.mIvCollectType.setImageResource(R.drawable.icon_collect_walk);
        }else {
            mHolder.mIvCollectType.setImageResource(R.drawable.icon_collect_bus);
        }


        // Visibility is set in both branches because rows are recycled. Without this, a view last
        // used for a -1 row would keep its start, arrow and end views hidden.
        if (getItem(position).type  == -1){
            mHolder.mIvArrow.setVisibility(View.GONE);
            mHolder.mTvStopName.setVisibility(View.GONE);
            mHolder.mTvStartName.setVisibility(View.GONE);
            // In this layout the fields swap roles: startName feeds the bus name view and endName
            // feeds the extra text.
            mHolder.mTvExtra.setText(getItem(position).endName);
            mHolder.mTvBus.setVisibility(View.VISIBLE);
            mHolder.mTvBus.setText(getItem(position).startName);
        }else {

            mHolder.mTvBus.setVisibility(View.GONE);
            mHolder.mTvStartName.setVisibility(View.VISIBLE);
            mHolder.mIvArrow.setVisibility(View.VISIBLE);
            mHolder.mTvStopName.setVisibility(View.VISIBLE);

            mHolder.mTvStartName.setText(getItem(position).startName);
            mHolder.mTvStopName.setText(getItem(position).endName);


            // Gives the straight-line distance in metres between the saved start and end points,
            // not the route length.
            float distance = AMapUtils.calculateLineDistance(new LatLng(getItem(position).startLat, getItem(position).startLng), new LatLng(getItem(position).endLat, getItem(position).endLng));

            // Distances below 1000 m are shown in truncated whole metres, so 999.9 gives
            // "全程：999米". Otherwise kilometres are shown to one decimal through DecimalFormat, so
            // 2345 gives "全程：2.3公里".
            if (distance < 1000){
                mHolder.mTvExtra.setText("全程：" + (int)distance + "米");
            }else {

                DecimalFormat df = new DecimalFormat( "0.0");
                String distanceStr = df.format(distance/1000);
                mHolder.mTvExtra.setText("全程：" + distanceStr + "公里");
            }
        }
        return convertView;
    }


    public class ViewHolder {

        public ImageView mIvArrow;
        public ImageView mIvCollectType;
        public TextView  mTvStartName;
        public TextView mTvStopName;
        public TextView mTvExtra;
        public TextView mTvBus;

    }
}
