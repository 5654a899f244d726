package com.norrorel.hezhisu.futuresciencepark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonPrimitive;
import com.google.gson.reflect.TypeToken;
import com.norrorel.hezhisu.futuresciencepark.bean.BusEntity;
import com.norrorel.hezhisu.futuresciencepark.bean.MapBus;
import com.norrorel.hezhisu.futuresciencepark.bean.UserEntity;
import com.norrorel.hezhisu.futuresciencepark.ui.BusDetailActivity;
import com.norrorel.hezhisu.futuresciencepark.ui.LoginActivity;
import com.norrorel.hezhisu.futuresciencepark.ui.MyCollectActivity;
import com.norrorel.hezhisu.futuresciencepark.ui.RoutePlanActivity;
import com.norrorel.hezhisu.futuresciencepark.widget.BusStationListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;
import java.util.List;
import java.util.Random;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class CollectAndBusLineTest {

    /**
     * Runs before each test, so both the api calls and the screens find the server.
     */
    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
    }

    /** Mine > my collections: tips when empty, routes then lines, each opening its screen; current on each return. */
    @Test
    public void myCollectionsListAndOpenSavedItems() throws Exception {
        // A new account on each run keeps other tests' collections out of the counts. It is set on
        // App directly instead of logging in.
        UserEntity user = newUser();
        App.getApplication().setUser(user);
        // a line collected before its detail arrived has no stop names and is not listed
        api("busstopcollection/add", "appUserId=" + user.id + "&routeCode=879&firstStopName=");
        // Mine must be shown before its collections row can be clicked, and idling runs the work
        // the tab click posted.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rb_mine).performClick();
        ShadowLooper.idleMainLooper();
        main.findViewById(R.id.layout_my_collect).performClick();
        ActivityController<MyCollectActivity> collects = Robolectric.buildActivity(MyCollectActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        final View tips = collects.get().findViewById(R.id.tv_tips);
        final ListView list = collects.get().findViewById(R.id.lv_my_collect);
        // The only entry so far is the unnamed line, so the empty tips show and the list has no
        // rows.
        TestSupport.await(() -> tips.getVisibility() == View.VISIBLE);
        assertEquals(0, list.getAdapter().getCount());

        // Adds two routes (type 2 and type 4) and one named line with times. The type 2 route is
        // the one later opened with driving selected.
        api("waycollection/add", "appUserId=" + user.id + "&startName=北七家&endName=定泗路口&startLat=40.1108&startLng=116.4412&endLat=40.1305&endLng=116.465&type=2");
        api("waycollection/add", "appUserId=" + user.id + "&startName=鲁疃西路&endName=英才北三街&startLat=40.118&startLng=116.4712&endLat=40.1228&endLng=116.479&type=4");
        api("busstopcollection/add", "appUserId=" + user.id + "&routeCode=983&startTime=05:30&endTime=22:00&firstStopName=定泗路口-北七家");
        // Pausing and resuming stands in for coming back to the screen, which must reload the
        // list.
        collects.pause().resume();
        // Routes come first in the order added, then lines, so rows 0 and 1 are routes and row 2
        // is the line.
        TestSupport.await(() -> list.getAdapter().getCount() == 3);
        assertEquals(View.GONE, tips.getVisibility());
        List<String> far = TestSupport.texts(row(list, 0));
        assertEquals("北七家", far.get(0));
        assertEquals("定泗路口", far.get(1));
        // The longer route shows one decimal of kilometres and the shorter one three-digit metres.
        assertTrue(far.get(2), far.get(2).matches("全程：\\d+\\.\\d公里"));
        assertTrue(TestSupport.texts(row(list, 1)).get(2).matches("全程：\\d{3}米"));
        assertEquals("[983路（定泗路口-北七家）, 首车 05:30    末车 22:00]", TestSupport.texts(row(list, 2)).toString());

        // Row 0 opens RoutePlanActivity with the saved end as the "to" PoiItem.
        list.performItemClick(null, 0, 0);
        Intent route = shadowOf(collects.get()).getNextStartedActivity();
        assertEquals(40.1305, ((PoiItem) route.getParcelableExtra("to")).getLatLonPoint().getLatitude(), 1e-9);
        RoutePlanActivity plan = Robolectric.buildActivity(RoutePlanActivity.class, route).setup().get();
        // Advances the main looper by 600 ms, so work the route screen posts within that time has
        // run before the fields are read.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertEquals("北七家", ((EditText) plan.findViewById(R.id.et_start_position)).getText().toString());
        assertEquals("定泗路口", ((EditText) plan.findViewById(R.id.et_end_position)).getText().toString());
        assertTrue(((RadioButton) plan.findViewById(R.id.rb_route_driver)).isChecked());

        // the line opens oriented from its saved first stop, shown as collected; uncollecting drops it from the list
        list.performItemClick(null, 2, 0);
        BusDetailActivity line = Robolectric.buildActivity(BusDetailActivity.class,
                shadowOf(collects.get()).getNextStartedActivity()).setup().get();
        // Waits for both the five stops and the collected state, which may arrive separately.
        TestSupport.await(() -> stations(line).getCount() == 5 && isCollected(line));
        assertEquals("定泗路口 - 北七家", text(line, R.id.tv_bus_station));
        assertEquals("定泗路口", stationNames(line).getString(0));
        // Tapping collect on a collected line uncollects it.
        line.findViewById(R.id.tv_collect).performClick();
        TestSupport.await(() -> "取消收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        collects.pause().resume();
        TestSupport.await(() -> list.getAdapter().getCount() == 2);

        // the lines failing on the server still leaves the saved routes listed
        Field field = TestSupport.server().getClass().getDeclaredField("mBusCollects");
        field.setAccessible(true);
        JsonArray lines = (JsonArray) field.get(TestSupport.server());
        JsonPrimitive broken = new JsonPrimitive("");
        lines.add(broken);
        try {
            collects.pause().resume();
            TestSupport.await(() -> list.getAdapter().getCount() == 2);
        } finally {
            lines.remove(broken);
        }
    }

    /** A line from a stop's sheet: stops in that direction, times, length, fare, target marked; collecting needs login, then collects and uncollects. */
    @Test
    public void busLineFromStopSheetCollectAndUncollect() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Takes the fourth stop from the server's stop list and the lines through it in its
        // direction, then renders them in the stop sheet.
        JSONObject stop = api("busstop/get", "").getJSONArray("data").getJSONObject(3);
        MapBus bus = new Gson().fromJson(stop.toString(), MapBus.class);
        List<BusEntity> lines = new Gson().fromJson(api("busroute/get", "upDown=" + bus.upDown + "&stopId=" + bus.id)
                .getString("data"), new TypeToken<List<BusEntity>>() { }.getType());
        BusStationListView sheet = new BusStationListView(main);
        ((ViewGroup) main.findViewById(android.R.id.content)).addView(sheet);
        sheet.renderBus(bus, lines);
        ShadowLooper.idleMainLooper();
        ((ListView) sheet.findViewById(R.id.lv_bus)).performItemClick(null, 0, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        BusDetailActivity line = Robolectric.buildActivity(BusDetailActivity.class, intent).setup().get();
        // The server's own detail for the line is the expected data for every field checked next.
        JSONObject detail = api("busstop/getbyroute", "routeCode=" + lines.get(0).routeCode + "&upDown=" + bus.upDown).getJSONObject("data");
        TestSupport.await(() -> stations(line).getCount() == detail.getJSONArray("routeStopDTOList").length());
        assertEquals(lines.get(0).stopNameStart + " - " + lines.get(0).stopNameEnd, text(line, R.id.tv_bus_station));
        assertEquals(detail.getString("routeStart"), stationNames(line).getString(0));
        assertEquals(detail.getString("firstTime"), text(line, R.id.tv_bus_start_time));
        assertEquals(detail.getString("endTime"), text(line, R.id.tv_bus_end_time));
        // The extra text joins length and fare as "全程：<length>公里 票价：<price>".
        assertEquals("全程：" + detail.getString("roadLength") + "公里 票价：" + detail.getString("ticketPrice"), text(line, R.id.tv_bus_extra));
        int red = line.getResources().getColor(R.color.red);
        // stopNum defaults to -1 when absent, which skips the vehicle-position branch.
        int stopNum = intent.getIntExtra("stopNum", -1);
        // Each row is built through the adapter, and only the target stop's name is red. The
        // target shows the intent's extra in full-width brackets. The stop stopNum places before
        // the target is marked as the vehicle's position. optString gives "" past the end, so rows
        // near the end never match.
        for (int i = 0; i < stations(line).getCount(); i++) {
            View row = stations(line).getView(i, null, (ViewGroup) line.findViewById(R.id.lv_station));
            boolean target = bus.stopName.equals(stationNames(line).getString(i));
            assertEquals(target, ((TextView) row.findViewById(R.id.tv_station_name)).getCurrentTextColor() == red);
            TextView extra = row.findViewById(R.id.tv_station_extra);
            if (target && intent.hasExtra("extra")) {
                assertEquals("（" + intent.getStringExtra("extra") + "）", extra.getText().toString());
            } else if (stopNum > 0 && bus.stopName.equals(stationNames(line).optString(i + stopNum))) {
                assertEquals("（车辆当前位置）", extra.getText().toString());
            }
        }

        // With no user, collecting starts Login and changes nothing.
        line.findViewById(R.id.tv_collect).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(line).getNextStartedActivity().getComponent().getClassName());
        UserEntity user = newUser();
        App.getApplication().setUser(user);
        // busstopcollection/check returns null data while the user has not collected the line.
        String check = "appUserId=" + user.id + "&routeCode=" + lines.get(0).routeCode;
        line.findViewById(R.id.tv_collect).performClick();
        TestSupport.await(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()) && isCollected(line));
        assertFalse(api("busstopcollection/check", check).isNull("data"));
        // A new screen built from the same intent must load the collected state from the server.
        BusDetailActivity again = Robolectric.buildActivity(BusDetailActivity.class, intent).setup().get();
        TestSupport.await(() -> isCollected(again));
        again.findViewById(R.id.tv_collect).performClick();
        TestSupport.await(() -> "取消收藏成功".equals(ShadowToast.getTextOfLatestToast()) && !isCollected(again));
        assertTrue(api("busstopcollection/check", check).isNull("data"));
    }

    /** No direction and the line's own start keeps its order; unknown line and unknown user show the server's message. */
    @Test
    public void lineOrientationAndServerErrors() throws Exception {
        // The server's detail for line 专87 in direction 1 is the reference here.
        JSONObject detail = api("busstop/getbyroute", "routeCode=专87&upDown=1").getJSONObject("data");
        // A blank target, extra and stop id, with routeStart equal to the line's own start, must
        // keep the stops in the server's order.
        BusDetailActivity line = Robolectric.buildActivity(BusDetailActivity.class, new Intent()
                .putExtra("routeCode", "专87").putExtra("targetStation", "").putExtra("extra", "")
                .putExtra("stopId", "").putExtra("routeStart", detail.getString("routeStart"))).setup().get();
        TestSupport.await(() -> stations(line).getCount() == detail.getJSONArray("routeStopDTOList").length());
        assertEquals(detail.getString("routeStart") + " - " + detail.getString("routeEnd"), text(line, R.id.tv_bus_station));
        for (int i = 0; i < stations(line).getCount(); i++) {
            assertEquals(detail.getJSONArray("routeStopDTOList").getJSONObject(i).getString("stopName"), stationNames(line).getString(i));
        }

        BusDetailActivity unknown = Robolectric.buildActivity(BusDetailActivity.class, new Intent()
                .putExtra("routeCode", "0").putExtra("routeStart", "")).setup().get();
        String missing = api("busstop/getbyroute", "routeCode=0").getString("message");
        TestSupport.await(() -> missing.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, stations(unknown).getCount());

        // An id with an x prefix is never registered, so the collections request fails with the
        // server's message and the tips stay hidden.
        UserEntity stranger = new UserEntity();
        stranger.id = "x" + new Random().nextInt(100000);
        App.getApplication().setUser(stranger);
        MyCollectActivity collects = Robolectric.buildActivity(MyCollectActivity.class).setup().get();
        String message = api("waycollection/get", "appUserId=" + stranger.id).getString("message");
        TestSupport.await(() -> message.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, collects.findViewById(R.id.tv_tips).getVisibility());

        // With no user at all, the tips show right after setup with nothing awaited.
        App.getApplication().setUser(null);
        MyCollectActivity none = Robolectric.buildActivity(MyCollectActivity.class).setup().get();
        assertEquals(View.VISIBLE, none.findViewById(R.id.tv_tips).getVisibility());
    }

    private static View row(ListView list, int position) {
        // Builds a fresh row view from the adapter, so its texts reflect what the adapter holds
        // now.
        return list.getAdapter().getView(position, null, list);
    }

    private static android.widget.ListAdapter stations(BusDetailActivity line) {
        return ((ListView) line.findViewById(R.id.lv_station)).getAdapter();
    }

    private static JSONArray stationNames(BusDetailActivity line) {
        // Stop names go into a JSONArray so that optString can be asked past the end without
        // throwing.
        JSONArray names = new JSONArray();
        for (int i = 0; i < stations(line).getCount(); i++) {
            names.put(((com.norrorel.hezhisu.futuresciencepark.bean.BusStationEntity) stations(line).getItem(i)).stopName);
        }
        return names;
    }

    private static String text(BusDetailActivity line, int id) {
        return ((TextView) line.findViewById(id)).getText().toString();
    }

    private static boolean isCollected(BusDetailActivity line) {
        // The collect text turns blue while the line is collected.
        return ((TextView) line.findViewById(R.id.tv_collect)).getCurrentTextColor() == line.getResources().getColor(R.color.blue);
    }

    /** Registers a new account on the server (image code, SMS code, registry) and returns it as login would. */
    private static UserEntity newUser() throws Exception {
        // Requesting the image endpoint makes the server set mImageCode, which is then read by
        // reflection.
        new URL("http://127.0.0.1:" + TestSupport.PORT + "/api/imageCode/get").openStream().close();
        Field field = TestSupport.server().getClass().getDeclaredField("mImageCode");
        field.setAccessible(true);
        String phone = "17" + (100000000 + new Random().nextInt(900000000));
        String sms = api("checkcode/get", "phoneNum=" + phone + "&imgCode=" + field.get(TestSupport.server())).getString("data");
        // The password sent is the MD5 of "123456" in the 32-digit hex form that AppUtil.md5
        // gives, and the registry's data is parsed as the user.
        return new Gson().fromJson(api("appuser/registry", "account=" + phone + "&password=e14fcd72fc01736928c70c08a0328de5&checkCode=" + sms)
                .getString("data"), UserEntity.class);
    }

    private static JSONObject api(String path, String form) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL("http://127.0.0.1:" + TestSupport.PORT + "/api/" + path).openConnection();
        http.setRequestMethod("POST");
        http.setDoOutput(true);
        try (OutputStream out = http.getOutputStream()) {
            out.write(encode(form).getBytes(StandardCharsets.UTF_8));
        }
        // Error responses are read from the error stream, so a server message still comes back as
        // JSON.
        try (InputStream in = http.getResponseCode() < 400 ? http.getInputStream() : http.getErrorStream()) {
            // The start-of-input delimiter makes the whole body a single token.
            return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        }
    }

    private static String encode(String form) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (String pair : form.split("&")) {
            // Only the part after the first = is URL-encoded as UTF-8: "startTime=05:30" becomes
            // "startTime=05%3A30" and "routeCode=专87" becomes "routeCode=%E4%B8%9387". Names and
            // pairs without = pass through unchanged, and an empty form gives an empty body.
            int i = pair.indexOf('=');
            sb.append(sb.length() > 0 ? "&" : "").append(i < 0 ? pair : pair.substring(0, i + 1) + URLEncoder.encode(pair.substring(i + 1), "UTF-8"));
        }
        return sb.toString();
    }
}
