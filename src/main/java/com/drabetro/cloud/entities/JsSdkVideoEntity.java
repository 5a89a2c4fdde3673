/*
 * Holds a video result as a status, a duration, an id, a URL and a thumbnail string.
 */
package com.drabetro.cloud.entities;

/**
 * videoSelect 的结果；status 为 complete 或 failed，thumb 为 base64 缩略图
 */
public class JsSdkVideoEntity {

    private String status;
    /**
     * A long here while JsSdkAudioEntity uses an int for its duration; this class does not fix the
     * unit.
     */
    private long videoDuration;
    private String videoId;
    private String videoUrl;
    /**
     * Kept as a single String, so an encoded image is held whole in memory with the rest of the
     * object.
     */
    private String thumb;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public long getVideoDuration() {
        return videoDuration;
    }

    public void setVideoDuration(long videoDuration) {
        this.videoDuration = videoDuration;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

}
