/*
 * Lists point-of-interest search results with title, address snippet and, when the app has a
 * current location, the straight-line distance from it. setData replaces the list and refreshes,
 * and getView reuses inflated rows through a ViewHolder kept in the row's tag.
 */
package com.norrorel.hezhisu.futuresciencepark.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.services.core.PoiItem;
import com.norrorel.hezhisu.futuresciencepark.App;
import com.norrorel.hezhisu.futuresciencepark.R;

import java.text.DecimalFormat;
import java.util.List;

public class PoiSearchListAdapter extends BaseAdapter {

    private List<PoiItem> mPoiItems;
    private Context mContext;

    public PoiSearchListAdapter(Context context){
        this.mContext = context;
    }


    public void setData(List<PoiItem> poiItems){
        this.mPoiItems = poiItems;
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        // A null list, before setData is called, counts as zero rows.
        return mPoiItems == null? 0 : mPoiItems.size();
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public PoiItem getItem(int position) {
        return mPoiItems.get(position);
    }

    /**
     * Holds the row being bound and is reassigned at the start of every getView call.
     */
    private ViewHolder mHolder;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null){
            convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_poi_search_item, null);

            mHolder = new ViewHolder();

            mHolder.mTvTitle = (TextView)convertView.findViewById(R.id.tv_poi_title);
            mHolder.mTvAddress = (TextView)convertView.findViewById(R.id.tv_poi_address);
            mHolder.mTvDistance = (TextView)convertView.findViewById(R.id.tv_distance);

            convertView.setTag(mHolder);
        }else {
            mHolder = (ViewHolder) convertView.getTag();
        }

        mHolder.mTvTitle.setText((getItem(position)).getTitle());
        mHolder.mTvAddress.setText(getItem(position).getSnippet());


        // Without a location the distance view is left untouched, so a recycled row keeps the text
        // it last showed.
        if (App.getApplication().getLocation() != null) {
            double distance = AMapUtils.calculateLineDistance(new LatLng(App.getApplication().getLocation().getLatitude(), App.getApplication().getLocation().getLongitude()), new LatLng((getItem(position).getLatLonPoint().getLatitude()), (getItem(position).getLatLonPoint().getLongitude())));
            // The comparison is strict, so exactly 1000 m shows as "距您1.0公里", while 999.6 m is
            // truncated to "距您999米".
            if (distance < 1000){
                mHolder.mTvDistance.setText("距您" + (int)distance + "米");
            }else {

                DecimalFormat df = new DecimalFormat( "0.0");
                String distanceStr = df.format(distance/1000);
                mHolder.mTvDistance.setText("距您" + distanceStr + "公里");
            }
        }

        return convertView;
    }

    private class ViewHolder {

        TextView mTvTitle;
        TextView mTvAddress;
        TextView mTvDistance;
    }
}
