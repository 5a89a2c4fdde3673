// Stand-in for the maker's utility library (com.cmstopcloud.librarys): TimeUtils shows a recording
// length in milliseconds as "mm:ss".
package com.cmstopcloud.librarys.utils;

import java.util.Locale;

public class TimeUtils {

    public static String convertMilliSecondToMinute2(int millis) {
        int seconds = millis / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
