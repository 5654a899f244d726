/*
 * Screen for the about page; it only inflates its layout and sets up no views or data.
 */
package com.norrorel.hezhisu.futuresciencepark.ui;

import com.norrorel.hezhisu.commonlibrary.ui.BaseActivity;
import com.norrorel.hezhisu.futuresciencepark.R;

public class AboutUsActivity extends BaseActivity {
    @Override
    public int intiLayout() {
        return R.layout.activity_about_us;
    }

    @Override
    public void initView() {

    }

    @Override
    public void initData() {

    }
}
