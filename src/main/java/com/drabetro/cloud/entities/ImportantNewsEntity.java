/*
 * Models one page of notices: a list of items, a total count and a flag saying whether another
 * page exists. Each item holds a content id, a read mark, an app id, a title, a summary, a
 * thumbnail, a URL and a publish time. Nothing here merges pages or keeps total equal to the list
 * size.
 */
package com.drabetro.cloud.entities;

import java.util.List;

/**
 * 重要通知（接口 pushlog）。
 */
public class ImportantNewsEntity {

    private List<ImportantNews> list;
    /**
     * Defaults to 0 when not set, which looks the same as a real count of zero.
     */
    private int total;
    /**
     * Defaults to false, so a response without the flag reads as having no further page.
     */
    private boolean nextpage;

    public List<ImportantNews> getList() {
        return list;
    }

    public void setList(List<ImportantNews> list) {
        this.list = list;
    }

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

    /**
     * 一条重要通知；isReaded 只在内存中标记已读（1）。
     */
    public static class ImportantNews {
        private String contentid;
        /**
         * An int, not a boolean; it starts at 0 and any other value is stored unchanged.
         */
        private int isReaded;
        /**
         * Held as an int here while MenuChildEntity keeps its appid as a String, so comparing the
         * two needs a conversion.
         */
        private int appid;
        private String title;
        private String summary;
        private String thumb;
        private String url;
        private String published;

        public String getContentid() {
            return contentid;
        }

        public void setContentid(String contentid) {
            this.contentid = contentid;
        }

        public int getIsReaded() {
            return isReaded;
        }

        public void setIsReaded(int isReaded) {
            this.isReaded = isReaded;
        }
    
        public int getAppid() {
            return appid;
        }

        public void setAppid(int appid) {
            this.appid = appid;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getSummary() {
            return summary;
        }

        public void setSummary(String summary) {
            this.summary = summary;
        }

        public String getThumb() {
            return thumb;
        }

        public void setThumb(String thumb) {
            this.thumb = thumb;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getPublished() {
            return published;
        }

        public void setPublished(String published) {
            this.published = published;
        }
    }

}
