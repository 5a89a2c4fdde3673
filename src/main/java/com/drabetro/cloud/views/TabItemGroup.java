/*
 * A bottom tab bar built one item at a time with addItem. Each item's menu entity and caller
 * position are stored in lists kept parallel to the child order. Clicking an unselected item moves
 * the selection (theme-coloured text, the rest grey) and reports the item, its stored position and
 * entity. selectItem changes only the appearance.
 */
package com.drabetro.cloud.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drabetro.cloud.base.ActivityUtils;
import com.drabetro.cloud.entities.MenuEntity;

import java.util.ArrayList;
import java.util.List;

import org.cjyun.enshifabu.R;

/**
 * 首页底部 Tab：每个菜单一项，等分宽度。点击另一项时选中它并回调 onItemChange(项, addItem 时的 position, 菜单)；
 * selectItem 只改选中状态，不回调。
 */
public class TabItemGroup extends LinearLayout implements View.OnClickListener {

    public interface OnItemChangeListener {
        void onItemChange(LinearLayout ll_tabItem, int position, MenuEntity entity);
    }

    private OnItemChangeListener onItemChangeListener;
    private final List<MenuEntity> entities = new ArrayList<MenuEntity>();
    /**
     * The caller's own position for each item, returned unchanged in onItemChange; it need not
     * equal the child index.
     */
    private final List<Integer> positions = new ArrayList<Integer>();
    /**
     * -1 means nothing is selected yet.
     */
    private int selectIndex = -1;

    public TabItemGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnItemChangeListener(OnItemChangeListener onItemChangeListener) {
        this.onItemChangeListener = onItemChangeListener;
    }

    public void addItem(MenuEntity entity, int position) {
        LinearLayout item = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.view_tab_item, this, false);
        ((TextView) item.findViewById(R.id.tab_item_name)).setText(entity.getName());
        item.setOnClickListener(this);
        entities.add(entity);
        positions.add(position);
        addView(item);
        // New items always start unselected; the caller picks one with selectItem.
        setItemState(getChildCount() - 1, false);
    }

    /** 按加入顺序选中第 index 项 */
    public void selectItem(int index) {
        // The old index is range-checked before clearing, so the first call with -1 clears
        // nothing.
        if (selectIndex >= 0 && selectIndex < getChildCount()) {
            setItemState(selectIndex, false);
        }
        selectIndex = index;
        setItemState(index, true);
    }

    private void setItemState(int index, boolean selected) {
        View item = getChildAt(index);
        item.setSelected(selected);
        ((TextView) item.findViewById(R.id.tab_item_name)).setTextColor(selected
                ? ActivityUtils.getThemeColor(getContext()) : getResources().getColor(R.color.color_999999));
    }

    @Override
    public void onClick(View v) {
        // The child index matches the list index only because addItem appends to both in the same
        // order.
        int index = indexOfChild(v);
        // A click on the selected item does nothing and gives no callback.
        if (index == selectIndex) {
            return;
        }
        selectItem(index);
        if (onItemChangeListener != null) {
            onItemChangeListener.onItemChange((LinearLayout) v, positions.get(index), entities.get(index));
        }
    }
}
