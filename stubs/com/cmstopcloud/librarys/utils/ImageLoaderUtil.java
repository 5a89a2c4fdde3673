// Stand-in for the maker's utility library (com.cmstopcloud.librarys): ImageLoaderUtil saves a
// loaded bitmap as a PNG file of the app (getFilesDir()/name).
package com.cmstopcloud.librarys.utils;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageLoaderUtil {

    public static void saveBitmapToFile(Context context, Bitmap bitmap, String name) throws IOException {
        FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(), name));
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
        } finally {
            out.close();
        }
    }
}
