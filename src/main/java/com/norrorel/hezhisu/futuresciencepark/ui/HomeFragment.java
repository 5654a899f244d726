/*
 * Builds a home screen with a banner carousel, today's date and weather, a route and flight search
 * form with a saved search history, a two-tab notice list, and two "xianhao" labels. initView
 * binds views and listeners. initData then restores the history from ACache and starts three
 * asynchronous EasyHttp requests, whose callbacks fill the banner, the notice adapter and the
 * labels. Weather arrives separately through EventBus, which is registered from onCreate until
 * onDestroy. Origin and destination live both in mOrgiCity/mDstCity and in their TextViews, and
 * the picker, swap button and history tags each update both together.
 */
package com.norrorel.hezhisu.futuresciencepark.ui;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import co.lujun.androidtagview.TagContainerLayout;
import co.lujun.androidtagview.TagView;

import com.norrorel.hezhisu.commonlibrary.data.ACache;
import com.norrorel.hezhisu.commonlibrary.ui.BaseFragment;
import com.norrorel.hezhisu.commonlibrary.util.ActivityUtil;
import com.norrorel.hezhisu.commonlibrary.util.DateUtils;
import com.norrorel.hezhisu.commonlibrary.util.ToastUtil;
import com.norrorel.hezhisu.futuresciencepark.R;
import com.norrorel.hezhisu.futuresciencepark.adapter.TrafficNoticeAdapter;
import com.norrorel.hezhisu.futuresciencepark.bean.BannerEntity;
import com.norrorel.hezhisu.futuresciencepark.bean.NoticeEntity;
import com.norrorel.hezhisu.futuresciencepark.event.WeatherEvent;
import com.norrorel.hezhisu.futuresciencepark.util.GlideImageLoader;
import com.norrorel.hezhisu.futuresciencepark.widget.ExpandListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;
import com.zaaach.citypicker.CityPicker;
import com.zaaach.citypicker.adapter.OnPickListener;
import com.zaaach.citypicker.model.City;
import com.zaaach.citypicker.model.LocatedCity;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends BaseFragment {
    private Banner mBanner;
    private TextView mTvWeather;
    private TextView mTvToday;
    private ExpandListView mLvNotice;
    private TrafficNoticeAdapter mAdapter;
    private TextView mTvOrgi;
    private TextView mTvDst;
    private EditText mEtFlightNumber;
    private TextView mTvNoticeType1;
    private TextView mTvNoticeType2;
    private TagContainerLayout mTagSearchHistory;
    /**
     * Default origin city. It is kept in step with the text of mTvOrgi.
     */
    private String mOrgiCity = "北京";
    private String mDstCity = "上海";
    /**
     * Set to 1 when the origin label opens the picker and 2 for the destination label. onPick
     * reads it to decide which side receives the chosen city.
     */
    private int mChooseCityType;
    /**
     * Type of the most recent notice request. A response for any other type is discarded, so a
     * late reply for a tab the user has left cannot overwrite the list.
     */
    private int mNoticeType;
    /**
     * Stays null until the banner request succeeds, which is why the banner click handler checks
     * it.
     */
    private List<BannerEntity> mBanners;
    /**
     * Route tags of the form "origin-destination". They are mirrored into ACache under
     * "search_history" as a JSON array and shown in mTagSearchHistory. The list is created in
     * initData, so the listeners that use it need initData to have run first.
     */
    private List<String> mSearchHistory;
    private TextView mTvXianHao1, mTvXianHao2;

    @Override
    protected int getResourceId() {
        return R.layout.fragment_home;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the main thread, so it can set mTvWeather directly. The text is the temperature,
     * "°C", two spaces, then the condition, e.g. 25 and "Cloudy" give "25°C  Cloudy".
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWeatherEvent(WeatherEvent event) {
        mTvWeather.setText(event.weather.getLiveResult().getTemperature() + "°C" + "  "
                + event.weather.getLiveResult().getWeather());
    }

    @Override
    protected void initView() {
        mBanner = (Banner) mRootView.findViewById(R.id.banner);
        mBanner.setBannerStyle(5);
        mBanner.setImageLoader(new GlideImageLoader());
        mTvWeather = (TextView) mRootView.findViewById(R.id.tv_weather);
        mTvToday = (TextView) mRootView.findViewById(R.id.tv_today);
        // The weekday text is appended straight after the formatted date, with no separator added
        // here.
        mTvToday.setText(DateUtils.formatDate(new Date()) + DateUtils.getWeek());
        mLvNotice = (ExpandListView) mRootView.findViewById(R.id.lv_notice);
        mAdapter = new TrafficNoticeAdapter(getActivity());
        mLvNotice.setAdapter(mAdapter);
        mTvOrgi = (TextView) mRootView.findViewById(R.id.tv_orgi);
        mTvDst = (TextView) mRootView.findViewById(R.id.tv_dst);
        // Both city labels open the same picker, and mChooseCityType records which label was
        // tapped.
        mTvOrgi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mChooseCityType = 1;
                showCityPicker();
            }
        });
        mTvDst.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mChooseCityType = 2;
                showCityPicker();
            }
        });
        mRootView.findViewById(R.id.iv_switch_city).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swaps the fields and the labels together, so the pair stays matched after the
                // swap.
                String temp = mOrgiCity;
                mOrgiCity = mDstCity;
                mDstCity = temp;
                mTvDst.setText(mDstCity);
                mTvOrgi.setText(mOrgiCity);
            }
        });
        mEtFlightNumber = (EditText) mRootView.findViewById(R.id.et_flight_number);
        mRootView.findViewById(R.id.btn_query_flight).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The history tag is built from the fields before they are re-read from the labels
                // below. Both sources hold the same values because every change path updates them
                // together. contains() keeps each route only once, in order of first search, and
                // the whole list is rewritten to the cache on each new route.
                String tag = mOrgiCity + "-" + mDstCity;
                if (!mSearchHistory.contains(tag)) {
                    mSearchHistory.add(tag);
                    ACache.get(getActivity()).put("search_history", new Gson().toJson(mSearchHistory));
                    mTagSearchHistory.addTag(tag);
                }
                Bundle bundle = new Bundle();
                mOrgiCity = mTvOrgi.getText().toString();
                mDstCity = mTvDst.getText().toString();
                bundle.putString("orgi", mOrgiCity);
                bundle.putString("dst", mDstCity);
                // The flight number is passed exactly as typed, so it may be an empty string.
                bundle.putString("flight", mEtFlightNumber.getText().toString());
                ActivityUtil.next(getActivity(), FlightQueryActivity.class, bundle, 0);
            }
        });
        mTvNoticeType1 = (TextView) mRootView.findViewById(R.id.tv_notice_type1);
        mTvNoticeType2 = (TextView) mRootView.findViewById(R.id.tv_notice_type2);
        mTvNoticeType1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selects tab 1: blue underline and blue text here, white underline and grey text
                // on tab 2, then reloads the notices for type 1. setBounds is required because
                // setCompoundDrawables draws with the drawable's existing bounds, and unset bounds
                // would draw nothing.
                Drawable drawable = getResources().getDrawable(R.drawable.blue_line);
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
        mTvNoticeType2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirror of the tab 1 handler: tab 2 is highlighted, tab 1 is dimmed, and type 2
                // notices are loaded.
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
        mRootView.findViewById(R.id.tv_view_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens NoticeListActivity with no extras.
                ActivityUtil.next(getActivity(), NoticeListActivity.class);
            }
        });
        mRootView.findViewById(R.id.tv_clear_history).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Storing an empty string clears the history on disk. Gson returns null for a null
                // or empty input, and initData turns that null into an empty list on the next
                // load.
                ACache.get(getActivity()).put("search_history", "");
                mTagSearchHistory.removeAllTags();
                mSearchHistory.clear();
            }
        });
        mTagSearchHistory = (TagContainerLayout) mRootView.findViewById(R.id.tag_search_history);
        mTagSearchHistory.setTheme(-1);
        mTagSearchHistory.setTagBackgroundColor(getResources().getColor(R.color.transparent));
        mTagSearchHistory.setBorderColor(getResources().getColor(R.color.transparent));
        mTagSearchHistory.setTagBorderColor(getResources().getColor(R.color.transparent));
        mTagSearchHistory.setTagTextColor(getResources().getColor(R.color.color_66));
        mTagSearchHistory.setTagTextSize(getResources().getDimension(R.dimen.text_size_12));
        // The tag text is split on "-": part 0 becomes the origin and part 1 the destination, e.g.
        // "北京-上海" gives origin 北京 and destination 上海.
        mTagSearchHistory.setOnTagClickListener(new TagView.OnTagClickListener() {
            @Override
            public void onTagClick(int position, String text) {
                String[] citys = text.split("-");
                mOrgiCity = citys[0];
                mDstCity = citys[1];
                mTvDst.setText(citys[1]);
                mTvOrgi.setText(citys[0]);
            }

            @Override
            public void onTagLongClick(int position, String text) {

            }
        });
        mLvNotice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                // The detail URL is the server_url resource, then "home/infoManage/detail/", then
                // the notice id. It opens in CommonWebActivity.
                bundle.putString("url", getString(R.string.server_url) + "home/infoManage/detail/" + mAdapter.getItem(position).id);
                bundle.putString("title", "详情页");
                ActivityUtil.next(getActivity(), CommonWebActivity.class, bundle, 0);
            }
        });
        mBanner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
                // Ignores clicks made before the banner data has loaded, or at a position beyond
                // the list.
                if (mBanners == null || position >= mBanners.size()) return;
                // Only entries with isFromInfoManage == 1 open a detail page. Clicks on any other
                // banner do nothing.
                if (mBanners.get(position).isFromInfoManage == 1) {
                    Bundle bundle = new Bundle();
                    bundle.putString("url", getString(R.string.server_url) + "home/infoManage/detail/" + mBanners.get(position).id);
                    bundle.putString("title", "详情页");
                    ActivityUtil.next(getActivity(), CommonWebActivity.class, bundle, 0);
                }
            }
        });
    }

    @Override
    protected void initData() {
        // Restores the saved history. A missing or emptied cache entry parses to null and falls
        // back to an empty list.
        mSearchHistory = new Gson().fromJson(ACache.get(getActivity()).getAsString("search_history"), new TypeToken<List<String>>() {
        }.getType());
        if (mSearchHistory == null) {
            mSearchHistory = new ArrayList<>();
        }
        mTagSearchHistory.setTags(mSearchHistory);

        // Both callbacks call stopLoading, so the loading state ends whether the request succeeds
        // or fails.
        EasyHttp.get("bannerpics/get")
                .execute(new SimpleCallBack<String>() {
                    @Override
                    public void onError(ApiException e) {
                        Log.i("ttt", e.getMessage());
                        stopLoading();
                    }

                    @Override
                    public void onSuccess(String s) {
                        stopLoading();
                        try {
                            JSONObject result = new JSONObject(s);
                            boolean success = result.optBoolean("success");
                            if (success) {
                                // The titles are collected in the same order as mBanners, so title
                                // i belongs to image i.
                                mBanners = new Gson().fromJson(result.optString("data"), new TypeToken<List<BannerEntity>>() {
                                }.getType());
                                List<String> bannerTitles = new ArrayList<>();
                                for (BannerEntity bannerEntity : mBanners) {
                                    bannerTitles.add(bannerEntity.name);
                                }
                                mBanner.setBannerTitles(bannerTitles);
                                mBanner.setImages(mBanners);
                                // Starts the carousel only after both titles and images are set.
                                mBanner.start();
                                Log.i("ttt", s);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
        // These labels are bound here, before queryXianhao sends the request whose callback writes
        // to them.
        mTvXianHao1 = (TextView) mRootView.findViewById(R.id.tv_xianhao1);
        mTvXianHao2 = (TextView) mRootView.findViewById(R.id.tv_xianhao2);
        // Loads the first notice tab when the screen opens.
        getNoticeList(1);
        queryXianhao();
    }

    private void showCityPicker() {
        // The picker is reconfigured on every call. Its located city is a fixed constant, and
        // onLocate does nothing.
        CityPicker.getInstance()
                .setFragmentManager(getChildFragmentManager())
                .enableAnimation(true)
                .setLocatedCity(new LocatedCity("北京", "河北省", "101210101"))
                .setOnPickListener(new OnPickListener() {
                    @Override
                    public void onPick(int position, City data) {
                        if (data == null) return;
                        // Any value other than 1 sends the pick to the destination side.
                        if (mChooseCityType == 1) {
                            mOrgiCity = data.getName();
                            mTvOrgi.setText(data.getName());
                        } else {
                            mDstCity = data.getName();
                            mTvDst.setText(data.getName());
                        }
                    }

                    @Override
                    public void onLocate() {

                    }
                }).show();
    }

    /**
     * Requests the first page of five notices for the given type as the JSON body
     * {"infoType":type,"size":5,"current":1}. The type is recorded in mNoticeType before sending,
     * so only the newest request's response is applied.
     */
    private void getNoticeList(final int type) {
        mNoticeType = type;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("infoType", type);
            jsonObject.put("size", 5);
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
                        // Errors are toasted whether or not the tab has changed since the request
                        // was sent.
                        ToastUtil.showToast(e.getDisplayMessage());
                    }

                    @Override
                    public void onSuccess(String s) {
                        // Example: tapping tab 2 and then tab 1 sets mNoticeType to 1, so a
                        // response that arrives for type 2 returns here unused.
                        if (type != mNoticeType) {
                            return;
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            int code = jsonObject.optInt("code");
                            // Requires both code 200 and success true. Otherwise the server's
                            // message is toasted and the current list is kept.
                            if (code == 200 && jsonObject.optBoolean("success")) {
                                // "data" is parsed from its string form, and its "records" array
                                // replaces the adapter's whole list.
                                JSONObject result = new JSONObject(jsonObject.optString("data"));
                                List<NoticeEntity> list = new Gson().fromJson(result.optString("records"), new TypeToken<List<NoticeEntity>>() {
                                }.getType());
                                mAdapter.setData(list);

                            } else {
                                ToastUtil.showToast(jsonObject.optString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    private void queryXianhao() {
        // Failures are ignored, so the labels keep their layout text.
        EasyHttp.post("xianxing/get")
                .headers("context-type", "application/json")
                .execute(new SimpleCallBack<String>() {

                    @Override
                    public void onError(ApiException e) {

                    }

                    @Override
                    public void onSuccess(String s) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            // Follows the response path data.result.xxweihao. Each level is read
                            // with optString and re-parsed, so it is handled whether it arrives as
                            // a nested object or as JSON text. If "result" or "xxweihao" is
                            // absent, nothing on screen changes.
                            JSONObject result = new JSONObject(jsonObject.optString("data"));
                            if (result.has("result")) {
                                JSONObject jsonObject1 = new JSONObject(result.optString("result"));
                                if (jsonObject1.has("xxweihao")) {
                                    // A value containing a comma is treated as a two-item list,
                                    // e.g. "[1,6]" shows "1" and "6" once the brackets are
                                    // stripped. Without a comma, both labels are hidden and
                                    // tv_nothing is shown.
                                    if (jsonObject1.optString("xxweihao").contains(",")) {
                                        mTvXianHao1.setText(jsonObject1.optString("xxweihao").split(",")[0].replace("[", ""));
                                        mTvXianHao2.setText(jsonObject1.optString("xxweihao").split(",")[1].replace("]", ""));
                                    }else {
                                        mTvXianHao1.setVisibility(View.GONE);
                                        mTvXianHao2.setVisibility(View.GONE);
                                        mRootView.findViewById(R.id.tv_nothing).setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
}
