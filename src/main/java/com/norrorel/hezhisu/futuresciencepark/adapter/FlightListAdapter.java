/*
 * Shows one row per flight with its number, scheduled departure and arrival times, state text in a
 * colour that depends on the state, rate as a percentage, and departure and arrival airport lines.
 * setData must receive the flights together with the searched departure and arrival city names and
 * airport entities. The city names fill every row, while the airport entities supply a name only
 * when a flight carries no airport text of its own. getView reuses inflated rows through a
 * ViewHolder kept in the view's tag.
 */
package com.norrorel.hezhisu.futuresciencepark.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norrorel.hezhisu.futuresciencepark.R;
import com.norrorel.hezhisu.futuresciencepark.bean.AirportEntity;
import com.norrorel.hezhisu.futuresciencepark.bean.FlightEntity;

import java.util.List;

public class FlightListAdapter extends BaseAdapter {

    private List<FlightEntity> mFlightList;
    private Context mContext;
    private String mDepCity;
    private String mArrCity;
    /**
     * Used only as fallback name sources, so they must be non-null whenever any flight lacks its
     * own airport text.
     */
    private AirportEntity mArrEntity;
    private AirportEntity mDepEntity;


    public FlightListAdapter(Context context){
        this.mContext = context;
    }

    /**
     * Replaces all row data in one call and refreshes; depCity and arrCity are shown unchanged on
     * every row.
     */
    public void setData(List<FlightEntity> flightEntities, String depCity, String arrCity, AirportEntity depEntity, AirportEntity arrEntity){
        mFlightList = flightEntities;
        mDepCity = depCity;
        mArrCity = arrCity;
        mArrEntity = arrEntity;
        mDepEntity = depEntity;

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mFlightList == null ? 0 : mFlightList.size();
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public FlightEntity getItem(int position) {
        return mFlightList.get(position);
    }

    /**
     * Holds the row being bound and is reassigned at the start of every getView call.
     */
    private ViewHolder mHolder;
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null){
            convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_flight_item, null);

            mHolder = new ViewHolder();
            mHolder.mTvFlightNumber = (TextView)convertView.findViewById(R.id.tv_flight_number);
            mHolder.mTvDepScheduledTime = (TextView)convertView.findViewById(R.id.tv_dep_scheduled_time);
            mHolder.mTvDepCity = (TextView)convertView.findViewById(R.id.tv_dep_city);
            mHolder.mTvDepAirport = (TextView)convertView.findViewById(R.id.tv_dep_airport);
            mHolder.mTvState = (TextView)convertView.findViewById(R.id.tv_state);
            mHolder.mTvArrScheduledTime = (TextView)convertView.findViewById(R.id.tv_arr_scheduled_time);
            mHolder.mTvArrCity = (TextView)convertView.findViewById(R.id.tv_arr_city);
            mHolder.mTvArrAirport = (TextView)convertView.findViewById(R.id.tv_arr_airport);
            mHolder.mTvRate = (TextView)convertView.findViewById(R.id.tv_rate);

            convertView.setTag(mHolder);
        }else {
            mHolder = (ViewHolder) convertView.getTag();
        }

        FlightEntity flightEntity = getItem(position);

        mHolder.mTvFlightNumber.setText(flightEntity.flightNo);
        mHolder.mTvDepScheduledTime.setText(flightEntity.depScheduledTimeStr);

        // An empty value and the literal "[]" both count as missing, and in that case the
        // departure airport entity's name is shown instead.
        if (TextUtils.isEmpty(flightEntity.depCity) || "[]".equals(flightEntity.depCity)) {
            mHolder.mTvDepAirport.setText(mDepEntity.name);
        }else {

            // A "[]" terminal is dropped: depCity "X" with terminal "T2" shows "XT2", while
            // terminal "[]" shows just "X".
            String dep_terminal = "[]".equals(flightEntity.depTerminal) ? "" : flightEntity.depTerminal;
            mHolder.mTvDepAirport.setText(flightEntity.depCity + dep_terminal);
        }

        // This view gets the adapter-level departure city passed to setData, not the flight's own
        // field.
        mHolder.mTvDepCity.setText(mDepCity);

        mHolder.mTvState.setText(flightEntity.flightState);

        mHolder.mTvState.setTextColor(getFlightStateColor(flightEntity.flightState));

        mHolder.mTvArrScheduledTime.setText(flightEntity.arrScheduledTimeStr);

        // Applies the same missing-value rule as the departure side, falling back to the arrival
        // airport entity.
        if (TextUtils.isEmpty(flightEntity.arrCity) || "[]".equals(flightEntity.arrCity)){
            mHolder.mTvArrAirport.setText(mArrEntity.name);
        }else {

            String arr_terminal = "[]".equals(flightEntity.arrTerminal) ? "" : flightEntity.arrTerminal;
            mHolder.mTvArrAirport.setText(flightEntity.arrCity + arr_terminal);
        }

        mHolder.mTvArrCity.setText(mArrCity);
        // rate is concatenated as is, so a value of 85 shows "85%".
        mHolder.mTvRate.setText(flightEntity.rate + "%");
        return convertView;
    }

    /**
     * Checks substrings in a fixed order and returns the first match: 计划 (scheduled) gives blue,
     * 延误 or 取消 (delayed, cancelled) give red, 起飞 or 到达 (departed, arrived) give green, and
     * anything else gives grey. Because scheduled is checked first, a state containing both 计划 and
     * 延误 is blue. flightState must be non-null.
     */
    private int getFlightStateColor(String flightState){
        if (flightState.contains("计划")){
            return Color.parseColor("#1296db");
        }else if (flightState.contains("延误") || flightState.contains("取消")){
            return Color.parseColor("#d72121");
        }else if (flightState.contains("起飞") || flightState.contains("到达")) {
            return Color.parseColor("#0cd13b");
        }

        return Color.parseColor("#999999");
    }


    public class ViewHolder {
        public TextView mTvFlightNumber;
        public TextView mTvDepScheduledTime;
        public TextView mTvDepCity;
        public TextView mTvDepAirport;
        public TextView mTvState;
        public TextView mTvArrScheduledTime;
        public TextView mTvArrCity;
        public TextView mTvArrAirport;
        public TextView mTvRate;
    }
}
