/*
 * Bundles two lists, slides and news items, so both can be handed on in one object.
 */
package com.drabetro.cloud.entities;

import java.util.List;

/**
 * 从本地数据库读出的幻灯片和新闻，交给界面线程显示。
 */
public class LocalDealEntity {

    private List<SlideNewItem> slidesItem;
    private List<NewItem> newsItem;

    public LocalDealEntity() {
    }

    public LocalDealEntity(List<SlideNewItem> slidesItem, List<NewItem> newsItem) {
        this.slidesItem = slidesItem;
        this.newsItem = newsItem;
    }

    /**
     * Leaves slidesItem null, so a receiver must check slides before use; only the two-list
     * constructor sets both lists.
     */
    public LocalDealEntity(List<NewItem> newsItem) {
        this.newsItem = newsItem;
    }

    public List<SlideNewItem> getSlidesItem() {
        return slidesItem;
    }

    public void setSlidesItem(List<SlideNewItem> slidesItem) {
        this.slidesItem = slidesItem;
    }

    public List<NewItem> getNewsItem() {
        return newsItem;
    }

    public void setNewsItem(List<NewItem> newsItem) {
        this.newsItem = newsItem;
    }

}
