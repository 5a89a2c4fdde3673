/*
 * Shows the comments of one Cyan SDK topic in a pull-to-refresh list, with "hot" and "new" header
 * rows before their sections. initData reads the topic source id from the intent and starts a Cyan
 * login when there is no access token. afterViewInit fills placeholder headers and starts a pull
 * refresh, which reaches loadFirstData through onPullDownToRefresh. Pull-up events call
 * loadMoreData, which pages through comments using the topicId from the first load. The isLoading
 * flag and the pageNo/lastNo/pageCount counters are shared by these paths, and rl_loadData works
 * as a loading, failure or empty panel that can be tapped to retry.
 */
package com.drabetro.cloud.activities;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabetro.cloud.adapters.CommentFloorAdapter;
import com.drabetro.cloud.base.ActivityUtils;
import com.drabetro.cloud.base.AppConfig;
import com.drabetro.cloud.base.BaseActivity;
import com.drabetro.cloud.views.CommentOperationPop;
import com.cmstopcloud.librarys.utils.BgTool;
import com.cmstopcloud.librarys.utils.TimerUtils;
import com.cmstopcloud.librarys.views.refresh.PullToRefreshBases;
import com.cmstopcloud.librarys.views.refresh.PullToRefreshListView;
import com.sohu.cyan.android.sdk.api.CallBack;
import com.sohu.cyan.android.sdk.api.CyanSdk;
import com.sohu.cyan.android.sdk.entity.Comment;
import com.sohu.cyan.android.sdk.exception.CyanException;
import com.sohu.cyan.android.sdk.http.CyanRequestListener;
import com.sohu.cyan.android.sdk.http.response.TopicCommentsResp;
import com.sohu.cyan.android.sdk.http.response.TopicLoadResp;

import java.util.ArrayList;

import org.cjyun.enshifabu.R;

public class CommentFloorListActivity extends BaseActivity implements PullToRefreshBases.OnRefreshListener<ListView> {
    /**
     * Header rows built by createComment carry comment_id 0, the same value as this constant.
     */
    public static final int IS_TITLE_ID = 0;
    private String strTopicSourceId;
    private PullToRefreshListView listView;
    /**
     * Next page to ask getTopicComments for; becomes 2 after a first load because loadTopic
     * already returned page one.
     */
    private int pageNo = 1;
    private int pageSize = 10;
    /**
     * Last page number confirmed by a successful request; pageNo is reset to it when a request
     * fails.
     */
    private int lastNo = pageNo;
    /**
     * Total page count derived from the topic's cmt_sum in loadFirstData.
     */
    private int pageCount;
    private CommentFloorAdapter adapter;
    private RelativeLayout rl_title, rl_loadData;
    private TextView tv_back, tv_title, tv_comment, tv_loadData;
    private ImageView iv_loadData;
    private ProgressBar proBar_loadData;
    /**
     * Set while a request is in flight so refresh and retry triggers do not start a second
     * request; cleared in setListViewState.
     */
    private boolean isLoading = false;
    private ArrayList<Comment> comments;
    private CyanSdk cyanSdk;
    /**
     * Filled from the loadTopic response and used by loadMoreData, the adapter and the reply
     * screen; it stays 0 until a first load succeeds.
     */
    private long topicId;

    @Override
    protected int getLayoutId() {
        return R.layout.aty_comments_floor;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

        cyanSdk = CyanSdk.getInstance(this);
        strTopicSourceId = this.getIntent().getStringExtra("topicSourceId");
        // Both login callbacks are empty, so loading goes ahead whether or not this login
        // succeeds.
        if (cyanSdk.getAccessToken() == null) {
            ActivityUtils.loginCyanSDK(this, new CallBack() {
                @Override
                public void success() {


                }

                @Override
                public void error(CyanException e) {


                }
            });
        }
    }

    @Override
    protected void initView() {

        rl_title = findView(R.id.title_layout);
        rl_title.setBackgroundColor(getResources().getColor(R.color.color_f4f4f4));
        tv_back = findView(R.id.back_text);
        tv_back.setOnClickListener(this);
        BgTool.setTextBgIcon(this, tv_back, R.string.txicon_top_back_48, R.color.color_999999);
        tv_title = findView(R.id.title_text);
        tv_title.setText(R.string.comment_list);
        tv_title.setTextColor(getResources().getColor(R.color.color_262626));
        findView(R.id.comment_floor_write_layout).setOnClickListener(this);
        listView = findView(R.id.comment_floor_listview);
        // Pull-up loading is switched off and scroll loading is switched on, so more pages are
        // fetched through onPullUpToRefresh by scrolling rather than by a pull-up gesture.
        listView.setPullLoadEnabled(false);
        listView.setScrollLoadEnabled(true);
        listView.setOnRefreshListener(this);

        tv_comment = findView(R.id.comment_floor_write);
        BgTool.setTextBgIcon(this, tv_comment, R.string.txicon_edit, R.color.color_999999);
        // This panel covers the list until data arrives and doubles as the tap target for a retry.
        rl_loadData = findView(R.id.news_content_BigImageView);
        rl_loadData.setOnClickListener(this);
        iv_loadData = findView(R.id.add_load_image);
        tv_loadData = findView(R.id.add_load_text);
        proBar_loadData = findView(R.id.add_load_progress);

    }

    /**
     * Every completed request path ends here, so the isLoading guard is released and both refresh
     * indicators stop.
     */
    private void setListViewState() {

        isLoading = false;
        listView.onPullDownRefreshComplete();
        listView.onPullUpRefreshComplete();
    }

    @Override
    protected void afterViewInit() {
        adapter = new CommentFloorAdapter(this);
        comments = new ArrayList<Comment>();
        // Placeholder headers give the adapter rows before any data arrives; loadFirstData
        // replaces them.
        comments.add(createComment(0, getResources().getString(R.string.hots_comment)));
        comments.add(createComment(0, getResources().getString(R.string.new_comment)));
        adapter.setList(comments);

        pageNo = 1;
        lastNo = 1;
        // The list stays hidden behind the loading panel until the first successful load decides
        // what to show.
        listView.setVisibility(View.INVISIBLE);
        rl_loadData.setVisibility(View.VISIBLE);
        setrl_loadData(R.drawable.loading, R.string.loading);

        listView.getRefreshableView().setAdapter(adapter);
        // Starts a pull-down refresh, which calls onPullDownToRefresh and from there
        // loadFirstData.
        listView.doPullRefreshing(true, 50);

        // An empty drawable as selector means pressed rows get no visible highlight.
        listView.getRefreshableView().setSelector(new BitmapDrawable());
    }

    private Comment createComment(int id, String content) {
        Comment comment = new Comment();
        comment.content = content;
        comment.comment_id = id;
        return comment;
    }


    private void loadFirstData() {
        // A blank source id is reported without any request; the refresh is ended and the panel
        // switches to the failure state.
        if (strTopicSourceId == null || strTopicSourceId.trim().equals("")) {

            showToast(R.string.article_parameter_wrong);
            setListViewState();
            setrl_loadData(R.drawable.loading_cup, R.string.load_fail);
        } else {
            isLoading = true;

            // loadTopic returns the topic id, the hot comments, the first page of latest comments
            // and the total comment count.
            cyanSdk.loadTopic(strTopicSourceId, "", "", null, pageSize, pageSize, null, "", 0, 0, new CyanRequestListener<TopicLoadResp>() {

                @Override
                public void onRequestFailed(CyanException e) {
                    setListViewState();
                    // The failure panel is shown only while the panel is still visible, so a
                    // failed refresh keeps a list that is already displayed.
                    if (rl_loadData.getVisibility() == View.VISIBLE) {
                        setrl_loadData(R.drawable.loading_cup, R.string.load_fail);
                    }
                }

                @Override
                public void onRequestSucceeded(TopicLoadResp data) {
                    isLoading = false;
                    setListViewState();
                    String lastLabel = TimerUtils.formatFreshDateTime(System.currentTimeMillis());
                    listView.setLastUpdatedLabel(lastLabel);
                    topicId = data.topic_id;
                    adapter.setTopicId(topicId, cyanSdk);
                    // 处理评论信息
                    comments.clear();
                    // Each section header is added only when its section has comments, so an empty
                    // section leaves no orphan header.
                    if (data.hots != null && !data.hots.isEmpty() && data.hots.size() != 0) {

                        comments.add(createComment(0, getResources().getString(R.string.hots_comment)));
                        comments.addAll(data.hots);
                    }
                    if (data.comments != null && !data.comments.isEmpty() && data.comments.size() != 0) {

                        comments.add(createComment(0, getResources().getString(R.string.new_comment)));
                        comments.addAll(data.comments);
                    }
                    int cmt_sum = data.cmt_sum;
                    // Ceiling division: cmt_sum 25 with pageSize 10 gives 2 with remainder 5, so 3
                    // pages; cmt_sum 20 gives exactly 2.
                    pageCount = cmt_sum % pageSize == 0 ? cmt_sum / pageSize : cmt_sum / pageSize + 1;
                    pageNo = 2;
                    lastNo = 2;
                    adapter.setList(comments);


                    // With no hot and no latest comments the list is empty, so the panel shows the
                    // empty-state image instead of the list.
                    if (comments == null || comments.isEmpty() || comments.size() == 0) {
                        rl_loadData.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.INVISIBLE);
                        setrl_loadData(R.drawable.loading_sofa, R.string.load_fail_null);

                    } else {
                        rl_loadData.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                    }

                }
            });
        }
    }

    private void loadMoreData() {
        isLoading = true;
        // Asks for page pageNo of the topic's comments; topicId must come from a successful
        // loadFirstData.
        cyanSdk.getTopicComments(topicId, pageSize, pageNo, null, "", 0, 0, new CyanRequestListener<TopicCommentsResp>() {
            @Override
            public void onRequestFailed(CyanException e) {
                setListViewState();
                // Rolls pageNo back to the last confirmed page so the next pull-up requests the
                // same page again.
                pageNo = lastNo;
            }

            @Override
            public void onRequestSucceeded(TopicCommentsResp data) {

                // The counters advance only on success; the new comments are appended after the
                // rows already in the adapter.
                ++pageNo;
                lastNo = pageNo;
                adapter.appendToList(data.comments);
                setListViewState();
            }
        });
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBases<ListView> refreshView) {

        if (!isLoading) {
            loadFirstData();
        }

    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBases<ListView> refreshView) {

        if (!isLoading) {
            // pageNo - 1 is the number of pages loaded; with pageCount 3, pageNo 2 loads more,
            // while pageNo 4 gives 3 < 3, which is false, so loading stops.
            if (pageNo - 1 < pageCount) {
                loadMoreData();
            } else {
                setListViewState();
                // Tells the list that no more pages exist and lets the user know by a toast.
                listView.setHasMoreData(false);
                showToast(R.string.dataisover);
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // After a successful reply the whole topic is reloaded, so the new comment and the page
        // counters are rebuilt from page one.
        if (resultCode == RESULT_OK) {

            switch (requestCode) {

                case CommentOperationPop.REPLY_COMMENT_CODE:

                    loadFirstData();

                    break;

                default:
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.comment_floor_write_layout:

                // AppConfig.isCanComment switches commenting off app-wide; a toast explains this
                // instead of opening the reply screen.
                if (AppConfig.isCanComment) {
                    if (strTopicSourceId == null || strTopicSourceId.trim().equals("")) {

                        showToast(R.string.article_parameter_wrong);
                    } else {
                        Intent intent = new Intent(this, ReplyCommentActivity.class);
                        // The reply screen gets the numeric topicId, which is still 0 if no load
                        // has succeeded yet.
                        intent.putExtra("topic_id", topicId);
                        startActivityForResult(intent, CommentOperationPop.REPLY_COMMENT_CODE);
                    }
                } else {
                    showToast(getString(R.string.notcomment));
                }

                break;
            case R.id.back_text:
                finishActi(this, 1);
                break;

            case R.id.news_content_BigImageView:
                // Taps on the panel are ignored while a request is running; otherwise the panel
                // shows loading and the first page is requested again.
                if (!isLoading) {

                    setrl_loadData(R.drawable.loading, R.string.loading);
                    loadFirstData();
                }

                break;
            default:
                break;
        }

    }

    /**
     * The loading drawable is represented by the progress bar rather than an image; any other
     * drawable id is shown in the image view and hides the progress bar.
     */
    private void setrl_loadData(int drawableId, int strId) {

        tv_loadData.setText(strId);
        if (drawableId == R.drawable.loading) {

            proBar_loadData.setVisibility(View.VISIBLE);
            iv_loadData.setVisibility(View.GONE);
        } else {

            iv_loadData.setVisibility(View.VISIBLE);
            proBar_loadData.setVisibility(View.GONE);
            iv_loadData.setImageResource(drawableId);
        }
    }

}
