/*
 * Shows one item at a time from the list passed in, and can step to neighbours. showItem resets
 * per-item state (read mark, collect state, share fields, topic id and comment count), then starts
 * the comment-count load and the detail request. bindDetail builds the item's content inside
 * fl_content, and clearContent removes it before the next item and on destroy. Every asynchronous
 * callback keeps the item it was started for and checks isCurrent, so a late answer for an earlier
 * item is dropped. Protected hooks such as isArticlePop, savePicture, requestDetail and
 * onDetailFailure let subclasses swap content and options on top of this flow.
 */
package com.drabetro.cloud.activities;

import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cmstopcloud.librarys.sql.AIDatabaseHelper;
import com.cmstopcloud.librarys.utils.AnimationUtil;
import com.cmstopcloud.librarys.utils.ShareSDKUtils;
import com.cmstopcloud.librarys.utils.StringUtils;
import com.cmstopcloud.librarys.utils.XmlUtils;
import com.drabetro.cloud.adapters.NewsDetailPopAadapter;
import com.drabetro.cloud.base.ActivityUtils;
import com.drabetro.cloud.base.AppConfig;
import com.drabetro.cloud.base.BaseActivity;
import com.drabetro.cloud.entities.EnterAppEntity;
import com.drabetro.cloud.entities.NewItem;
import com.drabetro.cloud.entities.NewsDetailEntity;
import com.drabetro.cloud.entities.NewsItemEntity;
import com.drabetro.cloud.https.APIConfig;
import com.drabetro.cloud.https.APIRequestListenerInterface;
import com.drabetro.cloud.https.APIRequestService;
import com.drabetro.cloud.listener.EventItemOnClick;
import com.drabetro.cloud.sql.DbExecutor;
import com.drabetro.cloud.sql.DbUsingHelper;
import com.drabetro.cloud.views.ArticleWebView_new;
import com.drabetro.cloud.views.BrokeDetailPicView;
import com.drabetro.cloud.views.NewsDetailBottomView;
import com.drabetro.cloud.views.NewsDetailMorePop;
import com.drabetro.cloud.views.NewsDetailTopView;
import com.sohu.cyan.android.sdk.api.CyanSdk;
import com.sohu.cyan.android.sdk.exception.CyanException;
import com.sohu.cyan.android.sdk.http.CyanRequestListener;
import com.sohu.cyan.android.sdk.http.response.TopicLoadResp;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import de.greenrobot.event.EventBus;

import org.cjyun.enshifabu.R;

/**
 * 新闻详情：文章、链接、专题（网页）和视频。Bundle 的 "entity" 为列表（NewsItemEntity）及当前位置，
 * "isFromList" 为从列表打开（底栏为返回、上一条、下一条、更多），否则底栏为写评论、收藏、分享。
 * 组图（DetailNewsPicsActivity）和直播（DetailNewsLiveActivity）在此基础上换掉内容。
 */
public class DetailNewsItemActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * position is always a valid index into newsList. moveTo only changes it after a range check.
     */
    protected List<NewItem> newsList;
    protected int position;
    /**
     * The item being shown. isCurrent compares callbacks against this reference to drop stale
     * answers.
     */
    protected NewItem newItem;
    private boolean isFromList;

    protected NewsDetailTopView topView;
    protected NewsDetailBottomView bottomView;
    protected NewsDetailPopAadapter popAdapter;
    private NewsDetailMorePop morePop;
    protected FrameLayout fl_content;
    private RelativeLayout rl_loadData;
    private ImageView iv_loadData;
    private ProgressBar proBar_loadData;
    private TextView tv_loadData;
    /**
     * True only while the loading state is shown. The retry tap on the status area is ignored
     * then.
     */
    private boolean isLoading;

    private ArticleWebView_new webView;
    private BrokeDetailPicView picView;
    /**
     * Starts as the list item's url, and is replaced by the detail's url when that one is
     * non-empty.
     */
    protected String shareUrl;
    protected String shareThumb;
    /**
     * Zero means the comment topic is not loaded for this item yet. writeComment then loads it
     * before opening the reply screen.
     */
    private long topicId;
    /**
     * Ids liked during this page's life. They are kept only in memory, so the check is per page
     * instance.
     */
    private Set<String> zanIds = new HashSet<String>();
    /**
     * isLand mirrors the last configuration change. isLocked makes the zoom button, the video back
     * button and the back key leave the orientation alone.
     */
    private boolean isLand;
    private boolean isLocked;

    @Override
    protected int getLayoutId() {
        return R.layout.aty_detailnewsitem;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The "entity" extra must be present. It supplies both the list and the starting index.
        NewsItemEntity entity = (NewsItemEntity) getIntent().getSerializableExtra("entity");
        newsList = entity.getLists();
        position = entity.getPosition();
        isFromList = getIntent().getBooleanExtra("isFromList", false);
    }

    @Override
    protected void initView() {
        topView = new NewsDetailTopView(this, this, 1);
        bottomView = new NewsDetailBottomView(this, this, isFromList ? 2 : 1);
        // isArticlePop is called here during setup, so a subclass override already decides the
        // more-popup's options.
        popAdapter = new NewsDetailPopAadapter(this, null, isArticlePop());
        fl_content = findView(R.id.newsdetail_content);
        rl_loadData = findView(R.id.news_content_BigImageView);
        rl_loadData.setOnClickListener(this);
        iv_loadData = findView(R.id.add_load_image);
        proBar_loadData = findView(R.id.add_load_progress);
        tv_loadData = findView(R.id.add_load_text);
    }

    @Override
    protected void afterViewInit() {
        showItem();
    }

    /** 显示列表中 position 处的稿件：记为已读（列表据此置灰）、收藏状态、评论数，再请求详情 */
    private void showItem() {
        newItem = newsList.get(position);
        // JS 的 linkOpen 打开的网页没有稿件 id，不记已读、不查收藏
        boolean hasId = !StringUtils.isEmpty(newItem.getContentid());
        if (hasId) {
            DbUsingHelper.checkAndInsert(this, newItem.getContentid());
        }
        // The position is posted for every item shown, including items with no id.
        EventBus.getDefault().post(new EventItemOnClick(position));
        boolean isCollected = hasId && isCollected();
        bottomView.setCollected(isCollected);
        popAdapter.updateDataList(isCollected);
        shareUrl = newItem.getUrl();
        shareThumb = newItem.getThumb();
        // The previous item's topic and count are cleared first, so a write or count from the old
        // item cannot carry over while the new topic loads.
        topicId = 0;
        topView.setCommentCount(0);
        // The topic load runs before the detail request, so it uses the list item's url for
        // shareUrl, not the detail's url.
        loadTopic(false);
        requestDetail();
    }

    /** 请求并显示当前稿件的详情，失败时点击重试 */
    protected void requestDetail() {
        // The item is captured so each callback can tell whether the user has moved on. For
        // example, if "next" is tapped before item 3's answer arrives, newItem is item 4 and item
        // 3's answer is ignored.
        final NewItem item = newItem;
        if (StringUtils.isEmpty(item.getContentid())) {
            // 没有稿件 id 的网页直接打开其地址
            NewsDetailEntity page = new NewsDetailEntity();
            page.setUrl(item.getUrl());
            bindDetail(page);
            return;
        }
        // The loading state is only shown on the network path. Pages without an id are bound at
        // once.
        showLoadState(R.drawable.loading, R.string.loading);
        APIRequestService.getInstance().requestNewsDetail(this, getDetailApi(item.getAppid()), item.getContentid(),
                new APIRequestListenerInterface.NewsDatailRequestInterface() {
                    @Override
                    public void onSuccess(NewsDetailEntity news) {
                        if (isCurrent(item)) {
                            showLoadState(0, 0);
                            bindDetail(news);
                        }
                    }

                    @Override
                    public void onFailure(String msg) {
                        if (isCurrent(item)) {
                            onDetailFailure();
                        }
                    }
                });
    }

    /**
     * The API is chosen by appid: 3 is a link, 4 a video and 10 a special. Any other value, for
     * example 1, uses the article API.
     */
    private static String getDetailApi(int appid) {
        switch (appid) {
            case 3:
                return APIConfig.API_LINK_DETAIL;
            case 4:
                return APIConfig.API_VIDEO_DETAIL;
            case 10:
                return APIConfig.API_SPECIAL_DETAIL;
            default:
                return APIConfig.API_ARTICLE_DETAIL;
        }
    }

    /** 回答到来时仍是这一条（没有换到别的稿件或关闭页面） */
    protected boolean isCurrent(NewItem item) {
        // This is a reference check. Going 3, then 4, then back to 3 returns the same list object,
        // so an older answer for item 3 is still accepted.
        return item == newItem && !isFinishing();
    }

    protected void onDetailFailure() {
        showLoadState(R.drawable.loading_cup, R.string.load_fail);
        showToast(R.string.dataisfail);
    }

    /** drawableId 为 0 时隐藏，R.drawable.loading 时显示进度 */
    protected void showLoadState(int drawableId, int strId) {
        // A drawable id of 0 hides the area and clears isLoading. Any other non-loading drawable
        // shows the image and text with the progress bar hidden.
        isLoading = drawableId == R.drawable.loading;
        if (drawableId == 0) {
            rl_loadData.setVisibility(View.GONE);
            return;
        }
        rl_loadData.setVisibility(View.VISIBLE);
        proBar_loadData.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        iv_loadData.setVisibility(isLoading ? View.GONE : View.VISIBLE);
        iv_loadData.setImageResource(drawableId);
        tv_loadData.setText(strId);
    }

    /** 视频放在 BrokeDetailPicView 中；链接、专题打开其网页；文章按保存的字号显示 */
    private void bindDetail(NewsDetailEntity news) {
        // Old content is removed first, so fl_content only ever holds the current item's view.
        clearContent();
        if (!StringUtils.isEmpty(news.getUrl())) {
            shareUrl = news.getUrl();
        }
        int appid = newItem.getAppid();
        // For a video, the description web view inside picView becomes webView, so back navigation
        // and the bottom bar act on it.
        if (appid == 4) {
            picView = new BrokeDetailPicView(this, new NewsWebViewClient());
            fl_content.addView(picView);
            picView.bindData(news, this, this);
            webView = picView.getVideoDescribe();
        } else {
            webView = new ArticleWebView_new(this);
            webView.setWebViewClient(new NewsWebViewClient());
            fl_content.addView(webView);
            // Links and specials load the detail's url. Articles are rendered from the entity
            // using the saved "textSize" setting, which defaults to 2.
            if (appid == 3 || appid == 10) {
                webView.loadUrl(news.getUrl());
            } else {
                webView.loadArticle(news, XmlUtils.getInstance(this).getKeyIntValue("textSize", 2));
            }
        }
        bottomView.setArticleWebView(appid, webView);
    }

    /** 换稿件或关闭时停下视频、去掉网页 */
    protected void clearContent() {
        // The same play-state call is used in onResume with 0 and onPause with 1. Here 2 is sent
        // before the view is dropped.
        if (picView != null) {
            picView.setVideoPlayState(2);
            picView = null;
        }
        fl_content.removeAllViews();
        // The bottom bar lets go of the web view before it is destroyed, so it never keeps a
        // destroyed view.
        if (webView != null) {
            bottomView.setArticleWebView(0, null);
            webView.destroy();
            webView = null;
        }
        // New content starts with no history, so the close control is hidden again until the web
        // view navigates.
        topView.setLeftLayout(false);
    }

    /** 网页内跳转后，顶栏显示关闭 */
    public class NewsWebViewClient extends ArticleWebView_new.JsSdkWebViewClient {

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            super.doUpdateVisitedHistory(view, url, isReload);
            // Checked after every history update, so close appears as soon as the page has
            // navigated at least once.
            topView.setLeftLayout(view.canGoBack());
        }
    }

    @Override
    public void onClick(View v) {
        // This activity is the click listener for the top bar, the bottom bar, the status area and
        // the video controls, so all their ids are handled here.
        switch (v.getId()) {
            case R.id.newsdetail_top_back:
                goBack();
                break;
            case R.id.newsdetail_top_close:
            case R.id.newsdetail_bottom_more_back:
                finishActi(this, 1);
                break;
            case R.id.newsdetail_top_commentnum:
                openCommentList();
                break;
            case R.id.newsdetail_bottom_light_back:
            case R.id.newsdetail_bottom_textsize_back:
                bottomView.setShowView(0);
                break;
            case R.id.newsdetail_bottom_more_last:
                // The range checks for first and last happen inside moveTo, so these taps can pass
                // any index.
                moveTo(position - 1);
                break;
            case R.id.newsdetail_bottom_more_next:
                moveTo(position + 1);
                break;
            case R.id.newsdetail_bottom_more:
                showMorePop();
                break;
            case R.id.newsdetail_bottom_operation_write_layout:
                writeComment();
                break;
            case R.id.newsdetail_bottom_operation_collect:
                collect();
                break;
            case R.id.newsdetail_bottom_operation_share:
                share();
                break;
            case R.id.newsdetail_bottom_operation_zan:
                zan();
                break;
            case R.id.news_content_BigImageView:
                if (!isLoading) {
                    requestDetail();
                }
                break;
            // 视频的全屏、返回、锁定（VideoDetailView 转来）
            case R.id.viewzoom:
                if (!isLocked) {
                    // This only requests the new orientation. Fullscreen and hiding the bars
                    // happen in onConfigurationChanged.
                    setRequestedOrientation(isLand ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                            : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
                break;
            case R.id.iv_videoback:
                if (!isLocked) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                break;
            case R.id.ib_lock_button:
                isLocked = !isLocked;
                // The lock icon follows the flag, which both video buttons and the back key
                // respect.
                v.setBackgroundResource(isLocked ? R.drawable.ic_locked : R.drawable.ic_lock);
                break;
            default:
                break;
        }
    }

    /** 上一条、下一条：同一详情页的稿件在本页换，其他类型的打开它的详情页 */
    private void moveTo(int target) {
        if (target < 0) {
            showToast(R.string.detail_first_item);
        } else if (target >= newsList.size()) {
            showToast(R.string.detail_last_item);
        } else if (ActivityUtils.getNewsDetailClass(newsList.get(target).getAppid()) == getClass()) {
            position = target;
            showItem();
        } else {
            NewsItemEntity entity = new NewsItemEntity();
            entity.setPosition(target);
            entity.setLists(newsList);
            Bundle bundle = new Bundle();
            bundle.putSerializable("entity", entity);
            NewItem item = newsList.get(target);
            ActivityUtils.startNewsDetailActivity(this, item.getAppid(), new Intent(), bundle, item, isFromList);
            finish();
        }
    }

    private void goBack() {
        // Web history is unwound first. The page only closes once the web view cannot go back any
        // further.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            finishActi(this, 1);
        }
    }

    /** 更多弹窗的选项是文章的（字号）还是图片的（下载） */
    protected boolean isArticlePop() {
        // Returns true by default, which gives the text-size option. A false return replaces it
        // with picture download in onItemClick.
        return true;
    }

    protected void showMorePop() {
        // The popup is created on first use and reused after that.
        if (morePop == null) {
            morePop = new NewsDetailMorePop(this, this, popAdapter);
        }
        morePop.show();
    }

    protected void dismissMorePop() {
        if (morePop != null) {
            morePop.dismiss();
        }
    }

    /** 更多弹窗：0 赞，1 收藏，2 分享，3 评论，4 字号或下载，5 亮度 */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
        dismissMorePop();
        // Dispatch uses each option's code, not its index, so the adapter's order or filtering
        // does not change which action runs.
        switch (popAdapter.getItem(index).getCode()) {
            case 0:
                zan();
                break;
            case 1:
                collect();
                break;
            case 2:
                share();
                break;
            case 3:
                openCommentList();
                break;
            case 4:
                if (isArticlePop()) {
                    bottomView.setShowView(2);
                } else {
                    savePicture();
                }
                break;
            case 5:
                showLightPanel();
                break;
            default:
                break;
        }
    }

    /** 组图保存当前图片 */
    protected void savePicture() {
    }

    /** 亮度写在系统设置中，没有修改系统设置的许可时先去授权 */
    private void showLightPanel() {
        // From API 23, writing system brightness needs the user's grant. Without it the settings
        // page for this package opens, and the panel is only shown on a later tap.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(this)) {
            showToast(R.string.detail_allow_write_settings);
            startActivity(new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + getPackageName())));
            return;
        }
        bottomView.setShowView(1);
    }

    // ---------------- 收藏：collects 表，按 contentid ----------------

    private boolean isCollected() {
        // A fresh helper is opened per call and closed in the outer finally. The cursor closes in
        // the inner one, and any row for the contentid counts as collected.
        AIDatabaseHelper helper = new DbExecutor<NewItem>(this).obtainDbHelper();
        try {
            Cursor cursor = helper.getReadableDatabase().rawQuery("select collectid from collects where contentid = ?",
                    new String[]{newItem.getContentid()});
            try {
                return cursor.moveToFirst();
            } finally {
                cursor.close();
            }
        } finally {
            helper.close();
        }
    }

    private void collect() {
        // The new state comes from the database, not from the UI, so the toggle always matches
        // what is stored.
        boolean isCollect = !isCollected();
        AIDatabaseHelper helper = new DbExecutor<NewItem>(this).obtainDbHelper();
        try {
            SQLiteDatabase db = helper.getWritableDatabase();
            // Deleting first keeps at most one row per contentid. A row is then inserted only when
            // collecting.
            db.delete("collects", "contentid = ?", new String[]{newItem.getContentid()});
            if (isCollect) {
                ContentValues values = new ContentValues();
                values.put("contentid", newItem.getContentid());
                values.put("appid", newItem.getAppid());
                values.put("title", newItem.getTitle());
                values.put("summary", newItem.getSummary());
                values.put("thumb", newItem.getThumb());
                values.put("images", newItem.getImages());
                values.put("url", newItem.getUrl());
                values.put("palytime", newItem.getPalytime());
                values.put("comments", newItem.getComments());
                values.put("menuID", newItem.getMenuID());
                db.insert("collects", null, values);
            }
        } finally {
            helper.close();
        }
        // The bar, the popup and the toast are updated only after the database work is done and
        // the helper closed.
        bottomView.setCollected(isCollect);
        popAdapter.updateDataList(isCollect);
        showToast(isCollect ? R.string.detail_collected : R.string.detail_uncollected);
    }

    protected void share() {
        // The title is used both as the title and as the text. shareUrl may already be the
        // detail's url.
        ShareSDKUtils.showShare(this, false, null, newItem.getTitle(), shareUrl, shareThumb, newItem.getTitle());
    }

    private void zan() {
        // The id is captured so a late answer marks the item that was liked, even after moving on.
        final String contentid = newItem.getContentid();
        if (zanIds.contains(contentid)) {
            showToast(R.string.detail_zan_had);
            return;
        }
        APIRequestService.getInstance().requestNewsDigg(this, contentid, new APIRequestListenerInterface.DiggRequestInterface() {
            @Override
            public void onSuccess(EnterAppEntity enterApp) {
                // An id is added only on success, so a failed like can be tried again.
                zanIds.add(contentid);
                showToast(R.string.zan_success);
            }

            @Override
            public void onFailure(String msg) {
                showToast(R.string.dataisfail);
            }
        });
    }

    // ---------------- 评论（畅言），话题为 "contentid:<id>" ----------------

    private String getTopicSourceId() {
        // For example, contentid 123 gives "contentid:123". The comment list uses this same id, so
        // both point at one topic.
        return "contentid:" + newItem.getContentid();
    }

    /** 取话题的评论数；isWrite 时接着去写评论 */
    private void loadTopic(final boolean isWrite) {
        // When commenting is disabled nothing is loaded, and the count stays at the 0 set in
        // showItem.
        if (!AppConfig.isCanComment) {
            return;
        }
        final NewItem item = newItem;
        CyanSdk.getInstance(this).loadTopic(getTopicSourceId(), shareUrl, item.getTitle(), null, 0, 0, null, "", 0, 0,
                new CyanRequestListener<TopicLoadResp>() {
                    @Override
                    public void onRequestSucceeded(TopicLoadResp data) {
                        // Stale answers are dropped, so a slow topic load cannot set another
                        // item's topic id or count.
                        if (isCurrent(item)) {
                            topicId = data.topic_id;
                            topView.setCommentCount(data.cmt_sum);
                            if (isWrite) {
                                startReplyComment();
                            }
                        }
                    }

                    @Override
                    public void onRequestFailed(CyanException e) {
                        // A failed count load is silent. A toast appears only when the user was
                        // trying to write.
                        if (isWrite) {
                            showToast(R.string.dataisfail);
                        }
                    }
                });
    }

    private void writeComment() {
        if (!AppConfig.isCanComment) {
            showToast(R.string.notcomment);
        } else if (topicId == 0) {
            loadTopic(true);
        } else {
            startReplyComment();
        }
    }

    private void startReplyComment() {
        Intent intent = new Intent(this, ReplyCommentActivity.class);
        intent.putExtra("topic_id", topicId);
        startActivity(intent);
    }

    private void openCommentList() {
        if (!AppConfig.isCanComment) {
            showToast(R.string.notcomment);
            return;
        }
        Intent intent = new Intent(this, CommentFloorListActivity.class);
        intent.putExtra("topicSourceId", getTopicSourceId());
        startActivity(intent);
        AnimationUtil.setAcitiityAnimation(this, 0);
    }

    // ---------------- 页面 ----------------

    @Override
    protected void onRestart() {
        super.onRestart();
        // 从评论回来时更新评论数
        loadTopic(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (picView != null) {
            // The video resumes with state 0 and pauses in onPause with state 1, following the
            // activity's visibility.
            picView.setVideoPlayState(0);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (picView != null) {
            picView.setVideoPlayState(1);
        }
    }

    @Override
    protected void onDestroy() {
        // Content is cleared before super.onDestroy, so the video is stopped and the web view
        // destroyed while the activity is still intact.
        clearContent();
        super.onDestroy();
    }

    /** 本地视频横屏时全屏：隐藏顶栏和底栏 */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // isLand is tracked for every item, but fullscreen and hiding the bars apply only when a
        // video view exists.
        isLand = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (picView != null && picView.getVideoView() != null) {
            picView.dealPortLandScreen(isLand);
            topView.setVisibility(isLand ? View.GONE : View.VISIBLE);
            bottomView.setVisibility(isLand ? View.GONE : View.VISIBLE);
            if (isLand) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // In landscape, back returns to portrait unless locked. In portrait, it steps back
            // through web history or closes only when bottomView.onListenerKeyDown returns true.
            // The key is always consumed.
            if (isLand) {
                if (!isLocked) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            } else if (bottomView.onListenerKeyDown()) {
                goBack();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
