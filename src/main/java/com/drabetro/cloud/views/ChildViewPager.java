/*
 * Horizontal pager meant to sit inside scrolling parents. On touch-down it asks its ancestors not
 * to intercept; once the finger moves mostly vertically it gives the gesture back; on a release
 * without movement it reports the current page to the single-touch listener. downX and downY carry
 * the touch-down point between the events of one gesture. Every event still reaches ViewPager for
 * normal paging.
 */
package com.drabetro.cloud.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * 嵌在列表头和频道 ViewPager 里的幻灯片 ViewPager：按住时不让外层拦截左右滑动，
 * 竖向滑动交还给列表；单击（未滑动）时回调当前页。
 */
public class ChildViewPager extends ViewPager {

    public interface OnSingleTouchListener {
        void onSingleTouch(int position);
    }

    private OnSingleTouchListener onSingleTouchListener;
    private float downX, downY;
    private final int touchSlop;

    public ChildViewPager(Context context) {
        this(context, null);
    }

    public ChildViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnSingleTouchListener(OnSingleTouchListener onSingleTouchListener) {
        this.onSingleTouchListener = onSingleTouchListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - downX), dy = Math.abs(ev.getY() - downY);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                // Blocks interception up the whole parent chain, so an outer list or pager cannot
                // take the horizontal swipe.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // Example with slop 8: dx 3 and dy 20 hand the gesture back, so the outer list
                // scrolls.
                if (dy > touchSlop && dy > dx) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                break;
            case MotionEvent.ACTION_UP:
                // A tap needs both distances under slop; a swipe with dx 30 reports nothing.
                if (dx < touchSlop && dy < touchSlop && onSingleTouchListener != null) {
                    onSingleTouchListener.onSingleTouch(getCurrentItem());
                }
                break;
        }
        return super.onTouchEvent(ev);
    }
}
