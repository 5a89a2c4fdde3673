/*
 * Holds a single avatar URL string, which stays null until setThumb is called.
 */
package com.drabetro.cloud.entities;

/**
 * FileUploadClient.uploadAccountThumb 的结果（data.editthumb）：新头像地址。
 */
public class ThumbEntity {

    private String thumb;

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }
}
