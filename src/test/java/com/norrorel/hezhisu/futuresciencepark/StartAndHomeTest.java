/*
 * Robolectric tests of start-up and the home screen. They check the airports loaded from an asset,
 * the Home, Travel and Mine tabs with Mine's login gate, login with its loading dialog, and
 * restoring the cached user. Home's banners, notices, driving restriction, date and weather are
 * checked too. Expected values come from the stub server's seed file, which is read again before
 * each test into mSeed, and from direct HTTP calls to the server. Helpers look up fragments and
 * notices, and they check that a notice page opened from Home shows the seeded title.
 */
package com.norrorel.hezhisu.futuresciencepark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norrorel.hezhisu.commonlibrary.view.CommonLoadingDialog;
import com.norrorel.hezhisu.futuresciencepark.bean.NoticeEntity;
import com.norrorel.hezhisu.futuresciencepark.ui.CommonWebActivity;
import com.norrorel.hezhisu.futuresciencepark.ui.HomeFragment;
import com.norrorel.hezhisu.futuresciencepark.ui.LoginActivity;
import com.norrorel.hezhisu.futuresciencepark.ui.MapFragment;
import com.norrorel.hezhisu.futuresciencepark.ui.MineFragment;
import com.norrorel.hezhisu.futuresciencepark.ui.NoticeListActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class StartAndHomeTest {
    /**
     * The base URL points at the stub server on loopback; requests add the endpoint path after the
     * trailing slash.
     */
    private static final String API = "http://127.0.0.1:" + TestSupport.PORT + "/api/";
    /**
     * mSeed is the parsed seed file that the stub server serves from, so the tests can compute
     * their expected titles, ids and banners from it.
     */
    private JsonObject mSeed;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        // The seed path is relative to the working directory the tests run in.
        mSeed = JsonParser.parseString(new String(Files.readAllBytes(new File("stubs/server/park.json").toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** Airports and no user at start, Home first, tab switching, Mine's login gate, title bar, loading dialog, restore. */
    @Test
    public void startTabsLoginGateAndCachedUser() throws Exception {
        App app = App.getApplication();
        // The "\\A" delimiter makes next() return the whole asset as one token.
        JSONArray airports = new JSONArray(new Scanner(app.getAssets().open("flight.json"), "UTF-8").useDelimiter("\\A").next());
        // Airports must keep the asset's count and order, code by code.
        assertEquals(airports.length(), app.getAirports().size());
        for (int i = 0; i < airports.length(); i++) {
            assertEquals(airports.getJSONObject(i).getString("code"), app.getAirports().get(i).code);
        }
        // The test relies on starting with no user in memory or in the cache.
        assertNull(app.getUserEntity());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        RadioGroup tabs = main.findViewById(R.id.rg_tab);
        assertShown(main, HomeFragment.class);
        // Without a user, Mine starts Login, and the checked tab falls back to the tab shown
        // before, here Home.
        main.findViewById(R.id.rb_mine).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(R.id.rb_home, tabs.getCheckedRadioButtonId());
        assertShown(main, HomeFragment.class);
        main.findViewById(R.id.rb_travel).performClick();
        assertShown(main, MapFragment.class);
        // From Travel the gate falls back to Travel, not Home.
        main.findViewById(R.id.rb_mine).performClick();
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(R.id.rb_travel, tabs.getCheckedRadioButtonId());
        assertShown(main, MapFragment.class);

        // The Login intent is kept so that two separate login screens can be built from it.
        LoginActivity back = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        assertEquals("登录", ((TextView) back.findViewById(R.id.tv_title)).getText().toString());
        back.findViewById(R.id.iv_back).performClick();
        assertTrue(back.isFinishing());

        // The second seeded user is used as the login account.
        JsonObject seeded = mSeed.getAsJsonArray("users").get(1).getAsJsonObject();
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        ((EditText) screen.findViewById(R.id.et_phone)).setText(seeded.get("account").getAsString());
        ((EditText) screen.findViewById(R.id.et_password)).setText("123456");
        screen.findViewById(R.id.btn_login).performClick();
        // The loading dialog must already be showing after the click, before the server replies.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof CommonLoadingDialog && loading.isShowing());
        // Login finishes its screen on success, so the wait ends there; then the dialog must be
        // closed.
        TestSupport.await(screen::isFinishing);
        assertFalse(loading.isShowing());
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());

        // After a pause and resume, the Mine tab opens without starting Login and shows the
        // logged-in account.
        controller.pause().resume();
        main.findViewById(R.id.rb_mine).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
        assertShown(main, MineFragment.class);
        assertEquals(seeded.get("account").getAsString(), ((TextView) main.findViewById(R.id.tv_phone)).getText().toString());

        // Clearing the in-memory user and running onCreate again must restore the user from the
        // cache.
        app.setUser(null);
        app.onCreate();
        assertEquals(seeded.get("id").getAsString(), app.getUserEntity().id);
        // Logging out clears the cache too, so the next onCreate finds no user.
        main.findViewById(R.id.tv_logout).performClick();
        app.onCreate();
        assertNull(app.getUserEntity());
    }

    /** Banners from the server, a notice banner and a notice row open that notice's page, type tabs, more, restriction. */
    @Test
    public void homeBannerNoticesAndRestriction() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View home = fragment(main, HomeFragment.class).getView();
        JsonArray banners = mSeed.getAsJsonArray("banners");
        // The banner's first child holds one page per banner, in the seed's order.
        ViewGroup row = (ViewGroup) ((ViewGroup) home.findViewById(R.id.banner)).getChildAt(0);
        TestSupport.await(() -> row.getChildCount() == banners.size());
        for (int i = 0; i < banners.size(); i++) {
            LinearLayout page = (LinearLayout) row.getChildAt(i);
            // Child 1 of a page is its name, and child 0 is its image, which loads later.
            assertEquals(banners.get(i).getAsJsonObject().get("name").getAsString(), ((TextView) page.getChildAt(1)).getText().toString());
            TestSupport.await(() -> ((ImageView) page.getChildAt(0)).getDrawable() != null);
            page.performClick();
            Intent web = shadowOf(main).getNextStartedActivity();
            // Only banners with isFromInfoManage equal to 1 open a notice page, with the banner's
            // id; the others start nothing.
            if (banners.get(i).getAsJsonObject().get("isFromInfoManage").getAsInt() == 1) {
                assertNoticePage(web, banners.get(i).getAsJsonObject().get("id").getAsString());
            } else {
                assertNull(web);
            }
        }

        ListView list = home.findViewById(R.id.lv_notice);
        // Type 1 is the default list, and type 2 needs its tab clicked first.
        for (int type = 1; type <= 2; type++) {
            if (type == 2) {
                home.findViewById(R.id.tv_notice_type2).performClick();
            }
            List<String> expected = latestNotices(type);
            // The list must show exactly the newest notices of the type, in order.
            TestSupport.await(() -> titles(list).equals(expected));
            // The last row is tapped, and its page must belong to the notice with that title.
            shadowOf(list).performItemClick(expected.size() - 1);
            assertNoticePage(shadowOf(main).getNextStartedActivity(), noticeId(expected.get(expected.size() - 1)));
        }
        home.findViewById(R.id.tv_view_more).performClick();
        assertEquals(NoticeListActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // The restriction tails are fetched straight from the server with an empty JSON body, from
        // data.result.xxweihao.
        JSONArray tails = new JSONObject(http(API + "xianxing/get", "{}")).getJSONObject("data").getJSONObject("result").getJSONArray("xxweihao");
        TextView first = home.findViewById(R.id.tv_xianhao1);
        // With two or more tails, the first two are shown; with one or none, the nothing text
        // shows and the first slot is hidden.
        if (tails.length() > 1) {
            TestSupport.await(() -> first.getText().toString().equals(tails.getString(0)));
            assertEquals(tails.getString(1), ((TextView) home.findViewById(R.id.tv_xianhao2)).getText().toString());
        } else {
            TestSupport.await(() -> home.findViewById(R.id.tv_nothing).getVisibility() == View.VISIBLE);
            assertEquals(View.GONE, first.getVisibility());
        }
    }

    /** Today's date and weekday; the map's first fix brings its city's weather into Home's weather text. */
    @Test
    public void dateLineAndWeather() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View home = fragment(main, HomeFragment.class).getView();
        // The expected text is today's date as year, month and day in the Chinese pattern,
        // followed by the full weekday name in the Chinese locale.
        assertEquals(new SimpleDateFormat("yyyy年MM月dd日EEEE", Locale.CHINA).format(new Date()),
                ((TextView) home.findViewById(R.id.tv_today)).getText().toString());
        AMapLocation fix = new AMapLocation("gps");
        fix.setLatitude(39.9);
        fix.setLongitude(116.4);
        fix.setCity("北京市");
        // The location fix is fed straight to the map fragment, as its first fix.
        fragment(main, MapFragment.class).onLocationChanged(fix);
        // The weather fixture is a test resource keyed by city, read whole, under the key "北京",
        // while the fix's city is "北京市".
        JSONObject weather = new JSONObject(new Scanner(getClass().getResourceAsStream("/amap/weather.json"), "UTF-8")
                .useDelimiter("\\A").next()).getJSONObject("北京");
        TextView text = home.findViewById(R.id.tv_weather);
        // Temperature, "°C", two spaces, then the weather.
        TestSupport.await(() -> text.getText().toString().equals(weather.getString("temperature") + "°C  " + weather.getString("weather")));
    }

    /**
     * This fails if the intent is not CommonWebActivity with the detail title, or if the seed has
     * no notice with this id. It then GETs the page URL and looks for the notice title in an h3.
     */
    private void assertNoticePage(Intent web, String id) throws IOException {
        assertEquals(CommonWebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("详情页", web.getStringExtra("title"));
        JsonObject notice = null;
        for (JsonElement e : mSeed.getAsJsonArray("notices")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                notice = e.getAsJsonObject();
            }
        }
        assertNotNull(notice);
        assertTrue(http(web.getStringExtra("url"), null).contains("<h3>" + notice.get("infoTitle").getAsString() + "</h3>"));
    }

    /**
     * This filters the seed's notices by infoType, sorts them newest first by comparing createTime
     * strings, and keeps at most five titles; 7 matches give 5 titles, and 3 give 3. The string
     * sort follows time order only when all createTime values share one fixed-width format.
     */
    private List<String> latestNotices(int type) {
        List<JsonObject> notices = new ArrayList<>();
        for (JsonElement e : mSeed.getAsJsonArray("notices")) {
            if (e.getAsJsonObject().get("infoType").getAsInt() == type) {
                notices.add(e.getAsJsonObject());
            }
        }
        notices.sort((a, b) -> b.get("createTime").getAsString().compareTo(a.get("createTime").getAsString()));
        List<String> titles = new ArrayList<>();
        for (JsonObject notice : notices.subList(0, Math.min(5, notices.size()))) {
            titles.add(notice.get("infoTitle").getAsString());
        }
        return titles;
    }

    /**
     * This returns the first notice's id with that exact title, or null when none has it.
     */
    private String noticeId(String title) {
        for (JsonElement e : mSeed.getAsJsonArray("notices")) {
            if (e.getAsJsonObject().get("infoTitle").getAsString().equals(title)) {
                return e.getAsJsonObject().get("id").getAsString();
            }
        }
        return null;
    }

    /**
     * It reads the titles from the adapter's NoticeEntity items, not from the drawn rows.
     */
    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(((NoticeEntity) list.getAdapter().getItem(i)).infoTitle);
        }
        return titles;
    }

    /**
     * It returns null when no such fragment exists, unlike the assertion-failing helper in
     * RoutePlanJobsTest.
     */
    private static <T extends Fragment> T fragment(MainActivity main, Class<T> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    /**
     * Pending show and hide transactions are run first, so isHidden reflects the last click. Then
     * exactly the expected fragment must be visible.
     */
    private static void assertShown(MainActivity main, Class<? extends Fragment> shown) {
        main.getSupportFragmentManager().executePendingTransactions();
        for (Class<? extends Fragment> type : new Class[]{HomeFragment.class, MapFragment.class, MineFragment.class}) {
            assertEquals(type.getSimpleName(), type != shown, fragment(main, type).isHidden());
        }
    }

    /**
     * A null json sends a plain GET. Otherwise setDoOutput and the written body turn the request
     * into a POST with a JSON body. The whole response is read as one token, and an empty body
     * makes next() throw.
     */
    private static String http(String url, String json) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (json != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
            return in.useDelimiter("\\A").next();
        }
    }
}
