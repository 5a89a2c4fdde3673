/*
 * Shares a link with title, text and image to social platforms and reports the outcome as a short
 * system notification. sharePanel maps a numeric type to one of five ShareSDK platforms, each
 * building its own ShareParams and going through share; other types fall back to
 * ShareSDKUtils.showShare. share attaches a listener whose success, failure and cancel callbacks
 * post MSG_ACTION_CCALLBACK messages to this class's own handler. That handler picks a string
 * resource by outcome and calls showNotification, which schedules a MSG_CANCEL_NOTIFY back to the
 * same handler to remove the notification. Nothing is sent back to the web page from this class.
 */
package com.drabetro.cloud.jssdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.cmstopcloud.librarys.utils.ShareSDKUtils;
import com.mob.tools.utils.R;

import java.util.HashMap;

/**
 * 分享
 */

@SuppressLint("HandlerLeak")
public class JsSdkShare {

    /**
     * These are the what codes of this class's handler. For MSG_ACTION_CCALLBACK, arg1 is 1 for
     * success, 2 for failure and 3 for cancel, and arg2 is the platform action.
     */
    private static final int MSG_ACTION_CCALLBACK = 1;
    private static final int MSG_CANCEL_NOTIFY = 2;
    private Activity activity;

    public JsSdkShare(Activity activity) {
        this.activity = activity;
    }

    /**
     * show sharepanel
     *
     * @param type    int
     * @param url     string
     * @param thumb   string
     * @param title   string
     * @param content string
     */
    public void sharePanel(int type, String url, String thumb, String title, String content) {
        // Type codes are matched literally: 22 Wechat, 23 WechatMoments, 1 SinaWeibo, 24 QQ and 6
        // QZone. Every other value, including 0 or negatives, goes to ShareSDKUtils.showShare.
        switch (type) {
            case 22:
                shareWechat(url, thumb, title, content);
                break;
            case 23:
                shareWechatMoments(url, thumb, title, content);
                break;
            case 1:
                shareSinaWeibo(url, thumb, title, content);
                break;
            case 24:
                shareQQ(url, thumb, title, content);
                break;
            case 6:
                shareQZone(url, thumb, title, content);
                break;
            default:
                // This path skips share, so this class's outcome listener and handler are not
                // attached here. The call takes content before url, thumb and title.
                ShareSDKUtils.showShare(activity, true, null, content, url, thumb, title);
                break;
        }
    }


    private void showNotification(long cancelTime, String text) {
        try {
            Context app = activity.getApplicationContext();
            NotificationManager nm = (NotificationManager)
                    app.getSystemService(Context.NOTIFICATION_SERVICE);
            // A fixed id means each new notification replaces the previous one, which cancel(id)
            // removes first. The delayed MSG_CANCEL_NOTIFY later cancels this same id.
            final int id = 165191050;
            nm.cancel(id);
            long when = System.currentTimeMillis();
            // The icon and app name come from the app's own R, not the tools R used to look up the
            // message strings.
            Notification notification = new Notification(org.cjyun.enshifabu.R.drawable.ic_launcher, text, when);
            PendingIntent pi = PendingIntent.getActivity(app, 0, new Intent(), 0);
            notification.setLatestEventInfo(app, app.getString(org.cjyun.enshifabu.R.string.app_name), text, pi);
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            nm.notify(id, notification);
            // With cancelTime 2000, which every caller here passes, the notification is removed
            // about two seconds after it appears; zero or less schedules no removal.
            if (cancelTime > 0) {
                Message msg = new Message();
                msg.what = MSG_CANCEL_NOTIFY;
                msg.obj = nm;
                msg.arg1 = id;
                handler.sendMessageDelayed(msg, cancelTime);
            }
        } catch (Exception e) {
            // Any failure while building or posting the notification is only logged.
            e.printStackTrace();
        }
    }

    /**
     * All five platform paths meet here. The same four fields are set on the platform-specific
     * params, and the listener is attached before share is called so every callback finds it in
     * place.
     */
    private void share(Platform platform, Platform.ShareParams sp, String shareUrl, String shareImage,
                       String shareTitle, String shareContent) {
        sp.setTitle(shareTitle);
        sp.setText(shareContent);
        sp.setTitleUrl(shareUrl);
        sp.setImageUrl(shareImage);

        platform.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onError(Platform platform, int action, Throwable t) {
                // 失败的回调，platform:平台对象，action:表示当前的动作，t:异常信息
                t.printStackTrace();
                // A failure carries the Throwable as obj so the handler can branch on its class
                // name; success and cancel carry the platform instead.
                Message msg = new Message();
                msg.what = MSG_ACTION_CCALLBACK;
                msg.arg1 = 2;
                msg.arg2 = action;
                msg.obj = t;
                handler.sendMessage(msg);
                ShareSDK.logDemoEvent(4, platform);
            }

            @Override
            public void onComplete(Platform platform, int action,
                                   HashMap<String, Object> res) {
                // 分享成功的回调
                Message msg = new Message();
                msg.what = MSG_ACTION_CCALLBACK;
                msg.arg1 = 1;
                msg.arg2 = action;
                msg.obj = platform;
                handler.sendMessage(msg);
            }

            @Override
            public void onCancel(Platform platform, int action) {
                // 取消的回调
                Message msg = new Message();
                msg.what = MSG_ACTION_CCALLBACK;
                msg.arg1 = 3;
                msg.arg2 = action;
                msg.obj = platform;
                handler.sendMessage(msg);
            }
        });
        platform.share(sp);// 执行图文分享
    }


    /**
     * Created with no Looper argument, so it binds to the looper of the thread that constructs
     * JsSdkShare, and all notification work runs there.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            int id;
            switch (msg.what) {

                case MSG_ACTION_CCALLBACK: { // 操作动作的结果
                    switch (msg.arg1) {
                        case 1: { // 成功
                            // R here is com.mob.tools.utils.R, which looks a string resource up by
                            // name at run time. The notification appears only when that lookup
                            // gives a positive id.
                            id = R.getStringRes(activity, "share_completed");
                            if (id > 0) {
                                showNotification(2000, activity.getString(id));
                            }
                        }
                        break;
                        case 2: { // 失败
                            // The exception is matched by simple class name only. For example, a
                            // WechatClientNotExistException from any package picks
                            // wechat_client_inavailable, and any name not listed falls to
                            // share_failed.
                            String expName = msg.obj.getClass().getSimpleName();
                            if ("WechatClientNotExistException".equals(expName)
                                    || "WechatTimelineNotSupportedException".equals(expName)
                                    || "WechatFavoriteNotSupportedException".equals(expName)) {
                                id = R.getStringRes(activity, "wechat_client_inavailable");
                                if (id > 0) {
                                    showNotification(2000, activity.getString(id));
                                }
                            } else if ("GooglePlusClientNotExistException".equals(expName)) {
                                id = R.getStringRes(activity, "google_plus_client_inavailable");
                                if (id > 0) {
                                    showNotification(2000, activity.getString(id));
                                }
                            } else if ("QQClientNotExistException".equals(expName)) {
                                id = R.getStringRes(activity, "qq_client_inavailable");
                                if (id > 0) {
                                    showNotification(2000, activity.getString(id));
                                }
                            } else if ("YixinClientNotExistException".equals(expName)
                                    || "YixinTimelineNotSupportedException".equals(expName)) {
                                id = R.getStringRes(activity, "yixin_client_inavailable");
                                if (id > 0) {
                                    showNotification(2000, activity.getString(id));
                                }
                            } else if ("KakaoTalkClientNotExistException".equals(expName)) {
                                id = R.getStringRes(activity, "kakaotalk_client_inavailable");
                                if (id > 0) {
                                    showNotification(2000, activity.getString(id));
                                }
                            } else if ("KakaoStoryClientNotExistException".equals(expName)) {
                                id = R.getStringRes(activity, "kakaostory_client_inavailable");
                                if (id > 0) {
                                    showNotification(2000, activity.getString(id));
                                }
                            } else if ("WhatsAppClientNotExistException".equals(expName)) {
                                id = R.getStringRes(activity, "whatsapp_client_inavailable");
                                if (id > 0) {
                                    showNotification(2000, activity.getString(id));
                                }
                            } else {
                                id = R.getStringRes(activity, "share_failed");
                                if (id > 0) {
                                    showNotification(2000, activity.getString(id));
                                }
                            }
                        }
                        break;
                        case 3: { // 取消
                            id = R.getStringRes(activity, "share_canceled");
                            if (id > 0) {
                                showNotification(2000, activity.getString(id));
                            }
                        }
                        break;
                    }
                }
                break;
                case MSG_CANCEL_NOTIFY: {
                    // obj and arg1 are the manager and notification id that showNotification
                    // stored when it scheduled this message.
                    NotificationManager nm = (NotificationManager) msg.obj;
                    if (nm != null) {
                        nm.cancel(msg.arg1);
                    }
                }
                break;
            }
        }
    };


    /**
     * The platform helpers differ only in platform name and ShareParams subclass. A new platform
     * needs its own helper and a case in sharePanel.
     */
    private void shareWechat(String shareUrl, String shareImage, String shareTitle, String shareContent) {
        Platform platform = ShareSDK.getPlatform(activity, Wechat.NAME);
        Platform.ShareParams shareParams = new Wechat.ShareParams();
        share(platform, shareParams, shareUrl, shareImage, shareTitle, shareContent);
    }

    private void shareWechatMoments(String shareUrl, String shareImage, String shareTitle, String shareContent) {
        Platform platform = ShareSDK.getPlatform(activity, WechatMoments.NAME);
        Platform.ShareParams shareParams = new WechatMoments.ShareParams();
        share(platform, shareParams, shareUrl, shareImage, shareTitle, shareContent);
    }

    private void shareQQ(String shareUrl, String shareImage, String shareTitle, String shareContent) {
        Platform platform = ShareSDK.getPlatform(activity, QQ.NAME);
        Platform.ShareParams shareParams = new QQ.ShareParams();
        share(platform, shareParams, shareUrl, shareImage, shareTitle, shareContent);
    }

    private void shareQZone(String shareUrl, String shareImage, String shareTitle, String shareContent) {
        Platform platform = ShareSDK.getPlatform(activity, QZone.NAME);
        Platform.ShareParams shareParams = new QZone.ShareParams();
        share(platform, shareParams, shareUrl, shareImage, shareTitle, shareContent);
    }

    private void shareSinaWeibo(String shareUrl, String shareImage, String shareTitle, String shareContent) {
        Platform platform = ShareSDK.getPlatform(activity, SinaWeibo.NAME);
        Platform.ShareParams shareParams = new SinaWeibo.ShareParams();
        share(platform, shareParams, shareUrl, shareImage, shareTitle, shareContent);
    }


}
