/*
 * Lists park traffic notices under two tabs, which send infoType 1 and 2 to infomanage/page. A tab
 * click updates the title, restyles both labels and reloads the list. mType remembers the last
 * type requested, so a reply for a tab the user has already left is dropped. Tapping a row opens
 * CommonWebActivity on the server's detail page for that notice's id.
 */
package com.norrorel.hezhisu.futuresciencepark.ui;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.norrorel.hezhisu.commonlibrary.ui.BaseActivity;
import com.norrorel.hezhisu.commonlibrary.util.ActivityUtil;
import com.norrorel.hezhisu.commonlibrary.util.ToastUtil;
import com.norrorel.hezhisu.futuresciencepark.R;
import com.norrorel.hezhisu.futuresciencepark.adapter.NoticeListAdapter;
import com.norrorel.hezhisu.futuresciencepark.bean.NoticeEntity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NoticeListActivity extends BaseActivity {

    private TextView mTvNoticeType1;
    private TextView mTvNoticeType2;
    private ListView mLvNotice;
    private NoticeListAdapter mAdapter;
    /**
     * Type of the most recent getNoticeList call. Success callbacks compare their own type against
     * it to ignore stale replies.
     */
    private int mType;

    @Override
    public void initView() {
        setTitle("园区交通动态");
        mLvNotice = findViewById(R.id.lv_notice);
        mAdapter = new NoticeListAdapter(this);
        mLvNotice.setAdapter(mAdapter);
        mTvNoticeType1 = findViewById(R.id.tv_notice_type1);
        mTvNoticeType2 = findViewById(R.id.tv_notice_type2);
        mTvNoticeType1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The selected tab gets a blue underline and blue text. The other tab gets a white
                // underline and color_66 text.
                setTitle("园区交通动态");
                Drawable drawable = getResources().getDrawable(R.drawable.blue_line);
                // setCompoundDrawables draws with the drawable's own bounds, so the bounds are set
                // to its minimum size first; without them the line would not show.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                mTvNoticeType1.setCompoundDrawables(null, null, null, drawable);
                mTvNoticeType1.setTextColor(getResources().getColor(R.color.blue));
                Drawable drawable1 = getResources().getDrawable(R.drawable.white_line);
                drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
                mTvNoticeType2.setCompoundDrawables(null, null, null, drawable1);
                mTvNoticeType2.setTextColor(getResources().getColor(R.color.color_66));
                getNoticeList(1);
            }
        });
        // Same as the first tab's handler with the roles swapped, and it loads infoType 2.
        mTvNoticeType2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setTitle("园区交通公告");
                Drawable drawable = getResources().getDrawable(R.drawable.blue_line);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                mTvNoticeType2.setCompoundDrawables(null, null, null, drawable);
                mTvNoticeType2.setTextColor(getResources().getColor(R.color.blue));
                Drawable drawable1 = getResources().getDrawable(R.drawable.white_line);
                drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
                mTvNoticeType1.setCompoundDrawables(null, null, null, drawable1);
                mTvNoticeType1.setTextColor(getResources().getColor(R.color.color_66));
                getNoticeList(2);
            }
        });
        mLvNotice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                // For id 42, the URL is server_url followed by home/infoManage/detail/42.
                bundle.putString("url", getString(R.string.server_url) + "home/infoManage/detail/" + mAdapter.getItem(position).id);
                bundle.putString("title", "详情页");
                ActivityUtil.next(NoticeListActivity.this, CommonWebActivity.class, bundle, 0);
            }
        });
    }

    @Override
    public void initData() {
        // Opens on tab 1, which matches the title set in initView.
        getNoticeList(1);
    }

    @Override
    public int intiLayout() {
        return R.layout.activity_notice_list;
    }

    private void getNoticeList(final int type) {
        // Set before the request is sent, so a reply that arrives later for an earlier tab is
        // recognised as stale.
        mType = type;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("infoType", type);
            // Page 1 with up to 1000 records, so the whole list normally arrives in one request
            // with no paging.
            jsonObject.put("size", 1000);
            jsonObject.put("current", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        EasyHttp.post("infomanage/page")
                .headers("context-type", "application/json")
                .upJson(jsonObject.toString())
                .execute(new SimpleCallBack<String>() {
                    @Override
                    public void onError(ApiException e) {
                        // Error replies are not checked against mType, so a failure on a tab
                        // already left still shows its toast.
                        ToastUtil.showToast(e.getDisplayMessage());
                    }

                    @Override
                    public void onSuccess(String s) {
                        // Example: tap tab 2, then tab 1 quickly, and mType ends at 1. If tab 2's
                        // reply arrives next, it sees 2 != 1 and returns without touching the
                        // adapter.
                        if (type != mType) {
                            return;
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            if (jsonObject.optInt("code") == 200 && jsonObject.optBoolean("success")) {
                                // data is an object whose records field holds the notice array.
                                // Gson returns null for missing or empty records, and that value
                                // goes to setData as it is.
                                JSONObject json = new JSONObject(jsonObject.optString("data"));
                                List<NoticeEntity> lists = new Gson().fromJson(json.optString("records"), new TypeToken<List<NoticeEntity>>() {
                                }.getType());
                                mAdapter.setData(lists);
                            } else {
                                // Any reply without code 200 and success true shows the server's
                                // message, and the current list stays on screen.
                                ToastUtil.showToast(jsonObject.optString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
}
