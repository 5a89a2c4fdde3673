/*
 * Opens the ZBar CaptureActivity scan screen, with the isFromJsSdk extra set to true on the
 * intent, then applies AnimationUtil's transition with argument 0.
 */
package com.drabetro.cloud.jssdk;

import android.app.Activity;
import android.content.Intent;

import com.cmstopcloud.librarys.utils.AnimationUtil;
import com.zbar.lib.CaptureActivity;

/**
 * 扫一扫
 */

public class JsSdkQrCode {

    private Activity activity;

    public JsSdkQrCode(Activity activity) {
        this.activity = activity;
    }

    /**
     * qrcode scan
     **/
    public void qrcodeScan() {
        Intent intent = new Intent(activity, CaptureActivity.class);
        intent.putExtra("isFromJsSdk", true);
        activity.startActivity(intent);
        AnimationUtil.setAcitiityAnimation(activity, 0);
    }

}
