// Stand-in for ShareSDK (cn.sharesdk.framework.ShareSDK): the share and social sign-in service.
// The sign-in services are not rebuilt; platforms answer from the device (see Platform).
package cn.sharesdk.framework;

import android.content.Context;
import android.util.Log;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.util.HashMap;

public class ShareSDK {

    private static Context context;
    private static HashMap<String, Platform> platforms = new HashMap<String, Platform>();

    /**
     * Only the application context is kept, and cached platforms are dropped when it changes;
     * ShareSDK's own initSDK also loads the app's ShareSDK configuration, which is never read
     * here.
     */
    public static synchronized void initSDK(Context ctx) {
        Context app = ctx.getApplicationContext();
        if (app != context) {
            context = app;
            platforms.clear();
        }
    }

    /** null until initSDK (or getPlatform(Context, String)) has run, or for an unknown name. */
    public static synchronized Platform getPlatform(String name) {
        if (context == null || name == null) {
            return null;
        }
        Platform platform = platforms.get(name);
        if (platform == null) {
            if (SinaWeibo.NAME.equals(name)) {
                platform = new SinaWeibo(context);
            } else if (QQ.NAME.equals(name)) {
                platform = new QQ(context);
            } else if (QZone.NAME.equals(name)) {
                platform = new QZone(context);
            } else if (Wechat.NAME.equals(name)) {
                platform = new Wechat(context);
            } else if (WechatMoments.NAME.equals(name)) {
                platform = new WechatMoments(context);
            } else {
                // Only these five names give a platform here; ShareSDK itself has many more.
                return null;
            }
            platforms.put(name, platform);
        }
        return platform;
    }

    public static Platform getPlatform(Context ctx, String name) {
        initSDK(ctx);
        return getPlatform(name);
    }

    public static void logDemoEvent(int event, Platform platform) {
        Log.d("ShareSDK", "event " + event + " " + (platform == null ? "" : platform.getName()));
    }
}
