/*
 * Wraps a channel's slides in a single list field, which stays null until setLists is called.
 */
package com.drabetro.cloud.entities;

import java.util.List;

/**
 * 频道的幻灯片
 */
public class SlideNewsEntity {

    private List<SlideNewItem> lists;

    public List<SlideNewItem> getLists() {
        return lists;
    }

    public void setLists(List<SlideNewItem> lists) {
        this.lists = lists;
    }

}
