/*
 * Holds one selectable item as an icon resource id, a display name and an index, set through the
 * constructor or the public fields.
 */
package com.drabetro.cloud.entities;

/**
 * 爆料类型选择的一项：图标资源、名称和类型下标；适配器直接读字段。
 */
public class BrokenSelectEntity {

    public int ivSourceID;
    public String strName;
    public int indexType;

    public BrokenSelectEntity() {
    }

    public BrokenSelectEntity(int ivSourceID, String strName, int indexType) {
        this.ivSourceID = ivSourceID;
        this.strName = strName;
        this.indexType = indexType;
    }

}
