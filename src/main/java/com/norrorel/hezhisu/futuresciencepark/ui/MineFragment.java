/*
 * Builds the profile tab. initView looks up the phone label and wires each menu row to its action.
 * onResume refills the label from the logged-in user each time the tab returns. Most rows open
 * CommonWebActivity through ActivityUtil.next, passing a Bundle with a "title" and a "url" built
 * from R.string.server_url plus a resource path. The other rows open the saved-items screen, share
 * a text, start an upgrade check, or log out. Logout clears the cached "user" entry and the App's
 * user before it opens the login screen.
 */
package com.norrorel.hezhisu.futuresciencepark.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.norrorel.hezhisu.commonlibrary.data.ACache;
import com.norrorel.hezhisu.commonlibrary.ui.BaseFragment;
import com.norrorel.hezhisu.commonlibrary.util.ActivityUtil;
import com.norrorel.hezhisu.commonlibrary.util.ToastUtil;
import com.norrorel.hezhisu.futuresciencepark.App;
import com.norrorel.hezhisu.futuresciencepark.R;
import com.tencent.bugly.beta.Beta;

/**
 * <pre>
 *     desc   : 我
 * </pre>
 */
public class MineFragment extends BaseFragment {

    /**
     * Written only in onResume and only when a user is present, so with no user it keeps whatever
     * text it showed before.
     */
    private TextView mTvPhone;

    @Override
    protected int getResourceId() {
        return R.layout.fragment_mine;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        mTvPhone = (TextView) mRootView.findViewById(R.id.tv_phone);
        //我的收藏
        mRootView.findViewById(R.id.layout_my_collect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityUtil.next(getActivity(), MyCollectActivity.class);
            }
        });
        //退出登录
        mRootView.findViewById(R.id.tv_logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cache key is overwritten with an empty string rather than removed, and the
                // in-memory user is nulled next, so both stored copies of the user are cleared
                // before login opens.
                ACache.get(getActivity()).put("user", "");
                App.getApplication().setUser(null);
                ActivityUtil.next(getActivity(), LoginActivity.class);
            }
        });
        //分享
        mRootView.findViewById(R.id.layout_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // The shared text is a fixed message followed by server_url plus
                // resource/appDown.html, so the link changes with the build's server_url.
                sendIntent.putExtra(Intent.EXTRA_TEXT, "我正在使用未来科学城APP，快来试试吧~" + getString(R.string.server_url) + "resource/appDown.html");
                sendIntent.setType("text/plain");
                // createChooser always shows the system picker, even if the user has set a default
                // app for ACTION_SEND text.
                startActivity(Intent.createChooser(sendIntent, "分享到"));
            }
        });
        //关于我们
        mRootView.findViewById(R.id.layout_about).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("url", getString(R.string.server_url) + "resource/aboutus.html");
                bundle.putString("title", "关于我们");
                // Each web row uses the same two Bundle keys, "url" and "title", and passes 0 as
                // the last argument; a new web row should follow that shape.
                ActivityUtil.next(getActivity(), CommonWebActivity.class, bundle, 0);
            }
        });
        //帮助中心
        mRootView.findViewById(R.id.layout_help_center).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("url", getString(R.string.server_url) + "resource/helpcenter.html");
                bundle.putString("title", "帮助中心");
                ActivityUtil.next(getActivity(), CommonWebActivity.class, bundle, 0);
            }
        });
        //班车信息
        mRootView.findViewById(R.id.layout_businfo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The null check must come first, because getUserEntity() is called twice here. Any
                // isInterUser value other than 1, or no user at all, gets the no-permission toast.
                if (App.getApplication().getUserEntity() != null && App.getApplication().getUserEntity().isInterUser == 1) {
                    Bundle bundle = new Bundle();
                    bundle.putString("url", getString(R.string.server_url) + "resource/businfo.html");
                    bundle.putString("title", "班车信息");
                    ActivityUtil.next(getActivity(), CommonWebActivity.class, bundle, 0);
                } else {
                    ToastUtil.showToast("您没有权限查看该功能");
                }
            }
        });
        //联系我们
        mRootView.findViewById(R.id.layout_contact_us).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("title", "联系我们");
                bundle.putString("url", getString(R.string.server_url) + "resource/contractus.html");
                ActivityUtil.next(getActivity(), CommonWebActivity.class, bundle, 0);
            }
        });
        //检查更新
        mRootView.findViewById(R.id.layout_check_update).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Bugly's checkUpgrade takes (isManual, isSilence), so this runs a user-started,
                // non-silent upgrade check.
                Beta.checkUpgrade(true, false);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from login or another screen refreshes the label
        // with the user's account field. The null check guards the second getUserEntity() call.
        if (App.getApplication().getUserEntity() != null) {
            mTvPhone.setText(App.getApplication().getUserEntity().account);
        }
    }
}
