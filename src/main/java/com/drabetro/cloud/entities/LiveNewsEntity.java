/*
 * Models a live feed: a header of title, URL, start time and end time strings, and a list of
 * entries. Each entry has a presenter, a time string, text, a list of images, a video, an audio
 * clip, and like and share counts. Every field is set and read through plain accessors with no
 * parsing, so times stay as text and any object or list may be null when absent.
 */
package com.drabetro.cloud.entities;

import java.util.List;

/**
 * 图文直播（接口 live）。
 */
public class LiveNewsEntity {

    private String title;
    private String url;
    /**
     * Start and end times are strings, so any ordering or duration check needs the caller to parse
     * them.
     */
    private String starttime;
    private String endtime;
    /**
     * Entries keep the order of the supplied list; nothing here sorts them by datetime.
     */
    private List<LiveItemEntity> list;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getStarttime() {
        return starttime;
    }

    public void setStarttime(String starttime) {
        this.starttime = starttime;
    }

    public String getEndtime() {
        return endtime;
    }

    public void setEndtime(String endtime) {
        this.endtime = endtime;
    }

    public List<LiveItemEntity> getList() {
        return list;
    }

    public void setList(List<LiveItemEntity> list) {
        this.list = list;
    }

    /**
     * 一条直播内容
     */
    public static class LiveItemEntity {
        /**
         * Null when an entry has no presenter data, so check it before reading its fields.
         */
        private Member member;
        private String datetime;
        private String text;
        /**
         * A list of single-URL wrappers rather than plain strings, so each image is reached as
         * getImages().get(i).getUrl().
         */
        private List<ImageEntity> images;
        /**
         * Video and audio are separate single fields, so an entry can carry both, one or neither,
         * but never more than one of each.
         */
        private Video video;
        private Audio audio;
        /**
         * Counts are ints that default to 0, so a missing count and a real zero look the same.
         */
        private int digg;
        private int share;

        public Member getMember() {
            return member;
        }

        public void setMember(Member member) {
            this.member = member;
        }

        public String getDatetime() {
            return datetime;
        }

        public void setDatetime(String datetime) {
            this.datetime = datetime;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public List<ImageEntity> getImages() {
            return images;
        }

        public void setImages(List<ImageEntity> images) {
            this.images = images;
        }

        public Video getVideo() {
            return video;
        }

        public void setVideo(Video video) {
            this.video = video;
        }

        public Audio getAudio() {
            return audio;
        }

        public void setAudio(Audio audio) {
            this.audio = audio;
        }

        public int getDigg() {
            return digg;
        }

        public void setDigg(int digg) {
            this.digg = digg;
        }

        public int getShare() {
            return share;
        }

        public void setShare(int share) {
            this.share = share;
        }

        /**
         * 主持人
         */
        public static class Member {
            private String avatar;
            private String name;
            /**
             * Stored beside name as a separate label string; nothing here ties it to a fixed set
             * of values.
             */
            private String type_name;

            public String getAvatar() {
                return avatar;
            }

            public void setAvatar(String avatar) {
                this.avatar = avatar;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getType_name() {
                return type_name;
            }

            public void setType_name(String type_name) {
                this.type_name = type_name;
            }
        }

        /**
         * Wraps one URL and carries no width, height or other image data.
         */
        public static class ImageEntity {
            private String url;

            public String getUrl() {
                return url;
            }

            public void setUrl(String url) {
                this.url = url;
            }
        }

        /**
         * duration 单位为秒
         */
        public static class Video {
            private String url;
            /**
             * An int count of seconds, so 90 means one minute thirty; turning it into display text
             * is left to the caller.
             */
            private int duration;
            /**
             * The thumbnail is a URL string separate from the video URL and may be null.
             */
            private String thumb;

            public String getUrl() {
                return url;
            }

            public void setUrl(String url) {
                this.url = url;
            }

            public int getDuration() {
                return duration;
            }

            public void setDuration(int duration) {
                this.duration = duration;
            }

            public String getThumb() {
                return thumb;
            }

            public void setThumb(String thumb) {
                this.thumb = thumb;
            }
        }

        /**
         * duration 单位为秒
         */
        public static class Audio {
            private String url;
            /**
             * The same int seconds as Video.duration, for example 3600 for an hour-long clip; 0
             * can also mean the value was never set.
             */
            private int duration;

            public String getUrl() {
                return url;
            }

            public void setUrl(String url) {
                this.url = url;
            }

            public int getDuration() {
                return duration;
            }

            public void setDuration(int duration) {
                this.duration = duration;
            }
        }
    }

}
