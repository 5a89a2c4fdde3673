/*
 * Tests the news-tip channel against the served data, from the lists through the detail to sending
 * a new tip. It covers paging of the public and member lists, and the detail with its media,
 * comment topic, like and share. It also covers the send flow from type selection through editing,
 * attachments and the map place to the upload. Static helpers walk the view tree and read list
 * rows, and download copies served files into the cache directory so they can be attached as local
 * files. Signed-in state comes from storing account_info before the home starts, and the member
 * list and sending rely on it.
 */
package com.drabetro.cloud;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.*;

import com.cmstopcloud.librarys.utils.XmlUtils;
import com.cmstopcloud.librarys.views.refresh.PullToRefreshListView;
import com.drabetro.cloud.activities.HomeAppTabActivity;
import com.drabetro.cloud.activities.ReplyCommentActivity;
import com.drabetro.cloud.activities.broken.*;
import com.drabetro.cloud.base.AppData;
import com.drabetro.cloud.entities.NewBrokeItem;
import com.drabetro.cloud.support.AppTestBase;
import com.drabetro.cloud.views.*;
import com.sohu.cyan.android.sdk.api.CyanSdk;
import com.sohu.cyan.android.sdk.exception.CyanException;
import com.sohu.cyan.android.sdk.http.CyanRequestListener;
import com.sohu.cyan.android.sdk.http.response.TopicLoadResp;

import org.cjyun.enshifabu.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The news-tip channel (爆料) of the 互动 tab: list, detail, type selector, editor and send. */
@RunWith(RobolectricTestRunner.class)
public class TipsTest extends AppTestBase {
    /**
     * The title of the first tip in the public list; openTips passes it to page() to reach the tip
     * page.
     */
    static final String FIRST = "舞阳大道与施州大道路口红绿灯故障";

    /**
     * Collects every view of the given type depth-first in child order, the root before its
     * children.
     */
    static <T extends View> List<T> views(View v, Class<T> type) {
        List<T> out = new ArrayList<>();
        if (type.isInstance(v)) out.add(type.cast(v));
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) out.addAll(views(((ViewGroup) v).getChildAt(i), type));
        return out;
    }

    /** The 互动 tab; its first channel, 爆料, gives the page (list, tabs, "+"). */
    View openTips(HomeAppTabActivity home) {
        ((ViewGroup) home.findViewById(R.id.hometab_itemgroup)).getChildAt(1).performClick();
        return page(home, FIRST);
    }

    /**
     * The count must exceed position + 1 so that the row checked is never the footer. With a
     * banner, 16 tips and a footer the count is 18, and position 16 passes because 18 > 17.
     */
    static boolean shows(ListView lv, int position, String title) {
        return lv.getCount() > position + 1 && title.equals(((NewBrokeItem) lv.getItemAtPosition(position)).getTitle());
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    String host() {
        return "http://127.0.0.1:" + server.getPort();
    }

    /**
     * Copies a served file into the app's cache directory under the given name, replacing any
     * earlier copy, and returns that file.
     */
    File download(String path, String name) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (InputStream in = new URL(host() + path).openStream()) {
            Files.copy(in, f.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return f;
    }

    @Test
    public void listLoadsEveryPageAndBannerOpensNotice() throws Exception {
        // every tip is member 1's: the member's own list has two pages too
        serveChanged(new String[]{"report", "\"memberid\": \"\\d+\"", "\"memberid\": \"1\""});
        // Storing account_info before the start makes the app treat member 1 as signed in.
        XmlUtils.getInstance(RuntimeEnvironment.getApplication()).saveKey("account_info", "{\"memberid\":\"1\",\"nickname\":\"山城小李\"}");
        HomeAppTabActivity home = startApp(HomeAppTabActivity.class);
        View page = openTips(home);
        final ListView lv = list(page);
        // 1 + 15 + 1 is the banner header, a first page of fifteen tips and the footer.
        assertEquals(1 + 15 + 1, lv.getCount()); // banner, first page, footer
        // Selecting the row just before the footer, which is the last tip, brings in the next
        // page. That page adds one tip, giving a count of 18.
        lv.setSelection(lv.getCount() - 2);
        waitFor("the last page", () -> lv.getCount() == 1 + 16 + 1);
        assertTrue(shows(lv, 16, "景区门口出租车拒载"));
        lv.setSelection(0);
        settle(200);
        // The banner image opens the notice page, whose WebView must load /report/notice from the
        // server.
        page.findViewById(R.id.mhome_image).performClick();
        NewsBrokeAboutActivity about = next(home, NewsBrokeAboutActivity.class);
        assertEquals(host() + "/report/notice", shadowOf((WebView) about.findViewById(R.id.brokeabout_webview)).getLastLoadedUrl());

        // The member's list has no banner: fifteen tips plus the footer, then sixteen tips plus
        // the footer once the second page arrives.
        page.findViewById(R.id.broken_rltab_mine).performClick();
        final ListView mine = list(page);
        waitFor("my first page", () -> mine.getCount() == 15 + 1);
        mine.setSelection(mine.getCount() - 2);
        waitFor("my last page", () -> mine.getCount() == 16 + 1);
    }

    @Test
    public void detailShowsTheTipWithMediaReplyAndArticles() throws Exception {
        HomeAppTabActivity home = startApp(HomeAppTabActivity.class);
        ListView lv = list(openTips(home));
        assertTrue(shows(lv, 7, "航空大道路灯不亮"));
        clickRow(lv, 7);
        // the comment bar tapped at once, before the detail has come: the reply goes to this tip's topic
        ActivityController<NewsBrokeDetailActivity> opening = Robolectric.buildActivity(NewsBrokeDetailActivity.class, shadowOf(home).getNextStartedActivity()).create();
        opening.get().findViewById(R.id.newsdetail_bottom_layout).performClick();
        final NewsBrokeDetailActivity detail = opening.start().postCreate(null).resume().visible().get();
        final View root = detail.findViewById(R.id.addLinearLayout);
        waitFor("the detail", () -> findText(root, "航空大道路灯不亮") != null);
        Intent reply = shadowOf(detail).getNextStartedActivity();
        assertEquals(ReplyCommentActivity.class.getName(), reply.getComponent().getClassName());
        final long[] topic = {0};
        // Loads the topic for the same source id, reportid:507, on its own, to compare its id with
        // the one the reply screen was given.
        CyanSdk.getInstance(detail).loadTopic("reportid:507", "", "", null, 0, 0, null, "", 0, 0, new CyanRequestListener<TopicLoadResp>() {
            public void onRequestSucceeded(TopicLoadResp r) { topic[0] = r.topic_id; }
            public void onRequestFailed(CyanException e) { }
        });
        waitFor("the topic", () -> topic[0] != 0);
        assertEquals(topic[0], reply.getLongExtra("topic_id", 0));
        for (String text : new String[]{"航空大道中段十几盏路灯晚上不亮，行人不安全。", "恩施市航空大道", "已通知路灯管理所，正在排查线路故障。"}) {
            assertNotNull(text, findText(root, text));
        }
        List<BrokeDetailVideoView> videos = new ArrayList<>(), pictures = new ArrayList<>();
        // A visible play button marks a video; every other media view counts as a picture.
        for (BrokeDetailVideoView v : views(root, BrokeDetailVideoView.class)) {
            (v.findViewById(R.id.local_videoview_btn).getVisibility() == View.VISIBLE ? videos : pictures).add(v);
        }
        assertEquals(2, pictures.size());
        assertEquals(1, videos.size());

        // the voice clip plays in its own player
        final String audio = host() + "/media/r507.mp3";
        // Registers a duration of 18000 ms for the clip, so the player reports 18 s, shown as
        // 00:18.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio), new ShadowMediaPlayer.MediaInfo(18000, 0));
        BrokeDetailAudioView voice = views(root, BrokeDetailAudioView.class).get(0);
        assertEquals("00:18", ((TextView) voice.findViewById(R.id.audio_stop_time)).getText().toString());
        // the player fails while it loads: the play icon comes back and the next tap loads the clip again
        voice.findViewById(R.id.audio_tag).performClick();
        // The player is stored under its URL followed by "0". Failing it while it loads must show
        // a toast and bring the play icon back.
        shadowOf(AppData.getInstance().getPlayerMap().get(audio + 0)).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        settle(100);
        assertEquals(str(R.string.audiodataisfail), toast());
        assertEquals(View.VISIBLE, voice.findViewById(R.id.audio_tag).getVisibility());
        // The second tap must create a player that plays, and the clip must have been requested
        // from the server.
        voice.findViewById(R.id.audio_tag).performClick();
        waitFor("the voice to play", () -> AppData.getInstance().getPlayerMap().get(audio + 0).isPlaying());
        assertServed(audio);
        // Tapping the video passes its URL to the activity that plays it.
        videos.get(0).getChildAt(0).performClick();
        assertEquals(host() + "/media/r507.mp4", shadowOf(detail).getNextStartedActivity().getStringExtra("url"));
        // the related article opens the news detail
        assertNotNull(findText(root, "州城区新增12条公交线路 方便市民出行"));
        // The related article starts an activity with a serialized entity, the same way a row of
        // the news list does.
        views(root, BrokeDetailReferenceView.class).get(0).getChildAt(0).performClick();
        Intent article = shadowOf(detail).getNextStartedActivity();
        assertNotNull(article.getComponent());
        assertNotNull(article.getSerializableExtra("entity"));

        // Like, share through the first option, and comment each respond at once; the comment
        // screen gets the same topic source id.
        detail.findViewById(R.id.broke_zan_bottom).performClick();
        assertEquals(str(R.string.zan_success), toast());
        detail.findViewById(R.id.broke_share_bottom).performClick();
        chooseOption(0);
        settle(200);
        assertEquals("分享成功", toast());
        detail.findViewById(R.id.broke_comment_bottom).performClick();
        assertEquals("reportid:507", shadowOf(detail).getNextStartedActivity().getStringExtra("topicSourceId"));
    }

    @Test
    public void signedInMemberPicksATypeAndSendsATip() throws Exception {
        XmlUtils.getInstance(RuntimeEnvironment.getApplication()).saveKey("account_info",
                "{\"memberid\":\"1\",\"nickname\":\"山城小李\",\"mobile\":\"13907181234\"}");
        final HomeAppTabActivity home = startApp(HomeAppTabActivity.class);
        final View page = openTips(home);
        // The phone number dialled for type 4 below comes with this consult channel's list, so the
        // test waits for that list first.
        page(home, "异地就医备案怎么办理？"); // the consult channel has loaded its list (and its phone) too
        page.findViewById(R.id.broken_rltab_mine).performClick();
        final ListView lv = list(page);
        // Two tips and the footer with no banner, so a count of 3 lets shows() check position 1,
        // the second tip.
        waitFor("my tips", () -> lv.getCount() == 2 + 1 && shows(lv, 1, "清江河面发现大量漂浮垃圾"));

        page.findViewById(R.id.tab_icselect).performClick();
        Intent select = shadowOf(home).getNextStartedActivity(), editIntent = null;
        // A new select activity is built from the same intent for each of the five types, so every
        // tap starts from a fresh screen.
        for (int type = 0; type <= 4; type++) {
            NewsBrokeSelectAty s = Robolectric.buildActivity(NewsBrokeSelectAty.class, select).setup().get();
            settle(100);
            GridView grid = s.findViewById(R.id.gv_borkenselect);
            assertEquals(5, grid.getCount()); // text, picture, voice, video, phone
            grid.getChildAt(type).performClick();
            // Picture and video first ask for a source, and option 1 is chosen before the editor
            // starts.
            if (type == 1 || type == 3) chooseOption(1);
            Intent started = shadowOf(s).getNextStartedActivity();
            // Types 0 to 3 open the editor with fromType equal to the type, while type 4 starts a
            // dial intent. Only the text editor's intent is kept for the rest of the test.
            if (type < 4) {
                assertEquals(NewsBrokeEditActivity.class.getName(), started.getComponent().getClassName());
                assertEquals(type, started.getIntExtra("fromType", -1));
                if (type == 0) editIntent = started;
            } else {
                assertEquals(Intent.ACTION_DIAL, started.getAction());
                assertEquals(Uri.parse("tel:0718-8221110"), started.getData());
            }
        }

        final NewsBrokeEditActivity edit = Robolectric.buildActivity(NewsBrokeEditActivity.class, editIntent).setup().get();
        EditText title = edit.findViewById(R.id.newsbrokeedit_title);
        View send = edit.findViewById(R.id.newsbrokeedit_send);
        // Send is disabled on an empty form and is only found enabled further down, once the
        // title, content, attachments and place are filled.
        assertFalse(send.isEnabled());
        title.setText("州城体育馆北门前人行道上有一个没有盖子的下水道井口，晚上路过的行人很容易掉进去，非常危险");
        ((EditText) edit.findViewById(R.id.newsbrokeedit_content)).setText("晚上看不清，已有行人差点掉下去。");
        // A title longer than 36 characters is refused with a toast, and the shorter title
        // replaces it.
        assertTrue(title.length() > 36);
        send.performClick();
        assertEquals(str(R.string.title_not_gt_36), toast());
        title.setText("体育馆门前下水道井盖丢失");

        // two pictures from the gallery, a voice clip from the recorder
        ArrayList<String> photos = new ArrayList<>();
        // The pictures are fetched from the server into the cache, so the editor receives real
        // local files.
        photos.add(download("/images/640x480/mine-1.jpg", "tip1.png").getPath());
        photos.add(download("/images/480x640/mine-2.jpg", "tip2.png").getPath());
        edit.findViewById(R.id.newsbrokeedit_image).performClick();
        chooseOption(1);
        // The gallery's result is delivered back with the started intent and a selectPhotos list
        // holding the two paths.
        shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("selectPhotos", photos));
        File voice = new File(edit.getCacheDir(), "tip.amr");
        // 6 + 150 × 32 = 4806 bytes: the six-byte magic, then 150 frames of 32 bytes each. 150 ×
        // 20 ms = 3 s, which matches time 3 in the recorder's result. Each frame's first byte is
        // set as its header, and the rest of the frame stays zero.
        byte[] amr = new byte[6 + 150 * 32]; // the recorder's AMR: its header, then 3 s of 20 ms frames at 12.2 kbit/s
        System.arraycopy("#!AMR\n".getBytes("UTF-8"), 0, amr, 0, 6);
        for (int i = 6; i < amr.length; i += 32) amr[i] = 0x3C;
        Files.write(voice.toPath(), amr);
        edit.findViewById(R.id.newsbrokeedit_audio).performClick();
        shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("path", voice.getPath()).putExtra("time", 3));
        // Each attachment appears as one child of its layout: two pictures and one voice clip.
        assertEquals(2, ((ViewGroup) edit.findViewById(R.id.newsbrokeedit_image_layout1)).getChildCount());
        assertEquals(1, ((ViewGroup) edit.findViewById(R.id.newsbrokeedit_audio_layout1)).getChildCount());

        // the place, picked on the map page: its form goes back to drabetro://?lat=&lng=&address=
        edit.findViewById(R.id.newsbrokeedit_location_layout).performClick();
        Intent mapIntent = shadowOf(edit).getNextStartedActivityForResult().intent;
        NewsBrokeMapActivity map = Robolectric.buildActivity(NewsBrokeMapActivity.class, mapIntent).setup().get();
        WebView web = map.findViewById(R.id.newsbrokemap_webview);
        URL u = new URL(shadowOf(web).getLastLoadedUrl()); // sent percent-encoded, as a WebView does
        // The multi-argument URI constructor quotes illegal characters, and toASCIIString
        // percent-encodes non-ASCII ones, so the query can be opened through URL.
        URL ascii = new URL(new URI(u.getProtocol(), null, u.getHost(), u.getPort(), u.getPath(), u.getQuery(), null).toASCIIString());
        String html = new Scanner(ascii.openStream(), "UTF-8").useDelimiter("\\A").next();
        StringBuilder submit = new StringBuilder("drabetro://?"); // the form's action: the "complete" the app asked for
        Matcher input = Pattern.compile("name=\"(\\w+)\" value=\"([^\"]*)\"").matcher(html);
        while (input.find()) submit.append(input.group(1)).append("=").append(URLEncoder.encode(input.group(2), "UTF-8")).append("&");
        // Handing that URL to the map page's WebViewClient does what submitting the form would;
        // the page must then finish with a result.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, submit.substring(0, submit.length() - 1));
        assertTrue(map.isFinishing());
        // The map's result code and intent are delivered to the editor under the intent that
        // started the map.
        shadowOf(edit).receiveResult(mapIntent, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
        final String place = ((TextView) edit.findViewById(R.id.newsbrokeedit_location)).getText().toString();
        // The place shown must be one of the form's raw values, so encoding and decoding left it
        // unchanged.
        assertTrue(html.contains("value=\"" + place + "\""));

        assertTrue(send.isEnabled());
        send.performClick();
        // Confirms the send; a second confirmation appears only when not on Wi-Fi.
        clickPositive();
        settle(100);
        if (ShadowAlertDialog.getLatestAlertDialog().isShowing()) clickPositive(); // not on Wi-Fi: upload anyway
        waitFor("the tip to be sent", () -> edit.isFinishing());
        assertEquals(str(R.string.send_success), toast());
        boolean progressShown = false;
        // Any shown dialog counts if its horizontal bar has passed 0 and its message reads the
        // upload prefix followed by a whole percentage.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            ProgressBar bar = d.findViewById(R.id.horizontal_progressbar);
            progressShown |= bar != null && bar.getProgress() > 0 && ((TextView) d.findViewById(R.id.horizontal_progress_message))
                    .getText().toString().matches(str(R.string.aleady_upload) + "\\d+%");
        }
        assertTrue(progressShown);

        // The sent tip must now head the member's list, which holds three tips and the footer.
        waitFor("the tip in mine", () -> lv.getCount() == 3 + 1 && shows(lv, 0, "体育馆门前下水道井盖丢失"));
        page.findViewById(R.id.broken_rltab_icnew).performClick();
        settle(200);
        // Back on the newest list, a pull reloads it, and the new tip appears at position 1, just
        // after the banner.
        pullDown(page.findViewById(R.id.searchnews_listview));
        waitFor("the tip in the list", () -> shows(list(page), 1, "体育馆门前下水道井盖丢失"));
        clickRow(list(page), 1);
        final View root = next(home, NewsBrokeDetailActivity.class).findViewById(R.id.addLinearLayout);
        waitFor("its detail", () -> findText(root, "体育馆门前下水道井盖丢失") != null);
        assertNotNull(findText(root, "晚上看不清，已有行人差点掉下去。"));
        assertNotNull(findText(root, place));
        // Its detail must show both pictures, one voice clip and that clip's 3 s as 00:03.
        assertEquals(2, views(root, BrokeDetailVideoView.class).size());
        assertEquals(1, views(root, BrokeDetailAudioView.class).size());
        assertEquals("00:03", ((TextView) views(root, BrokeDetailAudioView.class).get(0).findViewById(R.id.audio_stop_time)).getText().toString());
    }
}
