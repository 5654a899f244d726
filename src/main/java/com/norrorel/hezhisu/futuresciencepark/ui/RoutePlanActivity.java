/*
 * Runs the route planning screen, where the user picks a start and an end place and sees a route
 * for the checked travel mode. Two labels show the chosen endpoints. Tapping a label swaps the
 * labels for edit fields and a list that shows either the saved pick history or AMap POI search
 * results for the typed text. Picking an entry sets mFrom or mTo, saves the history as JSON in
 * ACache, and calls search on whichever of the four route fragments matches the checked radio
 * button. initData reads views and fragments created in initView, so it must run after it.
 */
package com.norrorel.hezhisu.futuresciencepark.ui;

import android.content.Context;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SuggestionCity;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.norrorel.hezhisu.commonlibrary.data.ACache;
import com.norrorel.hezhisu.commonlibrary.ui.BaseActivity;
import com.norrorel.hezhisu.commonlibrary.util.ToastUtil;
import com.norrorel.hezhisu.futuresciencepark.App;
import com.norrorel.hezhisu.futuresciencepark.R;
import com.norrorel.hezhisu.futuresciencepark.adapter.PoiSearchListAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class RoutePlanActivity extends BaseActivity implements PoiSearch.OnPoiSearchListener {
    private EditText mEtStart;
    private EditText mEtEnd;
    private TextView mTvClearHistory;
    private TextView mTvStart;
    private TextView mTvEnd;
    /**
     * Set to 0 by the start field's watcher and 1 by the end field's watcher, recording which
     * field was edited last.
     */
    private int mCurInput = 0;
    private ListView mLvSearchResult;
    private PoiSearchListAdapter mAdapter;
    private RadioGroup mRgRouteType;
    private View mHeader;
    private View mFooter;
    /**
     * Places the user has picked before, kept in ACache under "poi_search_history" as a Gson JSON
     * list and shown whenever the active field is empty.
     */
    private List<PoiItem> mPoiSearchHistory;
    /**
     * Destination handed to every fragment search; it stays null until an intent extra or a pick
     * sets it.
     */
    private PoiItem mTo;
    /**
     * Origin handed to every fragment search; initData defaults it to the current location when
     * the intent gives none.
     */
    private PoiItem mFrom;

    /**
     * The four fragments share one container; they are created once and only shown or hidden when
     * the route type changes.
     */
    private BusRoutePlanFragment mBusRoutePlanFragment;
    private DriveRoutePlanFragment mDriveRoutePlanFragment;
    private RideRoutePlanFragment mRideRoutePlanFragment;
    private WalkRoutePlanFragment mWalkRoutePlanFragment;


    /**
     * poiSearch and query are replaced on every keystroke search; query is kept so the callback
     * can drop answers to older requests.
     */
    private PoiResult poiResult; // poi返回的结果
    private PoiSearch poiSearch;
    private PoiSearch.Query query;// Poi查询条件类
    private String keyWord;

    private void showKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(v, 0);
    }

    @Override
    public int intiLayout() {
        return R.layout.activity_route_plan;
    }

    @Override
    public void initView() {
        mEtStart = (EditText) findViewById(R.id.et_start_position);
        mEtStart.setText("我的位置");
        mTvStart = (TextView) findViewById(R.id.tv_start_position);
        mTvStart.setText("我的位置");
        mEtEnd = (EditText) findViewById(R.id.et_end_position);
        mTvEnd = (TextView) findViewById(R.id.tv_end_position);
        mLvSearchResult = (ListView) findViewById(R.id.lv_search_result);
        mAdapter = new PoiSearchListAdapter(this);
        mLvSearchResult.setAdapter(mAdapter);
        // The header holds the "my position" row and the footer holds the clear-history text, so
        // list positions are offset from adapter indexes.
        mHeader = LayoutInflater.from(this).inflate(R.layout.layout_search_header, null);
        mLvSearchResult.addHeaderView(mHeader);
        mFooter = LayoutInflater.from(this).inflate(R.layout.layout_search_footer, null);
        mTvClearHistory = (TextView) mFooter.findViewById(R.id.tv_clear_history);

        mLvSearchResult.addFooterView(mFooter);
        mTvClearHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // INVISIBLE rather than GONE keeps the footer's space in the list.
                mTvClearHistory.setVisibility(View.INVISIBLE);
                mPoiSearchHistory.clear();
                mAdapter.setData(mPoiSearchHistory);
                // Writes the now empty list back so the cleared history survives a restart.
                ACache.get(RoutePlanActivity.this).put("poi_search_history", new Gson().toJson(mPoiSearchHistory));
            }
        });
        mHeader.findViewById(R.id.layout_my_position).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a fresh item from the application's current location on every tap, so it
                // reflects the latest fix.
                PoiItem item = new PoiItem("我的位置", new LatLonPoint(App.getApplication().getLocation().getLatitude(), App.getApplication().getLocation().getLongitude()), "我的位置", "");
                // The focused field decides the target: when the start field has no focus
                // (including when neither field has focus) the place becomes the destination.
                if(mEtStart.hasFocus()){
                    // Titles are compared as strings, so picking the place already in the end
                    // field (for example "我的位置" on both sides) clears the start field and shows a
                    // toast instead of planning.
                    if(item.getTitle().equals(mEtEnd.getText().toString())){
                        mEtStart.setText("");
                        ToastUtil.showToast("起点终点不能相同");
                        return;
                    }
                    mFrom = item;
                    mTvStart.setText(item.getTitle());
                    mEtStart.setText(item.getTitle());
                }else{
                    if(item.getTitle().equals(mEtStart.getText().toString())){
                        mEtEnd.setText("");
                        ToastUtil.showToast("起点终点不能相同");
                        return;
                    }
                    mTo = item;
                    mTvEnd.setText(item.getTitle());
                    mEtEnd.setText(item.getTitle());
                }
                // Leaves edit mode: the list and edit fields hide and the two labels show again
                // with the new title.
                mLvSearchResult.setVisibility(View.GONE);
                mTvStart.setVisibility(View.VISIBLE);
                mTvEnd.setVisibility(View.VISIBLE);
                mEtStart.setVisibility(View.GONE);
                mEtEnd.setVisibility(View.GONE);
                // Plans only with the fragment of the checked mode; an unknown or missing check
                // does nothing.
                switch (mRgRouteType.getCheckedRadioButtonId()){
                    case R.id.rb_route_bus:
                        // Every fragment call passes the destination first, then the origin, then
                        // the start and end field texts.
                        mBusRoutePlanFragment.search(mTo, mFrom, mEtStart.getText().toString(), mEtEnd.getText().toString());
                        break;
                    case R.id.rb_route_driver:
                        mDriveRoutePlanFragment.search(mTo, mFrom, mEtStart.getText().toString(), mEtEnd.getText().toString());
                        break;
                    case R.id.rb_route_ride:
                        mRideRoutePlanFragment.search(mTo, mFrom, mEtStart.getText().toString(), mEtEnd.getText().toString());
                        break;
                    case R.id.rb_route_walk:
                        mWalkRoutePlanFragment.search(mTo, mFrom, mEtStart.getText().toString(), mEtEnd.getText().toString());
                        break;
                }
            }
        });
        mLvSearchResult.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 of the list is the header view, so list positions are shifted by one
                // against adapter indexes. The header and the footer are no places, so taps on them
                // pick nothing.
                if (position == 0 || position > mAdapter.getCount()) return;
                // After the header and footer taps are filtered out, position 1 maps to adapter
                // index 0.
                PoiItem item = mAdapter.getItem(position - 1);
                if(mEtStart.hasFocus()){
                    if(item.getTitle().equals(mEtEnd.getText().toString())){
                        mEtStart.setText("");
                        ToastUtil.showToast("起点终点不能相同");
                        return;
                    }
                    mFrom = item;
                    mTvStart.setText(item.getTitle());
                    mEtStart.setText(item.getTitle());
                }else{
                    if(item.getTitle().equals(mEtStart.getText().toString())){
                        mEtEnd.setText("");
                        ToastUtil.showToast("起点终点不能相同");
                        return;
                    }
                    mTo = item;
                    mTvEnd.setText(item.getTitle());
                    mEtEnd.setText(item.getTitle());
                }
                mLvSearchResult.setVisibility(View.GONE);
                mTvStart.setVisibility(View.VISIBLE);
                mTvEnd.setVisibility(View.VISIBLE);
                mEtStart.setVisibility(View.GONE);
                mEtEnd.setVisibility(View.GONE);
                // Equality here is PoiItem's own, so picking an equal item again does not add a
                // second history entry.
                if(!mPoiSearchHistory.contains(item)){
                    mPoiSearchHistory.add(item);
                }
                // History is saved on every pick, even when nothing was added.
                ACache.get(RoutePlanActivity.this).put("poi_search_history", new Gson().toJson(mPoiSearchHistory));
                switch (mRgRouteType.getCheckedRadioButtonId()){
                    case R.id.rb_route_bus:
                        mBusRoutePlanFragment.search(mTo, mFrom, mEtStart.getText().toString(), mEtEnd.getText().toString());
                        break;
                    case R.id.rb_route_driver:
                        mDriveRoutePlanFragment.search(mTo, mFrom, mEtStart.getText().toString(), mEtEnd.getText().toString());
                        break;
                    case R.id.rb_route_ride:
                        mRideRoutePlanFragment.search(mTo, mFrom, mEtStart.getText().toString(), mEtEnd.getText().toString());
                        break;
                    case R.id.rb_route_walk:
                        mWalkRoutePlanFragment.search(mTo, mFrom, mEtStart.getText().toString(), mEtEnd.getText().toString());
                        break;
                }
            }
        });
        mTvStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTvStart.setVisibility(View.GONE);
                mTvEnd.setVisibility(View.GONE);
                mEtStart.setVisibility(View.VISIBLE);
                // Copies the start label into its edit field and the end field's text into the end
                // label before editing begins.
                mEtStart.setText(mTvStart.getText().toString());
                mTvEnd.setText(mEtEnd.getText().toString());
                mEtEnd.setVisibility(View.VISIBLE);
                // Makes the field focusable again so requestFocus can move the cursor into it.
                mEtStart.setFocusable(true);
                mEtStart.setFocusableInTouchMode(true);
                mEtStart.requestFocus();
                // Selecting all text lets the first keystroke replace the current title.
                mEtStart.selectAll();
                showKeyboard(mEtStart);
                mLvSearchResult.setVisibility(View.VISIBLE);
                mAdapter.setData(mPoiSearchHistory);
                // The clear-history footer only appears when there is history to clear.
                mTvClearHistory.setVisibility(mAdapter.getCount()>0?View.VISIBLE:View.GONE);
            }
        });
        mTvEnd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTvStart.setVisibility(View.GONE);
                mTvEnd.setVisibility(View.GONE);
                mEtStart.setText(mTvStart.getText().toString());
                mEtStart.setVisibility(View.VISIBLE);
                mEtEnd.setVisibility(View.VISIBLE);
                mTvEnd.setText(mEtEnd.getText().toString());
                mEtEnd.setFocusable(true);
                mEtEnd.setFocusableInTouchMode(true);
                mEtEnd.requestFocus();
                mEtEnd.selectAll();
                showKeyboard(mEtEnd);
                mAdapter.setData(mPoiSearchHistory);
                mTvClearHistory.setVisibility(mAdapter.getCount()>0?View.VISIBLE:View.GONE);
                mLvSearchResult.setVisibility(View.VISIBLE);
            }
        });

        mEtStart.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only a visible field searches, so text set while the fields are hidden, as by
                // the swap button, starts no query.
                if (mEtStart.getVisibility() == View.VISIBLE) {
                    mCurInput = 0;
                    // An empty field shows the saved history instead of results.
                    if (TextUtils.isEmpty(mEtStart.getText().toString())) {
                        mAdapter.setData(mPoiSearchHistory);
                        mTvClearHistory.setVisibility(mAdapter.getCount()>0?View.VISIBLE:View.GONE);
                    } else {
                        // Every change to non-empty text sends a new asynchronous POI query; the
                        // callback fills the list.
                        doSearchQuery(mEtStart.getText().toString());
                    }
                }
            }
        });
        mEtEnd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (mEtEnd.getVisibility() == View.VISIBLE) {
                    mCurInput = 1;
                    if (TextUtils.isEmpty(mEtEnd.getText().toString())) {
                        mAdapter.setData(mPoiSearchHistory);
                        mTvClearHistory.setVisibility(mAdapter.getCount()>0?View.VISIBLE:View.GONE);
                    } else {
                        doSearchQuery(mEtEnd.getText().toString());
                    }
                }
            }
        });

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // First back press closes the search list and restores the labels; only when the
                // list is already hidden does it close the screen.
                if(mLvSearchResult.getVisibility() == View.VISIBLE){
                    mLvSearchResult.setVisibility(View.GONE);
                    mTvStart.setVisibility(View.VISIBLE);
                    mTvEnd.setVisibility(View.VISIBLE);
                    mEtStart.setVisibility(View.GONE);
                    mEtEnd.setVisibility(View.GONE);
                }else{
                    finish();
                }
            }
        });
        mRgRouteType = (RadioGroup) findViewById(R.id.rg_route_type);
        mRgRouteType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Hides all four fragments and then shows the chosen one, so exactly one is
                // visible after the transaction.
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.hide(mBusRoutePlanFragment);
                transaction.hide(mDriveRoutePlanFragment);
                transaction.hide(mRideRoutePlanFragment);
                transaction.hide(mWalkRoutePlanFragment);
                switch (checkedId){
                    case R.id.rb_route_bus:
                        transaction.show(mBusRoutePlanFragment);
                        // Switching mode also re-runs planning right away with the current
                        // endpoints.
                        mBusRoutePlanFragment.search(mTo, mFrom, mEtStart.getText().toString(), mEtEnd.getText().toString());
                        break;
                    case R.id.rb_route_driver:
                        transaction.show(mDriveRoutePlanFragment);
                        mDriveRoutePlanFragment.search(mTo, mFrom, mEtStart.getText().toString(), mEtEnd.getText().toString());
                        break;
                    case R.id.rb_route_ride:
                        transaction.show(mRideRoutePlanFragment);
                        mRideRoutePlanFragment.search(mTo, mFrom, mEtStart.getText().toString(), mEtEnd.getText().toString());
                        break;
                    case R.id.rb_route_walk:
                        transaction.show(mWalkRoutePlanFragment);
                        mWalkRoutePlanFragment.search(mTo, mFrom, mEtStart.getText().toString(), mEtEnd.getText().toString());
                        break;

                }
                // commitAllowingStateLoss commits even after the activity's state has been saved
                // instead of throwing, at the cost of that change possibly being lost on restore.
                transaction.commitAllowingStateLoss();
            }
        });
        findViewById(R.id.iv_switch_position).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hiding the edit fields before their texts are set keeps the watchers from
                // starting searches for the swapped titles.
                mLvSearchResult.setVisibility(View.GONE);
                mTvStart.setVisibility(View.VISIBLE);
                mTvEnd.setVisibility(View.VISIBLE);
                mEtStart.setVisibility(View.GONE);
                mEtEnd.setVisibility(View.GONE);
                // Labels are swapped through a temporary string; example: start "A", end "B"
                // becomes start "B", end "A", and the edit fields copy the new labels.
                String s = mTvStart.getText().toString();
                mTvStart.setText(mTvEnd.getText().toString());
                mTvEnd.setText(s);
                mEtStart.setText(mTvStart.getText().toString());
                mEtEnd.setText(mTvEnd.getText().toString());
                // The place objects swap too, so the next search uses the reversed route.
                PoiItem oldFrom = mFrom;
                mFrom = mTo;
                mTo = oldFrom;
                switch (mRgRouteType.getCheckedRadioButtonId()){
                    case R.id.rb_route_bus:
                        mBusRoutePlanFragment.search(mTo, mFrom, mEtStart.getText().toString(), mEtEnd.getText().toString());
                        break;
                    case R.id.rb_route_driver:
                        mDriveRoutePlanFragment.search(mTo, mFrom, mEtStart.getText().toString(), mEtEnd.getText().toString());
                        break;
                    case R.id.rb_route_ride:
                        mRideRoutePlanFragment.search(mTo, mFrom, mEtStart.getText().toString(), mEtEnd.getText().toString());
                        break;
                    case R.id.rb_route_walk:
                        mWalkRoutePlanFragment.search(mTo, mFrom, mEtStart.getText().toString(), mEtEnd.getText().toString());
                        break;

                }
            }
        });
        // All four fragments are added to the same container in one transaction; only the bus
        // fragment is left visible, matching the bus default set in initData.
        mBusRoutePlanFragment = new BusRoutePlanFragment();
        mDriveRoutePlanFragment = new DriveRoutePlanFragment();
        mRideRoutePlanFragment = new RideRoutePlanFragment();
        mWalkRoutePlanFragment = new WalkRoutePlanFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.layout_fragment_container, mBusRoutePlanFragment);
        transaction.add(R.id.layout_fragment_container, mDriveRoutePlanFragment);
        transaction.hide(mDriveRoutePlanFragment);
        transaction.add(R.id.layout_fragment_container, mRideRoutePlanFragment);
        transaction.hide(mRideRoutePlanFragment);
        transaction.add(R.id.layout_fragment_container, mWalkRoutePlanFragment);
        transaction.hide(mWalkRoutePlanFragment);
        // The listeners above read these fragment fields only when an event fires, so creating the
        // fragments after registering them is enough.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void initData() {
        mPoiSearchHistory = new ArrayList<>();
        // Gson returns null when nothing is cached under the key, which the next check replaces
        // with an empty list.
        mPoiSearchHistory = new Gson().fromJson(ACache.get(this).getAsString("poi_search_history"), new TypeToken<List<PoiItem>>(){}.getType());
        if(mPoiSearchHistory==null){
            mPoiSearchHistory = new ArrayList<>();
        }
        // The optional "to" extra fills both the end field and the end label with its title.
        mTo = getIntent().getParcelableExtra("to");
        if (mTo != null){
            mEtEnd.setText(mTo.getTitle());
            mTvEnd.setText(mTo.getTitle());
        }
        mFrom = getIntent().getParcelableExtra("from");
        // Without a "from" extra the origin is the current location, and the start texts keep
        // "我的位置" from initView.
        if (mFrom == null){
            mFrom = new PoiItem("我的位置", new LatLonPoint(App.getApplication().getLocation().getLatitude(), App.getApplication().getLocation().getLongitude()), "", "");
        }else{
            mEtStart.setText(mFrom.getTitle());
            mTvStart.setText(mFrom.getTitle());
        }
        // Example: a missing type (-1) or 1 checks bus at once; 2, 3 and 4 check drive, ride and
        // walk 500 ms later; any other value checks nothing.
        if(getIntent().getIntExtra("type", -1)==-1){
            mRgRouteType.check(R.id.rb_route_bus);
        }else if (getIntent().getIntExtra("type", -1) == 1){
            mRgRouteType.check(R.id.rb_route_bus);
        }else if (getIntent().getIntExtra("type", -1) == 2){
            // check fires onCheckedChanged, which shows the chosen fragment and starts its search
            // with the endpoints read above.
            mRgRouteType.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mRgRouteType.check(R.id.rb_route_driver);
                }
            }, 500);
        }else if (getIntent().getIntExtra("type", -1) == 3){
            mRgRouteType.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mRgRouteType.check(R.id.rb_route_ride);
                }
            }, 500);
        }else if (getIntent().getIntExtra("type", -1) == 4){
            mRgRouteType.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mRgRouteType.check(R.id.rb_route_walk);
                }
            }, 500);
        }
    }


    /**
     * Each call builds a new query and PoiSearch and replaces the stored ones; results come back
     * on onPoiSearched.
     */
    protected void doSearchQuery(String keyWord) {
        this.keyWord = keyWord;
        // Results are limited to the city passed as the third argument.
        query = new PoiSearch.Query(keyWord, "", "北京");// 第一个参数表示搜索字符串，第二个参数表示poi搜索类型，第三个参数表示poi搜索区域（空字符串代表全国）
        // Only the first page is ever requested, so at most 30 places are listed.
        query.setPageSize(30);// 设置每页最多返回多少条poiitem
        query.setPageNum(0);// 设置查第一页

        poiSearch = new PoiSearch(this, query);
        poiSearch.setOnPoiSearchListener(this);
        poiSearch.searchPOIAsyn();
    }

    /**
     * POI信息查询回调方法
     */
    @Override
    public void onPoiSearched(PoiResult result, int rcode) {
        // Only the success code is handled; any other code leaves the list as it was.
        if (rcode == AMapException.CODE_AMAP_SUCCESS) {
            if (result != null && result.getQuery() != null) {// 搜索poi的结果
                // Example: typing "a" then "ab" sends two queries; if the answer for "a" arrives
                // after "ab" was sent, its query no longer equals the stored one and it is
                // dropped.
                if (result.getQuery().equals(query)) {// 是否是同一条
                    poiResult = result;
                    List<SuggestionCity> suggestionCities = poiResult
                            .getSearchSuggestionCitys();// 当搜索不到poiitem数据时，会返回含有搜索关键字的城市信息

                    List<PoiItem> poiItems = new ArrayList<PoiItem>();
                    if (poiItems.size() > 0) {
                        poiItems.clear();
                    }
                    poiItems = poiResult.getPois();// 取得第一页的poiitem数据，页数从数字0开始
                    // An empty page leaves whatever the list showed before, such as the history.
                    if (poiItems.size() > 0) {
                        mAdapter.setData(poiItems);
                        // The list now shows search results, so the clear-history action is
                        // hidden.
                        mTvClearHistory.setVisibility(View.INVISIBLE);
                    }

                }
            }
        }
    }


    /**
     * Searches for a single POI are never issued here, so this callback does nothing.
     */
    @Override
    public void onPoiItemSearched(PoiItem item, int rcode) {

    }
}
