/*
 * Holds four independent settings Strings for the report and inquiry screens, each null until its
 * setter runs. notify_info and notice are stored apart, and nothing here ties one to the other.
 * Because every field is a String, the whole object can be written with Java serialization.
 */
package com.drabetro.cloud.entities;

import java.io.Serializable;

/**
 * 爆料、问政设置：热线电话、头图、须知链接（notify_info）和须知 HTML（notice）。
 */
public class NewsBrokeSettingItem implements Serializable {

    private String phone;
    private String banner;
    private String notify_info;
    private String notice;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getBanner() {
        return banner;
    }

    public void setBanner(String banner) {
        this.banner = banner;
    }

    public String getNotify_info() {
        return notify_info;
    }

    public void setNotify_info(String notify_info) {
        this.notify_info = notify_info;
    }

    public String getNotice() {
        return notice;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }

}
