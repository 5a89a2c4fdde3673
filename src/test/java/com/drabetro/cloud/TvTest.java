/*
 * Drives the TV and album media screens end to end from the home tabs, against an HTTP server that
 * serves both API data and WAV streams. Every MediaPlayer shadow is recorded in players as it is
 * created. The media helper must register a URL's MediaInfo before the screen plays that URL: a
 * stream that loads gets its real WAV length, and one that does not stays in PREPARING until
 * failLoading sends it an IO error. The helper player(url) then finds the newest player for a
 * stream so the test can check its state. All timing goes through run, which advances the main
 * looper's clock, so delayed starts, timers and recording completions happen only when a test runs
 * that far.
 */
package com.drabetro.cloud;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cmstopcloud.librarys.utils.PausableRotateAnimation;
import com.cmstopcloud.librarys.views.refresh.PullToRefreshListView;
import com.drabetro.cloud.activities.DetailTvLiveActivity;
import com.drabetro.cloud.activities.HomeAppTabActivity;
import com.drabetro.cloud.entities.AlbumAVEntity;
import com.drabetro.cloud.entities.TvLivesDetailEntity;
import com.drabetro.cloud.entities.TvLivesEntity;
import com.drabetro.cloud.https.APIRequestService;
import com.drabetro.cloud.service.AudioPlayerService;
import com.drabetro.cloud.support.AppTestBase;
import com.drabetro.cloud.views.ExListViewLoadView;

import org.cjyun.enshifabu.R;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** TV channels with their schedules and player; the live audio and video albums. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class TvTest extends AppTestBase {

    /**
     * Shadows of every MediaPlayer created during the test, in creation order; index and size show
     * which player replaced which and whether a tap created one.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    /**
     * Installed before each test so that players the screens create during setup are recorded too.
     */
    @Before
    public void recordPlayers() {
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    @Test
    public void tvChannelsScheduleAndPlayer() throws Exception {
        // Waits for the channel list, then builds row 0 to read its title and the programme it
        // shows as on now.
        HomeAppTabActivity home = openMediaMenu();
        ListView channels = ((PullToRefreshListView) home.findViewById(R.id.lv_tvlive)).getRefreshableView();
        waitFor("the TV channels", () -> channels.getAdapter().getCount() == 3);
        View row = channels.getAdapter().getView(0, null, channels);
        assertEquals("恩施新闻综合频道", text(row, R.id.adptv_title));
        // Kept to compare with the programme the player marks as playing once today's schedule
        // loads.
        String onNow = text(row, R.id.adptv_msg);
        assertFalse(onNow.isEmpty());

        // the channel opens its player on its stream and its current date's schedule, the programme on now marked
        TvLivesEntity.TvLiveItem channel = (TvLivesEntity.TvLiveItem) channels.getAdapter().getItem(0);
        // Registered before the click so that the player the screen creates for this URL finds its
        // MediaInfo.
        media(channel.getVideo());
        channels.performItemClick(row, 0, 0);
        // Robolectric only records the started intent, so the test builds the activity from it;
        // setup runs it through create, start and resume.
        ActivityController<DetailTvLiveActivity> tv = Robolectric.buildActivity(DetailTvLiveActivity.class,
                shadowOf(home).getNextStartedActivity()).setup();
        DetailTvLiveActivity player = tv.get();
        ExListViewLoadView list = player.findViewById(R.id.explistview);
        ExpandableListAdapter schedule = list.getExpandableListAdapter();
        // At first only the channel's current date is loaded, as one group.
        waitFor("today's schedule", () -> schedule.getGroupCount() == 1);
        List<String> dates = channel.getDate();
        // The current date indexes dates; group labels are compared with dates.get(today), then
        // today - 1 and today + 1. After two pulls the top group equals dates.get(0), so the data
        // has today == 2 and at least four dates.
        int today = channel.getCurrent_date();
        assertEquals(dates.get(today), schedule.getGroup(0));
        assertEquals(onNow, markedProgramme(list, 0));
        // 600 ms of looper time lets the screen's delayed start open the channel stream.
        run(600);
        assertEquals(State.STARTED, player(channel.getVideo()).getState());
        assertEquals("恩施新闻综合频道", text(player.getWindow().getDecorView(), R.id.videotitle));
        // tapping the first programme of the first day plays it
        String first = ((TvLivesDetailEntity.ContentItem) schedule.getChild(0, 0)).getVideo().getSd();
        media(first);
        tap(list, 0, 0);
        assertEquals(State.STARTED, player(first).getState());

        // pulling at the top adds the day before; tapping its fourth programme plays its recording in its place, and marks it
        ShadowToast.reset();
        pull(list);
        // The earlier day is inserted as group 0, so today's group moves to index 1.
        waitFor("yesterday's schedule", () -> schedule.getGroupCount() == 2);
        assertEquals(dates.get(today - 1), schedule.getGroup(0));
        TvLivesDetailEntity.ContentItem programme = (TvLivesDetailEntity.ContentItem) schedule.getChild(0, 3);
        media(programme.getVideo().getSd());
        tap(list, 0, 3);
        assertEquals(State.STARTED, player(programme.getVideo().getSd()).getState());
        // Playing the recording releases the live channel's player rather than pausing it.
        assertEquals(State.END, player(channel.getVideo()).getState());
        assertEquals(programme.getName(), text(player.getWindow().getDecorView(), R.id.videotitle));
        assertEquals(programme.getName(), markedProgramme(list, 0));

        // with another day on top, tapping the programme that plays does nothing; when it ends, the next of its day plays
        pull(list);
        waitFor("the schedule of two days ago", () -> schedule.getGroupCount() == 3);
        assertEquals(dates.get(0), schedule.getGroup(0));
        // If tapping the playing programme created a player, players would grow; equal sizes show
        // the tap was ignored.
        int played = players.size();
        tap(list, 1, 3);
        assertEquals(played, players.size());
        assertEquals(State.STARTED, player(programme.getVideo().getSd()).getState());
        TvLivesDetailEntity.ContentItem following = (TvLivesDetailEntity.ContentItem) schedule.getChild(1, 4);
        media(following.getVideo().getSd());
        long now = System.currentTimeMillis();
        // The end time given is 60 s away, so within the 6.6 s run below only the recording's
        // completion can move playback on to child 4.
        player.startTimer(now / 1000 + 60, now, 1, 3); // the player reports when the programme ends
        // 6000 ms of recording plus 600 ms for the next delayed start.
        run(6600); // a recording is 6 s
        assertEquals(State.STARTED, player(following.getVideo().getSd()).getState());
        assertEquals(following.getName(), markedProgramme(list, 1));

        // past the first day it says so; at the end the day after is added, and past it it says so
        pull(list);
        assertEquals(player.getString(R.string.nomoremenu), ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        // Reaching the end of the list loads the date after today, appended as group 3.
        toEnd(list);
        waitFor("tomorrow's schedule", () -> schedule.getGroupCount() == 4);
        assertEquals(dates.get(today + 1), schedule.getGroup(3));
        // Past dates.get(today + 1) nothing more loads and the group count stays 4.
        toEnd(list);
        assertEquals(player.getString(R.string.nomoremenu), ShadowToast.getTextOfLatestToast());
        assertEquals(4, schedule.getGroupCount());

        // the zoom button turns it to landscape, full screen; again, back to portrait
        View zoom = player.findViewById(R.id.viewzoom);
        View video = player.findViewById(R.id.view_albums_videolive);
        zoom.performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, player.getRequestedOrientation());
        // Requesting an orientation does not rotate the Robolectric device, so the test switches
        // the qualifiers and delivers the configuration change itself.
        RuntimeEnvironment.setQualifiers("+land");
        tv.configurationChange();
        assertTrue((player.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, video.getLayoutParams().height);
        ViewGroup.LayoutParams surface = player.findViewById(R.id.rl_surfaceview).getLayoutParams();
        // Integer arithmetic: for a surface 360 px high the width must be 360 * 16 / 9 = 640.
        assertEquals(surface.height * 16 / 9, surface.width); // the channel's rate is 16:9
        zoom.performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, player.getRequestedOrientation());
        RuntimeEnvironment.setQualifiers("+port");
        tv.configurationChange();
        assertEquals(0, player.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // In portrait the video area returns to its fixed dimension instead of MATCH_PARENT.
        assertEquals(player.getResources().getDimensionPixelSize(R.dimen.DIMEN_400PX), video.getLayoutParams().height);

        // a channel off the air: no schedule, and its stream fails to load
        TvLivesEntity.TvLiveItem offAir = (TvLivesEntity.TvLiveItem) channels.getAdapter().getItem(2);
        media(offAir.getVideo());
        // A null view is enough; the screen acts on position 2.
        channels.performItemClick(null, 2, 2);
        DetailTvLiveActivity failed = next(home, DetailTvLiveActivity.class);
        assertEquals(View.VISIBLE, failed.findViewById(R.id.no_tvmsg).getVisibility());
        run(600);
        // After 600 ms the off-air stream's player sits in PREPARING with a negative delay, so
        // failLoading reaches it; run(0) then delivers the screen's reaction.
        failLoading();
        run(0);
        assertEquals(View.VISIBLE, failed.findViewById(R.id.failelinear).getVisibility());
    }

    @Test
    public void tvRowsPlayerStartReloadAndFailedLoad() throws Exception {
        HomeAppTabActivity home = openMediaMenu();
        ListView channels = ((PullToRefreshListView) home.findViewById(R.id.lv_tvlive)).getRefreshableView();
        // Channels are shown, possibly from the cache before the network answers.
        waitFor("the TV channels", () -> channels.getAdapter().getCount() == 3);
        // the cached channels are read, and the reading thread ends
        waitFor("the cache read", () -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> "query".equals(t.getName())));
        // the row of the channel off the air (nothing on now), reused for the first channel, shows what is on now
        View row = channels.getAdapter().getView(0, channels.getAdapter().getView(2, null, channels), channels);
        assertEquals(View.VISIBLE, row.findViewById(R.id.adptv_msg).getVisibility());
        assertFalse(text(row, R.id.adptv_msg).isEmpty());

        // the surface comes before the delayed start: the player it started is released when the next replaces it
        TvLivesEntity.TvLiveItem channel = (TvLivesEntity.TvLiveItem) channels.getAdapter().getItem(0);
        media(channel.getVideo());
        channels.performItemClick(row, 0, 0);
        ActivityController<DetailTvLiveActivity> tv = Robolectric.buildActivity(DetailTvLiveActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        DetailTvLiveActivity player = tv.get();
        SurfaceView surface = player.findViewById(R.id.surface_tvlive);
        // The next player created gets this index, so players.get(created) is the one the surface
        // callback starts.
        int created = players.size();
        // Robolectric's fake holder never creates a surface, so the callbacks are run by hand
        // before the delayed start fires.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        run(600);
        // The surface's player is released (END) once the delayed start creates its replacement.
        assertEquals(State.END, players.get(created).getState());
        assertEquals(State.STARTED, player(channel.getVideo()).getState());
        // a volume key is left to the system
        assertFalse(player.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));

        // at the end of the programme the day shown (today, not the first date) is loaded again
        ExListViewLoadView list = player.findViewById(R.id.explistview);
        ExpandableListAdapter schedule = list.getExpandableListAdapter();
        waitFor("today's schedule", () -> schedule.getGroupCount() == 1);
        // The object itself is kept, so an identity change shows a reload even though the name
        // stays the same.
        Object shown = schedule.getChild(0, 2);
        long now = System.currentTimeMillis();
        // End one second ahead; run(1000) reaches it.
        player.startTimer(now / 1000 + 1, now, 0, 0);
        run(1000);
        // A new object at the same position means today's schedule was fetched again rather than
        // dates.get(0).
        waitFor("today's schedule again", () -> schedule.getChild(0, 2) != shown);
        assertEquals(((TvLivesDetailEntity.ContentItem) shown).getName(), ((TvLivesDetailEntity.ContentItem) schedule.getChild(0, 2)).getName());

        // the day before fails to load; the next pull loads it
        String host = APIRequestService.API_HOST;
        // The requests go to a path the server does not answer correctly, so the pull fails; the
        // host is restored before the retry.
        APIRequestService.API_HOST = host + "/down";
        pull(list);
        // The list's first child is the loading header; after a failed load its text returns to
        // the pull prompt.
        TextView header = list.getChildAt(0).findViewById(R.id.tv_exlist_load);
        waitFor("the failed load", () -> player.getString(R.string.tv_pull_refresh).equals(header.getText().toString()));
        APIRequestService.API_HOST = host;
        pull(list);
        waitFor("yesterday's schedule", () -> schedule.getGroupCount() == 2);
        assertEquals(channel.getDate().get(channel.getCurrent_date() - 1), schedule.getGroup(0));

        // leaving while a recording plays leaves nothing running on the main thread
        TvLivesDetailEntity.ContentItem recording = (TvLivesDetailEntity.ContentItem) schedule.getChild(0, 3);
        media(recording.getVideo().getSd());
        tap(list, 0, 3);
        // Leaving right after the tap, while the recording's delayed start and timer may still be
        // pending.
        tv.pause().stop().destroy();
        run(2000);
        // A zero next-task time means no task is left on the main looper after destroy.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());

        // without a channel the player closes
        ActivityController<DetailTvLiveActivity> none = Robolectric.buildActivity(DetailTvLiveActivity.class, new Intent(home, DetailTvLiveActivity.class)).create();
        assertTrue(none.get().isFinishing());
        none.destroy();
    }

    @Test
    public void albumsPlayAudioAndVideo() throws Exception {
        HomeAppTabActivity home = openMediaMenu();
        // Opens the second media channel, found by its label, and lets the tab switch run.
        withText(home.getWindow().getDecorView(), "广播").performClick();
        run(0);
        GridView grid = home.findViewById(R.id.gv_albums);
        waitFor("the album streams", () -> grid.getAdapter().getCount() == 5);
        // AlbumsFragment's startService is only recorded by Robolectric, so the helper runs the
        // service for the screen to bind to.
        startAudioService();
        View decor = home.getWindow().getDecorView();
        waitFor("the first station shown", () -> "FM 90.6".equals(text(decor, R.id.iv_audio_title)));

        // the audio station plays with its disc turning, pauses and resumes
        AlbumAVEntity station = (AlbumAVEntity) grid.getAdapter().getItem(0);
        media(station.play_url);
        ImageView play = home.findViewById(R.id.iv_audio_pause);
        play.performClick();
        run(0);
        ShadowMediaPlayer audio = player(station.play_url);
        assertEquals(State.STARTED, audio.getState());
        // The disc's rotation is a PausableRotateAnimation; pausing the audio pauses the animation
        // instead of removing it.
        PausableRotateAnimation disc = (PausableRotateAnimation) home.findViewById(R.id.iv_audio_turnbg).getAnimation();
        assertNotNull(disc);
        assertFalse(disc.isPause());
        play.performClick();
        run(0);
        assertEquals(State.PAUSED, audio.getState());
        assertTrue(disc.isPause());
        play.performClick();
        run(0);
        assertEquals(State.STARTED, audio.getState());
        assertFalse(disc.isPause());

        // choosing a video stream stops the audio; the video plays in place
        AlbumAVEntity tv = (AlbumAVEntity) grid.getAdapter().getItem(2);
        // Item 2 is a video stream; choosing it releases the audio player (END) and swaps the
        // audio panel for the video area.
        grid.performItemClick(null, 2, 2);
        run(0);
        assertEquals(State.END, audio.getState());
        assertEquals(View.GONE, home.findViewById(R.id.rl__audio).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.view_albums_videolive).getVisibility());
        media(tv.play_url);
        home.findViewById(R.id.iv_videopause).performClick();
        run(0);
        ShadowMediaPlayer video = player(tv.play_url);
        assertEquals(State.STARTED, video.getState());
        // Once started, the buffering overlay is hidden with INVISIBLE.
        assertEquals(View.INVISIBLE, home.findViewById(R.id.rl_sfv_buffering).getVisibility());

        // choosing the station off the air stops the video; its stream fails to load and it says so
        AlbumAVEntity offAir = (AlbumAVEntity) grid.getAdapter().getItem(4);
        // Choosing an audio item stops the video player (STOPPED, not released) and shows that
        // station's title.
        grid.performItemClick(null, 4, 4);
        run(0);
        assertEquals(State.STOPPED, video.getState());
        assertEquals("FM 97.1", text(decor, R.id.iv_audio_title));
        media(offAir.play_url);
        play.performClick();
        run(0);
        // Ends the off-air stream's endless preparation with an IO error, which the service
        // reports as a toast.
        failLoading();
        run(0);
        assertEquals(home.getString(R.string.stateError), ShadowToast.getTextOfLatestToast());
    }

    /** From the launcher: the Find tab, then the media menu (its first channel is TV, the second the albums). */
    private HomeAppTabActivity openMediaMenu() {
        // The fourth tab holds the menu list; its item 0 opens the media screen, given 100 ms to
        // load.
        HomeAppTabActivity home = startApp(HomeAppTabActivity.class);
        ViewGroup tabs = home.findViewById(R.id.hometab_itemgroup);
        tabs.getChildAt(3).performClick();
        run(0);
        ListView menus = home.findViewById(R.id.find_listview);
        menus.performItemClick(null, 0, 0);
        run(100);
        return home;
    }

    /** Runs the audio service AlbumsFragment started, as the system would. */
    private void startAudioService() {
        // Searches the services recorded as started and runs the first AudioPlayerService through
        // create and onStartCommand with flags 0 and startId 1; throws if none was started.
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices()) {
            if (AudioPlayerService.class.getName().equals(intent.getComponent().getClassName())) {
                Robolectric.buildService(AudioPlayerService.class, intent).create().startCommand(0, 1);
                return;
            }
        }
        throw new AssertionError("the audio service was not started");
    }

    /** The media framework's part: a stream the stand-in serves prepares (its WAV's length), others hang. */
    private void media(String url) throws Exception {
        // Any URL that does not answer 200 keeps duration 0 and preparation delay -1, which leaves
        // its player in PREPARING indefinitely.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        MediaInfo info = new MediaInfo(0, -1);
        if (connection.getResponseCode() == 200) {
            try (InputStream in = connection.getInputStream()) {
                byte[] wav = in.readAllBytes();
                // Reads the byte rate at offset 28 of the canonical WAV header; the data follows
                // the 44-byte header.
                int byteRate = ByteBuffer.wrap(wav, 28, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
                // Duration in ms, computed in long to avoid overflow: 96044 bytes at 16000 bytes/s
                // give (96044 - 44) * 1000 / 16000 = 6000 ms. Delay 0 lets preparation finish at
                // once.
                info = new MediaInfo((int) ((wav.length - 44) * 1000L / byteRate), 0);
            }
        }
        // Keyed by data source, so every player later given this URL gets this info.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), info);
    }

    /** The framework's IO error to a player preparing a stream it could not load. */
    private void failLoading() {
        // Iterates over a copy because the error handlers may create players, which the create
        // listener appends to players.
        for (ShadowMediaPlayer p : new ArrayList<>(players)) {
            // Only players stuck preparing, that is, streams media() could not fetch, receive the
            // error.
            if (p.getState() == State.PREPARING && p.getMediaInfo().getPreparationDelay() < 0) {
                p.invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
            }
        }
    }

    private ShadowMediaPlayer player(String url) {
        // Searches newest first, so a stream played more than once yields its latest player; an
        // AssertionError is thrown if no player used the URL.
        for (int i = players.size() - 1; i >= 0; i--) {
            if (DataSource.toDataSource(url).equals(players.get(i).getDataSource())) return players.get(i);
        }
        throw new AssertionError("nothing played " + url);
    }

    /** The name of the one programme of the group marked as playing. */
    private static String markedProgramme(ExListViewLoadView list, int group) {
        // Rebuilds each child row and compares its state text with the playing label; fails if two
        // rows are marked, returns null if none is.
        ExpandableListAdapter schedule = list.getExpandableListAdapter();
        String marked = null;
        for (int i = 0; i < schedule.getChildrenCount(group); i++) {
            View row = schedule.getChildView(group, i, false, null, list);
            if (list.getContext().getString(R.string.tv_state_playing).equals(text(row, R.id.tv_tvchild_state))) {
                assertEquals("one marked programme", null, marked);
                marked = text(row, R.id.tv_tvchild_name);
            }
        }
        return marked;
    }

    private static void tap(ExListViewLoadView list, int group, int child) {
        // Converts group and child to the flat position ExpandableListView expects, then gives
        // delayed starts 600 ms.
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), 0);
        run(600);
    }

    /** A finger pulling the list down from its top. */
    private static void pull(ListView list) {
        // All events share one timestamp; the finger goes down near the top at y = 5 and moves in
        // 40 px steps from 45 to 405 before lifting, far enough to trigger the list's pull.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 5, 0));
        for (int y = 45; y <= 405; y += 40) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 405, 0));
        run(100);
    }

    /** Scrolls the list to its last programme (the footer after it can't be selected). */
    private static void toEnd(ListView list) {
        list.setSelection(list.getCount() - 2);
        run(100);
    }

    /** Runs the main looper, its clock going on by ms. */
    private static void run(long ms) {
        // idleFor advances the clock by ms and runs every task that falls due; run(0) runs only
        // tasks already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static String text(View root, int id) {
        // Throws if the id is absent under root or is not a TextView.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static View withText(View view, String text) {
        // Depth-first search returning the first match in child order, or null when no view has
        // exactly this text.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
