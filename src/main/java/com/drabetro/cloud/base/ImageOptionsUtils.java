/*
 * Builds Universal Image Loader display options for each image slot. Each type picks a loading
 * drawable and a failure drawable, and the shared builder adds memory and disk caching with
 * RGB_565. The rounded and circular variants add a RoundedBitmapDisplayer.
 */
package com.drabetro.cloud.base;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import org.cjyun.enshifabu.R;

/**
 * UIL显示参数
 */
public class ImageOptionsUtils {

    /**
     * 列表图片参数：0 小图，1 组图，2 大图，3 单张通栏图，4 爆料轮播图，5 音频背景，6 音频唱片
     */
    public static DisplayImageOptions getListOptions(int type) {
        int loading, fail;
        // Any type outside 1–6, including 0, uses loadfail_default_bg for both loading and
        // failure.
        switch (type) {
            case 1:
                loading = R.drawable.loading_more_default_bg;
                fail = R.drawable.loadfail_more_default_bg;
                break;
            case 2:
                loading = R.drawable.loading_big_default_bg;
                fail = R.drawable.loadfail_big_default_bg;
                break;
            case 3:
                loading = R.drawable.loading_single_default_bg;
                fail = R.drawable.loadfail_single_default_bg;
                break;
            case 4:
                loading = R.drawable.loading_top_default_bg;
                fail = R.drawable.loadfail_top_default_bg;
                break;
            case 5:
                // Audio types show the same drawable while loading and on failure.
                loading = fail = R.drawable.album_bg;
                break;
            case 6:
                loading = fail = R.drawable.album_turnbg;
                break;
            default:
                loading = fail = R.drawable.loadfail_default_bg;
                break;
        }
        return builder(loading, fail).build();
    }

    /** 圆角图片参数：1 视频，2 音频 */
    public static DisplayImageOptions getRoundedListOptions(int type) {
        // Any type other than 2 gets the video placeholder.
        int res = type == 2 ? R.drawable.ic_default_audio : R.drawable.ic_default_video;
        // Rounds the corners with a radius of 10 pixels.
        return builder(res, res).displayer(new RoundedBitmapDisplayer(10)).build();
    }

    /** 评论头像：圆形 */
    public static DisplayImageOptions getCommentIconOptions() {
        // A radius of 1000 pixels rounds the avatar into a circle. No loading, empty or failure
        // drawable is set here.
        return new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565).displayer(new RoundedBitmapDisplayer(1000)).build();
    }

    private static DisplayImageOptions.Builder builder(int loading, int fail) {
        return new DisplayImageOptions.Builder().showImageOnLoading(loading)
                .showImageForEmptyUri(fail).showImageOnFail(fail).cacheInMemory(true)
                .cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565);
    }
}
