/*
 * Shows up to three alternative driving routes as selectable summary rows above a step-by-step
 * list for the chosen route. render takes the AMapNaviPath list and fills each visible row with
 * the route label, formatted time, formatted distance and a traffic-status count, then loads the
 * first path's steps into DriveStepListAdapter. Clicking a row recolors all three rows so only
 * that row is highlighted, swaps the adapter's steps to that path, and reports the 0-based index
 * through OnPathChangedListener. The click handlers read mPaths, which only render sets, so render
 * must run before any row is clicked.
 */
package com.norrorel.hezhisu.futuresciencepark.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.navi.model.AMapNaviPath;
import com.norrorel.hezhisu.commonlibrary.util.TypeUtil;
import com.norrorel.hezhisu.futuresciencepark.R;
import com.norrorel.hezhisu.futuresciencepark.adapter.DriveStepListAdapter;

import java.util.List;

public class DriveRouteDetailView extends LinearLayout {

    /**
     * Row views for paths one to three: row N shows paths.get(N - 1), and render hides the row
     * when fewer paths exist.
     */
    private LinearLayout mDrivePath1;
    private TextView mTvRouteStrategy1;
    private TextView mTvUseMinute1;
    private TextView mTvTotalDistance1;
    private TextView mTvTrafficLights1;
    private LinearLayout mDrivePath2;
    private TextView mTvRouteStrategy2;
    private TextView mTvUseMinute2;
    private TextView mTvTotalDistance2;
    private TextView mTvTrafficLights2;
    private LinearLayout mDrivePath3;
    private TextView mTvRouteStrategy3;
    private TextView mTvUseMinute3;
    private TextView mTvTotalDistance3;
    private TextView mTvTrafficLights3;
    /**
     * Step list for whichever path is selected. A header holding the start name and a footer
     * holding the end name frame it.
     */
    private ListView mLvDriveStep;
    private View mHeader;
    private TextView mTvStartPosition;
    private View mFooter;
    private TextView mTvEndPosition;
    private DriveStepListAdapter mAdapter;
    /**
     * Paths from the last render call. This is null until render runs, and the row click handlers
     * index it directly.
     */
    private List<AMapNaviPath> mPaths;
    /**
     * Traffic-light icons for unselected and selected rows. Their bounds are set once in init, and
     * all three rows share them.
     */
    private Drawable mDrawableGray;
    private Drawable mDrawableBlue;
    /**
     * Optional and may be null. It receives the 0-based index of the row the user clicks.
     */
    private OnPathChangedListener mListener;

    /**
     * Callback for row selection. pathPosition is 0, 1 or 2, the index into the list passed to
     * render.
     */
    public interface OnPathChangedListener {
        void onChanged(int pathPosition);
    }

    public void setOnPathChangedListener(OnPathChangedListener listener) {
        this.mListener = listener;
    }

    public DriveRouteDetailView(Context context) {
        super(context);
        init(context);
    }

    public DriveRouteDetailView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DriveRouteDetailView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Inflates the layout into this view with attachToRoot true, so the ids below resolve through
     * findViewById on this view. Every constructor calls it, so once construction returns, every
     * field except mPaths and mListener is set.
     */
    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_drive_route_detail, this, true);
        mDrivePath1 = (LinearLayout) findViewById(R.id.layout_drive_path1);
        mTvRouteStrategy1 = (TextView) findViewById(R.id.tv_strategy1);
        mTvUseMinute1 = (TextView) findViewById(R.id.tv_use_minute1);
        mTvTotalDistance1 = (TextView) findViewById(R.id.tv_total_distance1);
        mTvTrafficLights1 = (TextView) findViewById(R.id.tv_traffic_lights1);
        mDrivePath2 = (LinearLayout) findViewById(R.id.layout_drive_path2);
        mTvRouteStrategy2 = (TextView) findViewById(R.id.tv_strategy2);
        mTvUseMinute2 = (TextView) findViewById(R.id.tv_use_minute2);
        mTvTotalDistance2 = (TextView) findViewById(R.id.tv_total_distance2);
        mTvTrafficLights2 = (TextView) findViewById(R.id.tv_traffic_lights2);
        mDrivePath3 = (LinearLayout) findViewById(R.id.layout_drive_path3);
        mTvRouteStrategy3 = (TextView) findViewById(R.id.tv_strategy3);
        mTvUseMinute3 = (TextView) findViewById(R.id.tv_use_minute3);
        mTvTotalDistance3 = (TextView) findViewById(R.id.tv_total_distance3);
        mTvTrafficLights3 = (TextView) findViewById(R.id.tv_traffic_lights3);
        mLvDriveStep = (ListView) findViewById(R.id.lv_drive_step);
        mAdapter = new DriveStepListAdapter(context);
        mLvDriveStep.setAdapter(mAdapter);
        // The header and footer are inflated without a parent and added only here. render changes
        // only their text and never adds them again.
        mHeader = LayoutInflater.from(context).inflate(R.layout.layout_drive_step_header, null);
        mTvStartPosition = (TextView) mHeader.findViewById(R.id.tv_start_position);
        mFooter = LayoutInflater.from(context).inflate(R.layout.layout_drive_step_footer, null);
        mTvEndPosition = (TextView) mFooter.findViewById(R.id.tv_end_position);
        mLvDriveStep.addHeaderView(mHeader);
        mLvDriveStep.addFooterView(mFooter);
        // Each handler sets the colors of all three rows explicitly, selecting one and clearing
        // the other two, then swaps the step list. A row that render hid with GONE cannot be
        // clicked, so no handler indexes past the rendered paths.
        mDrivePath1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setPath1Select(true);
                setPath2Select(false);
                setPath3Select(false);
                mAdapter.setData(mPaths.get(0).getSteps());
                // The listener runs after the step list has switched, so the callback sees the new
                // steps already loaded.
                if (mListener != null) {
                    mListener.onChanged(0);
                }
            }
        });
        mDrivePath2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setPath1Select(false);
                setPath2Select(true);
                setPath3Select(false);
                mAdapter.setData(mPaths.get(1).getSteps());
                if (mListener != null) {
                    mListener.onChanged(1);
                }
            }
        });
        mDrivePath3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setPath1Select(false);
                setPath2Select(false);
                setPath3Select(true);
                mAdapter.setData(mPaths.get(2).getSteps());
                if (mListener != null) {
                    mListener.onChanged(2);
                }
            }
        });

        // setCompoundDrawables draws a drawable using its own bounds, which start empty, so the
        // bounds are set here to its minimum size. Without this the icon would not show.
        mDrawableGray = getResources().getDrawable(R.drawable.icon_traffic_lights_gray);
        mDrawableGray.setBounds(0,
                0,
                mDrawableGray.getMinimumWidth(),
                mDrawableGray.getMinimumHeight());

        mDrawableBlue = getResources().getDrawable(R.drawable.icon_traffic_lights_blue);
        mDrawableBlue.setBounds(0,
                0,
                mDrawableBlue.getMinimumWidth(),
                mDrawableBlue.getMinimumHeight());
    }

    /**
     * Needs at least one path: path 0's steps are loaded before any size check, so an empty list
     * throws IndexOutOfBoundsException. A size of 1 or 2 shows that many rows. Any larger size
     * shows three rows and ignores paths past index 2. The step list always goes back to path 0,
     * but this method does not change the row highlight colors.
     */
    public void render(List<AMapNaviPath> paths, String startPosition ,String endPosition) {
        mAdapter.setData(paths.get(0).getSteps());
        mTvStartPosition.setText(startPosition);
        mTvEndPosition.setText(endPosition);
        // Stored after the adapter update. The click handlers later index this list by row
        // position.
        this.mPaths = paths;
        if (paths.size() == 1) {
            mDrivePath1.setVisibility(VISIBLE);
            mDrivePath2.setVisibility(GONE);
            mDrivePath3.setVisibility(GONE);
            mTvRouteStrategy1.setText(paths.get(0).getLabels());
            mTvUseMinute1.setText(getTimeStr(paths.get(0).getAllTime()));
            mTvTotalDistance1.setText(getDistanceStr(paths.get(0).getAllLength()));
            // The row shows the number of entries in the path's traffic status list, as text.
            mTvTrafficLights1.setText(String.valueOf(paths.get(0).getTrafficStatuses().size()));
        } else if (paths.size() == 2) {
            mDrivePath1.setVisibility(VISIBLE);
            mDrivePath2.setVisibility(VISIBLE);
            mDrivePath3.setVisibility(GONE);
            mTvRouteStrategy1.setText(paths.get(0).getLabels());
            mTvUseMinute1.setText(getTimeStr(paths.get(0).getAllTime()));
            mTvTotalDistance1.setText(getDistanceStr(paths.get(0).getAllLength()));
            mTvTrafficLights1.setText(String.valueOf(paths.get(0).getTrafficStatuses().size()));
            mTvRouteStrategy2.setText(paths.get(1).getLabels());
            mTvUseMinute2.setText(getTimeStr(paths.get(1).getAllTime()));
            mTvTotalDistance2.setText(getDistanceStr(paths.get(1).getAllLength()));
            mTvTrafficLights2.setText(String.valueOf(paths.get(1).getTrafficStatuses().size()));
        } else {
            mDrivePath1.setVisibility(VISIBLE);
            mDrivePath2.setVisibility(VISIBLE);
            mDrivePath3.setVisibility(VISIBLE);
            mTvRouteStrategy1.setText(paths.get(0).getLabels());
            mTvUseMinute1.setText(getTimeStr(paths.get(0).getAllTime()));
            mTvTotalDistance1.setText(getDistanceStr(paths.get(0).getAllLength()));
            mTvTrafficLights1.setText(String.valueOf(paths.get(0).getTrafficStatuses().size()));
            mTvRouteStrategy2.setText(paths.get(1).getLabels());
            mTvUseMinute2.setText(getTimeStr(paths.get(1).getAllTime()));
            mTvTotalDistance2.setText(getDistanceStr(paths.get(1).getAllLength()));
            mTvTrafficLights2.setText(String.valueOf(paths.get(1).getTrafficStatuses().size()));
            mTvRouteStrategy3.setText(paths.get(2).getLabels());
            mTvUseMinute3.setText(getTimeStr(paths.get(2).getAllTime()));
            mTvTotalDistance3.setText(getDistanceStr(paths.get(2).getAllLength()));
            mTvTrafficLights3.setText(String.valueOf(paths.get(2).getTrafficStatuses().size()));
        }
    }

    /**
     * Formats a duration in seconds. Under 60 it gives seconds. Under 3600 it gives whole minutes
     * and drops the seconds. From 3600 up it gives whole hours plus the leftover whole minutes.
     * For example, 59 gives 59秒 and 150 gives 2分钟. 3725 gives 1小时2分钟, because 3725 / 3600 is 1 and
     * (3725 - 3600) / 60 is 2.
     */
    private String getTimeStr(long time) {//秒
        if (time < 60) {
            return time + "秒";
        } else if (time >= 60 && time < 3600) {
            return (time / 60) + "分钟";
        } else if (time >= 3600) {
            return (time / 3600) + "小时" + ((time - 3600 * (time / 3600)) / 60) + "分钟";
        }
        return "";
    }

    /**
     * 返回距离：**公里或**米
     * @param distance 米
     */
    private String getDistanceStr(float distance) {
        // Exactly 1000 still shows meters, and the cast truncates, so 999.9 gives 999米. Above
        // 1000, 1234.5 is divided by 1000 and formatted to one decimal, giving 1.2公里.
        // String.format uses the default locale, so the decimal separator follows that locale.
        if (distance <= 1000) {
            return (int) distance + "米";
        }
        return String.format("%.1f", distance / 1000) + "公里";
    }

    /**
     * A selected row turns all four texts blue and uses the blue light icon. An unselected row
     * uses color_99 for the label, color_33 for the other texts, and the gray icon. Both branches
     * apply the same drawable padding.
     */
    private void setPath1Select(boolean isSelect) {
        if (isSelect) {
            mTvRouteStrategy1.setTextColor(getResources().getColor(R.color.blue));
            mTvUseMinute1.setTextColor(getResources().getColor(R.color.blue));
            mTvTotalDistance1.setTextColor(getResources().getColor(R.color.blue));
            mTvTrafficLights1.setTextColor(getResources().getColor(R.color.blue));
            mTvTrafficLights1.setCompoundDrawables(mDrawableBlue, null, null, null);
            mTvTrafficLights1.setCompoundDrawablePadding(TypeUtil.dp2px(4));
        } else {
            mTvRouteStrategy1.setTextColor(getResources().getColor(R.color.color_99));
            mTvUseMinute1.setTextColor(getResources().getColor(R.color.color_33));
            mTvTotalDistance1.setTextColor(getResources().getColor(R.color.color_33));
            mTvTrafficLights1.setTextColor(getResources().getColor(R.color.color_33));
            mTvTrafficLights1.setCompoundDrawables(mDrawableGray, null, null, null);
            mTvTrafficLights1.setCompoundDrawablePadding(TypeUtil.dp2px(4));
        }
    }

    /**
     * Same scheme as setPath1Select, applied to row 2.
     */
    private void setPath2Select(boolean isSelect) {
        if (isSelect) {
            mTvRouteStrategy2.setTextColor(getResources().getColor(R.color.blue));
            mTvUseMinute2.setTextColor(getResources().getColor(R.color.blue));
            mTvTotalDistance2.setTextColor(getResources().getColor(R.color.blue));
            mTvTrafficLights2.setTextColor(getResources().getColor(R.color.blue));
            mTvTrafficLights2.setCompoundDrawables(mDrawableBlue, null, null, null);
            mTvTrafficLights2.setCompoundDrawablePadding(TypeUtil.dp2px(4));
        } else {
            mTvRouteStrategy2.setTextColor(getResources().getColor(R.color.color_99));
            mTvUseMinute2.setTextColor(getResources().getColor(R.color.color_33));
            mTvTotalDistance2.setTextColor(getResources().getColor(R.color.color_33));
            mTvTrafficLights2.setTextColor(getResources().getColor(R.color.color_33));
            mTvTrafficLights2.setCompoundDrawables(mDrawableGray, null, null, null);
            mTvTrafficLights2.setCompoundDrawablePadding(TypeUtil.dp2px(4));
        }
    }

    /**
     * Same scheme as setPath1Select, applied to row 3.
     */
    private void setPath3Select(boolean isSelect) {
        if (isSelect) {
            mTvRouteStrategy3.setTextColor(getResources().getColor(R.color.blue));
            mTvUseMinute3.setTextColor(getResources().getColor(R.color.blue));
            mTvTotalDistance3.setTextColor(getResources().getColor(R.color.blue));
            mTvTrafficLights3.setTextColor(getResources().getColor(R.color.blue));
            mTvTrafficLights3.setCompoundDrawables(mDrawableBlue, null, null, null);
            mTvTrafficLights3.setCompoundDrawablePadding(TypeUtil.dp2px(4));
        } else {
            mTvRouteStrategy3.setTextColor(getResources().getColor(R.color.color_99));
            mTvUseMinute3.setTextColor(getResources().getColor(R.color.color_33));
            mTvTotalDistance3.setTextColor(getResources().getColor(R.color.color_33));
            mTvTrafficLights3.setTextColor(getResources().getColor(R.color.color_33));
            mTvTrafficLights3.setCompoundDrawables(mDrawableGray, null, null, null);
            mTvTrafficLights3.setCompoundDrawablePadding(TypeUtil.dp2px(4));
        }
    }
}
