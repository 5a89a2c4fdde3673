/*
 * Plays one video, given by the "url" and "title" intent extras, in a VideoDetailView that sends
 * its button clicks to onClick. The zoom button requests the opposite orientation.
 * onConfigurationChanged records the actual orientation in isLand and switches the view's layout
 * and the fullscreen flag. A lock toggle blocks orientation changes from zoom and back. Playback
 * follows the lifecycle: it restarts on resume, pauses on pause and is released on destroy.
 */
package com.drabetro.cloud.activities;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.drabetro.cloud.base.BaseActivity;
import com.drabetro.cloud.views.VideoDetailView;

import org.cjyun.enshifabu.R;

/**
 * 播放一段视频："url"（地址），"title"（标题，可为空）。
 */
public class LiveVideoPalyActivity extends BaseActivity {

    private VideoDetailView videoView;
    private String url;
    private String title;
    /**
     * Updated only in onConfigurationChanged, and false until the first change.
     */
    private boolean isLand;
    /**
     * While true, neither zoom nor back changes the orientation.
     */
    private boolean isLocked;

    @Override
    protected int getLayoutId() {
        return R.layout.aty_livevideoplay;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        url = getIntent().getStringExtra("url");
        title = getIntent().getStringExtra("title");
    }

    @Override
    protected void initView() {
        videoView = findView(R.id.livevideo_player);
        // The activity is the view's click listener, so the back, zoom and lock buttons reach
        // onClick.
        videoView.setOnViewListenter(this);
    }

    @Override
    protected void afterViewInit() {
        videoView.bindVideoData(url, title, this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_videoback:
                onBack();
                break;
            case R.id.viewzoom:
                if (!isLocked) {
                    // Asks for the opposite of the orientation last reported through
                    // onConfigurationChanged.
                    setRequestedOrientation(isLand ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                            : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
                break;
            case R.id.ib_lock_button:
                isLocked = !isLocked;
                // The button background shows whether the lock is on.
                v.setBackgroundResource(isLocked ? R.drawable.ic_locked : R.drawable.ic_lock);
                break;
            default:
                break;
        }
    }

    /** 横屏时回到竖屏（锁定时不动），竖屏时关闭 */
    private void onBack() {
        // In landscape with the lock on, back does nothing.
        if (!isLand) {
            finishActi(this, 1);
        } else if (!isLocked) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed. The activity closes only through finishActi in
        // portrait.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape switches the view to its landscape layout and hides the status bar through
        // FLAG_FULLSCREEN; portrait undoes both.
        isLand = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (isLand) {
            videoView.landDeal();
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            videoView.portDeal();
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        videoView.videoRestartPlay();
    }

    @Override
    protected void onPause() {
        super.onPause();
        videoView.videoPausePlaying();
    }

    @Override
    protected void onDestroy() {
        // The player is released before the superclass's onDestroy runs.
        videoView.videoDestory();
        super.onDestroy();
    }
}
