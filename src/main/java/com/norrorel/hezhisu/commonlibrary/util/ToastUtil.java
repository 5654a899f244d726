/*
 * Shows a short toast through the application context, so callers need no Activity or Fragment.
 */
package com.norrorel.hezhisu.commonlibrary.util;

import android.widget.Toast;

import com.norrorel.hezhisu.commonlibrary.BaseApplication;

public class ToastUtil {
    public static void showToast(String str) {
        Toast
                .makeText(BaseApplication.mBaseContext, str, Toast.LENGTH_SHORT)
                .show();
    }
}
