/*
 * Represents one row of a report or inquiry list as plain String fields with getters and setters,
 * and implements Serializable. No serialVersionUID is declared, so Java derives one from the class
 * shape, and any field change makes earlier serialized copies unreadable.
 */
package com.drabetro.cloud.entities;

import java.io.Serializable;

/**
 * 爆料、问政列表条目（爆料用 reportid，问政用 cid）；status 为处理状态，type 为 1-4（3 音频，4 视频）。
 */
public class NewBrokeItem implements Serializable {

    /**
     * Nothing here ensures that only one of reportid and cid is set, so a caller choosing the id
     * must know which list the item came from.
     */
    private String reportid;
    private String cid;
    private String title;
    private String thumb;
    /**
     * type, status and pv are Strings even when they hold numbers, so comparisons must be textual,
     * for example "4".equals(getType()).
     */
    private String type;
    private String status;
    private String pv;
    private String published;

    public String getReportid() {
        return reportid;
    }

    public void setReportid(String reportid) {
        this.reportid = reportid;
    }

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

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getPv() {
        return pv;
    }

    public void setPv(String pv) {
        this.pv = pv;
    }

    public String getPublished() {
        return published;
    }

    public void setPublished(String published) {
        this.published = published;
    }

}
