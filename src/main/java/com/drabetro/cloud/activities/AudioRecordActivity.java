/*
 * Records audio through AudioRecordUtils, plays the recording back with a single MediaPlayer, and
 * on finish asks whether to use or delete the file. Two state fields, recordStatus and playStatus,
 * both holding the PLAY_* values, decide what the record and play buttons do, and the refresh*View
 * methods set each button's clickability and icon to match. The main-thread handler runs two
 * self-reposting tickers (recording time and playback position) and takes messages from the
 * playback completion listener. sendMsg hands the result either back as an activity result or to
 * JsSdk.callbackHandler, then finishes the screen, which clears every pending handler callback.
 */
package com.drabetro.cloud.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabetro.cloud.base.ActivityUtils;
import com.drabetro.cloud.base.AudioRecordUtils;
import com.drabetro.cloud.base.BaseActivity;
import com.drabetro.cloud.entities.JsSdkAudioEntity;
import com.drabetro.cloud.entities.JsSdkEntity;
import com.drabetro.cloud.jssdk.JsSdk;
import com.cmstopcloud.librarys.utils.BgTool;
import com.cmstopcloud.librarys.utils.DialogUtils;
import com.cmstopcloud.librarys.utils.FastJsonTools;
import com.cmstopcloud.librarys.utils.FileUtlis;
import com.cmstopcloud.librarys.utils.TimeUtils;
import com.cmstopcloud.librarys.utils.ToastUtils;

import java.io.File;
import java.io.IOException;

import org.cjyun.enshifabu.R;

public class AudioRecordActivity extends BaseActivity
{
    /**
     * Elapsed recording time in milliseconds, counted by the timing() ticker. It is reset to 0 in
     * initView, on a fresh record start and on finish. Being static, it is shared by every
     * instance of this screen.
     */
    private static int len_voice;
    /**
     * These three values serve as the state of both the recorder (recordStatus) and the player
     * (playStatus).
     */
    public static int PLAY_STOP = 0;
    public static int PLAY_START = 1;
    public static int PLAY_PAUSE = 2;
    private Activity activity;
    private View view_audioCenterimage;
    private AnimationDrawable animationDrawable;
    private TextView tv_audioCenter, tv_title, tv_back;
    private Button audio_finish_btn, btn_audio_play, btn_audio_record;
    private int playStatus = PLAY_STOP;
    private int recordStatus = PLAY_STOP;
    private TextView tv_audio_play;
    /**
     * Read only when the play button pauses a running playback: if true, the state goes to
     * PLAY_STOP instead of PLAY_PAUSE.
     */
    private boolean isPlayEnd = false;
    /**
     * Tap time shared by the play and record buttons, so a tap on either within 300 ms of the last
     * accepted tap is ignored.
     */
    private long lastClickTime = 0;
    public MediaPlayer mediaPlayer = null;
    /**
     * Set when a fresh recording starts; the finish button stops the player and recorder only
     * while it is true, then clears it.
     */
    public boolean canStop = false;
    /**
     * True only from a fresh record start until the first pause or resume, where it is cleared;
     * finish calls record.onPause() before record.stop() only while it is true.
     */
    public boolean canPlayOrRecordStop = false;
    private AudioRecordUtils record;
    /**
     * Mirrors the music-stream mute applied by the speaker button, so onDestroy knows whether to
     * unmute.
     */
    private boolean isNoSound = false;
    private RelativeLayout rl_title;
    private TextView tv_feedback_submit_top;
    private AudioManager audioManager;
    /**
     * Picks how sendMsg delivers the result: an activity result when true, JsSdk messages when
     * false.
     */
    private boolean isFromNewsBrokeEdit;
    /**
     * Recording length in whole seconds, fixed when finish is pressed and sent with the file path.
     */
    private int audioTime;

    /**
     * Created on the main thread, so its messages and posted runnables run on the UI thread.
     * Message 0 comes from the playback completion listener and resets the play views; message 1
     * reports a missing recording file.
     */
    private Handler handler = new Handler()
    {
        public void handleMessage(android.os.Message msg)
        {
            switch (msg.what)
            {
                case 0:
                    refreshStopPlayView();
                    tv_audio_play.setText("00:00");
                    break;
                case 1:
                    ToastUtils.show(activity,
                            "\u6587\u4ef6\u4e0d\u5b58\u5728");
                    break;
                default:
                    break;
            }
        };
    };

    @Override
    protected int getLayoutId()
    {
        return R.layout.aty_audio_record;
    }

    @Override
    protected void initData(Bundle savedInstanceState)
    {
        Intent intent = getIntent();
        // Defaults to false when the extra is absent, which selects the JsSdk delivery path.
        isFromNewsBrokeEdit = intent.getBooleanExtra("isFromNewsBrokeEdit", false);
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void initView()
    {
        view_audioCenterimage = findView(R.id.audio_centerimage);
        // The animation is set as background only to capture its AnimationDrawable, then replaced
        // by the static image. This keeps animationDrawable non-null before any recording, which
        // the finish button's isRunning() check needs.
        view_audioCenterimage.setBackgroundResource(R.anim.slide_anim);

        animationDrawable = (AnimationDrawable) view_audioCenterimage
                .getBackground();
        view_audioCenterimage.setBackgroundResource(R.drawable.record_tingtong);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        activity = AudioRecordActivity.this;

        rl_title = findView(R.id.title_layout);
        rl_title.setBackgroundColor(ActivityUtils.getThemeColor(AudioRecordActivity.this));
        tv_back = findView(R.id.back_text);
        tv_back.setOnClickListener(this);
        BgTool.setTextBgIcon(this, tv_back, R.string.txicon_top_back_48);
        tv_title = findView(R.id.title_text);
        tv_title.setText(R.string.audioString);

        tv_feedback_submit_top = (TextView) findViewById(R.id.feedback_submit_top);
        if (isNoSound)
        {
            tv_feedback_submit_top
                    .setBackgroundResource(R.drawable.record_sound_no);
        }
        else
        {
            tv_feedback_submit_top
                    .setBackgroundResource(R.drawable.record_sound_big);
        }
        findView(R.id.feedback_submit_top_layout).setOnClickListener(this);

        // Resets the static counter so this screen starts showing zero even if an earlier instance
        // left a value.
        len_voice = 0;
        tv_audioCenter = findView(R.id.audio_centerText);
        tv_audioCenter
                .setText(TimeUtils.convertMilliSecondToMinute2(len_voice));
        tv_audio_play = (TextView) findViewById(R.id.audio_play_Text);
        tv_audio_play
                .setText(TimeUtils.convertMilliSecondToMinute2(len_voice));
        // The playback-position text and the recording-time text share a spot; the play and record
        // buttons swap which one is visible.
        tv_audio_play.setVisibility(View.GONE);
        btn_audio_play = findView(R.id.audio_play_btn);
        btn_audio_record = findView(R.id.audio_record_btn);
        audio_finish_btn = findView(R.id.audio_finish_btn);

        btn_audio_play.setOnClickListener(this);
        btn_audio_record.setOnClickListener(this);
        audio_finish_btn.setOnClickListener(this);

        // Initial state: only recording is possible, and play and finish are disabled and greyed.
        btn_audio_play.setClickable(false);
        audio_finish_btn.setClickable(false);
        audio_finish_btn.setTextColor(activity.getResources()
                .getColorStateList(R.color.record_cantfinish));
        btn_audio_record.setClickable(true);
        // One recorder and one MediaPlayer are reused for every take and playback; the player is
        // released in onDestroy.
        record = new AudioRecordUtils(this);
        mediaPlayer = new MediaPlayer();
        btn_audio_play.setClickable(false);
        btn_audio_play
                .setBackgroundResource(R.drawable.record_forb_play);
    }

    protected void afterViewInit()
    {
    }

    /**
     * State while playback runs: recording is blocked and finish is enabled.
     */
    public void refreshPlayView()
    {
        btn_audio_play.setClickable(true);
        btn_audio_play
                .setBackgroundResource(R.drawable.record_pause_play);
        btn_audio_record
                .setBackgroundResource(R.drawable.record_forb_record);
        btn_audio_record.setClickable(false);
        audio_finish_btn.setClickable(true);
        audio_finish_btn.setTextColor(activity.getResources()
                .getColorStateList(R.color.record_canfinish));
    }

    /**
     * The record icon depends on recordStatus: a paused recording shows the record icon (it can
     * resume), otherwise the pause-record icon.
     */
    public void refreshPausePlayView()
    {
        btn_audio_play.setClickable(true);
        btn_audio_play
                .setBackgroundResource(R.drawable.record_can_play);
        if (recordStatus == PLAY_PAUSE)
        {
            btn_audio_record.setBackgroundResource(R.drawable.record_can_record);
        }
        else
        {
            btn_audio_record.setBackgroundResource(R.drawable.record_pause_record);
        }
        btn_audio_record.setClickable(true);
        audio_finish_btn.setClickable(true);
        audio_finish_btn.setTextColor(activity.getResources()
                .getColorStateList(R.color.record_canfinish));
    }

    /**
     * Same button layout as the paused-playback state; it runs through handler message 0 after
     * playback completes.
     */
    public void refreshStopPlayView()
    {
        btn_audio_play.setClickable(true);
        btn_audio_play
                .setBackgroundResource(R.drawable.record_can_play);
        if (recordStatus == PLAY_PAUSE)
        {
            btn_audio_record.setBackgroundResource(R.drawable.record_can_record);
        }
        else
        {
            btn_audio_record.setBackgroundResource(R.drawable.record_pause_record);
        }
        btn_audio_record.setClickable(true);
        audio_finish_btn.setClickable(true);
        audio_finish_btn.setTextColor(activity.getResources()
                .getColorStateList(R.color.record_canfinish));
    }

    /**
     * State while recording: playback is blocked.
     */
    public void refreshRecordView()
    {
        btn_audio_play.setClickable(false);
        btn_audio_play
                .setBackgroundResource(R.drawable.record_forb_play);
        btn_audio_record
                .setBackgroundResource(R.drawable.record_pause_record);
        btn_audio_record.setClickable(true);
        audio_finish_btn.setClickable(true);
        audio_finish_btn.setTextColor(activity.getResources()
                .getColorStateList(R.color.record_canfinish));
    }

    /**
     * Callers update recordStatus first: a paused recording enables playback, and a running one
     * disables it.
     */
    public void refreshStopRecordView()
    {
        if (recordStatus == PLAY_PAUSE)
        {
            btn_audio_play.setClickable(true);
            btn_audio_record.setBackgroundResource(R.drawable.record_can_record);
            btn_audio_play
                    .setBackgroundResource(R.drawable.record_can_play);
        }
        else
        {
            btn_audio_play.setClickable(false);
            btn_audio_record.setBackgroundResource(R.drawable.record_pause_record);
            btn_audio_play
                    .setBackgroundResource(R.drawable.record_forb_play);
        }
        btn_audio_record.setClickable(true);
        audio_finish_btn.setClickable(true);
        audio_finish_btn.setTextColor(activity.getResources()
                .getColorStateList(R.color.record_canfinish));
    }

    /**
     * Changes only clickability and finish color, and leaves the icons as they were.
     */
    public void refreshUploadRecordView()
    {
        btn_audio_play.setClickable(false);
        btn_audio_record.setClickable(true);
        audio_finish_btn.setClickable(true);
        audio_finish_btn.setTextColor(activity.getResources()
                .getColorStateList(R.color.record_canfinish));
    }

    /**
     * Back is treated as a cancel through sendMsg(false); every key event is reported as handled.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            sendMsg(false);
            return true;
        }
        return true;
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            // Toggles the system music-stream mute, the stream the player uses, and swaps the
            // speaker icon to match.
            case R.id.feedback_submit_top_layout:
                if (isNoSound)
                {
                    isNoSound = false;
                    audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
                    tv_feedback_submit_top.setBackgroundResource(R.drawable.record_sound_big);
                }
                else
                {
                    isNoSound = true;
                    audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
                    tv_feedback_submit_top.setBackgroundResource(R.drawable.record_sound_no);
                }
                break;
            case R.id.audio_play_btn:
                if ((System.currentTimeMillis() - lastClickTime) >= 300)
                {
                    tv_audio_play.setVisibility(View.VISIBLE);
                    tv_audioCenter.setVisibility(View.GONE);
                    lastClickTime = System.currentTimeMillis();
                    // Playback is allowed only while recording is stopped or paused.
                    if (recordStatus == PLAY_STOP || recordStatus == PLAY_PAUSE)
                    {
                        if (playStatus == PLAY_PAUSE)
                        {
                            // Resuming a paused playback from its current position, and restarting
                            // the position ticker.
                            playStatus = PLAY_START;
                            refreshPlayView();
                            mediaPlayer.start();
                            handler.post(updatesb);
                        }
                        else if (playStatus == PLAY_START)
                        {
                            // Pressing play while playing pauses the player; the state becomes
                            // PLAY_STOP or PLAY_PAUSE depending on isPlayEnd.
                            if (isPlayEnd)
                            {
                                playStatus = PLAY_STOP;
                                refreshStopPlayView();
                            }
                            else
                            {
                                playStatus = PLAY_PAUSE;
                                refreshPausePlayView();
                            }
                            mediaPlayer.pause();
                        }
                        else
                        {
                            // From stopped, recordPlay loads the recording from the start.
                            playStatus = PLAY_START;
                            refreshPlayView();
                            recordPlay();
                            tv_audio_play.setText("00:00");
                            handler.post(updatesb);
                        }
                    }
                    else
                    {
                        ToastUtils.show(activity,
                                "\u975e\u6cd5\u8c03\u7528\u64ad\u653e\u5f55\u97f3");
                        return;
                    }
                }
                break;
            case R.id.audio_record_btn:
                if ((System.currentTimeMillis() - lastClickTime) >= 300)
                {
                    tv_audio_play.setVisibility(View.GONE);
                    tv_audioCenter.setVisibility(View.VISIBLE);
                    lastClickTime = System.currentTimeMillis();
                    // Recording is allowed only while playback is stopped or paused. Forcing
                    // playStatus to PLAY_STOP means the next play press takes the recordPlay
                    // branch, so a paused playback restarts from the beginning.
                    if (playStatus == PLAY_STOP || playStatus == PLAY_PAUSE)
                    {
                        playStatus = PLAY_STOP;
                        // Resume: both this branch and the pause branch call record.onPause().
                        // Here pauseAudioRecord cancels any old ticker before timing() starts a
                        // new one, so only one ticker adds to len_voice.
                        if (recordStatus == PLAY_PAUSE)
                        {
                            recordStatus = PLAY_START;
                            view_audioCenterimage.setBackgroundResource(R.anim.slide_anim);
                            animationDrawable = (AnimationDrawable) view_audioCenterimage.getBackground();
                            if (!animationDrawable.isRunning())
                            {
                                animationDrawable.start();
                            }
                            record.onPause();
                            pauseAudioRecord();
                            refreshStopRecordView();
                            timing();
                            canPlayOrRecordStop = false;
                        }
                        else if (recordStatus == PLAY_START)
                        {
                            // Pause: the ticker is cancelled but len_voice is kept, so a later
                            // resume keeps counting from the same value.
                            recordStatus = PLAY_PAUSE;
                            if (animationDrawable.isRunning())
                            {
                                animationDrawable.stop();
                            }
                            view_audioCenterimage.setBackgroundResource(R.drawable.record_tingtong);
                            refreshStopRecordView();
                            record.onPause();
                            pauseAudioRecord();
                            canPlayOrRecordStop = false;
                        }
                        else
                        {
                            // Fresh start: len_voice restarts at 0, and both stop flags are set
                            // for the finish button.
                            recordStatus = PLAY_START;
                            refreshRecordView();
                            record.start();
                            view_audioCenterimage.setBackgroundResource(R.anim.slide_anim);
                            animationDrawable = (AnimationDrawable) view_audioCenterimage.getBackground();
                            if (!animationDrawable.isRunning())
                            {
                                animationDrawable.start();
                            }
                            canStop = true;
                            canPlayOrRecordStop = true;
                            len_voice = 0;
                            timing();
                        }
                    }
                    else
                    {
                        ToastUtils.show(activity,
                                "\u975e\u6cd5\u8c03\u7528\u5f55\u97f3");
                        return;
                    }
                }
                break;
            case R.id.audio_finish_btn:
                // Finish: audioTime is the truncated seconds of len_voice, so 4,950 ms gives 4.
                if (animationDrawable.isRunning())
                {
                    animationDrawable.stop();
                }
                view_audioCenterimage.setBackgroundResource(R.drawable.record_tingtong);
                audioTime = len_voice / 1000;
                len_voice = 0;
                // Only a take begun with a fresh start is stopped here: the player is stopped, the
                // recorder is paused if still in its first run, the ticker is cancelled, and the
                // recorder is stopped.
                if (canStop)
                {
                    mediaPlayer.stop();
                    if (canPlayOrRecordStop)
                    {
                        record.onPause();
                    }
                    pauseAudioRecord();
                    record.stop();
                    canStop = false;
                }
                // Resetting both states makes the next record press a fresh start.
                recordStatus = PLAY_STOP;
                playStatus = PLAY_STOP;
                tv_audio_play.setVisibility(View.GONE);
                tv_audioCenter.setVisibility(View.VISIBLE);
                refreshUploadRecordView();
                // The dialog appears only if the recorder's output file exists; otherwise message
                // 1 shows a toast.
                if (record.bestFile.exists())
                {
                    createUseDialog();
                }
                else
                {
                    SendMessage(handler, 1);
                }
                break;
            case R.id.back_text:
                sendMsg(false);
                break;
        }
    }

    /**
     * Plays the file returned by record.onPauseToPlay(). A null file only shows a toast. reset()
     * lets the same player load a new source after earlier playbacks.
     */
    void recordPlay()
    {
        File fin = record.onPauseToPlay();
        if (fin == null)
        {
            ToastUtils.show(activity, "文件不存在");
        }
        else
        {
            try
            {
                mediaPlayer.reset();
                mediaPlayer.setDataSource(fin.getAbsolutePath());
                mediaPlayer.prepare();
                mediaPlayer.start();
                tv_audio_play.setText("00:00");
                handler.post(updatesb);
                // On completion the player rewinds and pauses, and playStatus becomes PLAY_STOP.
                // The view reset goes through handler message 0 rather than being done directly.
                mediaPlayer
                        .setOnCompletionListener(new MediaPlayer.OnCompletionListener()
                        {
                            @Override
                            public void onCompletion(MediaPlayer mp)
                            {
                                mediaPlayer.seekTo(0);
                                mediaPlayer.pause();
                                playStatus = PLAY_STOP;
                                SendMessage(handler, 0);
                            }
                        });
                mediaPlayer.setLooping(false);
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.prepare();
            } catch (IllegalArgumentException e)
            {
                e.printStackTrace();
            } catch (SecurityException e)
            {
                e.printStackTrace();
            } catch (IllegalStateException e)
            {
                e.printStackTrace();
            } catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Use calls sendMsg(true) to deliver the file and close the screen. Delete removes the
     * recording file, restores the greyed play and finish buttons and shows the record icon, and
     * stays on this screen for a new take.
     */
    private void createUseDialog()
    {
        DialogUtils.getInstance(activity).createAlertDialog(getString(R.string.use_audio_title), getString(R.string.use_audio_message), getString(R.string.use), getString(R.string.delete), new DialogUtils.OnAlertDialogListener()
        {
            @Override
            public void onPositiveClick(Dialog dialog, View v)
            {
                dialog.dismiss();
                sendMsg(true);
            }

            @Override
            public void onNegativeClick(Dialog dialog, View v)
            {
                dialog.dismiss();
                btn_audio_play.setClickable(false);
                btn_audio_play.setBackgroundResource(R.drawable.record_forb_play);
                btn_audio_record.setBackgroundResource(R.drawable.record_can_record);
                audio_finish_btn.setClickable(false);
                audio_finish_btn.setTextColor(activity.getResources().getColorStateList(R.color.record_cantfinish));
                FileUtlis.deleteFile(record.bestFile.getAbsolutePath());
            }
        }).show();
    }

    /**
     * Shows the playback position as mm:ss and reposts itself every second; nothing cancels it
     * until finishActi clears the handler. For example, a position of 65,400 ms shows 01:05.
     */
    Runnable updatesb = new Runnable()
    {

        @Override
        public void run()
        {
            mediaPlayer.getCurrentPosition();
            mediaPlayer.getDuration();
            tv_audio_play.setText(toTime(mediaPlayer
                    .getCurrentPosition()));
            handler.postDelayed(updatesb, 1000);
        }
    };

    /**
     * Every exit path (back key, back button, use) reaches here through sendMsg.
     */
    private void finishAudioRecordActivity()
    {
        finishActi(activity,
                1);
    }

    /**
     * Wraps an empty message with only its what code and queues it on the given handler.
     */
    public static void SendMessage(Handler handler, int what)
    {
        Message msg = new Message();
        msg.what = what;
        handler.sendMessage(msg);
    }

    /**
     * Removing all callbacks and messages stops both tickers and any queued message 0 or 1 before
     * the views go away.
     */
    @Override
    protected void finishActi(Activity acti, int animation)
    {
        if (handler != null)
        {
            handler.removeCallbacksAndMessages(null);
        }
        super.finishActi(acti, animation);
    }

    /**
     * Broadcasts a pause command intent for the music service action.
     */
    private void stopAudioPlayback()
    {
        Intent i = new Intent("com.android.music.musicservicecommand");
        i.putExtra("command", "pause");
        sendBroadcast(i);
    }

    /**
     * Adds 100 ms on each tick and reposts itself, so 10 ticks show one second; the time comes
     * from tick counts, not the wall clock. The runnable is kept in a field so pauseAudioRecord
     * can cancel it.
     */
    private void timing()
    {
        runnable = new Runnable()
        {
            @Override
            public void run()
            {
                len_voice = len_voice + 100;
                tv_audioCenter
                        .setText(TimeUtils
                                .convertMilliSecondToMinute2(len_voice));
                handler.postDelayed(this, 100);
            }
        };
        handler.postDelayed(runnable, 100);
    }

    private Runnable runnable;
    /**
     * Cancels and forgets the recording ticker; with no ticker pending it does nothing.
     */
    public void pauseAudioRecord()
    {
        if (handler != null && runnable != null)
        {
            handler.removeCallbacks(runnable);
            runnable = null;
        }
    }

    /**
     * Calls record.onDestroy() each time the screen leaves the foreground.
     */
    @Override
    protected void onPause()
    {
        super.onPause();
        record.onDestroy();
    }

    @Override
    protected void onDestroy()
    {
        // The mute of the music stream is the system's: it must not outlast this screen.
        if (isNoSound)
        {
            audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
        }
        // The single player is released only here, after the mute has been undone.
        mediaPlayer.release();
        super.onDestroy();
    }

    /**
     * isSuccess true sends the file path and audioTime; false reports a cancel.
     */
    private void sendMsg(boolean isSuccess)
    {
        // On the editor path, success sets RESULT_OK with extras "path" and "time"; a cancel sets
        // no result.
        if (isFromNewsBrokeEdit)
        {
            if (isSuccess)
            {
                Intent intent = new Intent();
                intent.putExtra("path", record.bestFile.getAbsolutePath());
                intent.putExtra("time", audioTime);
                setResult(RESULT_OK, intent);
            }
        }
        else
        {
            // The message is obtained from the JsSdk handler before branching and is sent with
            // either AUDIO_SEND (path in obj, seconds in arg1) or JSSDK_SEND.
            Message message = JsSdk.callbackHandler.obtainMessage();
            if (isSuccess)
            {
                message.what = JsSdk.AUDIO_SEND;
                message.obj = record.bestFile.getAbsolutePath();
                message.arg1 = audioTime;
                JsSdk.callbackHandler.sendMessage(message);
            }
            else
            {
                // A cancel is sent as JSON naming method audioRecord with status cancel; if
                // building the JSON throws, nothing is sent, but the screen still finishes.
                JsSdkEntity<JsSdkAudioEntity> jsSdkEntity = new JsSdkEntity<JsSdkAudioEntity>();
                jsSdkEntity.setMethod("audioRecord");
                JsSdkAudioEntity jsSdkAudioEntity = new JsSdkAudioEntity();
                jsSdkAudioEntity.setStatus("cancel");
                jsSdkEntity.setData(jsSdkAudioEntity);
                try
                {
                    String jsonString = FastJsonTools.createJsonString(jsSdkEntity);
                    message.what = JsSdk.JSSDK_SEND;
                    message.obj = jsonString;
                    JsSdk.callbackHandler.sendMessage(message);
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
        finishAudioRecordActivity();
    }

    /**
     * Converts milliseconds to mm:ss; minutes wrap at 60, so hours are dropped. For example,
     * 3,725,000 ms gives 3,725 s, which is 62 minutes 5 seconds, shown as 02:05.
     */
    public static String toTime(int time)
    {
        time /= 1000;
        int minute = time / 60;
        int second = time % 60;
        minute %= 60;
        return String.format("%02d:%02d", minute, second);
    }

    /**
     * Applies the color state list with the given id to the button's text.
     */
    public void setTextButtonColor(Context activity, Button textview, int id)
    {
        textview.setTextColor(activity.getResources().getColorStateList(id));
    }
}
