/*
 * Holds the list of live TV channels, each a TvLiveItem with display fields, a stream address, the
 * dates that have program lists, and an aspect ratio. TvLivesEntity itself is not Serializable
 * while TvLiveItem and Rate are. As a result, a single channel can be serialized on its own, but
 * the wrapper cannot.
 */
package com.drabetro.cloud.entities;

import java.io.Serializable;
import java.util.List;

/**
 * 电视直播频道列表（接口 stream）。
 */
public class TvLivesEntity {

    private List<TvLiveItem> list;

    public List<TvLiveItem> getList() {
        return list;
    }

    public void setList(List<TvLiveItem> list) {
        this.list = list;
    }

    /**
     * 一个频道；date 为可查节目单的日期，current_date 为今天在 date 中的下标。
     */
    public static class TvLiveItem implements Serializable {
        private int id;
        private String name;
        private String thumb;
        private String current_playlist;
        private String video;
        /**
         * date and current_date work as a pair: current_date indexes into date. With three entries
         * in date and current_date 1, the second entry is today. An index outside 0 to date.size()
         * - 1, or a null list, is not checked here.
         */
        private List<String> date;
        private int current_date;
        /**
         * has_playlist is a flag separate from date, so it can be false while date still holds
         * entries.
         */
        private boolean has_playlist;
        private Rate rate;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getThumb() {
            return thumb;
        }

        public void setThumb(String thumb) {
            this.thumb = thumb;
        }

        public String getCurrent_playlist() {
            return current_playlist;
        }

        public void setCurrent_playlist(String current_playlist) {
            this.current_playlist = current_playlist;
        }

        public String getVideo() {
            return video;
        }

        public void setVideo(String video) {
            this.video = video;
        }

        public List<String> getDate() {
            return date;
        }

        public void setDate(List<String> date) {
            this.date = date;
        }

        public int getCurrent_date() {
            return current_date;
        }

        public void setCurrent_date(int current_date) {
            this.current_date = current_date;
        }

        public boolean isHas_playlist() {
            return has_playlist;
        }

        public void setHas_playlist(boolean has_playlist) {
            this.has_playlist = has_playlist;
        }

        public Rate getRate() {
            return rate;
        }

        public void setRate(Rate rate) {
            this.rate = rate;
        }

        /**
         * 画面宽高比 x:y
         */
        public static class Rate implements Serializable {
            /**
             * x and y default to 0. A height computed as width * y / x, for example 1080 * 9 / 16
             * = 607 in integer division, needs a zero check on x first.
             */
            private int x;
            private int y;

            public int getX() {
                return x;
            }

            public void setX(int x) {
                this.x = x;
            }

            public int getY() {
                return y;
            }

            public void setY(int y) {
                this.y = y;
            }
        }
    }

}
