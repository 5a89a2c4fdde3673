/*
 * Plays one video from a file path passed in the intent and lets the user switch between portrait
 * and landscape, lock the orientation, or delete the item. initData reads the path and the
 * caller's position, initView wires the views, and afterViewInit hands the path to the
 * VideoDetailView. Orientation changes asked for by a button or the back key are held for one
 * second and then handed back to the sensor. onConfigurationChanged keeps isLANDSCAPE, the title
 * bar, the fullscreen flag and the player's layout in step with the actual orientation. Each exit
 * goes through finishActivity, which destroys the player before finishing.
 */
package com.drabetro.cloud.activities.broken;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabetro.cloud.base.ActivityUtils;
import com.drabetro.cloud.base.BaseActivity;
import com.drabetro.cloud.views.VideoDetailView;
import com.cmstopcloud.librarys.utils.BgTool;
import com.cmstopcloud.librarys.utils.ToastUtils;

import java.lang.reflect.Method;

import org.cjyun.enshifabu.R;

/**
 * 播放视频
 *
 */
public class NewsBrokeVideoActivity extends BaseActivity{

 private RelativeLayout rl_title;
 private TextView tv_back;
 private TextView tv_title;
 private VideoDetailView vdv_videoPlay;
 private String path;
 /**
  * Index received under the "position" extra (default 0) and sent back unchanged when the user
  * deletes.
  */
 private int position;
 private RelativeLayout rl_titleLayout;

 /**
  * While true, the zoom button is ignored and the back key unlocks instead of leaving.
  */
 private boolean isLocked = false;
 /**
  * Updated only in onConfigurationChanged, so it reflects the last orientation the system
  * reported, not the one just requested.
  */
 private boolean isLANDSCAPE = false;

 /**
  * Passes state 2 to setVideoPlayState so the player is destroyed before finishActi runs.
  */
 private void finishActivity() {
  setVideoPlayState(2);
  finishActi(this, 1);
 }

 @Override
 public boolean onKeyDown(int keyCode, KeyEvent event) {

  boolean flag = true;
  // Back takes three steps: a locked screen is only unlocked (icon reset, sensor restored, toast
  // shown); a landscape screen is forced to portrait; only an unlocked portrait screen finishes.
  if ((keyCode == KeyEvent.KEYCODE_BACK)) {
   if (!isLocked) {
    if (isLANDSCAPE) {
     setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
     portDeal();
     setDelayChangeSensor();
    } else {
     finishActivity();
    }
   } else {
    isLocked = false;
    findView(R.id.ib_lock_button).setBackgroundResource(R.drawable.ic_lock);
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    ToastUtils.show(getApplication(), "已解锁");
   }
  }else{
   flag=super.onKeyDown(keyCode, event);
  }
  return flag;
 }

 public void onClick(View v) {
  switch (v.getId()) {
   // Returns RESULT_OK with the received position, then finishes through the same path as back.
   case R.id.newsbrokevideo_delete:
    Intent intent = new Intent();
    intent.putExtra("position", position);
    setResult(RESULT_OK, intent);
    finishActivity();
    break;
   case R.id.back_text:
    finishActivity();
    break;
   case R.id.iv_videoback:
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    portDeal();
    setDelayChangeSensor();
    break;
   case R.id.viewzoom:
    // portDeal and landDeal run at once here rather than waiting for the configuration callback,
    // so the layout switches as soon as the orientation is requested.
    if (isLocked) return;
    if (isLANDSCAPE) {
     setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
     portDeal();
    } else {
     setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
     landDeal();
    }
    // Releases the forced orientation 1000 ms later, so the sensor controls rotation again.
    setDelayChangeSensor();
    break;
   case R.id.ib_lock_button:
    if (!isLocked) {
     isLocked = true;
     v.setBackgroundResource(R.drawable.ic_locked);
     // SCREEN_ORIENTATION_LOCKED is available from API 18. Older versions pin the current
     // orientation computed from the rotation.
     if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
     } else {
      setRequestedOrientation(getScreenOrientation());
     }
    }
    else {
     isLocked = false;
     v.setBackgroundResource(R.drawable.ic_lock);
     setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }

    break;
  }

 }

 protected int getLayoutId() {
  return R.layout.aty_newsbrokevideo;
 }

 @Override
 protected void initData(Bundle savedInstanceState) {

  // path may be null if the caller left it out; it is passed unchanged to bindVideoData.
  position = getIntent().getIntExtra("position", 0);
  path = getIntent().getStringExtra("path");

 }

 protected void initView() {
  rl_title = findView(R.id.title_layout);
  rl_title.setBackgroundColor(ActivityUtils.getThemeColor(this));

  tv_back = findView(R.id.back_text);
  tv_back.setOnClickListener(this);
  BgTool.setTextBgIcon(this, tv_back, R.string.txicon_top_back_48);

  tv_title = findView(R.id.title_text);
  tv_title.setVisibility(View.INVISIBLE);

  vdv_videoPlay = findView(R.id.newsbrokevideo_videoplayview);
  vdv_videoPlay.setOnViewListenter(this);

  findView(R.id.newsbrokevideo_delete).setOnClickListener(this);
  rl_titleLayout = findView(R.id.newsbrokevideo_title_layout);

 }

 protected void afterViewInit() {

  // Binding waits until here because vdv_videoPlay is only assigned in initView.
  vdv_videoPlay.bindVideoData(path, "",this);
 }

 private void setDelayChangeSensor() {
  // The Handler posts to the current thread's looper; each call posts its own runnable, and
  // earlier ones are not cancelled.
  new Handler().postDelayed(new Runnable() {
   public void run() {
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
   }
  }, 1000);
 }

 /**
  * State codes: 0 restarts, 1 pauses, 2 destroys; any other value, or a player not yet created,
  * does nothing.
  */
 public void setVideoPlayState(int state) {
  if (vdv_videoPlay != null) {
   if (state == 0) {
    vdv_videoPlay.videoRestartPlay();
   } else if (state == 1) {
    vdv_videoPlay.videoPausePlaying();
   } else if (state == 2) {
    vdv_videoPlay.videoDestory();
   }
  }
 }


 /**
  * Reads the orientation from getResources() rather than newConfig, and handles rotations from
  * both the buttons and the sensor.
  */
 public void onConfigurationChanged(Configuration newConfig) {
  // Orientations other than landscape and portrait leave isLANDSCAPE unchanged.
  if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
   isLANDSCAPE = true;
   landDeal();
  } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
   isLANDSCAPE = false;
   portDeal();
  }

  super.onConfigurationChanged(newConfig);
 }

 /**
  * Skipped while the player is null, which also keeps rl_titleLayout from being used before
  * initView assigns it.
  */
 private void landDeal() {
  if (vdv_videoPlay != null) {
   rl_titleLayout.setVisibility(View.GONE);
   vdv_videoPlay.landDeal();
   // Hides the status bar in landscape.
   getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
  }
 }

 private void portDeal() {
  if (vdv_videoPlay != null) {
   rl_titleLayout.setVisibility(View.VISIBLE);

   vdv_videoPlay.portDeal();
   // With the FLAG_FULLSCREEN mask only the fullscreen bit changes, and FLAG_LAYOUT_NO_LIMITS
   // has that bit clear, so this undoes landDeal's fullscreen.
   getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_FULLSCREEN);
  }
 }

 /**
  * Used to lock orientation below API 18; it maps the current rotation to a fixed orientation
  * constant. For example, a naturally wide tablet at ROTATION_90 gives portrait, and at
  * ROTATION_180 gives reverse landscape. Below API 8 the reverse constants fall back to plain
  * landscape or portrait.
  */
 @TargetApi(Build.VERSION_CODES.GINGERBREAD)
 private int getScreenOrientation() {
  WindowManager wm = (WindowManager)this.getSystemService(Context.WINDOW_SERVICE);
  Display display = wm.getDefaultDisplay();
  int rot = this.getScreenRotation();
  // Width and height reflect the current rotation. Flipping for 90/270 gives the device's natural
  // shape. Example: a 1080x1920 phone at ROTATION_90 reports 1920 > 1080, which flips to false
  // (natural portrait), and then ROTATION_90 gives landscape.
  boolean defaultWide = display.getWidth() > display.getHeight();
  if(rot == Surface.ROTATION_90 || rot == Surface.ROTATION_270) {
   defaultWide = !defaultWide;
  }

  int orientation;
  if(defaultWide) {
   switch(rot) {
    case Surface.ROTATION_90:
     orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
     break;
    case Surface.ROTATION_180:
     orientation = Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO?ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
     break;
    case Surface.ROTATION_270:
     orientation = Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO?ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT:ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
     break;
    default:
     orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
   }
  } else {
   switch(rot) {
    case Surface.ROTATION_0:
     orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
     break;
    case Surface.ROTATION_90:
    // ROTATION_90 and any unrecognised value both give landscape.
    default:
     orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
     break;
    case Surface.ROTATION_180:
     orientation = Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO?ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
     break;
    case Surface.ROTATION_270:
     orientation = Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO?ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
   }
  }

  return orientation;
 }

 /**
  * From API 8 it calls Display.getRotation through reflection, and any failure gives 0, the value
  * of ROTATION_0; older versions use Display.getOrientation.
  */
 private int getScreenRotation() {
  WindowManager wm = (WindowManager)this.getSystemService(Context.WINDOW_SERVICE);
  Display display = wm.getDefaultDisplay();
  if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
   try {
    Method getRotation = display.getClass().getDeclaredMethod("getRotation", new Class[0]);
    return ((Integer)getRotation.invoke(display, new Object[0])).intValue();
   } catch (Exception e) {
    return 0;
   }
  } else {
   return display.getOrientation();
  }
 }
}
