/*
 * Couples a login type with a success flag, both set by the only constructor but left as public
 * writable fields.
 */
package com.drabetro.cloud.entities;

import com.drabetro.cloud.listener.LoginType;

/**
 * 登录结束时经 EventBus 发出的事件。
 */
public class LoginAccountEntity {

    public LoginType loginType;
    public boolean isSuccess;

    public LoginAccountEntity(LoginType loginType, boolean isSuccess) {
        this.loginType = loginType;
        this.isSuccess = isSuccess;
    }

}
