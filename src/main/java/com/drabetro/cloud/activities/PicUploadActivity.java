/*
 * Picks photos for the JS bridge in one of two modes chosen at launch. In camera mode the camera
 * opens at once with a file name built from the clock; onActivityResult then sends the new photo's
 * path, or nothing, and closes. Otherwise a background scan collects every image path through
 * PicGalleryActivity.queryAlbums and shows them all in one grid. Taps toggle entries in
 * selectPhotos within max, and submit sends that list. In both modes the paths reach
 * JsSdk.callbackHandler as a PICTURE_SEND message before the screen closes.
 */
package com.drabetro.cloud.activities;

import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.drabetro.cloud.adapters.PicUploadAdapter;
import com.drabetro.cloud.base.ActivityUtils;
import com.drabetro.cloud.base.AppConfig;
import com.drabetro.cloud.base.BaseActivity;
import com.drabetro.cloud.fragments.PicItemFragment;
import com.drabetro.cloud.jssdk.JsSdk;
import com.cmstopcloud.librarys.utils.BgTool;
import com.cmstopcloud.librarys.utils.MediaUtils;

import java.util.ArrayList;
import java.util.List;

import org.cjyun.enshifabu.R;

/**
 * JS 桥的选图：拍照（"isCamera"），或在设备的全部照片中选最多 "max" 张；
 * 选好的路径交给 JsSdk.callbackHandler（what 202）去上传。
 */
public class PicUploadActivity extends BaseActivity {

    /**
     * onActivityResult matches this code to recognise the camera's reply.
     */
    private static final int REQUEST_CAMERA_CODE = 103;

    private boolean isCamera;
    private int max;
    /**
     * Kept from startCamera until onActivityResult so the saved file's path can be rebuilt. It is
     * the current millisecond time followed by ".jpg".
     */
    private String photoName;
    private TextView tv_submit;
    private PicUploadAdapter adapter;
    /**
     * Replaced as a whole by the scan result on the UI thread; the grid callback indexes into it,
     * so tap positions match the list given to the adapter.
     */
    private List<String> photos = new ArrayList<String>();
    private ArrayList<String> selectPhotos = new ArrayList<String>();

    @Override
    protected int getLayoutId() {
        // Reuses the gallery layout; initView hides its album list and shows the grid instead.
        return R.layout.aty_pic_gallery;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        isCamera = getIntent().getBooleanExtra("isCamera", false);
        max = getIntent().getIntExtra("max", 9);
    }

    @Override
    protected void initView() {
        findView(R.id.title_layout).setBackgroundColor(ActivityUtils.getThemeColor(this));
        TextView tv_back = findView(R.id.back_text);
        BgTool.setTextBgIcon(this, tv_back, R.string.txicon_top_back_48);
        tv_back.setOnClickListener(this);
        ((TextView) findView(R.id.title_text)).setText(R.string.media_gallery);
        tv_submit = findView(R.id.picgallery_submit);
        tv_submit.setOnClickListener(this);
        findView(R.id.picgallery_listview).setVisibility(View.GONE);
        GridView gridView = findView(R.id.picgallery_gridview);
        gridView.setVisibility(View.VISIBLE);
        adapter = new PicUploadAdapter();
        gridView.setAdapter(adapter);
    }

    @Override
    protected void afterViewInit() {
        refreshSubmit();
        if (isCamera) {
            // In camera mode the gallery scan never runs.
            photoName = System.currentTimeMillis() + ".jpg";
            MediaUtils.startCamera(this, REQUEST_CAMERA_CODE, photoName);
            return;
        }
        new Thread() {
            @Override
            public void run() {
                final List<String> all = new ArrayList<String>();
                // Only the all list is used: it collects every image path across all albums,
                // newest first. The returned groups are ignored.
                PicGalleryActivity.queryAlbums(activity, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, all);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        photos = all;
                        // The adapter is given this same selectPhotos list object, the one that
                        // selectPhoto changes.
                        adapter.setList(activity, photos, selectPhotos, new PicItemFragment.OnItemSelectLinstener() {
                            @Override
                            public void onSelect(int index) {
                                selectPhoto(photos.get(index));
                            }
                        });
                    }
                });
            }
        }.start();
    }

    private void selectPhoto(String path) {
        if (selectPhotos.contains(path)) {
            selectPhotos.remove(path);
        } else if (selectPhotos.size() >= max) {
            Toast.makeText(this, getString(R.string.media_pic_max, max), Toast.LENGTH_SHORT).show();
        } else {
            selectPhotos.add(path);
        }
        refreshSubmit();
    }

    private void refreshSubmit() {
        tv_submit.setText(getString(R.string.media_submit_count, selectPhotos.size(), max));
    }

    /** 把路径交给 JsSdk 上传；没有选择时只退出 */
    private void sendPhotos(ArrayList<String> paths) {
        // An empty list sends no message, so a cancelled shot or a submit with nothing chosen only
        // closes the screen.
        if (!paths.isEmpty()) {
            JsSdk.callbackHandler.obtainMessage(JsSdk.PICTURE_SEND, paths).sendToTarget();
        }
        finishActi(this, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CAMERA_CODE) {
            ArrayList<String> paths = new ArrayList<String>();
            // When the camera is cancelled the list stays empty, and sendPhotos only closes.
            if (resultCode == RESULT_OK) {
                // The path is built from the same photoName that was handed to startCamera, placed
                // under AppConfig.IMAGE_FLODER_PATH.
                String path = AppConfig.IMAGE_FLODER_PATH + photoName;
                MediaUtils.afterCamera(this, path);
                paths.add(path);
            }
            sendPhotos(paths);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back closes without sending anything, unlike submit.
            finishActi(this, 1);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_text:
                finishActi(this, 1);
                break;
            case R.id.picgallery_submit:
                sendPhotos(selectPhotos);
                break;
        }
    }
}
