/*
 * Robolectric tests of route planning, together with static helpers that RouteDetailJobsTest
 * imports. routeTo drives the place search to its route button and returns the intent it starts.
 * pick chooses an end from the plan screen's own search list. fragment, rows and text read the
 * screen. The tests cover bus paths from my position, picking, refusing and swapping ends,
 * choosing from history, the mode tabs, and the bus list of the route search screen. Each test
 * starts the stub server, and most of them wait on asynchronous search results with
 * TestSupport.await.
 */
package com.norrorel.hezhisu.futuresciencepark;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.route.BusPath;
import com.norrorel.hezhisu.futuresciencepark.ui.BusRouteDetailActivity;
import com.norrorel.hezhisu.futuresciencepark.ui.BusRoutePlanFragment;
import com.norrorel.hezhisu.futuresciencepark.ui.DriveRoutePlanFragment;
import com.norrorel.hezhisu.futuresciencepark.ui.PositionSearchActivity;
import com.norrorel.hezhisu.futuresciencepark.ui.RideRoutePlanFragment;
import com.norrorel.hezhisu.futuresciencepark.ui.RoutePlanActivity;
import com.norrorel.hezhisu.futuresciencepark.ui.RouteSearchActivity;
import com.norrorel.hezhisu.futuresciencepark.ui.WalkRoutePlanFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RoutePlanJobsTest {
    @Before
    public void setUp() throws Exception {
        // Every search and route result in these tests comes from the stub server.
        TestSupport.startServer();
    }

    /** The intent PositionSearchActivity starts from the route button of the first place found for the keyword. */
    static Intent routeTo(String keyword) throws Exception {
        // setupActivity creates and resumes the search screen, so typing starts its keyword
        // search.
        PositionSearchActivity search = Robolectric.setupActivity(PositionSearchActivity.class);
        ((EditText) search.findViewById(R.id.et_search_keyword)).setText(keyword);
        final ListView list = search.findViewById(R.id.list_poi);
        // More than one result is required, and the first title must contain the keyword, so the
        // list reflects this keyword and not an earlier one.
        TestSupport.await(() -> list.getAdapter().getCount() > 1
                && ((PoiItem) list.getAdapter().getItem(0)).getTitle().contains(keyword));
        // The row view is built fresh from the adapter with no convert view, and clicking its
        // route button starts the route plan.
        list.getAdapter().getView(0, null, list).findViewById(R.id.iv_route).performClick();
        // Only the intent is returned; callers build RoutePlanActivity from it, sometimes after
        // changing its extras.
        return shadowOf(search).getNextStartedActivity();
    }

    /**
     * This returns the first added fragment of the type, or fails the test with the class's simple
     * name when none exists.
     */
    static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError(type.getSimpleName());
    }

    /** The texts of every row of the list, its header and footer included. */
    static List<String> rows(ListView list) {
        // Each row is drawn fresh with no convert view, and its texts are added in order, so
        // duplicates are kept.
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            texts.addAll(TestSupport.texts(list.getAdapter().getView(i, null, list)));
        }
        return texts;
    }

    /**
     * It throws ClassCastException when the id is not a TextView.
     */
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Taps a label, types the keyword in its field and taps the first place found (row 1, under "my position"). */
    static void pick(RoutePlanActivity a, int label, int field, String keyword) throws Exception {
        // The label click opens the search, and setText starts the keyword search.
        a.findViewById(label).performClick();
        ((EditText) a.findViewById(field)).setText(keyword);
        final ListView list = a.findViewById(R.id.lv_search_result);
        // More than two items are needed, so that the my-position row, at least one place and the
        // footer exist; item 1 must match the keyword.
        TestSupport.await(() -> list.getAdapter().getCount() > 2
                && ((PoiItem) list.getAdapter().getItem(1)).getTitle().contains(keyword));
        list.performItemClick(null, 1, 0);
    }

    private static ListAdapter busList(RoutePlanActivity a) {
        // This is the bus fragment's path list adapter; its items are BusPath objects.
        return ((ListView) fragment(a, BusRoutePlanFragment.class).getView().findViewById(R.id.lv_bus_path)).getAdapter();
    }

    /**
     * The parameter is Object so that adapter items and parcelable extras can be passed without a
     * cast. It fails if the path has no steps or its first step has no line.
     */
    static String departure(Object busPath) {
        return ((BusPath) busPath).getSteps().get(0).getBusLines().get(0).getDepartureBusStation().getBusStationName();
    }

    /** Waits for the bus list to refill, taps its first path and returns the detail screen's intent. */
    private static Intent firstBusPath(RoutePlanActivity a) throws Exception {
        // Before the tap, the helper waits for the list to be non-empty.
        final ListView list = fragment(a, BusRoutePlanFragment.class).getView().findViewById(R.id.lv_bus_path);
        TestSupport.await(() -> list.getAdapter().getCount() > 0);
        list.performItemClick(null, 0, 0);
        // Reading the started intent consumes it, so a later call sees only newer starts.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(BusRouteDetailActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    /** From the place search's route button, bus paths from my position; a path opens its detail. */
    @Test
    public void busPathsFromMyPositionToSearchedPlace() throws Exception {
        Intent intent = routeTo("鲁疃村");
        // The place's "to" extra carries the end's title and point.
        PoiItem to = intent.getParcelableExtra("to");
        RoutePlanActivity a = Robolectric.buildActivity(RoutePlanActivity.class, intent).setup().get();
        // With no start picked, the start is my position.
        assertEquals("我的位置", text(a, R.id.tv_start_position));
        assertEquals(to.getTitle(), text(a, R.id.tv_end_position));
        ListView list = fragment(a, BusRoutePlanFragment.class).getView().findViewById(R.id.lv_bus_path);
        // At least two paths are needed, so that both a best row and a plain row can be checked.
        TestSupport.await(() -> list.getAdapter().getCount() > 1);
        BusPath best = (BusPath) list.getAdapter().getItem(0);
        List<String> row = TestSupport.texts(list.getAdapter().getView(0, null, list));
        // The walk text is built from the distance as string concatenation writes it; the next
        // check requires that distance to be a whole number.
        assertTrue(row.toString(), row.contains("步行" + best.getWalkDistance() + "米"));
        assertEquals(0, best.getWalkDistance() % 1, 0);
        // The row names the first ride's line, cut at its first "(".
        assertTrue(row.toString(), row.contains(best.getSteps().get(0).getBusLines().get(0).getBusLineName().split("\\(")[0]));
        // Only the first path is marked as the best choice.
        assertEquals(View.VISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.tv_is_best_choice).getVisibility());
        assertEquals(View.GONE, list.getAdapter().getView(1, null, list).findViewById(R.id.tv_is_best_choice).getVisibility());
        Intent detail = firstBusPath(a);
        assertEquals("我的位置", detail.getStringExtra("start_name"));
        assertEquals(to.getTitle(), detail.getStringExtra("end_name"));
        // The end point must equal the place's point.
        assertEquals(to.getLatLonPoint(), detail.getParcelableExtra("end"));
        // The start is the app's current location, compared in latitude within 1e-9.
        assertEquals(App.getApplication().getLocation().getLatitude(), ((LatLonPoint) detail.getParcelableExtra("start")).getLatitude(), 1e-9);
    }

    /** Ends from search, my position and history; same place refused and not kept; no line gives the toast; swap searches again; the list's header and footer pick nothing. */
    @Test
    public void endsPickedRefusedAndSwapped() throws Exception {
        RoutePlanActivity a = Robolectric.buildActivity(RoutePlanActivity.class, routeTo("鲁疃村")).setup().get();
        // The first bus search, from my position, must finish before the end is changed.
        TestSupport.await(() -> busList(a).getCount() > 0);
        pick(a, R.id.tv_end_position, R.id.et_end_position, "图书馆");
        String library = text(a, R.id.tv_end_position);
        assertTrue(library, library.contains("图书馆"));
        // With the library as end, no bus path is found: the toast shows, and the list is emptied,
        // not left with the old paths.
        TestSupport.await(() -> "抱歉，没有找到对应的路线".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, busList(a).getCount());

        ShadowToast.reset();
        // Picking the library as start too is refused with the same-ends toast, and the start
        // field is cleared.
        pick(a, R.id.tv_start_position, R.id.et_start_position, "图书馆");
        assertEquals("起点终点不能相同", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(a, R.id.et_start_position));
        // The walk tab shows that the start stayed at my position: one of its markers lies at the
        // app's latitude.
        a.findViewById(R.id.rb_route_walk).performClick();
        AMap walk = ((MapView) fragment(a, WalkRoutePlanFragment.class).getView().findViewById(R.id.map)).getMap();
        double myLatitude = App.getApplication().getLocation().getLatitude();
        TestSupport.await(() -> walk.getMapScreenMarkers().stream().anyMatch(m -> Math.abs(m.getPosition().latitude - myLatitude) < 1e-6));
        // The bus tab is chosen again before the new start is picked, so the bus list is the one
        // refilled.
        a.findViewById(R.id.rb_route_bus).performClick();
        pick(a, R.id.tv_start_position, R.id.et_start_position, "鲁疃村");
        String village = text(a, R.id.tv_start_position);
        assertEquals(village, firstBusPath(a).getStringExtra("start_name"));

        // The first boarding stop is kept so that the refill after the swap can be told apart.
        String boarding = departure(busList(a).getItem(0));
        // Swapping exchanges the two names at once; the wait then needs a non-empty list whose
        // first boarding stop differs, which shows that a new search ran.
        a.findViewById(R.id.iv_switch_position).performClick();
        assertEquals(library, text(a, R.id.tv_start_position));
        assertEquals(village, text(a, R.id.tv_end_position));
        TestSupport.await(() -> busList(a).getCount() > 0 && !boarding.equals(departure(busList(a).getItem(0))));
        assertEquals(library, firstBusPath(a).getStringExtra("start_name"));

        a.findViewById(R.id.tv_start_position).performClick();
        ListView list = a.findViewById(R.id.lv_search_result);
        // Positions 0 and count-1 are the header and footer; a click on either must leave the
        // search list open, with nothing picked.
        list.performItemClick(null, 0, 0);
        list.performItemClick(null, list.getAdapter().getCount() - 1, 0);
        assertEquals(View.VISIBLE, list.getVisibility());
        // The my-position row acts through its own click listener, not through the list's item
        // click, so its view is clicked directly.
        list.getAdapter().getView(0, null, list).performClick();
        assertEquals("我的位置", text(a, R.id.tv_start_position));
        assertEquals("我的位置", firstBusPath(a).getStringExtra("start_name"));

        // A new plan screen checks that places picked on the first one are offered again as
        // history.
        RoutePlanActivity again = Robolectric.buildActivity(RoutePlanActivity.class, routeTo("会议中心")).setup().get();
        pick(again, R.id.tv_start_position, R.id.et_start_position, "图书馆");
        // The looper is idled so that the pick, and opening the end search, finish before the
        // history is read.
        ShadowLooper.idleMainLooper();
        again.findViewById(R.id.tv_end_position).performClick();
        ShadowLooper.idleMainLooper();
        ListView history = again.findViewById(R.id.lv_search_result);
        int at = -1;
        // Rows 0 and count-1 are header and footer, so only the rows between them are searched;
        // the last row with the village title wins.
        for (int i = 1; i < history.getAdapter().getCount() - 1; i++) {
            if (village.equals(((PoiItem) history.getAdapter().getItem(i)).getTitle())) {
                at = i;
            }
        }
        // at is still -1 if the village was not found in the history.
        assertTrue(at > 0);
        history.performItemClick(null, at, 0);
        assertEquals(village, text(again, R.id.tv_end_position));
        Intent detail = firstBusPath(again);
        assertEquals(Arrays.asList(library, village), Arrays.asList(detail.getStringExtra("start_name"), detail.getStringExtra("end_name")));
    }

    /** Each mode tab shows its own fragment, and its result for the current ends. */
    @Test
    public void modeTabsShowTheirResultForTheEnds() throws Exception {
        Intent intent = routeTo("会议中心");
        String end = ((PoiItem) intent.getParcelableExtra("to")).getTitle();
        RoutePlanActivity a = Robolectric.buildActivity(RoutePlanActivity.class, intent).setup().get();
        // The three arrays are indexed together, in the order drive, ride, walk, bus.
        int[] tabs = {R.id.rb_route_driver, R.id.rb_route_ride, R.id.rb_route_walk, R.id.rb_route_bus};
        int[] lists = {R.id.lv_drive_step, R.id.lv_ride_step, R.id.lv_walk_step, R.id.lv_bus_path};
        List<Class<? extends Fragment>> types = Arrays.asList(DriveRoutePlanFragment.class, RideRoutePlanFragment.class,
                WalkRoutePlanFragment.class, BusRoutePlanFragment.class);
        for (int t = 0; t < tabs.length; t++) {
            a.findViewById(tabs[t]).performClick();
            View root = fragment(a, types.get(t)).getView();
            int id = lists[t];
            // A fragment's list may not exist until its view is built, so the wait checks both
            // that it exists and that it has rows.
            TestSupport.await(() -> root.findViewById(id) != null && ((ListView) root.findViewById(id)).getAdapter().getCount() > 0);
            ListView list = root.findViewById(id);
            for (int u = 0; u < types.size(); u++) {
                // After each tab click, exactly the tab's own fragment must be shown and the other
                // three hidden.
                assertEquals(types.get(u).getSimpleName(), t != u, fragment(a, types.get(u)).isHidden());
            }
            // The bus tab, last, lists paths rather than step rows, so it is left out of the end
            // and start name check.
            if (t < 3) {
                assertTrue(rows(list).toString(), rows(list).contains(end) && rows(list).contains("我的位置"));
            }
        }
    }

    /** Bus paths from the park's fixed point to the place in the "to" extra (near enough to walk: the walk-only path is left out). */
    @Test
    public void routeSearchListsBusPathsToPlace() throws Exception {
        // The place comes from the place search's intent, so its title and point match the stub
        // server's data.
        PoiItem to = routeTo("人才公寓").getParcelableExtra("to");
        // The intent carries only the "to" place; the route search screen supplies its own start.
        Intent intent = new Intent(App.getApplication(), RouteSearchActivity.class).putExtra("to", to);
        RouteSearchActivity a = Robolectric.buildActivity(RouteSearchActivity.class, intent).setup().get();
        assertEquals(to.getTitle(), text(a, R.id.tv_to));
        ListView list = a.findViewById(R.id.lv_route);
        // More than one path must arrive before the rows are read.
        TestSupport.await(() -> list.getAdapter().getCount() > 1);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row must name its own path's departure stop followed by the boarding word.
            String row = TestSupport.texts(list.getAdapter().getView(i, null, list)).toString();
            assertTrue(row, row.contains(departure(list.getAdapter().getItem(i)) + "上车"));
        }
    }
}
