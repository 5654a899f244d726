/*
 * Lets the user search places by keyword and pick one, and shows the places picked before while
 * the search box is empty. Each edit sends an asynchronous AMap POI search. onPoiSearched keeps
 * only the reply to the latest query, sorts its items by straight-line distance from the app's
 * current location and shows them in the shared adapter. Picks are kept in mPoiSearchHistory,
 * loaded from ACache as Gson JSON in initData and rewritten under the same key whenever a row or
 * its route button is tapped or the list is cleared. A row tap posts a LocationEvent and closes
 * the screen, while the route button opens RoutePlanActivity.
 */
package com.norrorel.hezhisu.futuresciencepark.ui;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.norrorel.hezhisu.commonlibrary.data.ACache;
import com.norrorel.hezhisu.commonlibrary.ui.BaseActivity;
import com.norrorel.hezhisu.futuresciencepark.App;
import com.norrorel.hezhisu.futuresciencepark.R;
import com.norrorel.hezhisu.futuresciencepark.adapter.PoiItemListAdapter;
import com.norrorel.hezhisu.futuresciencepark.event.LocationEvent;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class PositionSearchActivity extends BaseActivity implements PoiSearch.OnPoiSearchListener {

    private EditText mEtSearchKeyword;
    private ListView mLvPoi;

    private String keyWord;
    private PoiResult poiResult; // poi返回的结果
    private int currentPage = 0;// 当前页面，从0开始计数
    /**
     * The query most recently sent; onPoiSearched compares each reply against it so replies to
     * older keystrokes are dropped.
     */
    private PoiSearch.Query query;// Poi查询条件类
    private PoiSearch poiSearch;// POI搜索
    /**
     * Items of the last accepted search reply, sorted nearest first.
     */
    private List<PoiItem> poiItems;// poi数据

    private PoiItemListAdapter mAdapter;
    private View mFooter;
    private TextView mTvClearHistory;
    /**
     * Places the user has picked, in pick order and without duplicates as judged by
     * PoiItem.equals; persisted under the key poi_search_history.
     */
    private List<PoiItem> mPoiSearchHistory;

    @Override
    public int intiLayout() {
        return R.layout.activity_position_search;
    }

    @Override
    public void initView() {
        mEtSearchKeyword = findViewById(R.id.et_search_keyword);
        mEtSearchKeyword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // An emptied box switches the list back to history, and the clear button shows
                // only when history has at least one row.
                if (TextUtils.isEmpty(s.toString())) {
                    mAdapter.setData(mPoiSearchHistory);
                    mTvClearHistory.setVisibility(mAdapter.getCount() > 0 ? View.VISIBLE : View.INVISIBLE);
                } else {
                    // Every non-empty edit starts a new search, so typing three letters sends
                    // three searches; the query check in onPoiSearched shows only the last reply.
                    doSearchQuery();
                }
            }
        });
        mLvPoi = findViewById(R.id.list_poi);
        mAdapter = new PoiItemListAdapter(this);
        mAdapter.setOnClickRoutePlanListener(new PoiItemListAdapter.OnClickRoutePlanListener() {
            @Override
            public void onClick(int position) {
                // contains relies on PoiItem.equals, so picking the same place twice keeps a
                // single entry.
                if (!mPoiSearchHistory.contains(mAdapter.getItem(position))) {
                    mPoiSearchHistory.add(mAdapter.getItem(position));
                }
                // The whole list is serialised again and overwrites the stored history, so the
                // saved copy always matches memory.
                ACache.get(PositionSearchActivity.this).put("poi_search_history", new Gson().toJson(mPoiSearchHistory));
                Intent intent = new Intent(PositionSearchActivity.this, RoutePlanActivity.class);
                intent.putExtra("to", mAdapter.getItem(position));
                startActivity(intent);
            }
        });
        mLvPoi.setAdapter(mAdapter);
        mLvPoi.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!mPoiSearchHistory.contains(mAdapter.getItem(position))) {
                    mPoiSearchHistory.add(mAdapter.getItem(position));
                }
                ACache.get(PositionSearchActivity.this).put("poi_search_history", new Gson().toJson(mPoiSearchHistory));
                // The pick's coordinates and title reach other screens through EventBus, not a
                // result Intent; finish then returns to the previous screen.
                EventBus.getDefault().post(new LocationEvent(mAdapter.getItem(position).getLatLonPoint().getLatitude(),
                        mAdapter.getItem(position).getLatLonPoint().getLongitude(), mAdapter.getItem(position).getTitle()));
                finish();
            }
        });
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mFooter = LayoutInflater.from(this).inflate(R.layout.layout_search_footer, null);
        mTvClearHistory = mFooter.findViewById(R.id.tv_clear_history);
        // The footer only holds the clear button, so it is no selectable row
        mLvPoi.addFooterView(mFooter, null, false);
        mTvClearHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTvClearHistory.setVisibility(View.INVISIBLE);
                // Clearing empties the very list the adapter shows and stores an empty JSON array,
                // so the next initData also starts empty.
                mPoiSearchHistory.clear();
                mAdapter.setData(mPoiSearchHistory);
                ACache.get(PositionSearchActivity.this).put("poi_search_history", new Gson().toJson(mPoiSearchHistory));
            }
        });
    }

    @Override
    public void initData() {
        mPoiSearchHistory = new ArrayList<>();
        // Gson returns null when nothing has been stored yet, which the check below turns into an
        // empty list.
        mPoiSearchHistory = new Gson().fromJson(ACache.get(this).getAsString("poi_search_history"), new
                TypeToken<List<PoiItem>>() {
                }.getType());
        if (mPoiSearchHistory == null) {
            mPoiSearchHistory = new ArrayList<>();
        }
        // mAdapter and mTvClearHistory are created in initView, so initView must already have run.
        mAdapter.setData(mPoiSearchHistory);
        mTvClearHistory.setVisibility(mAdapter.getCount() > 0 ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public void onPoiSearched(PoiResult poiResult, int rCode) {
        // 此方法为搜索结果的回调
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
            if (poiResult != null && poiResult.getQuery() != null) {
                // 搜索poi的结果
                if (poiResult.getQuery().equals(query)) {
                    // 是否是同一条
                    this.poiResult = poiResult;
                    poiResult.getSearchSuggestionCitys();
                    if ((poiItems != null) && (poiItems.size() > 0)) {
                        poiItems.clear();
                    }
                    poiItems = poiResult.getPois();// 取得第一页的poiitem数据，页数从数字0开始
                    if (poiItems != null) {
                        // Nearest first: a place 200 m from the user is listed above one 1 km
                        // away.
                        Collections.sort(poiItems, new SortByDistance());
                    }
                    mAdapter.setData(poiItems);
                    // The clear button belongs to history, so it is hidden while search results
                    // are shown.
                    mTvClearHistory.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * 单个POI查询结果的回调方法
     *
     * @param poiItem PoiItem类型
     * @param rCode   int类型
     */
    @Override
    public void onPoiItemSearched(PoiItem poiItem, int rCode) {

    }

    /**
     * 按距离排序
     *
     */
    class SortByDistance implements java.util.Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            PoiItem poiItem1 = (PoiItem) o1;
            PoiItem poiItem2 = (PoiItem) o2;
            // Reads the app's stored location on every comparison, so that location must exist
            // before results arrive.
            LatLng myLatLng = new LatLng(App.getApplication().getLocation().getLatitude(), App.getApplication
                    ().getLocation().getLongitude());
            // Float.compare on the two line distances gives ascending order by distance.
            return Float.compare(AMapUtils.calculateLineDistance(myLatLng, new LatLng(poiItem1.getLatLonPoint().getLatitude(),
                    poiItem1.getLatLonPoint().getLongitude())), AMapUtils.calculateLineDistance(myLatLng, new LatLng
                    (poiItem2.getLatLonPoint().getLatitude(), poiItem2.getLatLonPoint().getLongitude())));
        }

    }

    /**
     * 开始进行poi搜索
     */
    protected void doSearchQuery() {
        // Trimming means a keyword with surrounding spaces sends the same text as without them.
        keyWord = mEtSearchKeyword.getText().toString().trim();
        currentPage = 0;
        // The area argument is a fixed city name here, not the empty string, so results come from
        // that city only.
        query = new PoiSearch.Query(keyWord, "", "北京");// 第一个参数表示搜索字符串，第二个参数表示poi
        // 搜索类型，第三个参数表示poi搜索区域（空字符串代表全国）
        query.setPageSize(30);// 设置每页最多返回多少条poiitem
        // currentPage is reset to 0 for each search, so every search fetches the first page of at
        // most 30 items.
        query.setPageNum(currentPage);// 设置查第一页

        // A new PoiSearch is built per query, with this activity as its listener.
        poiSearch = new PoiSearch(this, query);
        poiSearch.setOnPoiSearchListener(this);
        poiSearch.searchPOIAsyn();
    }

}
