/*
 * Shows one category's news as a paged list with a slide header, using a local database cache and
 * network refreshes. On start, cached slides and rows are read on a background HandlerThread and
 * handed to localhandler. A pull-down refresh then runs if the last refresh for the category was
 * more than five minutes ago or was never recorded. Pull-down fetches page one, replaces the rows
 * and slides, and rewrites the cache on another background thread; pull-up appends the next page.
 * The fields pageNo, lastNo, pageCount, isLoading, isSqlFirst and isReloadRequested coordinate
 * these paths, and rl_newslist shows the loading, empty or failure state only while nothing is
 * listed.
 */
package com.drabetro.cloud.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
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

import com.drabetro.cloud.adapters.AdapterNewsItem;
import com.drabetro.cloud.base.ActivityUtils;
import com.drabetro.cloud.base.BaseFragment;
import com.drabetro.cloud.base.CmsCloudApplication;
import com.drabetro.cloud.entities.LocalDealEntity;
import com.drabetro.cloud.entities.MenuListEntity;
import com.drabetro.cloud.entities.NewItem;
import com.drabetro.cloud.entities.NewReadedItem;
import com.drabetro.cloud.entities.NewsItemEntity;
import com.drabetro.cloud.entities.SlideNewItem;
import com.drabetro.cloud.entities.SlideNewsEntity;
import com.drabetro.cloud.https.APIRequestListenerInterface;
import com.drabetro.cloud.https.APIRequestService;
import com.drabetro.cloud.listener.EventItemOnClick;
import com.drabetro.cloud.sql.DbExecutor;
import com.drabetro.cloud.sql.DbUsingHelper;
import com.drabetro.cloud.sql.SqlManager;
import com.drabetro.cloud.views.ChildViewPager;
import com.drabetro.cloud.views.SlideNewsView;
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

public class NewsItemFragment extends BaseFragment implements
		AdapterView.OnItemClickListener, ChildViewPager.OnSingleTouchListener {
	private AdapterNewsItem adp_newsItem;
	private int id_catList;
	private ListView view_newsLv;
	private PullToRefreshListView view_pullLv;
	private Context mContext;
	/**
	 * Next page number to request from the server. It is reset to 1 by pull-down and advanced by
	 * backStateSuccessInit or by a full cached page.
	 */
	private int pageNo = 1;
	private int pageSize = 20;
	/**
	 * Page number restored into pageNo after a failed request, unless the list is still showing
	 * cached data.
	 */
	private int lastNo = 1;
	/**
	 * True while the rows on screen came from the cache and no network response has arrived yet.
	 * Pull-up then skips the pageCount check.
	 */
	private boolean isSqlFirst;
	private String strCatID;
	/**
	 * Total pages from the last successful response, rounded up.
	 */
	private int pageCount;
	/**
	 * Blocks a second request while one is in flight. Every callback and onDestroy clear it.
	 */
	private boolean isLoading;
	private ImageView iv_loadData;
	/**
	 * Seconds since the epoch, not milliseconds, and persisted per category through XmlUtils.
	 */
	private long currentTime = 0;// 刷新时间
	private SlideNewsView view_slideNew = null;// 滚动图片视图
	private RelativeLayout rl_newslist;
	private ProgressBar proBar_loadData;
	private TextView tv_loadData;
	private AsyncHttpClient apiClientUp;
	private AsyncHttpClient apiClientDown;
	private DbExecutor<NewItem> newItemexecutor;
	private DbExecutor<SlideNewItem> slideItemexecutor;
	/**
	 * Set just before an automatic refresh, so that an empty cache does not flash the no-data
	 * state while the request is still pending.
	 */
	private boolean isReloadRequested;

	@SuppressLint("HandlerLeak")
	private Handler localhandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.obj != null) {
				boolean isneesGone = false;
				LocalDealEntity entity = (LocalDealEntity) msg.obj;
				// A non-null slide list, even an empty one, counts as cached data. Otherwise the
				// header is bound with null.
				if (entity.getSlidesItem() != null) {
					if (view_slideNew != null) {
						SlideNewsEntity slideEntity = new SlideNewsEntity();
						slideEntity.setLists(entity.getSlidesItem());
						view_slideNew.bindSlideData(view_newsLv, slideEntity);
						isneesGone = true;
					}
				} else {
					if (view_slideNew != null) {
						view_slideNew.bindSlideData(view_newsLv, null);
					}
				}
				if (entity.getNewsItem() != null
						&& entity.getNewsItem().size() > 0) {
					List<NewItem> mNewItemList = entity.getNewsItem();
					mNewItemList = AppUtil.setReadedProperty(mContext, mNewItemList);
					adp_newsItem.appendToList(mNewItemList);
					// A full cached page means more may follow, so pull-up asks for page 2. With
					// 20 cached rows pageNo goes 1→2, but with 15 it stays 1, and pull-up then
					// runs a pull-down instead.
					if (mNewItemList.size() >= pageSize) {
						pageNo++;
					}
					isSqlFirst = true;
					isneesGone = true;
				}
				if (isneesGone) {
					requestBackState(
							mContext.getString(R.string.pushmsg_center_load_more_ongoing_text),
							R.drawable.loading);
				} else {
					if (!isReloadRequested) {
						requestBackState(
								mContext.getString(R.string.load_fail_null),
								R.drawable.comment_nodata);
					}
				}
			} else {
				requestBackState(mContext.getString(R.string.load_fail_null),
						R.drawable.comment_nodata);
			}
		}
	};

	// ---------------------页面初始化-----------------------------
	@Override
	protected int getLayoutId() {
		return R.layout.fragment_newsitem;
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		// initView uses mContext, so initData has to run before it.
		mContext = currentActivity;
		newItemexecutor = new DbExecutor<NewItem>(mContext);
		slideItemexecutor = new DbExecutor<SlideNewItem>(mContext);
		// Without arguments the category id is "-1" and the list id is 0.
		strCatID = getArguments() != null ? getArguments().getString("catID")
				: "-1";
		id_catList = getArguments() != null ? getArguments()
				.getInt("catListid") : 0;
	}

	@Override
	protected void afterViewInit() {
		EventBus.getDefault().register(this);
		// The cache is read only into an empty adapter, so existing rows are never duplicated.
		if (adp_newsItem.getCount() == 0) {
			synQueryLocal();
		}
		currentTime = XmlUtils.getInstance(mContext).getKeyLongValue(strCatID,
				0L);
		if (view_pullLv != null) {
			// The stored value is in seconds, so it is scaled to milliseconds for formatting.
			view_pullLv.setLastUpdatedLabel(TimerUtils.formatFreshDateTime(currentTime * 1000));
		}
		reloadData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_load_image:
			// Zeroing the timestamp makes reloadData's freshness check pass, so the retry image
			// always starts a refresh.
			currentTime = 0;
			requestBackState(
					mContext.getString(R.string.pushmsg_center_load_more_ongoing_text),
					R.drawable.loading);
			reloadData();
			break;
		default:
			break;
		}
	}

	@Override
	protected void initView(View view) {
		view_pullLv = findView(R.id.newslistview);
		view_pullLv.setPullLoadEnabled(false);
		view_pullLv.setScrollLoadEnabled(true);
		view_newsLv = view_pullLv.getRefreshableView();
		// 监听刷新
		view_pullLv.setOnRefreshListener(new onRefreshListener());
		view_slideNew = new SlideNewsView(mContext);
		view_slideNew.addHeaderView(view_newsLv);
		view_slideNew.setSingleTouchListener(this);
		adp_newsItem = new AdapterNewsItem(mContext,
				new ArrayList<NewItem>(), id_catList);
		view_newsLv.setSelector(new BitmapDrawable());
		view_newsLv.setAdapter(adp_newsItem);
		view_newsLv.setOnItemClickListener(this);
		rl_newslist = findView(R.id.newslistrela);
		iv_loadData = findView(R.id.add_load_image);
		iv_loadData.setOnClickListener(this);
		proBar_loadData = findView(R.id.add_load_progress);
		tv_loadData = findView(R.id.add_load_text);
		tv_loadData.setText(getString(R.string.pushmsg_center_load_more_ongoing_text));
	}

	// ---------------------request data-----------------------------
	@Override
	public void reloadData() {
		super.reloadData();
		if (view_pullLv != null
				&& ((System.currentTimeMillis() / 1000 - currentTime) > 5 * 60 || currentTime == 0)) {
			isReloadRequested = true;
			view_pullLv.doPullRefreshing(true, 50);
		}
	}

	private void requestPullDown() {
		if (!isLoading) {
			// Pull-down always restarts from page one, and its results replace the list in
			// dealPullDown.
			pageNo = 1;
			isLoading = true;
			apiClientDown = APIRequestService.getInstance().requestNewsListData(
					mContext, strCatID, pageNo, pageSize,
					new APIRequestListenerInterface.NewsListRequestInterface() {
						@Override
						public void onFailure(String errorSr) {
							backStateInit(false);
							backStateFail(R.string.dataisfail,
									R.string.load_fail);
						}

						@Override
						public void onSuccess(MenuListEntity entity) {
							backStateInit(true);
							// From the first network success on, paging follows pageCount and no
							// longer the cache.
							if (isSqlFirst) {
								isSqlFirst = false;
							}
							if (entity != null) {
								dealPullDown(entity);
								backStateSuccessInit(entity);
							}
							// requestBackState hides the overlay when rows or slides exist, so the
							// no-data state shows only if the response left both empty.
							requestBackState(
									mContext.getString(R.string.load_fail_null),
									R.drawable.comment_nodata);
						}
					});
		}
	}

	private void requestPullUp() {
		if (!isLoading) {
			isLoading = true;
			// Unlike pull-down, this keeps the current pageNo and appends the results.
			apiClientUp = APIRequestService.getInstance().requestNewsListData(
					mContext, strCatID, pageNo, pageSize,
					new APIRequestListenerInterface.NewsListRequestInterface() {
						@Override
						public void onFailure(String errorSr) {
							backStateInit(false);
							backStateFail(R.string.dataisfail,
									R.string.load_fail);
						}

						@Override
						public void onSuccess(MenuListEntity entity) {
							backStateInit(true);
							if (isSqlFirst) {
								isSqlFirst = false;
							}
							if (entity != null) {
								dealPullUp(entity);
								backStateSuccessInit(entity);
							}
							requestBackState(
									mContext.getString(R.string.load_fail_null),
									R.drawable.comment_nodata);
						}
					});
		}
	}

	// -------------item点击事件------------------------------------
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The read record is saved before the detail opens, so returning rows can show as read.
		isReadDeal(parent, position);//db操作
		DbUsingHelper.setClickBg(currentActivity, view);
		startNewsDetailActi(currentActivity, true, position);
	}

	private void isReadDeal(AdapterView<?> parent, int position) {
		// The position comes from the ListView, whose adapter here includes the slide header row.
		NewItem entity = (NewItem) parent.getAdapter()
				.getItem(position);
		CmsCloudApplication app = (CmsCloudApplication) mContext
				.getApplicationContext();
		if (!app.getAllReadStrings().contains(entity.getContentid())) {
			entity.setIsReaded(1);
			DbUsingHelper.saveReadInfo(mContext, new NewReadedItem(entity
					.getContentid(), 1));

		}
	}

	private void startNewsDetailActi(Context context,
			boolean isClickedListView, int position) {
		if (AppUtil.isNetworkAvailable(currentActivity)) {
			NewsItemEntity entity = new NewsItemEntity();
			List<NewItem> list = new ArrayList<NewItem>();
			// Slides come first and list rows after, in one list that the detail screen uses with
			// the computed position.
			List<NewItem> dataList = adp_newsItem.getList();
			if (view_slideNew.getSlideEntity() != null
					&& view_slideNew.getSlideEntity().getLists() != null) {
				List<NewItem> slideList = new ArrayList<NewItem>();
				for (SlideNewItem slideNewItem : view_slideNew.getSlideEntity()
						.getLists()) {
					slideList
							.add(ActivityUtils.slideNewItemToNewItem(slideNewItem));
				}
				if (isClickedListView) {
					// List positions count the header row. Example: with 3 slides, tapping the
					// first row (position 1) gives 1 - 1 + 3 = 3, which is the first row after the
					// slides. Slide taps keep their own index.
					position = position - 1 + slideList.size();
				}
				list.addAll(slideList);
			} else {
				// Without slides, both list and slide positions drop the header offset.
				position = position - 1;
			}
			list.addAll(dataList);
			entity.setPosition(position);
			entity.setLists(list);
			NewItem item = list.get(position);
			int modeID = item.getAppid();
			Bundle bundle = new Bundle();
			bundle.putSerializable("entity", entity);
			ActivityUtils.startNewsDetailActivity(mContext, modeID,
					new Intent(), bundle, item, true);
		} else {
			ToastUtils.show(mContext, mContext.getString(R.string.nonet));
		}
	}

	private class onRefreshListener implements
			PullToRefreshBases.OnRefreshListener<ListView> {
		@Override
		public void onPullDownToRefresh(
				PullToRefreshBases<ListView> refreshView) {
			if (getActivity() != null) {
				requestPullDown();
			}
		}

		@Override
		public void onPullUpToRefresh(
				PullToRefreshBases<ListView> refreshView) {
			// pageNo > 1 means a page has been loaded, from the cache or the server. Otherwise
			// there is nothing to continue, so a fresh pull-down runs.
			if (pageNo > 1) {
				if (isSqlFirst) {
					requestPullUp();
				} else {
					// Example: 45 items give pageCount 3, so pages are requested while pageNo is 2
					// or 3. At pageNo 4 loading stops and no more data is shown.
					if (pageNo - 1 < pageCount) {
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

	private void backStateInit(boolean isSetTime) {
		isLoading = false;
		// Clearing isReloadRequested here lets later cache results show the no-data state again.
		isReloadRequested = false;
		// Both indicators are closed whichever direction ran, because the same callbacks serve
		// both.
		view_pullLv.onPullDownRefreshComplete();
		view_pullLv.onPullUpRefreshComplete();
		if (isSetTime) {
			setLastUpdateTime();
		}
	}

	private void backStateFail(int showTxtID, int StateID) {
		ToastUtils.show(mContext, mContext.getString(showTxtID));
		requestBackState(mContext.getString(StateID), R.drawable.loading_cup);
		if (!isSqlFirst) {
			// Rolls back to the last page that was actually advanced past, so the next pull-up
			// retries the same page.
			pageNo = lastNo;
		}
	}

	private void backStateSuccessInit(MenuListEntity entity) {
		if (entity.getList() != null && entity.getList().isNextpage()) {// 还有没有
			pageNo++;
			lastNo = pageNo;
			// Ceiling division: a total of 45 gives 45 % 20 = 5, so 45 / 20 + 1 = 3 pages, while a
			// total of 40 gives 2. pageNo is advanced only when the server reports a next page.
			pageCount = (entity.getList().getTotal() % pageSize == 0) ? entity
					.getList().getTotal() / pageSize : entity.getList()
					.getTotal() / pageSize + 1;
		} else {
			view_pullLv.setHasMoreData(false);
		}
	}

	private void dealPullUp(MenuListEntity entity) {
		// A response without a list leaves the adapter unchanged.
		if (entity.getList() != null && entity.getList().getLists() != null) {
			List<NewItem> mNewItemList = entity.getList().getLists();
			mNewItemList = AppUtil.setReadedProperty(mContext, mNewItemList);
			adp_newsItem.appendToList(mNewItemList);
		}
	}

	private void dealPullDown(MenuListEntity entity) {
		List<SlideNewItem> slideList = null;
		if (entity.getSlide() != null) {
			slideList = entity.getSlide().getLists();
			view_slideNew.bindSlideData(view_newsLv, entity.getSlide());
		}
		// The rows are cleared only when a new list arrived, so a response without one keeps the
		// old rows on screen.
		if (entity.getList() != null && entity.getList().getLists() != null) {
			adp_newsItem.clear();
			List<NewItem> mNewItemList = entity.getList().getLists();
			mNewItemList = AppUtil.setReadedProperty(mContext, mNewItemList);
			adp_newsItem.appendToList(mNewItemList);
		}
		// handler存数据
		synHandlerSave(entity.getList() != null ? entity.getList().getLists() : null, slideList);
	}

	private void setLastUpdateTime() {
		String text = TimerUtils.formatFreshDateTime(System
				.currentTimeMillis());
		// Saved in seconds to match the comparison in reloadData and the scaling in afterViewInit.
		currentTime = (System.currentTimeMillis()) / 1000;
		XmlUtils.getInstance(mContext).saveKey(strCatID, currentTime);
		view_pullLv.setLastUpdatedLabel(text);
	}

	@Override
	public void onSingleTouch(int position) {
		startNewsDetailActi(currentActivity, false, position);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		// Pending requests are cancelled so their callbacks do not touch views after the fragment
		// is gone.
		cancleApiRequest(mContext, apiClientDown);
		cancleApiRequest(mContext, apiClientUp);
		isLoading = false;
		if (view_pullLv != null) {
			view_pullLv.onPullDownRefreshComplete();
			view_pullLv.onPullUpRefreshComplete();
		}
	}

	// 存到数据库
	private void synHandlerSave(final List<NewItem> newsItem,
			final List<SlideNewItem> slidesItem) {
		// Each call gets its own thread, which quits after handling its single message.
		HandlerThread handlerThread = new HandlerThread("save");
		handlerThread.start();
		Handler handler = new Handler(handlerThread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (slidesItem != null && slidesItem.size() > 0) {
					// The first item is stamped with the category id before the delete runs, and
					// the delete comes before any save.
					slidesItem.get(0)
							.setMenuID(Integer.parseInt(strCatID));
					SqlManager.intance(mContext).sqlDeleteData(slideItemexecutor,
							slidesItem.get(0));
					for (int i = 0; i < slidesItem.size(); i++) {
						SlideNewItem slideItem = slidesItem.get(i);
						slideItem.setMenuID(Integer.valueOf(strCatID));
						SqlManager.intance(mContext).sqlSaveData(slideItemexecutor,
								slideItem);
					}
				}
				if (newsItem != null && newsItem.size() > 0) {
					newsItem.get(0).setMenuID(Integer.parseInt(strCatID));
					SqlManager.intance(mContext).sqlDeleteData(newItemexecutor, newsItem.get(0));
					for (int i = 0; i < newsItem.size(); i++) {
						NewItem newItem = newsItem.get(i);
						newItem.setMenuID(Integer.valueOf(strCatID));
						if (newItem.getThumbs() != null
								&& newItem.getThumbs().size() > 0) {
							// Thumbnails are joined with "$" into the images field, for example
							// ["a","b","c"] → "a$b$c". A single thumbnail gets no separator.
							StringBuffer sb = new StringBuffer();
							for (int j = 0; j < newItem.getThumbs().size(); j++) {
								sb.append(newItem.getThumbs().get(j));
								if (!(j == newItem.getThumbs().size() - 1)) {
									sb.append("$");
								}
							}
							newItem.setImages(sb.toString());
						}
						SqlManager.intance(mContext).sqlSaveData(newItemexecutor,
								newItem);
					}
				}
				handlerThread.quit();
			}
		};
		handler.sendEmptyMessage(1);

	}

	// 查询本地
	private void synQueryLocal() {
		// The loading state is shown first, so the overlay is not blank while the query runs.
		requestBackState(
				mContext.getString(R.string.pushmsg_center_load_more_ongoing_text),
				R.drawable.loading);
		HandlerThread handlerThread = new HandlerThread("query");
		handlerThread.start();
		Handler handler = new Handler(handlerThread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// Both tables are filtered by the trimmed category id.
				List<SlideNewItem> slidesItem = SqlManager.intance(mContext)
						.sqlQueryListData(slideItemexecutor,SlideNewItem.class,"slides"," where menuID=?",
								new String[]{strCatID.trim()});
				
				List<NewItem> newsItem = SqlManager.intance(mContext).sqlQueryListData(newItemexecutor, NewItem.class, "news",  " where menuID=?",
						new String[]{strCatID.trim()});
				LocalDealEntity entity = new LocalDealEntity(slidesItem,
						newsItem);
				// The result goes back through localhandler, so views are touched only on that
				// handler's looper.
				localhandler.obtainMessage(1, entity).sendToTarget();
				handlerThread.quit();
			}
		};
		handler.sendEmptyMessage(1);
	}

	/**
	 * 显示加载图片
	 */
	private void requestBackState(String txt, int rouceID) {
		// Any row or slide hides the whole overlay, so these states appear only over an empty
		// screen.
		if (isHaveChild()) {
			rl_newslist.setVisibility(View.GONE);
		} else {
			rl_newslist.setVisibility(View.VISIBLE);
			// The loading drawable shows the progress bar. Any other drawable is shown on the
			// image, which also acts as the retry button in onClick.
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
		// Returns false before initView has created the adapter.
		if (adp_newsItem != null
				&& (adp_newsItem.getCount() > 0 || view_slideNew
						.getSlideCount())) {
			return true;
		} else {
			return false;
		}
	}
	public void onEventMainThread(EventItemOnClick event) {
		// event.position indexes the detail's list (slides first, or another list
		// altogether), not this adapter. The detail has saved the item it shows as read, so the
		// rows are marked from the read records.
		AppUtil.setReadedProperty(mContext, adp_newsItem.getList());
		adp_newsItem.notifyDataSetChanged();
	}

}
