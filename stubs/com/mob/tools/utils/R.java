// Stand-in for MobTools' com.mob.tools.utils.R: looks up the app's resources by name.
package com.mob.tools.utils;

import android.content.Context;

public class R {

    /** The id of the app's string with this name, or 0 when there is none. */
    public static int getStringRes(Context context, String name) {
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }
}
