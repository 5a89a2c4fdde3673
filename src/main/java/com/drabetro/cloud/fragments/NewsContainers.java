/*
 * Builds one menu's content: a pager of channel pages with an optional channel bar and title bar.
 * Channels come from the menu's children, ordered and split into in-use and spare lists using rows
 * saved in the menuchilds table. Only in-use channels get pages, and a menu without children
 * becomes a single page for itself. The adapter calls createFragment to build each page by type,
 * the header reports taps and edits, and pause, resume, reload and web-view calls go to the
 * adapter's current page. An EventBus event hides or restores the bars during live playback.
 */
package com.drabetro.cloud.fragments;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabetro.cloud.adapters.NewsPageAdapter;
import com.drabetro.cloud.base.ActivityUtils;
import com.drabetro.cloud.base.BaseFragment;
import com.drabetro.cloud.entities.EBEventOnClick;
import com.drabetro.cloud.entities.MenuChildEntity;
import com.drabetro.cloud.sql.DbExecutor;
import com.drabetro.cloud.sql.SqlManager;
import com.drabetro.cloud.views.TopTitleHeader;
import com.cmstopcloud.librarys.sql.AIDatabaseHelper;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.cjyun.enshifabu.R;

/**
 * 一个菜单的内容：子频道放在频道栏（TopTitleHeader）和 ViewPager 里，每个频道按类型一个页面；
 * 没有子频道时整页就是菜单自己。secondNavIsTop 时自带标题栏。
 * 频道的选用和顺序存表 menuchilds（parentid = 菜单 id，isuse 0 在用、-1 不用，sort 为顺序），下次启动照此排列。
 */
public class NewsContainers extends BaseFragment implements NewsPageAdapter.ChannelFragmentFactory,
        TopTitleHeader.OnChannelListener, ViewPager.OnPageChangeListener {

    private View rl_top;
    private ViewPager vp_channels;
    private TopTitleHeader view_header;
    private NewsPageAdapter pageAdapter;
    /**
     * Database access for MenuChildEntity rows; created in initData and used for both loading and
     * saving channels.
     */
    private DbExecutor<MenuChildEntity> executor;
    /**
     * True only when the menu has children. It is kept so the live-playback event restores the
     * channel bar only for menus that had one.
     */
    private boolean hasChannelBar;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_newscontainers;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        executor = new DbExecutor<MenuChildEntity>(currentActivity);
    }

    @Override
    protected void initView(View view) {
        rl_top = findView(R.id.newscontainers_top);
        if (secondNavIsTop) {
            rl_top.setVisibility(View.VISIBLE);
            // The title bar uses topTitleHeight and shows only when secondNavIsTop is set;
            // otherwise it keeps the layout's own visibility.
            rl_top.getLayoutParams().height = topTitleHeight;
            rl_top.setBackgroundColor(ActivityUtils.getThemeColor(currentActivity));
            ((TextView) findView(R.id.newscontainers_title)).setText(menuEntity.getName());
        }
        vp_channels = findView(R.id.newscontainers_pager);
        // 频道页面加在 Activity 的 FragmentManager 里，按 id 找 ViewPager，每个 NewsContainers 的 id 须不同
        vp_channels.setId(View.generateViewId());
        vp_channels.setOnPageChangeListener(this);
        view_header = findView(R.id.newscontainers_header);
        // The adapter calls back into this class, as ChannelFragmentFactory, to build each page.
        pageAdapter = new NewsPageAdapter(getFragmentManager(), this);

        List<MenuChildEntity> useList = new ArrayList<MenuChildEntity>();
        List<MenuChildEntity> moreList = new ArrayList<MenuChildEntity>();
        hasChannelBar = menuEntity.getChilds() != null && !menuEntity.getChilds().isEmpty();
        if (hasChannelBar) {
            loadChannels(useList, moreList);
            view_header.setChannels(useList, moreList, pageAdapter, this);
        } else {
            // Without children the menu itself becomes the only page. Copying its id, name, type
            // and url lets createFragment choose the page class and arguments exactly as for a
            // channel, while moreList stays empty and the header is hidden.
            MenuChildEntity self = new MenuChildEntity();
            self.setMenuid(menuEntity.getMenuid());
            self.setName(menuEntity.getName());
            self.setType(menuEntity.getType());
            self.setUrl(menuEntity.getUrl());
            useList.add(self);
        }
        showChannelBar(hasChannelBar);
        // The adapter gets its channel list before it is attached to the pager, so the first
        // layout already sees the full page count.
        pageAdapter.setChannels(useList);
        vp_channels.setAdapter(pageAdapter);
    }

    @Override
    protected void afterViewInit() {
        EventBus.getDefault().register(this);
    }

    @Override
    public void onClick(View v) {
    }

    /** 服务器给的频道按保存的选用和顺序排好；保存里没有的新频道加在在用的后面 */
    private void loadChannels(List<MenuChildEntity> useList, List<MenuChildEntity> moreList) {
        // Keyed by channel id in server order; LinkedHashMap keeps that order for the channels
        // still unplaced after matching saved rows.
        Map<Integer, MenuChildEntity> channels = new LinkedHashMap<Integer, MenuChildEntity>();
        for (MenuChildEntity channel : menuEntity.getChilds()) {
            channels.put(channel.getMenuid(), channel);
        }
        // Rows come ordered by sort, but sort restarts at 0 in each list, so rows of both lists
        // interleave; each row still goes to its own list, so order within a list holds. Example:
        // server ids 1,2,3,4 and saved rows 3 (in use, 0), 2 (spare, 0), 1 (in use, 1) give
        // useList 3,1 and moreList 2. The unsaved 4 is appended afterwards, giving 3,1,4.
        List<MenuChildEntity> saved = SqlManager.intance(currentActivity).sqlQueryListData(executor, MenuChildEntity.class,
                "menuchilds", " where parentid=? order by sort", new String[]{String.valueOf(menuEntity.getMenuid())});
        if (saved != null) {
            for (MenuChildEntity item : saved) {
                // Removing from the map marks a channel as placed. Saved ids the server no longer
                // sends get null and are dropped, and a second saved row for the same id finds
                // nothing.
                MenuChildEntity channel = channels.remove(item.getMenuid());
                if (channel != null) {
                    (item.getIsuse() == -1 ? moreList : useList).add(channel);
                }
            }
        }
        // Channels with no saved row, such as newly added ones, go to the end of the in-use list
        // in server order.
        useList.addAll(channels.values());
    }

    @Override
    public void onChannelsChange(List<MenuChildEntity> useList, List<MenuChildEntity> moreList) {
        // Saving replaces the menu's rows. All rows for this parentid are deleted first and both
        // lists are written again, so a channel moved between lists keeps no stale row.
        AIDatabaseHelper helper = executor.obtainDbHelper();
        helper.getWritableDatabase().delete("menuchilds", "parentid=?", new String[]{String.valueOf(menuEntity.getMenuid())});
        helper.close();
        saveChannels(useList, 0);
        // Spare channels get isuse -1 and in-use ones 0, matching what loadChannels reads back.
        saveChannels(moreList, -1);
        // Marks the pager's current position in the header again after the edit.
        view_header.setSelectedChannel(vp_channels.getCurrentItem());
    }

    private void saveChannels(List<MenuChildEntity> list, int isuse) {
        for (int i = 0; i < list.size(); i++) {
            MenuChildEntity channel = list.get(i);
            channel.setParentid(menuEntity.getMenuid());
            // sort is the index within the channel's own list. For example, moreList [A, B] stores
            // A with sort 0 and B with sort 1.
            channel.setSort(i);
            channel.setIsuse(isuse);
            SqlManager.intance(currentActivity).sqlSaveData(executor, channel);
        }
    }

    @Override
    public BaseFragment createFragment(MenuChildEntity channel) {
        // The type picks the page class, and any type not listed, including null, gives a
        // NewsItemFragment. Every page gets the same arguments: catID as the channel id in string
        // form, catListid and url. Each also gets the link-change listener so it can report
        // history changes.
        BaseFragment fragment;
        String type = channel.getType();
        if ("link".equals(type)) {
            fragment = new LinkFragment();
        } else if ("tvlive".equals(type)) {
            fragment = new TVLiveFragment();
        } else if ("albums".equals(type)) {
            fragment = new AlbumsFragment();
        } else if ("report".equals(type)) {
            fragment = new NewsBrokeTabFragment();
        } else if ("politics".equals(type)) {
            fragment = new ConsultTabFragment();
        } else {
            fragment = new NewsItemFragment();
        }
        Bundle bundle = new Bundle();
        bundle.putString("catID", String.valueOf(channel.getMenuid()));
        bundle.putInt("catListid", channel.getListid());
        bundle.putString("url", channel.getUrl());
        fragment.setArguments(bundle);
        fragment.setChangeViewByLink(changeViewByLink);
        return fragment;
    }

    @Override
    public void onChannelClick(int index) {
        vp_channels.setCurrentItem(index);
    }

    @Override
    public void onPageSelected(int position) {
        view_header.setSelectedChannel(position);
        // 换到或换出链接频道时，首页更新网页的返回按钮
        if (changeViewByLink != null) {
            changeViewByLink.webCanGoBack();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    private void showChannelBar(boolean show) {
        view_header.setVisibility(show ? View.VISIBLE : View.GONE);
        ((RelativeLayout.LayoutParams) vp_channels.getLayoutParams()).topMargin =
                show ? getResources().getDimensionPixelSize(R.dimen.channel_bar_height) : 0;
        vp_channels.requestLayout();
    }

    /** 直播横屏时隐藏自带标题栏和频道栏，竖屏时恢复 */
    public void onEventMainThread(EBEventOnClick event) {
        // Only events with isAvStream set are handled. isVisiAvStream true restores the bars and
        // false hides them, and the channel bar returns only if this menu had children.
        if (event.isAvStream) {
            if (secondNavIsTop) {
                rl_top.setVisibility(event.isVisiAvStream ? View.VISIBLE : View.GONE);
            }
            showChannelBar(hasChannelBar && event.isVisiAvStream);
        }
    }

    /** 当前显示的链接频道，不是链接时为 null */
    public LinkFragment getLinkFragment() {
        // Null before initView has built the adapter, or when the current page is not a link page.
        BaseFragment fragment = pageAdapter == null ? null : pageAdapter.getCurrentFragment();
        return fragment instanceof LinkFragment ? (LinkFragment) fragment : null;
    }

    @Override
    public void reloadData() {
        // This and the following forwarders act only on the adapter's current page; other pages
        // are not reloaded, paused or resumed.
        if (pageAdapter != null && pageAdapter.getCurrentFragment() != null) {
            pageAdapter.getCurrentFragment().reloadData();
        }
    }

    @Override
    public void onTabPauseFragment() {
        if (pageAdapter != null && pageAdapter.getCurrentFragment() != null) {
            pageAdapter.getCurrentFragment().onTabPauseFragment();
        }
    }

    @Override
    public void onTabResumeFragment() {
        if (pageAdapter != null && pageAdapter.getCurrentFragment() != null) {
            pageAdapter.getCurrentFragment().onTabResumeFragment();
        }
    }

    @Override
    public void reloadWebView() {
        if (pageAdapter != null && pageAdapter.getCurrentFragment() != null) {
            pageAdapter.getCurrentFragment().reloadWebView();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration made in afterViewInit.
        EventBus.getDefault().unregister(this);
    }
}
