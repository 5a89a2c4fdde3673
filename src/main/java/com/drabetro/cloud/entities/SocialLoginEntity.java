/*
 * Holds a login result as a message String and an AccountEntity; both stay null until set, so info
 * must be checked before use.
 */
package com.drabetro.cloud.entities;

/**
 * 第三方登录的返回：message 为 "success" 时 info 即登录后的账号。
 */
public class SocialLoginEntity {

    private String message;
    private AccountEntity info;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public AccountEntity getInfo() {
        return info;
    }

    public void setInfo(AccountEntity info) {
        this.info = info;
    }

}
