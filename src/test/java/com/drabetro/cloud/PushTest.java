/*
 * Sends push messages to the app as broadcasts and checks what reaches the notification shade.
 * push() delivers one message and idles the main looper, so the receiver has run before any
 * assertion. The first test then fires the notification's content intent and follows the started
 * activity into a real detail screen. The second checks that malformed messages post nothing; both
 * tests count notifications on the same NotificationManager shadow.
 */
package com.drabetro.cloud;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.drabetro.cloud.entities.NewItem;
import com.drabetro.cloud.entities.NewsItemEntity;
import com.drabetro.cloud.support.AppTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** A push message delivered to the app's push receiver, its notification, and the tap on it. */
@RunWith(RobolectricTestRunner.class)
public class PushTest extends AppTestBase {
    private static final String ARTICLE = "恩施州召开2025年防汛抗旱工作会议";
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    /** What the push service broadcasts for a message: its text and its custom content. */
    private void push(String content, String customContent) {
        // setPackage makes the broadcast explicit to this app, so only its own receiver for that
        // action gets it.
        app.sendBroadcast(new Intent("com.tencent.android.tpush.action.PUSH_MESSAGE").setPackage(app.getPackageName())
                .putExtra("title", "恩施发布").putExtra("content", content).putExtra("custom_content", customContent));
        // Broadcast delivery is queued on the main looper; idling it runs the receiver before push
        // returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void pushedArticleShowsOneNotificationAndItsTapOpensTheArticle() throws Exception {
        // The custom content is JSON: contentid becomes the article id, and modelid 1 comes back
        // below as the item's appid.
        push(ARTICLE, "{\"contentid\":\"10101\",\"modelid\":1}");
        assertEquals(1, shadowOf(nm).size());
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals(ARTICLE, n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Sending the PendingIntent starts the activity the notification points at, as a tap
        // would.
        n.contentIntent.send();
        waitFor("the article's detail to open", () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent detail = shadowOf(app).getNextStartedActivity();
        NewItem item = ((NewsItemEntity) detail.getSerializableExtra("entity")).getLists().get(0);
        assertEquals("10101", item.getContentid());
        assertEquals(1, item.getAppid());
        assertEquals(ARTICLE, item.getTitle());
        // The activity class is read from the intent rather than named, so the test follows
        // whichever screen the notification chose. That screen must still be open after settling,
        // which shows it accepted the serialized entity.
        Activity screen = Robolectric.buildActivity((Class<Activity>) Class.forName(detail.getComponent().getClassName()), detail)
                .setup().get();
        settle(500);
        assertFalse(screen.isFinishing());
    }

    @Test
    public void messageWithoutJsonOrContentShowsNothing() {
        // The first message's custom content is not JSON and the second has no text; neither may
        // post a notification.
        push(ARTICLE, "contentid=10101");
        push(null, "{\"contentid\":\"10101\",\"modelid\":1}");
        assertEquals(0, shadowOf(nm).size());
    }
}
