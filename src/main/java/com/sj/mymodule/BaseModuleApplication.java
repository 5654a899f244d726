package com.sj.mymodule;

import android.app.Application;

/**
 * Base class of the app's Application.
 */
public class BaseModuleApplication extends Application {
}
