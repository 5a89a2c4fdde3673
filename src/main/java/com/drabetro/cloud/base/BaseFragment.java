/*
 * Abstract base fragment: it remembers the host activity on attach, inflates its layout in
 * onCreateView and runs the setup hooks, and offers empty hooks that the host overrides for
 * reloads and tab switches. findView(int) searches rootView, which is assigned before initData, so
 * it works in all three hooks but not before onCreateView. bindData and setChangeViewByLink only
 * store their values for subclasses to read.
 */
package com.drabetro.cloud.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.drabetro.cloud.entities.MenuEntity;
import com.drabetro.cloud.fragments.LinkFragment;
import com.loopj.android.http.AsyncHttpClient;

/**
 * Fragment基类：onCreateView中加载 getLayoutId()，依次调用 initData、initView、afterViewInit。
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener, View.OnTouchListener {

    /**
     * Set in onAttach, so showToast needs the fragment to be attached first.
     */
    protected Activity currentActivity;
    /** 二级导航在顶部时为true（首页tab以外有子菜单的tab自带标题栏） */
    public boolean secondNavIsTop;
    public int topTitleHeight;
    protected MenuEntity menuEntity;
    protected LinkFragment.IChangeViewByLink changeViewByLink;
    private View rootView;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        currentActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        rootView = inflater.inflate(getLayoutId(), container, false);
        initData(savedInstanceState);
        initView(rootView);
        afterViewInit();
        return rootView;
    }

    protected abstract int getLayoutId();

    protected abstract void initData(Bundle savedInstanceState);

    protected abstract void initView(View view);

    protected abstract void afterViewInit();

    @SuppressWarnings("unchecked")
    protected <T extends View> T findView(int id) {
        // Searches only rootView; called before onCreateView it throws, because rootView is still
        // null.
        return (T) rootView.findViewById(id);
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T findView(View view, int id) {
        return (T) view.findViewById(id);
    }

    /** 加载遮罩层拦截触摸，避免点到下层 */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Always consumes the event, so any view that uses this fragment as its touch listener
        // stops touches from reaching views beneath it.
        return true;
    }

    protected void cancleApiRequest(Context context, AsyncHttpClient client) {
        if (client != null) {
            // true interrupts requests already running; a null client is ignored.
            client.cancelRequests(context, true);
        }
    }

    protected void showToast(int resId) {
        Toast.makeText(currentActivity, resId, Toast.LENGTH_SHORT).show();
    }

    /** 刷新数据，子类覆盖 */
    public void reloadData() {
    }

    /** 底部tab切走时调用 */
    public void onTabPauseFragment() {
    }

    /** 底部tab切回时调用 */
    public void onTabResumeFragment() {
    }

    public void reloadWebView() {
    }

    public void bindData(MenuEntity entity) {
        // Only stores the entity; nothing is reloaded or redrawn here.
        this.menuEntity = entity;
    }

    public void setChangeViewByLink(LinkFragment.IChangeViewByLink changeViewByLink) {
        this.changeViewByLink = changeViewByLink;
    }
}
