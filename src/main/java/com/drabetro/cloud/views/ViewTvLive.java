/*
 * Plays a video URL with Android's MediaPlayer inside an inflated layout made of a SurfaceView, a
 * buffering indicator, top and bottom bars, a seek bar, a replay overlay and a failure overlay.
 * bindData stores the URL and posts STATE_OK after 500 ms. The handler then resets the overlays
 * and calls startPlayer, which builds a fresh player and prepares it asynchronously; onPrepared
 * hides buffering and starts playback. Player events and the once-a-second seek-bar tick are
 * posted as messages to one Handler, and that Handler changes the overlays. The istvlive flag
 * separates a live stream from on-demand video: only on-demand gets a seek bar, timer, total time
 * and a saved position. setRate sizes the containers from an item's x:y rate and the screen width.
 */
package com.drabetro.cloud.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.drabetro.cloud.entities.TvLivesEntity;
import com.cmstopcloud.librarys.utils.DensityUtil;
import com.cmstopcloud.librarys.utils.DialogUtils;
import com.cmstopcloud.librarys.utils.Logger;
import com.cmstopcloud.librarys.utils.StringUtils;
import com.cmstopcloud.librarys.utils.XmlUtils;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.cjyun.enshifabu.R;

/**
 * 
 * @func 直播/点播
 * 
 */
public class ViewTvLive extends LinearLayout implements
        SurfaceHolder.Callback, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnSeekCompleteListener,
        MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnInfoListener, View.OnClickListener {

    /**
     * Filled once in initView from the default display; setRate computes every size from
     * screenWidth.
     */
    int screenHeight, screenWidth;
    /**
     * Starts as the DIMEN_400PX dimension from initStateView; setRate(item) and portrait
     * setRate(false) replace it with the computed pixel height, which getViewHeight returns.
     */
    public float viewHeight;
    private String strUrl;
    private String title;
    TvLivesEntity.TvLiveItem item;

    /**
     * True means a live stream: no seek bar, no progress timer, no saved position, no total time,
     * and hideReplaying does nothing. The two-argument bindData keeps it true.
     */
    boolean istvlive = true;

    private ImageView iv_videoback, play_btn, viewzoom, iv_fail_videoback;
    private TextView videotitle, play_time, total_time;
    private LinearLayout ll_sfv_buffering, ll_seekbar, ll_bottomvideo;
    private RelativeLayout video_resume, failelinear, top_layout, rl_grouptvlive;
    private SeekBar sekBar_player;

    private MediaPlayer mediaPlayer;
    private SurfaceHolder surfaceHolder;
    private SurfaceView surfaceView;
    /**
     * Last percent, from 0 to 100, reported by onBufferingUpdate. It is drawn as the seek bar's
     * secondary progress and compared with a seek target to decide whether to show buffering.
     */
    private int mCurrentBufferPercentage;

    private Context mContext;

    /**
     * Message codes for the handler below; each player callback and timer tick becomes one of
     * these.
     */
    private final int STATE_ERROR = -1;
    private final int STATE_OK = 1;
    private final int STATE_UPDATESEEKBAR = 2;
    private final int STATE_COMPLETION = 3;

    /**
     * Set by checkState and shifted by addGroupID; both indices are handed back unchanged in
     * isCompletion.
     */
    private int childID;
    private int groupID;
    private long endTime;

    private RelativeLayout rl_surfaceview;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Only shows the failure overlay; the player itself is left to onError or to the
                // caller.
                case STATE_ERROR:
                    failelinear.setVisibility(VISIBLE);
                    break;
                case STATE_OK:
                    // Both overlays are cleared before a new start, so a retry after a failure or
                    // a completion begins with a clean view.
                    if (video_resume.getVisibility() == VISIBLE) {
                        hideReplaying();
                    }
                    if (failelinear.getVisibility() == VISIBLE) {
                        failelinear.setVisibility(View.INVISIBLE);
                    }

                    videotitle.setText(title);
                    showSeekBarView();
                    // If the surface does not exist yet, surfaceHolder may still be null.
                    // surfaceCreated later calls startPlayer again with the stored URL, and
                    // initMediaPlayer replaces this player.
                    startPlayer(strUrl);
                    break;
                case STATE_UPDATESEEKBAR:
                    updateProgress();
                    break;
                case STATE_COMPLETION:
                    // 播放结束状态
                    if (failelinear.getVisibility() != VISIBLE) {
                        callBack.isCompletion(groupID, childID);
                    }
                    // With isPause true, the next play-button click goes through resumePlayState.
                    isPause = true;
                    stopTimer();
                    break;
                default:

                    break;
            }
        }
    };

    public ViewTvLive(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ViewTvLive(Context context) {
        super(context);
        initView(context);
    }

    /**
     * Set through setIMediaPlayerCompletion; the shown code calls it only from STATE_COMPLETION.
     */
    private IMediaPlayerCompletion callBack;

    private void initMediaPlayer() {
        // Any existing player is reset and released before a new one is created, so every
        // startPlayer call begins from a fresh player with this view registered for all its
        // callbacks.
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnInfoListener(this);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnSeekCompleteListener(this);
    }

    private void initView(Context context) {
        mContext = context;
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        // Width and height are read once at construction. setRate sizes layouts from this width even
        // after a later rotation.
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();
        View view = LayoutInflater.from(mContext).inflate(
                R.layout.view_surfacetvlive, this, true);
        initSurfaceView(view);
        initStateView(view);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Keeps the new holder so the next startPlayer attaches video to it.
        surfaceHolder = holder;
        // Each time the surface is recreated, a bound URL is prepared again from scratch on a new
        // player, so playback restarts at the stream's beginning.
        if (!StringUtils.isEmpty(strUrl)) {
            // 开始播放
            startPlayer(strUrl);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
            int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Clears the holder first so no player is attached to a dead surface. onDestory then
        // releases the player and sets isPause, so a later click takes the resume path, and that
        // path does nothing while mediaPlayer is null.
        surfaceHolder = null;
        onDestory();
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    /**
     * 绑定数据
     * 
     * @param strUrl
     * @param title
     */
    public void bindData(String strUrl, String title) {
        // Defaults to a live stream.
        bindData(strUrl, title, true);
    }

    public void bindData(String strUrl, String title, boolean istvlive) {
        // A null or empty URL changes no stored field and only shows the failure overlay.
        if (!StringUtils.isEmpty(strUrl)) {
            this.strUrl = strUrl;
            this.title = title;
            this.istvlive = istvlive;
            loading();
            // Same icon resumePlayState sets, since isPause is reset to false just below.
            setPlayBtnBack(R.drawable.video_paly);
            isPause = false;
            // If bindData is called twice within 500 ms, two STATE_OK messages run. Each builds a
            // player, and initMediaPlayer releases the earlier one, so the last URL wins.
            handler.sendEmptyMessageDelayed(STATE_OK, 500);
        } else {
            handler.sendEmptyMessage(STATE_ERROR);
        }

    }

    /**
     * 开始播放
     */
    public void startPlayer(String strPath) {
        try {
            initMediaPlayer();
            mediaPlayer.setDisplay(surfaceHolder);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setDataSource(strPath);
            mediaPlayer.setScreenOnWhilePlaying(true);
            // prepareAsync returns at once; onPrepared or onError follows. The catches below cover
            // only the synchronous setup calls, and each one shows the failure overlay.
            mediaPlayer.prepareAsync();

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            handler.sendEmptyMessage(STATE_ERROR);
        } catch (SecurityException e) {
            e.printStackTrace();
            handler.sendEmptyMessage(STATE_ERROR);
        } catch (IllegalStateException e) {
            e.printStackTrace();
            handler.sendEmptyMessage(STATE_ERROR);
        } catch (IOException e) {
            e.printStackTrace();
            handler.sendEmptyMessage(STATE_ERROR);
        }

    }

    /**
     * 暂停播放
     */
    public void pausePlayer() {
        // Does nothing unless playing. What is saved is the seek bar's 0–100 progress, not
        // milliseconds, under the key "videoPosition".
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            if (savePosition && !istvlive) {
                XmlUtils.getInstance(mContext).saveKey(
                        "videoPosition",
                        sekBar_player.getProgress());
            }
        }
    }

    /**
     * 继续播放
     */
    public void resumePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.start();
            if (savePosition && !istvlive) {
                // -1 is the default for "nothing saved". A saved percent is turned back into
                // milliseconds: 40 with a 300000 ms duration seeks to 120000 ms.
                int currentProgress = XmlUtils.getInstance(mContext)
                        .getKeyIntValue("videoPosition", -1);
                if (currentProgress != -1) {
                    int currentPosition = currentProgress
                            * mediaPlayer.getDuration() / 100;
                    sekBar_player.setProgress(currentProgress);
                    mediaPlayer.seekTo(currentPosition);
                    // A target beyond the buffered percent shows buffering; onSeekComplete hides
                    // it again.
                    if (mCurrentBufferPercentage < currentProgress) {
                        loading();
                    }
                    sekBar_player.setProgress(currentProgress);
                }
            }
        }
    }

    /**
     * 记录当前条目并释放播放器
     */
    public void checkState(int groupID, int childID) {
        // Releases the player but leaves isPause as it is.
        this.groupID = groupID;
        this.childID = childID;
        releasePlayer();
    }

    /**
     * 一组节目单加到最前面时,记录的组下标后移
     */
    public void addGroupID() {
        groupID++;
    }

    /**
     * 释放播放器
     */
    public void releasePlayer() {
        // Stops the once-a-second reposting before the player goes away. updateProgress also
        // guards against a null player for a tick already queued.
        handler.removeCallbacks(timeRunable);
        if (mediaPlayer != null) {
            // stop is called only while playing; reset and release run either way, and the field
            // is cleared so later calls see no player.
            if (mediaPlayer.isPlaying()) {
                stopPlaying();
            }
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {

    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // The buffering indicator is hidden before start. startPlaying begins the progress timer
        // for on-demand video. showTopBottom reads the duration, which is only valid once the
        // player is prepared.
        loadOver();
        startPlaying();
        showTopBottom();
        getBJTime();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Posted rather than handled here, so the completion work runs through the same handler
        // queue as the other events.
        handler.sendEmptyMessage(STATE_COMPLETION);
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        mCurrentBufferPercentage = percent;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        Logger.e("------------>onInfo");
        // Returning false leaves every info event unhandled.
        return false;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Logger.e("------------>onError");
        // The overlay is queued before reset so the user sees the failure. Returning false lets
        // MediaPlayer call onCompletion as well; STATE_COMPLETION handles that case.
        handler.sendEmptyMessage(STATE_ERROR);
        mp.reset();
        return false;
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        Logger.e("------------>onSeekComplete");
        // Hides the buffering indicator that a seek from the seek bar or from resumePlayer may
        // have shown.
        loadOver();
    }

    /**
     * 开始播放
     */
    private synchronized void startPlaying() {
        if (mediaPlayer != null) {
            mediaPlayer.start();
        }
        startTimer();
    }

    /**
     * 停止播放
     */
    private synchronized void stopPlaying() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
        }
    }

    /**
     * 销毁播放器
     */
    public void onDestory() {
        // Also reached from surfaceDestroyed. Unlike releasePlayer, it stops the player whether or
        // not it is playing, and it marks the view paused.
        handler.removeCallbacks(timeRunable);
        stopPlaying();
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        isPause = true;
    }

    @Override
    public void onClick(View v) {
        // Both click paths toggle without saving a position.
        switch (v.getId()) {
            case R.id.play_btn:
                checkPlayerState(false);
                break;
            case R.id.video_resume:
                hideReplaying();
                // The timer is restarted before the toggle. If playback was not paused, the toggle
                // then pauses it while the timer keeps ticking.
                startTimer();
                checkPlayerState(false);
                break;
            default:
                break;
        }
    }

    private void netTypeDeal() {
        DialogUtils.showIsWifi(mContext, mContext.getString(R.string.ts),
                mContext.getString(R.string.ts_message),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        checkPlayerState(false);
                    }
                }, null);
    }

    /**
     * 检查播放状态
     */
    boolean savePosition = false;

    /**
     * savePosition decides whether pausing saves, and resuming restores, the on-demand position. Both
     * click paths pass false.
     */
    public void checkPlayerState(boolean savePosition) {
        // Toggles: when paused, it resumes and clears isPause; otherwise it pauses and sets
        // isPause. Right after bindData, isPause is false, so the first click pauses.
        this.savePosition = savePosition;
        if (isPause) {
            // 继续播放
            resumePlayState(false);
        } else {
            // 暂停播放
            pausePlayState(true);
        }
    }

    /**
     * 暂停播放时的状态
     */
    private boolean isPause = false;

    private void pausePlayState(boolean isPause) {
        this.isPause = isPause;
        setPlayBtnBack(R.drawable.video_pause);
        pausePlayer();
    }

    private void resumePlayState(boolean isPause) {
        this.isPause = isPause;
        setPlayBtnBack(R.drawable.video_paly);
        resumePlayer();
    }

    /**
     * 拉伸设置监听
     * 
     * @param listener
     */
    public void setClickListener(View.OnClickListener listener) {
        viewzoom.setOnClickListener(listener);
        iv_videoback.setOnClickListener(listener);
        iv_fail_videoback.setOnClickListener(listener);
    }

    /**
     * 横屏
     */
    public void landView() {
        // These locals hide the construction-time fields and read the current pixel size, so the
        // container fills the whole screen whenever no rate item is stored.
        int screenWidth = (int) DensityUtil.getWidthInPx(mContext);
        int screenHeigth = (int) DensityUtil.getHeightInPx(mContext);
        if (item != null) {
            setRate(true);
        } else {
            rl_grouptvlive.setLayoutParams(new RelativeLayout.LayoutParams(
                    screenWidth, screenHeigth));
        }
    }

    /**
     * 竖屏
     */
    public void portView() {
        // Without a rate item, the container takes full width and the fixed DIMEN_400PX height.
        if (item != null) {
            setRate(false);
        } else {
            rl_grouptvlive
                    .setLayoutParams(new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT,
                            getResources()
                                    .getDimensionPixelSize(R.dimen.DIMEN_400PX)));
        }
    }

    /**
     * 格式化时间 毫秒 -> mm:ss
     * 
     * @param time
     * @return
     */
    @SuppressLint("SimpleDateFormat")
    private String formatTime(long time) {
        // The millisecond value is formatted as a GMT time, so hours are dropped: 125000 ms gives
        // "02:05", and so does 3725000 ms.
        DateFormat formatter = new SimpleDateFormat("mm:ss");
        formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
        return formatter.format(new Date(time));
    }

    /**
     * 更新拖动条进度
     */
    private void updateProgress() {
        if (mediaPlayer != null) {
            // A position of zero or less shows "00:00" and an empty bar.
            if (mediaPlayer.getCurrentPosition() > 0) {
                play_time.setText(formatTime(mediaPlayer.getCurrentPosition()));
                // Integer percent of the duration: position 45000 of 180000 ms gives 25.
                int currentProgress = mediaPlayer.getCurrentPosition() * 100
                        / mediaPlayer.getDuration();
                sekBar_player.setProgress(currentProgress);
                sekBar_player.setSecondaryProgress(mCurrentBufferPercentage);
                // Within the last 100 ms the display resets to the start, as if playback had
                // ended.
                if (mediaPlayer.getCurrentPosition() > mediaPlayer.getDuration() - 100) {
                    play_time.setText("00:00");
                    sekBar_player.setProgress(0);
                }
            } else {
                play_time.setText("00:00");
                sekBar_player.setProgress(0);
            }
        }
    }

    /**
     * 初始化视频播放布局控件
     * 
     * @param view
     */
    private void initSurfaceView(View view) {
        rl_surfaceview = (RelativeLayout) view
                .findViewById(R.id.rl_surfaceview);
        rl_grouptvlive = (RelativeLayout) view.findViewById(R.id.rl_tvlive);
        surfaceView = (SurfaceView) view.findViewById(R.id.surface_tvlive);
        // Registers this view for surface events, so surfaceCreated and surfaceDestroyed drive
        // player start and release.
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    /**
     * 初始化播放状态控件
     * 
     * @param view
     */
    private void initStateView(View view) {
        ll_sfv_buffering = (LinearLayout) view.findViewById(R.id.linelayout);
        ll_bottomvideo = (LinearLayout) view.findViewById(R.id.bottom_layout);
        ll_seekbar = (LinearLayout) view.findViewById(R.id.ll_seekbar);
        top_layout = (RelativeLayout) view.findViewById(R.id.top_layout);
        failelinear = (RelativeLayout) view.findViewById(R.id.failelinear);
        video_resume = (RelativeLayout) view.findViewById(R.id.video_resume);
        video_resume.setOnClickListener(this);
        iv_videoback = (ImageView) view.findViewById(R.id.iv_videoback);
        play_btn = (ImageView) view.findViewById(R.id.play_btn);
        viewzoom = (ImageView) view.findViewById(R.id.viewzoom);
        iv_fail_videoback = (ImageView) view.findViewById(R.id.iv_fail_videoback);
        play_btn.setOnClickListener(this);
        videotitle = (TextView) view.findViewById(R.id.videotitle);
        play_time = (TextView) view.findViewById(R.id.play_time);
        total_time = (TextView) view.findViewById(R.id.total_time);
        sekBar_player = (SeekBar) view.findViewById(R.id.seekbar);
        sekBar_player.setOnSeekBarChangeListener(mSeekBarChangeListener);
        sekBar_player.setPressed(true);
        // Default height, used until setRate computes one.
        viewHeight = mContext.getResources().getDimension(R.dimen.DIMEN_400PX);
    }

    /**
     * 更新拖动条
     */
    private Runnable timeRunable = new Runnable() {
        @Override
        public void run() {
            // Posts a message instead of updating directly, so updateProgress runs in the
            // handler's message order.
            handler.sendEmptyMessage(STATE_UPDATESEEKBAR);
            // The runnable reposts itself every second until stopTimer, releasePlayer or onDestory
            // removes it, driving updateProgress once per tick.
            handler.postDelayed(this, 1000);
        }
    };

    /**
     * 开始计时
     */
    private void startTimer() {
        if (!istvlive) {
            // On-demand only; the first tick comes after one second. Each call posts another copy,
            // and removeCallbacks removes all of them.
            handler.postDelayed(timeRunable, 1000);
        }
    }

    /**
     * 停止计时
     */
    private void stopTimer() {
        if (!istvlive) {
            // Live streams never start the timer, so only on-demand needs removing here;
            // releasePlayer and onDestory remove it either way.
            handler.removeCallbacks(timeRunable);
        }
    }

    /**
     * 拖动条调整播放进度
     */
    private SeekBar.OnSeekBarChangeListener mSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                boolean fromUser) {
            // The fromUser check ignores the setProgress calls in updateProgress and resumePlayer.
            // A drag to 60 on a 200000 ms video seeks to 120000 ms.
            if (mediaPlayer != null && fromUser) {
                int currentPosition = progress * mediaPlayer.getDuration()
                        / 100;
                sekBar_player.setProgress(progress);
                mediaPlayer.seekTo(currentPosition);
                if (mCurrentBufferPercentage < progress) {
                    loading();
                }
            }
        }
    };

    /**
     * 正在加载
     */
    private void loading() {
        if (ll_sfv_buffering.getVisibility() != View.VISIBLE) {
            // Shown by bindData and by seeks past the buffered part; loadOver hides it.
            ll_sfv_buffering.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 加载完毕
     */
    private void loadOver() {
        // INVISIBLE keeps the indicator's space in the layout.
        ll_sfv_buffering.setVisibility(View.INVISIBLE);
    }

    private void showTopBottom() {
        top_layout.setVisibility(View.VISIBLE);
        ll_bottomvideo.setVisibility(View.VISIBLE);
        if (!istvlive) {
            // The duration is valid here only because showTopBottom is called from onPrepared.
            total_time.setText(" / " + formatTime(mediaPlayer.getDuration()));
        }
    }

    /**
     * 显示播放条
     */
    private void showSeekBarView() {
        if (!istvlive) {
            // INVISIBLE rather than GONE keeps the bottom bar the same size for live streams.
            ll_seekbar.setVisibility(View.VISIBLE);
        } else {
            ll_seekbar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 设置播放按钮背景
     * 
     * @param resId
     */
    private void setPlayBtnBack(int resId) {
        // Swaps the icon between video_paly while playing and video_pause while paused.
        play_btn.setImageDrawable(getResources().getDrawable(resId));
    }

    /**
     * 显示重新显示
     */
    public void showReplaying() {
        // The replay overlay appears only when a player exists, is not playing and is not
        // buffering.
        if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
            if (ll_sfv_buffering.getVisibility() != View.VISIBLE) {
                video_resume.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 隐藏重新显示
     */
    private void hideReplaying() {
        // For a live stream the overlay keeps its current visibility.
        if (!istvlive) {
            video_resume.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 播放结束后回调方法
     * 
     * @param callBack
     */
    public void setIMediaPlayerCompletion(IMediaPlayerCompletion callBack) {
        // Must be set before playback can complete; STATE_COMPLETION calls it when the failure
        // overlay is hidden.
        this.callBack = callBack;
    }

    /**
     * isCompletion receives the indices recorded by checkState and addGroupID.
     */
    public interface IMediaPlayerCompletion {
        void startTimer(long endTime, long time, int groupID, int childID);

        void isCompletion(int groupID, int childID);
    }

    private void getBJTime() {
    }

    public void setRate(TvLivesEntity.TvLiveItem item) {
        // A missing rate, or an x or y of 0, leaves the layout unchanged and also avoids division
        // by zero below.
        if (item == null || item.getRate() == null)
            return;
        TvLivesEntity.TvLiveItem.Rate rate = item.getRate();
        int x = rate.getX(), y = rate.getY();
        if (x == 0 || y == 0)
            return;
        // The item is stored only after the rate checks pass, so landView and portView take the
        // setRate(boolean) path only for an item with a usable rate.
        this.item = item;
        RelativeLayout.LayoutParams params;
        params = (RelativeLayout.LayoutParams) rl_grouptvlive.getLayoutParams();
        params.width = screenWidth;
        // The height keeps the x:y ratio with integer division: width 1080 at 16:9 gives 1080*9/16
        // = 607.
        params.height = screenWidth * y / x;
        viewHeight = params.height;
        rl_grouptvlive.setLayoutParams(params);
    }

    public float getViewHeight() {
        return viewHeight;
    }

    public void setRate(boolean isLand) {
        // Uses the item stored by setRate(item), so it does nothing until a usable rate has been
        // set.
        if (item == null || item.getRate() == null)
            return;
        TvLivesEntity.TvLiveItem.Rate rate = item.getRate();
        int x = rate.getX(), y = rate.getY();
        if (x == 0 || y == 0)
            return;
        RelativeLayout.LayoutParams params, paramsSF;
        params = (RelativeLayout.LayoutParams) rl_grouptvlive.getLayoutParams();
        paramsSF = (RelativeLayout.LayoutParams) rl_surfaceview.getLayoutParams();
        if (isLand) {
            params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            // In landscape the container's height and the surface's height are both set to the
            // construction-time width, and the surface is centred. For example, with width 1080
            // and a 16:9 rate the surface becomes 1080*16/9 = 1920 by 1080 px.
            params.height = screenWidth;
            rl_grouptvlive.setLayoutParams(params);
            paramsSF.width = screenWidth * x / y;
            paramsSF.height = screenWidth;
            paramsSF.addRule(RelativeLayout.CENTER_IN_PARENT);
            rl_surfaceview.setLayoutParams(paramsSF);
        } else {
            // In portrait both the surface and its container get width by width*y/x, and
            // viewHeight follows: 720 at 4:3 gives 540.
            paramsSF.width = screenWidth;
            paramsSF.height = screenWidth * y / x;
            paramsSF.addRule(RelativeLayout.CENTER_IN_PARENT);
            viewHeight = paramsSF.height;
            rl_surfaceview.setLayoutParams(paramsSF);
            params.width = screenWidth;
            params.height = screenWidth * y / x;
            rl_grouptvlive.setLayoutParams(params);
        }
    }
}
