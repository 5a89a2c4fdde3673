package com.drabetro.cloud.entities;

/**
 * 稿件详情；type 为 "upload" 时 video 是本地上传的视频。
 */
public class NewsDetailEntity {

    private String type;
    private String video;
    private String resource_url;
    private String content;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getVideo() {
        return video;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public String getResource_url() {
        return resource_url;
    }

    public void setResource_url(String resource_url) {
        this.resource_url = resource_url;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

}
