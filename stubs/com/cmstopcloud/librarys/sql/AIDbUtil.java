// Stand-in for the maker's utility library (com.cmstopcloud.librarys): AIDbUtil creates a table
// when the database does not have it yet.
package com.cmstopcloud.librarys.sql;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class AIDbUtil {

    /** Runs createSql unless sqlite_master already lists tableName. */
    public static void createTableIfNotExist(SQLiteDatabase db, String createSql, String tableName) {
        Cursor cursor = db.rawQuery("select count(*) from sqlite_master where type = 'table' and name = ?",
                new String[]{tableName});
        try {
            if (cursor.moveToFirst() && cursor.getInt(0) > 0) {
                return;
            }
        } finally {
            cursor.close();
        }
        db.execSQL(createSql);
    }
}
