/*
 * Turns the steps of one transit route plan from the AMap route service into list rows. Each row
 * shows an optional walking leg, then the ride on the step's first bus line. getItemViewType picks
 * a bus or metro layout from that line's type, and a step without any line counts as bus, so
 * walk-only steps still render. getView also looks at neighbouring rows: two consecutive rides of
 * the same layout with no real walk between them are drawn as one joined bar, where the later row
 * hides its departure station and shows a transfer label instead. getTimeStr formats ride
 * durations for the stop-count text.
 */
package com.norrorel.hezhisu.futuresciencepark.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.services.route.BusStep;
import com.norrorel.hezhisu.futuresciencepark.R;

import java.util.List;

public class BusStepListAdapter extends BaseAdapter
{

    private Context mContext;

    /**
     * ListView requires every value returned by getItemViewType to lie between 0 and
     * getViewTypeCount minus one; the two type constants fill that range.
     */
    private final int VIEW_TYPE_COUNT = 2;
    private final int VIEW_TYPE_BUS   = 0;
    private final int VIEW_TYPE_METRO = 1;

    /**
     * Scratch holders for the row being bound, reassigned in every getView call; only the one
     * matching the current row's type is meaningful at that moment.
     */
    private BusViewHolder   mBusHolder;
    private MetroViewHolder mMetroHolder;

    private List<BusStep> mBusSteps;

    public BusStepListAdapter(Context context)
    {
        mContext = context;
    }

    public void setData(List<BusStep> busSteps)
    {
        mBusSteps = busSteps;
        notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        // Before setData the list is empty, so ListView never asks getItem for a null list.
        return mBusSteps == null ?
                0 : mBusSteps.size();
    }

    @Override
    public BusStep getItem(int position)
    {
        // getItemViewType and getView call this repeatedly for the same position and for its
        // neighbours at plus and minus one; the join checks test the bounds before reaching those
        // neighbours.
        return mBusSteps.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View v = convertView;
        // The type is fetched once up front, because it decides both which layout to inflate and
        // which holder a recycled view's tag contains.
        int viewType = getItemViewType(position);
        if (v == null)
        {
            switch (viewType)
            {
                case VIEW_TYPE_BUS:
                    // Inflating without a parent returns the layout's root view itself, which is
                    // then tagged with its holder for reuse.
                    v = LayoutInflater.from(mContext).inflate(R.layout.layout_bus_step_item_bus, null);
                    mBusHolder = new BusViewHolder();
                    mBusHolder.mTvDepartureStation = (TextView) v.findViewById(R.id.tv_departure_station);
                    mBusHolder.mTvWalkDistance = (TextView) v.findViewById(R.id.tv_walk_distance);
                    mBusHolder.mTvArrival = (TextView) v.findViewById(R.id.tv_arrival_station);
                    mBusHolder.mTvBusLineName = (TextView) v.findViewById(R.id.tv_bus_line_name);
                    mBusHolder.mTvBusDirection = (TextView) v.findViewById(R.id.tv_bus_direction);
                    mBusHolder.mTvPassStationNum = (TextView) v.findViewById(R.id.tv_pass_station_num);
                    mBusHolder.mLayoutBus = (LinearLayout) v.findViewById(R.id.layout_bus);
                    mBusHolder.mLayoutWalk = (LinearLayout) v.findViewById(R.id.layout_walk);
                    mBusHolder.mViewMetroDivider = v.findViewById(R.id.view_metro_divider);
                    mBusHolder.mIvBar = (ImageView) v.findViewById(R.id.iv_bar);
                    mBusHolder.mTvSwitchTransfer = (TextView) v.findViewById(R.id.tv_switch_transfer);
                    v.setTag(mBusHolder);
                    break;
                case VIEW_TYPE_METRO:
                    v = LayoutInflater.from(mContext).inflate(R.layout.layout_bus_step_item_metro, null);
                    mMetroHolder = new MetroViewHolder();
                    mMetroHolder.mTvDepartureStation = (TextView) v.findViewById(R.id.tv_departure_station);
                    mMetroHolder.mTvWalkDistance = (TextView) v.findViewById(R.id.tv_walk_distance);
                    mMetroHolder.mTvArrival = (TextView) v.findViewById(R.id.tv_arrival_station);
                    mMetroHolder.mTvBusLineName = (TextView) v.findViewById(R.id.tv_bus_line_name);
                    mMetroHolder.mTvBusDirection = (TextView) v.findViewById(R.id.tv_bus_direction);
                    mMetroHolder.mTvPassStationNum = (TextView) v.findViewById(R.id.tv_pass_station_num);
                    mMetroHolder.mLayoutMetro = (LinearLayout) v.findViewById(R.id.layout_metro);
                    mMetroHolder.mLayoutWalk = (LinearLayout) v.findViewById(R.id.layout_walk);
                    mMetroHolder.mViewMetroDivider = v.findViewById(R.id.view_metro_divider);
                    mMetroHolder.mIvBar = (ImageView) v.findViewById(R.id.iv_bar);
                    mMetroHolder.mTvSwitchTransfer = (TextView) v.findViewById(R.id.tv_switch_transfer);
                    v.setTag(mMetroHolder);
                    break;
            }
        }
        else
        {
            // ListView only hands back a convert view of the same type, so the tag can be cast to
            // that type's holder.
            switch (viewType)
            {
                case VIEW_TYPE_BUS:
                    mBusHolder = (BusViewHolder) v.getTag();
                    break;
                case VIEW_TYPE_METRO:
                    mMetroHolder = (MetroViewHolder) v.getTag();
                    break;
            }
        }
        switch (viewType)
        {
            case VIEW_TYPE_BUS:
                // Walk-only steps have no line and fall through to hiding the ride section.
                if (getItem(position).getBusLines() != null && getItem(position).getBusLines().size() != 0)
                {
                    String busLineName = getItem(position).getBusLines().get(0).getBusLineName();
                    // The direction is the text after the first hyphen, minus the final character:
                    // a name like 5(North-South) gives South. With no hyphen, indexOf returns -1
                    // and the cut starts at the first character.
                    int index = busLineName.indexOf("-");
                    String direction = getItem(position).getBusLines().get(0).getBusLineName().substring(index + 1, getItem(position).getBusLines().get(0).getBusLineName().length() - 1);
                    mBusHolder.mLayoutBus.setVisibility(View.VISIBLE);
                    mBusHolder.mTvDepartureStation.setText(getItem(position).getBusLines().get(0).getDepartureBusStation().getBusStationName());
                    // Splitting on the opening parenthesis keeps only the short line name, for
                    // example 5 from 5(North-South).
                    mBusHolder.mTvBusLineName.setText(getItem(position).getBusLines().get(0).getBusLineName().split("\\(")[0]);
                    mBusHolder.mTvArrival.setText(getItem(position).getBusLines().get(0).getArrivalBusStation().getBusStationName());
                    // The line duration is formatted by getTimeStr, which treats the value as
                    // seconds.
                    mBusHolder.mTvPassStationNum.setText(getItem(position).getBusLines().get(0).getPassStationNum() + "站" + "（" + getTimeStr((long) getItem(position).getBusLines().get(0).getDuration()) + "）");
                    if (getItem(position).getBusLines().get(0).getPassStations() != null && getItem(position).getBusLines().get(0).getPassStations().size() != 0)
                    {
                        // The next-stop hint uses the first intermediate station; a line with no
                        // intermediate stations shows only the direction.
                        mBusHolder.mTvBusDirection.setText("开往" + direction + "方向 （下一站：" + getItem(position).getBusLines().get(0).getPassStations().get(0).getBusStationName() + "）");
                    }
                    else
                    {
                        mBusHolder.mTvBusDirection.setText("开往" + direction + "方向");
                    }
                    // A walk under 10 metres counts as no walk. If the next row is also a bus ride
                    // with no such walk before it, this row starts a joined bar. A row joined on
                    // both sides also takes this first branch.
                    if (position < getCount() - 1 && (getItemViewType(position + 1) == VIEW_TYPE_BUS) && (getItem(position + 1).getWalk() == null || getItem(position + 1).getWalk().getDistance() < 10))
                    {
                        // The top segment starts a joined bar, so the departure station stays
                        // visible here.
                        mBusHolder.mIvBar.setImageResource(R.drawable.route_blue_bar_top);
                        mBusHolder.mViewMetroDivider.setVisibility(View.VISIBLE);
                        mBusHolder.mTvDepartureStation.setVisibility(View.VISIBLE);
                    }
                    else if (position > 0 && getItemViewType(position - 1) == VIEW_TYPE_BUS && (getItem(position).getWalk() == null || getItem(position).getWalk().getDistance() < 10))
                    {
                        // This row continues a joined bar started by the previous bus row. The
                        // departure station is made INVISIBLE rather than GONE, so it keeps its
                        // space in the row.
                        mBusHolder.mViewMetroDivider.setVisibility(View.GONE);
                        mBusHolder.mTvDepartureStation.setVisibility(View.INVISIBLE);
                        mBusHolder.mIvBar.setImageResource(R.drawable.route_blue_bar_bottom);
                        mBusHolder.mTvSwitchTransfer.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        mBusHolder.mViewMetroDivider.setVisibility(View.VISIBLE);
                        mBusHolder.mTvDepartureStation.setVisibility(View.VISIBLE);
                        mBusHolder.mTvSwitchTransfer.setVisibility(View.GONE);
                        mBusHolder.mIvBar.setImageResource(R.drawable.route_blue_bar);
                    }
                }
                else
                {
                    // Hiding the ride section leaves only the walk part; if the walk is also
                    // short, both sections are hidden.
                    mBusHolder.mLayoutBus.setVisibility(View.GONE);
                }
                // This uses the same 10-metre cutoff as the join checks, so a row joined to its
                // predecessor never shows a walk section.
                if (getItem(position).getWalk() == null || getItem(position).getWalk().getDistance() < 10)
                {
                    mBusHolder.mLayoutWalk.setVisibility(View.GONE);
                }
                else
                {
                    mBusHolder.mLayoutWalk.setVisibility(View.VISIBLE);
                    // The shown distance is the straight line between the walk's origin and
                    // destination, not the walk's own reported distance that the cutoff uses.
                    int distance = (int) AMapUtils.calculateLineDistance(new LatLng(getItem(position).getWalk().getOrigin().getLatitude(), getItem(position).getWalk().getOrigin().getLongitude()),
                            new LatLng(getItem(position).getWalk().getDestination().getLatitude(), getItem(position).getWalk().getDestination().getLongitude()));
                    //按每分钟80米估算步行时间
                    int minTime = distance / 80;
                    // Integer division rounds down: 250 m gives 3 minutes, and anything under 80 m
                    // gives 0, so the minutes are left out.
                    if(minTime == 0){
                        mBusHolder.mTvWalkDistance.setText("步行" + distance + "米");
                    }else{
                        mBusHolder.mTvWalkDistance.setText("步行" + distance + "米" + "（" + minTime + "分钟）") ;
                    }

                }
                // The transfer label is set last from the departure station's visibility,
                // overriding what the join branches set. A row that ends a joined bar has its
                // departure hidden and so shows the label, while every other row hides it.
                if (mBusHolder.mTvDepartureStation.getVisibility() == View.VISIBLE)
                {
                    mBusHolder.mTvSwitchTransfer.setVisibility(View.GONE);
                }
                else
                {
                    mBusHolder.mTvSwitchTransfer.setVisibility(View.VISIBLE);
                }
                break;
            case VIEW_TYPE_METRO:
                if (getItem(position).getBusLines() != null && getItem(position).getBusLines().size() != 0)
                {
                    String busLineName = getItem(position).getBusLines().get(0).getBusLineName();
                    int index = busLineName.indexOf("-");
                    String direction = getItem(position).getBusLines().get(0).getBusLineName().substring(index + 1, getItem(position).getBusLines().get(0).getBusLineName().length() - 1);
                    mMetroHolder.mLayoutMetro.setVisibility(View.VISIBLE);
                    mMetroHolder.mTvDepartureStation.setText(getItem(position).getBusLines().get(0).getDepartureBusStation().getBusStationName());
                    mMetroHolder.mTvBusLineName.setText(getItem(position).getBusLines().get(0).getBusLineName().split("\\(")[0]);
                    mMetroHolder.mTvArrival.setText(getItem(position).getBusLines().get(0).getArrivalBusStation().getBusStationName());
                    mMetroHolder.mTvPassStationNum.setText(getItem(position).getBusLines().get(0).getPassStationNum() + "站" + "（" + getTimeStr((long) getItem(position).getBusLines().get(0).getDuration()) + "）");
                    if (getItem(position).getBusLines().get(0).getPassStations() != null && getItem(position).getBusLines().get(0).getPassStations().size() != 0)
                    {
                        mMetroHolder.mTvBusDirection.setText("开往" + direction + "方向 （下一站：" + getItem(position).getBusLines().get(0).getPassStations().get(0).getBusStationName() + "）");
                    }
                    else
                    {
                        mMetroHolder.mTvBusDirection.setText("开往" + direction + "方向");
                    }
                    // Default bar; the branches below replace it for joined rows.
                    mMetroHolder.mIvBar.setImageResource(R.drawable.route_purple_bar);
                    // Same joining rules as the bus rows, checked against metro neighbours.
                    if (position < getCount() - 1 && getItemViewType(position + 1) == VIEW_TYPE_METRO && (getItem(position + 1).getWalk() == null || getItem(position + 1).getWalk().getDistance() < 10))
                    {
                        mMetroHolder.mIvBar.setImageResource(R.drawable.route_purple_bar_top);
                        mMetroHolder.mViewMetroDivider.setVisibility(View.VISIBLE);
                        mMetroHolder.mTvDepartureStation.setVisibility(View.VISIBLE);
                    }
                    else if (position > 0 && getItemViewType(position - 1) == VIEW_TYPE_METRO && (getItem(position).getWalk() == null || getItem(position).getWalk().getDistance() < 10))
                    {
                        mMetroHolder.mViewMetroDivider.setVisibility(View.GONE);
                        mMetroHolder.mTvDepartureStation.setVisibility(View.INVISIBLE);
                        mMetroHolder.mIvBar.setImageResource(R.drawable.route_purple_bar_bottom);
                        mMetroHolder.mTvSwitchTransfer.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        mMetroHolder.mViewMetroDivider.setVisibility(View.VISIBLE);
                        mMetroHolder.mTvDepartureStation.setVisibility(View.VISIBLE);
                        mMetroHolder.mTvSwitchTransfer.setVisibility(View.GONE);
                        mMetroHolder.mIvBar.setImageResource(R.drawable.route_purple_bar);
                    }
                    // A metro row joined to both neighbours is switched from the top segment
                    // chosen above to a middle segment. Three consecutive metro rides with no
                    // walks between them therefore render as top, middle and bottom.
                    if (position > 0 && getItemViewType(position - 1) == VIEW_TYPE_METRO && (getItem(position).getWalk() == null || getItem(position).getWalk().getDistance() < 10))
                    {
                        if (position < getCount() - 1 && getItemViewType(position + 1) == VIEW_TYPE_METRO && (getItem(position + 1).getWalk() == null || getItem(position + 1).getWalk().getDistance() < 10))
                        {
                            // Middle segment: the departure is hidden and the transfer label
                            // shown, as in a bottom row.
                            mMetroHolder.mIvBar.setImageResource(R.drawable.route_purple_bar_middle);
                            mMetroHolder.mViewMetroDivider.setVisibility(View.GONE);
                            mMetroHolder.mTvDepartureStation.setVisibility(View.INVISIBLE);
                            mMetroHolder.mTvSwitchTransfer.setVisibility(View.VISIBLE);
                        }
                    }
                }
                else
                {
                    // Without a line the ride section is hidden and only the walk part can remain.
                    mMetroHolder.mLayoutMetro.setVisibility(View.GONE);
                }
                // The walk section mirrors the bus rows, with the same 10-metre cutoff and
                // straight-line distance.
                if (getItem(position).getWalk() == null || getItem(position).getWalk().getDistance() < 10)
                {
                    mMetroHolder.mLayoutWalk.setVisibility(View.GONE);
                }else
                {
                    mMetroHolder.mLayoutWalk.setVisibility(View.VISIBLE);
                    int distance = (int) AMapUtils.calculateLineDistance(new LatLng(getItem(position).getWalk().getOrigin().getLatitude(), getItem(position).getWalk().getOrigin().getLongitude()),
                            new LatLng(getItem(position).getWalk().getDestination().getLatitude(), getItem(position).getWalk().getDestination().getLongitude()));
                    //按每分钟80米估算步行时间
                    int minTime = distance / 80;
                    if(minTime == 0){
                        mMetroHolder.mTvWalkDistance.setText("步行" + distance + "米");
                    }else{
                        mMetroHolder.mTvWalkDistance.setText("步行" + distance + "米" + "（" + minTime + "分钟）") ;
                    }
                }
                // As in bus rows, the departure station's visibility decides the transfer label
                // last.
                if (mMetroHolder.mTvDepartureStation.getVisibility() == View.VISIBLE)
                {
                    mMetroHolder.mTvSwitchTransfer.setVisibility(View.GONE);
                }
                else
                {
                    mMetroHolder.mTvSwitchTransfer.setVisibility(View.VISIBLE);
                }
                break;
        }
        return v;
    }

    @Override
    public int getViewTypeCount()
    {
        // Each of the two layouts is recycled separately, so a bus row's view is never handed to a
        // metro row.
        return VIEW_TYPE_COUNT;
    }

    @Override
    public int getItemViewType(int position)
    {
        // A step with no lines is typed as bus; otherwise only the first line's type decides.
        if (getItem(position).getBusLines() == null || getItem(position).getBusLines().size() == 0)
        {
            return VIEW_TYPE_BUS;
        }
        else if (getItem(position).getBusLines().get(0).getBusLineType().equals("地铁线路"))
        {
            // Only an exact match with the metro line-type label selects the metro layout.
            return VIEW_TYPE_METRO;
        }
        else
        {
            return VIEW_TYPE_BUS;
        }
    }

    /**
     * Formats a duration in seconds and truncates the remainder: 45 stays in seconds, 150 gives 2
     * minutes, and 3725 gives 1 hour 2 minutes (3725 / 3600 = 1, then the remaining 125 / 60 = 2).
     */
    private String getTimeStr(long time)
    {
        if (time < 60)
        {
            return time + "秒";
        }
        else if (time >= 60 && time < 3600)
        {
            return (time / 60) + "分钟";
        }
        else if (time >= 3600)
        {
            long hour = time / 3600;
            long minute = (time - hour * 3600) / 60;
            return hour + "小时" + minute + "分钟";
        }
        return "";
    }

    /**
     * Views of a bus row, cached in the row's tag so findViewById runs only when the row is
     * inflated.
     */
    public class BusViewHolder
    {
        public TextView   mTvDepartureStation;
        public TextView   mTvWalkDistance;
        public TextView   mTvArrival;
        public TextView   mTvBusLineName;
        public TextView   mTvBusDirection;
        public TextView   mTvPassStationNum;
        public LinearLayout mLayoutBus;
        public LinearLayout mLayoutWalk;
        public View       mViewMetroDivider;
        public ImageView  mIvBar;
        public TextView   mTvSwitchTransfer;
    }

    /**
     * Metro counterpart of BusViewHolder; mLayoutMetro holds the ride section.
     */
    public class MetroViewHolder
    {
        public TextView       mTvDepartureStation;
        public TextView       mTvWalkDistance;
        public TextView       mTvArrival;
        public TextView       mTvBusLineName;
        public TextView       mTvBusDirection;
        public TextView       mTvPassStationNum;
        public LinearLayout   mLayoutMetro;
        public LinearLayout   mLayoutWalk;
        public View           mViewMetroDivider;
        public ImageView      mIvBar;
        public TextView       mTvSwitchTransfer;

    }
}
