/*
 * Shows one album's image paths in a grid and forwards each tap to the hosting PicGalleryActivity,
 * which owns the shared selection. The paths come from the arguments in initData, the grid is
 * found in initView, and the adapter is built in afterViewInit once both exist.
 */
package com.drabetro.cloud.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.GridView;

import com.drabetro.cloud.activities.PicGalleryActivity;
import com.drabetro.cloud.adapters.PicItemAdapter;
import com.drabetro.cloud.base.BaseFragment;

import java.util.List;

import org.cjyun.enshifabu.R;

/**
 * 一个相册中的照片（参数 "paths"），勾选交给 PicGalleryActivity。
 */
public class PicItemFragment extends BaseFragment {

    /** 勾选或取消第 index 张 */
    public interface OnItemSelectLinstener {
        void onSelect(int index);
    }

    private GridView gridView;
    private List<String> paths;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_pic_item;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Requires arguments holding a string list under "paths".
        paths = getArguments().getStringArrayList("paths");
    }

    @Override
    protected void initView(View view) {
        gridView = findView(R.id.picitem_gridview);
    }

    @Override
    protected void afterViewInit() {
        // The cast requires this fragment to be hosted by PicGalleryActivity; the adapter is given
        // that activity's current selection to mark ticked photos.
        final PicGalleryActivity gallery = (PicGalleryActivity) currentActivity;
        PicItemAdapter adapter = new PicItemAdapter();
        adapter.setList(currentActivity, paths, gallery.getSelectPhotos(), new OnItemSelectLinstener() {
            @Override
            public void onSelect(int index) {
                // The adapter's index is turned into a path here, so the activity keeps its
                // selection by path, not by grid position.
                gallery.selectPhoto(paths.get(index));
            }
        });
        gridView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
    }
}
