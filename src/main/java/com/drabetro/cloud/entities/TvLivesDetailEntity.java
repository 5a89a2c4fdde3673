/*
 * Holds one day's program list for a channel: the date as text and a list of ContentItem entries.
 * Each ContentItem carries a name, a start time string, a nested Video with one stream address,
 * and two independent boolean flags. Nothing here keeps either flag unique across the list.
 */
package com.drabetro.cloud.entities;

import java.util.List;

/**
 * 频道某一天（date）的节目单。
 */
public class TvLivesDetailEntity {

    private String date;
    private List<ContentItem> list;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public List<ContentItem> getList() {
        return list;
    }

    public void setList(List<ContentItem> list) {
        this.list = list;
    }

    /**
     * 一个节目；playing 表示正在直播，currentPlaying 标记播放器当前播放的节目。
     */
    public static class ContentItem {
        private String name;
        /**
         * time is a String, so ordering relies on list order or text comparison. Zero-padded
         * values such as "09:30" and "18:00" do sort correctly as text.
         */
        private String time;
        private Video video;
        private boolean playing;
        /**
         * currentPlaying is set per item like any other field, so moving the marker to a new item
         * means clearing it on the old one as well.
         */
        private boolean currentPlaying;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        /** 开播时间 HH:mm */
        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public Video getVideo() {
            return video;
        }

        public void setVideo(Video video) {
            this.video = video;
        }

        public boolean isPlaying() {
            return playing;
        }

        public void setPlaying(boolean playing) {
            this.playing = playing;
        }

        public boolean isCurrentPlaying() {
            return currentPlaying;
        }

        public void setCurrentPlaying(boolean currentPlaying) {
            this.currentPlaying = currentPlaying;
        }

        /**
         * sd 为标清地址
         */
        public static class Video {
            private String sd;

            public String getSd() {
                return sd;
            }

            public void setSd(String sd) {
                this.sd = sd;
            }
        }
    }

}
