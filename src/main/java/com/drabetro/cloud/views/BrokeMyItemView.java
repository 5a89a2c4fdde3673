/*
 * Shows the signed-in member's own reports on the shared aty_broke_home layout, as a plain object
 * whose getView() the caller puts on screen. The constructor reads the stored account first, then
 * inflates the layout, wires the pull-to-refresh list and starts a first refresh. Each pull-down
 * requests page 1 for that member id directly, and reaching the bottom loads the next page until
 * pageCount is reached. All callbacks share pageNo, pageCount, isLoading and currentTime, and
 * isLoading allows one list request at a time. A status layout shows the loading, failure and
 * empty states and serves as the retry button.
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

import com.drabetro.cloud.activities.broken.NewsBrokeDetailActivity;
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
 * 我的爆料
 */
public class BrokeMyItemView implements PullToRefreshBases.OnRefreshListener<ListView>, AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Next page to request. It is 1 until a first page arrives with a non-null list, then page + 1
     * after each such list, which onPullUpToRefresh uses to decide between paging and a full
     * reload.
     */
    private int pageNo = 1;
    private int pageSize = 15;
    /**
     * Page total, derived from the server total on every first-page load; 0 before any success.
     */
    private int pageCount;

    private PullToRefreshListView view_pullLv;
    private ListView view_newsLv;
    private RelativeLayout rl_loadData;
    private ImageView iv_loadData;
    private TextView tv_loadData;
    private ProgressBar proBar_loadData;

    /**
     * Seconds since the epoch of the last successful load, saved under NEWBROKElIST. A value of 0
     * forces reloadData to refresh.
     */
    private long currentTime = 0;
    /**
     * Allows one list request at a time. It is reset by backStateInit and by the end-of-list
     * branch of onPullUpToRefresh.
     */
    private boolean isLoading = false;

    private String NEWBROKElIST = "NEWBROKElIST";

    private AdapterBrokeItem mAdapter;
    private Activity mContext;
    private List<NewBrokeItem> mList = new ArrayList<NewBrokeItem>();
    /**
     * Parsed once in initData. loadData reads its member id on every request, so it has to be
     * non-null by then.
     */
    AccountEntity accountEntity = null;
    protected View currentView;
    /**
     * True from a reloadData or doPullRefreshing call until the next list request finishes,
     * whether it succeeds or fails.
     */
    private boolean isReloading;

    public View getView() {
        return currentView;
    }

    public BrokeMyItemView(Activity context) {
        super();
        mContext = context;
        // initData runs first so the member id is ready before afterViewInit starts the first
        // refresh. Inflation must precede initView, whose lookups go through currentView.
        initData();
        currentView = LayoutInflater.from(context).inflate(R.layout.aty_broke_home, null);
        initView();
        afterViewInit();
    }

    protected void initData() {
        try {
            // The account is stored as JSON under "account_info". A parse failure is printed and
            // leaves accountEntity null.
            accountEntity = FastJsonTools.createJsonBean(XmlUtils.getInstance(mContext).getKeyStringValue("account_info", ""), AccountEntity.class);
            if (accountEntity != null) {
                StringUtils.isEmpty(accountEntity.getMemberid());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    protected void afterViewInit() {
        view_pullLv.setPullLoadEnabled(false);
        view_pullLv.setScrollLoadEnabled(true);
        view_pullLv.setOnRefreshListener(this);
        mAdapter = new AdapterBrokeItem(mContext, mList, false);
        view_newsLv = view_pullLv.getRefreshableView();
        // The empty BitmapDrawable stands in for the default row selector, so the list shows no
        // selection highlight of its own.
        view_newsLv.setSelector(new BitmapDrawable());
        view_newsLv.setAdapter(mAdapter);
        view_newsLv.setOnItemClickListener(this);

        setLoadDataLayout(R.drawable.loading, R.string.loading);
        // The saved value is in seconds and the formatter expects milliseconds, hence the
        // multiplication by 1000.
        currentTime = XmlUtils.getInstance(mContext).getKeyLongValue(NEWBROKElIST, 0);
        if (view_pullLv != null) {
            String text = TimerUtils.formatFreshDateTime(currentTime * 1000);
            view_pullLv.setLastUpdatedLabel(text);
        }
        view_pullLv.doPullRefreshing(true, 50l);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_load_image:
                // With currentTime at 0, a failed retry still lets reloadData refresh later; a
                // successful load overwrites it. While a request runs, the click changes only the
                // time.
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
     * Passing R.drawable.loading shows the spinner and hides the image. Any other drawable is put
     * in the image, whose clicks onClick treats as a retry.
     */
    private void setLoadDataLayout(int drawableId, int strId) {
        rl_loadData.setVisibility(View.VISIBLE);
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

    protected void initView() {
        rl_loadData = findView(R.id.news_content_BigImageView);
        iv_loadData = findView(R.id.add_load_image);
        iv_loadData.setOnClickListener(this);
        tv_loadData = findView(R.id.add_load_text);
        proBar_loadData = findView(R.id.add_load_progress);
        rl_loadData.setVisibility(View.GONE);
        view_pullLv = findView(R.id.searchnews_listview);
    }

    /**
     * Refreshes only if nothing is recorded or more than 300 seconds have passed. For example, 120
     * seconds after a success nothing happens, while 400 seconds after one a pull refresh starts.
     */
    public void reloadData() {
        if (view_pullLv != null
                && (System.currentTimeMillis() / 1000 - currentTime > 300 || currentTime == 0)) {
            isReloading = true;
            view_pullLv.doPullRefreshing(true, 50l);
        }
    }

    /**
     * Unlike reloadData, this refreshes unconditionally, with no 300-second check.
     */
    public void doPullRefreshing() {
        if (view_pullLv != null) {
            isReloading = true;
            view_pullLv.doPullRefreshing(true, 50l);
        }
    }


    /**
     * 每次下拉直接请求数据
     */
    private void requestPullDown() {
        // No settings request comes first here, so page 1 is requested at once on every pull-down.
        loadData(true, 1);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NewBrokeItem mNewBrokeItem;
        // If the list has exactly one header, list positions run one ahead of adapter indexes, so
        // position 2 opens adapter item 1.
        if (view_newsLv.getHeaderViewsCount() == 1) {
            mNewBrokeItem = mAdapter.getItem(position - 1);
        } else {
            mNewBrokeItem = mAdapter.getItem(position);
        }
        // Offline taps only show a toast. Online, the item goes to the detail screen under the
        // "entity" extra.
        if (AppUtil.isNetworkAvailable(mContext)) {
            DbUsingHelper.setClickBg(mContext, view);
            Intent intent = new Intent(mContext, NewsBrokeDetailActivity.class);
            intent.putExtra("entity", mNewBrokeItem);
            mContext.startActivity(intent);
            AnimationUtil.setAcitiityAnimation(mContext, 0);
        } else {
            ToastUtils.show(mContext, mContext.getString(R.string.nonet));

        }
    }

    /**
     * A first load replaces the rows and recomputes pageCount, while a later one appends. A call
     * made while another request runs is ignored, and the refresh indicators are left as they are.
     */
    private void loadData(final boolean isFirst, final int page) {
        if (!isLoading) {
            isLoading = true;
            APIRequestService.getInstance().requestMyBrokeListData(mContext, page, pageSize, accountEntity.getMemberid(), new APIRequestListenerInterface.NewsBrokeItemEntityListInterface() {
                @Override
                public void onFailure(String errorSr) {
                    backStateInit(null);
                    setLoadDataLayout(R.drawable.loading_cup, R.string.load_fail);
                    ToastUtils.show(mContext, mContext.getString(R.string.dataisfail));
                }

                @Override
                public void onSuccess(NewsBrokeItemEntity entity) {
                    backStateInit(entity);
                    if (isFirst) {
                        // 第一次请求
                        pageCount = entity.getTotal() % pageSize == 0 ? entity.getTotal() / pageSize : entity.getTotal() / pageSize + 1;
                        if (entity.getList() != null) {
                            pageNo = page + 1;
                            mAdapter.clear();
                            mAdapter.appendToList(entity.getList());
                            rl_loadData.setVisibility(View.GONE);
                        } else {
                            // When the first-page list is null, the existing rows and pageNo stay
                            // as they are and the empty-data state is shown.
                            setLoadDataLayout(R.drawable.comment_nodata, R.string.load_fail_null);
                        }
                    } else if (entity.getList() != null) {
                        pageNo = page + 1;
                        mAdapter.appendToList(entity.getList());
                    }
                }
            });
        }
    }

    /**
     * Called on success and on failure alike. A failed request stamps no refresh time, so
     * reloadData still tries again.
     */
    private void backStateInit(NewsBrokeItemEntity entity) {
        isLoading = false;
        // Both flags are reset here whether the request succeeded or failed.
        isReloading = false;
        view_pullLv.onPullDownRefreshComplete();
        view_pullLv.onPullUpRefreshComplete();
        if (null != entity && !entity.isNextpage()) {
            view_pullLv.setHasMoreData(false);
        }

        if (null != entity) setLastUpdateTime();
    }

    private void setLastUpdateTime() {
        String text = TimerUtils.formatFreshDateTime(System.currentTimeMillis());
        // Kept in seconds so that reloadData can compare it with System.currentTimeMillis() /
        // 1000.
        currentTime = System.currentTimeMillis() / 1000;
        XmlUtils.getInstance(mContext).saveKey(NEWBROKElIST, currentTime);
        view_pullLv.setLastUpdatedLabel(text);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBases<ListView> refreshView) {
        requestPullDown();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBases<ListView> refreshView) {
        // Until a first page succeeds pageNo is 1, so scrolling falls back to a full reload. With
        // pageCount 2, page 2 loads, and pageNo 3 then ends the list.
        if (pageNo > 1) {
            if (pageNo <= pageCount) {
                loadData(false, pageNo);
            } else {
                // Past the known page count no request is sent. Both indicators are closed
                // and further scroll loading is disabled.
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
     * Unchecked cast: a mismatch between the requested type and the actual view fails with a
     * ClassCastException where the result is assigned.
     */
    @SuppressWarnings("unchecked")
    protected <T extends View> T findView(int id) {
        return (T) currentView.findViewById(id);
    }

}
