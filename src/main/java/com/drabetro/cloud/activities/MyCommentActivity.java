/*
 * Lists the signed-in user's comments from the Cyan SDK, one page at a time. A pull-down refresh
 * resets pageNo to 1, logs the current account into the SDK through ActivityUtils.loginCyanSDK and
 * only then calls loadData. Scrolling to the end calls loadData directly with the current pageNo.
 * Each successful reply replaces or extends the adapter's list depending on pageNo, advances
 * pageNo and tells the list whether more pages exist. Every path, success or failure, ends in
 * loadFinish so that both refresh indicators stop.
 */
package com.drabetro.cloud.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.drabetro.cloud.adapters.MyCommentAdapter;
import com.drabetro.cloud.base.ActivityUtils;
import com.drabetro.cloud.base.BaseActivity;
import com.cmstopcloud.librarys.utils.BgTool;
import com.cmstopcloud.librarys.views.refresh.PullToRefreshBases;
import com.cmstopcloud.librarys.views.refresh.PullToRefreshListView;
import com.sohu.cyan.android.sdk.api.CallBack;
import com.sohu.cyan.android.sdk.api.CyanSdk;
import com.sohu.cyan.android.sdk.exception.CyanException;
import com.sohu.cyan.android.sdk.http.CyanRequestListener;
import com.sohu.cyan.android.sdk.http.response.UserCommentResp;

import org.cjyun.enshifabu.R;

/**
 * 我的评论：登录的账号在畅言发表过的评论，新的在前，滚动到底加载下一页。由「我的」打开（需已登录）。
 */
public class MyCommentActivity extends BaseActivity implements PullToRefreshBases.OnRefreshListener<ListView> {
    private static final int PAGE_SIZE = 10;
    private PullToRefreshListView listView;
    private TextView tv_state;
    private MyCommentAdapter adapter;
    /**
     * Page to request next, counting from 1. It is reset to 1 on pull-down and increased only
     * after a successful load, so a page that failed is requested again on the next scroll.
     */
    private int pageNo = 1;

    @Override
    protected int getLayoutId() {
        return R.layout.aty_my_comment;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
    }

    @Override
    protected void initView() {
        findView(R.id.title_layout).setBackgroundColor(ActivityUtils.getThemeColor(this));
        TextView tv_back = findView(R.id.back_text);
        tv_back.setOnClickListener(this);
        BgTool.setTextBgIcon(this, tv_back, R.string.txicon_top_back_48);
        ((TextView) findView(R.id.title_text)).setText(R.string.cmt_my_comment);
        tv_state = findView(R.id.my_comment_state);
        listView = findView(R.id.my_comment_listview);
        listView.setPullLoadEnabled(false);
        listView.setScrollLoadEnabled(true);
        listView.setOnRefreshListener(this);
        adapter = new MyCommentAdapter();
        adapter.setList(this, null);
        listView.getRefreshableView().setAdapter(adapter);
    }

    @Override
    protected void afterViewInit() {
        // Starts the first load through the same pull-down path, so the SDK login always happens
        // before the first page is fetched.
        listView.doPullRefreshing(true, 50);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBases<ListView> refreshView) {
        pageNo = 1;
        // 以当前登录的账号登录畅言后再取评论
        ActivityUtils.loginCyanSDK(this, new CallBack() {
            @Override
            public void success() {
                loadData();
            }

            @Override
            public void error(CyanException e) {
                loadFinish();
                showToast(e.error_msg);
            }
        });
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBases<ListView> refreshView) {
        loadData();
    }

    private void loadData() {
        CyanSdk.getInstance(this).getUserComments(PAGE_SIZE, pageNo, new CyanRequestListener<UserCommentResp>() {
            @Override
            public void onRequestSucceeded(UserCommentResp data) {
                // Page 1 means a fresh load and replaces the whole list; any later page is
                // appended.
                if (pageNo == 1) {
                    adapter.setList(MyCommentActivity.this, data.comments);
                } else {
                    adapter.appendToList(data.comments);
                }
                pageNo++;
                loadFinish();
                // Only a full page keeps scroll-loading on. With PAGE_SIZE 10, a reply of 10
                // comments allows another request and a reply of 7 stops it. When the total is an
                // exact multiple of 10, one more request returns an empty page before loading
                // stops.
                listView.setHasMoreData(data.comments.size() == PAGE_SIZE);
                // The empty-state text appears only when the adapter holds no comments after this
                // update.
                tv_state.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onRequestFailed(CyanException e) {
                // pageNo is left unchanged, so the same page is tried again.
                loadFinish();
                showToast(e.error_msg);
            }
        });
    }

    private void loadFinish() {
        listView.onPullDownRefreshComplete();
        listView.onPullUpRefreshComplete();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_text) {
            finishActi(this, 1);
        }
    }
}
