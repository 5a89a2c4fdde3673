/*
 * Embeds a MediaPlayer-backed video player in a LinearLayout: bindData records the stream URL and
 * shows a cover image, and taps on the play button start, pause or resume playback. The isPlayed
 * and isPause flags pick the action, and starting always builds a fresh MediaPlayer, attaches the
 * current SurfaceHolder and prepares it asynchronously, with onPrepared hiding the buffering layer
 * and cover before playback begins. onCompletion and onError clear isPlayed so the next tap starts
 * over, and onCheckState pauses and resumes around visibility changes. landView and portView
 * switch the surface between full screen and a fixed-height band, and onDestory releases the
 * player.
 */
package com.drabetro.cloud.views;

import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.drabetro.cloud.base.AppImageUtils;
import com.drabetro.cloud.base.ImageOptionsUtils;
import com.drabetro.cloud.entities.AlbumAVEntity;
import com.drabetro.cloud.entities.EBAudioServiceEntity;
import com.drabetro.cloud.listener.AudioPlayerType;
import com.cmstopcloud.librarys.utils.AppUtil;
import com.cmstopcloud.librarys.utils.DensityUtil;
import com.cmstopcloud.librarys.utils.DialogUtils;
import com.cmstopcloud.librarys.utils.Logger;
import com.cmstopcloud.librarys.utils.StringUtils;
import com.cmstopcloud.librarys.utils.ToastUtils;

import de.greenrobot.event.EventBus;

import java.io.IOException;

import org.cjyun.enshifabu.R;

/**
 * 
 * 详情页播放livetrem，包括点播回放view
 * @package com.drabetro.cloud.views 
 */

public class ViewVideoLive extends LinearLayout implements SurfaceHolder.Callback,MediaPlayer.OnPreparedListener,
MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,MediaPlayer.OnInfoListener,View.OnClickListener,View.OnTouchListener{
	private Context mContext;
	/**
	 * Replaced on each start by initMediaPlayer and set to null by onDestory; the view itself
	 * receives its callbacks.
	 */
	private MediaPlayer mediaPlayer;
	private SurfaceViewAVStream surfaceView;
	/**
	 * Set by surfaceCreated and cleared by surfaceDestroyed; startPlayer passes whatever is
	 * current to setDisplay, so a start before the surface exists passes null.
	 */
	private SurfaceHolder surfaceHolder; 
	private RelativeLayout rl_sfv_buffering;
	private String strUrl;
	private RelativeLayout rl_bottomvideo;//底部播放暂停按钮和进度条
	private ImageView iv_videopause;
	private Animation anim;
	private ImageView iv_viewzoom;//视频放大按钮
	private ImageView iv_album_bg;
	/**
	 * With isPlayed, picks the tap action: idle when isPlayed is false, paused or playing
	 * otherwise.
	 */
	private boolean isPause = true;
	/**
	 * True from the first tap until completion, an error or releasePlayer; while false, a tap
	 * builds a new player.
	 */
	private boolean isPlayed = false;
	private boolean isError = false;
	private boolean isHidePause = false;//因不可见而暂停,可见时恢复
	/**
	 * Portrait surface size: full screen width by the DIMEN_400PX height, the same size portView
	 * restores.
	 */
	private int mForceWidth,mForceHeight;
	
	public ViewVideoLive(Context context) {
		super(context);
		initView(context);
	}
	
	public ViewVideoLive(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
	/**
	 * Releases any earlier player before creating one, so every start gets a player in the idle
	 * state, with this view as its buffering, completion, error, info, prepared and seek listener.
	 */
	private void initMediaPlayer(){
		if (mediaPlayer!=null) {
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
	
	
	/**
	 * 初始控件
	 * @param context
	 */
	private void initView(Context context){
		this.mContext = context;
		mForceWidth = (int) DensityUtil.getWidthInPx(mContext);
		mForceHeight = getResources().getDimensionPixelSize(R.dimen.DIMEN_400PX);
		View v = LayoutInflater.from(context).inflate(R.layout.view_surfacevideo, null);
		iv_album_bg = (ImageView)v.findViewById(R.id.iv_album_bg);
		surfaceView = (SurfaceViewAVStream)v.findViewById(R.id.sfv_videolive);
		surfaceView.setDimensions(mForceWidth, mForceHeight);
		surfaceHolder = surfaceView.getHolder();//取得holder  
        surfaceHolder.addCallback(this); // holder加入回调接口
        surfaceHolder.setFixedSize(320, 220);// 预览框按照这个尺寸生成
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS); // setType必须设置

        // Touches on the video toggle the bottom control bar; see onTouch.
        surfaceView.setOnTouchListener(this);
		rl_bottomvideo = (RelativeLayout)v.findViewById(R.id.rl_bottomvideo);
		iv_videopause = (ImageView)v.findViewById(R.id.iv_videopause);
		iv_videopause.setOnClickListener(this);
		iv_viewzoom = (ImageView)v.findViewById(R.id.iv_viewzoom);
		anim = AnimationUtils.loadAnimation(context, R.anim.alpha_anim);
		rl_sfv_buffering = (RelativeLayout)v.findViewById(R.id.rl_sfv_buffering);
		addView(v);
	}
	
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
    	// Kept so that the next startPlayer can attach this surface.
    	surfaceHolder = holder;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// A player already given the old holder is not detached here; only later starts see the
		// null value.
		surfaceHolder = null;    
	}
	
	/**
	 * Only stores the URL and cover; playback waits for a tap. A null entity leaves the previous
	 * URL and cover in place, and an empty thumb falls back to the default drawable.
	 */
	public void bindData(AlbumAVEntity livetremEntity){
		if (livetremEntity!=null) {
			this.strUrl = livetremEntity.play_url;
			iv_album_bg.setVisibility(View.VISIBLE);
			if (StringUtils.isEmpty(livetremEntity.thumb)) {
        		iv_album_bg.setImageResource(R.drawable.loading_top_default_bg);
        	}else {
        		AppImageUtils.setNewsItemImage(mContext,livetremEntity.thumb, iv_album_bg, ImageOptionsUtils.getListOptions(2),R.drawable.loading_top_default_bg);
        	}
        }
	}
	
	/**
	 * Builds a new player on every call, so a player left completed or failed is never reused.
	 * Exceptions are only logged; the buffering layer then stays visible and isPlayed, already set
	 * by playerVideo, stays true.
	 */
	public void startPlayer(String strPath){
		try {
			initMediaPlayer();
			rl_bottomvideo.setVisibility(View.INVISIBLE);
			rl_sfv_buffering.setVisibility(View.VISIBLE);
			mediaPlayer.setDisplay(surfaceHolder);
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setDataSource(strPath);
			mediaPlayer.setScreenOnWhilePlaying(true);
			// Returns at once; playback begins in onPrepared.
			mediaPlayer.prepareAsync();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			Logger.e( "视频异常----->IllegalArgumentException");
		} catch (SecurityException e) {
			e.printStackTrace();
			Logger.e( "视频异常----->SecurityException");
		} catch (IllegalStateException e) {
			e.printStackTrace();
			Logger.e( "视频异常----->IllegalStateException");
		} catch (IOException e) {
			e.printStackTrace();
			Logger.e( "视频异常----->IOException");
		} 
	}
	
	/**
	 * Pauses only while playing, so a pause during preparation does nothing.
	 */
	public void pausePlayer(){
		if (mediaPlayer!=null) {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
			}
		}
	}
	
	public void resumePlayer(){
		if (mediaPlayer!=null) {
			mediaPlayer.start();
		}
	}
	
	/**
	 * Stops only a playing player and keeps the object, then resets the UI to stopped: controls
	 * shown, pause icon, large default cover.
	 */
	public void releasePlayer(){
		if (mediaPlayer!=null) {
			if (mediaPlayer.isPlaying()) {
				stopPlaying();
			}
		}
		isPlayed = false;
		rl_bottomvideo.setVisibility(View.VISIBLE);
		rl_sfv_buffering.setVisibility(View.INVISIBLE);
		iv_videopause.setImageDrawable(getResources().getDrawable(R.drawable.album_pause));
		iv_album_bg.setImageResource(R.drawable.loading_big_default_bg);
	}

	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// Preparation finished: hide buffering and cover, then start.
		Logger.e( "onCompletion----->onPrepared");
		rl_sfv_buffering.setVisibility(View.INVISIBLE);
		iv_album_bg.setVisibility(View.INVISIBLE);
		startPlaying();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// On a normal end, shows the controls with the pause icon; after an error, keeps the
		// screen set by onError and clears the flag. reset returns the player to idle.
		Logger.e( "onCompletion----->onBufferingUpdate");
		rl_sfv_buffering.setVisibility(View.INVISIBLE);
		if (!isError) {
			iv_album_bg.setVisibility(View.INVISIBLE);
			rl_bottomvideo.setVisibility(View.VISIBLE);
			iv_videopause.setImageDrawable(getResources().getDrawable(R.drawable.album_pause));
		}else {
			isError = false;
		}
		isPlayed = false;
		mediaPlayer.reset();
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		Logger.e( "视频异常----->onBufferingUpdate" + percent);
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		Logger.e("onInfo----->onBufferingUpdate"+ what);
		return false;
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		isPlayed = false;
		isPause = true;
		isError = true;
		// Two cases get their own screen: what equal to -38 shows the cover with a state-error
		// toast, and an IO extra or -1005 shows the load-failure image; other errors only update
		// the flags.
		if (what == -38) {
			rl_sfv_buffering.setVisibility(View.INVISIBLE);
			iv_album_bg.setVisibility(View.VISIBLE);
			rl_bottomvideo.setVisibility(View.INVISIBLE);
			ToastUtils.show(mContext,mContext.getString(R.string.stateError));
		}
		else if (extra==MediaPlayer.MEDIA_ERROR_IO||extra==-1005) {
			rl_sfv_buffering.setVisibility(View.INVISIBLE);
			iv_album_bg.setVisibility(View.VISIBLE);
			rl_bottomvideo.setVisibility(View.INVISIBLE);
			iv_album_bg.setImageResource(R.drawable.videoloadfail);
		}
		return false;
	}

	@Override
	public void onSeekComplete(MediaPlayer mp) {
		
	}
	
	private synchronized void startPlaying(){
		if (mediaPlayer!=null) {
			mediaPlayer.start();
		}
	}

	private synchronized void stopPlaying() {
		if (mediaPlayer!=null) {
			mediaPlayer.stop();
		}
	}
	
	/**
	 * 结束播放
	 */
	public void onDestory() {
		// Stops, releases and drops the player, then returns the flags to idle so a later tap
		// builds a new one.
		stopPlaying();
		if (mediaPlayer!=null) {
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		isPlayed = false;
		isPause = true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_videopause:
			// Without a network the tap only shows a toast and no state changes.
			if(AppUtil.isNetworkAvailable(mContext)){
				playerVideo();
			}else{
				ToastUtils.show(mContext, getResources().getString(R.string.nonet));
			}
			break;
		default:
			break;
		}
	}
	
	private void netTypeDeal() {
		DialogUtils.showIsWifi(mContext, mContext.getString(R.string.ts),
				mContext.getString(R.string.ts_message), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						playerVideo();
					}
				}, null);
	}
	
	/**
	 * 处理播放视频逻辑
	 */
	private void playerVideo() {
		// Example: first tap (isPlayed false) starts the stream; next tap (isPlayed true, isPause
		// false) pauses; the tap after that (isPause true) resumes.
		if (isPlayed) {
			if (isPause) {
				resumePlayState(false);
			}else {
				pausePlayState(true);
			}
		}else {
			// The non-Wi-Fi toast is only a warning; playback still starts.
			showNotWifi();
			isPlayed = true;
			isPause = false;
			iv_videopause.setImageDrawable(getResources().getDrawable(R.drawable.album_palying));
			//通知音频服务暂停
			EventBus.getDefault().post(new EBAudioServiceEntity(AudioPlayerType.SERVICE_PAUSE));
			startPlayer(strUrl);
		}
	}
	
	private void pausePlayState(boolean ispause){
		// Flag and icon change before the player call, so they update even when no player exists.
		isPause = ispause;
		iv_videopause.setImageDrawable(getResources().getDrawable(R.drawable.album_pause));
		pausePlayer();
	}
	
	private void resumePlayState(boolean ispause){
		isPause = ispause;
		iv_videopause.setImageDrawable(getResources().getDrawable(R.drawable.album_palying));
		resumePlayer();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returns true to consume the whole gesture, which is what lets ACTION_UP arrive; the bar
		// does not toggle while buffering is shown, and fades in when shown.
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			if (rl_sfv_buffering.getVisibility()==View.VISIBLE) {
				
			}else {
				if (rl_bottomvideo.getVisibility() == View.VISIBLE) {
					rl_bottomvideo.setVisibility(View.INVISIBLE);
				}else {
					rl_bottomvideo.setVisibility(View.VISIBLE);
					rl_bottomvideo.startAnimation(anim);
				}
			}
			break;
		default:
			break;
		}
		return true;
	}
	
	/**
	 * 根据可见状态暂停或恢复正在播放的视频
	 */
	public void onCheckState(boolean isVisible){
		// Hiding acts only while a video is playing and the user has not paused it; showing resumes
		// only a video that hiding paused.
		if (isPlayed&&(isVisible ? isHidePause : !isPause)) {
			// Example: playing and hidden sets isHidePause and pauses; shown again clears it and
			// resumes. If the user paused first, isPause blocks the hide, and the show finds
			// isHidePause false and leaves it paused.
			isHidePause = !isVisible;
			if (isVisible) {
				resumePlayState(false);
			}else {
				pausePlayState(true);
			}
		}
	}
	
	/**
	 * The zoom button has no action of its own; the caller supplies it.
	 */
	public void setZoomOnClick(View.OnClickListener listener) {
		iv_viewzoom.setOnClickListener(listener);
	}

	/**
	 * Swaps screen height and width into width and height so the surface fills a landscape screen,
	 * and makes this view fill its parent.
	 */
	public void landView() {
		surfaceView.setLand(true);
		int landWidth = (int) DensityUtil.getHeightInPx(mContext);
		int landHeight = (int) DensityUtil.getWidthInPx(mContext);
		iv_viewzoom.setImageResource(R.drawable.video_zoomout_highlight);
		surfaceView.setDimensions(landWidth, landHeight);
		setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));	

	}

	/**
	 * Restores the portrait size set in initView and the normal zoom icon.
	 */
	public void portView() {
		surfaceView.setLand(false);
		int portWidth = (int) DensityUtil.getWidthInPx(mContext);
		iv_viewzoom.setImageResource(R.drawable.video_zoomout);
		surfaceView.setDimensions(portWidth, getResources().getDimensionPixelSize(R.dimen.DIMEN_400PX));
		setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				getResources().getDimensionPixelSize(R.dimen.DIMEN_400PX)));
	}

	/**
	 * Only warns; it never blocks playback.
	 */
	private void showNotWifi() {
		if(!AppUtil.isWifi(mContext)){
			ToastUtils.show(mContext, getResources().getString(R.string.notwifi));
		}
	}
}
