/*
 * A channel bar with an edit panel. setChannels builds the in-use and more-channel adapters and
 * the bar; it must run before any click or close, because the listener and adapters are used
 * without null checks. In the panel, tapping a channel moves it between the grids and keeps the
 * page adapter in step. close() rebuilds the bar and reports the lists only when the in-use
 * adapter says they changed. Panel visibility is announced over EventBus, and the view listens for
 * close requests only while attached.
 */
package com.drabetro.cloud.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drabetro.cloud.adapters.DragAdapter;
import com.drabetro.cloud.adapters.DragMoreAdapter;
import com.drabetro.cloud.adapters.NewsPageAdapter;
import com.drabetro.cloud.base.ActivityUtils;
import com.drabetro.cloud.entities.EBEventOnClick;
import com.drabetro.cloud.entities.MenuChildEntity;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.cjyun.enshifabu.R;

/**
 * 频道栏和频道编辑面板。栏里点频道切换页面；展开按钮打开编辑面板：点“我的频道”移到“更多频道”，点“更多频道”加回来，
 * 长按拖动排序（第一个频道固定）。面板打开时发 EBEventOnClick(isVisible=true) 让首页盖住底部 Tab；
 * 点遮罩或按返回时首页发 EBEventOnClick(true)，面板关闭。
 */
public class TopTitleHeader extends LinearLayout implements View.OnClickListener, AdapterView.OnItemClickListener {

    public interface OnChannelListener {
        /** 点了频道栏第 index 个频道 */
        void onChannelClick(int index);

        /** 面板关闭时频道有改动：在用的和不用的 */
        void onChannelsChange(List<MenuChildEntity> useList, List<MenuChildEntity> moreList);
    }

    private HorizontalScrollView hsv_channels;
    private LinearLayout ll_channels, ll_panel;
    private TextView tv_expand;
    private DragGridView gv_use, gv_more;
    private DragAdapter useAdapter;
    private DragMoreAdapter moreAdapter;
    private NewsPageAdapter pageAdapter;
    private OnChannelListener listener;
    /**
     * Starts at 0 and is kept in range when the bar is rebuilt.
     */
    private int selectIndex;

    public TopTitleHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_top_title_header, this, true);
        hsv_channels = (HorizontalScrollView) findViewById(R.id.top_header_scroll);
        ll_channels = (LinearLayout) findViewById(R.id.top_header_channels);
        ll_panel = (LinearLayout) findViewById(R.id.top_header_panel);
        tv_expand = (TextView) findViewById(R.id.top_header_expand);
        gv_use = (DragGridView) findViewById(R.id.top_header_grid_use);
        gv_more = (DragGridView) findViewById(R.id.top_header_grid_more);
        tv_expand.setOnClickListener(this);
        // Both grids share one item listener; onItemClick tells them apart by parent.
        gv_use.setOnItemClickListener(this);
        gv_more.setOnItemClickListener(this);
    }

    /** 绑定频道；pageAdapter 与 DragAdapter 联动，跟随增删和拖动 */
    public void setChannels(List<MenuChildEntity> useList, List<MenuChildEntity> moreList,
                            NewsPageAdapter pageAdapter, OnChannelListener listener) {
        this.pageAdapter = pageAdapter;
        this.listener = listener;
        useAdapter = new DragAdapter(getContext(), useList);
        // The page adapter is linked here so drags in the in-use grid can reorder pages.
        useAdapter.setNewsPageAdapter(pageAdapter);
        moreAdapter = new DragMoreAdapter(getContext(), moreList);
        gv_use.setAdapter(useAdapter);
        gv_more.setAdapter(moreAdapter);
        bindChannelBar();
    }

    private void bindChannelBar() {
        ll_channels.removeAllViews();
        // The bar is rebuilt from the in-use list, so its order follows any edits and drags.
        for (MenuChildEntity channel : useAdapter.getChannnelLst()) {
            TextView tv = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.view_top_title_channel, ll_channels, false);
            tv.setText(channel.getName());
            tv.setOnClickListener(this);
            ll_channels.addView(tv);
        }
        // Keeps the selection in range when channels shrink: selectIndex 7 with 5 channels becomes
        // 4; an empty bar gives -1 and nothing is selected.
        setSelectedChannel(Math.min(selectIndex, ll_channels.getChildCount() - 1));
    }

    /** 选中频道栏第 index 个并滚到可见处 */
    public void setSelectedChannel(int index) {
        selectIndex = index;
        for (int i = 0; i < ll_channels.getChildCount(); i++) {
            TextView tv = (TextView) ll_channels.getChildAt(i);
            tv.setSelected(i == index);
            tv.setTextColor(i == index ? ActivityUtils.getThemeColor(getContext()) : getResources().getColor(R.color.color_262626));
        }
        // getChildAt returns null for an out-of-range index such as -1, so scrolling is skipped.
        final View item = ll_channels.getChildAt(index);
        if (item != null) {
            // Posted so the scroll runs after layout, when item and scroll view widths are known.
            hsv_channels.post(new Runnable() {
                @Override
                public void run() {
                    // Centres the item: left 300, width 100 and view width 500 scroll to 300 - 200
                    // = 100.
                    hsv_channels.smoothScrollTo(item.getLeft() - (hsv_channels.getWidth() - item.getWidth()) / 2, 0);
                }
            });
        }
    }

    public boolean isOpen() {
        return ll_panel.getVisibility() == VISIBLE;
    }

    public void open() {
        ll_panel.setVisibility(VISIBLE);
        tv_expand.setText(R.string.channel_close);
        postVisible(true);
    }

    public void close() {
        ll_panel.setVisibility(GONE);
        tv_expand.setText(R.string.channel_expand);
        // The change flag is cleared before the bar is rebuilt and the listener called, so a later
        // close without edits reports nothing.
        if (useAdapter.isDataChange()) {
            useAdapter.setIsChange(false);
            bindChannelBar();
            listener.onChannelsChange(useAdapter.getChannnelLst(), moreAdapter.getChannnelLst());
        }
        postVisible(false);
    }

    private void postVisible(boolean visible) {
        EBEventOnClick event = new EBEventOnClick(false);
        // isVisible carries the panel state to the screen that covers the bottom tabs.
        event.isVisible = visible;
        EventBus.getDefault().post(event);
    }

    @Override
    public void onClick(View v) {
        if (v == tv_expand) {
            if (isOpen()) {
                close();
            } else {
                open();
            }
        } else {
            // Any other click comes from a bar item, so its child index is the channel index.
            listener.onChannelClick(ll_channels.indexOfChild(v));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent == gv_use) {
            // 第一个频道固定
            if (position == 0) {
                return;
            }
            // The entity is read before removal, then appended to the other grid.
            MenuChildEntity channel = useAdapter.getItem(position);
            useAdapter.setRemove(position);
            moreAdapter.addItem(channel);
        } else {
            MenuChildEntity channel = moreAdapter.getItem(position);
            moreAdapter.setRemove(position);
            useAdapter.addItem(channel);
        }
        // 页面跟着增删，DragAdapter.exchange 才能按同样的位置调 exchangeItem
        pageAdapter.setChannels(useAdapter.getChannnelLst());
    }

    /** 首页遮罩点击或返回键时关闭面板 */
    public void onEventMainThread(EBEventOnClick event) {
        // Only closes on click-state events that are not AV-stream events, and only when the panel
        // is open.
        if (event.clickState && !event.isAvStream && isOpen()) {
            close();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration is tied to attach and detach, so close requests reach the view only while
        // it is in a window.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        EventBus.getDefault().unregister(this);
        super.onDetachedFromWindow();
    }
}
