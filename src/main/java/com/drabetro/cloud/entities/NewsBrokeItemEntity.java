/*
 * Holds one page of report or inquiry items with a total count and a next-page flag. The two lists
 * are separate fields of the same element type, so a reader must check whichever one the source
 * fills, and the other may be null.
 */
package com.drabetro.cloud.entities;

import java.util.List;

/**
 * 爆料、问政分页列表：爆料的条目在 list，问政的条目在 data。
 */
public class NewsBrokeItemEntity {

    private int total;
    private boolean nextpage;
    private List<NewBrokeItem> list;
    private List<NewBrokeItem> data;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public boolean isNextpage() {
        return nextpage;
    }

    public void setNextpage(boolean nextpage) {
        this.nextpage = nextpage;
    }

    public List<NewBrokeItem> getList() {
        return list;
    }

    public void setList(List<NewBrokeItem> list) {
        this.list = list;
    }

    public List<NewBrokeItem> getData() {
        return data;
    }

    public void setData(List<NewBrokeItem> data) {
        this.data = data;
    }

}
