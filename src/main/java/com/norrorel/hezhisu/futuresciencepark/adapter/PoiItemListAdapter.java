/*
 * Lists points of interest with title, address snippet, distance from the app's current location,
 * and a route button. A tap on the button is passed to an OnClickRoutePlanListener as the row
 * position, which the caller maps back to an item with getItem. setData replaces the list. The
 * listener can be set at any time because it is read only when a click happens.
 */
package com.norrorel.hezhisu.futuresciencepark.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.services.core.PoiItem;
import com.norrorel.hezhisu.futuresciencepark.App;
import com.norrorel.hezhisu.futuresciencepark.R;

import java.text.DecimalFormat;
import java.util.List;

public class PoiItemListAdapter extends BaseAdapter {

    private List<PoiItem> mPoiItems;
    private Context mContext;
    private OnClickRoutePlanListener mListener;

    public PoiItemListAdapter(Context context){
        this.mContext = context;
    }

    public void setData(List<PoiItem> poiItems){
        mPoiItems = poiItems;
        notifyDataSetChanged();
    }

    public void setOnClickRoutePlanListener(OnClickRoutePlanListener listener){
        mListener = listener;
    }


    @Override
    public int getCount() {
        return mPoiItems == null ? 0 : mPoiItems.size();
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
    public View getView(final int position, View convertView, ViewGroup parent) {

        if (convertView == null){
            convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_poi_item, null);

            mHolder = new ViewHolder();

            mHolder.mTvPoiTitle = (TextView)convertView.findViewById(R.id.tv_poi_title);
            mHolder.mTvPoiAddress = (TextView)convertView.findViewById(R.id.tv_poi_address);
            mHolder.mTvDistance = (TextView)convertView.findViewById(R.id.tv_distance);
            mHolder.mIvRoute = (ImageView)convertView.findViewById(R.id.iv_route);

            convertView.setTag(mHolder);

        }else {

            mHolder = (ViewHolder) convertView.getTag();
        }


        mHolder.mTvPoiTitle.setText((getItem(position)).getTitle());
        mHolder.mTvPoiAddress.setText(getItem(position).getSnippet());



        // Distance is written only when the app has a location; otherwise the view is left as it
        // was, so a recycled row keeps its previous text.
        if (App.getApplication().getLocation() != null) {

            // Gives the straight-line distance in metres from the current location to the point of
            // interest.
            double distance = AMapUtils.calculateLineDistance(new LatLng(App.getApplication().getLocation().getLatitude(), App.getApplication().getLocation().getLongitude()), new LatLng((getItem(position).getLatLonPoint().getLatitude()), (getItem(position).getLatLonPoint().getLongitude())));

            // Under 1000 m the distance is shown in truncated metres with the "距您" prefix, so
            // 640.7 gives "距您640米". Otherwise it is shown in kilometres to one decimal, so 1500
            // gives "距您1.5公里".
            if (distance < 1000){
                mHolder.mTvDistance.setText("距您" + (int)distance + "米");
            }else {
                DecimalFormat df = new DecimalFormat( "0.0");
                String distanceStr = df.format(distance/1000);
                mHolder.mTvDistance.setText("距您" + distanceStr + "公里");
            }
        }



        // A fresh listener is attached on every bind so that it captures this call's position.
        // Keeping the old one would report the position the recycled row had before.
        mHolder.mIvRoute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is checked at click time, so taps made before a listener is set are
                // ignored.
                if (mListener != null) {
                    mListener.onClick(position);
                }
            }
        });

        return convertView;
    }

    /**
     * Receives the position of the row whose route button was tapped.
     */
    public interface OnClickRoutePlanListener{
        void onClick(int position);
    }


    public class ViewHolder {

        TextView mTvPoiTitle;
        TextView mTvPoiAddress;
        TextView mTvDistance;
        ImageView mIvRoute;
    }
}
