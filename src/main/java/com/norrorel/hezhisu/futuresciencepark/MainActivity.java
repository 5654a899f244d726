/*
 * Hosts the bottom-tab screen: initView adds the map, home and mine fragments to one container and
 * shows only home, and a RadioGroup listener maps each button to a tab index that switchTab shows
 * after hiding the other two. mCurTab records the last tab actually shown, and the mine tab is
 * gated on a logged-in user held by App.
 */
package com.norrorel.hezhisu.futuresciencepark;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioGroup;

import com.norrorel.hezhisu.commonlibrary.ui.BaseActivity;
import com.norrorel.hezhisu.commonlibrary.util.ActivityUtil;
import com.norrorel.hezhisu.futuresciencepark.ui.HomeFragment;
import com.norrorel.hezhisu.futuresciencepark.ui.LoginActivity;
import com.norrorel.hezhisu.futuresciencepark.ui.MapFragment;
import com.norrorel.hezhisu.futuresciencepark.ui.MineFragment;
import com.tencent.bugly.beta.Beta;

public class MainActivity extends BaseActivity {
    private RadioGroup mRgTab;
    private MapFragment mMapFragment;
    private HomeFragment mHomeFragment;
    private MineFragment mMineFragment;
    /**
     * Starts at 1 because initView leaves the home fragment visible; index 0 is the map and 2 is
     * mine.
     */
    private int mCurTab = 1;

    @Override
    public void initView() {
        mMapFragment = new MapFragment();
        mHomeFragment = new HomeFragment();
        mMineFragment = new MineFragment();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.add(R.id.layout_fragment_container, mMapFragment);
        transaction.add(R.id.layout_fragment_container, mHomeFragment);
        transaction.add(R.id.layout_fragment_container, mMineFragment);
        // All three fragments stay attached and only their visibility changes, so switching tabs
        // does not rebuild them.
        transaction.hide(mMapFragment);
        transaction.hide(mMineFragment);
        transaction.commitAllowingStateLoss();
        mRgTab = (RadioGroup) findViewById(R.id.rg_tab);
        mRgTab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_home:
                        switchTab(1);
                        break;
                    case R.id.rb_travel:
                        switchTab(0);
                        break;
                    case R.id.rb_mine:
                        switchTab(2);
                        break;
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void initData() {
        // Upgrade checks are triggered here because App disables Bugly's automatic check.
        Beta.checkUpgrade(false, false);
    }

    @Override
    public int intiLayout() {
        return R.layout.activity_main;
    }

    private void switchTab(int tab) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.hide(mHomeFragment);
        transaction.hide(mMapFragment);
        transaction.hide(mMineFragment);
        switch (tab) {
            case 0:
                transaction.show(mMapFragment);
                break;
            case 1:
                transaction.show(mHomeFragment);
                break;
            case 2:
                // Without a user, the transaction is dropped uncommitted, LoginActivity is opened
                // and the previously checked button is re-selected; that check fires the listener
                // again, which re-runs switchTab for that tab. Any mCurTab other than 1 restores
                // the travel button.
                if (App.getApplication().getUserEntity() == null) {
                    ActivityUtil.next(this, LoginActivity.class);
                    mRgTab.check(mCurTab == 1 ? R.id.rb_home : R.id.rb_travel);
                    return;
                } else {
                    transaction.show(mMineFragment);
                }
                break;
        }
        transaction.commitAllowingStateLoss();
        // Updated only after a commit, so a refused switch to the mine tab leaves the earlier tab
        // recorded.
        mCurTab = tab;
    }
}
