/*
 * Holds the answer to the update request: an integer version, a download url and a description
 * text, which requestVersionUpdate parses from the update module's data.
 */
package com.drabetro.cloud.entities;

/**
 * 版本更新（接口 app）：version 大于本机 versionCode 时提示下载 url。
 */
public class UpdateAppEntity {
    private int version;
    private String url;
    private String description;

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
