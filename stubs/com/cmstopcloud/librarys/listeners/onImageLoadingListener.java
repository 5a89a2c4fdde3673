// Stand-in for the maker's utility library (com.cmstopcloud.librarys): onImageLoadingListener, a
// Universal Image Loader listener that sizes the ImageView to the loaded image (its width kept, the
// height from the image's ratio) and shows a fallback drawable when loading fails.
package com.cmstopcloud.librarys.listeners;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class onImageLoadingListener implements ImageLoadingListener {

    private ImageView imageView;
    private Activity activity;
    private int failResId;

    public onImageLoadingListener(ImageView imageView, Activity activity, int failResId) {
        this.imageView = imageView;
        this.activity = activity;
        this.failResId = failResId;
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        imageView.setImageResource(failResId);
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        if (loadedImage == null || loadedImage.getWidth() == 0) {
            return;
        }
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        // The set width, else the drawn width, else the screen's.
        int width = params != null && params.width > 0 ? params.width : imageView.getWidth();
        if (width <= 0) {
            width = activity.getResources().getDisplayMetrics().widthPixels;
        }
        int height = width * loadedImage.getHeight() / loadedImage.getWidth();
        if (params == null) {
            imageView.setLayoutParams(new ViewGroup.LayoutParams(width, height));
        } else {
            params.width = width;
            params.height = height;
            imageView.setLayoutParams(params);
        }
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
    }
}
