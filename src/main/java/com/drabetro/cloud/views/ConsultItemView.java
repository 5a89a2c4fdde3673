/*
 * Drives the consult list screen without being a View itself: it inflates aty_broke_home, and
 * getView returns that root for a host to attach. Construction calls doPullRefreshing. The
 * pull-down callback fetches the consult settings, binds them to a BrokeSlideView banner header,
 * then loads page one whether or not the settings request succeeded. Scrolling loads further pages
 * while the server reports a next page. isLoading allows one list request at a time, and
 * backStateInit clears it and ends both refresh gestures when any answer arrives.
 */
package com.drabetro.cloud.views;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabetro.cloud.activities.consult.ConsultDetailActivity;
import com.drabetro.cloud.adapters.AdapterBrokeItem;
import com.drabetro.cloud.entities.NewBrokeItem;
import com.drabetro.cloud.entities.NewsBrokeItemEntity;
import com.drabetro.cloud.entities.NewsBrokeSettingItem;
import com.drabetro.cloud.https.APIRequestListenerInterface;
import com.drabetro.cloud.https.APIRequestService;
import com.drabetro.cloud.sql.DbUsingHelper;
import com.cmstopcloud.librarys.utils.AnimationUtil;
import com.cmstopcloud.librarys.utils.AppUtil;
import com.cmstopcloud.librarys.utils.TimerUtils;
import com.cmstopcloud.librarys.utils.ToastUtils;
import com.cmstopcloud.librarys.utils.XmlUtils;
import com.cmstopcloud.librarys.views.refresh.PullToRefreshBases;
import com.cmstopcloud.librarys.views.refresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.cjyun.enshifabu.R;

public class ConsultItemView implements PullToRefreshBases.OnRefreshListener<ListView>, AdapterView.OnItemClickListener,
        View.OnClickListener {

    protected View currentView;
    private RelativeLayout rl_loadData; // 加载异常UI层
    private ImageView iv_loadData; // 加载异常UI层
    private TextView tv_loadData; // 加载异常UI层
    private ProgressBar proBar_loadData; // 加载异常UI层
    private ListView lv_broke;// 新闻列表
    private PullToRefreshListView view_pullLv;// 上拉listView
    private AdapterBrokeItem mAdapter;// 列表适配器

    /**
     * Next page to request; it stays 1 until a page with data arrives.
     */
    private int pageNo = 1;
    private int pageSize = 15;
    /**
     * Seconds since the epoch of the last successful load, or 0 when there is none.
     */
    private long currentTime = 0;
    private boolean nextpage;// 是否有下一页
    private boolean isLoading = false;// 是否正在加载
    private List<NewBrokeItem> mList = new ArrayList<NewBrokeItem>();
    private NewsBrokeSettingItem mNewsBrokeSettingItem = new NewsBrokeSettingItem();
    private BrokeSlideView mBrokeSlideView = null;
    private boolean isReloading;
    /**
     * Preference key under which currentTime is stored.
     */
    private String MYBROKElIST = "MYBROKElIST";
    private Activity mContext;

    public ConsultItemView(Activity activity) {
        mContext = activity;
        currentView = LayoutInflater.from(activity).inflate(R.layout
                .aty_broke_home, null);
        initView();
        afterViewInit();
    }

    public View getView() {
        return currentView;
    }

    /**
     * Must run before afterViewInit, which uses view_pullLv and the overlay views found here.
     */
    protected void initView() {
        rl_loadData = findView(R.id.news_content_BigImageView);
        iv_loadData = findView(R.id.add_load_image);
        iv_loadData.setOnClickListener(this);
        tv_loadData = findView(R.id.add_load_text);
        proBar_loadData = findView(R.id.add_load_progress);
        rl_loadData.setVisibility(View.GONE);
        view_pullLv = findView(R.id.searchnews_listview);
    }

    protected void afterViewInit() {
        view_pullLv.setPullLoadEnabled(false);
        view_pullLv.setScrollLoadEnabled(true);
        view_pullLv.setOnRefreshListener(this);
        mAdapter = new AdapterBrokeItem(mContext, mList, true);
        lv_broke = view_pullLv.getRefreshableView();
        // The header is added here, before setAdapter, so the list starts with one header and
        // onItemClick subtracts it. bindSlideData later finds it and adds no second one.
        mBrokeSlideView = new BrokeSlideView(mContext);
        mBrokeSlideView.addHeaderView(lv_broke);
        lv_broke.setSelector(new BitmapDrawable());
        lv_broke.setAdapter(mAdapter);
        lv_broke.setOnItemClickListener(this);
        setLoadDataLayout(R.drawable.loading, R.string.loading);
        // The stored value is in seconds, hence the × 1000 for the label formatter.
        currentTime = XmlUtils.getInstance(mContext).getKeyLongValue(MYBROKElIST, 0L);
        if (view_pullLv != null) {
            String text = TimerUtils.formatFreshDateTime(currentTime * 1000);
            view_pullLv.setLastUpdatedLabel(text);
        }
        view_pullLv.doPullRefreshing(true, 50);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_load_image:
                // Retry from the failure overlay. Zeroing currentTime also lets reloadData refresh
                // until a load succeeds.
                currentTime = 0;
                if (!isLoading) {
                    setLoadDataLayout(R.drawable.loading, R.string.loading);
                    loadData(true, 1);
                }
                break;

            default:
                break;
        }
    }

    private void setLoadDataLayout(int drawableId, int strId) {
        rl_loadData.setVisibility(View.VISIBLE);
        tv_loadData.setText(strId);
        // The loading drawable is never put on the image; the spinner is shown instead.
        if (drawableId == R.drawable.loading) {
            proBar_loadData.setVisibility(View.VISIBLE);
            iv_loadData.setVisibility(View.GONE);
        } else {
            iv_loadData.setVisibility(View.VISIBLE);
            proBar_loadData.setVisibility(View.GONE);
            iv_loadData.setImageResource(drawableId);
        }
    }

    public void reloadData() {
        // Refreshes only when more than 300 s have passed or nothing has loaded yet. With the last
        // load at 1000 and now at 1301, 301 > 300 triggers a refresh; at 1300 it does not.
        if (view_pullLv != null && ((System.currentTimeMillis() / 1000 - currentTime) > 300 || currentTime == 0)) {
            isReloading = true;
            view_pullLv.doPullRefreshing(true, 50);
        }
    }

    public void doPullRefreshing() {
        if (view_pullLv != null) view_pullLv.doPullRefreshing(true, 50);
    }


    // 咨询配置接口数据请求
    private void requestPullDown() {
        APIRequestService.getInstance().requestConsultSettingData(mContext, new
                APIRequestListenerInterface.NewsBrokeSettingItemListInterface() {

                    @Override
                    public void onFailure(String errorSr) {
                        // A failed settings request still loads the list, just without a banner.
                        loadData(true, 1);
                    }

                    @Override
                    public void onSuccess(NewsBrokeSettingItem entity) {
                        if (entity != null) {
                            mNewsBrokeSettingItem = entity;
                            // Saves the phone number in preferences under CONSULT_TEL.
                            XmlUtils.getInstance(mContext).saveKey("CONSULT_TEL", entity
                                    .getPhone());
                            // Passing true shows the about strip in the banner.
                            mBrokeSlideView.bindSlideData(lv_broke, mNewsBrokeSettingItem, true);
                        }
                        loadData(true, 1);
                    }
                });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        NewBrokeItem mNewBrokeItem;
        // With the banner header at position 0, the adapter index is position − 1: tapping the
        // first item (position 1) reads item 0.
        if (lv_broke.getHeaderViewsCount() == 1) {
            mNewBrokeItem = mAdapter.getItem(position - 1);
        } else {
            mNewBrokeItem = mAdapter.getItem(position);
        }
        if (AppUtil.isNetworkAvailable(mContext)) {
            DbUsingHelper.setClickBg(mContext, view);
            Intent intent = new Intent(mContext, ConsultDetailActivity.class);
            intent.putExtra("contentId", mNewBrokeItem.getCid());
            mContext.startActivity(intent);
            AnimationUtil.setAcitiityAnimation(mContext, 0);
        } else {
            ToastUtils.show(mContext, mContext.getString(R.string.nonet));
        }
    }

    /**
     * 加载咨询列表数据
     *
     * @param first 第一次加载
     * @param page  要加载的页码
     */
    private void loadData(boolean first, final int page) {
        // Ignores the call while a request is pending; backStateInit clears the flag on both
        // success and failure.
        if (isLoading) return;
        isLoading = true;
        APIRequestService.getInstance().requestAllConsultListData(mContext, page, pageSize,
                new APIRequestListenerInterface.NewsBrokeItemEntityListInterface() {
                    @Override
                    public void onSuccess(NewsBrokeItemEntity entity) {
                        backStateInit(entity);
                        // A first load replaces the list, while later pages append. pageNo moves
                        // on only when data came back, so the same page is requested again after a
                        // null answer.
                        if (first) {
                            nextpage = entity.isNextpage();
                            if (entity.getData() != null) {
                                pageNo = page + 1;
                                mAdapter.clear();
                                mAdapter.appendToList(entity.getData());
                                rl_loadData.setVisibility(View.GONE);
                            } else {
                                // Null data on page one shows the empty overlay.
                                setLoadDataLayout(R.drawable.comment_nodata, R.string.load_fail_null);
                            }
                        } else {
                            if (entity.getData() != null) {
                                pageNo = page + 1;
                                mAdapter.appendToList(entity.getData());
                            }
                        }
                    }

                    @Override
                    public void onFailure(String errorSr) {
                        backStateInit(null);
                        // A failure on any page, first or later, shows the failure overlay and a
                        // toast.
                        setLoadDataLayout(R.drawable.loading_cup, R.string.load_fail);
                        ToastUtils.show(mContext, mContext.getString(R.string.dataisfail));
                    }
                });
    }

    /**
     * 重置加载状态
     *
     * @param entity
     */
    private void backStateInit(NewsBrokeItemEntity entity) {
        isLoading = false;
        isReloading = false;
        // Both completions are called because either gesture may have started the request.
        view_pullLv.onPullDownRefreshComplete();
        view_pullLv.onPullUpRefreshComplete();
        // Stops further loading once the server reports no next page.
        if (entity != null && !entity.isNextpage()) {
            view_pullLv.setHasMoreData(false);
        }
        // Only an answer restarts the 300 s window checked in reloadData; a failed request doesn't.
        if (entity != null) setLastUpdateTime();
    }

    /**
     * 刷新时间
     */
    private void setLastUpdateTime() {
        // The label is formatted from milliseconds, while currentTime and the stored value are in
        // seconds.
        String text = TimerUtils.formatFreshDateTime(System.currentTimeMillis());
        currentTime = System.currentTimeMillis() / 1000;
        XmlUtils.getInstance(mContext).saveKey(MYBROKElIST, currentTime);
        view_pullLv.setLastUpdatedLabel(text);
    }

    // 下拉刷新，初始化数据
    @Override
    public void onPullDownToRefresh(
            PullToRefreshBases<ListView> refreshView) {
        requestPullDown();
    }

    // 上拉加载更多数据
    @Override
    public void onPullUpToRefresh(PullToRefreshBases<ListView> refreshView) {
        // pageNo > 1 means page one has loaded; otherwise a pull-up starts over with the settings
        // request.
        if (pageNo > 1) {
            if (nextpage) {
                loadData(false, pageNo);
            } else {
                // No request is made on this path, so the refresh state is ended here directly.
                isLoading = false;
                view_pullLv.onPullDownRefreshComplete();
                view_pullLv.onPullUpRefreshComplete();
                view_pullLv.setHasMoreData(false);
                ToastUtils.show(mContext, mContext.getString(R.string.dataisover));
            }
        } else {
            requestPullDown();
        }
    }

    /**
     * Unchecked cast: the caller's target type must match the view behind the id.
     */
    protected <T extends View> T findView(int id) {
        return (T) currentView.findViewById(id);
    }
}
