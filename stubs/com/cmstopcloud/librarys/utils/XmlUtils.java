// Stand-in for the maker's utility library (com.cmstopcloud.librarys): XmlUtils keeps the app's
// small settings (account, refresh times, city, text size ...) in one SharedPreferences file.
package com.cmstopcloud.librarys.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class XmlUtils {

    private static final String PREFS_NAME = "cmstopcloud_config";

    private SharedPreferences prefs;

    private XmlUtils(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * A light wrapper per call: Android keeps one SharedPreferences object per file, so every
     * wrapper reads and writes the same values.
     */
    public static XmlUtils getInstance(Context context) {
        return new XmlUtils(context);
    }

    public String getKeyStringValue(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public int getKeyIntValue(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public long getKeyLongValue(String key, long defValue) {
        return prefs.getLong(key, defValue);
    }

    public void saveKey(String key, String value) {
        prefs.edit().putString(key, value).commit();
    }

    public void saveKey(String key, int value) {
        prefs.edit().putInt(key, value).commit();
    }

    public void saveKey(String key, long value) {
        prefs.edit().putLong(key, value).commit();
    }
}
