package com.drabetro.cloud.base;

import android.content.Context;

import org.cjyun.enshifabu.R;

/**
 * 账号相关文字
 */
public class AccountStringUtils {

    /** 用本应用账号名（应用名+"账号"）填充带 %s 的字符串资源，如 "%s登录" 得 "恩施发布账号登录" */
    public static String getCloudAccountOther(Context context, int resId) {
        return context.getString(resId, context.getString(R.string.app_name) + "账号");
    }
}
