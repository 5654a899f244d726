/*
 * Starts real, not emulated, navigation as soon as the screen opens. It builds the action from the
 * "start" and "end" NaviLatLng extras and a strategy from AMapNavi, then places the resulting
 * NaviFragment into the container.
 */
package com.norrorel.hezhisu.futuresciencepark.ui;

import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.model.NaviLatLng;
import com.norrorel.hezhisu.commonlibrary.ui.BaseActivity;
import com.norrorel.hezhisu.futuresciencepark.R;
import com.yisingle.amap.lib.data.NaviActionData;
import com.yisingle.amap.lib.fragment.NaviFragment;

public class NaviActivity extends BaseActivity {
    @Override
    public int intiLayout() {
        return R.layout.activity_navi;
    }

    @Override
    public void initView() {
        NaviLatLng start = getIntent().getParcelableExtra("start");
        NaviLatLng end = getIntent().getParcelableExtra("end");
        int strategy = AMapNavi.getInstance(this).strategyConvert(false, false, false, false, true);
        NaviFragment fragment = NaviFragment.newInstance(new NaviActionData.Builder()
                .setNaviRightNow(true)
                .setEmulatorNavi(false)
                .setStrategy(strategy)
                .buildEnd(start, end), getIntent().getIntExtra("routeIndex", 1));
        // commitAllowingStateLoss lets the transaction run even after state is saved, at the cost
        // of it being lost on restore.
        getSupportFragmentManager().beginTransaction().replace(R.id.layout_navi_container, fragment).commitAllowingStateLoss();
    }

    @Override
    public void initData() {

    }
}
