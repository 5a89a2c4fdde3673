/*
 * A grid that always shows all its rows. When the adapter is a DragAdapter, a long press on any
 * item but the first starts a drag. While dragging, it consumes touches and swaps the dragged item
 * into each cell it crosses. dragPosition is the state shared between the long-click callback and
 * onTouchEvent.
 */
package com.drabetro.cloud.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.drabetro.cloud.adapters.DragAdapter;

/**
 * 频道编辑的表格：在 ScrollView 中全部展开；adapter 是 DragAdapter 时，长按一个频道（第一个除外）后拖动，
 * 经过别的格子就调用 DragAdapter.exchange 把它移过去。
 */
public class DragGridView extends GridView implements AdapterView.OnItemLongClickListener {

    /**
     * INVALID_POSITION means no drag is in progress; otherwise it holds the dragged item's current
     * cell.
     */
    private int dragPosition = INVALID_POSITION;

    public DragGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnItemLongClickListener(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The AT_MOST height with a huge bound makes GridView measure every row, so an enclosing
        // ScrollView scrolls instead. It is shifted right by two because MeasureSpec keeps the
        // mode in the top two bits.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Returning false leaves the long press unhandled, so cell 0 and grids with other adapters
        // keep normal behaviour.
        if (!(getAdapter() instanceof DragAdapter) || position == 0) {
            return false;
        }
        dragPosition = position;
        ((DragAdapter) getAdapter()).setShowDropItem(true);
        // Stops the enclosing scroll view from stealing the drag.
        getParent().requestDisallowInterceptTouchEvent(true);
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (dragPosition == INVALID_POSITION) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                int position = pointToPosition((int) ev.getX(), (int) ev.getY());
                // position > 0 rules out both INVALID_POSITION (-1, outside any cell) and the
                // fixed first cell. Example: dragging from 3 over 5 calls exchange(3,5), and
                // dragging continues from 5.
                if (position > 0 && position != dragPosition) {
                    ((DragAdapter) getAdapter()).exchange(dragPosition, position);
                    dragPosition = position;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragPosition = INVALID_POSITION;
                break;
        }
        // Every event is consumed while dragging, so the grid neither scrolls nor clicks.
        return true;
    }
}
