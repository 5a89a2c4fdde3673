/*
 * Each text message from the push SDK becomes a notification; a fresh XgMessageHelper gets the
 * context, display text and raw custom JSON string.
 */
package com.drabetro.cloud.service.drabetro;

import android.content.Context;

import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushTextMessage;

/**
 * 信鸽推送的接收者：消息的 content 为通知文字，custom_content 为稿件（contentid、modelid）的 JSON，
 * 交给 XgMessageHelper 显示成通知
 */
public class XgPushReceiver extends XGPushBaseReceiver {

    @Override
    public void onTextMessage(Context context, XGPushTextMessage message) {
        new XgMessageHelper().showNotification(context, message.getContent(), message.getCustomContent());
    }
}
