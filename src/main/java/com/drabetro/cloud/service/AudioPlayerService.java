/*
 * Commands arrive on the main thread through onEventMainThread. Play commands rebuild the
 * MediaPlayer via startPlayer, which always releases the previous one first, and the prepared,
 * completion and error callbacks turn player events into posted states. isPrepared guards every
 * call on the player, so pause and resume before preparation only set isPause, which onPrepared
 * then honours. The service registers with EventBus in onCreate and unregisters in onDestroy, so
 * it only hears commands while it is running.
 */
package com.drabetro.cloud.service;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;

import com.drabetro.cloud.entities.EBAudioLiveStateEntity;
import com.drabetro.cloud.entities.EBAudioServiceEntity;
import com.drabetro.cloud.entities.EBAudioUIEntity;
import com.drabetro.cloud.listener.AudioPlayerType;

import de.greenrobot.event.EventBus;

/**
 * 音频播放服务：按 EBAudioServiceEntity 命令用一个 MediaPlayer 播放、暂停、继续、释放、清除。
 * 状态以 EBAudioUIEntity 发出(直播专辑 SERVICE_PLAY_NEXT 的音频 isAlbum 为 true)，
 * 直播条目(SERVICE_PLAY_ENTRY)的音频播完或出错时另发 EBAudioLiveStateEntity 给直播时间线。
 * 命令、MediaPlayer 回调和状态都在主线程：界面按发送线程接收(onUpdateUI)并直接改控件。
 * 暂停命令不回发暂停状态，因为直播专辑收到暂停状态会再发一次暂停命令。
 */
public class AudioPlayerService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    private MediaPlayer mediaPlayer;
    private boolean isAlbum;//当前音频来自直播专辑
    private boolean isPrepared;
    private boolean isPause;//准备好之前收到暂停，准备好后不开始播放

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        EventBus.getDefault().register(this);
    }

    public void onEventMainThread(EBAudioServiceEntity entity) {
        switch (entity.cmdType) {
            case SERVICE_PLAY_NEXT:
            case SERVICE_PLAY_ENTRY:
                // audioItem must be non-null; the flag marks album audio, so SERVICE_PLAY_ENTRY
                // gives isAlbum false and later live-state posts.
                startPlayer(entity.audioItem.url, entity.cmdType == AudioPlayerType.SERVICE_PLAY_NEXT);
                break;
            case SERVICE_PAUSE:
                isPause = true;
                // isPrepared is false whenever mediaPlayer is null, so this short-circuit also
                // prevents a null dereference.
                if (isPrepared && mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                }
                break;
            case SERVICE_RESUME_PLAYING:
                isPause = false;
                // Resume before preparation only clears isPause; onPrepared then starts playback.
                if (isPrepared) {
                    mediaPlayer.start();
                }
                break;
            case SERVICE_RELEASE:
                releasePlayer();
                break;
            case SERVICE_CLEAR_PLAYER:
                releasePlayer();
                stopSelf();
                break;
            default:
                break;
        }
    }

    private void startPlayer(String url, boolean album) {
        // Releasing first resets isPrepared, so commands arriving during the new load wait for
        // onPrepared.
        releasePlayer();
        isAlbum = album;
        isPause = false;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        try {
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepareAsync();
            // LOADING is posted only after prepareAsync returns; a bad url skips it and goes
            // straight to NOAVAILABLE.
            postUIState(AudioPlayerType.SERVICE_LOADING);
        } catch (Exception e) {
            e.printStackTrace();
            // Reusing onError releases the half-built player and sends the same failure states as
            // a runtime error.
            onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    private void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        isPrepared = false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        isPrepared = true;
        // Prepared is posted before PAUSE, so the UI sees loading end first and then the paused
        // state.
        postUIState(AudioPlayerType.SERVICE_Prepared);
        if (isPause) {
            // 加载时界面已暂停(如切走了)：不播放，告诉界面停在暂停状态
            postUIState(AudioPlayerType.SERVICE_PAUSE);
        } else {
            mp.start();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        postUIState(AudioPlayerType.SERVICE_AudioOver);
        postLiveAudioOver();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        releasePlayer();
        postUIState(AudioPlayerType.SERVICE_NOAVAILABLE);
        postLiveAudioOver();
        // 已处理，不再回调 onCompletion
        return true;
    }

    private void postUIState(AudioPlayerType type) {
        EBAudioUIEntity entity = new EBAudioUIEntity();
        entity.isAlbum = isAlbum;
        entity.cmdType = type;
        EventBus.getDefault().post(entity);
    }

    /**
     * 直播条目的音频结束，时间线把它恢复成未播放
     */
    private void postLiveAudioOver() {
        // Album audio never reaches the live timeline; only entry audio resets its item.
        if (!isAlbum) {
            EBAudioLiveStateEntity entity = new EBAudioLiveStateEntity();
            entity.isAudioOver = true;
            EventBus.getDefault().post(entity);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releasePlayer();
        EventBus.getDefault().unregister(this);
    }
}
