// Stand-in for the maker's utility library (com.cmstopcloud.librarys): PhoneInfoUtils names the
// device model and the Android version.
package com.cmstopcloud.librarys.utils;

import android.os.Build;

public class PhoneInfoUtils {

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getSystemVerison() {
        return Build.VERSION.RELEASE;
    }
}
