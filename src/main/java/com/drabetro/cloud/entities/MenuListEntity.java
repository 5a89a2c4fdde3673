/*
 * Bundles one channel's data: a paged news list, its slides and a list of album items, each null
 * until set. The nested NewsList carries one page of items together with a next-page flag and a
 * total count.
 */
package com.drabetro.cloud.entities;

import java.util.List;

/**
 * 频道数据（接口 menudata）：新闻分页列表、幻灯片，直播专辑频道为 stream。
 */
public class MenuListEntity {

    private NewsList list;
    private SlideNewsEntity slide;
    private List<AlbumAVEntity> stream;

    public NewsList getList() {
        return list;
    }

    public void setList(NewsList list) {
        this.list = list;
    }

    public SlideNewsEntity getSlide() {
        return slide;
    }

    public void setSlide(SlideNewsEntity slide) {
        this.slide = slide;
    }

    public List<AlbumAVEntity> getStream() {
        return stream;
    }

    public void setStream(List<AlbumAVEntity> stream) {
        this.stream = stream;
    }

    public static class NewsList {
        /**
         * nextpage, total and the size of lists are each set on their own and none is computed
         * from the others; an unset nextpage reads false and an unset total reads 0.
         */
        private boolean nextpage;
        private int total;
        private List<NewItem> lists;

        public boolean isNextpage() {
            return nextpage;
        }

        public void setNextpage(boolean nextpage) {
            this.nextpage = nextpage;
        }

        public int getTotal() {
            return total;
        }

        public void setTotal(int total) {
            this.total = total;
        }

        public List<NewItem> getLists() {
            return lists;
        }

        public void setLists(List<NewItem> lists) {
            this.lists = lists;
        }
    }

}
