/*
 * Serves both as a parsed news-list entry and as a row of the local news table, with each
 * annotated field tied to the column named in its @Column. thumbs and isReaded carry no @Column,
 * while images holds the same pictures as one joined string. Code that saves or loads rows
 * therefore has to keep thumbs and images in step itself. isReaded defaults to 0 for any instance
 * where it was never set.
 */
package com.drabetro.cloud.entities;

import com.cmstopcloud.librarys.sql.Column;
import com.cmstopcloud.librarys.sql.Id;
import com.cmstopcloud.librarys.sql.PrimaryKey;
import com.cmstopcloud.librarys.sql.Table;

import java.io.Serializable;
import java.util.List;

/**
 * 新闻列表条目，按频道（menuID）缓存在表 news 中，按 menuID 整体删除（@Id）。
 * thumbs 存表时以 "$" 连成 images；isReaded 只在内存中标记已读（1）。
 */
@Table(name = "news")
public class NewItem implements Serializable {

    @PrimaryKey
    @Column(name = "newsid")
    private int newsid;
    @Column(name = "contentid")
    private String contentid;
    @Column(name = "appid")
    private int appid;
    @Column(name = "title")
    private String title;
    @Column(name = "summary")
    private String summary;
    @Column(name = "thumb")
    private String thumb;
    private List<String> thumbs;
    @Column(name = "images")
    private String images;
    @Column(name = "url")
    private String url;
    /**
     * The misspelled name palytime is used for both the field and its column, so renaming only one
     * of them would stop stored rows from lining up with this field.
     */
    @Column(name = "palytime")
    private String palytime;
    @Column(name = "comments")
    private int comments;
    @Id
    @Column(name = "menuid")
    private int menuID;
    private int isReaded;

    public int getNewsid() {
        return newsid;
    }

    public void setNewsid(int newsid) {
        this.newsid = newsid;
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

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public List<String> getThumbs() {
        return thumbs;
    }

    public void setThumbs(List<String> thumbs) {
        this.thumbs = thumbs;
    }

    public String getImages() {
        return images;
    }

    public void setImages(String images) {
        this.images = images;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPalytime() {
        return palytime;
    }

    public void setPalytime(String palytime) {
        this.palytime = palytime;
    }

    public int getComments() {
        return comments;
    }

    public void setComments(int comments) {
        this.comments = comments;
    }

    public int getMenuID() {
        return menuID;
    }

    public void setMenuID(int menuID) {
        this.menuID = menuID;
    }

    public int getIsReaded() {
        return isReaded;
    }

    public void setIsReaded(int isReaded) {
        this.isReaded = isReaded;
    }

}
