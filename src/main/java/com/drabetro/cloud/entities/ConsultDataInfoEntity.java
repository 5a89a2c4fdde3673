/*
 * Pairs a type string with an id, set at construction or through setters; nothing ties the two
 * together, so any combination can be built.
 */
package com.drabetro.cloud.entities;

/**
 * 发送问政时的附件项：图片为 id，音视频为 vid。
 */
public class ConsultDataInfoEntity {

    private String type;
    private String id;

    public ConsultDataInfoEntity() {
    }

    public ConsultDataInfoEntity(String type, String id) {
        this.type = type;
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

}
