/*
 * Opens a web address in the app's link detail page by wrapping it as a one-item news list of type
 * 3 and handing it to ActivityUtils.startNewsDetailActivity.
 */
package com.drabetro.cloud.jssdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.drabetro.cloud.base.ActivityUtils;
import com.drabetro.cloud.entities.NewItem;
import com.drabetro.cloud.entities.NewsItemEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 打开链接：网页交给应用的链接详情页（稿件类型 3）显示
 */
public class JsSdkLink {

    /** 链接稿件的类型 appid */
    private static final int APPID_LINK = 3;

    private Activity activity;

    public JsSdkLink(Activity activity) {
        this.activity = activity;
    }

    /**
     * open a url in the link page
     *
     * @param url 网页地址，没有协议时按 http 打开（如 www.baidu.com）
     */
    public void linkOpen(String url) {
        NewItem item = new NewItem();
        item.setAppid(APPID_LINK);
        item.setUrl(url.contains("://") ? url : "http://" + url);
        List<NewItem> lists = new ArrayList<NewItem>();
        lists.add(item);
        NewsItemEntity itemEntity = new NewsItemEntity();
        itemEntity.setPosition(0);
        itemEntity.setLists(lists);
        Bundle bundle = new Bundle();
        bundle.putSerializable("entity", itemEntity);
        ActivityUtils.startNewsDetailActivity(activity, APPID_LINK, new Intent(), bundle, item, false);
    }
}
