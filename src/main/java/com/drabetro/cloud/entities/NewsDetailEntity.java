/*
 * Holds one article's detail: display text fields plus its video data. A single video address sits
 * in video, while videos lists alternative qualities, each a VideoQuality pairing an int quality
 * with its URL. A player choosing a stream has to pick between these two sources itself; this
 * class does not merge them.
 */
package com.drabetro.cloud.entities;

import java.util.List;

/**
 * 稿件详情；type 为 "upload" 时 video 是本地上传的视频。
 */
public class NewsDetailEntity {

    /**
     * type is a String, so checks are written as "upload".equals(getType()), which stays false
     * when type is null.
     */
    private String type;
    private String video;
    /**
     * resource_url is kept apart from url; the class stores both and never derives one from the
     * other.
     */
    private String resource_url;
    private String content;
    private String title;
    private String source;
    private String published;
    private String url;
    private String thumb;
    /** 视频的各清晰度（有多个时可切换），quality 为 0 流畅、1 标清、2 高清、3 超清 */
    private List<VideoQuality> videos;

    /**
     * VideoQuality is a static nested class, so instances exist without an outer NewsDetailEntity.
     * The list keeps whatever order the setter received and is not sorted by quality here.
     */
    public static class VideoQuality {
        private int quality;
        private String url;

        public int getQuality() {
            return quality;
        }

        public void setQuality(int quality) {
            this.quality = quality;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }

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

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getPublished() {
        return published;
    }

    public void setPublished(String published) {
        this.published = published;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public List<VideoQuality> getVideos() {
        return videos;
    }

    public void setVideos(List<VideoQuality> videos) {
        this.videos = videos;
    }

}
