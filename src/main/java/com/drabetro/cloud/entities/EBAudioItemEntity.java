/*
 * Carries a url and a name set by the only constructor; both fields stay public and writable.
 */
package com.drabetro.cloud.entities;

/**
 * 要播放的音频：地址和名称（直播条目里是时长字符串）。
 */
public class EBAudioItemEntity {

    public String url;
    public String name;

    public EBAudioItemEntity(String url, String name) {
        this.url = url;
        this.name = name;
    }

}
