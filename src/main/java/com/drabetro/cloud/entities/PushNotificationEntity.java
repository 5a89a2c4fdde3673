/*
 * Holds one push message as a content id, a modelid and the message text, and implements
 * Serializable so it can be passed as one object. modelid is an int and reads 0 when never set.
 */
package com.drabetro.cloud.entities;

import java.io.Serializable;

/**
 * 推送消息；modelid 为稿件类型（appid），contentid 为稿件 id。
 */
public class PushNotificationEntity implements Serializable {

    private String contentid;
    private int modelid;
    private String content;

    public String getContentid() {
        return contentid;
    }

    public void setContentid(String contentid) {
        this.contentid = contentid;
    }

    public int getModelid() {
        return modelid;
    }

    public void setModelid(int modelid) {
        this.modelid = modelid;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

}
