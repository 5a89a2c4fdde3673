/*
 * Lets the web page pick, preview and upload pictures. photoSelect asks the user for camera or
 * gallery and hands off to PicUploadActivity with a max count, and photoPreview opens
 * PicPreviewActivity on a list of URLs. uploadPicture starts one upload per path, and its
 * callbacks share uploadSuccess, uploadCount and a cached location. When the last upload has
 * answered, success or not, sendMsg posts a single "photoSelect" JSON result to the captured
 * bridge handler. isUpload blocks a new selection from the start of a batch until that result is
 * sent.
 */
package com.drabetro.cloud.jssdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.ProgressBar;

import com.drabetro.cloud.activities.PicPreviewActivity;
import com.drabetro.cloud.activities.PicUploadActivity;
import com.drabetro.cloud.entities.FileEntity;
import com.drabetro.cloud.entities.JsSdkEntity;
import com.drabetro.cloud.entities.JsSdkLocationEntity.JSLocation;
import com.drabetro.cloud.entities.JsSdkPictureEntity;
import com.drabetro.cloud.https.FileUploadClient;
import com.cmstopcloud.librarys.utils.AnimationUtil;
import com.cmstopcloud.librarys.utils.DialogUtils;
import com.cmstopcloud.librarys.utils.FastJsonTools;
import com.cmstopcloud.librarys.utils.FileUtlis;
import com.cmstopcloud.librarys.utils.LocationUtils;
import com.cmstopcloud.librarys.utils.ToastUtils;
import com.tencent.map.geolocation.TencentLocation;

import java.util.ArrayList;
import java.util.List;

import org.cjyun.enshifabu.R;

/**
 * 请求相机或则图库
 */
public class JsSdkPicture {
    /**
     * Set by uploadPicture and cleared only in sendMsg; while it is true, photoSelect shows a
     * toast instead of the chooser.
     */
    private boolean isUpload; //标记是否上传
    /**
     * Images that finished uploading in the current batch. A new list is made at each
     * uploadPicture call and handed to the result on completion.
     */
    private List<JsSdkPictureEntity.Imgs> uploadSuccess;
    /**
     * The first location obtained in onSuccess. Once set, it is reused for every later image, in
     * this batch and later ones, since nothing resets it.
     */
    private JSLocation location;
    private Activity activity;
    /**
     * Uploads still outstanding in the batch. It starts at the number of paths and drops by one on
     * each success or failure; reaching zero triggers sendMsg.
     */
    private int uploadCount;

    /** The handler of the JsSdk that made this one, taken when it made it: answers go to its page. */
    private Handler handler;

    public JsSdkPicture(Activity activity) {
        this.activity = activity;
        handler = JsSdk.callbackHandler;
    }

    /**
     * select a picture use camera or gallery
     *
     * @param max an interger indicate select picture max
     */
    public void photoSelect(final int max) {
        if (isUpload) {
            ToastUtils.show(activity, activity.getString(R.string.uploading_image));
        } else {
            DialogUtils.getInstance(activity).showAlertDialogOption(activity.getString(R.string.open_camera),
                    activity.getString(R.string.open_gallery), true, new DialogUtils.OnAlertDialogOptionListener() {
                        @Override
                        public void onClickOption(int position) {
                            // Option 0 is the camera and option 1 the gallery. The choice and max
                            // are passed as the extras isCamera and max.
                            Intent intent = new Intent(activity, PicUploadActivity.class);
                            switch (position) {
                                case 0:
                                    intent.putExtra("isCamera", true);
                                    break;
                                case 1:
                                    intent.putExtra("isCamera", false);
                                    break;
                            }
                            if (null != intent) {
                                intent.putExtra("max", max);
                                activity.startActivity(intent);
                                AnimationUtil.setAcitiityAnimation(activity, 0);
                            }
                        }
                    });
        }

    }

    /**
     * preview pictures
     *
     * @param photos      an arraylist<String> indicate picture urls
     * @param currentItem jugement which will be show on center
     */
    public void photoPreview(ArrayList<String> photos, int currentItem) {
        Intent intent = new Intent(activity, PicPreviewActivity.class);
        // The URLs go as the photoList extra, and currentItem goes as index, the item the preview
        // shows first.
        intent.putStringArrayListExtra("photoList", photos);
        intent.putExtra("index", currentItem);
        activity.startActivity(intent);
        AnimationUtil.setAcitiityAnimation(activity, 0);
    }

    /**
     * 上传图片
     */
    public void uploadPicture(final List<String> photos, final ProgressBar progressBar, int indexCommon) {
        isUpload = true;
        uploadSuccess = new ArrayList<>();
        uploadCount = photos.size();
        for (final String path : photos) {
            FileUploadClient.uploadJsSdkFile("image", path, path, false, new FileUploadClient.RequestFileUploadCallBack() {
                @Override
                public void onLoading(long total, long current, boolean isUploading, String filePath) {
                    // Progress counts finished images, not bytes. With 4 photos and 1 done it
                    // shows 1 * 100 / 4 = 25, whatever the current file's own progress.
                    progressBar.setProgress(uploadSuccess.size() * 100 / photos.size());
                }

                @Override
                public void onSuccess(FileEntity responseData) {
                    uploadCount--;
                    JsSdkPictureEntity.Imgs img = new JsSdkPictureEntity.Imgs();
                    img.setCreateAt(System.currentTimeMillis());
                    img.setSize(FileUtlis.getFileOrFilesSize(responseData.getFile_identifier(), 2));
                    img.setUrl(responseData.getUrl());
                    //定位
                    if (location == null) {
                        TencentLocation tencentLocation = LocationUtils.getInstance().getLocation();
                        if (tencentLocation == null) {
                            // Without a fix this image gets no location, and the next success
                            // tries again because the cached field stays null.
                            img.setLocation(null);
                        } else {
                            location = new JSLocation();
                            location.setLongitude(tencentLocation.getLongitude());
                            location.setLatitude(tencentLocation.getLatitude());
                            location.setArea(tencentLocation.getDistrict());
                            location.setCity(tencentLocation.getCity());
                            location.setCountry(tencentLocation.getNation());
                            location.setAddress(tencentLocation.getNation() + tencentLocation.getProvince() + tencentLocation.getCity() + tencentLocation.getDistrict()
                                    + tencentLocation.getTown() + tencentLocation.getVillage() + tencentLocation.getStreet() + tencentLocation.getStreetNo());
                            img.setLocation(location);
                        }
                    } else {
                        img.setLocation(location);
                    }
                    uploadSuccess.add(img);
                    // Only the last answer to arrive sends. Status is complete when at least one
                    // image succeeded, so a partly failed batch still reports complete with just
                    // the successful images.
                    if (uploadCount == 0) sendMsg(!uploadSuccess.isEmpty());
                }

                @Override
                public void onFail() {
                    // A failed upload adds no image but still counts toward completion, so a batch
                    // where all uploads fail ends with status failed.
                    uploadCount--;
                    if (uploadCount == 0) {
                        sendMsg(!uploadSuccess.isEmpty());
                    }
                }
            }, indexCommon);
        }
    }


    /**
     * Clears isUpload so a new selection can start, then posts the batch result under the method
     * name photoSelect. The images list is set only when success is true.
     */
    private void sendMsg(boolean success) {
        isUpload = false;
        JsSdkEntity<JsSdkPictureEntity> result = new JsSdkEntity<>();
        result.setMethod("photoSelect");
        JsSdkPictureEntity entity = new JsSdkPictureEntity();
        if (success) {
            entity.setStatus("complete");
            entity.setImgs(uploadSuccess);
        } else {
            entity.setStatus("failed");
        }
        result.setData(entity);
        try {
            String jsonStirng = FastJsonTools.createJsonString(result);
            Message msg = handler.obtainMessage();
            msg.what = JsSdk.JSSDK_SEND;
            msg.obj = jsonStirng;
            handler.sendMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
