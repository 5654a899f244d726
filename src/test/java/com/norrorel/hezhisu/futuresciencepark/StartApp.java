package com.norrorel.hezhisu.futuresciencepark;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * Not part of the test suite: the README's "start the app" command. Robolectric starts App, then
 * the launcher activity, as the system would, against the server already running on
 * 127.0.0.1:8085, and prints what the main screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void showMainScreen() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        for (int i = 0; i < 60; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        View root = controller.get().getWindow().getDecorView();
        System.out.println("---- main screen ----");
        for (String text : TestSupport.texts(root)) {
            System.out.println(text);
        }
        System.out.println("---------------------");
    }
}
