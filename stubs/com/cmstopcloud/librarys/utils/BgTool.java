// Stand-in for the maker's utility library (com.cmstopcloud.librarys): BgTool puts an icon glyph
// (a txicon_* string resource) and its colour on a TextView; weather glyphs are found by name,
// txicon_weather_<code>.
package com.cmstopcloud.librarys.utils;

import android.content.Context;
import android.widget.TextView;

public class BgTool {

    public static void setTextBgIcon(Context context, TextView view, int strId) {
        view.setText(context.getString(strId));
    }

    public static void setTextBgIcon(Context context, TextView view, int strId, int colorId) {
        setTextBgIcon(context, view, strId);
        view.setTextColor(context.getResources().getColor(colorId));
    }

    /** The citizen-news tab glyphs: the caller colours them by tab state. */
    public static void setTextBokenBgIcon(Context context, TextView view, int strId) {
        setTextBgIcon(context, view, strId);
    }

    /** The glyph of string txicon_weather_<code>; no text when there is no such string. */
    public static void setWeatherIcon(Context context, TextView view, int colorId, String code) {
        int id = context.getResources().getIdentifier("txicon_weather_" + code, "string", context.getPackageName());
        view.setText(id == 0 ? "" : context.getString(id));
        view.setTextColor(context.getResources().getColor(colorId));
    }
}
