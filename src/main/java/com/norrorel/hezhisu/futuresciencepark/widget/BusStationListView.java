/*
 * Fills a bottom card for one map point: a bus stop, a charging station, a shared-bike spot or a
 * car park. It shows the name, the address, a type label and the straight-line distance from the
 * app's stored location. Each render method fills those shared fields and toggles the sections.
 * Only renderBus shows the route tags and the bus list; the other three show two count lines and
 * clear the adapter. Tapping a bus row or a route tag builds a Bundle from the adapter item at
 * that position, adds the stop id and name saved by renderBus, and opens BusDetailActivity. The
 * route and navigation buttons report to the listener passed to this class's own
 * setOnClickListener.
 */
package com.norrorel.hezhisu.futuresciencepark.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import co.lujun.androidtagview.TagContainerLayout;
import co.lujun.androidtagview.TagView;

import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.model.LatLng;
import com.norrorel.hezhisu.commonlibrary.util.ActivityUtil;
import com.norrorel.hezhisu.futuresciencepark.App;
import com.norrorel.hezhisu.futuresciencepark.R;
import com.norrorel.hezhisu.futuresciencepark.adapter.BusListAdapter;
import com.norrorel.hezhisu.futuresciencepark.bean.BusEntity;
import com.norrorel.hezhisu.futuresciencepark.bean.MapBus;
import com.norrorel.hezhisu.futuresciencepark.bean.MapCharge;
import com.norrorel.hezhisu.futuresciencepark.bean.MapPark;
import com.norrorel.hezhisu.futuresciencepark.bean.MapShareBike;
import com.norrorel.hezhisu.futuresciencepark.ui.BusDetailActivity;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class BusStationListView extends LinearLayout {

  private TextView mTvStationName;
  private TextView mTvStationAddress;
  private TextView mTvDistance;
  private ListView mLvBus;
  private BusListAdapter mAdapter;
  private TextView mTvPoiType;
  private TagContainerLayout mTagLayout;
  private LinearLayout mLayoutBusList;
  /**
   * Only renderBus sets mStopId and mTargetStation; both click handlers read them, and the other
   * render methods leave the last values in place.
   */
  private String mStopId;
  private String mTargetStation;
  /**
   * Stays null until setOnClickListener is called; the route and navigation taps do nothing while
   * it is null.
   */
  private OnClickListener mListener;
  private TextView mTvExtra1, mTvExtra2;

  public BusStationListView(Context context) {
    super(context);
    init(context);
  }

  public BusStationListView(Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  public BusStationListView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(context);
  }

  /**
   * Overloads View.setOnClickListener rather than overriding it, because the parameter is the
   * nested interface, so the view's own click listener is left unchanged.
   */
  public void setOnClickListener(OnClickListener listener) {
    mListener = listener;
  }

  /**
   * The context is final so the click handlers can use it, and they cast it to Activity, so this
   * view must be built with an Activity context.
   */
  private void init(final Context context) {
    LayoutInflater.from(context).inflate(R.layout.view_station_list, this, true);
    mTvStationName = (TextView) findViewById(R.id.tv_station_name);
    mTvStationAddress = (TextView) findViewById(R.id.tv_station_address);
    mTvDistance = (TextView) findViewById(R.id.tv_distance);
    mLvBus = (ListView) findViewById(R.id.lv_bus);
    mAdapter = new BusListAdapter(context);
    mLvBus.setAdapter(mAdapter);

    findViewById(R.id.tv_route).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (mListener != null) mListener.onClickRoute();
      }
    });
    findViewById(R.id.tv_navi).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (mListener != null) mListener.onClickNavi();
      }
    });

    mLvBus.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Bundle bundle = new Bundle();
        bundle.putString("routeCode", mAdapter.getItem(position).routeCode);
        bundle.putString("targetStation", mTargetStation);
        try {
          // A dstStopNum that is null or not a number makes parseInt throw; the exception is
          // swallowed and stopNum is simply left out of the bundle.
          bundle.putInt("stopNum", Integer.parseInt(mAdapter.getItem(position).dstStopNum));
        } catch (Exception e) {
        }
        // extra is added only when dstStopNum is non-empty and not the literal text "null". For
        // example, dstStatTime "5" with dstStopNum "3" gives "将在5/3站后到达".
        if (!TextUtils.isEmpty(mAdapter.getItem(position).dstStopNum) && !mAdapter.getItem(position).dstStopNum.equals("null")) {
          bundle.putString("extra", "将在"
            + mAdapter.getItem(position).dstStatTime + "/" + mAdapter.getItem(position).dstStopNum + "站后到达");
        }
        bundle.putString("stopId", mStopId);
        bundle.putString("upDown", mAdapter.getItem(position).upDown);
        // Opens the detail screen from the cast Activity with request code 0, carrying the bundle
        // built above.
        ActivityUtil.next(((Activity) context), BusDetailActivity.class, bundle, 0);
      }
    });

    mTvExtra1 = (TextView) findViewById(R.id.tv_extra_1);
    mTvExtra2 = (TextView) findViewById(R.id.tv_extra_2);
    mLayoutBusList = (LinearLayout) findViewById(R.id.layout_bus_list);
    mTvPoiType = (TextView) findViewById(R.id.tv_poi_type);
    mTagLayout = (TagContainerLayout) findViewById(R.id.tag_bus_station);

    // The tag position is used as an index into mAdapter, so it matches the intended route only
    // while the adapter holds the list that renderBus turned into tags, in the same order.
    mTagLayout.setOnTagClickListener(new TagView.OnTagClickListener() {
      @Override
      public void onTagClick(int position, String text) {
        Bundle bundle = new Bundle();
        bundle.putString("routeCode", mAdapter.getItem(position).routeCode);
        bundle.putString("targetStation", mTargetStation);
        try {
          bundle.putInt("stopNum", Integer.parseInt(mAdapter.getItem(position).dstStopNum));
        } catch (Exception e) {
        }
        if (!TextUtils.isEmpty(mAdapter.getItem(position).dstStopNum) && !mAdapter.getItem(position).dstStopNum.equals("null")) {
          bundle.putString("extra", "将在"
            + mAdapter.getItem(position).dstStatTime + "/" + mAdapter.getItem(position).dstStopNum + "站后到达");
        }
        bundle.putString("stopId", mStopId);
        bundle.putString("upDown", mAdapter.getItem(position).upDown);
        ActivityUtil.next(((Activity) context), BusDetailActivity.class, bundle, 0);
      }

      // Long-pressing a tag does nothing.
      @Override
      public void onTagLongClick(int position, String text) {

      }
    });
  }

  /**
   * Shows one bus stop. Tags are built right away, but the list data reaches the adapter only in
   * the posted runnable below.
   */
  public void renderBus(final MapBus mapBus, final List<BusEntity> busList) {
    mLayoutBusList.setVisibility(View.VISIBLE);
    mTagLayout.setVisibility(View.VISIBLE);

    mTagLayout.setTheme(-1);
    // Makes the tag and container backgrounds transparent and draws tag borders in color_cc.
    mTagLayout.setTagBackgroundColor(getResources().getColor(R.color.transparent));
    mTagLayout.setBorderColor(getResources().getColor(R.color.transparent));
    mTagLayout.setTagBorderColor(getResources().getColor(R.color.color_cc));
    List<String> tags = new ArrayList<>();
    // One tag per bus entity, labelled with its routeCode, in busList order.
    for (BusEntity busEntity : busList) {
      tags.add(busEntity.routeCode);
    }
    mTagLayout.setTags(tags);

    mTvStationName.setText(mapBus.stopName);
    mTvStationAddress.setText(mapBus.stopAddress);
    // Straight-line distance in metres from App's stored location to the stop; getLocation() must
    // return a location here.
    double distance = AMapUtils.calculateLineDistance(
      new LatLng(App.getApplication().getLocation().getLatitude(), App.getApplication().getLocation().getLongitude()),
      new LatLng(mapBus.stopLat, mapBus.stopLng));
    // Under 1000 m the value is cut to whole metres (856.7 shows as 856米). Otherwise it is shown
    // in kilometres with one decimal (2345 becomes 2.345 and shows as 2.3公里).
    if (distance < 1000) {
      mTvDistance.setText("距您" + (int) distance + "米");
    } else {
      distance /= 1000;
      mTvDistance.setText("距您" + new DecimalFormat("0.0").format(distance) + "公里");
    }
    // The numeric id is turned into a string by concatenating it with "".
    mStopId = mapBus.id + "";
    mTargetStation = mapBus.stopName;
    mTvPoiType.setText("（公交站）");

    mTvExtra1.setVisibility(GONE);
    mTvExtra2.setVisibility(GONE);

    // The adapter update is posted to run later on the UI thread, using the final busList and
    // mapBus. Until it runs, the adapter still holds its earlier data.
    mTvDistance.post(new Runnable() {
      @Override
      public void run() {
        mAdapter.setData(busList, mapBus.stopName);
      }
    });
  }

  /**
   * Shows a charging station: hides the tags and bus list and shows slow and fast charger counts.
   */
  public void renderCharge(MapCharge mapCharge) {
    mTagLayout.setVisibility(View.GONE);
    mTvPoiType.setText("（充电桩）");
    mLayoutBusList.setVisibility(View.GONE);

    mTvStationName.setText(mapCharge.stationName);
    mTvStationAddress.setText(mapCharge.stationAddress);
    double distance = AMapUtils.calculateLineDistance(
      new LatLng(App.getApplication().getLocation().getLatitude(), App.getApplication().getLocation().getLongitude()),
      new LatLng(mapCharge.stationLat, mapCharge.stationLng));
    if (distance < 1000) {
      mTvDistance.setText("距您" + (int) distance + "米");
    } else {
      distance /= 1000;
      mTvDistance.setText("距您" + new DecimalFormat("0.0").format(distance) + "公里");
    }
    mTvExtra1.setVisibility(VISIBLE);
    mTvExtra2.setVisibility(VISIBLE);
    mTvExtra1.setText("慢充：" + mapCharge.slowNumber);
    mTvExtra2.setText("快充：" + mapCharge.fastNumber);
    // Clearing the adapter removes the last stop's bus rows. mStopId and mTargetStation keep their
    // old values.
    mAdapter.clear();
  }

  /**
   * Same layout as renderCharge, with the two count lines showing the two bike operators' counts.
   */
  public void renderShareBike(MapShareBike mapShareBike) {
    mTagLayout.setVisibility(View.GONE);
    mTvPoiType.setText("（共享单车）");
    mLayoutBusList.setVisibility(View.GONE);

    mTvStationName.setText(mapShareBike.bicycleName);
    mTvStationAddress.setText(mapShareBike.bicycleAddress);
    double distance = AMapUtils.calculateLineDistance(
      new LatLng(App.getApplication().getLocation().getLatitude(), App.getApplication().getLocation().getLongitude()),
      new LatLng(mapShareBike.parkLat, mapShareBike.parkLng));
    if (distance < 1000) {
      mTvDistance.setText("距您" + (int) distance + "米");
    } else {
      distance /= 1000;
      mTvDistance.setText("距您" + new DecimalFormat("0.0").format(distance) + "公里");
    }
    mTvExtra1.setVisibility(VISIBLE);
    mTvExtra2.setVisibility(VISIBLE);
    mTvExtra1.setText("OFO：" + mapShareBike.ofoNumber);
    mTvExtra2.setText("摩拜：" + mapShareBike.moNumber);
    mAdapter.clear();
  }

  /**
   * Same layout as renderCharge, with the count lines showing total and free spaces.
   */
  public void renderPark(MapPark mapPark) {
    mTagLayout.setVisibility(View.GONE);
    mTvPoiType.setText("（停车场）");
    mLayoutBusList.setVisibility(View.GONE);

    mTvStationName.setText(mapPark.parkName);
    mTvStationAddress.setText(mapPark.parkAddress);
    double distance = AMapUtils.calculateLineDistance(
      new LatLng(App.getApplication().getLocation().getLatitude(), App.getApplication().getLocation().getLongitude()),
      new LatLng(mapPark.parkLat, mapPark.parkLng));
    if (distance < 1000) {
      mTvDistance.setText("距您" + (int) distance + "米");
    } else {
      distance /= 1000;
      mTvDistance.setText("距您" + new DecimalFormat("0.0").format(distance) + "公里");
    }
    mTvExtra1.setVisibility(VISIBLE);
    mTvExtra2.setVisibility(VISIBLE);
    mTvExtra1.setText("总：" + mapPark.totalCarSpaces);
    mTvExtra2.setText("空：" + mapPark.totalRemainingSpaces);
    mAdapter.clear();
  }

  /**
   * Receives taps on the route and navigation buttons inside the card.
   */
  public interface OnClickListener {
    void onClickRoute();

    void onClickNavi();
  }
}
