/*
 * Plays one live TV channel, taken from the launching Intent, and when that channel has a
 * playlist, shows it one date per group in a pull-to-refresh expandable list. A pull-down requests
 * the date before indexFirst and puts it at the front. A load-more requests the date after
 * indexLast and appends it. After each load, isFullScreen asks for more until the estimated
 * content height reaches the screen height. The player view calls back through isCompletion to
 * move to the next child with a non-empty sd address, and through startTimer to schedule a refresh
 * of the current group when its programme ends. Orientation alternates between forced portrait or
 * landscape and sensor control.
 */
package com.drabetro.cloud.activities;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabetro.cloud.adapters.TvExpandableAdapter;
import com.drabetro.cloud.base.BaseActivity;
import com.drabetro.cloud.entities.TvLivesDetailEntity;
import com.drabetro.cloud.entities.TvLivesEntity;
import com.drabetro.cloud.https.APIRequestListenerInterface;
import com.drabetro.cloud.https.APIRequestService;
import com.drabetro.cloud.views.ExListViewLoadView;
import com.drabetro.cloud.views.ViewTvLive;
import com.cmstopcloud.librarys.utils.Logger;
import com.cmstopcloud.librarys.utils.StringUtils;
import com.cmstopcloud.librarys.utils.ToastUtils;
import com.loopj.android.http.AsyncHttpClient;

import java.util.LinkedList;
import java.util.List;

import org.cjyun.enshifabu.R;

public class DetailTvLiveActivity extends BaseActivity implements AdapterView.OnItemClickListener, ViewTvLive.IMediaPlayerCompletion
{
    private Context mContext;
    private ViewTvLive viewTvLive;//视频播放
    private Handler handler;//主线程,用于切换横竖屏
    private boolean isLANDSCAPE;//是否横屏
    private TextView tvNoMsg;//没有节目单时的提示
    private ExListViewLoadView explistview;//列表
    private LinkedList<String> groups;//全部的组
    private LinkedList<List<TvLivesDetailEntity.ContentItem>> childs;//组对应有几个child
    private TvExpandableAdapter adapter;//列表适配器
    /**
     * indexFirst and indexLast bound the range of dates already requested, as indices into
     * tvLiveItem.getDate(); indexArray is the index of the request being made.
     */
    private int indexFirst;//第一次请求的下标
    private int indexArray;//当前下标
    private int indexLast;//最后的下标
    private TvLivesEntity.TvLiveItem tvLiveItem;//节目单列表类
    private boolean hasPlaylist;//是否有节目单
    private AsyncHttpClient asyncHttpClient;//销毁时用于取消请求
    private LinearLayout tvlive_view_ll;//加载数据的时候显示
    private RelativeLayout tvlive_view_rl;//没有节目单时隐藏
    private float screenHeight;//拿到屏幕的高度
    private boolean booIsFull = false;//列表是否已填满屏幕
    private boolean isPause;
    /**
     * Posted by startTimer with a delay. When it runs, it re-requests the group at
     * indexCurrentGroupID, using that group's date string, and replaces the group's children; a
     * failure leaves the list as it was.
     */
    private Runnable timerChangState = new Runnable()
    {
        public void run()
        {
            APIRequestService.getInstance().requestTvLiveDetail(mContext, new APIRequestListenerInterface.TvLivesDetailRequestInterface()
            {

                @Override
                public void onFailure(String errorSr)
                {
                }

                @Override
                public void onSuccess(TvLivesDetailEntity entity)
                {
                    if (entity != null)
                    {
                        if (entity.getList() != null && entity.getList().size() > 0)
                        {
                            // The group is replaced in place rather than added, so groups and
                            // childs keep the same length and stay aligned by index.
                            childs.set(indexCurrentGroupID, entity.getList());
                            adapter.reSetIsFirstLoding(true);
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }, tvLiveItem.getId(), groups.get(indexCurrentGroupID));
        }
    };
    /**
     * Group index of the item that is playing or scheduled; addInfo adds one to it each time a
     * group is prepended, so it keeps naming the same date.
     */
    private int indexCurrentGroupID;//开启线程记录组ID
    private int indexCurrentChildID = -1;//-1: 还没有播放节目单里的节目
    private PowerManager powerManager = null;
    private PowerManager.WakeLock wakeLock = null;

    @Override
    protected int getLayoutId()
    {
        return R.layout.aty_detailtvlive;
    }

    @Override
    protected void initData(Bundle savedInstanceState)
    {
        mContext = this;
        // Without the entity the activity finishes at once; initView and afterViewInit also return
        // early on null, so no view, handler or request is set up.
        tvLiveItem = (TvLivesEntity.TvLiveItem) getIntent().getSerializableExtra("entity");
        if (tvLiveItem == null)
        {
            finishActi(this, 1);
            return;
        }
        // All three indices start at the current date, e.g. 3, so the first request is for date 3,
        // a pull-down then asks for 2 and a load-more for 4.
        indexArray = tvLiveItem.getCurrent_date();
        indexFirst = indexArray;
        indexLast = indexArray;
        //获得窗口对象
        WindowManager manager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        // Screen height in pixels, compared in isFullScreen against a pixel estimate of the list
        // content.
        screenHeight = display.getHeight();
        //固定屏幕常亮
        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // The lock is acquired in onResume and released in onPause, so the screen is kept on only
        // while the activity is in the foreground.
        wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "My Lock");
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        wakeLock.acquire();
        // isPause is set only in onPause, so the first resume after creation does not touch the
        // player state.
        if (isPause)
        {
            viewTvLive.checkPlayerState(true);
        }
    }

    @Override
    protected void initView()
    {
        if (tvLiveItem == null) return;
        viewTvLive = findView(R.id.view_albums_videolive);
        viewTvLive.setClickListener(this);
        viewTvLive.setIMediaPlayerCompletion(this);
        viewTvLive.setRate(tvLiveItem);
        tvNoMsg = findView(R.id.no_tvmsg);
        explistview = findView(R.id.explistview);
        hasPlaylist = tvLiveItem.isHas_playlist();
        tvlive_view_ll = findView(R.id.tvlive_view_ll);
        tvlive_view_rl = findView(R.id.tvlive_view_rl);
        // When there is no playlist, groups, childs and the adapter are never created, which is
        // why requestData, isFullScreen, isCompletion and startTimer check hasPlaylist before
        // using them.
        if (hasPlaylist)
        {
            initExPandLV();
        }else
        {
            tvlive_view_rl.setVisibility(View.GONE);
            tvNoMsg.setVisibility(View.VISIBLE);
        }
    }

    //初始化列表数据
    private void initExPandLV()
    {
        //listview添加加载进度条
        explistview.setonLoadMoreListener(new ExListViewLoadView.OnLoadMoreListener()
        {
            @Override
            public void onLoadMore()
            {
                loadMoreLive();
            }
        });
        explistview.setonRefreshListener(new ExListViewLoadView.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                loadRefresh();
            }
        });
        //初始化头部
        groups = new LinkedList<String>();
        childs = new LinkedList<List<TvLivesDetailEntity.ContentItem>>();
        explistview.setHeaderView(getLayoutInflater().inflate(R.layout.group_head, explistview, false));
        // The adapter is handed the same two LinkedLists, so changes made by addInfo and the timer
        // appear after notifyDataSetChanged.
        adapter = new TvExpandableAdapter(childs, groups, getApplicationContext(), explistview);
        adapter.setCurrentTvLive(tvLiveItem.getCurrent_date(), tvLiveItem.getVideo());
        explistview.setAdapter(adapter);
        explistview.setOnChildClickListener(new ExpandableListView.OnChildClickListener()
        {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id)
            {
                nextChildMedia(groupPosition, childPosition);
                // Returning false leaves the click unconsumed for the list's own handling.
                return false;
            }
        });
    }

    @Override
    protected void afterViewInit()
    {
        if (tvLiveItem == null) return;
        // The handler is created here, so onConfigurationChanged and nextChildMedia depend on
        // afterViewInit having run first.
        handler = new Handler();
        //交由传感器控制屏幕方向
        setReqOriention(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        //请求初始化数据
        requestData(true, tvLiveItem.getId(), tvLiveItem.getDate().get(tvLiveItem.getCurrent_date()));
        //绑定视频播放
        viewTvLive.bindData(tvLiveItem.getVideo(), tvLiveItem.getName());
    }

    //请求数据
    private void requestData(final boolean isFirst, final int ID, final String time)
    {
        if (hasPlaylist)
        {
            // Only the client of the latest request is kept; onDestroy cancels its requests.
            asyncHttpClient = APIRequestService.getInstance().requestTvLiveDetail(mContext, new APIRequestListenerInterface.TvLivesDetailRequestInterface()
            {

                @Override
                public void onFailure(String errorSr)
                {
                    // Both loading indicators are ended, because the callback does not distinguish
                    // a pull-down from a load-more.
                    listViewIsOver();
                    // 这一天没有加载上,下标退回,下次下拉或加载更多再请求它
                    if (isFirst) indexFirst++; else indexLast--;
                }

                @Override
                public void onSuccess(TvLivesDetailEntity entity)
                {
                    listViewIsOver();
                    if (entity != null)
                    {
                        // The list container is made visible on the first successful result.
                        if (tvlive_view_ll.getVisibility() == View.INVISIBLE)
                        {
                            tvlive_view_ll.setVisibility(View.VISIBLE);
                        }
                        // The initial request also passes isFirst as true, so it goes through the
                        // same prepend path as a pull-down.
                        addInfo(isFirst, entity.getDate(), entity.getList());
                        adapter.notifyDataSetChanged();
                        // Every group is expanded again after each load, so newly added dates
                        // appear open.
                        for (int i = 0; i < groups.size(); i++)
                        {
                            explistview.expandGroup(i);
                        }
                        // This may start another load-more, chaining requests until the list fills
                        // the screen or the dates run out.
                        isFullScreen();
                    }
                }
            }, ID, time);
        }
    }


    private void isFullScreen()
    {
        // Once booIsFull is true it never resets, so automatic loading stops for good; the
        // indexArray check stops it after the last date.
        if (!hasPlaylist || booIsFull ||indexArray >= tvLiveItem.getDate().size())
        {
            return;
        }
        // Each group header counts as DIMEN_100PX and each child row as DIMEN_80PX. For example,
        // if these are 100 and 80 px, two groups of 10 and 12 children with a 400 px player come
        // to 200 + 1760 + 400 = 2360, which fills a 1920 px screen.
        float groupsH = groups.size() * mContext.getResources().getDimension(R.dimen.DIMEN_100PX);
        int childsNum = 0;
        for (int i = 0; i < childs.size(); i++)
        {
            int childLen = childs.get(i) == null ? 0 : childs.get(i).size();
            childsNum = childsNum + childLen;
        }
        float childsH = childsNum * mContext.getResources().getDimension(R.dimen.DIMEN_80PX);
        float topH = viewTvLive.getViewHeight();
        float heght = groupsH + childsH + topH;
        if (screenHeight > heght)
        {
            // When the content is still shorter than the screen, the list is asked to start a
            // load-more.
            explistview.OnLoadMore();
        }else
        {
            booIsFull = true;
        }
    }

    private void loadRefresh()
    {
        // indexFirst is decremented before the check (a failed request moves it back). After the
        // first date, every further pull lowers it again and only shows the toast.
        indexFirst--;
        indexArray = indexFirst;
        if (indexArray >= 0)
        {
            // isFirst is true, so the result is added as the first group.
            requestData(true, tvLiveItem.getId(), tvLiveItem.getDate().get(indexArray));
        } else
        {
            ToastUtils.show(mContext,getString(R.string.nomoremenu));
            // No request is made, so the refresh indicator is ended here.
            listViewIsOver();
        }
    }

    //加载更多
    private void loadMoreLive()
    {
        // Like loadRefresh, indexLast grows before the check, even past the last date; a failed
        // request moves it back.
        indexLast++;
        indexArray = indexLast;
        // With 5 dates and indexLast at 4, it becomes 5 and the toast is shown instead of a
        // request.
        if (indexArray >= tvLiveItem.getDate().size())
        {
            ToastUtils.show(mContext, getString(R.string.nomoremenu));
            listViewIsOver();
        } else
        {
            requestData(false, tvLiveItem.getId(), tvLiveItem.getDate().get(indexArray));
        }
    }

    private void listViewIsOver()
    {
        explistview.onLoadMoreComplete();
        explistview.onRefreshComplete();
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.back_text:
            case R.id.iv_fail_videoback:
                finishActi(DetailTvLiveActivity.this, 1);
                break;
            case R.id.iv_videoback:
                // In landscape the back icon only returns to portrait; in portrait it releases the
                // player and then finishes.
                if (isLANDSCAPE)
                {
                    setReqOriention(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else
                {
                    //释放资源
                    viewTvLive.releasePlayer();
                    finishActi(DetailTvLiveActivity.this, 1);
                }
                break;
            case R.id.viewzoom:
                if (isLANDSCAPE)
                {
                    //竖屏
                    setReqOriention(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else
                {
                    //横屏
                    setReqOriention(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        isPause = true;
        wakeLock.release();
        viewTvLive.checkPlayerState(true);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if (viewTvLive != null)
        {
            viewTvLive.onDestory();
        }
        if (asyncHttpClient != null)
        {
            asyncHttpClient.cancelAllRequests(true);
        }
        if (handler != null)
        {
            handler.removeCallbacks(timerChangState);
        }
    }

    private void setReqOriention(int oriention)
    {
        setRequestedOrientation(oriention);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // The orientation is read from the current resources rather than from newConfig.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
        {// 横屏
            landDeal();
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
        {// 竖屏
            portDeal();
        }
        //延迟1秒设置成传感器控制屏幕旋转
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                setReqOriention(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            }
        }, 1000);
    }

    private void landDeal()
    {
        isLANDSCAPE = true;
        // MATCH_PARENT in both directions lets the player fill the screen in landscape.
        viewTvLive.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        viewTvLive.landView();
        //设置全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    private void portDeal()
    {
        isLANDSCAPE = false;
        // In portrait the player has the fixed DIMEN_400PX height, and the list takes the space
        // below it.
        viewTvLive.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.DIMEN_400PX)));
        viewTvLive.portView();
        //取消全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Only the back key is consumed here; other keys (volume ...) go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            if (isLANDSCAPE)
            {
                //竖屏
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                // portDeal is called directly as well as from onConfigurationChanged, so the
                // layout changes without waiting for the configuration callback.
                portDeal();
            } else
            {
                finishActi(this, 1);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    //添加一组节目单，isFirst为true时加到最前面
    private void addInfo(boolean isFirst, String group, List<TvLivesDetailEntity.ContentItem> child)
    {
        if (isFirst)
        {
            // The adapter, this activity and the player view each shift their stored group index
            // by one, so an index recorded before the insert still names the same date. For
            // example, a playing group 0 becomes group 1.
            adapter.addGroupID();
            indexCurrentGroupID++;
            viewTvLive.addGroupID();
            groups.addFirst(group);
            childs.addFirst(child);
        } else
        {
            groups.addLast(group);
            childs.addLast(child);
        }
    }

    /**
     * Holds the item chosen last in nextChildMedia.
     */
    TvLivesDetailEntity.ContentItem contentItem;

    @Override
    public void isCompletion(int groupID, int childID)
    {
        // Moves to the next child with a non-empty sd address, recursing past empty ones. For
        // example, if child 2 ends in a group of 3, mediaID becomes 3, which is at least 3, so
        // nextGroupMedia(groupID, 0) tries child 0 of the next group.
        if (hasPlaylist)
        {
            int mediaID = childID + 1;
            if (childs.get(groupID).size() <= mediaID)
            {
                mediaID = 0;
                nextGroupMedia(groupID, mediaID);
            } else
            {
                if (!StringUtils.isEmpty(childs.get(groupID).get(mediaID).getVideo().getSd()))
                {
                    nextChildMedia(groupID, mediaID);
                } else
                {
                    isCompletion(groupID, mediaID);
                }
            }
        }
    }

    //判断下一组的播放情况
    private void nextGroupMedia(int groupID, int childID)
    {
        int groupIndex = groupID + 1;
        // With no later group, the player shows its replay prompt. A group that is null or too
        // short is passed over by recursing to the one after it.
        if (groups.size() <= groupIndex)
        {
            viewTvLive.showReplaying();//没有更多节目单，提示
            return;
        } else
        {
            List<TvLivesDetailEntity.ContentItem> groupChilds = childs.get(groupIndex);
            if (groupChilds != null && groupChilds.size() > childID)
            {
                if (!StringUtils.isEmpty(childs.get(groupIndex).get(childID).getVideo().getSd()))
                {
                    nextChildMedia(groupIndex, childID);
                } else
                {
                    isCompletion(groupIndex, childID);
                }
            } else
            {
                nextGroupMedia(groupIndex, childID);
            }
        }
    }


    //判断下一节目单的播放情况
    private void nextChildMedia(int groupID, int childID)
    {
        // An empty sd address means nothing can be played, so the click or advance is ignored.
        if (StringUtils.isEmpty(childs.get(groupID).get(childID).getVideo().getSd()))
        {
            return;
        }
        //表示已经换过媒体,直接返回
        if (indexCurrentGroupID == groupID && indexCurrentChildID == childID)
        {
            return;
        }
        if (timerChangState != null)
        {
            // Any pending group refresh is cancelled, because it was scheduled for the previous
            // item.
            handler.removeCallbacks(timerChangState);
        }
        viewTvLive.checkState(groupID, childID);
        contentItem = childs.get(groupID).get(childID);
        viewTvLive.bindData(childs.get(groupID).get(childID).getVideo().getSd(), contentItem.getName(), contentItem.isPlaying());
        // Only this group's children are cleared, so the currentPlaying flag is unique within the
        // group, while other groups keep theirs.
        for (int j = 0; j < childs.get(groupID).size(); j++)
        {
            childs.get(groupID).get(j).setCurrentPlaying(false);
        }
        childs.get(groupID).get(childID).setCurrentPlaying(true);
        adapter.reSetIsFirstLoding(false);
        adapter.setCurrentTvLive(groupID, contentItem.getVideo().getSd());
        adapter.notifyDataSetChanged();
        // These indices are recorded last so that the duplicate check above sees the new selection
        // on the next call.
        indexCurrentGroupID = groupID;
        indexCurrentChildID = childID;
    }

    //在当前节目结束时定时刷新该组节目单
    @Override
    public void startTimer(long endtime, long nowtime, int groupID, int childID)
    {
        if (hasPlaylist)
        {
            int groupLen = childs.get(groupID).size();
            // For the last child of a group no refresh is scheduled, and the current programme
            // keeps playing.
            if (groupLen <= (childID + 1))
            {
                Logger.i("说明没有更多节目单,一直播放当前的节目单");
                return;
            }
            // endtime is in seconds and nowtime in milliseconds. For example, endtime 100 and
            // nowtime 95000 give a delay of 5000 ms.
            long time = endtime * 1000 - nowtime;
            if (time > 0)
            {
                // The indices are stored so that timerChangState refreshes this group when it
                // runs.
                indexCurrentGroupID = groupID;
                indexCurrentChildID = childID;
                handler.postDelayed(timerChangState, time);
            } else
            {
                Logger.i("说明系统时间非正常状态!");
            }
        }
    }
}
