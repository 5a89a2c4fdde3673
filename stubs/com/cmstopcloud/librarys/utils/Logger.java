// Stand-in for the maker's utility library (com.cmstopcloud.librarys): Logger writes to
// android.util.Log under one tag.
package com.cmstopcloud.librarys.utils;

import android.util.Log;

public class Logger {

    private static final String TAG = "cmstopcloud";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
