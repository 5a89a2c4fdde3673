/*
 * Holds a cid and a name as plain strings, filled through the two-argument constructor or the
 * setters, with no checking of either value.
 */
package com.drabetro.cloud.entities;

/**
 * 问政的部门或类型
 */
public class DeptTypeEntity {

    private String cid;
    private String name;

    public DeptTypeEntity() {
    }

    public DeptTypeEntity(String cid, String name) {
        this.cid = cid;
        this.name = name;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

}
