// Stand-in for the Sohu Cyan comment SDK's com.sohu.cyan.android.sdk.util.StringUtil.
package com.sohu.cyan.android.sdk.util;

public class StringUtil {

    /** true for null, "" and text of blanks only. */
    public static boolean isBlank(String str) {
        return str == null || str.trim().length() == 0;
    }
}
