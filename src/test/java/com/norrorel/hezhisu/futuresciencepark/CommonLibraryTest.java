/*
 * Robolectric checks of three shared pieces: the about screen's open, back and EventBus lifecycle,
 * TypeUtil's unit conversions under a fixed screen density and font scale, and the bounding box
 * HeritageScopeTileProvider writes into a map tile request. Each test builds its own activity or
 * provider, so no state passes from one test to another.
 */
package com.norrorel.hezhisu.futuresciencepark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import android.graphics.Point;
import android.view.WindowManager;

import com.norrorel.hezhisu.commonlibrary.util.TypeUtil;
import com.norrorel.hezhisu.futuresciencepark.map.HeritageScopeTileProvider;
import com.norrorel.hezhisu.futuresciencepark.ui.AboutUsActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CommonLibraryTest {
    /**
     * Tolerance for the float asserts, since each conversion here lands within a thousandth of the
     * exact product.
     */
    private static final float D = 0.001f;

    /** About us opens, on EventBus while open; back closes it, and destroying it leaves EventBus. */
    @Test
    public void aboutUsOpensAndBackCloses() {
        ActivityController<AboutUsActivity> controller = Robolectric.buildActivity(AboutUsActivity.class).setup();
        AboutUsActivity about = controller.get();
        List<String> texts = TestSupport.texts(about.getWindow().getDecorView());
        assertTrue(texts.contains("关于我们") && texts.contains(about.getString(R.string.app_name)));
        assertTrue(EventBus.getDefault().isRegistered(about));
        about.onBackPressed();
        assertTrue(about.isFinishing());
        // isFinishing only marks the screen, so the unregister is checked after destroy, which
        // runs the rest of the lifecycle.
        controller.destroy();
        assertFalse(EventBus.getDefault().isRegistered(about));
    }

    /** TypeUtil's conversions at density 2.75 and font scale 0.85 (a window's display metrics carry no font scale: dp only). */
    @Test
    public void typeUtilConversions() {
        // 440dpi gives density 440 / 160 = 2.75, so 10 dp is 27.5 px. The qualifiers and font
        // scale are set before the activity is built so that its resources pick them up.
        RuntimeEnvironment.setQualifiers("440dpi");
        RuntimeEnvironment.setFontScale(0.85f);
        AboutUsActivity screen = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        WindowManager window = screen.getWindowManager();
        Resources res = screen.getResources();
        float density = 2.75f;
        // One sp is density times font scale: 2.75 * 0.85 = 2.3375 px, so 10 sp is 23.375 px, or
        // 8.5 dp.
        float scaled = density * 0.85f;
        assertEquals(27.5f, TypeUtil.dp2px(window, 10f), D);
        assertEquals(10f, TypeUtil.px2dp(window, 27.5f), D);
        assertEquals(27.5f, TypeUtil.dp2px(res, 10f), D);
        assertEquals(10f, TypeUtil.px2dp(res, 27.5f), D);
        assertEquals(10 * scaled, TypeUtil.sp2px(res, 10f), D);
        assertEquals(10f, TypeUtil.px2sp(res, 10 * scaled), D);
        assertEquals(8.5f, TypeUtil.sp2dp(res, 10f), D);
        assertEquals(10f, TypeUtil.dp2sp(res, 8.5f), D);
        // The int overloads round to nearest. 3 dp is 8.25 px and gives 8, while 3.5 dp below is
        // 9.625 px and gives 10, where truncation would give 9.
        assertEquals(8, TypeUtil.dp2px(res, 3));
        // The overloads without a Resources argument see the same 2.75 density set above.
        assertEquals(8, TypeUtil.dp2px(3));
        assertEquals(10, TypeUtil.dp2px(3.5f));
        assertEquals(5.5f, TypeUtil.dp2pxF(2f), D);
        assertEquals(2 * scaled, TypeUtil.sp2px(2), D);
        Point size = new Point();
        window.getDefaultDisplay().getSize(size);
        assertEquals(size.x, TypeUtil.getScreenWidth());
        assertEquals(size.y, TypeUtil.getScreenHeight());
    }

    /** A tile over the park gives a GetMap URL with its EPSG:3857 box (west, south, east, north) at 256 pixels. */
    @Test
    public void tileUrlBox() {
        int x = 3373;
        int y = 1548;
        int zoom = 12;
        String url = new HeritageScopeTileProvider().getTileUrl(x, y, zoom).toString();
        assertTrue(url.contains("REQUEST=GetMap") && url.contains("SRS=EPSG%3A3857") && url.endsWith("&WIDTH=256&HEIGHT=256"));
        String[] box = url.substring(url.indexOf("BBOX=") + 5, url.indexOf("&WIDTH")).split(",");
        // Half the width of the EPSG:3857 square in metres, pi times the earth radius, about
        // 20037508.34. At zoom 12 there are 4096 tiles across, each about 9783.94 m wide.
        double half = Math.PI * 6378137;
        double tile = 2 * half / (1 << zoom);
        // Tile rows count down from the north edge, so the south edge of row y uses y + 1. Column
        // x = 3373 starts 3373 tile widths east of the west edge.
        double[] expected = {-half + x * tile, half - (y + 1) * tile, -half + (x + 1) * tile, half - y * tile};
        for (int i = 0; i < 4; i++) {
            assertEquals(expected[i], Double.parseDouble(box[i]), 1e-3);
        }
    }
}
