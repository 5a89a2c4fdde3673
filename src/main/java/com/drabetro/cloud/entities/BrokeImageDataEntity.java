/*
 * Holds one image attachment as an id and a URL; it can be built empty and filled through setters,
 * or given both values at once.
 */
package com.drabetro.cloud.entities;

/**
 * 爆料附件中的图片
 */
public class BrokeImageDataEntity {

    private String id;
    private String url;

    public BrokeImageDataEntity() {
    }

    public BrokeImageDataEntity(String id, String url) {
        this.id = id;
        this.url = url;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

}
