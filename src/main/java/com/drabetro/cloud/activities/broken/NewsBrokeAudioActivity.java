/*
 * Plays one recorded audio clip from a file path passed in the intent. While it plays, the icon
 * animates and a label counts down the seconds. Tapping delete hands the clip's list position back
 * as the result. initData creates the MediaPlayer and Handler that play, the one-second
 * setTimeText ticks, finishActivity and onDestroy all share. Pressing play while the clip is
 * playing stops it and restores the full-length label; pressing it again starts from the
 * beginning.
 */
package com.drabetro.cloud.activities.broken;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabetro.cloud.base.ActivityUtils;
import com.drabetro.cloud.base.BaseActivity;
import com.cmstopcloud.librarys.utils.BgTool;
import com.cmstopcloud.librarys.utils.ToastUtils;

import java.io.IOException;

import org.cjyun.enshifabu.R;

/**
 * 爆料音频
 */
public class NewsBrokeAudioActivity extends BaseActivity {

    private RelativeLayout rl_title;
    private TextView tv_back;
    private TextView tv_title;
    private ImageView iv_icon;
    private TextView tv_time;

    private String path;
    /**
     * Clip length in seconds from the "time" extra, shown as 12" when idle. playTime counts down
     * from this value.
     */
    private int time;
    /**
     * The "position" extra, returned unchanged when the clip is deleted.
     */
    private int position;
    private int playTime;
    private MediaPlayer mediaPlayer;
    private AnimationDrawable animationDrawable;
    private Handler handler;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key goes through finishActivity, so playback stops and the player is
            // released before the screen closes.
            finishActivity();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.newsbrokeaudio_delete:
                // Returns RESULT_OK with the clip's position, then closes like the back button
                // does.
                Intent intent = new Intent();
                intent.putExtra("position", position);
                setResult(RESULT_OK, intent);
                finishActivity();
                break;
            case R.id.newsbrokeaudio_play:
                if (mediaPlayer.isPlaying()) {
                    // Uses stop rather than pause, so the next press replays from the start
                    // through play's reset.
                    mediaPlayer.stop();
                    iv_icon.setImageResource(R.drawable.icon_sound_0);
                    tv_time.setText(time + "\"");
                } else play();
                break;
            case R.id.back_text:
                finishActivity();
                break;
        }
    }

    private void finishActivity() {
        if (mediaPlayer.isPlaying()) mediaPlayer.stop();
        mediaPlayer.release();
        // Cancels pending countdown ticks so none of them touch the views after the screen
        // finishes.
        if (handler != null) handler.removeCallbacksAndMessages(null);
        finishActi(this, 1);
    }

    private void play() {
        // A tick still queued from the last playback would run beside the new one.
        handler.removeCallbacksAndMessages(null);
        try {
            // Reset returns the player to its idle state; setDataSource only works from that state
            // after an earlier play or stop.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(path);
            // Prepare is synchronous, so the UI thread blocks until the file is ready.
            mediaPlayer.prepare();
            mediaPlayer.start();
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // On natural completion the player is stopped, and the idle icon and full
                    // length are restored on the UI thread.
                    mediaPlayer.stop();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            iv_icon.setImageResource(R.drawable.icon_sound_0);
                            tv_time.setText(time + "\"");
                        }
                    });
                }
            });
            iv_icon.setImageResource(R.anim.newsbroke_audio_anim);
            // The image is now the animation drawable, which does not run until start is called on
            // it.
            animationDrawable = (AnimationDrawable) iv_icon.getDrawable();
            animationDrawable.start();
            playTime = time;
            setTimeText();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            // Only an I/O failure, such as an unreadable path, shows a toast; the other failures
            // are just logged.
            ToastUtils.show(this, getString(R.string.audiodataisfail));
        }
    }

    /**
     * Each call schedules one tick a second ahead, and a tick reschedules itself only while the
     * clip is playing. With time 3, the label shows 2" after one second and 1" after two. The
     * first tick that finds playback stopped restores the icon and 3".
     */
    private void setTimeText() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The decrement happens before the check, so the first label shown is one less
                // than the full length.
                playTime -= 1;
                if (mediaPlayer.isPlaying()) {
                    tv_time.setText(playTime + "\"");
                    setTimeText();
                } else {
                    iv_icon.setImageResource(R.drawable.icon_sound_0);
                    tv_time.setText(time + "\"");
                }
            }
        }, 1000);
    }


    @Override
    protected void onDestroy() {
        // A screen destroyed without finishActivity (rotation, the system) releases here too.
        handler.removeCallbacksAndMessages(null);
        mediaPlayer.release();
        super.onDestroy();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.aty_newsbrokeaudio;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        path = getIntent().getStringExtra("path");
        // Defaults to 0 when the extra is missing, which shows 0" and counts into negatives during
        // playback.
        time = getIntent().getIntExtra("time", 0);
        position = getIntent().getIntExtra("position", 0);
        mediaPlayer = new MediaPlayer();
        // Created during initData, so posted ticks run on that thread and can update the views.
        handler = new Handler();
    }

    @Override
    protected void initView() {
        rl_title = findView(R.id.title_layout);
        rl_title.setBackgroundColor(ActivityUtils.getThemeColor(this));
        tv_back = findView(R.id.back_text);
        tv_back.setOnClickListener(this);
        BgTool.setTextBgIcon(this, tv_back, R.string.txicon_top_back_48);
        tv_title = findView(R.id.title_text);
        tv_title.setVisibility(View.INVISIBLE);
        findView(R.id.newsbrokeaudio_delete).setOnClickListener(this);
        iv_icon = findView(R.id.newsbrokeaudio_icon);
        tv_time = findView(R.id.newsbrokeaudio_time);
        findView(R.id.newsbrokeaudio_play).setOnClickListener(this);
    }

    @Override
    protected void afterViewInit() {
        // Shows the full length before any playback.
        tv_time.setText(time + "\"");
    }

}
