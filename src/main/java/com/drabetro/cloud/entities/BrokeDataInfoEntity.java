/*
 * Attachment item: type names the kind, and data is either an image entity or a string, depending
 * on which constructor was used.
 */
package com.drabetro.cloud.entities;

/**
 * 发送爆料时的附件项：图片的 data 为 BrokeImageDataEntity，音视频的 data 为 vid。
 */
public class BrokeDataInfoEntity {

    private String type;
    /**
     * Typed as Object so either constructor's value fits; readers check type before casting.
     */
    private Object data;

    public BrokeDataInfoEntity() {
    }

    public BrokeDataInfoEntity(String type, BrokeImageDataEntity data) {
        this.type = type;
        this.data = data;
    }

    public BrokeDataInfoEntity(String type, String data) {
        this.type = type;
        this.data = data;
    }

    public String getType() {
        return type;
    }

    public Object getData() {
        return data;
    }

}
