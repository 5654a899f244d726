/*
 * Gives each screen a fixed start-up and tear-down sequence. onCreate pushes the activity onto the
 * ActivityUtil stack, registers it with EventBus and marks it valid. It then builds the loading
 * dialog, sets the layout id from intiLayout, and calls initView before initData. onDestroy
 * reverses this: it clears isValid, pops the activity from the stack, unregisters it from
 * EventBus, and dismisses any dialog still showing.
 */
package com.norrorel.hezhisu.commonlibrary.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.norrorel.hezhisu.commonlibrary.BaseEvent;
import com.norrorel.hezhisu.commonlibrary.R;
import com.norrorel.hezhisu.commonlibrary.util.ActivityUtil;
import com.norrorel.hezhisu.commonlibrary.view.CommonLoadingDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseActivity extends FragmentActivity {

    /**
     * True only between onCreate and onDestroy, so late callbacks can check it before touching
     * views.
     */
    protected boolean isValid;//当前activity是否可用
    private CommonLoadingDialog mLoadingDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityUtil.pushActivity(this);
        EventBus.getDefault().register(this);
        isValid = true;
        // Created before initView and initData so that both may already call showLoading.
        mLoadingDialog = new CommonLoadingDialog(this);
        // The layout must be set before initView, or findViewById there would find nothing.
        setContentView(intiLayout());
        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isValid = false;
        ActivityUtil.popActivity(this);
        EventBus.getDefault().unregister(this);
        // Dismisses a dialog left open so it does not outlive the destroyed window.
        stopLoading();
    }

    /**
     * 初始化布局
     */
    public abstract int intiLayout();

    /**
     * 初始化所需要加载的数据
     */
    public abstract void initData();

    /**
     * 初始化控件
     */
    public abstract void initView();

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BaseEvent event) {

    }

    /**
     * 吐司
     *
     * @param msg
     */
    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 设置title
     *
     * @param titleText
     */
    public void setTitle(String titleText) {
        ((TextView) findViewById(R.id.tv_title)).setText(titleText);
        // The layout must contain tv_title and iv_back; otherwise findViewById returns null and
        // this call fails.
        findViewById(R.id.iv_back)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivityUtil.goBack(BaseActivity.this);
                    }
                });
    }

    /**
     * 加载进度
     */
    protected void showLoading() {
        // The isShowing checks here and in stopLoading make repeated calls harmless.
        if (mLoadingDialog != null && !mLoadingDialog.isShowing())
            mLoadingDialog.show();
    }

    /**
     * 取消加载
     */
    protected void stopLoading() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing())
            mLoadingDialog.dismiss();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after the default back handling, the same path the title's back button takes.
        ActivityUtil.goBack(this);
    }
}
