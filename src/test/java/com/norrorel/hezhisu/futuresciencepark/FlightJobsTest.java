/*
 * Drives the flight search from the home form through the results screen, against the stub server
 * that setUp starts before each test. Helpers open FlightQueryActivity with the orgi, dst and
 * flight extras, wait for its list to fill, pick cities through the CityPicker dialog, and read
 * the search history tags. Expected flights are rebuilt from the park.json stub under
 * stubs/server, so the assertions follow that data rather than fixed counts. Search history
 * outlives an activity, so a fresh MainActivity sees what an earlier one saved.
 */
package com.norrorel.hezhisu.futuresciencepark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.norrorel.hezhisu.futuresciencepark.bean.AirportEntity;
import com.norrorel.hezhisu.futuresciencepark.bean.FlightEntity;
import com.norrorel.hezhisu.futuresciencepark.ui.FlightQueryActivity;
import com.norrorel.hezhisu.futuresciencepark.ui.HomeFragment;
import com.zaaach.citypicker.CityPicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;

import server.ParkServer;

@RunWith(RobolectricTestRunner.class)
public class FlightJobsTest {
    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
    }

    /** Picker, swap, query with its extras, history kept across a restart, tag refill, a city with no airport shows the tips, clear. */
    @Test
    public void flightFormQueriesAndKeepsHistory() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView orgi = main.findViewById(R.id.tv_orgi);
        TextView dst = main.findViewById(R.id.tv_dst);
        // Two queries with the default cities leave a single tag, so a repeated pair is not added
        // twice. A tag reads origin and destination joined by a hyphen.
        main.findViewById(R.id.btn_query_flight).performClick();
        main.findViewById(R.id.btn_query_flight).performClick();
        assertEquals(Collections.singletonList(orgi.getText() + "-" + dst.getText()), tags(main));
        pick(main, orgi, "广州");
        pick(main, dst, "成都");
        main.findViewById(R.id.iv_switch_city).performClick();
        assertEquals(Arrays.asList("成都", "广州"), Arrays.asList(orgi.getText().toString(), dst.getText().toString()));
        ((EditText) main.findViewById(R.id.et_flight_number)).setText("3u");
        // Drains the activities started by the two earlier clicks, so that the next read returns
        // the one from this query.
        while (shadowOf(main).getNextStartedActivity() != null) {
        }
        main.findViewById(R.id.btn_query_flight).performClick();
        Intent query = shadowOf(main).getNextStartedActivity();
        assertEquals(FlightQueryActivity.class.getName(), query.getComponent().getClassName());
        assertEquals(Arrays.asList("成都", "广州", "3u"), Arrays.asList(query.getStringExtra("orgi"),
                query.getStringExtra("dst"), query.getStringExtra("flight")));

        // A new instance showing the same tags proves the history is stored, not held only in the
        // first activity.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(tags(main), tags(again));
        ViewGroup tagLayout = again.findViewById(R.id.tag_search_history);
        // Tag 1 is the second search, 成都-广州. Tapping it refills both fields, and the swap that
        // follows turns it into 广州 to 成都.
        tagLayout.getChildAt(1).performClick();
        again.findViewById(R.id.iv_switch_city).performClick();
        again.findViewById(R.id.btn_query_flight).performClick();
        query = shadowOf(again).getNextStartedActivity();
        assertEquals(Arrays.asList("广州", "成都"), Arrays.asList(query.getStringExtra("orgi"), query.getStringExtra("dst")));
        // The new pair is appended as the third tag, after the default pair and 成都-广州.
        assertEquals("广州-成都", tags(again).get(2));
        // 苏州 is the city with no airport here, so the results screen shows the tips view instead
        // of flights.
        pick(again, again.findViewById(R.id.tv_dst), "苏州");
        again.findViewById(R.id.btn_query_flight).performClick();
        FlightQueryActivity noAirport = Robolectric.buildActivity(FlightQueryActivity.class, shadowOf(again).getNextStartedActivity()).setup().get();
        assertEquals(View.VISIBLE, noAirport.findViewById(R.id.tv_tips).getVisibility());
        again.findViewById(R.id.tv_clear_history).performClick();
        assertTrue(tags(again).isEmpty());
        // Clearing is stored too, so a fresh MainActivity starts with no tags.
        assertTrue(tags(Robolectric.buildActivity(MainActivity.class).setup().get()).isEmpty());
    }

    /** Every airport pair of both cities, merged once each, sorted by departure; rows show the server's values. */
    @Test
    public void flightsOfAllAirportsMergedAndSorted() throws Exception {
        FlightQueryActivity query = query("北京", "上海", "");
        assertEquals("北京 - 上海", ((TextView) query.findViewById(R.id.tv_title)).getText().toString());
        ListAdapter adapter = flights(query);
        List<String> codes = new ArrayList<>();
        TreeMap<String, String> expected = new TreeMap<>();
        for (String city : new String[]{"北京", "上海"}) {
            AirportEntity airport = new AirportEntity();
            airport.name = city;
            // indexOf on a probe with only the name set finds the city's entry, so AirportEntity
            // equality must match on name. The code is tested with contains below, so one city's
            // code string can cover several airports.
            codes.add(App.getApplication().getAirports().get(App.getApplication().getAirports().indexOf(airport)).code);
        }
        for (JsonElement e : JsonParser.parseReader(new FileReader("stubs/server/park.json")).getAsJsonObject().getAsJsonArray("flights")) {
            // Stub lines are space-separated: field 0 is the flight number, field 1 the departure
            // airport, field 3 the arrival airport and field 5 the departure sort key.
            String[] f = e.getAsString().split(" ");
            if (codes.get(0).contains(f[1]) && codes.get(1).contains(f[3]) && !expected.containsValue(f[0])) {
                // Keying on field 5 plus the number orders by departure and then by number. The
                // containsValue check keeps only the first line for each flight number, so a
                // number served under two airport pairs is expected once.
                expected.put(f[5] + f[0], f[0]);
            }
        }
        List<String> numbers = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            FlightEntity flight = (FlightEntity) adapter.getItem(i);
            numbers.add(flight.flightNo);
            List<String> row = TestSupport.texts(adapter.getView(i, null, null));
            assertTrue(row.containsAll(Arrays.asList(flight.flightNo, "北京", "上海", flight.rate + "%",
                    flight.depCity + flight.depTerminal, flight.depScheduledTimeStr)));
            // Cancelled flights must draw their state text in #d72121.
            if ("取消".equals(flight.flightState)) {
                TextView state = adapter.getView(i, null, null).findViewById(R.id.tv_state);
                assertEquals(Color.parseColor("#d72121"), state.getCurrentTextColor());
            }
        }
        // The adapter order must equal the TreeMap order, which checks both the merge across
        // airport pairs and the sort.
        assertEquals(new ArrayList<>(expected.values()), numbers);
        assertEquals(View.GONE, query.findViewById(R.id.tv_tips).getVisibility());
    }

    /** A flight number (any case, a city name that contains the list's) narrows; none found shows the tips. */
    @Test
    public void flightNumberNarrowsAndTipsShowWhenNone() throws Exception {
        ListAdapter all = flights(query("北京", "上海", ""));
        // 北京市 contains the list's 北京, and the lowercase mu must match numbers starting with MU.
        ListAdapter narrowed = flights(query("北京市", "上海", "mu"));
        int mu = 0;
        for (int i = 0; i < all.getCount(); i++) {
            mu += ((FlightEntity) all.getItem(i)).flightNo.startsWith("MU") ? 1 : 0;
        }
        // MU flights must be some but not all of the list, or the narrowing check below would pass
        // without filtering anything.
        assertTrue(mu > 0 && mu < all.getCount());
        assertEquals(mu, narrowed.getCount());
        // one airport pair failing on the server still shows the other pairs' flights
        Field seed = ParkServer.class.getDeclaredField("mSeed");
        seed.setAccessible(true);
        JsonArray seeded = ((JsonObject) seed.get(TestSupport.server())).getAsJsonArray("flights");
        JsonPrimitive broken = new JsonPrimitive("MU0 PEK - PVG - x x 0 0");
        seeded.add(broken);
        try {
            assertEquals(mu, flights(query("北京", "上海", "mu")).getCount());
        } finally {
            // Removing the entry in finally keeps the shared seed unchanged for later queries,
            // even when the assert fails.
            seeded.remove(broken);
        }
        FlightQueryActivity query = query("北京", "上海", "XX999");
        // flights() can't be used here because it waits for at least one row, so the test waits on
        // the tips instead to cover the empty result.
        TestSupport.await(() -> query.findViewById(R.id.tv_tips).getVisibility() == View.VISIBLE);
        assertEquals(0, ((ListView) query.findViewById(R.id.lv_flight_result)).getAdapter().getCount());
    }

    /**
     * Opens the results screen directly. An empty flight extra means no number filter, which the
     * merge test relies on.
     */
    private static FlightQueryActivity query(String orgi, String dst, String flight) {
        Intent intent = new Intent(App.getApplication(), FlightQueryActivity.class)
                .putExtra("orgi", orgi).putExtra("dst", dst).putExtra("flight", flight);
        return Robolectric.buildActivity(FlightQueryActivity.class, intent).setup().get();
    }

    /**
     * Rows arrive after the screen is set up, so callers get the adapter only once it holds a row.
     * A query with no results must wait on something else.
     */
    private static ListAdapter flights(FlightQueryActivity query) throws Exception {
        ListAdapter adapter = ((ListView) query.findViewById(R.id.lv_flight_result)).getAdapter();
        TestSupport.await(() -> adapter.getCount() > 0);
        return adapter;
    }

    private static void pick(MainActivity main, View field, String city) {
        // Keeps the last HomeFragment found, because the picker is a child fragment of it.
        HomeFragment home = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            home = f instanceof HomeFragment ? (HomeFragment) f : home;
        }
        field.performClick();
        // Idling the main looper lets the dialog fragment commit, so findFragmentByTag can see it.
        ShadowLooper.idleMainLooper();
        ListView list = (ListView) ((DialogFragment) home.getChildFragmentManager().findFragmentByTag(CityPicker.TAG)).getView();
        for (int i = 0; i < list.getCount(); i++) {
            if (city.equals(list.getItemAtPosition(i))) {
                // Each matching row is clicked through the ListView, so its item listener fires as
                // a tap would.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            }
        }
        // Idles again so that the pick is written back to the field before the check.
        ShadowLooper.idleMainLooper();
        assertEquals(city, ((TextView) field).getText().toString());
    }

    private static List<String> tags(MainActivity main) {
        return TestSupport.texts(main.findViewById(R.id.tag_search_history));
    }
}
