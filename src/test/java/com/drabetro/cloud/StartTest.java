/*
 * Drives the home screen from launch onward. It covers the bottom menu tabs, the first channel's
 * pull-to-refresh list with paging, the channel panel and its saved order, a changed server
 * response, reused news rows, the back key and the launcher's retry. Most tests begin with
 * startApp and then wait or settle before reading views, because data arrives from the inherited
 * server asynchronously. tabNames reads every tab's label, so a whole bar is checked against one
 * string.
 */
package com.drabetro.cloud;

import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.cmstopcloud.librarys.views.refresh.PullToRefreshListView;
import com.drabetro.cloud.activities.HomeAppTabActivity;
import com.drabetro.cloud.activities.SplashActivity;
import com.drabetro.cloud.adapters.DragAdapter;
import com.drabetro.cloud.entities.NewItem;
import com.drabetro.cloud.https.APIRequestService;
import com.drabetro.cloud.support.AppTestBase;
import com.drabetro.cloud.views.NewsItemStyleView;
import com.drabetro.cloud.views.NewsItemView;
import com.drabetro.cloud.views.TabItemGroup;

import org.cjyun.enshifabu.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;

/** The app's start: launcher, home tabs, the first channel's news, tabs, back. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestBase {

    /**
     * Joins the labels with single spaces, and trim drops the space after the last one. Five tabs
     * therefore give "新闻 互动 服务 发现 我的".
     */
    private static String tabNames(TabItemGroup tabs) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < tabs.getChildCount(); i++) {
            names.append(((TextView) tabs.getChildAt(i).findViewById(R.id.tab_item_name)).getText()).append(' ');
        }
        return names.toString().trim();
    }

    @Test
    public void homeShowsTheMenusAndTheFirstChannelsNewsWithPaging() {
        HomeAppTabActivity home = startApp(HomeAppTabActivity.class);
        // four menus: the first three, then Find, then Me
        assertEquals("新闻 互动 服务 发现 我的", tabNames((TabItemGroup) home.findViewById(R.id.hometab_itemgroup)));
        final PullToRefreshListView pull = (PullToRefreshListView) home.findViewById(R.id.newslistview);
        final ListView list = pull.getRefreshableView();
        // Waits until the adapter holds more than ten entries, that is, until the first page has
        // been bound.
        waitFor("the first page", () -> list.getAdapter().getCount() > 10);
        String screen = screenText(home.findViewById(R.id.hometab_content));
        assertTrue(screen, screen.contains("要闻\n恩施\n图片\n政务"));
        assertTrue("slides", screen.contains("初夏恩施大峡谷云海美如画"));
        assertTrue(screen.contains("恩施州召开2025年防汛抗旱工作会议"));

        // pulling down reloads the first page
        int firstPage = list.getAdapter().getCount();
        // A one-element array lets the anonymous observer count changes from inside.
        final int[] changes = {0};
        list.getAdapter().registerDataSetObserver(new android.database.DataSetObserver() {
            public void onChanged() { changes[0]++; }
        });
        // Starting the refresh in code replaces the user's pull; the reload then notifies the
        // observer at least once.
        pull.doPullRefreshing(true, 0);
        waitFor("the reload", () -> changes[0] > 0);
        // An unchanged count after the reload shows that the first page replaced the list rather
        // than being appended to it.
        assertEquals(firstPage, list.getAdapter().getCount());

        // reaching the end loads the next pages, and the end says so
        for (int i = 0; i < 3; i++) {
            // Each round scrolls 40 × 300 = 12,000 px to reach the end and trigger the next page;
            // settle lets that page load before the next round.
            for (int j = 0; j < 40; j++) list.scrollListBy(300);
            settle(300);
        }
        assertTrue(list.getAdapter().getCount() > firstPage);
        // A last run of scrolls reaches the end again, where the footer must now show the no-more
        // text.
        for (int j = 0; j < 40; j++) list.scrollListBy(300);
        assertTrue(screenText(pull), screenText(pull).contains("没有更多了"));
    }

    @Test
    public void tabsSwitchAndALinkMenuShowsItsPage() {
        HomeAppTabActivity home = startApp(HomeAppTabActivity.class);
        TabItemGroup tabs = (TabItemGroup) home.findViewById(R.id.hometab_itemgroup);
        // Child 2 is the third menu, a link menu: it shows the WebView loading the service page
        // instead of a list.
        tabs.getChildAt(2).performClick();
        settle(300);
        WebView web = (WebView) home.findViewById(R.id.link_webview);
        assertTrue(web.isShown());
        assertTrue(Shadows.shadowOf(web).getLastLoadedUrl().endsWith("/pages/service.html"));

        // The fourth menu must replace the link page, so the WebView is hidden again.
        tabs.getChildAt(3).performClick();
        settle(300);
        assertTrue(screenText(home.findViewById(R.id.hometab_content)).contains("视听"));
        assertFalse(web.isShown());

        tabs.getChildAt(1).performClick();
        settle(300);
        assertTrue(screenText(home.findViewById(R.id.hometab_content)).contains("爆料\n问政"));
    }

    @Test
    public void channelPanelCoversTheTabsAndKeepsItsChoiceAcrossStarts() {
        HomeAppTabActivity home = startApp(HomeAppTabActivity.class);
        View cover = home.findViewById(R.id.hometab_page_above_home);
        home.findViewById(R.id.top_header_expand).performClick();
        settle(600);
        assertTrue(home.findViewById(R.id.top_header_panel).isShown());
        assertEquals(View.VISIBLE, cover.getVisibility());
        // a channel in use moves to the others, and the bar keeps that at the next start
        android.widget.GridView use = (android.widget.GridView) home.findViewById(R.id.top_header_grid_use);
        // Position 1 in the in-use grid is 恩施; clicking it moves that channel out, which leaves
        // three channels in the bar.
        use.performItemClick(null, 1, 0);
        // Tapping the cover closes the panel and hides the cover itself.
        cover.performClick();
        settle(300);
        assertFalse(home.findViewById(R.id.top_header_panel).isShown());
        assertEquals(View.GONE, cover.getVisibility());
        assertEquals("要闻\n图片\n政务\n", screenText(home.findViewById(R.id.top_header_channels)));
        home.finish();
        // A fresh start must read the same three channels back, so the choice is stored and not
        // just kept in the first activity.
        HomeAppTabActivity again = startApp(HomeAppTabActivity.class);
        assertEquals("要闻\n图片\n政务\n", screenText(again.findViewById(R.id.top_header_channels)));
    }

    @Test
    public void aMenuWithoutATypeAndAChannelWithSlidesButNoList() throws Exception {
        // the first menu without its type, the first channel without its list
        serveChanged(new String[]{"menu", "\"type\": \"news\",(\\s+\"icon\": \"[^\"]+menu-news)", "$1"},
                new String[]{"news", "\"lists\"(: \\[\\s+\\{\"contentid\": \"10101\")", "\"items\"$1"});
        HomeAppTabActivity home = startApp(HomeAppTabActivity.class);
        waitFor("the slides", () -> screenText(home.findViewById(R.id.hometab_content)).contains("初夏恩施大峡谷云海美如画"));
        settle(300);
        // The channel bar must still appear, even though the menu had no type and the list was not
        // found.
        assertTrue(screenText(home.findViewById(R.id.hometab_content)).contains("要闻\n恩施\n图片\n政务"));
    }

    @Test
    public void aDraggedChannelKeepsTheHeldOneHeld() {
        HomeAppTabActivity home = startApp(HomeAppTabActivity.class);
        home.findViewById(R.id.top_header_expand).performClick();
        settle(300);
        android.widget.GridView use = home.findViewById(R.id.top_header_grid_use);
        // Moves the second in-use channel out, then clicks the first entry of the other grid.
        use.performItemClick(null, 1, 0);
        ((android.widget.GridView) home.findViewById(R.id.top_header_grid_more)).performItemClick(null, 0, 0);
        DragAdapter drag = (DragAdapter) use.getAdapter();
        // After those clicks the held position points at 恩施. Swaps that carry another channel
        // across it, in either direction, must keep it pointing there.
        assertEquals("恩施", drag.getItem(drag.getHoldPositon()).getName());
        drag.exchange(1, 3); // 图片 dragged onto it
        assertEquals("恩施", drag.getItem(drag.getHoldPositon()).getName());
        drag.exchange(3, 1); // and back across it
        assertEquals("恩施", drag.getItem(drag.getHoldPositon()).getName());
    }

    @Test
    public void aNewsRowShowsItsOwnStyleOnly() {
        android.content.Context ctx = org.robolectric.RuntimeEnvironment.getApplication();
        NewItem item = new NewItem();
        item.setTitle("恩施硒茶");
        item.setAppid(2);
        item.setThumbs(new java.util.ArrayList<String>()); // a gallery without images
        // One style view is reused: first for appid 2 with an empty image list, then for appid 1,
        // which must leave both other style layouts hidden.
        NewsItemStyleView style = new NewsItemStyleView(ctx);
        style.setData(item, null, 0);
        item.setAppid(1);
        style.setData(item, null, 0);
        assertEquals(View.GONE, style.findViewById(R.id.item_news_style2).getVisibility());
        assertEquals(View.GONE, style.findViewById(R.id.item_news_style3).getVisibility());
        // a row with the tag row on the left, used again with the image on the right
        NewsItemView row = new NewsItemView(ctx);
        // The row is filled for appid 4 with the first set of flags, then again for appid 1 with
        // all flags false. The right-hand tag row must not survive from the first call.
        item.setAppid(4);
        row.setData(item, false, true, true, false);
        item.setAppid(1);
        row.setData(item, false, false, false, false);
        assertEquals(View.GONE, row.findViewById(R.id.item_news_right_tag_ll).getVisibility());
    }

    @Test
    public void backOnceWarnsAndTwiceClosesTheApp() {
        HomeAppTabActivity home = startApp(HomeAppTabActivity.class);
        // The first back press only shows a toast: the exit prompt followed by the app name. The
        // second press, given while that toast is shown, finishes the activity.
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(home.getString(R.string.exit_app_press) + home.getString(R.string.app_name), ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(home.isFinishing());
    }

    @Test
    public void launcherSaysWhenTheServerIsDownAndRetries() {
        // The old host is kept to prove that the retry went to the new server.
        String host = APIRequestService.API_HOST;
        // With the server stopped, the splash's request fails, and the splash shows the failure
        // message and the retry button.
        server.stop();
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        final View retry = splash.findViewById(R.id.splash_retry);
        waitFor("the failure", () -> retry.isShown());
        assertEquals(splash.getString(R.string.splash_fail), ((TextView) splash.findViewById(R.id.splash_message)).getText().toString());
        try {
            // Port 0 lets the new server take any free port, so its address is written into
            // API_HOST before the retry.
            server = com.drabetro.standin.ApiStandInServer.start(0);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        APIRequestService.API_HOST = "http://127.0.0.1:" + server.getPort();
        retry.performClick();
        waitFor("the home", () -> splash.isFinishing());
        assertNotEquals(host, APIRequestService.API_HOST);
        next(splash, HomeAppTabActivity.class);
    }
}
