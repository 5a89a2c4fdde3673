// Stand-in for the maker's utility library (com.cmstopcloud.librarys): AIDatabaseHelper, the
// SQLiteOpenHelper that the app's DatabaseHelper extends with its tables.
package com.cmstopcloud.librarys.sql;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public abstract class AIDatabaseHelper extends SQLiteOpenHelper {

    public AIDatabaseHelper(Context context, String dbName, int version) {
        super(context, dbName, null, version);
    }

    /** The library itself has no tables: subclasses add theirs after calling this. */
    @Override
    public void onCreate(SQLiteDatabase db) {
    }
}
