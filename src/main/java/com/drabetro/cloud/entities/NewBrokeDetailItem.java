/*
 * Describes one report in full: identifying and display strings, the report body in datainfo,
 * related news items in joininfo, and the handling result in reply. Every field is a String or a
 * reference, so anything the setters never touch stays null. This includes the nested datainfo and
 * reply objects, which must be checked before reading through them.
 */
package com.drabetro.cloud.entities;

import java.util.List;

/**
 * 爆料详情。
 */
public class NewBrokeDetailItem {

    private String reportid;
    private String title;
    private String url;
    private String thumb;
    /**
     * published is kept as plain text, so no date parsing or time zone handling happens in this
     * class.
     */
    private String published;
    private String author;
    private String location;
    private NewBrokeDetailInfo datainfo;
    /**
     * joininfo holds NewItem entries, the same type used for channel news lists. The getter hands
     * back the stored list itself, so edits made through it change this object.
     */
    private List<NewItem> joininfo;
    private Reply reply;

    public String getReportid() {
        return reportid;
    }

    public void setReportid(String reportid) {
        this.reportid = reportid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getPublished() {
        return published;
    }

    public void setPublished(String published) {
        this.published = published;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public NewBrokeDetailInfo getDatainfo() {
        return datainfo;
    }

    public void setDatainfo(NewBrokeDetailInfo datainfo) {
        this.datainfo = datainfo;
    }

    public List<NewItem> getJoininfo() {
        return joininfo;
    }

    public void setJoininfo(List<NewItem> joininfo) {
        this.joininfo = joininfo;
    }

    public Reply getReply() {
        return reply;
    }

    public void setReply(Reply reply) {
        this.reply = reply;
    }

    /**
     * 处理结果
     */
    public static class Reply {
        /**
         * status, replied and message are separate Strings with no checks between them, so a
         * status can be present without a message, or the reverse.
         */
        private String status;
        private String replied;
        private String message;

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getReplied() {
            return replied;
        }

        public void setReplied(String replied) {
            this.replied = replied;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }
    }

}
