/*
 * Forwards save, query, update and delete requests to whichever executor the caller passes in.
 * Each method prints and swallows any exception instead of throwing it. Every instance method is
 * synchronized, so calls on the shared instance from intance() run one at a time. Queries build
 * their SQL as "select * from " plus the table name plus the caller's where clause. That clause
 * must therefore be empty or begin with a space.
 */
package com.drabetro.cloud.sql;

import android.content.Context;

import com.cmstopcloud.librarys.sql.AIDbExecutor;

import java.util.List;

public class SqlManager {
    public static SqlManager sqlManager = null;

    public SqlManager(Context context) {
    }

    public static synchronized SqlManager intance(Context context) {

        // The context argument must not be null. It is replaced by the application context before
        // the check, and the constructor does not keep it.
        context = context.getApplicationContext();
        if (sqlManager == null) {
            synchronized (context) {
                if (sqlManager == null) {
                    sqlManager = new SqlManager(context);
                }
            }
        }
        return sqlManager;

    }

    /**
     * @ Storage
     */
    public synchronized <T> void sqlSaveListData(AIDbExecutor<T> dbHelper, List<T> list) {
        if (dbHelper != null) {
            if (list != null) {
                try {
                    // Saves go one item at a time inside a single try block. If one save throws,
                    // the loop stops: earlier items stay saved and later ones are skipped.
                    for (int i = 0; i < list.size(); i++) {
                        dbHelper.executeSave(list.get(i));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * @ Storage
     */
    public synchronized <T> void sqlSaveData(AIDbExecutor<T> dbHelper, T item) {
        if (dbHelper != null) {
            if (dbHelper != null) {
                try {
                    dbHelper.executeSave(item);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * @ Query data -- List type
     */
    public synchronized <T> List<T> sqlQueryListData(AIDbExecutor<T> dbHelper, Class<T> cals, String tabname, String WHERESQL, String[] params) {
        // The method returns null, not an empty list, when the query throws, so callers must
        // handle null.
        List<T> list = null;
        try {
            // Example: tabname "newsReadedTable" with WHERESQL " where contentid = ?" gives
            // "select * from newsReadedTable where contentid = ?". The executor is given params
            // for the placeholders.
            String sql = "select * from " + tabname + WHERESQL;
            list = dbHelper.executeQuery(sql, params, cals);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return list;
    }

    /**
     * @ Update the object's data in the table
     */
    public synchronized <T> void sqlUpdateData(AIDbExecutor<T> dbHelOper, T obj, String[] insertcolumns, String[] whereSqls) {
        // A null executor is skipped silently, so nothing is updated and nothing is reported.
        if (dbHelOper != null) {
            try {
                dbHelOper.executeUpdate(obj, insertcolumns, whereSqls);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * @ Delete the object's row by its id
     */
    public synchronized <T> void sqlDeleteData(AIDbExecutor<T> dbHelOper, T obj) {
        try {
            // Unlike save and update, there is no null check here. A null executor throws inside
            // the try block, and the exception is printed and ignored.
            dbHelOper.executeDeleteById(obj);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * @ Delete table data matching the object
     */
    public synchronized <T> void sqlDeleteDataByObj(AIDbExecutor<T> dbHelOper, T obj) {
        try {
            dbHelOper.executeDelete(obj);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * @ Query if the data exists
     */
    public synchronized <T> boolean sqlIsExistData(AIDbExecutor<T> dbHelper, Class<T> cals, String tabname, String WHERESQL, String[] params) {
        List<T> list = null;
        try {
            String sql = "select * from " + tabname + WHERESQL;
            list = dbHelper.executeQuery(sql, params, cals);
        } catch (Exception e) {
        }
        // A query without rows (null or an empty list) or a thrown one gives false.
        return list != null && list.size() > 0;
    }
}
