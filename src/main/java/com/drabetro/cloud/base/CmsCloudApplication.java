/*
 * Application entry point that stores itself in a static field and configures the shared
 * ImageLoader once per process. AppData reaches it through getInstance, which returns null until
 * onCreate has run.
 */
package com.drabetro.cloud.base;

import android.app.Application;
import android.graphics.Bitmap;

import com.drabetro.cloud.entities.NewReadedItem;
import com.drabetro.cloud.sql.DbUsingHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * Application：初始化图片加载器，保存全局Context。
 */
public class CmsCloudApplication extends Application {

    private static CmsCloudApplication instance;

    public static CmsCloudApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Default options for every load that passes none: memory and disk caching, and RGB_565,
        // which uses 2 bytes per pixel where ARGB_8888 uses 4.
        DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
        // Uses three loader threads, keeps one in-memory size per image URL, and sets a 50 MB disk
        // cache (50 × 1024 × 1024 = 52,428,800 bytes).
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .threadPoolSize(3).denyCacheImageMultipleSizesInMemory()
                .diskCacheSize(50 * 1024 * 1024).defaultDisplayImageOptions(options).build();
        ImageLoader.getInstance().init(config);
    }

    /** 已读新闻的contentid（从数据库读取） */
    public List<String> getAllReadStrings() {
        List<String> ids = new ArrayList<String>();
        // A null list from the database gives an empty result rather than null.
        List<NewReadedItem> items = DbUsingHelper.getAllReadedNews(this);
        if (items != null) {
            for (NewReadedItem item : items) {
                ids.add(item.getContentid());
            }
        }
        return ids;
    }
}
