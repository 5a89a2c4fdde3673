/*
 * Reads the pushed item from the click broadcast and, if present, schedules NotificationJumpTask
 * on a shared timer after a short delay.
 */
package com.drabetro.cloud.service.drabetro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.drabetro.cloud.entities.PushNotificationEntity;

import java.util.Timer;

/**
 * 推送通知的点击（广播 org.cjyun.enshifabu，"pushnotification" 为 PushNotificationEntity）：
 * 稍后由 NotificationJumpTask 打开该稿件的详情
 */
public class NotificationClickReceiver extends BroadcastReceiver {

    /** 等通知栏收起后再打开详情 */
    private static final long JUMP_DELAY = 500;
    /**
     * One daemon Timer for all clicks; its single background thread runs the scheduled jumps in
     * order.
     */
    private static final Timer timer = new Timer(true);

    @Override
    public void onReceive(Context context, Intent intent) {
        PushNotificationEntity entity = (PushNotificationEntity) intent.getSerializableExtra("pushnotification");
        if (entity != null) {
            timer.schedule(new NotificationJumpTask(new Intent(), context.getApplicationContext(), entity), JUMP_DELAY);
        }
    }
}
