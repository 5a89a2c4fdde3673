/*
 * Opens news rows of the home's first channel and checks each detail screen. For an article it
 * checks text size, brightness, collecting, liking and moving to the next and last article. It
 * also covers a gallery, a video, a live timeline, and a detail that fails and then loads when
 * tapped. list starts the home once per test and keeps it and its list in the fields, and openRow
 * taps a row and builds the screen it opens. await keeps the main looper's clock moving while it
 * polls, and article pages are read as the HTML last handed to the WebView through
 * loadDataWithBaseURL.
 */
package com.drabetro.cloud;

import android.app.Activity;
import android.database.Cursor;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.alibaba.fastjson.JSON;
import com.cmstopcloud.librarys.sql.AIDatabaseHelper;
import com.cmstopcloud.librarys.utils.XmlUtils;
import com.cmstopcloud.librarys.views.refresh.PullToRefreshListView;
import com.drabetro.cloud.activities.DetailNewsItemActivity;
import com.drabetro.cloud.activities.DetailNewsLiveActivity;
import com.drabetro.cloud.activities.DetailNewsPicsActivity;
import com.drabetro.cloud.activities.HomeAppTabActivity;
import com.drabetro.cloud.activities.LiveVideoPalyActivity;
import com.drabetro.cloud.entities.LiveNewsEntity;
import com.drabetro.cloud.entities.NewItem;
import com.drabetro.cloud.entities.PopArticleItemEntity;
import com.drabetro.cloud.https.APIRequestService;
import com.drabetro.cloud.sql.DbExecutor;
import com.drabetro.cloud.support.AppTestBase;
import com.drabetro.cloud.views.CmsLinearLayout;

import org.cjyun.enshifabu.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A news item opened from the first channel's list: article, gallery, video, live, and a failed request. */
@RunWith(RobolectricTestRunner.class)
public class DetailTest extends AppTestBase {

    /**
     * Set together by list() on first use. JUnit makes a new instance per test, so each test
     * starts its own home.
     */
    private HomeAppTabActivity home;
    private ListView news;

    @Test
    public void articleTextSizeBrightnessCollectAndNextLast() throws Exception {
        // Size 0 is saved before the detail opens, so the page's body starts at size0.
        XmlUtils.getInstance(RuntimeEnvironment.getApplication()).saveKey("textSize", 0);
        DetailNewsItemActivity detail = openRow(0, DetailNewsItemActivity.class);
        String page = page(detail);
        assertTrue(page.contains("恩施州召开2025年防汛抗旱工作会议"));
        assertTrue(page.contains("6月起全州全面进入主汛期"));
        assertTrue(page.contains("<body class=\"size0\">"));

        // the text size panel from the more pop: the page changes and the size is saved
        popItem(detail, 4);
        // Item 4 of the more pop opens the text size panel.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.newsdetail_bottom_textsize_layout).getVisibility());
        ((RadioButton) detail.findViewById(R.id.newsdetail_bottom_textsize_biger)).performClick();
        // The bigger button changes the open page through a script call and saves size 3, which
        // later articles use.
        assertEquals("javascript:biggerSize()", shadowOf(webView(detail)).getLastLoadedUrl());
        // Read with a default of 2, so a missing key would fail the check.
        assertEquals(3, XmlUtils.getInstance(detail).getKeyIntValue("textSize", 2));
        detail.findViewById(R.id.newsdetail_bottom_textsize_back).performClick();

        // brightness: the panel's seek bar sets the screen brightness
        popItem(detail, 5);
        // Item 5 opens the brightness panel; 60 on its bar is written as the system brightness
        // value.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.newsdetail_bottom_light_layout).getVisibility());
        ((SeekBar) detail.findViewById(R.id.newsdetail_bottom_light_seekBar)).setProgress(60);
        assertEquals(60, Settings.System.getInt(detail.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
        detail.findViewById(R.id.newsdetail_bottom_light_back).performClick();

        // collect, then uncollect
        popItem(detail, 1);
        // Item 1 toggles the collect row for content 10101, and its label flips between collect
        // and uncollect.
        assertTrue(collected(detail, "10101"));
        assertEquals(detail.getString(R.string.uncollect), popName(detail, 1));
        popItem(detail, 1);
        assertFalse(collected(detail, "10101"));
        assertEquals(detail.getString(R.string.collect), popName(detail, 1));

        // like: the stand-in counts it for the article
        int likes = likes("10101");
        // The count is read from the server before and after item 0, so the like must raise it by
        // exactly one.
        popItem(detail, 0);
        await("the like", () -> detail.getString(R.string.zan_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(likes + 1, likes("10101"));

        // next: the second row, at the kept size; last: the first again
        assertFalse(read(1));
        detail.findViewById(R.id.newsdetail_bottom_more_next).performClick();
        await("the next article", () -> page(detail).contains("恩施硒茶春茶产量同比增长12%"));
        // The next article keeps the size 3 saved by the bigger button.
        assertTrue(page(detail).contains("<body class=\"size3\">"));
        detail.findViewById(R.id.newsdetail_bottom_more_last).performClick();
        await("the first article again", () -> page(detail).contains("恩施州召开2025年防汛抗旱工作会议"));

        // back in the list the rows seen are greyed, the others not
        detail.findViewById(R.id.newsdetail_bottom_more_back).performClick();
        // Back finishes the detail. Rows 0 and 1 are greyed because both were opened; row 2 never
        // was.
        assertTrue(detail.isFinishing());
        assertTrue(read(0));
        assertTrue(read(1));
        assertFalse(read(2));
    }

    @Test
    public void galleryVideoAndLive() throws Exception {
        // Row 2 is a gallery of three pictures, whose index and note follow the pager's current
        // item.
        DetailNewsPicsActivity gallery = openRow(2, DetailNewsPicsActivity.class);
        ViewPager pager = gallery.findViewById(R.id.newspics_viewpager);
        await("the gallery", () -> pager.getAdapter() != null);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("1/3", text(gallery, R.id.newspics_index));
        assertEquals("大峡谷七星寨景区游客排队登山。", text(gallery, R.id.newspics_note));
        pager.setCurrentItem(1);
        assertEquals("2/3", text(gallery, R.id.newspics_index));
        assertEquals("一炷香景点前游客拍照留念。", text(gallery, R.id.newspics_note));
        // In a gallery, item 4 of the more pop is the download change entry.
        assertEquals(gallery.getString(R.string.change_download), popName(gallery, 4));

        // Row 5 is a video article. It plays at once from a path ending in its media file, which
        // the server must serve.
        DetailNewsItemActivity video = openRow(5, DetailNewsItemActivity.class);
        await("the video", () -> video.findViewById(R.id.videodetail_videoview) != null);
        VideoView player = video.findViewById(R.id.videodetail_videoview);
        assertTrue(player.isPlaying());
        assertTrue(shadowOf(player).getVideoPath().endsWith("/media/longchuandiao.mp4"));
        assertServed(shadowOf(player).getVideoPath());
        assertEquals(video.getString(R.string.video_standard), text(video, R.id.videodetail_quality));

        // Row 17 is a live item, and its timeline is the list the content frame holds.
        DetailNewsLiveActivity live = openRow(17, DetailNewsLiveActivity.class);
        await("the live timeline", () -> ((FrameLayout) live.findViewById(R.id.newsdetail_content)).getChildCount() > 0);
        ListView timeline = (ListView) ((FrameLayout) live.findViewById(R.id.newsdetail_content)).getChildAt(0);
        // Four entries plus one row ahead of them, so index 1 is the first entry.
        assertEquals(4 + 1, timeline.getAdapter().getCount());
        View first = timeline.getAdapter().getView(1, null, timeline);
        assertEquals("各位网友晚上好，欢迎收看2025恩施土家女儿会开幕式直播！", text(first, R.id.tv_adpLiveContent));
        assertEquals("谭晓", text(first, R.id.tv_adpLiveName));
        // The entry at index 4 carries audio, whose URL the server must serve.
        assertServed(((LiveNewsEntity.LiveItemEntity) timeline.getAdapter().getItem(4)).getAudio().getUrl());

        // the timeline's video plays on its own screen with its text as title
        timeline.getAdapter().getView(3, null, timeline).findViewById(R.id.rv_adpLiveContent_video).performClick();
        LiveVideoPalyActivity clip = next(live, LiveVideoPalyActivity.class);
        VideoView clipPlayer = clip.findViewById(R.id.videodetail_videoview);
        assertTrue(clipPlayer.isPlaying());
        assertTrue(shadowOf(clipPlayer).getVideoPath().endsWith("/media/nverhui-1.mp4"));
        assertEquals("现场采访：来自武汉的游客说这是她第三次来女儿会。", text(clip, R.id.videotitle));
    }

    @Test
    public void failedDetailRetriesOnTap() throws Exception {
        // Only the detail request uses the changed host. The list is loaded first, under the real
        // host.
        String host = APIRequestService.API_HOST;
        list();
        // Requests to this host fail, which makes the detail show its failure view.
        APIRequestService.API_HOST = "http://127.0.0.1:9";
        DetailNewsItemActivity detail = openRow(1, DetailNewsItemActivity.class);
        View fail = detail.findViewById(R.id.news_content_BigImageView);
        await("the failure", () -> detail.getString(R.string.load_fail).equals(text(detail, R.id.add_load_text)));
        assertEquals(View.VISIBLE, fail.getVisibility());
        assertEquals(detail.getString(R.string.dataisfail), ShadowToast.getTextOfLatestToast());

        // With the host restored, a tap on the failure view requests the same article again, and
        // the view hides once it loads.
        APIRequestService.API_HOST = host;
        fail.performClick();
        await("the article", () -> fail.getVisibility() == View.GONE);
        assertTrue(page(detail).contains("恩施硒茶春茶产量同比增长12%"));
    }

    // ---------------------------------------------------------------- helpers

    /** waitFor, with the main looper's clock running (the list refreshes after a delay). */
    private static void await(String what, Callable<Boolean> condition) {
        waitFor(what, () -> {
            // Each poll advances the main looper by 50 ms, so posts made with a delay get to run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return condition.call();
        });
    }

    /** The first channel's news list of the home the app opens on. */
    private ListView list() {
        // Starts the home only on the first call. More than 20 rows are awaited so that
        // openRow(17), at position 18, has a row.
        if (news == null) {
            home = startApp(HomeAppTabActivity.class);
            news = ((PullToRefreshListView) home.findViewById(R.id.newslistview)).getRefreshableView();
            await("the first channel's news", () -> news.getAdapter() != null && news.getAdapter().getCount() > 20);
        }
        return news;
    }

    /** Taps a news row (0 = the first news under the slides) and builds the detail it opens. */
    private <T extends Activity> T openRow(int row, Class<T> type) {
        ListView list = list();
        // Position 0 is the slides row, so row 0 is position 1; the position doubles as the id.
        int position = row + 1;
        // A fresh row view is built for the click, so the row need not be on screen.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        return next(home, type);
    }

    /** The row's title is in the read grey. */
    private boolean read(int row) {
        View view = list().getAdapter().getView(row + 1, null, list());
        // Casts the row to CmsLinearLayout, so only rows of that layout can be checked.
        return home.getResources().getColor(R.color.color_8c8c8c) == ((CmsLinearLayout) view).getTextView().getCurrentTextColor();
    }

    private static WebView webView(Activity detail) {
        // The content frame's first child is cast to WebView; the live screen puts its timeline
        // there instead.
        return (WebView) ((FrameLayout) detail.findViewById(R.id.newsdetail_content)).getChildAt(0);
    }

    private static String page(Activity detail) {
        await("a page", () -> ((FrameLayout) detail.findViewById(R.id.newsdetail_content)).getChildCount() > 0);
        // Returns the HTML last given to loadDataWithBaseURL, which follows the reloads after next
        // and last.
        return shadowOf(webView(detail)).getLastLoadDataWithBaseURL().data;
    }

    /** Opens the more pop with its button and taps its item at index. */
    private static void popItem(Activity detail, int index) {
        detail.findViewById(R.id.newsdetail_bottom_more).performClick();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        GridView grid = pop.getContentView().findViewById(R.id.pop_newsdetail_more_gridview);
        // The pop must close once an item is tapped.
        grid.performItemClick(grid.getAdapter().getView(index, null, grid), index, index);
        assertFalse(pop.isShowing());
    }

    private static String popName(Activity detail, int index) {
        detail.findViewById(R.id.newsdetail_bottom_more).performClick();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        GridView grid = pop.getContentView().findViewById(R.id.pop_newsdetail_more_gridview);
        // Dismissed before reading: the grid's adapter still holds the items, and no pop stays
        // open for the next step.
        pop.dismiss();
        return ((PopArticleItemEntity) grid.getAdapter().getItem(index)).getName();
    }

    private static boolean collected(Activity activity, String contentid) {
        AIDatabaseHelper helper = new DbExecutor<NewItem>(activity).obtainDbHelper();
        // The cursor is closed by the try and the helper by finally. A row must exist and carry
        // the first article's title.
        try (Cursor c = helper.getReadableDatabase().rawQuery("select title from collects where contentid = ?", new String[]{contentid})) {
            return c.moveToFirst() && "恩施州召开2025年防汛抗旱工作会议".equals(c.getString(0));
        } finally {
            helper.close();
        }
    }

    /** The stand-in's like count of an article, as its detail answers it. */
    private static int likes(String contentid) throws Exception {
        try (InputStream in = new URL(APIRequestService.API_HOST + "/v2/article?modules=article:1&contentid=" + contentid).openStream()) {
            // Reads digg from data.article of the server's article answer for that content.
            return JSON.parseObject(new String(in.readAllBytes(), "UTF-8")).getJSONObject("data").getJSONObject("article").getIntValue("digg");
        }
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
