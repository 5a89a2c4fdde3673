/*
 * Defines the app's local SQLite schema of five tables (saved collections, cached news items,
 * slides, child menu entries and read markers) and creates all of them on a fresh database through
 * the base helper. On a version change it walks every version number from the old one to the new
 * one, inclusive, and applies that step's change. Step 1 adds the read-marker table, step 2 adds
 * the slides url column and step 3 adds the slides appid column.
 */
package com.drabetro.cloud.sql;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.cmstopcloud.librarys.sql.AIDatabaseHelper;
import com.cmstopcloud.librarys.sql.AIDbUtil;

public class DatabaseHelper extends AIDatabaseHelper {

    /**
     * Each of these strings is a full CREATE TABLE statement whose first column is an
     * autoincrement integer key. Each one is passed with its table name to createTableIfNotExist
     * in onCreate.
     */
    private String TAB_COLLECT = "create table collects("
            + "collectid INTEGER PRIMARY KEY AUTOINCREMENT,contentid int,appid int,title varchar,summary varchar,thumb varchar," +
            "images varchar,url varchar,palytime varchar,comments int,menuID int)";

    private String TAB_News = "create table news("
            + "newsid INTEGER PRIMARY KEY AUTOINCREMENT,title varchar,summary varchar,thumb varchar,appid int," +
            "comments int,contentid int,menuid int,images varchar,url varchar,palytime varchar)";

    private String TAB_Slides = "create table slides("
            + "slideid INTEGER PRIMARY KEY AUTOINCREMENT,title varchar,url varchar,thumb varchar,menuid int," +
            "contentid int,appid int)";

    private String TAB_MenuChild = "create table menuchilds("
            + "menuchildsid INTEGER PRIMARY KEY AUTOINCREMENT,menuid int,sort int,listid int,type varchar,name varchar,icon varchar," +
            "iconcolor varchar,parentid int,isuse int,title varchar,url varchar,appid varchar)";

    private String TAB_NEWS_READED = "create table newsReadedTable("
            + "readid INTEGER PRIMARY KEY AUTOINCREMENT,contentid varchar,readed int)";

    public DatabaseHelper(Context context, String dbname, int vision) {
        super(context, dbname, vision);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The base helper's own setup runs before the app tables are added.
        super.onCreate(db);
        AIDbUtil.createTableIfNotExist(db, TAB_COLLECT, "collects");
        AIDbUtil.createTableIfNotExist(db, TAB_News, "news");
        AIDbUtil.createTableIfNotExist(db, TAB_Slides, "slides");
        AIDbUtil.createTableIfNotExist(db, TAB_MenuChild, "menuchilds");
        AIDbUtil.createTableIfNotExist(db, TAB_NEWS_READED, "newsReadedTable");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Both bounds are inclusive, so the step for oldVersion itself runs as well. For example,
        // an upgrade from 2 to 4 runs j = 2 (add slides.url), then j = 3 (add slides.appid), then
        // j = 4, which falls to default and does nothing.
        for (int j = oldVersion; j <= newVersion; j++) {
            switch (j) {
                case 1:
                    AIDbUtil.createTableIfNotExist(db, TAB_NEWS_READED, "newsReadedTable");
                    break;
                case 2:
                    db.execSQL("ALTER TABLE slides ADD COLUMN url varchar");
                    break;
                case 3:
                    db.execSQL("ALTER TABLE slides ADD COLUMN appid varchar");
                    break;
                default:
                    break;
            }
        }
    }
}
