/*
 * Converts between dp, sp and px in three groups. The WindowManager group fills a fresh
 * DisplayMetrics from the default display on every call. The Resources group reads the given
 * resources' metrics. The no-argument group uses BaseApplication.mBaseContext, so it works only
 * once that field is set. dp and sp to px go through TypedValue.applyDimension, which multiplies
 * by density or scaledDensity, and the reverse conversions divide by the same values.
 */
package com.norrorel.hezhisu.commonlibrary.util;

import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.WindowManager;

import com.norrorel.hezhisu.commonlibrary.BaseApplication;

/**
 * 数值类型转换（dp,sp,px）
 */
public class TypeUtil {

    // ----------------------------------------//---------------------------------------- //
    //----------------------Activity调用单位转换----------------------
    // ----------------------------------------//---------------------------------------- //

    public static float dp2px(WindowManager windowManager, float dp) {
        // No metrics are cached, so every call reflects the display as it is now.
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
    }

    public static float px2dp(WindowManager windowManager, float px) {
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        // Example: at density 2.0, 30px becomes 15dp.
        return px / (metrics.density);
    }

    public static float sp2px(WindowManager windowManager, float sp) {
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, metrics);
    }

    public static float px2sp(WindowManager windowManager, float px) {
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        // scaledDensity includes the user's font scale. At density 2 and font scale 1.5 it is 3,
        // so 30px becomes 10sp.
        return px / metrics.scaledDensity;
    }


    public static float sp2dp(WindowManager windowManager, float sp) {
        // Goes through px. Example: 10sp at scaledDensity 3 is 30px, which is 15dp at density 2.
        return px2dp(windowManager, sp2px(windowManager, sp));
    }

    public static float dp2sp(WindowManager windowManager, float dp) {
        return px2sp(windowManager, dp2px(windowManager, dp));
    }

    // ----------------------------------------//---------------------------------------- //
    //----------------------Fragment调用单位转换-----------------------
    // ----------------------------------------//---------------------------------------- //

    public static float dp2px(Resources resources, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
    }

    @Deprecated
    public static int dp2px(Resources resources, int dp) {
        // Scales 1dp, then multiplies and rounds. At density 2.625, 3dp gives 7.875, which rounds
        // to 8.
        return Math.round(dp2px(resources, 1.0f) * dp);
    }

    public static float px2dp(Resources resources, float px) {
        final float scale = resources.getDisplayMetrics().density;
        return px / scale;
    }

    public static float sp2px(Resources resources, float sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, resources.getDisplayMetrics());
    }

    public static float px2sp(Resources resources, float px) {
        final float scale = resources.getDisplayMetrics().scaledDensity;
        return px / scale;
    }

    public static float sp2dp(Resources resources, float sp) {
        return px2dp(resources, sp2px(resources, sp));
    }

    public static float dp2sp(Resources resources, float dp) {
        return px2sp(resources, dp2px(resources, dp));
    }


    // ----------------------------------------//---------------------------------------- //
    // ---------------------- 不需要任何调用的单位转换 可以在Application直接使用-----------------------
    // ----------------------------------------//---------------------------------------- //
    public static int dp2px(int dp) {
        Resources resources = BaseApplication.mBaseContext.getResources();
        // Same rounding as the deprecated Resources version, but using application resources.
        return Math.round(dp2px(resources, 1.0f) * dp);
    }

    public static float dp2pxF(float dp) {
        Resources resources = BaseApplication.mBaseContext.getResources();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
    }

    /**
     * Rounds the full product once. At density 2.625, 1.5dp gives 3.9375, which rounds to 4.
     */
    public static int dp2px(float dp) {
        Resources resources = BaseApplication.mBaseContext.getResources();
        return Math.round(dp2px(resources, dp));
    }

    /**
     * The int sp is widened to float, and the result is returned unrounded.
     */
    public static float sp2px(int sp) {
        Resources resources = BaseApplication.mBaseContext.getResources();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, resources.getDisplayMetrics());
    }

    public static int getScreenWidth() {
        DisplayMetrics dm = BaseApplication.mBaseContext.getResources().getDisplayMetrics();
        // Pixel width as reported by the application resources' display metrics.
        return dm.widthPixels;
    }

    public static int getScreenHeight() {
        DisplayMetrics dm = BaseApplication.mBaseContext.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }

}
