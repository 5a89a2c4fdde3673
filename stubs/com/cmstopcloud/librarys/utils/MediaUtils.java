// Stand-in for the maker's utility library (com.cmstopcloud.librarys): MediaUtils has the camera
// take a photo into a file of the app's photo folder (AppConfig.IMAGE_FLODER_PATH), then scans the
// photo into the gallery.
package com.cmstopcloud.librarys.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;

import com.drabetro.cloud.base.AppConfig;

import java.io.File;

public class MediaUtils {

    /** The photo goes to AppConfig.IMAGE_FLODER_PATH + fileName; the result comes to requestCode. */
    public static void startCamera(Activity activity, int requestCode, String fileName) {
        File folder = new File(AppConfig.IMAGE_FLODER_PATH);
        folder.mkdirs();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(folder, fileName)));
        activity.startActivityForResult(intent, requestCode);
    }

    /** Adds the photo taken to the gallery. */
    public static void afterCamera(Context context, String path) {
        MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{path}, null, null);
    }
}
