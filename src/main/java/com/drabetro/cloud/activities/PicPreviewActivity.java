/*
 * Pages through a list of photos full screen with a ViewPager, starting at the given index, and
 * keeps the title showing the position. photoList is the one list that the adapter, the title and
 * the returned result all read. In edit mode a delete button removes the current photo from it,
 * and deleting the last photo closes the screen. Back, by key or by button, returns the remaining
 * list only in edit mode.
 */
package com.drabetro.cloud.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabetro.cloud.base.BaseActivity;
import com.drabetro.cloud.base.ImageOptionsUtils;
import com.cmstopcloud.librarys.utils.BgTool;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;

import org.cjyun.enshifabu.R;

/**
 * 全屏看图，左右滑动；"photoList" 中是本地路径或网络地址，从 "index" 张开始。
 * 带 "isFromNewsBrokeEdit" 时可删除照片，返回时 RESULT_OK 带回剩下的 "selectPhotos"。
 */
public class PicPreviewActivity extends BaseActivity {

    private ArrayList<String> photoList;
    private int index;
    private boolean isFromNewsBrokeEdit;
    private TextView tv_title;
    private ViewPager viewPager;
    private PagerAdapter adapter;
    private DisplayImageOptions options;

    @Override
    protected int getLayoutId() {
        return R.layout.aty_pic_preview;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Always non-null, so getCount and refreshTitle still work when the extra is missing.
        photoList = new ArrayList<String>();
        if (getIntent().getStringArrayListExtra("photoList") != null) {
            photoList.addAll(getIntent().getStringArrayListExtra("photoList"));
        }
        index = getIntent().getIntExtra("index", 0);
        isFromNewsBrokeEdit = getIntent().getBooleanExtra("isFromNewsBrokeEdit", false);
        options = ImageOptionsUtils.getListOptions(2);
    }

    @Override
    protected void initView() {
        TextView tv_back = findView(R.id.back_text);
        BgTool.setTextBgIcon(this, tv_back, R.string.txicon_top_back_48);
        tv_back.setOnClickListener(this);
        tv_title = findView(R.id.title_text);
        View delete = findView(R.id.picpreview_delete);
        delete.setVisibility(isFromNewsBrokeEdit ? View.VISIBLE : View.GONE);
        delete.setOnClickListener(this);
        viewPager = findView(R.id.picpreview_viewpager);
        adapter = new PagerAdapter() {
            @Override
            public int getCount() {
                return photoList.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page is its own ImageView, and that view also serves as the page's key
                // object.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(PicPreviewActivity.this);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                String photo = photoList.get(position);
                imageLoader.displayImage(photo.startsWith("http") ? photo : "file://" + photo, imageView, options);
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public int getItemPosition(Object object) {
                // 删除后重建全部页面
                return POSITION_NONE;
            }
        };
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                refreshTitle();
            }
        });
    }

    @Override
    protected void afterViewInit() {
        // The adapter is attached before setCurrentItem so that the start position has pages to
        // select. refreshTitle is called directly so the title is set even if no page change is
        // reported.
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(index);
        refreshTitle();
    }

    private void refreshTitle() {
        // Positions count from 0, so the third of five photos reads "3/5"; an empty list shows no
        // title.
        tv_title.setText(photoList.isEmpty() ? "" : (viewPager.getCurrentItem() + 1) + "/" + photoList.size());
    }

    private void back() {
        if (isFromNewsBrokeEdit) {
            Intent intent = new Intent();
            // Sends back the edited list itself. Outside edit mode no result is set.
            intent.putStringArrayListExtra("selectPhotos", photoList);
            setResult(RESULT_OK, intent);
        }
        finishActi(this, 1);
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
            case R.id.picpreview_delete:
                // Removing at the current index moves the later photos down one place.
                // notifyDataSetChanged, together with POSITION_NONE, rebuilds the pages so the
                // removed image disappears.
                photoList.remove(viewPager.getCurrentItem());
                if (photoList.isEmpty()) {
                    back();
                } else {
                    adapter.notifyDataSetChanged();
                    refreshTitle();
                }
                break;
        }
    }
}
