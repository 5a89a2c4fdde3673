/*
 * Exercises the news-tip editor's photo, video and voice flows under Robolectric. FakeMediaStore,
 * registered under MediaStore's authority, lists files that the tests write to external storage;
 * the folder a file sits in becomes its album. MicShadow overrides MediaRecorder.stop so that
 * every recorded segment leaves a file of known size. Child takes the editor's next
 * startActivityForResult request, builds that screen, and back() passes its result to the editor,
 * since Robolectric does not deliver results by itself. click and tap idle the main looper after
 * each action, so posted work runs before the asserts.
 */
package com.drabetro.cloud;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabetro.cloud.activities.AudioRecordActivity;
import com.drabetro.cloud.activities.PicGalleryActivity;
import com.drabetro.cloud.activities.PicPreviewActivity;
import com.drabetro.cloud.activities.VideoUploadActivity;
import com.drabetro.cloud.activities.broken.NewsBrokeAudioActivity;
import com.drabetro.cloud.activities.broken.NewsBrokeEditActivity;
import com.drabetro.cloud.support.AppTestBase;

import org.cjyun.enshifabu.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The news-tip editor's media: photos from the gallery, preview and remove, a video, a voice clip. */
@RunWith(RobolectricTestRunner.class)
public class MediaTest extends AppTestBase {

    /** The device's media store: the photos and videos the test puts there. */
    public static class FakeMediaStore extends ContentProvider {
        /**
         * Tests add paths to these lists after the provider is registered. Each query reads them
         * fresh.
         */
        final List<String> images = new ArrayList<>(), videos = new ArrayList<>();

        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(projection);
            // A URI whose path contains "/video/" lists videos; every other URI lists images.
            for (String path : uri.getPath().contains("/video/") ? videos : images) {
                Object[] row = new Object[projection.length];
                for (int i = 0; i < row.length; i++) {
                    // Only the DATA column is filled and all other requested columns are null. A
                    // query that omits DATA gets rows of nulls.
                    row[i] = MediaStore.MediaColumns.DATA.equals(projection[i]) ? path : null;
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        /**
         * Type lookups and writes do nothing, so the screens under test can only read the store.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** The microphone: each recorded segment is an AMR header and FRAME bytes of frames. */
    @Implements(MediaRecorder.class)
    public static class MicShadow extends ShadowMediaRecorder {
        /**
         * The number of audio bytes per segment. The voice test expects 6 + 2 * FRAME bytes for
         * two segments joined.
         */
        static final int FRAME = 320;

        @Implementation
        protected void stop() {
            // The parent stop runs first so the shadow's state is updated. Then a file is written
            // at the recorder's output path: the 6-byte "#!AMR\n" header and FRAME zero bytes.
            super.stop();
            try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
                out.write("#!AMR\n".getBytes());
                out.write(new byte[FRAME]);
            } catch (IOException e) {
                // An IOException becomes an AssertionError, so the test fails here instead of
                // going on without the file.
                throw new AssertionError(e);
            }
        }
    }

    private FakeMediaStore store() {
        // Registered under MediaStore.AUTHORITY, so the screens' media queries reach this
        // provider.
        return Robolectric.setupContentProvider(FakeMediaStore.class, MediaStore.AUTHORITY);
    }

    /** A real file in a folder of the device's storage (the folder is the album). */
    private static String file(String folder, String name, Bitmap png) throws IOException {
        // The folder under external storage is the album: for "DCIM/Camera" the gallery shows
        // "Camera".
        File dir = new File(Environment.getExternalStorageDirectory(), folder);
        dir.mkdirs();
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            // A bitmap is stored as full-quality PNG. With null, 64 zero bytes are written, as for
            // the video, whose frame and length come from ShadowMediaMetadataRetriever.
            if (png != null) png.compress(Bitmap.CompressFormat.PNG, 100, out);
            else out.write(new byte[64]);
        }
        return f.getPath();
    }

    /** The editor as NewsBrokeSelectAty opens it. */
    private static NewsBrokeEditActivity editor(int fromType, String flag) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsBrokeEditActivity.class);
        // In these tests fromType is 1 for photos, 2 for voice and 3 for video. The optional flag
        // extra is set to false, as isCamera false opens the gallery rather than the camera.
        intent.putExtra("fromType", fromType);
        if (flag != null) intent.putExtra(flag, false);
        return Robolectric.buildActivity(NewsBrokeEditActivity.class, intent).setup().get();
    }

    /** Opens the screen the editor asked for; back() hands that screen's result to the editor. */
    private static class Child<T extends Activity> {
        final Activity parent; final IntentForResult request; final ActivityController<T> controller; final T screen;

        Child(Activity parent, Class<T> type) {
            this.parent = parent;
            // The request is taken off the queue, and assertNotNull fails if the editor asked for
            // no screen.
            request = shadowOf(parent).getNextStartedActivityForResult();
            assertNotNull(request);
            // setup() runs the screen through create, start and resume.
            controller = Robolectric.buildActivity(type, request.intent).setup();
            screen = controller.get();
        }

        Intent back() {
            // The screen must have finished itself before its result is handed back.
            assertTrue(screen.isFinishing());
            Intent result = shadowOf(screen).getResultIntent();
            // The result goes back under the original request intent. Idling then runs whatever
            // the editor posts in response.
            shadowOf(parent).receiveResult(request.intent, shadowOf(screen).getResultCode(), result);
            idle();
            return result;
        }
    }

    /**
     * Runs the tasks already queued on the main looper without moving its clock.
     */
    private static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    private static void click(Activity a, int id) { a.findViewById(id).performClick(); idle(); }

    private static String text(Activity a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }

    /** Opens the album of the list's given row (its title shows the name and count). */
    private static void openAlbum(Activity a, String title) {
        AdapterView<?> list = a.findViewById(R.id.picgallery_listview);
        // The albums load asynchronously, so the list is waited on before row 0 is read.
        waitFor("the albums", () -> list.getAdapter().getCount() > 0);
        View row = list.getAdapter().getView(0, null, list);
        // Row 0's title is asserted, e.g. "Camera（10）" for ten Camera photos against one
        // screenshot, so the right album is opened.
        assertEquals(title, ((TextView) row.findViewById(R.id.item_gallerygroup_title)).getText().toString());
        list.performItemClick(row, 0, 0);
        idle();
    }

    /** Taps the tick of photo i in the album's grid. */
    private static void tick(Activity a, int i) {
        AdapterView<?> grid = a.findViewById(R.id.picitem_gridview);
        // getView builds a fresh row for position i, and clicking its tick reaches the grid's
        // adapter through the listener that row carries.
        grid.getAdapter().getView(i, null, grid).findViewById(R.id.item_picturelist_select).performClick();
        idle();
    }

    @Test
    public void photosFromTheGalleryPreviewRemoveAndMax() throws Exception {
        FakeMediaStore store = store();
        Bitmap png = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        // Ten photos in Camera and one in Screenshots give two albums.
        for (int i = 0; i < 10; i++) store.images.add(file("DCIM/Camera", "p" + i + ".png", png));
        store.images.add(file("Pictures/Screenshots", "s0.png", png));

        NewsBrokeEditActivity edit = editor(1, "isCamera");
        Child<PicGalleryActivity> gallery = new Child<>(edit, PicGalleryActivity.class);
        openAlbum(gallery.screen, "Camera（10）");
        tick(gallery.screen, 0);
        tick(gallery.screen, 1);
        // The submit button shows chosen/limit, with a limit of 9.
        assertEquals("完成(2/9)", text(gallery.screen, R.id.picgallery_submit));
        click(gallery.screen, R.id.picgallery_submit);
        assertEquals(2, gallery.back().getStringArrayListExtra("selectPhotos").size());
        ViewGroup images = edit.findViewById(R.id.newsbrokeedit_image_layout1);
        assertEquals(2, images.getChildCount());

        // preview the second photo and remove it
        click(edit, 301);
        Child<PicPreviewActivity> preview = new Child<>(edit, PicPreviewActivity.class);
        // The preview title shows position/total: 2/2 before the delete and 1/1 after it.
        assertEquals("2/2", text(preview.screen, R.id.title_text));
        click(preview.screen, R.id.picpreview_delete);
        assertEquals("1/1", text(preview.screen, R.id.title_text));
        click(preview.screen, R.id.back_text);
        // Only the first stored photo remains in the returned selection.
        assertEquals(store.images.subList(0, 1), preview.back().getStringArrayListExtra("selectPhotos"));
        assertEquals(1, images.getChildCount());
        assertNull(edit.findViewById(301));

        // with one chosen, eight more fill the nine; a tenth is refused with a message
        click(edit, R.id.newsbrokeedit_image);
        // Item 1 of the editor's image dialog opens the gallery.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        idle();
        Child<PicGalleryActivity> again = new Child<>(edit, PicGalleryActivity.class);
        openAlbum(again.screen, "Camera（10）");
        // The photo already chosen counts, so ticks on photos 1 to 8 bring the total to 9. The
        // tick on photo 9 is refused with a toast, and the counter stays at 9/9.
        for (int i = 1; i <= 9; i++) tick(again.screen, i);
        assertEquals("最多只能选择9张图片", ShadowToast.getTextOfLatestToast());
        assertEquals("完成(9/9)", text(again.screen, R.id.picgallery_submit));
    }

    @Test
    public void videoOfTheDeviceGivesFrameAndLength() throws Exception {
        String path = file("DCIM/Camera", "v0.mp4", null);
        store().videos.add(path);
        Bitmap frame = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.RED);
        // The frame and the "12000" duration are registered for this path, so the picker's
        // metadata reads return them.
        ShadowMediaMetadataRetriever.addFrame(path, 0, frame);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "12000");

        NewsBrokeEditActivity edit = editor(3, "isRecord");
        Child<VideoUploadActivity> picker = new Child<>(edit, VideoUploadActivity.class);
        openAlbum(picker.screen, "Camera（1）");
        AdapterView<?> grid = picker.screen.findViewById(R.id.picgallery_gridview);
        // A video is chosen by clicking its grid item, not a tick.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        click(picker.screen, R.id.picgallery_submit);
        Intent result = picker.back();
        assertEquals(path, result.getStringExtra("path"));
        // The duration comes from the registered metadata.
        assertEquals(12000, result.getLongExtra("duration", 0));

        // The editor's video tile has id 100, and its first child shows the thumbnail.
        ViewGroup tile = edit.findViewById(100);
        Bitmap shown = ((BitmapDrawable) ((ImageView) tile.getChildAt(0)).getDrawable()).getBitmap();
        assertEquals(240, shown.getWidth());
        // A width of 240 and a red centre pixel show that the retrieved frame is what the tile
        // displays.
        assertEquals(Color.RED, shown.getPixel(120, 120));
    }

    @Test
    @Config(shadows = MicShadow.class)
    public void voiceClipWithAPauseIsHeardAndUsed() throws Exception {
        // Every data source is reported as 2000 ms long, which the player's duration then shows.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        NewsBrokeEditActivity edit = editor(2, null);
        Child<AudioRecordActivity> rec = new Child<>(edit, AudioRecordActivity.class);
        AudioManager audio = (AudioManager) rec.screen.getSystemService(Context.AUDIO_SERVICE);
        // The button at the top mutes the music stream while recording.
        click(rec.screen, R.id.feedback_submit_top_layout); // mute while recording
        assertTrue(audio.isStreamMute(AudioManager.STREAM_MUSIC));

        tap(rec.screen, R.id.audio_record_btn, 1300);   // record a second
        tap(rec.screen, R.id.audio_record_btn, 400);    // pause
        tap(rec.screen, R.id.audio_record_btn, 1300);   // go on for another second
        tap(rec.screen, R.id.audio_record_btn, 400);    // pause
        // Two 1.3 s segments with short pauses show as 00:02.
        assertEquals("00:02", text(rec.screen, R.id.audio_centerText));
        tap(rec.screen, R.id.audio_play_btn, 400);      // listen: both segments, joined
        assertEquals(View.VISIBLE, rec.screen.findViewById(R.id.audio_play_Text).getVisibility());
        // The player's shadow is taken now so its data source can be checked after the screen
        // finishes.
        ShadowMediaPlayer player = shadowOf(rec.screen.mediaPlayer);
        assertEquals(2000, rec.screen.mediaPlayer.getDuration());

        tap(rec.screen, R.id.audio_finish_btn, 0);
        // Finishing asks for confirmation through a dialog, and its positive button accepts the
        // clip.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent result = rec.back();
        String path = result.getStringExtra("path");
        // The file that was played is the same file returned to the editor.
        assertEquals(DataSource.toDataSource(path), player.getDataSource());
        // 6 + 2 * 320 = 646 bytes: the two segments joined under a single header.
        assertEquals(6 + 2 * MicShadow.FRAME, new File(path).length());
        assertEquals(2, result.getIntExtra("time", 0));
        // The screen is driven to destroy, after which the music stream must be unmuted.
        rec.controller.pause().stop().destroy();
        assertFalse(audio.isStreamMute(AudioManager.STREAM_MUSIC)); // the screen gone, the music sounds again

        ViewGroup clip = edit.findViewById(200);
        // The clip tile has id 200, and its second child shows the length in seconds.
        assertEquals("2\"", ((TextView) clip.getChildAt(1)).getText().toString());

        // the clip's own screen plays it; turned, it lets its player and its countdown go
        click(edit, 200);
        Child<NewsBrokeAudioActivity> listen = new Child<>(edit, NewsBrokeAudioActivity.class);
        click(listen.screen, R.id.newsbrokeaudio_play);
        // The player is a field of the screen, read by reflection.
        MediaPlayer clipPlayer = ReflectionHelpers.getField(listen.screen, "mediaPlayer");
        assertTrue(clipPlayer.isPlaying());
        // recreate() is the rotation. Then 1.1 s of the looper clock passes, so a countdown left
        // running would tick.
        listen.controller.recreate();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        // END means the old screen released its player.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(clipPlayer).getState());
        // The time shown on the recreated screen is back at the full 2 seconds.
        assertEquals("2\"", text(listen.screen, R.id.newsbrokeaudio_time));
    }

    /** A tap after the recorder's 300 ms guard, then the given time passes on the screen's clock. */
    private static void tap(Activity a, int id, long thenMillis) throws InterruptedException {
        // Real time passes before the tap because the 320 ms sleep is what clears the recorder's
        // 300 ms guard; the looper clock is advanced only afterwards.
        Thread.sleep(320);
        click(a, id);
        // Then the looper clock moves on by the given time, so the screen's timers run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(thenMillis));
    }
}
