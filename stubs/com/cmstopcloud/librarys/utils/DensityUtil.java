// Stand-in for the maker's utility library (com.cmstopcloud.librarys): DensityUtil converts dp to
// pixels and gives the screen size in pixels.
package com.cmstopcloud.librarys.utils;

import android.content.Context;

public class DensityUtil {

    /** Margins in dp, for dip2px. */
    public static final float DEFAULT_MARGIN_8 = 8;
    public static final float DEFAULT_MARGIN_80 = 80;

    public static int dip2px(Context context, float dpValue) {
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static float getWidthInPx(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static float getHeightInPx(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
