/*
 * Maps one channel row to a database table through the Table, Column and PrimaryKey annotations,
 * with each field bound to a column of the same name. The class also implements Serializable, so a
 * whole row can go through Java serialization.
 */
package com.drabetro.cloud.entities;

import com.cmstopcloud.librarys.sql.Column;
import com.cmstopcloud.librarys.sql.PrimaryKey;
import com.cmstopcloud.librarys.sql.Table;

import java.io.Serializable;

/**
 * 频道（二级菜单），存表 menuchilds；isuse 为 0 表示已选用，-1 表示未选用。
 */
@Table(name = "menuchilds")
public class MenuChildEntity implements Serializable {

    /**
     * menuchildsid is the primary key, so two objects with the same id stand for the same row.
     */
    @PrimaryKey
    @Column(name = "menuchildsid")
    private int menuchildsid;
    /**
     * Links the channel to a menu by id; no foreign key is declared here.
     */
    @Column(name = "menuid")
    private int menuid;
    /**
     * Holds the order as an int; whether lower or higher values come first depends on the query
     * that reads it.
     */
    @Column(name = "sort")
    private int sort;
    @Column(name = "listid")
    private int listid;
    /**
     * Free text; this class does not restrict its values.
     */
    @Column(name = "type")
    private String type;
    @Column(name = "name")
    private String name;
    @Column(name = "icon")
    private String icon;
    /**
     * The colour is kept as a string, exactly as stored, and is not parsed into a colour value
     * here.
     */
    @Column(name = "iconcolor")
    private String iconcolor;
    @Column(name = "parentid")
    private int parentid;
    /**
     * An int flag whose two states are 0 and -1; a new object defaults to 0 and so counts as
     * selected until set otherwise.
     */
    @Column(name = "isuse")
    private int isuse;
    @Column(name = "title")
    private String title;
    @Column(name = "url")
    private String url;
    @Column(name = "appid")
    private String appid;

    public int getMenuchildsid() {
        return menuchildsid;
    }

    public void setMenuchildsid(int menuchildsid) {
        this.menuchildsid = menuchildsid;
    }

    public int getMenuid() {
        return menuid;
    }

    public void setMenuid(int menuid) {
        this.menuid = menuid;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public int getListid() {
        return listid;
    }

    public void setListid(int listid) {
        this.listid = listid;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public int getParentid() {
        return parentid;
    }

    public void setParentid(int parentid) {
        this.parentid = parentid;
    }

    public int getIsuse() {
        return isuse;
    }

    public void setIsuse(int isuse) {
        this.isuse = isuse;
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

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

}
