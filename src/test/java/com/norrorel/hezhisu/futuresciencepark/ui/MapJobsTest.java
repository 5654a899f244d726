/*
 * Robolectric tests of the map tab of MainActivity, run against the park server that TestSupport
 * starts. Each test opens a fresh activity through openMap, which selects the travel tab, finds
 * the MapFragment, centres the map on PARK and waits until the bus stop, car park, charge station
 * and share-bike markers match the server's data. Expected texts are built from that same data,
 * read through seed, and from the test resources, not written as literals. Interaction goes
 * through click, tap and touch, which idle the main looper so posted work has run before the next
 * assertion.
 */
package com.norrorel.hezhisu.futuresciencepark.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norrorel.hezhisu.futuresciencepark.App;
import com.norrorel.hezhisu.futuresciencepark.MainActivity;
import com.norrorel.hezhisu.futuresciencepark.R;
import com.norrorel.hezhisu.futuresciencepark.TestSupport;
import com.norrorel.hezhisu.futuresciencepark.adapter.PoiItemListAdapter;
import com.norrorel.hezhisu.futuresciencepark.widget.BusStationListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import server.ParkServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MapJobsTest {
    /**
     * Centre that openMap and marker return the camera to, at zoom 12, because markers() only
     * counts what getMapScreenMarkers reports for the current view.
     */
    private static final LatLng PARK = new LatLng(40.119661, 116.477719);
    /**
     * Overwritten by each openMap call, so these four fields always refer to the most recently
     * opened activity and its map.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private MapFragment fragment;
    private AMap map;

    /**
     * Holds every controller opened in a test, so tearDown also ends activities from earlier
     * openMap calls in the same test.
     */
    private final List<ActivityController<MainActivity>> opened = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // startServer returns at once after the first call, and keeps running if another process
        // already holds the port.
        TestSupport.startServer();
    }

    @After
    public void tearDown() {
        for (ActivityController<MainActivity> c : opened) {
            // Goes through the lifecycle in order, pause, stop, destroy, for each controller.
            c.pause().stop().destroy();
        }
    }

    /** First fix only (errors and later fixes ignored), its marker and city weather (map and Home), traffic, zoom with its cap, locate. */
    @Test
    public void firstFixIsStoredMarkedAndGivesWeatherWhileTrafficZoomAndLocateActOnTheMap() throws Exception {
        openMap();
        // Error code 12 is nonzero, so this fix must not become the app's stored location.
        AMapLocation failed = fix(40.13, 116.49, "北京市", 12);
        assertNotSame(failed, App.getApplication().getLocation());
        // The first fix with error 0 is stored; the later Shanghai fix is ignored, so the same
        // object stays stored.
        AMapLocation first = fix(40.1205, 116.479, "北京市", 0);
        fix(31.2, 121.5, "上海市", 0);
        assertSame(first, App.getApplication().getLocation());
        assertEquals(1, markers("location").size());
        assertEquals(first.getLatitude(), markers("location").get(0).getPosition().latitude, 1e-6);
        // Expected weather comes from the resource's entry for the city. With city C, weather W
        // and temperature 20, the map label reads "C·W", a line break, then "20°C".
        JsonObject w = JsonParser.parseString(resource("/amap/weather.json")).getAsJsonObject().getAsJsonObject("北京");
        TestSupport.await(() -> text(R.id.tv_weather).equals(w.get("city").getAsString() + "·" + w.get("weather").getAsString() + "\n" + w.get("temperature").getAsString() + "°C"));
        TextView home = null;
        // Keeps the last HomeFragment the manager lists and reads its weather label.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            home = f instanceof HomeFragment ? (TextView) f.getView().findViewById(R.id.tv_weather) : home;
        }
        // Home shows the same data in another order: temperature, "°C", two spaces, then the
        // weather.
        assertEquals(w.get("temperature").getAsString() + "°C  " + w.get("weather").getAsString(), home.getText().toString());

        // Traffic starts on, and each click on the box flips it.
        assertTrue(map.isTrafficEnabled());
        click(R.id.cb_traffic);
        assertFalse(map.isTrafficEnabled());
        click(R.id.cb_traffic);
        assertTrue(map.isTrafficEnabled());
        float zoom = map.getCameraPosition().zoom;
        click(R.id.iv_zoom_in);
        assertEquals(zoom + 1, map.getCameraPosition().zoom, 0.01);
        click(R.id.iv_zoom_out);
        assertEquals(zoom, map.getCameraPosition().zoom, 0.01);
        // Eight zoom-in clicks would go past the cap, so the zoom must stop at maxZoomLevel − 1.5.
        for (int i = 0; i < 8; i++) {
            click(R.id.iv_zoom_in);
        }
        assertEquals(map.getMaxZoomLevel() - 1.5, map.getCameraPosition().zoom, 0.01);
        // Moves the camera away at zoom 12, so the locate button has to bring back both the target
        // and the capped zoom.
        look(new LatLng(40.2, 116.3), 12);
        click(R.id.iv_location);
        assertEquals(first.getLatitude(), map.getCameraPosition().target.latitude, 1e-4);
        assertEquals(first.getLongitude(), map.getCameraPosition().target.longitude, 1e-4);
        assertEquals(map.getMaxZoomLevel() - 1.5, map.getCameraPosition().zoom, 0.01);
        // Locating moves the camera only; it adds no second location marker.
        assertEquals(1, markers("location").size());

        // a city the weather lookup fails for shows no weather
        openMap();
        fix(31.3, 120.6, "苏州市", 0);
        assertEquals("", text(R.id.tv_weather));
    }

    /** Server layers as markers, each box removes and restores its layer; cameras only with camera access. */
    @Test
    public void serverLayersAreMarkersEachToggledByItsBoxAndCamerasNeedAccess() throws Exception {
        openMap();
        // names and titles are both sorted, so only the set of titles is compared, not the order
        // of the markers.
        assertEquals(names(seed("stations"), "stationName"), titles(markers("3-")));
        assertEquals(names(seed("sharebikes"), "bicycleName"), titles(markers("5-")));
        // Without camera access there are no camera markers and the camera box is hidden.
        assertEquals(0, markers("4-").size());
        assertEquals(View.GONE, activity.findViewById(R.id.cb_camera).getVisibility());
        // boxes and kinds are parallel arrays: the box at index i governs the markers whose
        // snippet starts with kinds[i].
        int[] boxes = {R.id.cb_bus_station, R.id.cb_park, R.id.cb_charge, R.id.cb_share_bike};
        String[] kinds = {"1-", "2-", "3-", "5-"};
        for (int i = 0; i < boxes.length; i++) {
            // Unchecking removes every marker of that kind; checking again must bring back the
            // same count.
            int n = markers(kinds[i]).size();
            click(boxes[i]);
            assertEquals(0, markers(kinds[i]).size());
            click(boxes[i]);
            assertEquals(n, markers(kinds[i]).size());
        }

        // The Mine tab starts the login screen here, because the test has not logged in yet.
        click(R.id.rb_mine);
        Intent login = shadowOf(activity).getNextStartedActivity();
        // The main activity is paused while the login screen is in front, and resumed after it
        // finishes.
        controller.pause();
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        ((EditText) screen.findViewById(R.id.et_phone)).setText("18600000001");
        ((EditText) screen.findViewById(R.id.et_password)).setText("park2024");
        screen.findViewById(R.id.btn_login).performClick();
        // The login reply comes back over HTTP, so the test waits until the screen finishes.
        TestSupport.await(screen::isFinishing);
        controller.resume();
        // After login and resume the camera box is shown.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cb_camera).getVisibility());
        click(R.id.cb_camera);
        // One click adds a marker for each camera in the seed; the next click removes them all.
        assertEquals(seed("cameras").size(), markers("4-").size());
        click(R.id.cb_camera);
        assertEquals(0, markers("4-").size());
        // A map opened after login shows the cameras at once, without a click.
        openMap();
        assertEquals(names(seed("cameras"), "cameraName"), titles(markers("4-")));
    }

    /** Real taps on markers open their sheets (park, bike, charge, bus stop lines); route, navigate, line and info-window behaviour. */
    @Test
    public void markerTapsShowTheirSheetWhoseButtonsRouteNavigateAndOpenLines() throws Exception {
        // With the fine-location permission granted, fixes fed to the LocationManager below reach
        // the app.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.ACCESS_FINE_LOCATION");
        openMap();
        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        Location gps = new Location(LocationManager.GPS_PROVIDER);
        gps.setLatitude(40.1197);
        gps.setLongitude(116.4777);
        gps.setAccuracy(5);
        // Sends a GPS fix up to 20 times, each time with fresh wall-clock and elapsed times and 3
        // s of looper time, until the app's stored location reports the gps provider.
        for (int i = 0; i < 20 && !"gps".equals(App.getApplication().getLocation().getProvider()); i++) {
            gps.setTime(System.currentTimeMillis());
            gps.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(lm).simulateLocation(gps);
            ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
            Thread.sleep(200);
        }
        assertEquals(LocationManager.GPS_PROVIDER, App.getApplication().getLocation().getProvider());
        // Distances in the sheets are expected from the location the app stored, not from the
        // values the test sent.
        LatLng me = new LatLng(App.getApplication().getLocation().getLatitude(), App.getApplication().getLocation().getLongitude());

        JsonObject park = seed("carparks").get(0).getAsJsonObject();
        // tap centres on the marker and touches it; the sheet must list name, type label, address,
        // distance and the total and free spaces.
        tap(marker("2-0"));
        assertTrue(sheet().containsAll(List.of(park.get("parkName").getAsString(), "（停车场）", park.get("parkAddress").getAsString(),
                distance(me, park, "parkLat", "parkLng"), "总：" + park.get("totalCarSpaces").getAsInt(), "空：" + park.get("totalRemainingSpaces").getAsInt())));
        // The route button opens RoutePlanActivity with the car park as the "to" PoiItem.
        sheetView().findViewById(R.id.tv_route).performClick();
        Intent route = shadowOf(activity).getNextStartedActivity();
        assertEquals(RoutePlanActivity.class.getName(), route.getComponent().getClassName());
        PoiItem to = route.getParcelableExtra("to");
        assertEquals(park.get("parkName").getAsString(), to.getTitle());
        assertEquals(park.get("parkLat").getAsDouble(), to.getLatLonPoint().getLatitude(), 1e-9);

        JsonObject bike = seed("sharebikes").get(1).getAsJsonObject();
        tap(marker("5-1"));
        assertTrue(sheet().containsAll(List.of(bike.get("bicycleName").getAsString(), "（共享单车）", "OFO：" + bike.get("ofoNumber").getAsString(), "摩拜：" + bike.get("moNumber").getAsString())));
        // The navigate button opens NaviActivity from the stored location to the bike point.
        sheetView().findViewById(R.id.tv_navi).performClick();
        Intent navi = shadowOf(activity).getNextStartedActivity();
        assertEquals(NaviActivity.class.getName(), navi.getComponent().getClassName());
        NaviLatLng start = navi.getParcelableExtra("start");
        NaviLatLng end = navi.getParcelableExtra("end");
        assertEquals(me.latitude, start.getLatitude(), 1e-6);
        assertEquals(bike.get("parkLng").getAsDouble(), end.getLongitude(), 1e-9);

        JsonObject charge = seed("stations").get(0).getAsJsonObject();
        Marker chargeMarker = marker("3-0");
        tap(chargeMarker);
        assertTrue(sheet().containsAll(List.of(charge.get("stationName").getAsString(), "慢充：" + charge.get("slowNumber").getAsInt(), "快充：" + charge.get("fastNumber").getAsInt())));
        // Tapping the station also shows its info window; a touch 120 px left and 150 px below the
        // marker point, off the window, must hide it.
        assertTrue(chargeMarker.isInfoWindowShown());
        Point p = map.getProjection().toScreenLocation(chargeMarker.getPosition());
        touch(p.x - 120, p.y + 150);
        assertFalse(chargeMarker.isInfoWindowShown());

        JsonObject stop = seed("stops").get(0).getAsJsonObject();
        List<String> lines = new ArrayList<>();
        // A route counts as a line of the stop when its stops JSON holds the stop name in quotes,
        // so a longer name that merely contains it does not match.
        for (JsonElement r : seed("routes")) {
            if (r.getAsJsonObject().get("stops").toString().contains("\"" + stop.get("stopName").getAsString() + "\"")) {
                lines.add(r.getAsJsonObject().get("routeCode").getAsString());
            }
        }
        tap(marker("1-0"));
        ListView list = sheetView().findViewById(R.id.lv_bus);
        // The line list is filled by an HTTP reply, so the test waits until it holds as many rows
        // as expected.
        TestSupport.await(() -> list.getAdapter().getCount() == lines.size());
        assertTrue(sheet().containsAll(lines));
        assertTrue(sheet().containsAll(List.of(stop.get("stopName").getAsString(), "（公交站）", distance(me, stop, "stopLat", "stopLng"))));
        // Clicking the first row opens BusDetailActivity with that route code and the stop as
        // target station.
        list.performItemClick(null, 0, 0);
        Intent line = shadowOf(activity).getNextStartedActivity();
        assertEquals(BusDetailActivity.class.getName(), line.getComponent().getClassName());
        assertEquals(lines.get(0), line.getStringExtra("routeCode"));
        assertEquals(stop.get("stopName").getAsString(), line.getStringExtra("targetStation"));
    }

    /** A stop with no lines toasts "none"; one the server no longer knows toasts the server's message. */
    @Test
    public void busStopWithoutLinesToastsNoneAndAStopTheServerLostToastsItsMessage() throws Exception {
        // An extra stop with an id from 900 to 989 and a name built from it, on no route, placed
        // at longitude 116.462 so its marker can be found.
        JsonObject lone = new JsonObject();
        lone.addProperty("id", 900 + (int) (Math.random() * 90));
        lone.addProperty("stopName", "无线路站" + lone.get("id"));
        lone.addProperty("stopLat", 40.116);
        lone.addProperty("stopLng", 116.462);
        lone.addProperty("upDown", 1);
        JsonArray stops = seed("stops");
        stops.add(lone);
        // The stop is in the seed only while openMap builds the markers; finally removes it even
        // when opening fails.
        try {
            openMap();
        } finally {
            stops.remove(lone);
        }
        Marker m = null;
        // Picks the marker at longitude 116.462 exactly; if more than one matches, the last one
        // wins.
        for (Marker each : markers("1-")) {
            m = each.getPosition().longitude == 116.462 ? each : m;
        }
        // Put back for the first tap, so the server knows the stop but finds no lines for it and
        // the app toasts "none".
        stops.add(lone);
        try {
            tap(m);
            TestSupport.await(() -> "暂未查到相关公交信息".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            stops.remove(lone);
        }
        // A stop without lines opens no sheet.
        assertTrue(sheet().isEmpty());
        // The stop is now gone from the seed, so the server answers with its own message and the
        // app toasts that.
        tap(m);
        TestSupport.await(() -> "站点不存在".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The ticker numbers the server's accidents, or says none. */
    @Test
    public void accidentTickerNumbersTheServersAccidentsOrSaysNone() throws Exception {
        openMap();
        StringBuilder expected = new StringBuilder();
        JsonArray accidents = seed("accidents");
        // Each accident becomes its number, ". ", its text and 16 spaces. With accidents A and B:
        // "1. A", 16 spaces, "2. B", 16 spaces.
        for (int i = 0; i < accidents.size(); i++) {
            expected.append(i + 1).append(". ").append(accidents.get(i).getAsJsonObject().get("accidentInfo").getAsString()).append("                ");
        }
        TestSupport.await(() -> text(R.id.tv_accident).equals(expected.toString()));
        // the map's view made again runs its own ticker, and the old view's one stops
        Field field = MapFragment.class.getDeclaredField("mTimer");
        field.setAccessible(true);
        Timer old = (Timer) field.get(fragment);
        // Detach and attach make the fragment build its view again, and the new view must show the
        // ticker again.
        activity.getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(fragment).commitNow();
        TestSupport.await(() -> text(R.id.tv_accident).equals(expected.toString()));
        // java.util.Timer throws IllegalStateException on schedule once cancelled, which shows the
        // old view's timer was stopped.
        assertThrows(IllegalStateException.class, () -> old.schedule(new TimerTask() {
            @Override
            public void run() {
            }
        }, 60000));
        // Empties the server's accident list in place for a fresh map, and the finally block
        // restores the saved copy.
        JsonArray saved = accidents.deepCopy();
        while (accidents.size() > 0) {
            accidents.remove(0);
        }
        try {
            openMap();
            TestSupport.await(() -> text(R.id.tv_accident).equals("暂无交通事故"));
        } finally {
            accidents.addAll(saved);
        }
    }

    /** Place search, also opened from the map: results by distance, a result shown on the map, close, back, history, route, clear. */
    @Test
    public void positionSearchSortsByDistanceKeepsHistoryAndShowsThePlaceOnTheMap() throws Exception {
        openMap();
        // The fix gives the point the search results are sorted and measured from.
        AMapLocation me = fix(40.1205, 116.479, "北京市", 0);
        PositionSearchActivity search = openSearch(R.id.layout_search);
        PoiItemListAdapter adapter = adapter(search);
        // With no search yet the list is empty.
        assertEquals(0, adapter.getCount());
        String key = "未来科学城";
        int expected = 0;
        // Expected count: entries of the POI resource whose title plus address contains the key
        // and whose city starts with the fix city's prefix.
        for (JsonElement e : JsonParser.parseString(resource("/amap/pois.json")).getAsJsonArray()) {
            JsonObject poi = e.getAsJsonObject();
            expected += (poi.get("title").getAsString() + poi.get("address").getAsString()).contains(key) && poi.get("city").getAsString().startsWith("北京") ? 1 : 0;
        }
        ((EditText) search.findViewById(R.id.et_search_keyword)).setText(key);
        int count = expected;
        TestSupport.await(() -> adapter.getCount() == count);
        LatLng here = new LatLng(me.getLatitude(), me.getLongitude());
        // Each result must be no farther from the fix than the one after it.
        for (int i = 1; i < adapter.getCount(); i++) {
            assertTrue(AMapUtils.calculateLineDistance(here, at(adapter.getItem(i - 1))) <= AMapUtils.calculateLineDistance(here, at(adapter.getItem(i))));
        }
        PoiItem place = adapter.getItem(2);
        // A row shows the title, the snippet and the distance, formatted as in distance.
        assertTrue(TestSupport.texts(adapter.getView(2, null, null)).containsAll(List.of(place.getTitle(), place.getSnippet(), distance(here, place))));
        ((ListView) search.findViewById(R.id.list_poi)).performItemClick(null, 2, 0);
        assertTrue(search.isFinishing());
        ShadowLooper.idleMainLooper();
        assertEquals(place.getLatLonPoint().getLatitude(), map.getCameraPosition().target.latitude, 1e-4);
        assertEquals(place.getLatLonPoint().getLongitude(), markers("location").get(0).getPosition().longitude, 1e-9);
        assertEquals(place.getTitle(), text(R.id.tv_search_position));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_close).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.tv_weather).getVisibility());
        // Close undoes all of this: the label is empty, the weather is back and the location
        // marker is gone.
        click(R.id.iv_close);
        assertEquals("", text(R.id.tv_search_position));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_weather).getVisibility());
        assertEquals(0, markers("location").size());

        // The back arrow also opens the search, now listing the picked place as its one history
        // entry.
        search = openSearch(R.id.iv_back);
        PoiItemListAdapter history = adapter(search);
        assertEquals(1, history.getCount());
        assertEquals(place, history.getItem(0));
        // a tap on the footer beside the clear button picks nothing
        ListView rows = search.findViewById(R.id.list_poi);
        ShadowLooper.idleMainLooper();
        // The last child of the list is the footer; a touch 5 px in from its left and top edges
        // hits it beside the clear button.
        int y = rows.getChildAt(rows.getChildCount() - 1).getTop() + 5;
        long t = SystemClock.uptimeMillis();
        rows.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
        rows.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, y, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(search.isFinishing());
        // The route icon of a history row opens RoutePlanActivity with that place as "to".
        history.getView(0, null, null).findViewById(R.id.iv_route).performClick();
        Intent route = shadowOf(search).getNextStartedActivity();
        assertEquals(RoutePlanActivity.class.getName(), route.getComponent().getClassName());
        assertEquals(place, route.getParcelableExtra("to"));
        // Clearing empties this list, and a newly opened search also starts empty.
        search.findViewById(R.id.tv_clear_history).performClick();
        assertEquals(0, history.getCount());
        assertEquals(0, adapter(openSearch(R.id.layout_search)).getCount());
    }

    private void openMap() throws Exception {
        // Each call builds a new MainActivity and records its controller in opened for tearDown.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        opened.add(controller);
        activity = controller.get();
        click(R.id.rb_travel);
        // Keeps the last MapFragment the manager lists.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            fragment = f instanceof MapFragment ? (MapFragment) f : fragment;
        }
        assertFalse(fragment.isHidden());
        map = ((MapView) activity.findViewById(R.id.map)).getMap();
        look(PARK, 12);
        // Marker layers load from the server in the background, so this waits until each layer's
        // count matches the seed.
        TestSupport.await(() -> markers("1-").size() == seed("stops").size() && markers("2-").size() == seed("carparks").size()
                && markers("3-").size() == seed("stations").size() && markers("5-").size() == seed("sharebikes").size());
    }

    /**
     * Clicks the entry view, checks that it started PositionSearchActivity and builds that
     * activity from the same intent.
     */
    private PositionSearchActivity openSearch(int entry) {
        click(entry);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PositionSearchActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(PositionSearchActivity.class, intent).setup().get();
    }

    private static PoiItemListAdapter adapter(PositionSearchActivity search) {
        // The list holds its adapter inside a HeaderViewListAdapter, because of its footer; this
        // returns the adapter inside.
        return (PoiItemListAdapter) ((HeaderViewListAdapter) ((ListView) search.findViewById(R.id.list_poi)).getAdapter()).getWrappedAdapter();
    }

    /**
     * Calls the fragment's location callback directly with a fix; error 0 marks it as a good fix.
     * The looper is idled so the work it posts has run before the caller asserts.
     */
    private AMapLocation fix(double lat, double lng, String city, int error) {
        AMapLocation location = new AMapLocation("lbs");
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setCity(city);
        location.setErrorCode(error);
        fragment.onLocationChanged(location);
        ShadowLooper.idleMainLooper();
        return location;
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void look(LatLng at, float zoom) {
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(at, zoom));
        ShadowLooper.idleMainLooper();
    }

    private Marker marker(String snippet) {
        // Returns the camera to PARK first, so markers off screen after an earlier zoom are
        // counted again.
        look(PARK, 12);
        return markers(snippet).get(0);
    }

    private List<Marker> markers(String prefix) {
        List<Marker> found = new ArrayList<>();
        for (Marker m : map.getMapScreenMarkers()) {
            // Markers without a snippet are skipped.
            if (m.getSnippet() != null && m.getSnippet().startsWith(prefix)) {
                found.add(m);
            }
        }
        return found;
    }

    /** Centres the map on the marker, as a user pans to it, and taps its icon. */
    private void tap(Marker m) {
        look(m.getPosition(), map.getMaxZoomLevel() - 1.5f);
        Point p = map.getProjection().toScreenLocation(m.getPosition());
        touch(p.x, p.y - 10);
    }

    /**
     * Sends a down and, 50 ms later, an up at the same point, then idles the looper 1 s so the map
     * handles the tap and its posted callbacks run.
     */
    private void touch(int x, int y) {
        View view = activity.findViewById(R.id.map);
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /**
     * The last BusStationListView child of the bottom sheet layout, or null when no sheet is
     * shown.
     */
    private View sheetView() {
        ViewGroup layout = activity.findViewById(R.id.bottomsheet);
        View sheet = null;
        for (int i = 0; i < layout.getChildCount(); i++) {
            sheet = layout.getChildAt(i) instanceof BusStationListView ? layout.getChildAt(i) : sheet;
        }
        return sheet;
    }

    private List<String> sheet() {
        // An empty list when no sheet is shown, so callers can check texts without a null check.
        return sheetView() == null ? new ArrayList<String>() : TestSupport.texts(sheetView());
    }

    private static String distance(LatLng me, JsonObject o, String lat, String lng) {
        // Wraps the coordinates in a PoiItem so both distance forms share one format.
        return distance(me, new PoiItem("", new LatLonPoint(o.get(lat).getAsDouble(), o.get(lng).getAsDouble()), "", ""));
    }

    private static String distance(LatLng me, PoiItem place) {
        float d = AMapUtils.calculateLineDistance(me, at(place));
        // Below 1000 m gives whole metres, truncated: 850.7 m gives "距您850米". From 1000 m on it
        // gives kilometres to one decimal: 1234 m gives "距您1.2公里".
        return d < 1000 ? "距您" + (int) d + "米" : String.format("距您%.1f公里", d / 1000);
    }

    private static LatLng at(PoiItem item) {
        return new LatLng(item.getLatLonPoint().getLatitude(), item.getLatLonPoint().getLongitude());
    }

    private static List<String> names(JsonArray array, String key) {
        List<String> names = new ArrayList<>();
        for (JsonElement e : array) {
            names.add(e.getAsJsonObject().get(key).getAsString());
        }
        Collections.sort(names);
        return names;
    }

    private static List<String> titles(List<Marker> markers) {
        List<String> titles = new ArrayList<>();
        for (Marker m : markers) {
            titles.add(m.getTitle());
        }
        Collections.sort(titles);
        return titles;
    }

    private static String resource(String path) {
        // The "\\A" delimiter makes the whole stream a single token, so next() returns the entire
        // resource.
        return new Scanner(MapJobsTest.class.getResourceAsStream(path), "UTF-8").useDelimiter("\\A").next();
    }

    /** The running server's own data (its seed, which a test may change and must restore). */
    private static JsonArray seed(String key) throws Exception {
        Field field = ParkServer.class.getDeclaredField("mSeed");
        field.setAccessible(true);
        return ((JsonObject) field.get(TestSupport.server())).getAsJsonArray(key);
    }
}
