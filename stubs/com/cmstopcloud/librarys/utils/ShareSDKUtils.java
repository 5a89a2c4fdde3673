// Stand-in for the maker's utility library (com.cmstopcloud.librarys): ShareSDKUtils.showShare, the
// share panel: the user picks a platform (or the caller names one) and the title, text, link and
// image go to that ShareSDK platform's share; unless silent, a toast tells the outcome.
package com.cmstopcloud.librarys.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

public class ShareSDKUtils {

    /** ShareSDK platform names, and their labels on the panel. */
    private static final String[] PLATFORMS = {"Wechat", "WechatMoments", "SinaWeibo", "QQ", "QZone"};
    private static final String[] LABELS = {"微信好友", "微信朋友圈", "新浪微博", "QQ", "QQ空间"};

    /** platform null shows the panel. */
    public static void showShare(final Context context, final boolean silent, String platform, final String text,
            final String url, final String imageUrl, final String title) {
        if (platform != null) {
            share(context, silent, platform, text, url, imageUrl, title);
            return;
        }
        new AlertDialog.Builder(context).setTitle("分享到").setItems(LABELS, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                share(context, silent, PLATFORMS[which], text, url, imageUrl, title);
            }
        }).setNegativeButton("取消", null).show();
    }

    private static void share(final Context context, final boolean silent, String name, String text, String url,
            String imageUrl, String title) {
        Platform platform = ShareSDK.getPlatform(context, name);
        if (platform == null) {
            return;
        }
        Platform.ShareParams params = new Platform.ShareParams();
        params.setTitle(title);
        params.setText(text);
        params.setTitleUrl(url);
        params.setImageUrl(imageUrl);
        platform.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
                tell("分享成功");
            }

            @Override
            public void onError(Platform platform, int action, Throwable t) {
                tell("分享失败");
            }

            @Override
            public void onCancel(Platform platform, int action) {
                tell("分享已取消");
            }

            private void tell(String message) {
                if (!silent) {
                    ToastUtils.show(context, message);
                }
            }
        });
        platform.share(params);
    }
}
