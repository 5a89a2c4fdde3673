// Stand-in for Tencent XG push's com.tencent.android.tpush.XGPushBaseReceiver: the base of the app's
// push receiver. A delivered push is a broadcast with action ACTION_PUSH_MESSAGE and the string
// extras "title", "content" and "custom_content"; it becomes onTextMessage.
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class XGPushBaseReceiver extends BroadcastReceiver {

    public static final String ACTION_PUSH_MESSAGE = "com.tencent.android.tpush.action.PUSH_MESSAGE";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_PUSH_MESSAGE.equals(intent.getAction())) {
            onTextMessage(context, new XGPushTextMessage(intent.getStringExtra("title"),
                    intent.getStringExtra("content"), intent.getStringExtra("custom_content")));
        }
    }

    /**
     * XG's receiver also declares abstract registration, tag and notification callbacks; this stub
     * has only this one.
     */
    public abstract void onTextMessage(Context context, XGPushTextMessage message);
}
