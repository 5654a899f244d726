/*
 * Backs a ListView of traffic notices. setData swaps in the list and redraws. getView fills each
 * row with the notice's title and creation time and hides the divider under the last row. Rows are
 * recycled through a ViewHolder stored as the view's tag.
 */
package com.norrorel.hezhisu.futuresciencepark.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norrorel.hezhisu.futuresciencepark.R;
import com.norrorel.hezhisu.futuresciencepark.bean.NoticeEntity;

import java.util.List;

public class TrafficNoticeAdapter extends BaseAdapter {
    private Context mContext;

    private List<NoticeEntity> mNoticeList;
    private ViewHolder mHolder;

    public TrafficNoticeAdapter(Context context) {
        mContext = context;
    }

    /**
     * Stores the caller's list itself, and null shows an empty list.
     */
    public void setData(List<NoticeEntity> noticeList) {
        mNoticeList = noticeList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mNoticeList == null ? 0 : mNoticeList.size();
    }

    @Override
    public NoticeEntity getItem(int position) {
        return mNoticeList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // All rows report id 0, so rows are told apart only by position.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_traffic_notice_item
                    , null);
            mHolder = new ViewHolder();
            mHolder.mTvNoticeContent = (TextView) convertView.findViewById(R.id.tv_notice_content);
            mHolder.mTvTime = (TextView) convertView.findViewById(R.id.tv_time);
            mHolder.mViewBottomLine = convertView.findViewById(R.id.view_bottom_line);
            convertView.setTag(mHolder);
        } else {
            // A reused row brings back the holder set on it at inflation.
            mHolder = (ViewHolder)convertView.getTag();
        }

        mHolder.mTvNoticeContent.setText(getItem(position).infoTitle);
        mHolder.mTvTime.setText(getItem(position).createTime);
        // getCount is read at bind time, so with 3 notices rows 0 and 1 show the divider and row 2
        // hides it. Visibility is set on every bind because a recycled row keeps its last value.
        mHolder.mViewBottomLine.setVisibility(position < getCount() - 1 ? View.VISIBLE : View.GONE);
        return convertView;
    }

    public class ViewHolder {
        public View mViewBottomLine;
        public TextView mTvTime;
        public TextView mTvNoticeContent;
    }
}
