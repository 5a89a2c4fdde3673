/*
 * Shows a list of live TV rooms in a pull-to-refresh list, filled from a remote live-list request
 * and, on first display, from news rows stored locally for the category id passed in the
 * arguments. The base class hooks run as initData, then initView, then afterViewInit; the last one
 * registers with EventBus, starts a background database query if the adapter is empty, restores
 * the last refresh time and issues the network request. Database work runs on short-lived
 * HandlerThreads whose results return to the main-thread localhandler. A status overlay shows
 * loading, empty or failure states only while the adapter has no rows.
 */
package com.drabetro.cloud.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabetro.cloud.activities.DetailTvLiveActivity;
import com.drabetro.cloud.adapters.TvLiveAdapter;
import com.drabetro.cloud.base.BaseFragment;
import com.drabetro.cloud.base.CmsCloudApplication;
import com.drabetro.cloud.entities.LocalDealEntity;
import com.drabetro.cloud.entities.MenuListEntity;
import com.drabetro.cloud.entities.NewItem;
import com.drabetro.cloud.entities.NewReadedItem;
import com.drabetro.cloud.entities.TvLivesEntity;
import com.drabetro.cloud.https.APIRequestListenerInterface;
import com.drabetro.cloud.https.APIRequestService;
import com.drabetro.cloud.listener.EventItemOnClick;
import com.drabetro.cloud.sql.DbExecutor;
import com.drabetro.cloud.sql.DbUsingHelper;
import com.drabetro.cloud.sql.SqlManager;
import com.cmstopcloud.librarys.utils.AppUtil;
import com.cmstopcloud.librarys.utils.TimerUtils;
import com.cmstopcloud.librarys.utils.ToastUtils;
import com.cmstopcloud.librarys.utils.XmlUtils;
import com.cmstopcloud.librarys.views.refresh.PullToRefreshBases;
import com.cmstopcloud.librarys.views.refresh.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpClient;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.cjyun.enshifabu.R;

/**
 * 直播中心直播间
 */

public class TVLiveFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    private PullToRefreshListView view_pullLv;
    private ListView view_newsLv;
    private RelativeLayout rl_newslist;
    private ImageView iv_loadData;
    private ProgressBar proBar_loadData;
    private TextView tv_loadData;
    private Context mContext;
    /**
     * pageNo is the next page to request. lastNo is the page after the last successful one, and
     * pageNo falls back to it after a failure. pageCount is the total number of pages, computed
     * from the server total in backStateSuccessInit.
     */
    private int pageNo = 1, pageSize = 20, lastNo = 1, pageCount;
    /**
     * Time of the last successful refresh in seconds since the epoch, saved in preferences under
     * the category id; 0 means no refresh is recorded.
     */
    private long currentTime = 0;
    private String strCatID;
    private DbExecutor<NewItem> newItemexecutor;
    /**
     * Set when reloadData starts a request and cleared by backStateInit; while it is set, an empty
     * local query result does not show the empty state.
     */
    private boolean isReloadRequested;
    /**
     * Guards the paged requests so that only one is in flight; it is reset by backStateInit and
     * onDestroy.
     */
    private boolean isLoading;
    private AsyncHttpClient apiClientUp, apiClientDown;
    private TvLiveAdapter adpTvLive;
    /**
     * True once local rows were loaded and until a paged network request succeeds; while true,
     * pull-up skips the pageCount check and failures keep pageNo.
     */
    private boolean isSqlFirst;
    private int id_catList;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tvlive;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Must be assigned before the executor below and before any later use of mContext.
        this.mContext = currentActivity;
        newItemexecutor = new DbExecutor<NewItem>(mContext);
        // Without arguments the id is "-1". It serves as the SQL filter value, the preference key
        // and, in synHandlerSave, an integer menu id.
        this.strCatID = getArguments() != null ? getArguments().getString("catID") : "-1";
        this.id_catList = getArguments() != null ? getArguments().getInt("catListid") : 0;
    }

    @Override
    protected void afterViewInit() {
        EventBus.getDefault().register(this);
        // The adapter is created in initView, so this relies on initView having run first.
        if (adpTvLive.getCount() == 0) {
            synQueryLocal();
        }
        currentTime = XmlUtils.getInstance(mContext).getKeyLongValue(strCatID, 0L);
        if (view_pullLv != null) {
            // The stored value is in seconds, so it is multiplied by 1000 to get the milliseconds
            // the formatter takes.
            view_pullLv.setLastUpdatedLabel(TimerUtils.formatFreshDateTime(currentTime * 1000));
        }
        requeseData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_load_image:
                // Tapping the status image resets currentTime to 0 so that reloadData's time check
                // always passes.
                currentTime = 0L;
                requestBackState(mContext.getString(R.string.pushmsg_center_load_more_ongoing_text), R.drawable.loading);
                reloadData();
                break;
        }
    }

    @Override
    protected void initView(View view) {
        view_pullLv = findView(R.id.lv_tvlive);
        view_pullLv.setPullLoadEnabled(false);
        view_pullLv.setPullRefreshEnabled(false);
        view_newsLv = view_pullLv.getRefreshableView();
        view_newsLv.setDivider(getResources().getDrawable(R.drawable.shape_lvdirver));
        view_newsLv.setDividerHeight((int) getResources().getDimension(R.dimen.DIMEN_2PX));
        view_pullLv.setOnRefreshListener(new onRefreshListener());
        view_newsLv.setSelector(getResources().getDrawable(R.drawable.selector_item_bg));
        adpTvLive = new TvLiveAdapter(mContext, new ArrayList(), id_catList);
        view_newsLv.setAdapter(adpTvLive);
        view_newsLv.setOnItemClickListener(this);
        rl_newslist = findView(R.id.newslistrela);
        iv_loadData = findView(R.id.add_load_image);
        iv_loadData.setOnClickListener(this);
        proBar_loadData = findView(R.id.add_load_progress);
        tv_loadData = findView(R.id.add_load_text);
        tv_loadData.setText(getString(R.string.pushmsg_center_load_more_ongoing_text));
    }

    @Override
    public void reloadData() {
        super.reloadData();
        if (null != view_pullLv) {
            // Reloads only if more than 300 seconds have passed or no time is recorded; e.g.
            // currentTime 1000 and now 1200 gives 200, so it is skipped, while now 1301 gives 301,
            // so it reloads.
            if (System.currentTimeMillis() / 1000 - currentTime > 300 || currentTime == 0) {
                isReloadRequested=true;
                requeseData();
            }
        }
    }

    private void requeseData() {
        // Uses the fixed arguments 0 and 20, independent of pageNo and pageSize.
        APIRequestService.getInstance().requestTvLives(mContext, new APIRequestListenerInterface.TvLivesRequestInterface() {
            @Override
            public void onSuccess(TvLivesEntity tvLive) {
                setLastUpdateTime();
                if (tvLive != null && tvLive.getList() != null) {
                    // The adapter content is replaced only when the response carries a list;
                    // otherwise the old rows stay.
                    adpTvLive.clear();
                    adpTvLive.appendToList(tvLive.getList());
                }
                // With rows present this hides the overlay; with none it shows the empty state.
                requestBackState(mContext.getString(R.string.load_fail_null), R.drawable.comment_nodata);
            }

            @Override
            public void onFailure(String errorSr) {
                // Passes false so that a failure stops the refresh indicators without saving a
                // refresh time.
                backStateInit(false);
                backStateFail(R.string.dataisfail, R.string.load_fail);
            }
        }, 0, 20);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (AppUtil.isNetworkAvailable(currentActivity)) {
            Bundle bunlde = new Bundle();
            // The tapped adapter item goes to the detail screen as a Serializable under "entity";
            // nothing opens without a network.
            bunlde.putSerializable("entity", adpTvLive.getItem(position));
            startActivity(new Intent(currentActivity, DetailTvLiveActivity.class).putExtras(bunlde));
        } else {
            ToastUtils.show(mContext, mContext.getString(R.string.nonet));
        }
    }

    /**
     * Marks the item read in memory and persists it only if its content id is not already in the
     * application's read set.
     */
    private void isReadDeal(AdapterView<?> parent, int position) {
        NewItem mItem = (NewItem) parent.getAdapter().getItem(position);
        CmsCloudApplication app = (CmsCloudApplication) mContext.getApplicationContext();
        if (!app.getAllReadStrings().contains(mItem.getContentid())) {
            mItem.setIsReaded(1);
            DbUsingHelper.saveReadInfo(mContext, new NewReadedItem(mItem.getContentid(), 1));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in afterViewInit.
        EventBus.getDefault().unregister(this);
        isLoading = false;
        if (view_pullLv != null) {
            view_pullLv.onPullDownRefreshComplete();
            view_pullLv.onPullUpRefreshComplete();
        }
    }

    /**
     * Gives the EventBus registration a subscriber method; its body does nothing.
     */
    public void onEventMainThread(EventItemOnClick eventItemOnClick) {
    }

    /**
     * Writes the rows on a new HandlerThread; the handler's single message runs the whole save off
     * the main thread.
     */
    private void synHandlerSave(final List<NewItem> newsItem) {
        HandlerThread saveThread = new HandlerThread("save");
        saveThread.start();
        Handler synwithData = new Handler(saveThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (newsItem != null && newsItem.size() > 0) {
                    // The first item gets the category id before it is passed to sqlDeleteData;
                    // parsing throws if strCatID is not numeric.
                    newsItem.get(0).setMenuID(Integer.parseInt(strCatID));
                    SqlManager.intance(mContext).sqlDeleteData(newItemexecutor, newsItem.get(0));
                    for (int i = 0; i < newsItem.size(); i++) {
                        NewItem rowItem = newsItem.get(i);
                        rowItem.setMenuID(Integer.valueOf(strCatID));
                        if (rowItem.getThumbs() != null && rowItem.getThumbs().size() > 0) {
                            // Joins the thumbnails with "$", e.g. [a, b, c] becomes "a$b$c"; a
                            // single thumbnail gets no separator.
                            StringBuffer stBuffer = new StringBuffer();
                            for (int j = 0; j < rowItem.getThumbs().size(); j++) {
                                stBuffer.append(rowItem.getThumbs().get(j));
                                if (j != rowItem.getThumbs().size() - 1) {
                                    stBuffer.append("$");
                                }
                            }
                            rowItem.setImages(stBuffer.toString());
                        }
                        SqlManager.intance(mContext).sqlSaveData(newItemexecutor, rowItem);
                    }
                }
                // Quits the looper after its one message so that the thread ends.
                saveThread.quit();
            }
        };
        synwithData.sendEmptyMessage(1);
    }

    /**
     * Shows the loading state, then queries rows whose menuID equals the trimmed category id on a
     * background thread and posts the result to localhandler.
     */
    private void synQueryLocal() {
        requestBackState(mContext.getString(R.string.pushmsg_center_load_more_ongoing_text), R.drawable.loading);
        HandlerThread queryThread = new HandlerThread("query");
        queryThread.start();
        @SuppressLint("HandlerLeak") Handler synLoaclQuery = new Handler(queryThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                List<NewItem> news = SqlManager.intance(mContext).sqlQueryListData(newItemexecutor, NewItem.class, "news", " where menuID=?", new String[]{strCatID.trim()});
                LocalDealEntity mDealEnt = new LocalDealEntity(news);
                localhandler.obtainMessage(1, mDealEnt).sendToTarget();
                queryThread.quit();
            }
        };
        synLoaclQuery.sendEmptyMessage(1);
    }

    @SuppressLint("HandlerLeak")
    private Handler localhandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.obj != null) {
                boolean isneesGone = false;
                LocalDealEntity mdealEnt = (LocalDealEntity) msg.obj;
                if (mdealEnt.getNewsItem() != null && mdealEnt.getNewsItem().size() > 0) {
                    List<NewItem> mNewItemList = mdealEnt.getNewsItem();
                    // If the list returned after read marking has at least pageSize (20) rows, the
                    // local data counts as a full first page and pageNo moves to 2, so the next
                    // pull-up asks for page 2.
                    if (AppUtil.setReadedProperty(mContext, mNewItemList).size() >= pageSize) {
                        pageNo = pageNo + 1;
                    }
                    isSqlFirst = true;
                    isneesGone = true;
                }
                if (isneesGone) {
                    requestBackState(mContext.getString(R.string.pushmsg_center_load_more_ongoing_text), R.drawable.loading);
                } else {
                    // An empty local result shows "no data" only when no reload is pending, which
                    // avoids a flash of the empty state before the network reply.
                    if (!isReloadRequested) {
                        requestBackState(mContext.getString(R.string.load_fail_null), R.drawable.comment_nodata);
                    }
                }
            } else {
                requestBackState(mContext.getString(R.string.load_fail_null), R.drawable.comment_nodata);
            }
        }
    };

    private void requestBackState(String txt, int rouceID) {
        // The overlay is visible only when the adapter has no rows.
        if (isHaveChild()) {
            rl_newslist.setVisibility(View.GONE);
        } else {
            rl_newslist.setVisibility(View.VISIBLE);
            // The loading drawable selects the spinner; any other resource is shown as the image.
            if (rouceID == R.drawable.loading) {
                proBar_loadData.setVisibility(View.VISIBLE);
                iv_loadData.setVisibility(View.GONE);
            } else {
                iv_loadData.setVisibility(View.VISIBLE);
                proBar_loadData.setVisibility(View.GONE);
                iv_loadData.setImageResource(rouceID);
            }
            tv_loadData.setText(txt);
        }
    }

    private boolean isHaveChild() {
        boolean hasChild = false;
        if (adpTvLive != null && adpTvLive.getCount() > 0)
            hasChild = true;
        return hasChild;
    }

    private void requestPullDown() {
        // Pull-down always restarts from page 1.
        if (!isLoading) {
            pageNo = 1;
            isLoading = true;

            apiClientDown = APIRequestService.getInstance().requestNewsListData(mContext, strCatID, pageNo, pageSize, new APIRequestListenerInterface.NewsListRequestInterface() {
                @Override
                public void onSuccess(MenuListEntity requestListContentEntity) {
                    backStateInit(true);
                    if (isSqlFirst) {
                        isSqlFirst = false;
                    }
                    if (requestListContentEntity != null) {
                        dealPullDown(requestListContentEntity);
                        backStateSuccessInit(requestListContentEntity);
                    }
                    requestBackState(mContext.getString(R.string.load_fail_null), R.drawable.comment_nodata);
                }

                @Override
                public void onFailure(String errorSr) {
                    backStateInit(false);
                    backStateFail(R.string.dataisfail, R.string.load_fail);
                }
            });
        }

    }

    /**
     * Pull-up requests the current pageNo, which the last success or the local load moved forward.
     */
    private void requestPullUp() {
        if (!isLoading) {
            isLoading = true;

            apiClientUp = APIRequestService.getInstance().requestNewsListData(mContext, strCatID, pageNo, pageSize, new APIRequestListenerInterface.NewsListRequestInterface() {
                @Override
                public void onSuccess(MenuListEntity requestListContentEntity) {
                    backStateInit(true);
                    if (isSqlFirst) {
                        isSqlFirst = false;
                    }
                    if (requestListContentEntity != null) {
                        dealPullUp(requestListContentEntity);
                        backStateSuccessInit(requestListContentEntity);
                    }
                    requestBackState(mContext.getString(R.string.load_fail_null), R.drawable.comment_nodata);
                }

                @Override
                public void onFailure(String errorSr) {
                    backStateInit(false);
                    backStateFail(R.string.dataisfail, R.string.load_fail);
                }
            });
        }
    }

    private void backStateInit(boolean isSetTime) {
        isLoading = false;
        isReloadRequested = false;
        // Calls both completion methods so that whichever indicator is active stops.
        view_pullLv.onPullDownRefreshComplete();
        view_pullLv.onPullUpRefreshComplete();
        if (isSetTime) {
            setLastUpdateTime();
        }
    }

    private void backStateFail(int showTxtID, int StateID) {
        ToastUtils.show(mContext, mContext.getString(showTxtID));
        requestBackState(mContext.getString(StateID), R.drawable.loading_cup);
        // When no local data was shown first, a failed request rolls pageNo back to lastNo so the
        // same page is asked for again.
        if (!isSqlFirst) {
            pageNo = lastNo;
        }
    }

    private void backStateSuccessInit(MenuListEntity mEntity) {
        if (mEntity.getList().isNextpage()) {
            pageNo++;
            lastNo = pageNo;
            // Ceiling division: a total of 45 with pageSize 20 gives 45 % 20 = 5, so 2 + 1 = 3
            // pages; a total of 40 gives exactly 2.
            pageCount = mEntity.getList().getTotal() % pageSize == 0 ? mEntity.getList().getTotal() / pageSize : mEntity.getList().getTotal() / pageSize + 1;

        } else {
            // With no next page, the list is told that there is no more data.
            view_pullLv.setHasMoreData(false);
        }
    }


    /**
     * Applies read state through AppUtil to the rows fetched by a pull-up.
     */
    private void dealPullUp(MenuListEntity requestListContentEntity) {
        if (requestListContentEntity.getList() != null) {
            if (requestListContentEntity.getList().getLists() != null) {
                AppUtil.setReadedProperty(mContext, requestListContentEntity.getList().getLists());
            }
        }
    }

    private void dealPullDown(final MenuListEntity requestListContentEntity) {
        if (requestListContentEntity.getList() != null) {
            if (requestListContentEntity.getList().getLists() != null) {
                // Empties the adapter only when the response has a list, then applies read state
                // to the fetched rows.
                adpTvLive.clear();
                AppUtil.setReadedProperty(mContext, requestListContentEntity.getList().getLists());
            }
        }
        // Saves the fetched rows locally; synHandlerSave ignores a null or empty list.
        synHandlerSave(requestListContentEntity.getList().getLists());
    }

    private class onRefreshListener implements PullToRefreshBases.OnRefreshListener<ListView> {
        @Override
        public void onPullDownToRefresh(PullToRefreshBases<ListView> refreshView) {
            getActivity();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBases<ListView> refreshView) {
            // pageNo above 1 means a first page is already loaded, from the network or from a full
            // local page, so pull-up fetches more; otherwise it runs a first-page pull-down.
            if (pageNo > 1) {
                if (isSqlFirst) {
                    requestPullUp();
                } else {
                    // pageCount is known only after a network success. E.g. with pageCount 3,
                    // pageNo 3 gives 2 < 3 and requests page 3, while pageNo 4 gives 3 < 3 and
                    // stops.
                    if ((pageNo - 1) < pageCount) {
                        requestPullUp();
                    } else {
                        isLoading = false;
                        view_pullLv.onPullDownRefreshComplete();
                        view_pullLv.onPullUpRefreshComplete();
                        view_pullLv.setHasMoreData(false);
                    }
                }
            } else {
                if (getActivity() != null) {
                    requestPullDown();
                }
            }
        }
    }

    /**
     * Saves the refresh time in seconds under the category id, which reloadData's 300-second check
     * reads, and shows the current time on the label.
     */
    private void setLastUpdateTime() {
        String text = TimerUtils.formatFreshDateTime(System.currentTimeMillis());
        currentTime = System.currentTimeMillis() / 1000;
        XmlUtils.getInstance(mContext).saveKey(strCatID, currentTime);
        view_pullLv.setLastUpdatedLabel(text);
    }

}
