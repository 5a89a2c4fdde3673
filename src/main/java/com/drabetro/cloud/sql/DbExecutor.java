/*
 * Binds the generic executor to the one database file named by DB_NAME at schema version 4. It
 * builds the helper lazily on the first request and returns that same helper on later calls to
 * this executor.
 */
package com.drabetro.cloud.sql;

import android.content.Context;

import com.cmstopcloud.librarys.sql.AIDatabaseHelper;
import com.cmstopcloud.librarys.sql.AIDbExecutor;

public class DbExecutor<T> extends AIDbExecutor<T> {

    public static final String DB_NAME = "androidinject_db";

    private DatabaseHelper dbHelper = null;

    public DbExecutor(Context cxt) {
        super(cxt);
    }

    @Override
    public AIDatabaseHelper obtainDbHelper() {

        if (dbHelper == null) {

            dbHelper = new DatabaseHelper(context, DB_NAME, 4);

        }
        return dbHelper;
    }
}
