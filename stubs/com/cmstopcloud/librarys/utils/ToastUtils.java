// Stand-in for the maker's utility library (com.cmstopcloud.librarys): ToastUtils shows a short toast.
package com.cmstopcloud.librarys.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    public static void show(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
