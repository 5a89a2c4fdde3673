/*
 * Lets the user pick up to max photos from the device, grouped by folder. afterViewInit runs
 * queryAlbums on a background thread and hands the resulting groups to the list on the UI thread.
 * Tapping a group hides the list and shows a PicItemFragment with that group's paths in the same
 * screen. selectPhotos is the single selection list; the public getSelectPhotos and selectPhoto
 * expose it, and every change ends in refreshSubmit so the submit label stays in step. Back first
 * closes an open album and leaves only when none is open; submit returns the selection with
 * RESULT_OK.
 */
package com.drabetro.cloud.activities;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.drabetro.cloud.adapters.PicGroupAdapter;
import com.drabetro.cloud.base.ActivityUtils;
import com.drabetro.cloud.base.BaseFragmentActivity;
import com.drabetro.cloud.fragments.PicItemFragment;
import com.cmstopcloud.librarys.utils.AnimationUtil;
import com.cmstopcloud.librarys.utils.BgTool;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.cjyun.enshifabu.R;

/**
 * 相册选图：先列出设备上的相册，点开一个相册在 PicItemFragment 中勾选照片，最多 max 张。
 * 传入 "max"、"selectPhotos"（已选的路径），完成时 RESULT_OK 返回 "selectPhotos"。
 */
public class PicGalleryActivity extends BaseFragmentActivity {

    private int max;
    private ArrayList<String> selectPhotos;
    private TextView tv_title;
    private TextView tv_submit;
    private ListView lv_group;
    private PicGroupAdapter groupAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.aty_pic_gallery;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Falls back to 9 when the caller gives no max.
        max = getIntent().getIntExtra("max", 9);
        // Always a non-null list: it starts empty and takes the caller's earlier selection when
        // one is given, so the later contains and size checks never meet null.
        selectPhotos = new ArrayList<String>();
        if (getIntent().getStringArrayListExtra("selectPhotos") != null) {
            selectPhotos.addAll(getIntent().getStringArrayListExtra("selectPhotos"));
        }
    }

    @Override
    protected void initView() {
        findView(R.id.title_layout).setBackgroundColor(ActivityUtils.getThemeColor(this));
        TextView tv_back = findView(R.id.back_text);
        BgTool.setTextBgIcon(this, tv_back, R.string.txicon_top_back_48);
        tv_back.setOnClickListener(this);
        tv_title = findView(R.id.title_text);
        tv_title.setText(R.string.media_gallery);
        tv_submit = findView(R.id.picgallery_submit);
        tv_submit.setOnClickListener(this);
        lv_group = findView(R.id.picgallery_listview);
        groupAdapter = new PicGroupAdapter();
        lv_group.setAdapter(groupAdapter);
        lv_group.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showGroup(groupAdapter.getItem(position));
            }
        });
    }

    @Override
    protected void afterViewInit() {
        // Sets the submit label before the scan starts, so the count shows at once.
        refreshSubmit();
        new Thread() {
            @Override
            public void run() {
                // The cursor query runs off the UI thread, and only the adapter update is posted
                // back, because views may be touched only on the UI thread.
                final List<PicGalleryEntity> groups = queryAlbums(PicGalleryActivity.this, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        groupAdapter.setList(PicGalleryActivity.this, groups);
                    }
                });
            }
        }.start();
    }

    /**
     * 查询 MediaStore 中的图片或视频（新的在前），按所在目录分组，目录名为相册名，组里第一个作封面。
     * all 不为null时按同样的顺序收集全部路径。
     */
    public static List<PicGalleryEntity> queryAlbums(Context context, Uri uri, List<String> all) {
        // A LinkedHashMap keeps groups in the order their first row appears; with rows newest
        // first, albums are ordered by their most recent item.
        Map<String, PicGalleryEntity> groups = new LinkedHashMap<String, PicGalleryEntity>();
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null,
                MediaStore.MediaColumns.DATE_MODIFIED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                // Rows without a path are skipped, and they are not added to all either.
                if (path == null) {
                    continue;
                }
                File dir = new File(path).getParentFile();
                // Groups are keyed by the full parent path, so two folders with the same name in
                // different places stay separate albums. A path with no parent goes under the ""
                // key with an empty name.
                String key = dir == null ? "" : dir.getPath();
                PicGalleryEntity group = groups.get(key);
                if (group == null) {
                    // The first path seen becomes the cover, which is the album's newest item
                    // because rows come newest first.
                    group = new PicGalleryEntity(dir == null ? "" : dir.getName(), path);
                    groups.put(key, group);
                }
                group.paths.add(path);
                if (all != null) {
                    all.add(path);
                }
            }
            // A null cursor skips this block, so the method returns an empty list.
            cursor.close();
        }
        return new ArrayList<PicGalleryEntity>(groups.values());
    }

    private void showGroup(PicGalleryEntity group) {
        tv_title.setText(group.getName());
        lv_group.setVisibility(View.GONE);
        PicItemFragment fragment = new PicItemFragment();
        Bundle args = new Bundle();
        // The fragment receives a copy of the paths, so it cannot change the group's own list.
        args.putStringArrayList("paths", new ArrayList<String>(group.getPaths()));
        fragment.setArguments(args);
        // replace keeps at most one album fragment in picgallery_content; back() relies on this to
        // tell whether an album is open.
        getSupportFragmentManager().beginTransaction().replace(R.id.picgallery_content, fragment).commit();
    }

    public List<String> getSelectPhotos() {
        return selectPhotos;
    }

    /** 选中或取消一张照片；已选满 max 张时不再选中并提示 */
    public void selectPhoto(String path) {
        // A path that is already selected is always removed, even when the list is full. With max
        // 9 and 9 chosen, an unchosen path only brings the toast, while a chosen one is
        // deselected.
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

    /** 在相册里时回到相册列表，否则不带结果退出 */
    private void back() {
        // An album is open exactly when a fragment sits in the content container.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.picgallery_content);
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().remove(fragment).commit();
            lv_group.setVisibility(View.VISIBLE);
            tv_title.setText(R.string.media_gallery);
        } else {
            finish();
            AnimationUtil.setAcitiityAnimation(this, 1);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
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
                Intent intent = new Intent();
                // Returns the whole list, including paths that came in from the caller.
                intent.putStringArrayListExtra("selectPhotos", selectPhotos);
                setResult(RESULT_OK, intent);
                finish();
                AnimationUtil.setAcitiityAnimation(this, 1);
                break;
        }
    }

    /**
     * 相册：名称、封面路径和其中的照片（或视频）路径
     */
    public static class PicGalleryEntity {
        private String name;
        /**
         * Cover path. queryAlbums also adds it to paths right after creating the group, so it is
         * both the cover and the first item.
         */
        private String path;
        private List<String> paths = new ArrayList<String>();

        public PicGalleryEntity(String name, String path) {
            this.name = name;
            this.path = path;
        }

        public String getName() {
            return name;
        }

        public String getPath() {
            return path;
        }

        public List<String> getPaths() {
            return paths;
        }
    }
}
