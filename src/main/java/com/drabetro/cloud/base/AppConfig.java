package com.drabetro.cloud.base;

import android.os.Environment;

/**
 * 全局配置
 */
public class AppConfig {

    /** 是否开启评论（畅言），启动时由 ActivityUtils.initActivity 按启动配置设置 */
    public static boolean isCanComment = false;

    /** 拍照图片保存目录（以/结尾） */
    public static String IMAGE_FLODER_PATH = Environment.getExternalStorageDirectory().getPath()
            + "/cmstopcloud/images/";
}
