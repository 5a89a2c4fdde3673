/*
 * Holds a status and a list of images, each with a creation time, a size, a URL and a location
 * object of the JSLocation type from JsSdkLocationEntity.
 */
package com.drabetro.cloud.entities;

import java.util.List;

/**
 * photoSelect 的结果；status 为 complete 或 failed
 */
public class JsSdkPictureEntity {

    private String status;
    private List<Imgs> imgs;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public List<Imgs> getImgs() {
        return imgs;
    }

    public void setImgs(List<Imgs> imgs) {
        this.imgs = imgs;
    }

    /**
     * 一张已上传的图片；createAt 为毫秒时间，size 为文件大小
     */
    public static class Imgs {
        /**
         * A long holds millisecond times; an int tops out at 2,147,483,647 ms, about 24.8 days,
         * and would overflow for real timestamps.
         */
        private long createAt;
        /**
         * A double, so fractional sizes are kept; this class does not fix the unit.
         */
        private double size;
        private String url;
        /**
         * Null unless set; when present, its coordinates fall back to 0.0 if they were never
         * filled.
         */
        private JsSdkLocationEntity.JSLocation location;

        public long getCreateAt() {
            return createAt;
        }

        public void setCreateAt(long createAt) {
            this.createAt = createAt;
        }

        public double getSize() {
            return size;
        }

        public void setSize(double size) {
            this.size = size;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public JsSdkLocationEntity.JSLocation getLocation() {
            return location;
        }

        public void setLocation(JsSdkLocationEntity.JSLocation location) {
            this.location = location;
        }
    }

}
