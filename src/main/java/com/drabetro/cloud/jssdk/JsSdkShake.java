/*
 * Turns accelerometer shakes into start and stop events for the web page. shakeEnable toggles
 * registration of this listener, and while it is registered onSensorChanged checks each reading. A
 * reading above the threshold sends "start" on the UI thread and vibrates for one second. A
 * background thread then sends "stop" a second later. Each event is posted as a "shakeEnable" JSON
 * message to the bridge handler captured at construction, and isShake blocks further triggers
 * between start and stop.
 */
package com.drabetro.cloud.jssdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;

import com.drabetro.cloud.entities.JsSdkEntity;
import com.drabetro.cloud.entities.JsSdkShakeEntity;
import com.cmstopcloud.librarys.utils.FastJsonTools;

/**
 * 摇一摇功能
 */
@SuppressLint("HandlerLeak")
public class JsSdkShake implements SensorEventListener {

    private SensorManager sm = null;
    private Vibrator vibrator = null;
    /**
     * Set when a shake fires and cleared on the UI thread together with the stop message, so one
     * shake yields exactly one start and stop pair.
     */
    private boolean isShake;
    /**
     * Tracks whether the listener is registered, so each shakeEnable call flips between
     * registering and unregistering.
     */
    private boolean isOpenShake = false;
    private Activity activity;

    /** The handler of the JsSdk that made this one, taken when it made it: answers go to its page. */
    private Handler handler;

    public JsSdkShake(Activity activity) {
        this.activity = activity;
        handler = JsSdk.callbackHandler;
        //获取系统服务（SENSOR_SERVICE）返回一个SensorManager 对象
        sm = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        //获取震动服务
        vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
    }

    /**
     * shake enable  or disenable
     */
    public void shakeEnable() {
        if (isOpenShake) {
            sm.unregisterListener(JsSdkShake.this);
            isOpenShake = false;
        } else {
            isOpenShake = true;
            //注册listener，第三个参数是采样频率
            sm.registerListener(JsSdkShake.this, sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
        }
    }


    private void sendMsg(String status) {
        JsSdkEntity<JsSdkShakeEntity> result = new JsSdkEntity<>();
        result.setMethod("shakeEnable");
        JsSdkShakeEntity entity = new JsSdkShakeEntity();
        entity.setStatus(status);
        result.setData(entity);
        try {
            String jsonStirng = FastJsonTools.createJsonString(result);
            Message msg = handler.obtainMessage();
            msg.what = JsSdk.JSSDK_SEND;
            msg.obj = jsonStirng;
            handler.sendMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 传感器信息改变时执行该方法
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        //传感器类型
        int sensorType = event.sensor.getType();
        //values[0]:X轴，values[1]：Y轴，values[2]：Z轴
        float[] values = event.values;
        // Each axis is tested on its own, not combined. A reading of (3, 18, 9) triggers because
        // |18| > 17, while (12, 12, 12) does not, even though its overall magnitude is larger.
        if (sensorType == Sensor.TYPE_ACCELEROMETER) {
            //检测手机加速度的变化
            if ((Math.abs(values[0]) > 17 || Math.abs(values[1]) > 17 || Math.abs(values[2]) > 17) && !isShake) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        sendMsg("start");
                    }
                });
                // 摇动手机后，设置标志位，使其不能重复触发事件
                isShake = true;
                // 给个反馈表示已经成功获取数据了，让手机震动一下
                vibrator.vibrate(1000);
                // 利用线程延迟发送更改状态信息
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            // Sleeping on a separate thread keeps the sensor callback from
                            // blocking. An interruption is only logged, and the stop message is
                            // still sent.
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                sendMsg("stop");
                                isShake = false;
                            }
                        });
                    }
                }.start();
            }
        }
    }


    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }
}
