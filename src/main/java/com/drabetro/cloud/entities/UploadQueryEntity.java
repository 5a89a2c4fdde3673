/*
 * Carries the single state string that the uploadquery request parses from its module's data.
 */
package com.drabetro.cloud.entities;

/**
 * 转码状态查询（接口 uploadquery）
 */
public class UploadQueryEntity {

    private String state;

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

}
