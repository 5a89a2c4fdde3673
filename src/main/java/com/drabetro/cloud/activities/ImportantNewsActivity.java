/*
 * Requests the first PAGE_SIZE pushed-news entries and groups them by day, in the order the server
 * sends them. The groups are shown in an IphoneTreeView with every group expanded. Tapping a child
 * opens the detail screen with that day's entries as its list. Request status appears in the
 * rl_loadData overlay, which also serves as a retry button. isLoading prevents overlapping
 * requests.
 */
package com.drabetro.cloud.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabetro.cloud.adapters.ImportantNewsAdapter;
import com.drabetro.cloud.base.ActivityUtils;
import com.drabetro.cloud.base.BaseActivity;
import com.drabetro.cloud.entities.ImportantNewsEntity;
import com.drabetro.cloud.entities.NewItem;
import com.drabetro.cloud.entities.NewsItemEntity;
import com.drabetro.cloud.https.APIRequestListenerInterface;
import com.drabetro.cloud.https.APIRequestService;
import com.drabetro.cloud.views.IphoneTreeView;
import com.cmstopcloud.librarys.utils.BgTool;

import java.util.ArrayList;
import java.util.List;

import org.cjyun.enshifabu.R;

/**
 * 重要通知：推送过的新闻（接口 pushlog）按天分组，点击打开新闻详情。
 */
public class ImportantNewsActivity extends BaseActivity implements ExpandableListView.OnChildClickListener {

    /**
     * Only page 1 is ever requested, so at most 20 entries are shown.
     */
    private static final int PAGE_SIZE = 20;
    private IphoneTreeView view_tree;
    private ImportantNewsAdapter adp_news;
    /**
     * Indexed by group position, in parallel with the days list given to the adapter. It stays
     * null until the first non-empty result.
     */
    private ArrayList<List<ImportantNewsEntity.ImportantNews>> newsLists;
    private RelativeLayout rl_loadData;
    private ImageView iv_loadData;
    private TextView tv_loadData;
    private ProgressBar proBar_loadData;
    /**
     * True from the start of a request until either callback runs.
     */
    private boolean isLoading;

    @Override
    protected int getLayoutId() {
        return R.layout.aty_important_news;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
    }

    @Override
    protected void initView() {
        RelativeLayout rl_title = findView(R.id.title_layout);
        rl_title.setBackgroundColor(ActivityUtils.getThemeColor(this));
        TextView tv_back = findView(R.id.back_text);
        tv_back.setOnClickListener(this);
        BgTool.setTextBgIcon(this, tv_back, R.string.txicon_top_back_48);
        ((TextView) findView(R.id.title_text)).setText(R.string.important_news);
        view_tree = findView(R.id.importantnews_treeview);
        // The adapter starts with no data and is filled later through changeDataSource.
        adp_news = new ImportantNewsAdapter(null, null, view_tree, this);
        view_tree.setHeaderView(adp_news.createTitleView(this));
        view_tree.setAdapter(adp_news);
        view_tree.setOnChildClickListener(this);
        rl_loadData = findView(R.id.news_content_BigImageView);
        // Clicking the overlay triggers a retry in onClick.
        rl_loadData.setOnClickListener(this);
        iv_loadData = findView(R.id.add_load_image);
        tv_loadData = findView(R.id.add_load_text);
        proBar_loadData = findView(R.id.add_load_progress);
    }

    @Override
    protected void afterViewInit() {
        loadNews();
    }

    private void loadNews() {
        isLoading = true;
        setLoadDataLayout(R.drawable.loading, R.string.loading);
        APIRequestService.getInstance().requestImportantNews(this, 1, PAGE_SIZE, new APIRequestListenerInterface.ImportantNewsRequestInterface() {
            @Override
            public void onSuccess(ImportantNewsEntity importantNews) {
                isLoading = false;
                // A null response, a missing list and an empty list all show the no-data state.
                // The overlay stays visible, so a tap retries.
                if (importantNews == null || importantNews.getList() == null || importantNews.getList().isEmpty()) {
                    setLoadDataLayout(R.drawable.comment_nodata, R.string.load_fail_null);
                    return;
                }
                // The overlay is hidden only when there are entries to show.
                rl_loadData.setVisibility(View.GONE);
                groupByDay(importantNews.getList());
            }

            @Override
            public void onFailure(String errorSr) {
                isLoading = false;
                showToast(R.string.dataisfail);
                setLoadDataLayout(R.drawable.loading_cup, R.string.load_fail);
            }
        });
    }

    /** 按发布日期（published 的前 10 位 yyyy-MM-dd）分组，保持服务器给出的顺序 */
    private void groupByDay(List<ImportantNewsEntity.ImportantNews> list) {
        ArrayList<String> days = new ArrayList<String>();
        newsLists = new ArrayList<List<ImportantNewsEntity.ImportantNews>>();
        for (ImportantNewsEntity.ImportantNews news : list) {
            String published = news.getPublished() == null ? "" : news.getPublished();
            // A published string longer than 10 characters keeps only its first 10; shorter
            // strings stay whole. Entries with a null published value become "" and share one
            // group.
            String day = published.length() > 10 ? published.substring(0, 10) : published;
            // indexOf keeps groups in order of first appearance. A later entry for an earlier day
            // joins that day's group instead of starting a new one.
            int index = days.indexOf(day);
            if (index < 0) {
                days.add(day);
                newsLists.add(new ArrayList<ImportantNewsEntity.ImportantNews>());
                index = days.size() - 1;
            }
            newsLists.get(index).add(news);
        }
        adp_news.changeDataSource(days, newsLists);
        for (int i = 0; i < days.size(); i++) {
            // Groups are expanded after changeDataSource, so the group count matches the new data.
            view_tree.expandGroup(i);
        }
    }

    /** R.drawable.loading 表示显示进度条，其它图片直接显示 */
    private void setLoadDataLayout(int drawableId, int stringId) {
        rl_loadData.setVisibility(View.VISIBLE);
        tv_loadData.setText(stringId);
        // Only the loading drawable switches to the progress bar; any other id is shown as an
        // image.
        if (drawableId == R.drawable.loading) {
            proBar_loadData.setVisibility(View.VISIBLE);
            iv_loadData.setVisibility(View.GONE);
        } else {
            iv_loadData.setVisibility(View.VISIBLE);
            proBar_loadData.setVisibility(View.GONE);
            iv_loadData.setImageResource(drawableId);
        }
    }

    /** 打开详情，列表为当天的通知 */
    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        List<NewItem> list = new ArrayList<NewItem>();
        // The whole day's group is converted so the detail screen receives that day's list.
        // childPosition indexes the same list; for example, the third child opens at position 2.
        for (ImportantNewsEntity.ImportantNews news : newsLists.get(groupPosition)) {
            list.add(ActivityUtils.importantNewsToNewItem(news));
        }
        NewItem item = list.get(childPosition);
        NewsItemEntity entity = new NewsItemEntity();
        entity.setPosition(childPosition);
        entity.setLists(list);
        Bundle bundle = new Bundle();
        bundle.putSerializable("entity", entity);
        ActivityUtils.startNewsDetailActivity(this, item.getAppid(), new Intent(), bundle, item, true);
        // Returning true marks the click as handled.
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_text:
                finishActi(this, 1);
                break;
            case R.id.news_content_BigImageView:
                // A retry tap is ignored while a request is still pending.
                if (!isLoading) {
                    loadNews();
                }
                break;
            default:
                break;
        }
    }
}
