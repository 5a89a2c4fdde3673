/*
 * A list header that shows image slides with a title and page dots. bindSlideData replaces the
 * item list, rebuilds every pager page and dot, and shows or hides the slide area. Page changes
 * update the title and the selected dot, and taps on the pager are forwarded through
 * ChildViewPager's single-touch listener. The view itself stays in the list even when the slide
 * area is hidden.
 */
package com.drabetro.cloud.views;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.drabetro.cloud.base.AppImageUtils;
import com.drabetro.cloud.base.ImageOptionsUtils;
import com.drabetro.cloud.entities.SlideNewItem;
import com.drabetro.cloud.entities.SlideNewsEntity;

import java.util.ArrayList;
import java.util.List;

import org.cjyun.enshifabu.R;

/**
 * 新闻列表头部的幻灯片：图片、标题和页码点。没有幻灯片时收起，但仍占列表的第 0 个位置。
 */
public class SlideNewsView extends LinearLayout implements ViewPager.OnPageChangeListener {

    private View rl_slide;
    private ChildViewPager vp_slide;
    private TextView tv_title;
    private LinearLayout ll_dots;
    private SlideNewsEntity slideEntity;
    /**
     * Starts empty, so the pager shows no pages before the first bind.
     */
    private List<SlideNewItem> items = new ArrayList<SlideNewItem>();

    public SlideNewsView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.view_slide_news, this, true);
        rl_slide = findViewById(R.id.slide_news_layout);
        vp_slide = (ChildViewPager) findViewById(R.id.slide_news_pager);
        tv_title = (TextView) findViewById(R.id.slide_news_title);
        ll_dots = (LinearLayout) findViewById(R.id.slide_news_dots);
        vp_slide.setAdapter(new SlideAdapter());
        vp_slide.setOnPageChangeListener(this);
        // Hidden until bindSlideData brings at least one item.
        rl_slide.setVisibility(GONE);
    }

    /** 作为列表头加入（须在 setAdapter 之前） */
    public void addHeaderView(ListView listView) {
        listView.addHeaderView(this);
    }

    public void setSingleTouchListener(ChildViewPager.OnSingleTouchListener listener) {
        vp_slide.setOnSingleTouchListener(listener);
    }

    /** 显示幻灯片；entity 为 null 或没有条目时收起 */
    public void bindSlideData(ListView listView, SlideNewsEntity entity) {
        slideEntity = entity;
        // The entity's own list is held as given, not copied, and both the pager and the dots read
        // from it.
        items = entity == null || entity.getLists() == null ? new ArrayList<SlideNewItem>() : entity.getLists();
        // Together with getItemPosition returning POSITION_NONE, this rebuilds every page from the
        // new items.
        vp_slide.getAdapter().notifyDataSetChanged();
        ll_dots.removeAllViews();
        // Each dot is a square of this size, with half that as left margin: 12 px gives 12x12 dots
        // spaced 6 px apart.
        int size = (int) getResources().getDimension(R.dimen.DIMEN_12PX);
        for (int i = 0; i < items.size(); i++) {
            View dot = new View(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.leftMargin = size / 2;
            dot.setBackgroundResource(R.drawable.slide_dot);
            ll_dots.addView(dot, params);
        }
        rl_slide.setVisibility(items.isEmpty() ? GONE : VISIBLE);
        // With no items, nothing is selected and the title keeps its old text under the hidden
        // area.
        if (!items.isEmpty()) {
            vp_slide.setCurrentItem(0, false);
            // Called directly so the title and dots update even when the pager was already on page
            // 0 and reports no change.
            onPageSelected(0);
        }
    }

    public SlideNewsEntity getSlideEntity() {
        return slideEntity;
    }

    /** 是否有幻灯片 */
    public boolean getSlideCount() {
        // True when at least one slide is bound.
        return !items.isEmpty();
    }

    @Override
    public void onPageSelected(int position) {
        // position indexes items, and the dot count equals items.size() after each bind, so the
        // dots line up with pages.
        tv_title.setText(items.get(position).getTitle());
        for (int i = 0; i < ll_dots.getChildCount(); i++) {
            ll_dots.getChildAt(i).setSelected(i == position);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    private class SlideAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // Marks every page as gone on notifyDataSetChanged, so old images are never kept for
            // new data.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page is a fresh ImageView that loads its thumb with a fallback image;
            // destroyItem removes it again.
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            AppImageUtils.setNewsItemImage(getContext(), items.get(position).getThumb(), imageView,
                    ImageOptionsUtils.getListOptions(2), R.drawable.loadfail_big_default_bg);
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
