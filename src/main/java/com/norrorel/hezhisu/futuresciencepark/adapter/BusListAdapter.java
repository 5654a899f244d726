/*
 * Adapts a list of BusEntity arrivals to ListView rows: setData stores the list and the station
 * being waited at, getView fills each row with route code, start and end stops and a colored
 * arrival line, and clear empties the list. Rows reuse their views through a ViewHolder stored as
 * the view tag.
 */
package com.norrorel.hezhisu.futuresciencepark.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norrorel.hezhisu.futuresciencepark.R;
import com.norrorel.hezhisu.futuresciencepark.bean.BusEntity;

import java.util.List;

public class BusListAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Scratch reference reassigned on every getView call; it holds no state between rows.
     */
    private ViewHolder mHolder;
    private List<BusEntity> mBusList;
    private String mTargetStation;

    public BusListAdapter(Context context) {
        mContext = context;
    }

    public void setData(List<BusEntity> list, String targetStation) {
        // The list is kept by reference, so clear later empties the caller's list too.
        mBusList = list;
        mTargetStation = targetStation;
        notifyDataSetChanged();
    }

    public void clear() {
        if (mBusList != null) {
            mBusList.clear();
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        // A null list, before setData, shows as zero rows.
        if (mBusList == null) {
            return 0;
        } else {
            return mBusList.size();
        }
    }

    @Override
    public BusEntity getItem(int position) {
        return mBusList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_bus_item, null);
            mHolder = new ViewHolder();
            mHolder.mTvStartStation = (TextView) convertView.findViewById(R.id.tv_start_station);
            mHolder.mTvEndStation = (TextView) convertView.findViewById(R.id.tv_end_station);
            mHolder.mTvArriveExtra = (TextView) convertView.findViewById(R.id.tv_arrive_extra);
            mHolder.mTvRouteCode = (TextView) convertView.findViewById(R.id.tv_route_code);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }
        mHolder.mTvRouteCode.setText(getItem(position).routeCode + "路");
        // A stopped line shows only the 已停运 text, replacing the whole arrival sentence.
        if (getItem(position).dstStatTime.equals("已停运")) {
            mHolder.mTvArriveExtra.setText("已停运");
        } else {
            // The stop count falls back to "--" when empty or when it holds the literal text
            // "null".
            String restStops = TextUtils.isEmpty(getItem(position).dstStopNum) || getItem(position).dstStopNum.equals("null") ? "--" : getItem(position).dstStopNum;
            String content = "将在" + getItem(position).dstStatTime + "/" + restStops + "站后到达" + mTargetStation;
            SpannableString spannable = new SpannableString(content);
            ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#1296db"));
            // The span covers the time/stops text plus the next character; e.g. time "5分钟" and
            // stops "3" give "将在5分钟/3站后到达…", so the span starts at index 2 and runs 5 + 1 = 6
            // characters, coloring "5分钟/3站".
            spannable.setSpan(span, content.indexOf(getItem(position).dstStatTime + "/" + restStops), content.indexOf(getItem(position).dstStatTime + "/" + restStops) + (getItem(position).dstStatTime + "/" + restStops).length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            mHolder.mTvArriveExtra.setText(spannable);
        }
        // Empty names leave the row's current text in place rather than clearing it.
        if (!TextUtils.isEmpty(getItem(position).stopNameStart)) {
            mHolder.mTvStartStation.setText(getItem(position).stopNameStart);
        }
        if (!TextUtils.isEmpty(getItem(position).stopNameEnd)) {
            mHolder.mTvEndStation.setText(getItem(position).stopNameEnd);
        }
        return convertView;
    }

    public class ViewHolder {
        public TextView mTvStartStation, mTvEndStation, mTvArriveExtra, mTvRouteCode;
    }
}
