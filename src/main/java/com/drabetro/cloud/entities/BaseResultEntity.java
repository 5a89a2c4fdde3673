/*
 * Response wrapper with a success flag and a nested Data. common holds a further JSON string that
 * callers parse a second time, and either Data field stays null unless it is set.
 */
package com.drabetro.cloud.entities;

/**
 * 通用返回：state 与 data；上传接口的结果在 data.common（FileEntity 的 JSON）或 data.editthumb。
 */
public class BaseResultEntity {

    /**
     * Java's default false until it is set.
     */
    private boolean state;
    private Data data;

    public boolean isState() {
        return state;
    }

    public void setState(boolean state) {
        this.state = state;
    }

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data {
        private String common;
        private String editthumb;

        public String getCommon() {
            return common;
        }

        public void setCommon(String common) {
            this.common = common;
        }

        public String getEditthumb() {
            return editthumb;
        }

        public void setEditthumb(String editthumb) {
            this.editthumb = editthumb;
        }
    }

}
