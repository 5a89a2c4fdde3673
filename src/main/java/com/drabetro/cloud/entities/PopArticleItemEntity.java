/*
 * Pairs a display name with two ints, id and code. The three-argument constructor fills them in
 * that order. The no-argument constructor leaves name null and both ints at 0.
 */
package com.drabetro.cloud.entities;

/**
 * 详情页“更多”弹窗的一项：名称、图标资源 id（getId）和操作编号 code。
 */
public class PopArticleItemEntity {

    private String name;
    private int id;
    private int code;

    public PopArticleItemEntity() {
    }

    public PopArticleItemEntity(String name, int id, int code) {
        this.name = name;
        this.id = id;
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

}
