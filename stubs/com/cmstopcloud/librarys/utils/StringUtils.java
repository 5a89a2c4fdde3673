// Stand-in for the maker's utility library (com.cmstopcloud.librarys): StringUtils tests strings
// for content.
package com.cmstopcloud.librarys.utils;

public class StringUtils {

    /** True for null, "" and strings of white space only. */
    public static boolean isEmpty(String input) {
        return input == null || input.trim().length() == 0;
    }
}
