package com.norrorel.hezhisu.commonlibrary;

import android.app.Application;
import android.content.Context;

/**
 * Holds the application context, set by the app at start, for helpers that have no Context.
 */
public class BaseApplication extends Application {
    public static Context mBaseContext;
}
