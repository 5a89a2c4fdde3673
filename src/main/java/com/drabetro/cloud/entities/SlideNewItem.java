/*
 * Serves both as a slide entry and as a row of the local slides table, with every field tied to a
 * column. Its layout mirrors NewItem: slideid is the @PrimaryKey, contentid and appid name the
 * target, and menuid is marked @Id to tie the row to its channel.
 */
package com.drabetro.cloud.entities;

import com.cmstopcloud.librarys.sql.Column;
import com.cmstopcloud.librarys.sql.Id;
import com.cmstopcloud.librarys.sql.PrimaryKey;
import com.cmstopcloud.librarys.sql.Table;

import java.io.Serializable;

/**
 * 频道的幻灯片条目，按频道（menuID）缓存在表 slides 中，按 menuID 整体删除（@Id）。
 */
@Table(name = "slides")
public class SlideNewItem implements Serializable {

    /**
     * slideid is an int primary key, so a slide whose id was never set reads 0, and two such
     * slides would share that key value.
     */
    @PrimaryKey
    @Column(name = "slideid")
    private int slideid;
    @Column(name = "contentid")
    private String contentid;
    @Column(name = "appid")
    private int appid;
    @Column(name = "title")
    private String title;
    @Column(name = "thumb")
    private String thumb;
    @Column(name = "url")
    private String url;
    /**
     * Unlike slideid, menuID is not unique: every slide of one channel carries the same value.
     */
    @Id
    @Column(name = "menuid")
    private int menuID;

    public int getSlideid() {
        return slideid;
    }

    public void setSlideid(int slideid) {
        this.slideid = slideid;
    }

    public String getContentid() {
        return contentid;
    }

    public void setContentid(String contentid) {
        this.contentid = contentid;
    }

    public int getAppid() {
        return appid;
    }

    public void setAppid(int appid) {
        this.appid = appid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getMenuID() {
        return menuID;
    }

    public void setMenuID(int menuID) {
        this.menuID = menuID;
    }

}
