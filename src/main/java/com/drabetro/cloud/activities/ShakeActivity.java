/*
 * Shake screen: while the activity is in the foreground, it watches the accelerometer, and a
 * strong reading on any axis starts a short sequence of two vibrations while the top and bottom
 * panels slide apart and then back. onResume registers the listener and onPause unregisters it, so
 * readings only arrive while the screen is showing. The isShake flag is set when a shake triggers
 * and cleared about one second later, so readings in that window are ignored. A background thread
 * only sleeps between steps, and all view and vibrator work is posted to the UI thread.
 */
package com.drabetro.cloud.activities;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabetro.cloud.base.ActivityUtils;
import com.drabetro.cloud.base.BaseActivity;
import com.cmstopcloud.librarys.utils.BgTool;

import org.cjyun.enshifabu.R;

/**
 * 摇一摇页面
 */
public class ShakeActivity extends BaseActivity implements
		SensorEventListener {
	/**
	 * Both system services are fetched in afterViewInit, and onResume and onPause use
	 * sensorManager without a null check.
	 */
	private SensorManager sensorManager = null;
	private Vibrator vibrator = null;
	private TextView tv_back, tv_title;
	private RelativeLayout rl_title;
	private LinearLayout ll_top, ll_bottom;
	private ImageView iv_topLine, iv_bottom;
	/**
	 * Read in onSensorChanged and cleared inside runOnUiThread, so both happen on the main thread
	 * when the listener is registered without a handler.
	 */
	private boolean isShake=false;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_text:
			finishActi(this, 1);
			break;

		default:
			break;
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.aty_shake;
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
	}

	@Override
	protected void initView() {
		rl_title = findView(R.id.title_layout);
		rl_title.setBackgroundColor(ActivityUtils.getThemeColor(this));
		tv_back = findView(R.id.back_text);
		tv_back.setOnClickListener(this);
		tv_title = findView(R.id.title_text);
		tv_title.setText(R.string.shake);
		BgTool.setTextBgIcon(this, tv_back, R.string.txicon_top_back_48);
		ll_top = findView(R.id.shake_top_layout);
		iv_topLine = findView(R.id.shake_top_line);
		ll_bottom = findView(R.id.shake_bottom_layout);
		iv_bottom = findView(R.id.shake_bottom_line);
		// The line images stay hidden until a shake, are shown while the panels are open, and are
		// hidden again when the closing animation ends.
		iv_topLine.setVisibility(View.GONE);
		iv_bottom.setVisibility(View.GONE);
	}

	@Override
	protected void afterViewInit() {
		// 初始化重力感应器
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		// 初始化系统的震动器
		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
	}

	@Override
	protected void onPause() {
		super.onPause();
		sensorManager.unregisterListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		sensorManager.registerListener(this,
				sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_NORMAL);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		int sensorType = event.sensor.getType();
		float[] values = event.values;
		if (sensorType == Sensor.TYPE_ACCELEROMETER) {
			// Accelerometer values are in m/s², and gravity alone gives about 9.8 on the downward
			// axis, so a device at rest does not reach the threshold of 17.
			if ((Math.abs(values[0]) > 17 || Math.abs(values[1]) > 17 || Math
					.abs(values[2]) > 17)
					&& !isShake) {
				isShake=true;
				// Timeline: at about 0 ms a 300 ms vibration and the opening slide, at about 500
				// ms a second vibration, and at about 1000 ms the flag is cleared and the panels
				// slide back.
				new Thread() {
					public void run() {
						try {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// 触发时震动300毫秒
									vibrator.vibrate(300);
									iv_topLine.setVisibility(View.VISIBLE);
									iv_bottom.setVisibility(View.VISIBLE);
									startAnimation(false);
								}
							});
							Thread.sleep(500);
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// 触发时震动300毫秒
									vibrator.vibrate(300);
								}
							});
							Thread.sleep(500);
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// The flag is cleared as the 200 ms closing slide starts, so a
									// new shake can be detected while the panels are still moving
									// back.
									isShake=false;
									startAnimation(true);
								}
							});
							
						} catch (InterruptedException e) {
							e.printStackTrace();
						}

					}
				}.start();

			}
		}

	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	/**
	 * Each panel moves by half its own height: opening takes the top from 0 to -0.5 and the bottom
	 * from 0 to 0.5, and isBack reverses both. For example, a panel 400 px tall moves 200 px.
	 * Fill-after keeps the panels at their end positions between the two calls.
	 */
	private void startAnimation(boolean isBack) {
		float fromYValue = 0;
		float toYValue = 0;
		float bottomFromYValue = 0;
		float bottomToYValue = 0;
		if (isBack) {
			fromYValue = -0.5f;
			toYValue = 0;
			bottomFromYValue = 0.5f;
			bottomToYValue = 0;
		} else {
			fromYValue = 0;
			toYValue = -0.5f;
			bottomFromYValue = 0;
			bottomToYValue = 0.5f;

		}
		final TranslateAnimation topAnimation = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, fromYValue,
				TranslateAnimation.RELATIVE_TO_SELF, toYValue);
		topAnimation.setDuration(200);
		topAnimation.setFillAfter(true);
		TranslateAnimation bottomAnimation = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, bottomFromYValue,
				TranslateAnimation.RELATIVE_TO_SELF, bottomToYValue);
		bottomAnimation.setDuration(200);
		bottomAnimation.setFillAfter(true);
		if (isBack) {
			// Only the closing animation gets a listener; both animations last 200 ms, so the
			// lines are hidden once the panels have met again.
			bottomAnimation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation arg0) {
				}

				@Override
				public void onAnimationRepeat(Animation arg0) {
				}

				@Override
				public void onAnimationEnd(Animation arg0) {
					iv_topLine.setVisibility(View.GONE);
					iv_bottom.setVisibility(View.GONE);
				}
			});
		}
		ll_bottom.startAnimation(bottomAnimation);
		ll_top.startAnimation(topAnimation);
	}

}
