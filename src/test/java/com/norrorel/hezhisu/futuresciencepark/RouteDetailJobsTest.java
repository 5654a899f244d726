/*
 * Robolectric tests that plan a route through the real place search, open the bus, drive, ride and
 * walk results, and check what they draw, list, collect and hand on to navigation. Each test first
 * starts the stub server and signs in a user, because collect requests need one. The ends are set
 * with the shared helpers in RoutePlanJobsTest: routeTo builds the route-plan intent, and pick
 * chooses the start. toggleCollect clicks collect and waits for the server's toast before it reads
 * the state. The state itself is read from the button colour, blue meaning collected.
 */
package com.norrorel.hezhisu.futuresciencepark;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.model.Polyline;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusPath;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.norrorel.hezhisu.futuresciencepark.bean.UserEntity;
import com.norrorel.hezhisu.futuresciencepark.ui.BusRouteDetailActivity;
import com.norrorel.hezhisu.futuresciencepark.ui.BusRoutePlanFragment;
import com.norrorel.hezhisu.futuresciencepark.ui.DriveRoutePlanFragment;
import com.norrorel.hezhisu.futuresciencepark.ui.LoginActivity;
import com.norrorel.hezhisu.futuresciencepark.ui.MyCollectActivity;
import com.norrorel.hezhisu.futuresciencepark.ui.NaviActivity;
import com.norrorel.hezhisu.futuresciencepark.ui.RideRoutePlanFragment;
import com.norrorel.hezhisu.futuresciencepark.ui.RoutePlanActivity;
import com.norrorel.hezhisu.futuresciencepark.ui.WalkRoutePlanFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import static com.norrorel.hezhisu.futuresciencepark.RoutePlanJobsTest.fragment;
import static com.norrorel.hezhisu.futuresciencepark.RoutePlanJobsTest.pick;
import static com.norrorel.hezhisu.futuresciencepark.RoutePlanJobsTest.routeTo;
import static com.norrorel.hezhisu.futuresciencepark.RoutePlanJobsTest.rows;
import static com.norrorel.hezhisu.futuresciencepark.RoutePlanJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RouteDetailJobsTest {
    @Before
    public void setUp() throws Exception {
        // The server must be up before any screen is built, since searches, route results and
        // collections all come from it.
        TestSupport.startServer();
        // A signed-in user makes collect send requests; the bus test later clears it to show that
        // collect then opens Login.
        UserEntity user = new UserEntity();
        user.id = "2";
        user.account = "13900000002";
        App.getApplication().setUser(user);
    }

    /** Route planning to the searched end, with the start picked by a keyword search. */
    private static RoutePlanActivity plan(String start, String end) throws Exception {
        // setup() runs create, start and resume, so the mode fragments and their first route
        // search exist before the start is picked.
        RoutePlanActivity a = Robolectric.buildActivity(RoutePlanActivity.class, routeTo(end)).setup().get();
        pick(a, R.id.tv_start_position, R.id.et_start_position, start);
        return a;
    }

    /** Taps collect and waits for the server's answer; the button turns blue when collected. */
    private static void toggleCollect(View root, String toast, boolean collected) throws Exception {
        // Without the reset, the toast left by an earlier toggle would satisfy the wait at once,
        // for example a success toast already shown by another screen.
        ShadowToast.reset();
        TextView collect = root.findViewById(R.id.tv_collect);
        collect.performClick();
        // The toast marks the server's reply, so the colour is only compared after the request has
        // finished.
        TestSupport.await(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
        // Collected must mean exactly blue; not collected accepts any other colour.
        assertEquals(collected, collect.getCurrentTextColor() == root.getResources().getColor(R.color.blue));
    }

    /** Whether the collect button shows the collected look (blue). */
    private static boolean collected(View root) {
        // This is the same colour test as in toggleCollect, but without a click, so it can be
        // polled after the ends are swapped.
        return ((TextView) root.findViewById(R.id.tv_collect)).getCurrentTextColor() == root.getResources().getColor(R.color.blue);
    }

    /** Toggles the step sheet with its label: peeked offers the detail, expanded offers the map. */
    private static void toggleSheet(View root) {
        // The sheet must start peeked; the two clicks must bring the label back to its first text,
        // leaving the sheet as it was.
        TextView label = root.findViewById(R.id.tv_show_route_detail);
        label.performClick();
        assertEquals("显示地图", label.getText().toString());
        label.performClick();
        assertEquals("路线详情", label.getText().toString());
    }

    /** The bus path drawn between its ends, the step sheet toggled, the route collected (type 1) and uncollected; logged out, Login; rides after a walk, joined at a stop. */
    @Test
    public void busRouteDetailDrawsTogglesAndCollects() throws Exception {
        // The start comes from a keyword search on the plan screen, and the end from the place
        // search's route button.
        RoutePlanActivity plan = plan("会议中心", "鲁疃村");
        String start = text(plan, R.id.tv_start_position);
        // The first bus path is tapped once it arrives, and the intent it starts is kept so its
        // extras can be compared with the detail screen.
        ListView paths = fragment(plan, BusRoutePlanFragment.class).getView().findViewById(R.id.lv_bus_path);
        TestSupport.await(() -> paths.getAdapter().getCount() > 0);
        paths.performItemClick(null, 0, 0);
        Intent intent = shadowOf(plan).getNextStartedActivity();
        // The detail screen is built from that same intent, as the app would start it.
        BusRouteDetailActivity a = Robolectric.buildActivity(BusRouteDetailActivity.class, intent).setup().get();
        View root = a.getWindow().getDecorView();

        // The detail screen draws on the 2D map, so its screen markers are checked against the
        // intent's end points.
        List<Marker> markers = ((com.amap.api.maps2d.MapView) a.findViewById(R.id.map)).getMap().getMapScreenMarkers();
        // Each of the start and end extras must match at least one marker within 1e-6 degrees on
        // both axes; found is ORed, so the order of the markers does not matter.
        for (String end : new String[]{"start", "end"}) {
            LatLonPoint p = intent.getParcelableExtra(end);
            boolean found = false;
            for (Marker m : markers) {
                found |= Math.abs(m.getPosition().latitude - p.getLatitude()) < 1e-6 && Math.abs(m.getPosition().longitude - p.getLongitude()) < 1e-6;
            }
            assertTrue(end, found);
        }
        // The step rows must include the start name shown on the plan screen and the end name
        // passed in the intent.
        List<String> steps = rows((ListView) a.findViewById(R.id.lv_step));
        assertTrue(steps.toString(), steps.contains(start) && steps.contains(intent.getStringExtra("end_name")));
        // The extra line ends with the first step's first line's departure stop followed by the
        // boarding word.
        assertTrue(text(a, R.id.tv_bus_route_extra).endsWith(RoutePlanJobsTest.departure(intent.getParcelableExtra("path")) + "上车"));
        toggleSheet(root);

        // Collect then uncollect leaves the route uncollected on the server.
        toggleCollect(root, "收藏成功", true);
        toggleCollect(root, "取消收藏成功", false);
        // With no user the click opens Login, and no toast is awaited.
        App.getApplication().setUser(null);
        a.findViewById(R.id.tv_collect).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // A walk with no ride, then two rides joined at one stop: the summary names both rides, and
        // the first ride's row keeps its departure stop when drawn in the joined ride's row.
        JsonObject path = new Gson().toJsonTree(intent.getParcelableExtra("path")).getAsJsonObject();
        // The parcelable BusPath is turned into JSON so its steps can be edited; step 0 is used as
        // a ride and step 1 as a walk, so the path needs at least two steps.
        JsonObject ride = path.getAsJsonArray("steps").get(0).getAsJsonObject();
        JsonObject walk = path.getAsJsonArray("steps").get(1).getAsJsonObject();
        // Each pass sets one line type and rebuilds the screen, so the summary and rows are
        // checked for both types.
        for (String type : new String[]{"普通公交线路", "地铁线路"}) {
            // The type is set on the ride before the copy, so the joined ride gets the same type
            // and line name.
            ride.getAsJsonArray("busLines").get(0).getAsJsonObject().addProperty("busLineType", type);
            // Removing the copy's walk joins the second ride straight to the first, with no walk
            // between them at the stop.
            JsonObject joined = ride.deepCopy();
            joined.remove("walk");
            JsonArray twoRides = new JsonArray();
            // The order is walk, ride, joined ride, walk, which gives four steps and two rides.
            for (JsonObject step : Arrays.asList(walk, ride, joined, walk)) {
                twoRides.add(step);
            }
            path.add("steps", twoRides);
            // The edited JSON goes back into a BusPath and replaces the intent's extra, so the new
            // screen draws the edited path.
            intent.putExtra("path", new Gson().fromJson(path, BusPath.class));
            BusRouteDetailActivity two = Robolectric.buildActivity(BusRouteDetailActivity.class, intent).setup().get();
            // The line name is cut at its first "(", matching how the summary names a ride; for
            // example "X (A--B)" becomes "X ".
            String line = ride.getAsJsonArray("busLines").get(0).getAsJsonObject().get("busLineName").getAsString().split("\\(")[0];
            // Both rides share one line, so both summary slots must show that same name.
            assertEquals(Arrays.asList(line, line), Arrays.asList(text(two, R.id.tv_step_one), text(two, R.id.tv_step_two)));
            ListView rows = two.findViewById(R.id.lv_step);
            // Position 3 is drawn first and its view is handed back as the convert view for
            // position 2, so anything position 3 hid or showed must be reset by position 2.
            View first = rows.getAdapter().getView(2, rows.getAdapter().getView(3, null, rows), rows);
            assertEquals(View.VISIBLE, first.findViewById(R.id.tv_departure_station).getVisibility());
            assertEquals(View.GONE, first.findViewById(R.id.tv_switch_transfer).getVisibility());
        }
    }

    /** Drive alternatives drawn and listed, chosen in the sheet or by tapping a line, collected (type 2), the swapped route not; navigation follows the chosen one. */
    @Test
    public void driveRoutesChosenCollectedAndNavigated() throws Exception {
        // Here the ends are the bus test's ends reversed.
        RoutePlanActivity plan = plan("鲁疃村", "会议中心");
        plan.findViewById(R.id.rb_route_driver).performClick();
        View root = fragment(plan, DriveRoutePlanFragment.class).getView();
        // The third alternative's layout exists only once the drive search has returned at least
        // three routes.
        TestSupport.await(() -> root.findViewById(R.id.layout_drive_path3) != null);
        // The navigation singleton holds the chosen path, so its labels show which alternative a
        // tap selected.
        AMapNavi navi = AMapNavi.getInstance(plan);
        List<Polyline> lines = ((com.amap.api.maps.MapView) root.findViewById(R.id.map)).getMap().getPolylines();
        assertEquals(View.VISIBLE, root.findViewById(R.id.layout_drive_path3).getVisibility());
        // There is at least one drawn line per alternative.
        assertTrue(lines.size() >= 3);

        root.findViewById(R.id.layout_drive_path2).performClick();
        // Tapping the second layout must select the path whose labels equal that layout's strategy
        // text.
        assertEquals(((TextView) root.findViewById(R.id.tv_strategy2)).getText().toString(), navi.getNaviPath().getLabels());
        // Tapping the last drawn line selects the third alternative, just as tapping its layout
        // would.
        Polyline last = lines.get(lines.size() - 1);
        ((com.amap.api.maps.MapView) root.findViewById(R.id.map)).getMap().clickPolyline(last);
        assertEquals(((TextView) root.findViewById(R.id.tv_strategy3)).getText().toString(), navi.getNaviPath().getLabels());
        // The chosen line gets transparency 1 and the others 0.4; the first line is not chosen
        // here, so it shows 0.4.
        assertEquals(1f, last.getTransparency(), 0);
        assertEquals(0.4f, lines.get(0).getTransparency(), 0);

        toggleSheet(root);
        toggleCollect(root, "收藏成功", true);
        // The swapped ends form another route, which is not collected; swapping back must show
        // collected again.
        plan.findViewById(R.id.iv_switch_position).performClick();
        TestSupport.await(() -> !collected(root));
        plan.findViewById(R.id.iv_switch_position).performClick();
        TestSupport.await(() -> collected(root));
        // The route is uncollected again before navigation starts.
        toggleCollect(root, "取消收藏成功", false);

        root.findViewById(R.id.btn_start_navi).performClick();
        Intent intent = shadowOf(plan).getNextStartedActivity();
        assertEquals(NaviActivity.class.getName(), intent.getComponent().getClassName());
        // The route index is zero-based, so 2 is the third alternative chosen above.
        assertEquals(2, intent.getIntExtra("routeIndex", -1));
        String length = ((TextView) root.findViewById(R.id.tv_total_distance3)).getText().toString();
        NaviActivity a = Robolectric.buildActivity(NaviActivity.class, intent).setup().get();
        // The guide fragment's root view is a TextView, and its text must end with the
        // remaining-distance word followed by the third route's total distance.
        TextView guide = (TextView) a.getSupportFragmentManager().findFragmentById(R.id.layout_navi_container).getView();
        TestSupport.await(() -> guide.getText().toString().endsWith("剩余 " + length));
        NaviLatLng end = intent.getParcelableExtra("end");
        // The navigation path's last coordinate must lie at the end passed to NaviActivity, within
        // 1e-9 in latitude.
        assertEquals(end.getLatitude(), navi.getNaviPath().getCoordList().get(navi.getNaviPath().getCoordList().size() - 1).getLatitude(), 1e-9);
    }

    /** Ride and walk (from my position), opened by the route plan's type extra: drawn and detailed, collected (types 3, 4), the swapped route not, shown collected when planned again from My collections, uncollected as that screen is left. */
    @Test
    public void rideAndWalkDetailedCollectedAndPlannedAgain() throws Exception {
        // The three arrays are indexed by t together: 0 is ride and 1 is walk.
        int[] tabs = {R.id.rb_route_ride, R.id.rb_route_walk};
        int[] lists = {R.id.lv_ride_step, R.id.lv_walk_step};
        List<Class<? extends Fragment>> types = Arrays.asList(RideRoutePlanFragment.class, WalkRoutePlanFragment.class);
        for (int t = 0; t < 2; t++) {
            // The walk starts at 我的位置, which carries no place name here: its row shows the end alone.
            RoutePlanActivity plan = t == 0 ? plan("体育中心", "会议中心") : Robolectric.buildActivity(RoutePlanActivity.class, routeTo("会议中心")).setup().get();
            // The names are read before any swap, so they match what the step rows were built
            // from.
            String start = text(plan, R.id.tv_start_position);
            String end = text(plan, R.id.tv_end_position);
            plan.findViewById(tabs[t]).performClick();
            View root = fragment(plan, types.get(t)).getView();
            int list = lists[t];
            TestSupport.await(() -> root.findViewById(list) != null);
            List<String> steps = rows((ListView) root.findViewById(list));
            // Besides both ends, some row must read "1".
            assertTrue(steps.toString(), steps.contains(start) && steps.contains(end) && steps.contains("1"));
            // The distance looks like "350米" or "1.2公里", and the time like "40秒" or "12分钟".
            assertTrue(text(plan, R.id.tv_total_distance1).matches("[0-9.]+(米|公里)"));
            assertTrue(text(plan, R.id.tv_total_use_time1).matches("[0-9]+(秒|分钟)"));
            // At least two markers are drawn, so there is room for both ends.
            assertTrue(((com.amap.api.maps2d.MapView) root.findViewById(R.id.map)).getMap().getMapScreenMarkers().size() >= 2);
            toggleSheet(root);
            toggleCollect(root, "收藏成功", true);
            // After the swap the collect look must turn off, because the reversed route is not
            // collected.
            plan.findViewById(R.id.iv_switch_position).performClick();
            TestSupport.await(() -> !collected(root));

            // My collections lists the current user's saved routes, including the one just
            // collected.
            MyCollectActivity mine = Robolectric.setupActivity(MyCollectActivity.class);
            ListView collects = mine.findViewById(R.id.lv_my_collect);
            TestSupport.await(() -> collects.getAdapter().getCount() > 0);
            // If more rows match, the last one is kept; at stays -1 if none does. The walk row has
            // no start name, so only its end is required.
            int at = -1;
            for (int i = 0; i < collects.getAdapter().getCount(); i++) {
                if (TestSupport.texts(collects.getAdapter().getView(i, null, collects)).containsAll(t == 0 ? Arrays.asList(start, end) : Arrays.asList(end))) {
                    at = i;
                }
            }
            collects.performItemClick(null, at, 0);
            Intent again = shadowOf(mine).getNextStartedActivity();
            // The type extra is 3 for ride and 4 for walk, so 3 + t.
            assertEquals(3 + t, again.getIntExtra("type", 0));
            ActivityController<RoutePlanActivity> replanning = Robolectric.buildActivity(RoutePlanActivity.class, again).setup();
            RoutePlanActivity replan = replanning.get();
            // The main looper is run for 500 ms so that work the re-planned screen posts on start,
            // such as choosing its tab, gets done.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            View root2 = fragment(replan, types.get(t)).getView();
            // The fragment for the collected type must be the one shown.
            assertFalse(fragment(replan, types.get(t)).isHidden());
            TestSupport.await(() -> ((TextView) root2.findViewById(R.id.tv_collect)).getCurrentTextColor() == root2.getResources().getColor(R.color.blue));
            // The screen is left while the removal is pending.
            new Handler(Looper.getMainLooper()).post(() -> replanning.pause().stop().destroy());
            // The removal's toast must still arrive after the screen is gone.
            toggleCollect(root2, "取消收藏成功", false);
        }
    }
}
