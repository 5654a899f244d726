/*
 * Shows each notice as a row with its title, creation time and source, taken straight from the
 * entity. setData swaps in the list and refreshes, and getView reuses inflated rows by keeping a
 * ViewHolder in the row's tag.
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

public class NoticeListAdapter extends BaseAdapter {

    private List<NoticeEntity> mNoticeList;
    private Context mContext;


    public NoticeListAdapter(Context context){
        this.mContext = context;
    }

    public void setData(List<NoticeEntity> noticeList){
        mNoticeList = noticeList;

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list, before setData is called, counts as zero rows.
        return mNoticeList == null ? 0 : mNoticeList.size();
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public NoticeEntity getItem(int position) {
        return mNoticeList.get(position);
    }

    /**
     * Holds the row being bound and is reassigned at the start of every getView call.
     */
    private ViewHolder mHolder;
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Views are looked up once per inflated row; recycled rows reuse those lookups from their
        // tag.
        if (convertView == null){
            convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_notice_list_item, null);

            mHolder = new ViewHolder();

            mHolder.mTvSource = (TextView)convertView.findViewById(R.id.tv_notice_source);
            mHolder.mTvTime = (TextView)convertView.findViewById(R.id.tv_time);
            mHolder.mTvTitle = (TextView)convertView.findViewById(R.id.tv_notice_title);


            convertView.setTag(mHolder);
        }else {
            mHolder = (ViewHolder) convertView.getTag();
        }

        mHolder.mTvTitle.setText(getItem(position).infoTitle);
        mHolder.mTvTime.setText(getItem(position).createTime);
        mHolder.mTvSource.setText(getItem(position).infoSource);
        return convertView;
    }


    public class ViewHolder {

        public TextView mTvSource;
        public TextView mTvTime;
        public TextView mTvTitle;
    }
}
