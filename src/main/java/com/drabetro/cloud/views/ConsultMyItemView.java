/*
 * Builds and drives a paged, pull-to-refresh list of the signed-in member's consultation items,
 * inflated from a layout and handed out through getView. The constructor reads the stored account,
 * inflates the layout, finds the widgets and then starts a first pull-down refresh. Pull-down and
 * the retry image load page 1, and scroll-loading loads pageNo while the server reports a next
 * page. Every request goes through loadData, whose isLoading flag allows one at a time, and every
 * callback passes through backStateInit to end the refresh animations and record the refresh time.
 * That time is kept in seconds in preferences, so reloadData can skip a refresh made less than 300
 * seconds ago.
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
import com.drabetro.cloud.entities.AccountEntity;
import com.drabetro.cloud.entities.NewBrokeItem;
import com.drabetro.cloud.entities.NewsBrokeItemEntity;
import com.drabetro.cloud.https.APIRequestListenerInterface;
import com.drabetro.cloud.https.APIRequestService;
import com.drabetro.cloud.sql.DbUsingHelper;
import com.cmstopcloud.librarys.utils.AnimationUtil;
import com.cmstopcloud.librarys.utils.AppUtil;
import com.cmstopcloud.librarys.utils.FastJsonTools;
import com.cmstopcloud.librarys.utils.StringUtils;
import com.cmstopcloud.librarys.utils.TimerUtils;
import com.cmstopcloud.librarys.utils.ToastUtils;
import com.cmstopcloud.librarys.utils.XmlUtils;
import com.cmstopcloud.librarys.views.refresh.PullToRefreshBases;
import com.cmstopcloud.librarys.views.refresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.cjyun.enshifabu.R;

/**
 * Acts as its own refresh, item-click and click listener, so every event reaches the paging state
 * held in the fields below.
 */
public class ConsultMyItemView implements PullToRefreshBases.OnRefreshListener<ListView>, AdapterView.OnItemClickListener, View.OnClickListener {

    private PullToRefreshListView view_pullLv;

    private ListView lv_broke;

    private AdapterBrokeItem mAdapter;

    private ImageView iv_loadData;
    private ProgressBar proBar_loadData;
    private RelativeLayout rl_loadData;
    private TextView tv_loadData;
    /**
     * Next page to request. A value of 1 means no page has loaded yet, and onPullUpToRefresh then
     * asks for page 1 instead; after page 1 loads it becomes 2.
     */
    private int pageNo = 1;
    private int pageSize = 15;
    /**
     * The server's has-next-page flag, taken only from page-1 responses.
     */
    private boolean nextpage;
    /**
     * Time of the last successful load in seconds, not milliseconds; 0 means no load yet, or a
     * reload forced by the retry image.
     */
    private long currentTime = 0;
    /**
     * Set by loadData and cleared by backStateInit or by the no-more-pages branch of
     * onPullUpToRefresh.
     */
    private boolean isLoading = false;
    private List<NewBrokeItem> mList = new ArrayList<NewBrokeItem>();
    /**
     * Preference key that keeps currentTime across instances of this view.
     */
    private String NEWBROKElIST = "NEWBROKElIST";

    private Activity mContext;

    /**
     * Parsed in initData from the stored "account_info" JSON; its member id goes with every list
     * request.
     */
    AccountEntity accountEntity = null;
    protected View currentView;
    /**
     * 获取显示的View
     *
     * @return
     */
    public View getView() {
        return currentView;
    }

    /**
     * The order matters: the account must be read before a load can use it, and the widgets must
     * be found before afterViewInit configures them.
     */
    public ConsultMyItemView(Activity activity) {
        this.mContext = activity;
        initData();
        currentView = LayoutInflater.from(activity).inflate(R.layout.aty_broke_home, null);
        initView();
        afterViewInit();
    }

    protected void initData() {

        try {
            // Any parse error is caught and printed, leaving accountEntity null.
            accountEntity = FastJsonTools.createJsonBean(XmlUtils.getInstance(mContext).getKeyStringValue("account_info", ""), AccountEntity.class);
            if (accountEntity != null) {
                StringUtils.isEmpty(accountEntity.getMemberid());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    protected void afterViewInit() {
        // More pages load when the list is scrolled to its end, not through a pull-up gesture.
        view_pullLv.setPullLoadEnabled(false);
        view_pullLv.setScrollLoadEnabled(true);
        view_pullLv.setOnRefreshListener(this);
        mAdapter = new AdapterBrokeItem(mContext, mList, true);
        lv_broke = view_pullLv.getRefreshableView();
        // An empty BitmapDrawable as selector removes the default row highlight.
        lv_broke.setSelector(new BitmapDrawable());
        lv_broke.setAdapter(mAdapter);
        lv_broke.setOnItemClickListener(this);
        // The loading overlay with a progress bar stays up until the first response hides it or
        // swaps in a failure or no-data image.
        setLoadDataLayout(R.drawable.loading, R.string.loading);
        // The stored value is in seconds, so it is multiplied by 1000 for the formatter, which
        // setLastUpdateTime calls with milliseconds.
        currentTime = XmlUtils.getInstance(mContext).getKeyLongValue(NEWBROKElIST,
                0);
        if (view_pullLv != null) {
            String Label = TimerUtils.formatFreshDateTime(currentTime * 1000);
            view_pullLv.setLastUpdatedLabel(Label);
        }
        // Starts the first page-1 load through onPullDownToRefresh.
        view_pullLv.doPullRefreshing(true, 50);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The load image also serves as a retry button once a failure or no-data image is
            // shown. Setting currentTime to 0 makes a later reloadData refresh whatever time has
            // passed.
            case R.id.add_load_image:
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

    /**
     * 显示加载状态布局，res为loading时显示进度条，否则显示对应图片
     *
     * @Title: setLoadDataLayout
     * @Return void
     */
    private void setLoadDataLayout(int res, int loadInfo) {
        rl_loadData.setVisibility(View.VISIBLE);
        tv_loadData.setText(loadInfo);
        // Only the loading drawable is shown as a spinner; any other resource id, such as the
        // failure or no-data image, is shown as a static picture.
        if (res == R.drawable.loading) {
            proBar_loadData.setVisibility(View.VISIBLE);
            iv_loadData.setVisibility(View.GONE);
        } else {
            iv_loadData.setVisibility(View.VISIBLE);
            proBar_loadData.setVisibility(View.GONE);
            iv_loadData.setImageResource(res);
        }
    }

    protected void initView() {
        // The overlay starts hidden and is first shown by afterViewInit.
        rl_loadData = findView(R.id.news_content_BigImageView);
        iv_loadData = findView(R.id.add_load_image);
        iv_loadData.setOnClickListener(this);
        tv_loadData = findView(R.id.add_load_text);
        proBar_loadData = findView(R.id.add_load_progress);
        rl_loadData.setVisibility(View.GONE);
        view_pullLv = findView(R.id.searchnews_listview);
    }

    /**
     * Refreshes only when stale: a last load at 1000 s with the clock at 1200 s gives 200, not
     * over 300, so nothing happens; at 1400 s it refreshes. A currentTime of 0 always refreshes.
     */
    public void reloadData() {
        if (view_pullLv != null
                && ((System.currentTimeMillis() / 1000 - currentTime) > 300 || currentTime == 0)) {
            view_pullLv.doPullRefreshing(true, 50);
        }
    }

    public void doPullRefreshing() {
        if (view_pullLv != null) {
            view_pullLv.doPullRefreshing(true, 50);
        }
    }

    private void requestPullDown() {
        loadData(true, 1);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        NewBrokeItem mNewBrokeItem = null;
        // ListView positions count header rows, so with one header the adapter index is position
        // minus 1; any other header count uses the position as it is.
        if (lv_broke.getHeaderViewsCount() == 1) {
            mNewBrokeItem = mAdapter.getItem(position - 1);
        } else {
            mNewBrokeItem = mAdapter.getItem(position);
        }
        // Without a network only a toast is shown; otherwise the detail screen opens with the
        // item's content id.
        if (AppUtil.isNetworkAvailable(mContext)) {
            DbUsingHelper.setClickBg(mContext, view);
            {
                Intent intent = new Intent(mContext, ConsultDetailActivity.class);
                intent.putExtra("contentId", mNewBrokeItem.getCid());
                mContext.startActivity(intent);
                AnimationUtil.setAcitiityAnimation(mContext, 0);
            }
        } else {
            ToastUtils.show(mContext, mContext.getString(R.string.nonet));
        }
    }

    /**
     * @param isFirst 是否为第一页
     * @param page    请求的页码
     * @return void
     * @Title: loadData
     * @Description: 资讯数据入口
     */
    private void loadData(final boolean isFirst, final int page) {
        // A call made while a request is pending is dropped, with no retry.
        if (!isLoading) {
            isLoading = true;
            APIRequestService.getInstance().requestMyConsultListData(mContext, page, pageSize, accountEntity.getMemberid(),
                    new APIRequestListenerInterface.NewsBrokeItemEntityListInterface() {
                        @Override
                        public void onFailure(String errorSr) {
                            backStateInit(null);
                            setLoadDataLayout(
                                    R.drawable.loading_cup,
                                    R.string.load_fail);
                            ToastUtils.show(mContext, mContext.getString(R.string.dataisfail));
                        }

                        @Override
                        public void onSuccess(
                                NewsBrokeItemEntity entity) {
                            backStateInit(entity);
                            // A page-1 response replaces the list and updates nextpage; a later
                            // page only appends. pageNo moves on only when data is non-null, so a
                            // later page that returns null is asked for again on the next
                            // scroll-load.
                            if (isFirst) {
                                nextpage = entity.isNextpage();
                                if (entity.getData() != null) {
                                    pageNo = page + 1;
                                    mAdapter.clear();
                                    mAdapter.appendToList(entity.getData());
                                    rl_loadData.setVisibility(View.GONE);
                                } else {
                                    setLoadDataLayout(R.drawable.comment_nodata,
                                            R.string.load_fail_null);
                                }
                            } else {
                                if (entity.getData() != null) {
                                    pageNo = page + 1;
                                    mAdapter.appendToList(entity.getData());
                                }
                            }
                        }
                    });
        }
    }

    /**
     * 请求数据结束后刷新状态初始化
     *
     * @param entity
     * @return void
     * @Title: backStateInit
     */
    private void backStateInit(final NewsBrokeItemEntity entity) {
        isLoading = false;
        // Both animations are ended because either gesture may have started the request.
        view_pullLv.onPullDownRefreshComplete();
        view_pullLv.onPullUpRefreshComplete();
        // Once the server reports no next page, the list stops offering scroll-loading.
        if (entity != null && !entity.isNextpage())
            view_pullLv.setHasMoreData(false);
        // A failed request (null) is no refresh: reloadData still tries again.
        if (entity != null) setLastUpdateTime();
    }

    private void setLastUpdateTime() {
        String text = TimerUtils.formatFreshDateTime(System
                .currentTimeMillis());
        // Stored in seconds, while the label above is formatted from milliseconds.
        currentTime = System.currentTimeMillis() / 1000;
        XmlUtils.getInstance(mContext).saveKey(NEWBROKElIST,
                currentTime);
        view_pullLv.setLastUpdatedLabel(text);
    }

    /*
     * 下拉加载
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBases<ListView> refreshView) {
        requestPullDown();
    }

    /*
     * 上拉加载
     */
    @Override
    public void onPullUpToRefresh(PullToRefreshBases<ListView> refreshView) {
        // pageNo above 1 means page 1 has loaded; before that, scroll-loading acts as a pull-down.
        if (pageNo > 1) {
            if (nextpage) {
                loadData(false, pageNo);
            } else {
                // No request runs on this path, so the flag and the animations are reset here as
                // backStateInit would.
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
     * 根据布局中id得到相应的view控件
     *
     * @param id
     * @return <T extends View> T
     * @Title: findView
     */
    protected <T extends View> T findView(int id) {
        // Searches only the inflated layout, not the activity; T is inferred from the assignment,
        // so a wrong widget type fails with a ClassCastException there.
        return currentView.findViewById(id);
    }

}
