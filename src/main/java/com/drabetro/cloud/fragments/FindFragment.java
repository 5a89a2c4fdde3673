/*
 * Lists the menus after the first three from the cached splash menu, and opens the tapped menu's
 * content in an overlay on the same page. Each menu's content fragment is created once, keyed by
 * menu id, and is afterwards only hidden and shown, so its state survives; currentFragment tracks
 * the one on screen. Whether tab pause and resume are passed on depends on the overlay's
 * visibility. The overlay's back button pauses the content before hiding the overlay.
 */
package com.drabetro.cloud.fragments;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.drabetro.cloud.adapters.AdaFrameLeftLv;
import com.drabetro.cloud.base.ActivityUtils;
import com.drabetro.cloud.base.AppData;
import com.drabetro.cloud.base.BaseFragment;
import com.drabetro.cloud.entities.MenuEntity;
import com.drabetro.cloud.entities.SplashMenuEntity;
import com.cmstopcloud.librarys.utils.BgTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cjyun.enshifabu.R;

/**
 * 发现：第三个以后的菜单列表。点一项在本页打开它的内容（链接或频道），标题栏返回回到列表。
 */
public class FindFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    private AdaFrameLeftLv adp_menu;
    private View ll_content;
    private TextView tv_title;
    /**
     * Cache of content fragments by menu id. Entries are never removed, so each menu keeps the
     * fragment first made for it for the life of this page.
     */
    private final Map<Integer, BaseFragment> fragments = new HashMap<Integer, BaseFragment>();
    private BaseFragment currentFragment;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_find;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
    }

    @Override
    protected void initView(View view) {
        List<MenuEntity> menus = new ArrayList<MenuEntity>();
        SplashMenuEntity splashMenu = AppData.getInstance().getSplashMenuEntity(currentActivity);
        // Only items from index 3 on are listed; with three or fewer menus, or no splash data, the
        // list stays empty. For example, five menus give indexes 3 and 4, so list position 0 maps
        // to menu 3.
        if (splashMenu != null && splashMenu.getMenu() != null && splashMenu.getMenu().size() > 3) {
            menus.addAll(splashMenu.getMenu().subList(3, splashMenu.getMenu().size()));
        }
        adp_menu = new AdaFrameLeftLv(currentActivity, menus);
        ListView lv_menu = findView(R.id.find_listview);
        lv_menu.setAdapter(adp_menu);
        lv_menu.setOnItemClickListener(this);
        ll_content = findView(R.id.find_content_layout);
        findView(R.id.title_layout).setBackgroundColor(ActivityUtils.getThemeColor(currentActivity));
        tv_title = findView(R.id.title_text);
        TextView tv_back = findView(R.id.back_text);
        BgTool.setTextBgIcon(currentActivity, tv_back, R.string.txicon_top_back_48);
        tv_back.setOnClickListener(this);
    }

    @Override
    protected void afterViewInit() {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MenuEntity menu = adp_menu.getItem(position);
        adp_menu.setCur_Pos(position);
        adp_menu.notifyDataSetChanged();
        BaseFragment fragment = fragments.get(menu.getMenuid());
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // The previous content is hidden in the same transaction. When the same menu is tapped
        // again nothing is hidden, and the existing fragment is only shown and reloaded.
        if (currentFragment != null && currentFragment != fragment) {
            transaction.hide(currentFragment);
        }
        if (fragment == null) {
            if ("link".equals(menu.getType())) {
                fragment = new LinkFragment();
                Bundle bundle = new Bundle();
                bundle.putString("url", menu.getUrl());
                fragment.setArguments(bundle);
            } else {
                fragment = new NewsContainers();
                fragment.bindData(menu);
            }
            fragments.put(menu.getMenuid(), fragment);
            transaction.add(R.id.find_content, fragment);
        } else {
            transaction.show(fragment);
            // A cached fragment was paused if the overlay was closed with back while it was
            // current, so on reopening it is resumed and its data reloaded.
            fragment.onTabResumeFragment();
            fragment.reloadData();
        }
        transaction.commit();
        currentFragment = fragment;
        tv_title.setText(menu.getName());
        ll_content.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_text) {
            // Pausing must come before hiding, because onTabPauseFragment only forwards while the
            // overlay is visible. In the reverse order the open content would never be paused.
            onTabPauseFragment();
            ll_content.setVisibility(View.GONE);
        }
    }

    /** 打开着的内容跟随 Tab 暂停、恢复 */
    @Override
    public void onTabPauseFragment() {
        // Forwarding only while the overlay is visible keeps tab switches from pausing or resuming
        // content that the user has already closed.
        if (currentFragment != null && ll_content.getVisibility() == View.VISIBLE) {
            currentFragment.onTabPauseFragment();
        }
    }

    @Override
    public void onTabResumeFragment() {
        if (currentFragment != null && ll_content.getVisibility() == View.VISIBLE) {
            currentFragment.onTabResumeFragment();
        }
    }
}
