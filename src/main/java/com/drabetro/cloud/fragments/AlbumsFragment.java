/*
 * Loads the live audio and video items of one category into a grid and plays the selected item,
 * either in an audio panel with a spinning cover or in an embedded video view. afterViewInit
 * starts AudioPlayerService and requests the list. A successful response fills the adapter and
 * clicks the first item. onItemClick resets playback and posts a Handler message that switches the
 * screen to audio or video mode. Audio commands go out as EBAudioServiceEntity events, and status
 * comes back as EBAudioUIEntity events to onUpdateUI. The flags isPlayed, isAudioPause and
 * isHidePause are shared by taps, lifecycle callbacks and those events.
 */
package com.drabetro.cloud.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabetro.cloud.adapters.AlbumAVAdapter;
import com.drabetro.cloud.base.AppImageUtils;
import com.drabetro.cloud.base.BaseFragment;
import com.drabetro.cloud.base.ImageOptionsUtils;
import com.drabetro.cloud.entities.AlbumAVEntity;
import com.drabetro.cloud.entities.EBAudioItemEntity;
import com.drabetro.cloud.entities.EBAudioServiceEntity;
import com.drabetro.cloud.entities.EBAudioUIEntity;
import com.drabetro.cloud.entities.EBEventOnClick;
import com.drabetro.cloud.entities.MenuListEntity;
import com.drabetro.cloud.https.APIRequestListenerInterface;
import com.drabetro.cloud.https.APIRequestService;
import com.drabetro.cloud.listener.AudioPlayerType;
import com.drabetro.cloud.service.AudioPlayerService;
import com.drabetro.cloud.views.CircleImageView;
import com.drabetro.cloud.views.ViewVideoLive;
import com.cmstopcloud.librarys.utils.AppUtil;
import com.cmstopcloud.librarys.utils.DialogUtils;
import com.cmstopcloud.librarys.utils.PausableRotateAnimation;
import com.cmstopcloud.librarys.utils.ToastUtils;
import com.loopj.android.http.AsyncHttpClient;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.cjyun.enshifabu.R;

/**
 * HandlerLeak is suppressed for the anonymous Handler subclass held in the handler field.
 */
@SuppressLint({"HandlerLeak", "InlinedApi"})
public class AlbumsFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    private GridView gv_albums;
    private AlbumAVAdapter adapter;
    // Holds the category id read from the "catID" argument, or "-1" when the fragment has no
    // arguments; it is passed to the list request.
    private String strCatID;
    private RelativeLayout rl_loadData;
    private ImageView iv_LoadData;
    private ProgressBar proBar_loadData;
    private TextView tv_loadData;
    // The list request is kept so that onDestroyView can cancel it if it is still pending.
    private AsyncHttpClient apiClientDown;
    private Context mContext;
    // Becomes true on the first play tap for the current item; resetUIState, SERVICE_NOAVAILABLE
    // and onDestroyView clear it again.
    private boolean isPlayed;// 是否播放
    private boolean isAudioPause;// 音频播放的状态
    private boolean isHidePause;// 因离开页面而暂停,回来时恢复
    //刷新
    private final int indexAudio = 1;
    private final int indexVideo = 2;
    // Starts at -1, so the automatic click on position 0 counts as a change of item.
    private int indexCurrent = -1;
    private RelativeLayout rl__audio;
    private List<AlbumAVEntity> lists;
    // The selected item stays null until the first item click, and several methods return early
    // while it is null.
    private AlbumAVEntity entity;
    //音频播放
    private CircleImageView iv_audio_turnbg;
    private ImageView iv_audio_bg, iv_audio_pause;
    private TextView tv_audio_title;
    private ProgressBar album_proBar;
    private PausableRotateAnimation animator;
    private ViewVideoLive view_albums_videolive;

    public AlbumsFragment() {
        // Nothing is playing yet, so the audio counts as paused.
        isAudioPause = true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_albums;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        mContext = currentActivity;
        lists = new ArrayList<>();
        strCatID = getArguments() != null ? getArguments().getString("catID") : "-1";
        // The handler method is named as a string, so a rename of onUpdateUI stops delivery;
        // onDestroyView unregisters.
        EventBus.getDefault().register(this, "onUpdateUI", EBAudioUIEntity.class);
    }

    /**
     * 刷新UI
     */
    public void onUpdateUI(EBAudioUIEntity ebEntity) {
        // Events not flagged as album are ignored, so other players on the same bus do not drive
        // this panel.
        if (!ebEntity.isAlbum) return;
        switch (ebEntity.cmdType) {
            case SERVICE_PAUSE:
                // resetAudioState also posts a SERVICE_PAUSE command, so a pause reported on the
                // bus is echoed back as a command.
                resetAudioState(true, R.drawable.album_pause, AudioPlayerType.SERVICE_PAUSE);
                break;
            case SERVICE_Prepared:
                // This resumes the spin only if SERVICE_LOADING paused it.
                if (animator != null && animator.isPause()) {
                    animator.resume();
                }
                album_proBar.setVisibility(View.INVISIBLE);
                iv_audio_pause.setVisibility(View.VISIBLE);
                break;
            case SERVICE_LOADING:
                if (animator != null) {
                    // While buffering, the spin stops and the progress bar takes the place of the
                    // play button.
                    animator.pause();
                }
                album_proBar.setVisibility(View.VISIBLE);
                iv_audio_pause.setVisibility(View.INVISIBLE);
                break;
            case SERVICE_NOAVAILABLE:
                // Clearing isPlayed makes the next tap take the first-play branch of playerAudio
                // and request the item again.
                isPlayed = false;
                album_proBar.setVisibility(View.INVISIBLE);
                iv_audio_pause.setVisibility(View.VISIBLE);
                iv_audio_pause.setImageResource(R.drawable.album_pause);
                ToastUtils.show(mContext, getString(R.string.stateError));
                break;
            case SERVICE_AudioOver:
                // The end of the audio is handled exactly like a pause: the spin pauses, the pause
                // icon shows and SERVICE_PAUSE is posted.
                resetAudioState(true, R.drawable.album_pause, AudioPlayerType.SERVICE_PAUSE);
                break;
            default:
                break;
        }
    }

    @Override
    protected void initView(View view) {
        initViewLoading();
        view_albums_videolive = findView(view, R.id.view_albums_videolive);
        // Taps on the zoom control reach onClick below through the iv_viewzoom case.
        view_albums_videolive.setZoomOnClick(this);
        rl__audio = findView(view, R.id.rl__audio);
        iv_audio_turnbg = findView(view, R.id.iv_audio_turnbg);
        iv_audio_bg = findView(view, R.id.iv_audio_bg);
        iv_audio_pause = findView(view, R.id.iv_audio_pause);
        iv_audio_pause.setOnClickListener(this);
        tv_audio_title = findView(R.id.iv_audio_title);
        gv_albums = findView(view, R.id.gv_albums);
        gv_albums.setOnItemClickListener(this);
        album_proBar = findView(R.id.album_proBar);
        // The audio panel shows by default until an item chooses the mode.
        setVisibleUI(true);
        adapter = new AlbumAVAdapter(getActivity(), lists);
        gv_albums.setAdapter(adapter);
    }

    private void initViewLoading() {
        rl_loadData = findView(R.id.news_content_BigImageView);
        // The loading panel also works as a retry button, because its click runs requesAPI.
        rl_loadData.setOnClickListener(this);
        rl_loadData.setOnTouchListener(this);
        iv_LoadData = findView(R.id.add_load_image);
        proBar_loadData = findView(R.id.add_load_progress);
        tv_loadData = findView(R.id.add_load_text);
    }

    private void setVisibleUI(boolean isAudio) {
        if (isAudio) {
            rl__audio.setVisibility(View.VISIBLE);
            view_albums_videolive.setVisibility(View.GONE);
        } else {
            rl__audio.setVisibility(View.GONE);
            view_albums_videolive.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void afterViewInit() {
        initAnimal();
        requesAPI();
        // The service is started with isLiveAudio set to true, so that it is running before play
        // commands are posted on the bus.
        currentActivity.startService(new Intent(currentActivity, AudioPlayerService.class).putExtra("isLiveAudio", true));
    }

    /**
     * 请求接口，
     */
    private void requesAPI() {
        // When offline, no request is made, and the panel shows the no-network message that a tap
        // can retry.
        if (!AppUtil.isNetworkAvailable(mContext)) {
            showToast(R.string.load_fail_notnet);
            setrl_loadData(R.drawable.loading_cup, R.string.load_fail_notnet);
            return;
        }
        rl_loadData.setVisibility(View.VISIBLE);
        setrl_loadData(R.drawable.loading, R.string.loading);
        apiClientDown = APIRequestService.getInstance().requestNewsListData(mContext, strCatID, -1, -1, new APIRequestListenerInterface.NewsListRequestInterface() {

            @Override
            public void onFailure(String errorSr) {
                rl_loadData.setVisibility(View.VISIBLE);
                setrl_loadData(R.drawable.loading_cup, R.string.requestfail);
            }

            @Override
            public void onSuccess(MenuListEntity object) {
                if (object != null) {
                    rl_loadData.setVisibility(View.GONE);
                    if (object.getStream() != null) {
                        // The old items are cleared so a retry does not append duplicates.
                        if (adapter.getCount() != 0) {
                            adapter.clear();
                        }
                        adapter.appendToList(object.getStream());
                        // This simulates a tap on the first item. If indexCurrent is already 0
                        // after a retry, onItemClick only replaces entity and does not reset or
                        // redraw.
                        gv_albums.performItemClick(gv_albums.getChildAt(0), 0, gv_albums.getItemIdAtPosition(0));
                    }
                } else {
                    // A null result keeps the panel visible with the no-data message.
                    setrl_loadData(R.drawable.comment_nodata, R.string.load_fail_null);
                }
            }
        });
    }

    /**
     * 初始化动画
     */
    private void initAnimal() {
        // The cover turns from 0 to 359 degrees around its own center, once every 4000 ms. The
        // linear interpolator keeps the speed near 90 degrees a second, and the turn repeats
        // forever.
        animator = new PausableRotateAnimation(0f, 359f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animator.setRepeatCount(Animation.INFINITE);
        animator.setDuration(4000);
        animator.setInterpolator(new LinearInterpolator());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_audio_pause:// 播放音乐
                // Taps that come before any item is selected are ignored.
                if (entity == null) return;
                if (AppUtil.isNetworkAvailable(mContext)) {
                    playerAudio();
                } else {
                    ToastUtils.show(mContext, getResources().getString(R.string.nonet));
                }
                break;
            case R.id.news_content_BigImageView:
                requesAPI();
                break;
            case R.id.iv_viewzoom:// 全屏切换
                // The requested orientation toggles, but setReqOriention does nothing while an
                // audio item is selected.
                if (isLANDSCAPE) {
                    setReqOriention(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else {
                    setReqOriention(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 播放
     */
    private void playerAudio() {
        // Taps cycle through three states. The first tap starts playback, the next pauses it
        // (isAudioPause false), and the one after resumes it (isAudioPause true).
        if (isPlayed) {
            if (isAudioPause) {//已经停止，全部设置为false
                resetAudioState(false, R.drawable.album_palying, AudioPlayerType.SERVICE_RESUME_PLAYING);
            } else {// 播放中，设置为停止状态
                resetAudioState(true, R.drawable.album_pause, AudioPlayerType.SERVICE_PAUSE);
            }
        } else {// 第一次播放
            // The non-Wi-Fi warning is only a toast and does not stop playback.
            showNotWifi();// 网络警告
            isPlayed = true;
            isAudioPause = false;
            iv_audio_pause.setImageResource(R.drawable.album_palying);
            if (animator != null) {
                // The animation must be attached to the cover image before start so that the cover
                // spins.
                iv_audio_turnbg.setAnimation(animator);
            }
            if (animator != null) animator.start();
            // The first play sends the item's play_url and name for the service to load.
            EventBus.getDefault().post(new EBAudioServiceEntity(AudioPlayerType.SERVICE_PLAY_NEXT, new EBAudioItemEntity(entity.play_url, entity.name)));
        }
    }

    /**
     * 更新状态
     */
    private void resetAudioState(boolean isPause, int id, AudioPlayerType type) {
        // True pauses the spin, and false resumes it only if it was paused.
        isAudioPause = isPause;
        if (animator != null) {
            if (isAudioPause) {
                animator.pause();
            } else {
                if (animator.isPause()) animator.resume();
            }
        }
        // The caller chooses the button icon together with the command that is sent to the
        // service.
        iv_audio_pause.setImageResource(id);
        EventBus.getDefault().post(new EBAudioServiceEntity(type));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The selection is highlighted even when the same position is tapped again.
        adapter.setSelection(position);
        entity = (AlbumAVEntity) parent.getAdapter().getItem(position);
        // Tapping the item that is already current does not restart or reset playback.
        if (entity != null && indexCurrent != position) {
            indexCurrent = position;
            // The current video and audio are released before the new item is shown.
            resetUIState();
            // A live_type of "2" goes to the audio panel, and any other value, null included, goes
            // to the video panel.
            if ("2".equals(entity.live_type)) {
                // The panel switch runs as a handler message, so it happens after this click
                // callback returns.
                handler.obtainMessage(indexAudio, entity).sendToTarget();
            } else {
                handler.obtainMessage(indexVideo, entity).sendToTarget();
            }
        }
        // This frees the orientation to follow the sensor when the selected item is a video.
        setReqOriention(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }

    /**
     * 音频处理
     */
    private void updateAudioState(AlbumAVEntity entity) {
        setVisibleUI(true);
        tv_audio_title.setText(entity.alias);
        // The cover and background images load from the item, with fallback drawables for each.
        AppImageUtils.setNewsItemImage(mContext, entity.icon_on_bg, iv_audio_turnbg, ImageOptionsUtils.getListOptions(6), R.drawable.album_turnbg);
        AppImageUtils.setNewsItemImage(mContext, entity.audio_bg, iv_audio_bg, ImageOptionsUtils.getListOptions(5), R.drawable.album_bg);
    }

    /**
     * 视屏播放处理
     */
    private void updateVideoState(AlbumAVEntity entity) {
        setVisibleUI(false);
        view_albums_videolive.bindData(entity);
    }

    @SuppressLint("NewApi")
    private void resetUIState() {
        // Releasing the video player and posting SERVICE_RELEASE stops any playback left from the
        // previous item.
        view_albums_videolive.releasePlayer();
        // The flags go back to not played and paused, so the next play tap is treated as a first
        // play.
        isPlayed = false;
        isAudioPause = true;
        iv_audio_pause.setImageResource(R.drawable.album_pause);
        if (animator != null) {
            animator.cancel();
        }
        EventBus.getDefault().post(new EBAudioServiceEntity(AudioPlayerType.SERVICE_RELEASE));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The service is told to clear its player when the views go away.
        EventBus.getDefault().post(new EBAudioServiceEntity(AudioPlayerType.SERVICE_CLEAR_PLAYER));
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        if (view_albums_videolive != null) {
            view_albums_videolive.onDestory();
        }
        if (apiClientDown != null) {
            cancleApiRequest(mContext, apiClientDown);
        }
        // After this call onUpdateUI no longer receives events, so later status events cannot
        // touch the destroyed views.
        EventBus.getDefault().unregister(this);
        isAudioPause = true;
        isPlayed = false;
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // msg.obj carries the item that onItemClick passed, and msg.what chooses the panel.
            AlbumAVEntity entity = (AlbumAVEntity) msg.obj;
            switch (msg.what) {
                case indexAudio:// 音频
                    updateAudioState(entity);
                    break;
                case indexVideo:// 视频
                    updateVideoState(entity);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 显示加载
     */
    private void setrl_loadData(int img, int text) {
        // The loading drawable id is the signal for the spinning progress bar; any other drawable
        // is shown as a still image.
        if (img == R.drawable.loading) {
            proBar_loadData.setVisibility(View.VISIBLE);
            iv_LoadData.setVisibility(View.GONE);
        } else {
            iv_LoadData.setVisibility(View.VISIBLE);
            proBar_loadData.setVisibility(View.GONE);
            iv_LoadData.setImageResource(img);
        }
        tv_loadData.setText(text);
    }

    @Override
    public void onPause() {
        super.onPause();
        // A paused fragment pauses the current video or audio through checkVideoState.
        checkVideoState(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        checkVideoState(true);
    }

    /**
     * 检测音频状态
     */
    private void checkVideoState(boolean isShow) {
        if (entity == null) return;
        // Video items pass the visibility change to the video view, and audio items follow the
        // flag logic below.
        if (!"2".equals(entity.live_type)) {
            if (view_albums_videolive != null) {
                view_albums_videolive.onCheckState(isShow);
            }
        } else {
            // Hiding acts only while audio is playing; showing resumes only audio that hiding
            // paused, so audio the user paused stays paused.
            if (isPlayed && (isShow ? isHidePause : !isAudioPause)) {
                // Example: the audio is playing when onPause arrives, so isHidePause becomes true
                // and the audio pauses. At onResume isHidePause is true, so it becomes false and
                // the audio resumes.
                isHidePause = !isShow;
                if (isShow) {
                    resetAudioState(false, R.drawable.album_palying, AudioPlayerType.SERVICE_RESUME_PLAYING);
                } else {
                    resetAudioState(true, R.drawable.album_pause, AudioPlayerType.SERVICE_PAUSE);
                }
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            setReqOriention(ActivityInfo.SCREEN_ORIENTATION_SENSOR);//屏幕方向不固定，随着手机方向而改变
        } else {
            setReqOriention(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR); //屏幕方向不随手机方向改变
        }
        // This can run before any item is chosen; checkVideoState returns at once while entity is
        // null.
        checkVideoState(isVisibleToUser);
    }

    @Override
    public void onTabPauseFragment() {
        super.onTabPauseFragment();
        // Tab switches reuse the lifecycle pause and resume, so playback follows the tab in the
        // same way.
        onPause();
    }

    @Override
    public void onTabResumeFragment() {
        super.onTabResumeFragment();
        onResume();
    }

    /**
     * 横竖屏切换
     */
    private boolean isLANDSCAPE;//是否是横屏 true横屏
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The new orientation is read from the fragment's resources. Landscape switches the video
        // to full screen, and portrait restores the normal layout.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            isLANDSCAPE = true;
            EventBus.getDefault().post(new EBEventOnClick(false, true, 0));
            landDeal();
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            isLANDSCAPE = false;
            EventBus.getDefault().post(new EBEventOnClick(true, true, 0));
            portDeal();
        }
        // After 1000 ms the sensor controls orientation again, so an orientation forced by the
        // zoom button does not stay locked.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setReqOriention(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            }
        }, 1000);
    }

    //横屏处理
    private void landDeal() {
        if (getActivity() == null) return;
        // In landscape only the video view stays, filling the parent, and the window goes full
        // screen.
        if (rl__audio.getVisibility() == View.VISIBLE) rl__audio.setVisibility(View.GONE);
        gv_albums.setVisibility(View.GONE);
        view_albums_videolive.setLayoutParams(new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        view_albums_videolive.landView();
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    //竖屏处理
    private void portDeal() {
        if (getActivity() == null) return;
        view_albums_videolive.portView();
        gv_albums.setVisibility(View.VISIBLE);
        // The video goes back to the DIMEN_400PX height under the restored grid.
        view_albums_videolive.setLayoutParams(new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.DIMEN_400PX)));
        // With FLAG_FULLSCREEN as the mask, only that bit changes. FLAG_LAYOUT_NO_LIMITS does not
        // carry that bit, so full screen is cleared and the no-limits bit is not set.
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    private void setReqOriention(int type) {
        // This does nothing when no item is selected or the item is audio, so only video items
        // change the requested orientation.
        if (entity == null) return;
        if ("2".equals(entity.live_type)) return;
        if (getActivity() != null) {
            getActivity().setRequestedOrientation(type);
        }
    }

    private void netTypeDeal() {
        // This confirmation dialog runs playerAudio from its positive button, which acts like a
        // tap on play; the other button has no listener.
        DialogUtils.showIsWifi(mContext, mContext.getString(R.string.ts), mContext.getString(R.string.ts_message), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                playerAudio();
            }
        }, null);
    }

    /**
     * 显示当前不是wifi状态
     */
    private void showNotWifi() {
        // The toast shows only when the connection is not Wi-Fi.
        if (!AppUtil.isWifi(mContext)) {
            ToastUtils.show(mContext, getResources().getString(R.string.notwifi));
        }
    }
}
