/*
 * Shows one BusPath as a summary card and a step list. The card shows up to three ride names with
 * metro or bus icons and transfer arrows between them, plus a cost, station-count and
 * boarding-station line; the ListView shows the steps, framed by a header holding the start place
 * and a footer holding the end place. Each constructor calls init, which binds the views once;
 * render must come after it and may run again, since each ride-count branch resets the visibility
 * of the labels and arrows. A ride is a step with at least one bus line, and render and both
 * counting helpers use that same rule.
 */
package com.norrorel.hezhisu.futuresciencepark.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.services.route.BusPath;
import com.amap.api.services.route.BusStep;
import com.amap.api.services.route.RouteBusLineItem;
import com.norrorel.hezhisu.futuresciencepark.R;
import com.norrorel.hezhisu.futuresciencepark.adapter.BusStepListAdapter;

import java.util.ArrayList;
import java.util.List;

public class BusRouteDetailView extends LinearLayout {

  /**
   * Holds the full step list; the header and footer views are attached to it in init.
   */
  private ListView mLvStep;
  /**
   * Only as many of these labels are made visible as the path has rides, up to three.
   */
  private TextView mTvStepOne, mTvStepTwo, mTvStepThree;
  private TextView mTvRouteExtra;
  private BusStepListAdapter mAdapter;
  private ImageView mIvSwitchTransferOne, mIvSwitchTransferTwo;
  private View mHeader, mFooter;
  private TextView mTvPositionStart, mTvPositionEnd;

  public BusRouteDetailView(Context context) {
    super(context);
    init(context);
  }

  public BusRouteDetailView(Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  public BusRouteDetailView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(context);
  }

  private void init(Context context) {
    // Attaching to this view makes the layout's children part of this LinearLayout, so the
    // findViewById calls below can reach them.
    LayoutInflater.from(context).inflate(R.layout.view_bus_route_detail, this, true);
    mTvStepOne = (TextView) findViewById(R.id.tv_step_one);
    mTvStepTwo = (TextView) findViewById(R.id.tv_step_two);
    mTvStepThree = (TextView) findViewById(R.id.tv_step_three);
    mIvSwitchTransferOne = (ImageView) findViewById(R.id.iv_switch_transfer_one);
    mIvSwitchTransferTwo = (ImageView) findViewById(R.id.iv_switch_transfer_two);
    mTvRouteExtra = (TextView) findViewById(R.id.tv_bus_route_extra);
    mLvStep = (ListView) findViewById(R.id.lv_step);
    mAdapter = new BusStepListAdapter(context);
    mLvStep.setAdapter(mAdapter);

    mHeader = LayoutInflater.from(context).inflate(R.layout.view_bus_step_header, null);
    mLvStep.addHeaderView(mHeader);
    mFooter = LayoutInflater.from(context).inflate(R.layout.view_bus_step_footer, null);
    mLvStep.addFooterView(mFooter);
    // These labels live in the separately inflated header and footer, so they are looked up there
    // rather than through this view.
    mTvPositionStart = (TextView) mHeader.findViewById(R.id.tv_start_position);
    mTvPositionEnd = (TextView) mFooter.findViewById(R.id.tv_end_position);
  }

  /**
   * Needs path.getSteps() to hold at least one ride, because the summary line reads rides.get(0).
   * A path with more than three rides matches none of the branches, so the labels keep whatever
   * state the previous render left.
   */
  public void render(BusPath path, String startPoi, String endPoi) {
    mAdapter.setData(path.getSteps());
    mTvPositionStart.setText(startPoi);
    mTvPositionEnd.setText(endPoi);

    // The ride count skips steps with no bus line, and so do the rides the branches below read
    // by index 0, 1 and 2.
    List<BusStep> rides = new ArrayList<>();
    for (BusStep busStep : path.getSteps()) {
      if (busStep.getBusLines().size() > 0) {
        rides.add(busStep);
      }
    }
    // The ride count picks the layout: 1 shows one label and no arrows, 2 shows two labels and the
    // first arrow, and 3 shows all three labels and both arrows.
    if (getPathBusStepSize(path) == 1) {
      mTvStepOne.setVisibility(VISIBLE);
      mTvStepTwo.setVisibility(GONE);
      mTvStepThree.setVisibility(GONE);
      mIvSwitchTransferOne.setVisibility(GONE);
      mIvSwitchTransferTwo.setVisibility(GONE);
      mTvStepOne.setText(rides.get(0).getBusLines().get(0).getBusLineName().split("\\(")[0]);
      // Only an exact match with the metro type string gets the metro icon; any other type gets
      // the bus icon.
      if (rides.get(0).getBusLines().get(0).getBusLineType().equals("地铁线路")) {
        Drawable drawable = getResources().getDrawable(R.drawable.icon_small_metro);
        // setCompoundDrawables draws a drawable at its preset bounds, so the bounds are set to its
        // minimum size first, or it would not appear.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        mTvStepOne.setCompoundDrawables(drawable, null, null, null);
      } else {
        Drawable drawable = getResources().getDrawable(R.drawable.icon_small_bus);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        mTvStepOne.setCompoundDrawables(drawable, null, null, null);
      }
    } else if (getPathBusStepSize(path) == 2) {
      mTvStepOne.setVisibility(VISIBLE);
      mTvStepTwo.setVisibility(VISIBLE);
      mTvStepThree.setVisibility(GONE);
      mIvSwitchTransferOne.setVisibility(VISIBLE);
      mIvSwitchTransferTwo.setVisibility(GONE);
      mTvStepOne.setText(rides.get(0).getBusLines().get(0).getBusLineName().split("\\(")[0]);
      // The second label reads rides.get(1), the next step with a bus line, which need not be the
      // next step in the path.
      mTvStepTwo.setText(rides.get(1).getBusLines().get(0).getBusLineName().split("\\(")[0]);
      if (rides.get(0).getBusLines().get(0).getBusLineType().equals("地铁线路")) {
        Drawable drawable = getResources().getDrawable(R.drawable.icon_small_metro);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        mTvStepOne.setCompoundDrawables(drawable, null, null, null);
      } else {
        Drawable drawable = getResources().getDrawable(R.drawable.icon_small_bus);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        mTvStepOne.setCompoundDrawables(drawable, null, null, null);
      }
      // Each ride's icon is chosen on its own, so a metro ride followed by a bus ride shows one of
      // each.
      if (rides.get(1).getBusLines().get(0).getBusLineType().equals("地铁线路")) {
        Drawable drawable = getResources().getDrawable(R.drawable.icon_small_metro);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        mTvStepTwo.setCompoundDrawables(drawable, null, null, null);
      } else {
        Drawable drawable = getResources().getDrawable(R.drawable.icon_small_bus);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        mTvStepTwo.setCompoundDrawables(drawable, null, null, null);
      }
    } else if (getPathBusStepSize(path) == 3) {
      mTvStepOne.setVisibility(VISIBLE);
      mTvStepTwo.setVisibility(VISIBLE);
      mTvStepThree.setVisibility(VISIBLE);
      mIvSwitchTransferOne.setVisibility(VISIBLE);
      mIvSwitchTransferTwo.setVisibility(VISIBLE);
      // Same name trimming as above, applied to the first three rides in order.
      mTvStepOne.setText(rides.get(0).getBusLines().get(0).getBusLineName().split("\\(")[0]);
      mTvStepTwo.setText(rides.get(1).getBusLines().get(0).getBusLineName().split("\\(")[0]);
      mTvStepThree.setText(rides.get(2).getBusLines().get(0).getBusLineName().split("\\(")[0]);
      if (rides.get(0).getBusLines().get(0).getBusLineType().equals("地铁线路")) {
        Drawable drawable = getResources().getDrawable(R.drawable.icon_small_metro);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        mTvStepOne.setCompoundDrawables(drawable, null, null, null);
      } else {
        Drawable drawable = getResources().getDrawable(R.drawable.icon_small_bus);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        mTvStepOne.setCompoundDrawables(drawable, null, null, null);
      }
      if (rides.get(1).getBusLines().get(0).getBusLineType().equals("地铁线路")) {
        Drawable drawable = getResources().getDrawable(R.drawable.icon_small_metro);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        mTvStepTwo.setCompoundDrawables(drawable, null, null, null);
      } else {
        Drawable drawable = getResources().getDrawable(R.drawable.icon_small_bus);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        mTvStepTwo.setCompoundDrawables(drawable, null, null, null);
      }
      if (rides.get(2).getBusLines().get(0).getBusLineType().equals("地铁线路")) {
        Drawable drawable = getResources().getDrawable(R.drawable.icon_small_metro);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        mTvStepThree.setCompoundDrawables(drawable, null, null, null);
      } else {
        Drawable drawable = getResources().getDrawable(R.drawable.icon_small_bus);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        mTvStepThree.setCompoundDrawables(drawable, null, null, null);
      }
    }
    // Reads the departure station from the first ride, so the path needs at least one ride.
    mTvRouteExtra.setText(path.getCost() + "元 · " + getPathBusStationSize(path) + "站 · " + rides.get(0).getBusLines().get(0).getDepartureBusStation().getBusStationName() + "上车");
  }

  /**
   * 获取公交路线的步数
   */
  private int getPathBusStepSize(BusPath busPath) {
    // A null or empty step list counts as zero rides.
    if (busPath.getSteps() == null || busPath.getSteps().size() == 0) {
      return 0;
    }
    int size = 0;
    for (BusStep busStep : busPath.getSteps()) {
      // Counts the same steps that render collects into rides, so the result equals rides.size().
      if (busStep.getBusLines().size() > 0) {
        size++;
      }
    }
    return size;
  }

  /**
   * 获取公交路线的总站数
   */
  private int getPathBusStationSize(BusPath busPath) {
    // A null or empty step list gives 0 here, which is checked before the final +1 is added.
    if (busPath.getSteps() == null || busPath.getSteps().size() == 0) {
      return 0;
    }
    int size = 0;
    for (BusStep busStep : busPath.getSteps()) {
      if (busStep.getBusLines().size() > 0) {
        // Only the first bus line of each ride adds to the total; any other lines listed for that
        // step are ignored.
        size += busStep.getBusLines().get(0).getPassStationNum();
      }
    }
    // Two rides passing 4 and 6 stations give 4 + 6 + 1 = 11, the number shown before 站 in the
    // summary line.
    size += 1;
    return size;
  }
}
