/*
 * Displays images through Universal Image Loader: list images that fall back to a default
 * drawable, the app logo saved as a file named "logo" in the app's files directory, video
 * thumbnails, and JPEG-to-Base64 encoding. The saved logo is tied to the URL stored under
 * appicon_http_path. displayAppLogo shows the saved file only while the configured logo URL still
 * equals that stored value; otherwise it starts a load and leaves displaying and saving to the
 * caller's listener. setAccountIcon and setAccountTitleIcon read the same file and fall back to
 * the launcher icon.
 */
package com.drabetro.cloud.base;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cmstopcloud.librarys.utils.StringUtils;
import com.cmstopcloud.librarys.utils.XmlUtils;
import com.drabetro.cloud.entities.SplashStartEntity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.cjyun.enshifabu.R;

/**
 * 图片显示工具
 */
public class AppImageUtils {

    /** 首页加载logo后保存的文件名（ImageLoaderUtil.saveBitmapToFile）与地址的配置键 */
    private static final String LOGO_FILE = "logo";
    /**
     * The stored value is compared with the current logo URL to tell whether the saved file still
     * belongs to that logo.
     */
    private static final String LOGO_PATH_KEY = "appicon_http_path";

    /** 列表图片：地址为空或加载失败时显示 defRes */
    public static void setNewsItemImage(Context context, String url, ImageView imageView,
                                        DisplayImageOptions options, final int defRes) {
        // A null or empty URL never reaches the loader, so the default drawable appears at once
        // instead of the options' empty-URI image.
        if (StringUtils.isEmpty(url)) {
            imageView.setImageResource(defRes);
            return;
        }
        ImageLoader.getInstance().displayImage(url, imageView, options, new SimpleImageLoadingListener() {
            // Sets defRes on the failed view, so the caller's default drawable is what shows after
            // a failed load.
            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                ((ImageView) view).setImageResource(defRes);
            }
        });
    }

    /**
     * 首页logo：已保存的同一logo直接显示并返回true；否则异步加载，完成后由 listener 显示并保存，返回false。
     * 没有配置logo时返回false（显示标题）。
     */
    public static boolean displayAppLogo(SplashStartEntity entity, Context context, ImageView ivLogo,
                                         TextView tvTitle, ImageLoadingListener listener) {
        // A null at any step of entity, config or global gives a null logo, which the empty check
        // below treats as no logo configured.
        String logo = entity == null || entity.getConfig() == null || entity.getConfig().getGlobal() == null
                ? null : entity.getConfig().getGlobal().getLogo();
        if (StringUtils.isEmpty(logo)) {
            return false;
        }
        // Example: the stored path equals the current logo URL and the file decodes, so the logo
        // is shown synchronously and true is returned. If the file is missing or cannot be
        // decoded, the code falls through to a fresh load, as if the URL had changed.
        if (logo.equals(XmlUtils.getInstance(context).getKeyStringValue(LOGO_PATH_KEY, ""))) {
            Bitmap bitmap = loadLogo(context);
            if (bitmap != null) {
                ivLogo.setImageBitmap(bitmap);
                return true;
            }
        }
        // The load runs asynchronously, so false is returned before the image arrives and only the
        // listener can show it.
        ImageLoader.getInstance().loadImage(logo, listener);
        return false;
    }

    /** 账号页的应用图标：已保存的logo，没有时用应用图标 */
    public static void setAccountIcon(Context context, ImageView imageView) {
        Bitmap bitmap = loadLogo(context);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            imageView.setImageResource(R.drawable.ic_launcher);
        }
    }

    /** 标题栏的应用图标 */
    public static void setAccountTitleIcon(Activity activity, ImageView imageView) {
        setAccountIcon(activity, imageView);
    }

    private static Bitmap loadLogo(Context context) {
        File file = new File(context.getFilesDir(), LOGO_FILE);
        // Returns null when no file was saved, and decodeFile also yields null for an unreadable
        // file, so callers treat both cases as no logo.
        return file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
    }

    /** 视频缩略图，缩放到 width x height；取不到时为null */
    public static Bitmap getVideoBitmap(String path, int width, int height) {
        // MINI_KIND asks for a small thumbnail; null means no frame could be read from the path.
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
        if (bitmap == null) {
            return null;
        }
        // OPTIONS_RECYCLE_INPUT lets extractThumbnail recycle the unscaled thumbnail, which this
        // method never hands out.
        return ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
    }

    public static String bitmapToBase64(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Uses JPEG at quality 80; NO_WRAP keeps the Base64 text on one line with no line breaks.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
