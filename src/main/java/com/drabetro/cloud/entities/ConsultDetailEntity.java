/*
 * Holds the detail of one consultation: flat string fields for identity, title, time, status,
 * author, member, department, type and closing state, plus a nested info object and a list of
 * replies. Every field starts as null, and nothing here parses or validates a value, so any
 * reading of status or the closing flag happens in callers.
 */
package com.drabetro.cloud.entities;

import java.util.List;

/**
 * 问政详情（ConsultDetailItemListInterface 的返回数据）：内容与附件在 datainfo，部门回复在 reply；
 * memberid 为提问人，isclose 为 "1" 表示已关闭。
 */
public class ConsultDetailEntity {

    private String cid;
    private String title;
    private String published;
    private String status;
    private String author;
    private String memberid;
    private String department;
    private String typename;
    /**
     * Kept as a string rather than a boolean, so a missing value stays null and callers must
     * compare text instead of testing a flag.
     */
    private String isclose;
    /**
     * Nested object of type NewBrokeDetailInfo, null unless set, so callers must check it before
     * reading through it.
     */
    private NewBrokeDetailInfo datainfo;
    /**
     * May be null or empty when there are no replies; entries keep the order of the list they were
     * given in.
     */
    private List<Reply> reply;

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPublished() {
        return published;
    }

    public void setPublished(String published) {
        this.published = published;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getMemberid() {
        return memberid;
    }

    public void setMemberid(String memberid) {
        this.memberid = memberid;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getTypename() {
        return typename;
    }

    public void setTypename(String typename) {
        this.typename = typename;
    }

    public String getIsclose() {
        return isclose;
    }

    public void setIsclose(String isclose) {
        this.isclose = isclose;
    }

    public NewBrokeDetailInfo getDatainfo() {
        return datainfo;
    }

    public void setDatainfo(NewBrokeDetailInfo datainfo) {
        this.datainfo = datainfo;
    }

    public List<Reply> getReply() {
        return reply;
    }

    public void setReply(List<Reply> reply) {
        this.reply = reply;
    }

    /**
     * 一条部门回复
     */
    public static class Reply {
        /**
         * Each reply keeps its own department, which is a separate value from the question's
         * department field, alongside the message text and a replied-time string.
         */
        private String department;
        private String message;
        private String replied;

        public String getDepartment() {
            return department;
        }

        public void setDepartment(String department) {
            this.department = department;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public String getReplied() {
            return replied;
        }

        public void setReplied(String replied) {
            this.replied = replied;
        }
    }

}
