/*
 * Lets a page choose a video, uploads it and reports the outcome back as JSON. videoSelect is
 * refused while isUpload is set. Otherwise it offers a two-option dialog and opens
 * VideoUploadActivity with isRecord true for option 0 and false for option 1. uploadVideo builds a
 * Base64 frame thumbnail, sets isUpload and starts FileUploadClient. Its callbacks drive the
 * progress bar, clear isUpload on success or failure and pass the result to sendMsg, which posts
 * to the handler copied from JsSdk.callbackHandler at construction.
 */
package com.drabetro.cloud.jssdk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.ProgressBar;

import com.drabetro.cloud.activities.VideoUploadActivity;
import com.drabetro.cloud.base.AppImageUtils;
import com.drabetro.cloud.entities.FileEntity;
import com.drabetro.cloud.entities.JsSdkEntity;
import com.drabetro.cloud.entities.JsSdkVideoEntity;
import com.drabetro.cloud.https.FileUploadClient;
import com.cmstopcloud.librarys.utils.AnimationUtil;
import com.cmstopcloud.librarys.utils.DialogUtils;
import com.cmstopcloud.librarys.utils.FastJsonTools;
import com.cmstopcloud.librarys.utils.ToastUtils;

import org.cjyun.enshifabu.R;

/**
 * js sdk关于视频操作的类
 */
public class JsSdkVideo
{

    private Activity activity;
    /**
     * True from the start of uploadVideo until that upload's onSuccess or onFail. The flag belongs
     * to this instance only, so another JsSdkVideo does not see it.
     */
    private boolean isUpload;
    /**
     * Thumbnail of the last uploadVideo call. Each upload's onSuccess sends the copy it took when
     * it started.
     */
    private String base64;

    /** The handler of the JsSdk that made this one, taken when it made it: answers go to its page. */
    private Handler handler;

    public JsSdkVideo(Activity activity)
    {
        this.activity = activity;
        handler = JsSdk.callbackHandler;
    }

    public void videoSelect()
    {
        // A selection during a running upload only shows a toast and opens nothing.
        if (isUpload)
        {
            ToastUtils.show(activity, activity.getString(R.string.uploading_video));
            return;
        }
        DialogUtils.getInstance(activity).showAlertDialogOption(activity.getString(R.string.open_video),
                activity.getString(R.string.open_video_gallery), true,
                new DialogUtils.OnAlertDialogOptionListener()
                {
                    @Override
                    public void onClickOption(int position)
                    {
                        Intent intent = new Intent(activity, VideoUploadActivity.class);
                        // A position other than 0 or 1 leaves isRecord unset, but the activity is
                        // still started.
                        switch (position)
                        {
                            case 0:
                                intent.putExtra("isRecord", true);
                                break;
                            case 1:
                                intent.putExtra("isRecord", false);
                                break;
                        }
                        if (intent != null)
                        {
                            activity.startActivity(intent);
                            AnimationUtil.setAcitiityAnimation(activity, 0);
                        }
                    }
                });
    }

    public void uploadVideo(final VideoUploadActivity.VideoEntity entity, final ProgressBar progressBar, int indexCommon)
    {
        Bitmap bitmap = AppImageUtils.getVideoBitmap(entity.getPath(), 800, 600);
        // Reset first, so if no frame can be taken the thumb sent for this upload is empty rather
        // than one left from an earlier video.
        base64 = "";
        if (bitmap != null)
            base64 = AppImageUtils.bitmapToBase64(bitmap);
        final String thumb = base64;
        // Set before the upload starts, so a videoSelect that arrives while it runs is refused.
        isUpload = true;
        FileUploadClient.uploadJsSdkFile("video", entity.getPath(), entity.getPath(), false, new FileUploadClient.RequestFileUploadCallBack()
        {
            @Override
            public void onSuccess(FileEntity fileEntity)
            {
                JsSdkVideoEntity videoEntity = new JsSdkVideoEntity();
                videoEntity.setVideoDuration(entity.getDuration());
                videoEntity.setVideoId(fileEntity.getVid());
                videoEntity.setVideoUrl(fileEntity.getUrl());
                // The page tells the outcomes apart by the status string, "complete" here and
                // "failed" in onFail.
                videoEntity.setStatus("complete");
                videoEntity.setThumb(thumb);
                // Cleared before the message is sent, so a page that reacts by selecting again is
                // not refused.
                isUpload = false;
                sendMsg(videoEntity);
            }

            @Override
            public void onFail()
            {
                // On failure only the status is set, and every other field keeps its default.
                JsSdkVideoEntity videoEntity = new JsSdkVideoEntity();
                videoEntity.setStatus("failed");
                isUpload = false;
                sendMsg(videoEntity);
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading, String filepath)
            {
                // The math is done in long before the cast, so 100 * current cannot overflow int.
                // Example: current 250, total 1000 gives 25000 / 1000 = 25.
                progressBar.setProgress((int) (100 * current / total));
            }
        }, indexCommon);

    }

    /**
     * Posts the JSON to handler with what = 200. A serialization error is only
     * printed and nothing is sent.
     */
    private void sendMsg(JsSdkVideoEntity videoEntity)
    {
        JsSdkEntity<JsSdkVideoEntity> jsSdkEntity = new JsSdkEntity<JsSdkVideoEntity>();
        // Upload results are reported under "videoSelect", so the page gets them as the answer to
        // its selection call.
        jsSdkEntity.setMethod("videoSelect");
        jsSdkEntity.setData(videoEntity);
        String json = null;
        try
        {
            json = FastJsonTools.createJsonString(jsSdkEntity);
            Message message = handler.obtainMessage();
            message.what = JsSdk.JSSDK_SEND;
            message.obj = json;
            handler.sendMessage(message);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }


}
