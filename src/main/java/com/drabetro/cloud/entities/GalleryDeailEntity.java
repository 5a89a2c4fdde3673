/*
 * Holds a gallery's title and URL plus a list of images, each with its own URL and note text;
 * every value starts null and is only stored and returned.
 */
package com.drabetro.cloud.entities;

import java.util.List;

/**
 * 组图详情（接口 gallery）：各张图片及其说明。
 */
public class GalleryDeailEntity {

    private String title;
    private String url;
    /**
     * Images keep the order of the list they were given in; the field is null, not empty, when
     * never set.
     */
    private List<GalleryImage> images;

    public static class GalleryImage {
        private String url;
        private String note;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getNote() {
            return note;
        }

        public void setNote(String note) {
            this.note = note;
        }
    }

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

    public List<GalleryImage> getImages() {
        return images;
    }

    public void setImages(List<GalleryImage> images) {
        this.images = images;
    }
}
