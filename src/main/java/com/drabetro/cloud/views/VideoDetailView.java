/*
 * Wraps a VideoView in an inflated controls layout. Either bindVideoData overload ends in play,
 * which shows the loading indicator, starts playback and starts a Runnable that copies the current
 * position into the seek bar and elapsed-time label every 500 ms. onPrepared hides the indicator
 * and sets the seek bar's max to the duration in milliseconds, so progress and max use one unit;
 * onError shows the fail view and stops the polling. The entity's quality list is read by
 * bindVideoData, the popup and its click handler, which replays the chosen URL from the current
 * position. The page calls videoPausePlaying and videoRestartPlay around its own pause and resume,
 * landDeal and portDeal on rotation, and videoDestory at the end.
 */
package com.drabetro.cloud.views;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.drabetro.cloud.entities.NewsDetailEntity;

import java.util.ArrayList;
import java.util.List;

import org.cjyun.enshifabu.R;

/**
 * 播放本地或网络视频：播放/暂停、进度、时长，横竖屏，几种清晰度时可切换。
 * 返回（iv_videoback）、全屏（viewzoom）、锁屏（ib_lock_button）交给页面的监听处理。
 */
public class VideoDetailView extends RelativeLayout implements View.OnClickListener, SeekBar.OnSeekBarChangeListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener {

    /**
     * Indexed by the quality number from the entity, so valid numbers run from 0 to 3;
     * setQualityText ignores anything outside that range.
     */
    private static final int[] QUALITY_NAMES = {R.string.video_fluency, R.string.video_standard, R.string.video_high,
            R.string.video_higher};

    private VideoView videoView;
    private View progress;
    private View failView;
    private View topLayout;
    private View bottomLayout;
    private View lockButton;
    private TextView tv_title;
    private ImageView iv_play;
    private TextView tv_playTime;
    private TextView tv_totalTime;
    private SeekBar seekBar;
    private TextView tv_quality;

    private String title;
    /**
     * Set only by bindVideoData(NewsDetailEntity) and read again later by showQualityPop and its
     * click handler, so it must still hold the list that was bound.
     */
    private List<NewsDetailEntity.VideoQuality> qualities;
    /**
     * Read by showTopLayout: in landscape the top bar shows even when there is no title.
     */
    private boolean isLand;
    /** 页面暂停时停下的，页面回来时继续 */
    private boolean isPausedByPage;
    /**
     * Portrait height kept by landDeal so portDeal can restore it.
     */
    private int portHeight;
    private Handler handler = new Handler();
    /**
     * Reschedules itself every 500 ms on the handler, so it runs until play, onError or
     * videoDestory removes it.
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            showProgress();
            handler.postDelayed(this, 500);
        }
    };

    /**
     * Inflates the player layout into this view. The video's prepare, error and completion events,
     * and taps on the video, play button and quality label, all come back to this class; the seek
     * bar reports to onProgressChanged.
     */
    public VideoDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_videodetail_player, this);
        videoView = (VideoView) findViewById(R.id.videodetail_videoview);
        progress = findViewById(R.id.videodetail_progress);
        failView = findViewById(R.id.videodetail_fail);
        topLayout = findViewById(R.id.top_layout);
        bottomLayout = findViewById(R.id.bottom_layout);
        lockButton = findViewById(R.id.ib_lock_button);
        tv_title = (TextView) findViewById(R.id.videotitle);
        iv_play = (ImageView) findViewById(R.id.play_btn);
        tv_playTime = (TextView) findViewById(R.id.play_time);
        tv_totalTime = (TextView) findViewById(R.id.total_time);
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        tv_quality = (TextView) findViewById(R.id.videodetail_quality);
        videoView.setOnPreparedListener(this);
        videoView.setOnErrorListener(this);
        videoView.setOnCompletionListener(this);
        videoView.setOnClickListener(this);
        iv_play.setOnClickListener(this);
        tv_quality.setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(this);
    }

    /**
     * Only these three controls go to the caller's listener; every other tap stays with onClick of
     * this class.
     */
    public void setOnViewListenter(OnClickListener listener) {
        findViewById(R.id.iv_videoback).setOnClickListener(listener);
        findViewById(R.id.viewzoom).setOnClickListener(listener);
        lockButton.setOnClickListener(listener);
    }

    /** path 为本地文件或网络地址 */
    public void bindVideoData(String path, String title, Activity activity) {
        // Kept because showTopLayout reads it again whenever the orientation changes.
        this.title = title;
        tv_title.setText(title);
        showTopLayout();
        // Position 0 means play starts without seeking.
        play(path, 0);
    }

    /** 详情的视频；有几种清晰度时显示切换按钮 */
    public void bindVideoData(NewsDetailEntity entity) {
        qualities = entity.getVideos();
        if (qualities != null && qualities.size() > 1) {
            tv_quality.setVisibility(VISIBLE);
            // The first name is the default; the loop overwrites it with the entry whose URL
            // equals the video being played. For example, if that entry has quality 2, the label
            // shows the third name. If no URL matches, the first name stays.
            tv_quality.setText(QUALITY_NAMES[0]);
            for (NewsDetailEntity.VideoQuality quality : qualities) {
                if (quality.getUrl() != null && quality.getUrl().equals(entity.getVideo())) {
                    setQualityText(quality.getQuality());
                }
            }
        }
        // The activity argument is passed as null; the path overload never reads it.
        bindVideoData(entity.getVideo(), entity.getTitle(), null);
    }

    private void play(String path, int position) {
        progress.setVisibility(VISIBLE);
        failView.setVisibility(GONE);
        videoView.setVideoPath(path);
        // The seek is issued before start, and a position of 0 skips it, so a fresh video plays
        // from the beginning.
        if (position > 0) {
            videoView.seekTo(position);
        }
        videoView.start();
        iv_play.setImageResource(R.drawable.video_pause);
        // Removing before posting keeps a single 500 ms loop when play runs again for a quality
        // switch; without it, each switch would add another loop.
        handler.removeCallbacks(progressRunnable);
        handler.post(progressRunnable);
    }

    private void setQualityText(int quality) {
        if (quality >= 0 && quality < QUALITY_NAMES.length) {
            tv_quality.setText(QUALITY_NAMES[quality]);
        }
    }

    private void showTopLayout() {
        // The bar shows in landscape, or in portrait when a title is set; an empty or null title
        // in portrait hides it.
        topLayout.setVisibility(isLand || !TextUtils.isEmpty(title) ? VISIBLE : GONE);
    }

    /**
     * The seek bar takes milliseconds, while the label gets whole seconds: 75400 ms becomes 75 s
     * and shows "01:15".
     */
    private void showProgress() {
        int position = videoView.getCurrentPosition();
        seekBar.setProgress(position);
        tv_playTime.setText(toTime(position / 1000));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.play_btn:
                if (videoView.isPlaying()) {
                    videoView.pause();
                    iv_play.setImageResource(R.drawable.video_paly);
                } else {
                    videoView.start();
                    iv_play.setImageResource(R.drawable.video_pause);
                }
                break;
            case R.id.videodetail_quality:
                showQualityPop();
                break;
            // Only the video view itself reaches this branch, since it is the one other view this
            // class listens to.
            default:
                // 点视频显示或隐藏控制栏
                bottomLayout.setVisibility(bottomLayout.getVisibility() == VISIBLE ? GONE : VISIBLE);
                break;
        }
    }

    /**
     * The popup gets the quality numbers in the same order as qualities.
     */
    private void showQualityPop() {
        List<Integer> list = new ArrayList<Integer>();
        for (NewsDetailEntity.VideoQuality quality : qualities) {
            list.add(quality.getQuality());
        }
        VideoQualityPop pop = new VideoQualityPop(getContext(), tv_quality, list);
        pop.setOnItemClickLinstener(new VideoQualityPop.OnItemClickListener() {
            @Override
            public void onItemClick(int quality) {
                // The first entry with the chosen quality wins; if none matches, nothing changes.
                for (NewsDetailEntity.VideoQuality item : qualities) {
                    if (item.getQuality() == quality) {
                        setQualityText(quality);
                        // 换清晰度从当前位置接着播
                        play(item.getUrl(), videoView.getCurrentPosition());
                        return;
                    }
                }
            }
        });
        pop.show();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        progress.setVisibility(GONE);
        // The max is in milliseconds, the same unit showProgress feeds to setProgress.
        seekBar.setMax(videoView.getDuration());
        tv_totalTime.setText(toTime(videoView.getDuration() / 1000));
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        progress.setVisibility(GONE);
        failView.setVisibility(VISIBLE);
        handler.removeCallbacks(progressRunnable);
        // Returning true marks the error as handled, so MediaPlayer does not go on to call
        // onCompletion.
        return true;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Only the icon changes here; the polling Runnable keeps running.
        iv_play.setImageResource(R.drawable.video_paly);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // showProgress's setProgress also lands here with fromUser false; without this check,
        // every poll would seek the video.
        if (fromUser) {
            videoView.seekTo(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Resumes only what videoPausePlaying stopped, so a video the user paused stays paused when
     * the page returns.
     */
    public void videoRestartPlay() {
        if (isPausedByPage) {
            isPausedByPage = false;
            videoView.start();
        }
    }

    public void videoPausePlaying() {
        // The flag is set only when something was actually playing.
        if (videoView.isPlaying()) {
            isPausedByPage = true;
            videoView.pause();
        }
    }

    public void videoDestory() {
        // The Runnable reposts itself and holds this view, so it is removed before playback stops.
        handler.removeCallbacks(progressRunnable);
        videoView.stopPlayback();
    }

    /** 横屏：铺满屏幕，显示标题栏和锁屏按钮 */
    public void landDeal() {
        ViewGroup.LayoutParams params = getLayoutParams();
        // The height is saved only when coming from portrait; a second landDeal would otherwise
        // save MATCH_PARENT as the portrait height.
        if (!isLand) {
            portHeight = params.height;
        }
        isLand = true;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        setLayoutParams(params);
        lockButton.setVisibility(VISIBLE);
        showTopLayout();
    }

    public void portDeal() {
        // Without an earlier landDeal the height stays as it is, but the lock button is still
        // hidden and the top bar refreshed.
        if (isLand) {
            isLand = false;
            ViewGroup.LayoutParams params = getLayoutParams();
            params.height = portHeight;
            setLayoutParams(params);
        }
        lockButton.setVisibility(GONE);
        showTopLayout();
    }

    /**
     * Minutes are not capped at an hour: 3725 seconds gives "62:05".
     */
    private static String toTime(int seconds) {
        return String.format("%02d:%02d", seconds / 60, seconds % 60);
    }
}
