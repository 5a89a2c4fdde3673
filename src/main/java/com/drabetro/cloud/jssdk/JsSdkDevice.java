/*
 * Answers deviceGetInfo at once with the model, fixed os and type strings, the system version and
 * the device id, posted as a JSSDK_SEND reply.
 */
package com.drabetro.cloud.jssdk;

import android.app.Activity;
import android.os.Message;

import com.drabetro.cloud.entities.JsSdkDeviceEntity;
import com.drabetro.cloud.entities.JsSdkEntity;
import com.cmstopcloud.librarys.utils.AppUtil;
import com.cmstopcloud.librarys.utils.FastJsonTools;
import com.cmstopcloud.librarys.utils.PhoneInfoUtils;

public class JsSdkDevice {
    private Activity activity;

    public JsSdkDevice(Activity activity) {
        this.activity = activity;
    }

    public void deviceGetInfo() {
        JsSdkEntity<JsSdkDeviceEntity> jsSdkEntity = new JsSdkEntity<JsSdkDeviceEntity>();
        JsSdkDeviceEntity deviceEntity = new JsSdkDeviceEntity();
        deviceEntity.setName(PhoneInfoUtils.getModel());
        deviceEntity.setOs("android");
        deviceEntity.setType("Android");
        deviceEntity.setVersion(PhoneInfoUtils.getSystemVerison());
        deviceEntity.setSign(AppUtil.getDeviceId(activity));
        jsSdkEntity.setMethod(JsSdk.JSSDK_DEVICEGETINFO);
        jsSdkEntity.setData(deviceEntity);

        String param = null;
        try {
            param = FastJsonTools.createJsonString(jsSdkEntity);
            // Reads the static callbackHandler at call time instead of keeping one. This method
            // runs right after initJsSdk repoints that field, so the reply reaches the page that
            // asked.
            Message msg = JsSdk.callbackHandler.obtainMessage();
            msg.what = JsSdk.JSSDK_SEND;
            msg.obj = param;
            JsSdk.callbackHandler.sendMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
