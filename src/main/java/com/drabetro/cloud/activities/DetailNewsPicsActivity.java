/*
 * Shows a gallery as a ViewPager with one ImageView per image, with an "n/total" counter and a
 * note that follow the current page. requestDetail drops stale responses through isCurrent.
 * bindGallery replaces images, shareUrl and shareThumb, inflates the layout and attaches
 * PicsAdapter, which reads the images field on every call. It then calls onPageSelected(0) to fill
 * in the counter. The more popup is built lazily. savePicture loads the current page's image again
 * through imageLoader, writes it as a JPEG under AppConfig.IMAGE_FLODER_PATH and asks the media
 * scanner to index it.
 */
package com.drabetro.cloud.activities;

import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabetro.cloud.base.AppConfig;
import com.drabetro.cloud.base.ImageOptionsUtils;
import com.drabetro.cloud.entities.GalleryDeailEntity;
import com.drabetro.cloud.entities.NewItem;
import com.drabetro.cloud.https.APIRequestListenerInterface;
import com.drabetro.cloud.https.APIRequestService;
import com.drabetro.cloud.views.NewsPicsDetailMorePop;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.cjyun.enshifabu.R;

/**
 * 组图详情：一页一张图片，下面是序号和说明；更多弹窗可保存当前图片、分享。
 */
public class DetailNewsPicsActivity extends DetailNewsItemActivity implements ViewPager.OnPageChangeListener {

    private NewsPicsDetailMorePop picsPop;
    /**
     * Starts empty, so getCount and savePicture see zero images before any response arrives.
     */
    private List<GalleryDeailEntity.GalleryImage> images = new ArrayList<GalleryDeailEntity.GalleryImage>();
    private ViewPager viewPager;
    private TextView tv_index;
    private TextView tv_note;

    @Override
    protected void requestDetail() {
        final NewItem item = newItem;
        showLoadState(R.drawable.loading, R.string.loading);
        APIRequestService.getInstance().requestGalleryDetail(this, item.getContentid(),
                new APIRequestListenerInterface.GalleryRequestInterface() {
                    @Override
                    public void onSuccess(GalleryDeailEntity gallery) {
                        if (isCurrent(item)) {
                            showLoadState(0, 0);
                            bindGallery(gallery);
                        }
                    }

                    @Override
                    public void onFailure(String msg) {
                        if (isCurrent(item)) {
                            onDetailFailure();
                        }
                    }
                });
    }

    private void bindGallery(GalleryDeailEntity gallery) {
        clearContent();
        // A null image list becomes an empty list, which gives zero pages and leaves the counter
        // untouched.
        images = gallery.getImages() != null ? gallery.getImages() : new ArrayList<GalleryDeailEntity.GalleryImage>();
        if (gallery.getUrl() != null) {
            shareUrl = gallery.getUrl();
        }
        if (!images.isEmpty()) {
            // The first image becomes the share thumbnail. When the gallery is empty, the previous
            // thumbnail is kept.
            shareThumb = images.get(0).getUrl();
        }
        View view = LayoutInflater.from(this).inflate(R.layout.view_detailnewspics, fl_content, false);
        ((TextView) view.findViewById(R.id.newspics_title)).setText(gallery.getTitle());
        tv_index = (TextView) view.findViewById(R.id.newspics_index);
        tv_note = (TextView) view.findViewById(R.id.newspics_note);
        viewPager = (ViewPager) view.findViewById(R.id.newspics_viewpager);
        viewPager.setAdapter(new PicsAdapter());
        viewPager.setOnPageChangeListener(this);
        fl_content.addView(view);
        // Called by hand so the counter and note show for the first page as soon as the gallery is
        // bound.
        onPageSelected(0);
    }

    @Override
    public void onPageSelected(int index) {
        // The guard skips the update when the list is empty or the index is out of range. With 5
        // images, index 2 shows "3/5" and the note of the third image.
        if (index < images.size()) {
            tv_index.setText((index + 1) + "/" + images.size());
            tv_note.setText(images.get(index).getNote());
        }
    }

    @Override
    public void onPageScrolled(int index, float offset, int offsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    private class PicsAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is the ImageView returned by instantiateItem.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int index) {
            ImageView imageView = new ImageView(DetailNewsPicsActivity.this);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // A new ImageView is created each time a page comes into range, and the image loads
            // into it asynchronously. destroyItem removes that view again.
            imageLoader.displayImage(images.get(index).getUrl(), imageView, ImageOptionsUtils.getListOptions(2));
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int index, Object object) {
            container.removeView((View) object);
        }
    }

    @Override
    protected boolean isArticlePop() {
        return false;
    }

    @Override
    protected void showMorePop() {
        // The popup is created on first use and reused afterwards. It gets popAdapter from the
        // superclass.
        if (picsPop == null) {
            picsPop = new NewsPicsDetailMorePop(this, this, popAdapter);
        }
        picsPop.show();
    }

    @Override
    protected void dismissMorePop() {
        if (picsPop != null) {
            picsPop.dismiss();
        }
    }

    /** 当前图片存到图片目录，并让相册看到 */
    @Override
    protected void savePicture() {
        // There is nothing to save before a gallery is bound or when it has no images.
        if (viewPager == null || images.isEmpty()) {
            return;
        }
        // The image is chosen by the pager's current index at the moment of the call.
        imageLoader.loadImage(images.get(viewPager.getCurrentItem()).getUrl(), new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                // The file name comes from the current time in milliseconds, so repeated saves
                // don't overwrite each other.
                File file = new File(AppConfig.IMAGE_FLODER_PATH, System.currentTimeMillis() + ".jpg");
                try {
                    // The result of mkdirs is ignored. If the folder is missing, FileOutputStream
                    // throws FileNotFoundException, an IOException, and the failure toast is
                    // shown.
                    file.getParentFile().mkdirs();
                    FileOutputStream out = new FileOutputStream(file);
                    try {
                        // Writes JPEG at quality 90. The finally block closes the stream even when
                        // compress throws.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                    } finally {
                        out.close();
                    }
                    // The scan makes the new file visible to gallery apps. The success toast
                    // includes the saved path.
                    MediaScannerConnection.scanFile(DetailNewsPicsActivity.this, new String[]{file.getPath()}, null, null);
                    showToast(getString(R.string.detail_picture_saved, file.getPath()));
                } catch (IOException e) {
                    showToast(R.string.detail_picture_save_fail);
                }
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                // A failed load shows the same toast as a failed write.
                showToast(R.string.detail_picture_save_fail);
            }
        });
    }
}
