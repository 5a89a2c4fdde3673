/*
 * Produces one video for the caller, either freshly recorded or picked from device storage. In
 * record mode, afterViewInit launches the camera intent and onActivityResult turns the returned
 * URI into a path. Otherwise a background thread groups the videos by album and fills the album
 * list. Tapping an album switches to its grid, and tapping a grid item sets the shared selected
 * field. Both routes build a VideoEntity with createVideoEntity and end in sendVideo, which either
 * returns it as an intent result or posts it to JsSdk.callbackHandler.
 */
package com.drabetro.cloud.activities;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.drabetro.cloud.adapters.VideoGroupAdapter;
import com.drabetro.cloud.adapters.VideoItemAdapter;
import com.drabetro.cloud.base.ActivityUtils;
import com.drabetro.cloud.base.BaseActivity;
import com.drabetro.cloud.jssdk.JsSdk;
import com.cmstopcloud.librarys.utils.BgTool;

import java.util.ArrayList;
import java.util.List;

import org.cjyun.enshifabu.R;

/**
 * 选视频："isRecord" 时用相机应用拍摄，否则在设备的视频库（按目录分组）中选一个。
 * 带 "isFromNewsBrokeEdit" 时 RESULT_OK 返回 "path"、"bitmap"（第一帧）、"duration"（毫秒），
 * 否则把 VideoEntity 交给 JsSdk.callbackHandler（what 204）去上传。
 */
public class VideoUploadActivity extends BaseActivity {

    /**
     * Marks the camera result in onActivityResult.
     */
    private static final int REQUEST_RECORD_CODE = 101;
    /** 第一帧缩成的缩略图边长（经 Intent 传回，不能太大） */
    private static final int THUMB_SIZE = 240;

    private boolean isRecord;
    private boolean isFromNewsBrokeEdit;
    private TextView tv_title;
    private ListView lv_group;
    private GridView gv_video;
    private VideoGroupAdapter groupAdapter;
    private VideoItemAdapter itemAdapter;
    /**
     * Kept while switching between albums: each album's grid adapter receives it so it can mark
     * it, and the submit button sends it. It stays null until a grid item is tapped.
     */
    private VideoEntity selected;

    @Override
    protected int getLayoutId() {
        // Reuses the picture gallery layout, which supplies the list, grid and submit ids.
        return R.layout.aty_pic_gallery;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        isRecord = getIntent().getBooleanExtra("isRecord", false);
        isFromNewsBrokeEdit = getIntent().getBooleanExtra("isFromNewsBrokeEdit", false);
    }

    @Override
    protected void initView() {
        findView(R.id.title_layout).setBackgroundColor(ActivityUtils.getThemeColor(this));
        TextView tv_back = findView(R.id.back_text);
        BgTool.setTextBgIcon(this, tv_back, R.string.txicon_top_back_48);
        tv_back.setOnClickListener(this);
        tv_title = findView(R.id.title_text);
        tv_title.setText(R.string.media_video_gallery);
        findView(R.id.picgallery_submit).setOnClickListener(this);
        lv_group = findView(R.id.picgallery_listview);
        groupAdapter = new VideoGroupAdapter();
        lv_group.setAdapter(groupAdapter);
        lv_group.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Showing the grid hides the album list; back() undoes this by checking which of
                // the two is visible.
                VideoGalleryEntity group = groupAdapter.getItem(position);
                tv_title.setText(group.getName());
                itemAdapter.setList(activity, group.getVideos(), selected);
                lv_group.setVisibility(View.GONE);
                gv_video.setVisibility(View.VISIBLE);
            }
        });
        gv_video = findView(R.id.picgallery_gridview);
        itemAdapter = new VideoItemAdapter();
        gv_video.setAdapter(itemAdapter);
        gv_video.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selected = itemAdapter.getItem(position);
                itemAdapter.setVideoEntity(selected);
            }
        });
    }

    @Override
    protected void afterViewInit() {
        if (isRecord) {
            startActivityForResult(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), REQUEST_RECORD_CODE);
            // Record mode returns here, so the album scan never runs and the list stays empty.
            return;
        }
        // Frames and durations for every file are read off the main thread. The adapter is updated
        // only back on the UI thread, through runOnUiThread.
        new Thread() {
            @Override
            public void run() {
                final List<VideoGalleryEntity> groups = new ArrayList<VideoGalleryEntity>();
                // Each album from PicGalleryActivity.queryAlbums becomes one group, with one
                // entity per path in the order the paths are given.
                for (PicGalleryActivity.PicGalleryEntity album : PicGalleryActivity.queryAlbums(activity, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null)) {
                    VideoGalleryEntity group = new VideoGalleryEntity(album.getName());
                    for (String path : album.getPaths()) {
                        group.videos.add(createVideoEntity(path));
                    }
                    groups.add(group);
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        groupAdapter.setList(activity, groups);
                    }
                });
            }
        }.start();
    }

    /** 路径、第一帧的缩略图和时长（毫秒）；读不到的项留空 */
    private static VideoEntity createVideoEntity(String path) {
        VideoEntity entity = new VideoEntity();
        entity.setPath(path);
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            // Takes a frame near time 0, snapped to a sync frame; OPTION_CLOSEST_SYNC avoids
            // decoding up to an exact time.
            Bitmap frame = retriever.getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
            if (frame != null) {
                // OPTIONS_RECYCLE_INPUT recycles the full-size frame once the square thumbnail is
                // made, so only the THUMB_SIZE by THUMB_SIZE bitmap is kept.
                entity.setBitmap(ThumbnailUtils.extractThumbnail(frame, THUMB_SIZE, THUMB_SIZE, ThumbnailUtils.OPTIONS_RECYCLE_INPUT));
            }
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (duration != null) {
                // The duration metadata is a decimal string of milliseconds; for example, "15320"
                // becomes 15320L.
                entity.setDuration(Long.parseLong(duration));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            try {
                // Released in finally so the retriever is freed on both the success and failure
                // paths.
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return entity;
    }

    /** 相机应用返回的视频地址（MediaStore 的 content 地址或文件地址）对应的路径 */
    private String getVideoPath(Uri uri) {
        // A file URI already carries the path. Any other URI is looked up through the content
        // resolver.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        // Reads the DATA column of the first row. The method returns null when the query gives no
        // cursor or no rows.
        Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
            cursor.close();
        }
        return path;
    }

    private void sendVideo(VideoEntity entity) {
        if (isFromNewsBrokeEdit) {
            Intent intent = new Intent();
            intent.putExtra("path", entity.getPath());
            // Bitmap is Parcelable, so it can travel as an intent extra; the duration goes as a
            // long in milliseconds.
            intent.putExtra("bitmap", entity.getBitmap());
            intent.putExtra("duration", entity.getDuration());
            setResult(RESULT_OK, intent);
        } else {
            // VIDEO_SEND carries the entity as the message object. No activity result is set on
            // this path.
            JsSdk.callbackHandler.obtainMessage(JsSdk.VIDEO_SEND, entity).sendToTarget();
        }
        finishActi(this, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_RECORD_CODE) {
            // A cancelled recording, missing data or a path that cannot be found all end in
            // finishing without a video.
            String path = resultCode == RESULT_OK && data != null && data.getData() != null ? getVideoPath(data.getData()) : null;
            if (path != null) {
                sendVideo(createVideoEntity(path));
            } else {
                finishActi(this, 1);
            }
        }
    }

    /** 在某个目录里时回到目录列表，否则不带结果退出 */
    private void back() {
        // A visible grid means an album is open. The first back returns to the album list and
        // restores the title; a second back leaves the page.
        if (gv_video.getVisibility() == View.VISIBLE) {
            gv_video.setVisibility(View.GONE);
            lv_group.setVisibility(View.VISIBLE);
            tv_title.setText(R.string.media_video_gallery);
        } else {
            finishActi(this, 1);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The key goes through back(), so it first leaves an open album instead of closing the
        // page.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_text:
                back();
                break;
            case R.id.picgallery_submit:
                // Submit does nothing until a video is chosen.
                if (selected != null) {
                    sendVideo(selected);
                }
                break;
        }
    }

    /**
     * 一个视频：路径、第一帧缩略图、时长（毫秒）
     */
    public static class VideoEntity {
        private String path;
        private Bitmap bitmap;
        private long duration;

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        public void setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        public long getDuration() {
            return duration;
        }

        public void setDuration(long duration) {
            this.duration = duration;
        }
    }

    /**
     * 一个视频目录：名称和其中的视频，第一个视频的缩略图作封面
     */
    public static class VideoGalleryEntity {
        private String name;
        private List<VideoEntity> videos = new ArrayList<VideoEntity>();

        public VideoGalleryEntity(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public List<VideoEntity> getVideos() {
            return videos;
        }

        public Bitmap getBitmap() {
            // Serves as the album cover. It is null for an empty album or when the first video
            // produced no thumbnail.
            return videos.isEmpty() ? null : videos.get(0).getBitmap();
        }
    }
}
