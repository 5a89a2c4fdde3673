/*
 * Text helpers for accounts. One fills a string resource with the app's own account name; the
 * other maps ShareSDK platform names to the short codes sina, qq or wechat, and gives an empty
 * string for any other platform.
 */
package com.drabetro.cloud.base;

import android.content.Context;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import org.cjyun.enshifabu.R;

/**
 * 账号相关文字
 */
public class AccountStringUtils {

    /** 用本应用账号名（应用名+"账号"）填充带 %s 的字符串资源，如 "%s登录" 得 "恩施发布账号登录" */
    public static String getCloudAccountOther(Context context, int resId) {
        // The resource must hold one %s placeholder to take the account name.
        return context.getString(resId, context.getString(R.string.app_name) + "账号");
    }

    /** ShareSDK 平台名在会员接口中的名称（与 LoginActivity 的第三方登录一致） */
    public static String getSocialPlat(String platName) {
        return SinaWeibo.NAME.equals(platName) ? "sina" : QQ.NAME.equals(platName) ? "qq"
                : Wechat.NAME.equals(platName) ? "wechat" : "";
    }
}
