/*
 * Carries the body of one report: its text plus three independent attachment lists, one each for
 * video, audio and images. Each attachment kind is a static nested class with its own fields, so
 * callers reach them as NewBrokeDetailInfo.VideoBroke and so on. Any of the three lists stays null
 * until its setter is called, so a report with no attachments of a kind may hold null rather than
 * an empty list.
 */
package com.drabetro.cloud.entities;

import java.util.List;

/**
 * 爆料内容：文字和视频、音频、图片附件。
 */
public class NewBrokeDetailInfo {

    private String text;
    private List<VideoBroke> video;
    private List<AuditBroke> audit;
    private List<ImageBroke> image;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public List<VideoBroke> getVideo() {
        return video;
    }

    public void setVideo(List<VideoBroke> video) {
        this.video = video;
    }

    public List<AuditBroke> getAudit() {
        return audit;
    }

    public void setAudit(List<AuditBroke> audit) {
        this.audit = audit;
    }

    public List<ImageBroke> getImage() {
        return image;
    }

    public void setImage(List<ImageBroke> image) {
        this.image = image;
    }

    /**
     * transcode 为 "1" 表示已转码可播放
     */
    public static class VideoBroke {
        private String video;
        private String thumb;
        /**
         * transcode is a String, not a boolean, so a readiness check compares text, for example
         * "1".equals(getTranscode()), which also stays false when transcode is null.
         */
        private String transcode;

        public String getVideo() {
            return video;
        }

        public void setVideo(String video) {
            this.video = video;
        }

        public String getThumb() {
            return thumb;
        }

        public void setThumb(String thumb) {
            this.thumb = thumb;
        }

        public String getTranscode() {
            return transcode;
        }

        public void setTranscode(String transcode) {
            this.transcode = transcode;
        }
    }

    /**
     * playtime 单位为秒
     */
    public static class AuditBroke {
        private String audio;
        private String transcode;
        /**
         * playtime is an int, so an unset value reads 0 rather than null.
         */
        private int playtime;

        public String getAudio() {
            return audio;
        }

        public void setAudio(String audio) {
            this.audio = audio;
        }

        public String getTranscode() {
            return transcode;
        }

        public void setTranscode(String transcode) {
            this.transcode = transcode;
        }

        public int getPlaytime() {
            return playtime;
        }

        public void setPlaytime(int playtime) {
            this.playtime = playtime;
        }
    }

    public static class ImageBroke {
        private String url;
        /**
         * width and height default to 0 when unset, so a caller computing an aspect ratio such as
         * 640/480 must guard against a zero height.
         */
        private int width;
        private int height;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public int getWidth() {
            return width;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public int getHeight() {
            return height;
        }

        public void setHeight(int height) {
            this.height = height;
        }
    }

}
