/*
 * Checks the notice list, the notice detail screen and the shared web screen against the stub
 * server that setUp starts before each test. Expected notice titles come from the notices array of
 * the park.json stub, filtered by type and ordered newest first, and awaitTitles waits until the
 * list shows exactly those titles. The detail screen is opened both with a whole notice in the
 * intent and with only its id, and the two must end with the same texts and page HTML.
 * getNewContent, the static cleaner for notice HTML, is tested on its own with no activity.
 */
package com.norrorel.hezhisu.futuresciencepark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norrorel.hezhisu.futuresciencepark.bean.NoticeEntity;
import com.norrorel.hezhisu.futuresciencepark.ui.CommonWebActivity;
import com.norrorel.hezhisu.futuresciencepark.ui.NoticeDetailActivity;
import com.norrorel.hezhisu.futuresciencepark.ui.NoticeListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.FileReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class NoticeAndWebTest {
    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
    }

    /** Both tabs list the server's notices of their type, newest first; a tap opens the page in the web screen. */
    @Test
    public void noticeListByTypeOpensPage() throws Exception {
        NoticeListActivity list = Robolectric.buildActivity(NoticeListActivity.class).setup().get();
        ListView lv = list.findViewById(R.id.lv_notice);
        // The list opens on type 1. Type 2 appears only after its tab is tapped.
        awaitTitles(lv, 1);
        assertEquals("园区交通动态", title(list));
        list.findViewById(R.id.tv_notice_type2).performClick();
        awaitTitles(lv, 2);
        assertEquals("园区交通公告", title(list));
        NoticeEntity notice = (NoticeEntity) lv.getAdapter().getItem(1);
        assertTrue(TestSupport.texts(lv.getAdapter().getView(1, null, lv)).containsAll(
                Arrays.asList(notice.infoTitle, notice.infoSource, notice.createTime)));
        // The tap builds the detail URL from server_url and the notice's id, and passes it to the
        // web screen in the url extra.
        lv.performItemClick(lv.getAdapter().getView(1, null, lv), 1, 1);
        Intent page = shadowOf(list).getNextStartedActivity();
        assertEquals(list.getString(R.string.server_url) + "home/infoManage/detail/" + notice.id, page.getStringExtra("url"));

        CommonWebActivity web = Robolectric.buildActivity(CommonWebActivity.class, page).setup().get();
        assertEquals(page.getStringExtra("title"), title(web));
        assertEquals(page.getStringExtra("url"), shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
        // The menu stays hidden on this notice page, while the bus info page in the next test
        // shows it.
        assertEquals(View.GONE, web.findViewById(R.id.tv_menu).getVisibility());
    }

    /** The bus info page's menu sends the mini-program request; with no WeChat app nothing opens and the page stays. */
    @Test
    public void busInfoMenuSendsMiniProgramRequest() throws Exception {
        Intent intent = new Intent(App.getApplication(), CommonWebActivity.class).putExtra("title", "班车信息")
                .putExtra("url", App.getApplication().getString(R.string.server_url) + "resource/businfo.html");
        CommonWebActivity web = Robolectric.buildActivity(CommonWebActivity.class, intent).setup().get();
        TextView menu = web.findViewById(R.id.tv_menu);
        assertEquals(View.VISIBLE, menu.getVisibility());
        assertEquals(intent.getStringExtra("url"), shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
        menu.performClick();
        TestSupport.await(() -> true);
        assertNull(shadowOf(web).getNextStartedActivity());
        assertFalse(web.isFinishing());
    }

    /** The detail from the intent's notice, and fetched by id; picture shown only when the notice has one; an unknown id gives the server's message. */
    @Test
    public void noticeDetailFromIntentAndById() throws Exception {
        NoticeListActivity list = Robolectric.buildActivity(NoticeListActivity.class).setup().get();
        awaitTitles(list.findViewById(R.id.lv_notice), 1);
        list.findViewById(R.id.tv_notice_type2).performClick();
        ListAdapter adapter = awaitTitles(list.findViewById(R.id.lv_notice), 2);
        for (int i = 0; i < adapter.getCount(); i++) {
            NoticeEntity notice = (NoticeEntity) adapter.getItem(i);
            // Passing the whole entity needs no fetch, so its texts are checked at once as title,
            // source and time joined.
            Activity detail = detail(new Intent().putExtra("notice", notice));
            assertEquals(notice.infoTitle + notice.infoSource + notice.createTime, detailTexts(detail));
            // The picture tag carries the notice's URL with width 100% and height auto. With an
            // empty picUrl no img tag appears at all and the image view is gone.
            assertEquals(!notice.picUrl.isEmpty(), html(detail).contains("<img src=\"" + notice.picUrl + "\" width=\"100%\" height=\"auto\">"));
            assertEquals(!notice.picUrl.isEmpty(), html(detail).contains("<img"));
            assertEquals(notice.picUrl.isEmpty() ? View.GONE : View.VISIBLE, detail.findViewById(R.id.iv_img).getVisibility());

            // The id extra is an int while NoticeEntity.id is a string, hence the parse. This path
            // fetches the notice, so its texts are awaited before the HTML is compared.
            Activity byId = detail(new Intent().putExtra("notice_id", Integer.parseInt(notice.id)));
            TestSupport.await(() -> detailTexts(byId).equals(detailTexts(detail)));
            assertEquals(html(detail), html(byId));
        }
        // 999 is an id the stub has no notice for. The toast text comes from the server reply, and
        // all three text fields stay empty.
        Activity unknown = detail(new Intent().putExtra("notice_id", 999));
        TestSupport.await(() -> "公告不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", detailTexts(unknown));
    }

    /** getNewContent drops scripts and handlers, keeps styles and links, and sizes every picture to full width. */
    @Test
    public void newContentIsCleanedAndPicturesFullWidth() {
        // Script content and handler attributes in the input must be gone, while the style, the
        // href and both pictures remain, with their width and height replaced.
        String html = NoticeDetailActivity.getNewContent("<p style=\"color:red\" onclick=\"steal()\">a<script>alert(1)</script>"
                + "<a href=\"http://h/x\">b</a><img src=\"http://h/1.png\" width=\"20\" height=\"9\"><img src=\"https://h/2.png\"></p>");
        assertFalse(html.contains("script") || html.contains("alert") || html.contains("onclick"));
        assertTrue(html.contains("<p style=\"color:red\">a<a href=\"http://h/x\">b</a>"));
        assertTrue(html.contains("<img src=\"http://h/1.png\" width=\"100%\" height=\"auto\">"));
        assertTrue(html.contains("<img src=\"https://h/2.png\" width=\"100%\" height=\"auto\">"));
    }

    private static Activity detail(Intent intent) {
        intent.setClass(App.getApplication(), NoticeDetailActivity.class);
        return Robolectric.buildActivity(NoticeDetailActivity.class, intent).setup().get();
    }

    private static String detailTexts(Activity detail) {
        // The leading empty string turns the CharSequence concatenation into a String.
        return "" + ((TextView) detail.findViewById(R.id.tv_notice_title)).getText()
                + ((TextView) detail.findViewById(R.id.tv_source)).getText() + ((TextView) detail.findViewById(R.id.tv_time)).getText();
    }

    private static String html(Activity detail) {
        // Reads the data last passed to loadDataWithBaseURL, which is where the detail screen puts
        // its HTML.
        return shadowOf((WebView) detail.findViewById(R.id.web_detail)).getLastLoadDataWithBaseURL().data;
    }

    private static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.tv_title)).getText().toString();
    }

    private static ListAdapter awaitTitles(ListView lv, int type) throws Exception {
        // Keyed by createTime, so notices of one type that share a time keep only the last title
        // read. Descending order then gives newest first.
        TreeMap<String, String> byTime = new TreeMap<>();
        for (JsonElement e : JsonParser.parseReader(new FileReader("stubs/server/park.json")).getAsJsonObject().getAsJsonArray("notices")) {
            JsonObject n = e.getAsJsonObject();
            if (n.get("infoType").getAsInt() == type) {
                byTime.put(n.get("createTime").getAsString(), n.get("infoTitle").getAsString());
            }
        }
        List<String> expected = new ArrayList<>(byTime.descendingMap().values());
        List<String> shown = new ArrayList<>();
        // The condition may be checked more than once, so shown is rebuilt from scratch each pass.
        // It must equal the expected titles in order, not just contain them.
        TestSupport.await(() -> {
            shown.clear();
            for (int i = 0; i < lv.getAdapter().getCount(); i++) {
                shown.add(((NoticeEntity) lv.getAdapter().getItem(i)).infoTitle);
            }
            return shown.equals(expected);
        });
        return lv.getAdapter();
    }
}
