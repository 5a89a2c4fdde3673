/*
 * Constants only; one value travels with a login to route its result.
 */
package com.drabetro.cloud.listener;

/**
 * 登录来源: 登录成功后按此类型通知发起登录的页面
 */
public enum LoginType {
    LOGIN, JSSDK, REPLYCOMMENT, MYCOMMENT, ADDNEWSBROKE, MYNEWSBROKE, ADDCONSULT, MYCONSULT
}
