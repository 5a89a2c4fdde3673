/*
 * Timer task that opens the detail screen for the item named in a push. run needs a non-zero model
 * id and a non-empty content id, and does nothing if either is missing. Otherwise it builds a
 * NewItem from the push and wraps it as the only entry of a NewsItemEntity at position 0. It
 * stores that under bundle key "entity" and passes the intent, bundle and item to
 * ActivityUtils.startNewsDetailActivity.
 */
package com.drabetro.cloud.service.drabetro;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.drabetro.cloud.base.ActivityUtils;
import com.drabetro.cloud.entities.NewItem;
import com.drabetro.cloud.entities.NewsItemEntity;
import com.drabetro.cloud.entities.PushNotificationEntity;
import com.cmstopcloud.librarys.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

public class NotificationJumpTask extends TimerTask
{
    private Context context;
    private Intent intent;
    private PushNotificationEntity pushNotificationEntity;

    public NotificationJumpTask(Intent intent, Context context, PushNotificationEntity pushNotificationEntity)
    {
        this.context = context;
        this.intent = intent;
        this.pushNotificationEntity = pushNotificationEntity;
    }

    // 根据通知中的内容id构造条目，设置进intent，跳转到详情的activity
    @Override
    public void run()
    {
        String contentid = "";
        // A null content id becomes "", so the isEmpty check below covers both null and empty.
        if (pushNotificationEntity.getContentid() != null)
            contentid = pushNotificationEntity.getContentid();

        int modules_id = pushNotificationEntity.getModelid();

        if (modules_id == 0 || StringUtils.isEmpty(contentid))
            return;
        // Starting an activity from a Context that is not an Activity, such as a service or
        // receiver, needs FLAG_ACTIVITY_NEW_TASK.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        NewItem item = ActivityUtils.pushNotificationToNewItem(pushNotificationEntity);

        Bundle bundle = new Bundle();
        List<NewItem> lists = new ArrayList<NewItem>();
        lists.add(item);
        NewsItemEntity itemEntity = new NewsItemEntity();
        // Position 0 points at the single item in the list below.
        itemEntity.setPosition(0);
        itemEntity.setLists(lists);
        bundle.putSerializable("entity", itemEntity);
        ActivityUtils.startNewsDetailActivity(context, modules_id, intent, bundle, item, false);
    }
}
