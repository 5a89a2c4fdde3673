/*
 * Serializable user profile, which is what lets it travel as an Intent extra. Every field is a
 * String, including gender and birthday, and holds whatever format the stored JSON has.
 */
package com.drabetro.cloud.entities;

import java.io.Serializable;

/**
 * 用户信息（偏好 account_info 中存的 JSON），经 Intent 的 "accountEntity" 传递。
 */
public class AccountEntity implements Serializable {

    /**
     * The member id is kept as a string; nothing here validates or parses it.
     */
    private String memberid;
    private String nickname;
    private String thumb;
    private String gender;
    private String mobile;
    private String birthday;

    public String getMemberid() {
        return memberid;
    }

    public void setMemberid(String memberid) {
        this.memberid = memberid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

}
