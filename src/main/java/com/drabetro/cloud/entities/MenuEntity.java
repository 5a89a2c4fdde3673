/*
 * Holds one top-level menu entry with its display fields and the list of child channels under it.
 * Instances are built either with the no-argument constructor and setters, or with the
 * three-argument constructor. That constructor sets only menuid, name and icon, leaving type, url,
 * iconcolor and childs null and haschild false.
 */
package com.drabetro.cloud.entities;

import java.io.Serializable;
import java.util.List;

/**
 * 一级菜单（首页 Tab）；childs 为其下的频道。
 */
public class MenuEntity implements Serializable {

    private int menuid;
    private String name;
    private String type;
    private String url;
    private String icon;
    private String iconcolor;
    /**
     * haschild is stored apart from childs, and nothing here keeps the two in step, so a true flag
     * can sit beside a null or empty list.
     */
    private boolean haschild;
    private List<MenuChildEntity> childs;

    public MenuEntity() {
    }

    public MenuEntity(int menuid, String name, String icon) {
        this.menuid = menuid;
        this.name = name;
        this.icon = icon;
    }

    public int getMenuid() {
        return menuid;
    }

    public void setMenuid(int menuid) {
        this.menuid = menuid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getIconcolor() {
        return iconcolor;
    }

    public void setIconcolor(String iconcolor) {
        this.iconcolor = iconcolor;
    }

    public boolean isHaschild() {
        return haschild;
    }

    public void setHaschild(boolean haschild) {
        this.haschild = haschild;
    }

    public List<MenuChildEntity> getChilds() {
        return childs;
    }

    public void setChilds(List<MenuChildEntity> childs) {
        this.childs = childs;
    }

}
