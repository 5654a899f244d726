/*
 * Shows a loading dialog that touches outside it cannot dismiss: the constructor applies the
 * Theme_dialog style and keeps the context, and onCreate inflates layout_loading_dialog through
 * that context's inflater and sets it as the content.
 */
package com.norrorel.hezhisu.commonlibrary.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.norrorel.hezhisu.commonlibrary.R;

/**
 * @describe：全局使用的加载页面
 */
public class CommonLoadingDialog extends Dialog {
    private Context mContext;

    public CommonLoadingDialog(Context context) {
        super(context, R.style.Theme_dialog);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = ((LayoutInflater) mContext.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_loading_dialog, null);
        setCanceledOnTouchOutside(false);
        setContentView(view);
    }
}
