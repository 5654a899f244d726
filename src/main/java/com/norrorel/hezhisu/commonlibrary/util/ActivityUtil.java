package com.norrorel.hezhisu.commonlibrary.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Opens and closes screens, and keeps the stack of open BaseActivity screens.
 */
public class ActivityUtil {
    private static final List<Activity> sActivities = new ArrayList<>();

    public static void pushActivity(Activity activity) {
        sActivities.add(activity);
    }

    public static void popActivity(Activity activity) {
        sActivities.remove(activity);
    }

    public static void goBack(Activity activity) {
        activity.finish();
    }

    public static void next(Activity from, Class<?> to) {
        next(from, to, null, -1);
    }

    /**
     * The bundle goes in as the intent's extras. A negative requestCode starts the screen with
     * no result expected, as startActivity does.
     */
    public static void next(Activity from, Class<?> to, Bundle extras, int requestCode) {
        Intent intent = new Intent(from, to);
        if (extras != null) {
            intent.putExtras(extras);
        }
        from.startActivityForResult(intent, requestCode);
    }

    public static void next(Activity from, Class<?> to, int enterAnim, int exitAnim) {
        next(from, to);
        from.overridePendingTransition(enterAnim, exitAnim);
    }
}
