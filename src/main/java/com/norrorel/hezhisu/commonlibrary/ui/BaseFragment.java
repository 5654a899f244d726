/*
 * Base for fragments. onCreate builds a loading dialog on the host activity and marks the fragment
 * valid. onCreateView inflates the subclass layout, stores the root view and context, then calls
 * initView before initData so views exist when data arrives. onDestroy clears the flag and
 * dismisses the dialog.
 */
package com.norrorel.hezhisu.commonlibrary.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.norrorel.hezhisu.commonlibrary.view.CommonLoadingDialog;

public abstract class BaseFragment extends Fragment {

    protected View mRootView;
    protected Context mContext;
    private CommonLoadingDialog mLoadingDialog;

    /**
     * Cleared only in onDestroy, so it stays true after onDestroyView while the fragment still
     * exists.
     */
    protected boolean isValid;//当前fragment是否可用

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLoadingDialog = new CommonLoadingDialog(getActivity());
        isValid = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        mRootView = inflater.inflate(getResourceId(), container, false);
        // Null until onCreateView has run.
        mContext = inflater.getContext();
        initView();
        initData();
        return mRootView;
    }

    /**
     * 加载进度
     */
    protected void showLoading() {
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

    protected void showToast(String text) {
        Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
    }

    protected abstract void initView();

    protected abstract void initData();

    protected abstract int getResourceId();

    @Override
    public void onDestroy() {
        super.onDestroy();
        isValid = false;
        stopLoading();
    }
}
