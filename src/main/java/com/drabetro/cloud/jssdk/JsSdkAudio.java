/*
 * Handles the page's audioRecord command and the upload that follows it. audioRecord opens
 * AudioRecordActivity. The recording comes back to JsSdk as AUDIO_SEND, whose handler shows the
 * progress bar and calls uploadAudio. The upload reports percentages to that bar and ends in a
 * complete or failed reply under audioRecord, posted to the handler captured at construction.
 * isUpload blocks a new recording from the start of an upload until its callback.
 */
package com.drabetro.cloud.jssdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.ProgressBar;

import com.drabetro.cloud.activities.AudioRecordActivity;
import com.drabetro.cloud.entities.FileEntity;
import com.drabetro.cloud.entities.JsSdkAudioEntity;
import com.drabetro.cloud.entities.JsSdkEntity;
import com.drabetro.cloud.https.FileUploadClient;
import com.cmstopcloud.librarys.utils.AnimationUtil;
import com.cmstopcloud.librarys.utils.FastJsonTools;
import com.cmstopcloud.librarys.utils.ToastUtils;

import org.cjyun.enshifabu.R;

public class JsSdkAudio {
    private Activity activity;
    private boolean isUpload;

    /** The handler of the JsSdk that made this one, taken when it made it: answers go to its page. */
    private Handler handler;

    public JsSdkAudio(Activity activity) {
        this.activity = activity;
        handler = JsSdk.callbackHandler;
    }

    public void audioRecord() {
        if (isUpload) {
            ToastUtils.show(activity, activity.getString(R.string.uploading_audio));
            return;
        }
        Intent intent = new Intent(activity, AudioRecordActivity.class);
        activity.startActivity(intent);
        AnimationUtil.setAcitiityAnimation(activity, 0);
    }

    /**
     * fileSize arrives as msg.arg1 and is reported to the page, unchanged, as audioDuration. path
     * is passed twice to the upload client.
     */
    public void uploadAudio(final String path, final int fileSize, final ProgressBar progressBar, int indexCommon) {
        isUpload = true;
        FileUploadClient.uploadJsSdkFile("sound", path, path, false, new FileUploadClient.RequestFileUploadCallBack() {
            @Override
            public void onSuccess(FileEntity jsFileUploadEntity) {
                JsSdkAudioEntity jsSdkAudioEntity = new JsSdkAudioEntity();
                jsSdkAudioEntity.setAudioDuration(fileSize);
                jsSdkAudioEntity.setAudioId(jsFileUploadEntity.getVid());
                jsSdkAudioEntity.setAudioUrl(jsFileUploadEntity.getUrl());
                jsSdkAudioEntity.setStatus("complete");
                isUpload = false;
                sendMsg(jsSdkAudioEntity);
            }

            @Override
            public void onFail() {
                JsSdkAudioEntity jsSdkAudioEntity = new JsSdkAudioEntity();
                // A failed reply carries only the status, with no id, url or duration.
                jsSdkAudioEntity.setStatus("failed");
                isUpload = false;
                sendMsg(jsSdkAudioEntity);
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading, String filePath) {
                // Percentage for the 0 to 100 bar, computed in long so that current * 100 cannot
                // overflow an int. Example: 500 of 2000 bytes gives 50000 / 2000 = 25.
                progressBar.setProgress((int) ((current * 100) / total));
            }
        }, indexCommon);
    }

    private void sendMsg(JsSdkAudioEntity jsSdkAudioEntity) {
        JsSdkEntity<JsSdkAudioEntity> jsSdkEntity = new JsSdkEntity();
        jsSdkEntity.setMethod(JsSdk.JSSDK_AUDIORECORD);
        jsSdkEntity.setData(jsSdkAudioEntity);
        String param = null;
        try {
            param = FastJsonTools.createJsonString(jsSdkEntity);
            Message msg = handler.obtainMessage();
            msg.what = JsSdk.JSSDK_SEND;
            msg.obj = param;
            handler.sendMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
