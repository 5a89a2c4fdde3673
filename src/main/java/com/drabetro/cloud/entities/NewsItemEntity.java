/*
 * Carries a list of news items together with a position in it. Nothing here checks that the
 * position lies between 0 and lists.size() - 1, or that lists is non-null.
 */
package com.drabetro.cloud.entities;

import java.io.Serializable;
import java.util.List;

/**
 * 进入详情时传递的新闻列表（Bundle 的 "entity"）及当前位置。
 */
public class NewsItemEntity implements Serializable {

    private int position;
    private List<NewItem> lists;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public List<NewItem> getLists() {
        return lists;
    }

    public void setLists(List<NewItem> lists) {
        this.lists = lists;
    }

}
