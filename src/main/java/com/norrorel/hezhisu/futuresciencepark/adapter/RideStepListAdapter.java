/*
 * Backs a ListView of AMap riding route steps. setData swaps in the step list and redraws, and
 * getCount reports zero until a list is set. getView inflates or reuses a row, shows a one-based
 * step number, and renders the step's instruction with its road and action highlighted. Each
 * inflated row keeps its two TextViews in a ViewHolder stored as the view's tag, so a recycled row
 * skips the lookups.
 */
package com.norrorel.hezhisu.futuresciencepark.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.amap.api.services.route.RideStep;
import com.norrorel.hezhisu.futuresciencepark.R;

import java.util.List;

public class RideStepListAdapter extends BaseAdapter {
    private Context mContext;

    private List<RideStep> mSteps;
    /**
     * Reassigned on every getView call, so it points at the row being bound only while that call
     * runs.
     */
    private ViewHolder mHolder;

    public RideStepListAdapter(Context context) {
        mContext = context;
    }

    /**
     * Keeps the caller's list, not a copy, and passing null gives an empty list.
     */
    public void setData(List<RideStep> steps) {
        mSteps = steps;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mSteps == null ? 0 : mSteps.size();
    }

    @Override
    public RideStep getItem(int position) {
        return mSteps.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The walk-step row layout serves riding steps too. Inflating with a null parent means
            // no parent layout params are applied at inflate time.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_walk_step_item, null);
            mHolder = new ViewHolder();
            mHolder.mTvStepIndex = (TextView) convertView.findViewById(R.id.tv_step_index);
            mHolder.mTvAction = (TextView) convertView.findViewById(R.id.tv_action);
            convertView.setTag(mHolder);
        } else {
            // A recycled row already carries the holder that was put in its tag when it was first
            // inflated.
            mHolder = (ViewHolder)convertView.getTag();
        }

        // Positions start at 0, so the first step reads 1.
        mHolder.mTvStepIndex.setText(String.valueOf(position + 1));

        // The road and the action each turn dark grey (#333333) at 1.2x size over their first
        // match in the instruction. An empty or null value, or one the instruction does not
        // contain, gets no span.
        SpannableString spannableString = new SpannableString(getItem(position).getInstruction());
        // The contains check keeps indexOf from returning -1. For the instruction "Ride onto Lake
        // Road" with the road "Lake Road", indexOf gives 10, and the span covers 10 to 19 (10 +
        // 9).
        if (!TextUtils.isEmpty(getItem(position).getRoad()) && getItem(position).getInstruction().contains(getItem(position).getRoad())) {
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#333333")),
                    getItem(position).getInstruction().indexOf(getItem(position).getRoad()),
                    getItem(position).getInstruction().indexOf(getItem(position).getRoad()) + getItem(position).getRoad().length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new RelativeSizeSpan(1.2f),
                    getItem(position).getInstruction().indexOf(getItem(position).getRoad()),
                    getItem(position).getInstruction().indexOf(getItem(position).getRoad()) + getItem(position).getRoad().length(),
                    0);
        }

        // Runs after the road spans. If the action overlaps the road text, both sets of spans stay
        // on the overlap.
        if (!TextUtils.isEmpty(getItem(position).getAction()) && getItem(position).getInstruction().contains(getItem(position).getAction())) {
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#333333")),
                    getItem(position).getInstruction().indexOf(getItem(position).getAction()),
                    getItem(position).getInstruction().indexOf(getItem(position).getAction()) + getItem(position).getAction().length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new RelativeSizeSpan(1.2f),
                    getItem(position).getInstruction().indexOf(getItem(position).getAction()),
                    getItem(position).getInstruction().indexOf(getItem(position).getAction()) + getItem(position).getAction().length(),
                    0);
        }

        // Fresh text is set on every bind, so a recycled row never keeps the previous step's
        // highlights.
        mHolder.mTvAction.setText(spannableString);
        return convertView;
    }

    /**
     * A non-static inner class, so each holder keeps a reference to its adapter.
     */
    public class ViewHolder {
        public  TextView mTvStepIndex;
        public  TextView mTvAction;
    }
}
