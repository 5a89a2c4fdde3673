/*
 * An expandable list that draws a pinned group header over its top rows. After each layout and
 * scroll it asks the adapter what state the first visible row's header should have, lets the
 * adapter fill it, then positions it (pushed up by the next group when needed). The header is
 * drawn after the list's children and gets its own hit testing, where a tap toggles that group.
 * The adapter passed to setAdapter must also implement the header interface.
 */
package com.drabetro.cloud.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * 分组列表：当前分组的标题固定在顶部，下一分组到达时被推上去（类似 iPhone 通讯录）。
 * 顶部标题由 IphoneTreeHeaderAdapter 决定显示状态并填充内容，点击它展开或收起该分组。
 */
public class IphoneTreeView extends ExpandableListView implements AbsListView.OnScrollListener {

    public interface IphoneTreeHeaderAdapter {
        /** 0 隐藏，1 显示在顶部，2 正被下一分组推上去 */
        int PINNED_HEADER_GONE = 0;
        int PINNED_HEADER_VISIBLE = 1;
        int PINNED_HEADER_PUSHED_UP = 2;

        /** childPosition 为 -1 表示分组行本身 */
        int getTreeHeaderState(int groupPosition, int childPosition);

        /**
         * alpha runs 0–255 and falls as the header is pushed up.
         */
        void configureTreeHeader(View header, int groupPosition, int childPosition, int alpha);

        void onHeadViewClick(int groupPosition, int status);

        int getHeadViewClickStatus(int groupPosition);
    }

    private IphoneTreeHeaderAdapter mAdapter;
    private View mHeaderView;
    private boolean mHeaderVisible;
    /**
     * Measured in onMeasure and used for layout, pushing and hit testing.
     */
    private int mHeaderWidth, mHeaderHeight;
    /**
     * Remembers whether the current gesture began on the pinned header, so only such gestures can
     * end in a header click.
     */
    private boolean isDownOnHeader;

    public IphoneTreeView(Context context) {
        super(context);
        setOnScrollListener(this);
    }

    public IphoneTreeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnScrollListener(this);
    }

    public IphoneTreeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOnScrollListener(this);
    }

    /** 固定在顶部的标题视图，内容由适配器的 configureTreeHeader 填充 */
    public void setHeaderView(View view) {
        mHeaderView = view;
        // onMeasure reads the header's layout params, so a view without params gets full width and
        // wrap height here.
        if (view.getLayoutParams() == null) {
            view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // No fading edge, so the pinned header is not faded at the top.
        setFadingEdgeLength(0);
        requestLayout();
    }

    @Override
    public void setAdapter(ExpandableListAdapter adapter) {
        super.setAdapter(adapter);
        // Adapters not implementing IphoneTreeHeaderAdapter fail with ClassCastException here.
        mAdapter = (IphoneTreeHeaderAdapter) adapter;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mHeaderView != null) {
            int height = mHeaderView.getLayoutParams().height;
            // A positive fixed height is measured exactly; MATCH_PARENT and WRAP_CONTENT (negative
            // constants) fall back to the list's own height spec.
            measureChild(mHeaderView, widthMeasureSpec, height > 0 ? MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY) : heightMeasureSpec);
            mHeaderWidth = mHeaderView.getMeasuredWidth();
            mHeaderHeight = mHeaderView.getMeasuredHeight();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (mHeaderView != null) {
            mHeaderView.layout(0, 0, mHeaderWidth, mHeaderHeight);
            // Relayout can change which row is first, so the header state is refreshed here as
            // well as on scroll.
            configureHeaderView(getFirstVisiblePosition());
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mHeaderVisible) {
            // The header is not a real child, so it is drawn after the rows to stay on top.
            drawChild(canvas, mHeaderView, getDrawingTime());
        }
    }

    /** 按第一个可见行更新顶部标题的内容和位置 */
    private void configureHeaderView(int position) {
        if (mHeaderView == null || mAdapter == null || getExpandableListAdapter() == null
                || getExpandableListAdapter().getGroupCount() == 0 || position < 0) {
            // Missing header, adapter or groups, or no first row, hide the header.
            mHeaderVisible = false;
            return;
        }
        // Turns the flat list position into group and child indexes; rows such as list headers
        // give PACKED_POSITION_TYPE_NULL.
        long packed = getExpandableListPosition(position);
        if (getPackedPositionType(packed) == PACKED_POSITION_TYPE_NULL) {
            mHeaderVisible = false;
            return;
        }
        int groupPos = getPackedPositionGroup(packed);
        int childPos = getPackedPositionChild(packed);
        switch (mAdapter.getTreeHeaderState(groupPos, childPos)) {
            case IphoneTreeHeaderAdapter.PINNED_HEADER_GONE:
                mHeaderVisible = false;
                break;
            case IphoneTreeHeaderAdapter.PINNED_HEADER_VISIBLE:
                mAdapter.configureTreeHeader(mHeaderView, groupPos, childPos, 255);
                if (mHeaderView.getTop() != 0) {
                    mHeaderView.layout(0, 0, mHeaderWidth, mHeaderHeight);
                }
                mHeaderVisible = true;
                break;
            case IphoneTreeHeaderAdapter.PINNED_HEADER_PUSHED_UP:
                View firstView = getChildAt(0);
                // With no child yet, bottom equals the header height, so the header sits at 0 with
                // full alpha.
                int bottom = firstView == null ? mHeaderHeight : firstView.getBottom();
                int y;
                int alpha;
                // Example: header 60 and first row bottom 45 give y = -15 and alpha 255*45/60 =
                // 191.
                if (bottom < mHeaderHeight) {
                    y = bottom - mHeaderHeight;
                    alpha = 255 * (mHeaderHeight + y) / mHeaderHeight;
                } else {
                    y = 0;
                    alpha = 255;
                }
                mAdapter.configureTreeHeader(mHeaderView, groupPos, childPos, alpha);
                // The header is laid out again only when its offset changed.
                if (mHeaderView.getTop() != y) {
                    mHeaderView.layout(0, y, mHeaderWidth, mHeaderHeight + y);
                }
                mHeaderVisible = true;
                break;
        }
    }

    /** 点击顶部标题：展开或收起它所在的分组，并把新状态告诉适配器（1 展开，0 收起） */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mHeaderVisible) {
            // Uses the header's current bottom, so a header pushed up has a smaller hit area.
            boolean onHeader = ev.getY() <= mHeaderView.getBottom() && ev.getX() <= mHeaderWidth;
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    isDownOnHeader = onHeader;
                    if (onHeader) {
                        // Consuming the down stops the row under the header from being pressed.
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (isDownOnHeader) {
                        isDownOnHeader = false;
                        if (onHeader) {
                            headerViewClick();
                        }
                        // The up is consumed even if the finger slid off the header, so neither a
                        // header click nor a row click happens.
                        return true;
                    }
                    break;
            }
        }
        return super.onTouchEvent(ev);
    }

    private void headerViewClick() {
        // Uses the same first visible row that configureHeaderView used, so the toggled group is
        // the one shown in the header.
        int groupPos = getPackedPositionGroup(getExpandableListPosition(getFirstVisiblePosition()));
        if (isGroupExpanded(groupPos)) {
            collapseGroup(groupPos);
            mAdapter.onHeadViewClick(groupPos, 0);
        } else {
            expandGroup(groupPos);
            mAdapter.onHeadViewClick(groupPos, 1);
        }
        // Scrolls the toggled group to the top so the header and list stay aligned.
        setSelectedGroup(groupPos);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Recomputes the header for the new first row and invalidates, since the header is drawn
        // by dispatchDraw rather than as a child.
        configureHeaderView(firstVisibleItem);
        invalidate();
    }
}
