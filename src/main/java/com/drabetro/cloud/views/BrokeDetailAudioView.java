/*
 * An inline audio player row with a play/pause icon, a loading spinner, a seek bar and elapsed and
 * total time labels. It drives a MediaPlayer that the caller supplies through setMediaPlayer. The
 * first click calls playRecorder, which resets the player and starts async preparation. onPrepared
 * then posts message 997, and the handler hides the spinner and plays from zero through
 * dealSecondClick. Later clicks toggle pause and resume. Before starting, each play path pauses
 * the other players and resets the other views' icons in the shared app-data maps. The updatesb
 * runnable refreshes the seek bar and time labels once a second while the player is prepared.
 */
package com.drabetro.cloud.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.drabetro.cloud.base.AppData;
import com.cmstopcloud.librarys.utils.AppUtil;
import com.cmstopcloud.librarys.utils.DensityUtil;
import com.cmstopcloud.librarys.utils.ToastUtils;

import java.io.IOException;
import java.util.Map;

import org.cjyun.enshifabu.R;

@SuppressLint({"DefaultLocale", "HandlerLeak"})
public class BrokeDetailAudioView extends LinearLayout implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener {

    private static final String LOG_TAG = BrokeDetailAudioView.class.getName();
    MediaPlayer mMediaPlayer;
    // onPrepared sets this flag and onError clears it. Every path that reads the player's position
    // or starts playback checks it first.
    private boolean isPrepared = false;
    private String playUrl = "";
    // The caller's index for this view. Joined with playUrl, it forms the key suffix that
    // clearOtherMediaPlayer uses to skip this view's own entries.
    private int position = 0;

    // True until the first click starts loading. It is set back to true after an IOException or a
    // player error, so the next click loads the clip again.
    boolean isFirst = true;
    boolean isAudioLoading = true;
    Handler mPercentHandler = new Handler();
    private SeekBar audio_seekbar;
    private View audio_seekbar_layout;
    private ImageView audio_tag;
    private View audio_text;
    private ProgressBar album_progress;
    private TextView audio_start_time;
    private TextView audio_stop_time;

    // onCompletion sets this flag, so the seek to 0 made there does not trigger a resume in
    // onSeekComplete. A click clears it.
    boolean isPlayOver = false;

    // This runnable only posts updatesb, so each call to startSeekBarUpdate starts one more update
    // loop.
    Runnable startRunnable = new Runnable() {
        public void run() {
            mPercentHandler.post(updatesb);
        }
    };

    Runnable updatesb = new Runnable() {
        public void run() {
            if (isPrepared) {
                int position = mMediaPlayer.getCurrentPosition();
                int mMax = mMediaPlayer.getDuration();
                int sMax = audio_seekbar.getMax();
                // The player position is scaled to the seek bar's range. For example, position
                // 30000 ms with duration 120000 ms and max 100 gives 30000 * 100 / 120000 = 25.
                audio_seekbar.setProgress(position * sMax / mMax);

                audio_start_time.setText(formatTime(mMediaPlayer.getCurrentPosition()));
                audio_stop_time.setText(formatTime(mMediaPlayer.getDuration()));
                // The runnable reposts itself every 1000 ms and stops on the first run after
                // isPrepared turns false.
                mPercentHandler.postDelayed(updatesb, 1000);
            }

        }
    };
    Context context;
    boolean isCanPlay;

    // playtime is in seconds. It is turned into milliseconds for the total-time label, and 0 shows
    // "00:00". Message 999 makes the spinner start hidden with the icon visible. isCanPlay chooses
    // between a clickable icon with the seek bar row and a disabled icon with the text row.
    public BrokeDetailAudioView(Context context, AttributeSet attrs, boolean isCanPlay, int position, int playtime) {
        super(context, attrs);
        this.position = position;
        this.context = context;
        setOrientation(LinearLayout.VERTICAL);
        View sunVew = LayoutInflater.from(context).inflate(R.layout.view_broke_audio, null, true);
        audio_seekbar = (SeekBar) sunVew.findViewById(R.id.audio_seekbar);
        audio_seekbar_layout = sunVew.findViewById(R.id.audio_seekbar_layout);
        audio_tag = (ImageView) sunVew.findViewById(R.id.audio_tag);
        audio_tag.setBackgroundResource(R.drawable.ic_broke_audio_play);
        audio_text = sunVew.findViewById(R.id.audio_text);
        album_progress = (ProgressBar) sunVew.findViewById(R.id.album_progress);
        audio_start_time = (TextView) sunVew.findViewById(R.id.audio_start_time);
        audio_stop_time = (TextView) sunVew.findViewById(R.id.audio_stop_time);
        audio_start_time.setText("00:00");
        if (playtime == 0) {
            audio_stop_time.setText("00:00");
        } else {
            // Example: playtime 75 becomes 75000 ms, shown as "01:15".
            audio_stop_time.setText(formatTime(playtime * 1000));
        }
        AppUtil.SendMessage(handler, 999);
        audio_tag.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the flag lets a later seek completion resume playback again.
                isPlayOver = false;
                dealClick();

            }
        });
        if (isCanPlay) {
            audio_tag.setClickable(true);
            audio_seekbar_layout.setVisibility(View.VISIBLE);
            audio_text.setVisibility(View.GONE);
        } else {
            audio_tag.setClickable(false);
            audio_text.setVisibility(View.VISIBLE);
            audio_seekbar_layout.setVisibility(View.GONE);
        }
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, DensityUtil.dip2px(context, DensityUtil.DEFAULT_MARGIN_80));
        lp.leftMargin = DensityUtil.dip2px(context, DensityUtil.DEFAULT_MARGIN_8);
        lp.topMargin = DensityUtil.dip2px(context, DensityUtil.DEFAULT_MARGIN_8);
        lp.rightMargin = DensityUtil.dip2px(context, DensityUtil.DEFAULT_MARGIN_8);
        sunVew.setLayoutParams(lp);
        addView(sunVew);
    }


    public BrokeDetailAudioView(Context context, boolean isCanPlay, int position, int playtime) {
        this(context, null, isCanPlay, position, playtime);
    }

    @SuppressWarnings("deprecation")
    public void dealClick() {
        // The first call only starts loading, and the icon stays "play" until message 997 arrives.
        // Later calls pause if playing, and otherwise resume only when prepared, so a click while
        // still loading does nothing.
        if (isFirst) {
            isFirst = false;
            playRecorder(playUrl);
            audio_tag.setBackgroundResource(R.drawable.ic_broke_audio_play);
        } else {
            clearOtherMediaPlayer();
            if (isPlaying()) {
                mMediaPlayer.pause();
                audio_tag.setBackgroundResource(R.drawable.ic_broke_audio_play);
            } else {
                if (isPrepared) {
                    audio_tag.setBackgroundResource(R.drawable.ic_broke_audio_pause);
                    mPercentHandler.post(updatesb);
                    mMediaPlayer.start();
                    startSeekBarUpdate();
                }
            }
        }
    }

    public void dealSecondClick() {
        // This is reached through message 997 once preparation is done. If loading has not started
        // yet, it starts loading instead of playing.
        if (isFirst) {
            isFirst = false;
            playRecorder(playUrl);
            audio_tag.setBackgroundResource(R.drawable.ic_broke_audio_play);
        } else {
            if (isPrepared) {
                clearOtherMediaPlayer();
                audio_tag.setBackgroundResource(R.drawable.ic_broke_audio_pause);
                mPercentHandler.post(updatesb);
                // This seek fires onSeekComplete. After 500 ms that sends 996, which leads to
                // dealThirdClick calling start again.
                mMediaPlayer.seekTo(0);
                mMediaPlayer.start();
                startSeekBarUpdate();
            }
        }
    }

    // This is reached through message 996 after a seek completes. It resumes from the current
    // position without seeking.
    public void dealThirdClick() {
        if (isPrepared) {
            clearOtherMediaPlayer();
            audio_tag.setBackgroundResource(R.drawable.ic_broke_audio_pause);
            mPercentHandler.post(updatesb);
            mMediaPlayer.start();
            startSeekBarUpdate();
        }
    }

    // This must be called before any click or play path, because they all use mMediaPlayer and
    // playUrl.
    public void setMediaPlayer(MediaPlayer mediaPlayer, String url) {
        this.mMediaPlayer = mediaPlayer;
        playUrl = url;
        audio_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Playback paused here comes back after the user's seek completes, by way of
                // onSeekComplete and message 996.
                mMediaPlayer.pause();
            }

            @Override
            public void onProgressChanged(SeekBar seek, int progress, boolean fromUser) {
                if (isPrepared) {
                    int dest = seek.getProgress();
                    int mMax = mMediaPlayer.getDuration();
                    int sMax = audio_seekbar.getMax();
                    // Bar progress is mapped back to milliseconds. For example, dest 25 with sMax
                    // 100 and duration 120000 gives 30000 ms. A result of 0 pauses instead of
                    // seeking, and this also happens when updatesb itself sets progress 0.
                    int myProgress = mMax * dest / sMax;
                    if (myProgress == 0) {
                        mMediaPlayer.pause();
                        if (!isFirst) {
                            audio_tag.setBackgroundResource(R.drawable.ic_broke_audio_play);
                        }
                    } else if (fromUser) {
                        if (!isFirst) {
                            audio_tag.setBackgroundResource(R.drawable.ic_broke_audio_pause);
                        }
                        mMediaPlayer.seekTo(mMax * dest / sMax);
                        // The spinner stays up until the seek completes and message 996 hides it.
                        AppUtil.SendMessage(handler, 998);
                    }
                }
            }
        });
    }

    // Resets the player and starts async preparation. Exceptions from the URI or player state are
    // printed and leave the view unprepared; a source that can't be read is told and can be tried
    // again.
    public void playRecorder(String url) {
        try {
            @SuppressWarnings("static-access")
            Uri uri = Uri.parse(url);
            // At the end of the clip the listener rewinds and pauses, clears both labels and sets
            // isPlayOver, so the seek it makes does not resume playback. If the player was never
            // prepared, the listener shows the failure toast instead.
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (isPrepared && mMediaPlayer != null) {
                        isPlayOver = true;
                        mMediaPlayer.seekTo(0);
                        mMediaPlayer.pause();

                        audio_start_time.setText("00:00");
                        audio_stop_time.setText("00:00");
                        audio_tag.setBackgroundResource(R.drawable.ic_broke_audio_play);
                    } else {
                        ToastUtils.show(context, context.getString(R.string.audiodataisfail));
                    }
                }
            });
            // The player is reset first so that it accepts a new data source whatever state it was
            // left in.
            mMediaPlayer.reset();
            mMediaPlayer.setDataSource(context, uri);
            mMediaPlayer.prepareAsync();
            mPercentHandler.post(updatesb);
            isAudioLoading = true;
            mMediaPlayer.setLooping(false);
            // The spinner stays up until onPrepared leads to message 997.
            AppUtil.SendMessage(handler, 998);

            mMediaPlayer.setOnErrorListener(this);
            mMediaPlayer.setOnPreparedListener(this);
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.setOnBufferingUpdateListener(this);
            mMediaPlayer.setOnSeekCompleteListener(this);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            isFirst = true;
            ToastUtils.show(context, context.getString(R.string.audiodataisfail));
        }
    }

    public void startSeekBarUpdate() {
        mPercentHandler.post(startRunnable);
    }

    public static String formatTime(int msec) {
        // Minutes wrap at 60, so hours are dropped. For example, 3725000 ms is 3725 s, which is 62
        // min 5 s, shown as "02:05".
        int secondCount = msec / 1000;
        int minute = (secondCount / 60);
        int second = secondCount % 60;
        minute %= 60;
        return String.format("%02d:%02d", minute, second);
    }

    // This only swaps the icon and leaves the player untouched. Other views call it from
    // clearOtherMediaPlayer.
    public void setPause() {
        audio_tag.setBackgroundResource(R.drawable.ic_broke_audio_play);

    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int bufferingProgress) {
        // The buffering percentage is used directly as secondary progress, so it fits the bar's
        // scale only when the bar's max is 100.
        audio_seekbar.setSecondaryProgress(bufferingProgress);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        synchronized (this) {
            if (mMediaPlayer != null) {
                isPrepared = true;
                isAudioLoading = false;
                // The 500 ms delay comes before message 997 starts playback from zero.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AppUtil.SendMessage(handler, 997);
                    }
                }, 500);
            }
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        isPrepared = false;
        mMediaPlayer.reset();
        // The spinner goes and the play icon comes back; the next click loads the clip again.
        isFirst = true;
        AppUtil.SendMessage(handler, 999);
        if (!isPrepared) {
            Log.e(LOG_TAG, "MediaPlayer refused to play current item. Bailing on prepare.");
        }
        // Returning false makes the MediaPlayer also call the completion listener. Since
        // isPrepared is now false, that listener shows the failure toast.
        return false;
    }

    private synchronized int getPosition() {
        // Returns 0 while the player is not prepared, instead of asking it for a position.
        return isPrepared ? mMediaPlayer.getCurrentPosition() : 0;

    }

    private synchronized boolean isPlaying() {

        // The player's own isPlaying is called only when the player exists and has been prepared.
        return mMediaPlayer != null && isPrepared && mMediaPlayer.isPlaying();

    }

    // 996: resume after seek, 997: play from start once prepared, 998: show loading, 999: hide loading
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 997:
                    album_progress.setVisibility(View.INVISIBLE);
                    audio_tag.setVisibility(View.VISIBLE);
                    // dealSecondClick seeks to 0, and the completion of that seek then leads to
                    // message 996.
                    dealSecondClick();
                    break;
                case 998:
                    album_progress.setVisibility(View.VISIBLE);
                    audio_tag.setVisibility(View.INVISIBLE);
                    break;
                case 999:
                    album_progress.setVisibility(View.INVISIBLE);
                    audio_tag.setVisibility(View.VISIBLE);
                    break;
                case 996:
                    album_progress.setVisibility(View.INVISIBLE);
                    audio_tag.setVisibility(View.VISIBLE);
                    dealThirdClick();
                    break;
                default:
                    break;

            }

        }
    };

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        // After 500 ms playback resumes, unless the seek came from onCompletion. In that case the
        // flag is used up once and playback stays paused.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isPlayOver) {
                    isPlayOver = false;
                } else {
                    AppUtil.SendMessage(handler, 996);
                }
            }
        }, 500);
    }

    /**
     * @ Pause other players
     */
    private void clearOtherMediaPlayer() {
        // This view's own entries are recognized by their key suffix. For example, playUrl "x.mp3"
        // with position 2 gives the suffix "x.mp32", and only players whose keys do not end in it
        // are paused.
        Map<String, MediaPlayer> mPlayerMap = AppData.getInstance().getPlayerMap();
        for (String key : mPlayerMap.keySet()) {// pause other players
            if (!key.endsWith((playUrl + position))) {
                if (mPlayerMap.get(key) != null && mPlayerMap.get(key).isPlaying()) {
                    mPlayerMap.get(key).pause();
                }
            }
        }
        Map<String, BrokeDetailAudioView> mBrokeDetailAudioViewMap = AppData.getInstance().getBrokeDetailAudioViewMap();
        for (String key : mBrokeDetailAudioViewMap.keySet()) {// reset the play icon of other views
            if (!key.endsWith((playUrl + position))) {
                // Other views only get their icon reset here, because their players were already
                // paused in the loop above.
                mBrokeDetailAudioViewMap.get(key).setPause();
            }
        }
    }
}
