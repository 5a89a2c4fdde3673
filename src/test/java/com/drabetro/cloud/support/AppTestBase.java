/*
 * Robolectric base for the app's UI tests: before each test it replaces the default EventBus,
 * fixes ANDROID_ID and starts an ApiStandInServer on loopback, pointing APIRequestService.API_HOST
 * at it, and serveChanged restarts that server on edited copies of its data. startApp builds
 * SplashActivity, waits for it to finish and builds the home activity from the intent it sent. The
 * static helpers find views by their shown text, click rows, drag lists and answer dialogs.
 * Network answers come on other threads, so waitFor and settle alternate looper runs with real
 * sleeps.
 */
package com.drabetro.cloud.support;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cmstopcloud.librarys.views.refresh.PullToRefreshListView;

import com.drabetro.cloud.activities.SplashActivity;
import com.drabetro.cloud.https.APIRequestService;
import com.drabetro.standin.ApiStandInServer;

import org.cjyun.enshifabu.R;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Starts the API stand-in on a loopback port, points the app at it, and starts the app from its launcher.
 */
public abstract class AppTestBase {
    protected ApiStandInServer server;

    @Before
    public void startServer() throws Exception {
        // screens of an earlier test stay subscribed to the default EventBus: start each test with a new one
        java.lang.reflect.Field bus = de.greenrobot.event.EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        // The field is static, so the target is null; once it is cleared, the next
        // EventBus.getDefault() builds a bus with no subscribers left from earlier tests.
        bus.set(null, null);
        // a device has an id: the quick login knows the device by it
        android.provider.Settings.Secure.putString(org.robolectric.RuntimeEnvironment.getApplication().getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID, "5f3a9c21d07e4b68");
        server = ApiStandInServer.start(0);
        // API_HOST is static and outlives the test, so every test sets it again from the port this
        // server took.
        APIRequestService.API_HOST = "http://127.0.0.1:" + server.getPort();
    }

    @After
    public void stopServer() {
        // Still null when start threw, leaving nothing to stop.
        if (server != null) server.stop();
    }

    /** Restarts the stand-in on a copy of its data, each change {file, regex, replacement} made at every match. */
    public void serveChanged(String[]... changes) throws Exception {
        java.io.File data = java.nio.file.Files.createTempDirectory("standin-data").toFile();
        // The relative path is resolved against the working directory; only plain files are
        // copied, never subdirectories.
        for (java.io.File f : new java.io.File("stubs/standin-data").listFiles()) {
            if (f.isFile()) java.nio.file.Files.copy(f.toPath(), new java.io.File(data, f.getName()).toPath());
        }
        for (String[] c : changes) {
            java.nio.file.Path file = new java.io.File(data, c[0] + ".json").toPath();
            // Changes run in order on the copy, with c[0] naming the file without .json;
            // {"config", "\"x\":1", "\"x\":0"} turns every "x":1 in config.json into "x":0, and $
            // or \ in c[2] are special to replaceAll.
            java.nio.file.Files.write(file, new String(java.nio.file.Files.readAllBytes(file), "UTF-8").replaceAll(c[1], c[2]).getBytes("UTF-8"));
        }
        server.stop();
        server = ApiStandInServer.start(0, data);
        // The new server may take another port, so API_HOST is written again.
        APIRequestService.API_HOST = "http://127.0.0.1:" + server.getPort();
    }

    /** Runs the main looper, its clock moving with real time, until the condition holds (network answers come from other threads). */
    public static void waitFor(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (System.currentTimeMillis() < end) {
                // Each round moves the looper's clock 20 ms and runs what falls due, then sleeps
                // 20 ms for real so network threads can post; the 15 s cap is wall-clock time.
                Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                if (Boolean.TRUE.equals(condition.call())) return;
                Thread.sleep(20);
            }
        } catch (Exception e) {
            // A throwing condition or an interrupted sleep ends the wait at once.
            throw new AssertionError(what, e);
        }
        fail("timed out waiting for " + what);
    }

    /** Lets the looper and the network run for a while. */
    public static void settle(long millis) {
        // Never stops early: it always runs for the whole time given, and an interrupt only cuts
        // one sleep short.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try { Thread.sleep(20); } catch (InterruptedException ignored) { }
        }
    }

    /** The activity that the given one started last, created and resumed. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        // Robolectric removes the intent from its record, so each started activity can be taken
        // only once.
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started from " + from, intent);
        // type is built whatever class the intent names, so it must match what was really started.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The texts of the shown TextViews under a view, in layout order, one per line. */
    public static String screenText(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // isShown is false when the view or any ancestor is hidden, so a hidden subtree adds
        // nothing.
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            // Parent before children: a row with title "A" and time "B" gives "A\nB\n".
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /** The launcher, then the home tabs it opens once the start config and menus have come. */
    public <T extends Activity> T startApp(Class<T> homeType) {
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor("the launcher to open the home", new Callable<Boolean>() {
            public Boolean call() { return splash.isFinishing(); }
        });
        return next(splash, homeType);
    }

    // ---- finding and driving the views of a channel page (news tips, consult) ----

    public static TextView findText(View v, String text) {
        // Only the whole, case-sensitive text of a shown view matches; the first one found
        // depth-first wins.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString()) && v.isShown()) return (TextView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TextView t = findText(((ViewGroup) v).getChildAt(i), text);
            if (t != null) return t;
        }
        return null;
    }

    /** The channel page (list, tabs and "+") that shows the given text, once it does. */
    public static View page(final Activity home, final String text) {
        waitFor(text, () -> findText(home.getWindow().getDecorView(), text) != null);
        View v = findText(home.getWindow().getDecorView(), text);
        while (v.findViewById(R.id.tab_icselect) == null) v = (View) v.getParent();
        return v;
    }

    public static ListView list(View page) {
        return ((PullToRefreshListView) page.findViewById(R.id.searchnews_listview)).getRefreshableView();
    }

    public static void clickRow(final ListView lv, final int position) {
        lv.setSelection(position);
        waitFor("row " + position, () -> position >= lv.getFirstVisiblePosition() && position <= lv.getLastVisiblePosition());
        // Only visible rows have children, so position 5 with row 3 first visible is child 2.
        lv.performItemClick(lv.getChildAt(position - lv.getFirstVisiblePosition()), position, 0);
    }

    /** A finger dragging the list down from its top and letting go. */
    public static void pullDown(View ptr) {
        long t = SystemClock.uptimeMillis();
        // At x=100: down at y=10, a short move to 40, a long one to 300, then up, 10 ms apart and
        // sharing one down time.
        int[] ys = {10, 40, 300, 300}, actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 4; i++) ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, actions[i], 100, ys[i], 0));
    }

    public static void clickPositive() {
        // Gives a dialog posted through the looper time to show before the latest one is taken.
        settle(100);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(d.isShowing());
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    public static void chooseOption(int which) {
        settle(100);
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
    }

    /** The stand-in serves the media at a url the app plays: 200, with a body of media (its generated WAV). */
    public static void assertServed(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(url, 200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            // A WAV body begins with the ASCII bytes RIFF, so only four bytes are read.
            assertEquals("RIFF", new String(in.readNBytes(4), "US-ASCII"));
        }
    }

    public static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
