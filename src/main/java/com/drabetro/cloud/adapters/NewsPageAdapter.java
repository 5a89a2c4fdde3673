/*
 * Pages one fragment per channel inside a ViewPager and reuses each channel's fragment by its menu
 * id. instantiateItem creates missing fragments and queues them in one shared transaction.
 * finishUpdate commits and runs that transaction, then moves the visible hint from the old current
 * page to the page setPrimaryItem last reported. destroyItem only hides a page's view, and
 * getItemPosition finds a fragment's new index after setChannels or exchangeItem so the pager can
 * move or drop pages.
 */
package com.drabetro.cloud.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.drabetro.cloud.base.BaseFragment;
import com.drabetro.cloud.entities.MenuChildEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 频道页面：每个频道一个 Fragment，加在 Activity 的 FragmentManager 里、放进 ViewPager。
 * Fragment 按频道 id 保存，建好后不再移除，翻出可见范围时只隐藏其视图，所以频道换位置、删了再加都保留原页面。
 * 当前页 setUserVisibleHint(true)，其余 false。DragAdapter 拖动时调 exchangeItem 同步顺序。
 */
public class NewsPageAdapter extends PagerAdapter {

    /** 按频道类型生成页面 */
    public interface ChannelFragmentFactory {
        BaseFragment createFragment(MenuChildEntity channel);
    }

    private final FragmentManager fragmentManager;
    private final ChannelFragmentFactory factory;
    private List<MenuChildEntity> channels = new ArrayList<MenuChildEntity>();
    private final Map<Integer, BaseFragment> fragments = new HashMap<Integer, BaseFragment>();
    private BaseFragment currentFragment, primaryFragment;
    private FragmentTransaction transaction;

    public NewsPageAdapter(FragmentManager fragmentManager, ChannelFragmentFactory factory) {
        this.fragmentManager = fragmentManager;
        this.factory = factory;
    }

    public void setChannels(List<MenuChildEntity> list) {
        channels = new ArrayList<MenuChildEntity>(list);
        notifyDataSetChanged();
    }

    /** 把 dragPosition 的频道移到 dropPosition，与 DragAdapter.exchange 相同 */
    public void exchangeItem(int dragPosition, int dropPosition) {
        // remove shifts later items left before add runs, e.g. [A,B,C] with drag 0 and drop 2
        // becomes [B,C,A].
        channels.add(dropPosition, channels.remove(dragPosition));
        notifyDataSetChanged();
    }

    /** 当前显示的页面，还没有时为 null */
    public BaseFragment getCurrentFragment() {
        return currentFragment;
    }

    @Override
    public int getCount() {
        return channels.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        MenuChildEntity channel = channels.get(position);
        BaseFragment fragment = fragments.get(channel.getMenuid());
        // A channel seen before keeps its fragment, even after leaving and rejoining the list, so
        // only a new menu id builds a fragment.
        if (fragment == null) {
            fragment = factory.createFragment(channel);
            // The hint is set to false while the fragment is still detached; only finishUpdate
            // turns it on, after the fragment has been added.
            fragment.setUserVisibleHint(false);
            fragments.put(channel.getMenuid(), fragment);
            // All fragments created during one pager update share a single transaction, which is
            // started the first time one is needed.
            if (transaction == null) {
                transaction = fragmentManager.beginTransaction();
            }
            transaction.add(container.getId(), fragment);
        } else if (fragment.getView() != null) {
            fragment.getView().setVisibility(View.VISIBLE);
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The fragment stays added and stays in the map; hiding its view is enough to drop the
        // page while keeping its state.
        View view = ((Fragment) object).getView();
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        primaryFragment = (BaseFragment) object;
    }

    /** 新页面加进 FragmentManager 之后才切换可见提示（r7 对未加入的 Fragment 设 true 会提前启动它） */
    @Override
    public void finishUpdate(ViewGroup container) {
        if (transaction != null) {
            transaction.commitAllowingStateLoss();
            transaction = null;
            // Running the queued transaction now makes sure new fragments are attached before
            // their visible hint changes below.
            fragmentManager.executePendingTransactions();
        }
        if (primaryFragment != currentFragment) {
            if (currentFragment != null) {
                currentFragment.setUserVisibleHint(false);
            }
            currentFragment = primaryFragment;
            if (currentFragment != null) {
                currentFragment.setUserVisibleHint(true);
            }
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }

    @Override
    public int getItemPosition(Object object) {
        for (int i = 0; i < channels.size(); i++) {
            // Matched by identity through the map, so a fragment whose channel was removed gets
            // POSITION_NONE and the pager destroys, that is hides, it.
            if (fragments.get(channels.get(i).getMenuid()) == object) {
                return i;
            }
        }
        return POSITION_NONE;
    }
}
