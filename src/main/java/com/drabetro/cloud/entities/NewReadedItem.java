/*
 * Records one read marker as its own table row keyed by readid. The two-argument constructor fills
 * contentid and readed but leaves readid at 0; the no-argument constructor leaves every field at
 * its default.
 */
package com.drabetro.cloud.entities;

import com.cmstopcloud.librarys.sql.Column;
import com.cmstopcloud.librarys.sql.PrimaryKey;
import com.cmstopcloud.librarys.sql.Table;

/**
 * 已读记录，存表 newsReadedTable；readed 为 1 表示已读。
 */
@Table(name = "newsReadedTable")
public class NewReadedItem {

    @PrimaryKey
    @Column(name = "readid")
    private int readid;
    /**
     * contentid, not readid, is what ties a record to a news item, since NewItem maps a column of
     * the same name.
     */
    @Column(name = "contentid")
    private String contentid;
    @Column(name = "readed")
    private int readed;

    public NewReadedItem() {
    }

    public NewReadedItem(String contentid, int readed) {
        this.contentid = contentid;
        this.readed = readed;
    }

    public int getReadid() {
        return readid;
    }

    public void setReadid(int readid) {
        this.readid = readid;
    }

    public String getContentid() {
        return contentid;
    }

    public void setContentid(String contentid) {
        this.contentid = contentid;
    }

    public int getReaded() {
        return readed;
    }

    public void setReaded(int readed) {
        this.readed = readed;
    }

}
