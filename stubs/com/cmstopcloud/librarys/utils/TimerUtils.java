// Stand-in for the maker's utility library (com.cmstopcloud.librarys): TimerUtils formats times for
// lists: the "last refreshed" label, comment times and citizen-news times as 刚刚 / N分钟前 /
// N小时前 / N天前, then the date.
package com.cmstopcloud.librarys.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimerUtils {

    private static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";

    /** The pull-to-refresh label, "MM-dd HH:mm"; "" for 0 (never refreshed). */
    public static String formatFreshDateTime(long millis) {
        if (millis <= 0) {
            return "";
        }
        return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date(millis));
    }

    /** "yyyy-MM-dd HH:mm:ss" of a time in milliseconds, as friendly_time reads it. */
    public static String formatDateTime(long millis) {
        return new SimpleDateFormat(DATE_TIME, Locale.CHINA).format(new Date(millis));
    }

    /** A "yyyy-MM-dd HH:mm:ss" time said relative to now; text it can't read comes back as is. */
    public static String friendly_time(String dateTime) {
        try {
            return friendly(new SimpleDateFormat(DATE_TIME, Locale.CHINA).parse(dateTime).getTime());
        } catch (Exception e) {
            return dateTime;
        }
    }

    /**
     * A citizen-news time said relative to now: a Unix time in seconds (or milliseconds when longer
     * than 10 digits), or "yyyy-MM-dd HH:mm[:ss]". null gives ""; other text comes back as is.
     */
    public static String friendly_time_broke(String time) {
        if (time == null) {
            return "";
        }
        String value = time.trim();
        if (value.matches("\\d+")) {
            long t = Long.parseLong(value);
            return friendly(value.length() > 10 ? t : t * 1000);
        }
        try {
            return friendly(new SimpleDateFormat(DATE_TIME, Locale.CHINA).parse(value).getTime());
        } catch (ParseException e) {
            try {
                return friendly(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).parse(value).getTime());
            } catch (ParseException e1) {
                return time;
            }
        }
    }

    private static String friendly(long millis) {
        long diff = System.currentTimeMillis() - millis;
        if (diff < 0) {
            return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(millis));
        }
        long minutes = diff / 60000;
        if (minutes < 1) {
            return "刚刚";
        } else if (minutes < 60) {
            return minutes + "分钟前";
        } else if (minutes < 24 * 60) {
            return minutes / 60 + "小时前";
        } else if (minutes < 7 * 24 * 60) {
            return minutes / (24 * 60) + "天前";
        }
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(millis));
    }
}
