/*
 * Reports the current network type to the web page. NetWorkUtil gives a type string, and an empty
 * one means state false. The result, tagged "networkGetInfo", is serialized to JSON and posted to
 * the bridge handler as a JSSDK_SEND message.
 */
package com.drabetro.cloud.jssdk;

import android.app.Activity;
import android.os.Message;

import com.drabetro.cloud.entities.JsSdkEntity;
import com.drabetro.cloud.entities.JsSdkNetworkEntity;
import com.cmstopcloud.librarys.utils.FastJsonTools;
import com.cmstopcloud.librarys.utils.NetWorkUtil;
import com.cmstopcloud.librarys.utils.StringUtils;

/**
 * 网络相关
 */
public class JsSdkNetwork {
    private Activity activity;

    public JsSdkNetwork(Activity activity) {
        this.activity = activity;
    }

    /**
     * 获取网络信息
     */
    public void networkGetInfo() {
        JsSdkEntity<JsSdkNetworkEntity> result = new JsSdkEntity<>();
        result.setMethod("networkGetInfo");
        JsSdkNetworkEntity entity = new JsSdkNetworkEntity();
        String netType = NetWorkUtil.getCurrentNetworkType(activity);
        if (StringUtils.isEmpty(netType)) {
            entity.setState(false);
        } else {
            entity.setState(true);
            entity.setType(netType);
        }
        result.setData(entity);
        try {
            String jsonStirng = FastJsonTools.createJsonString(result);
            // Unlike JsSdkLocation, JsSdkPicture and JsSdkShake, this class reads
            // JsSdk.callbackHandler at send time. The answer therefore goes to whichever handler
            // the static field holds then, not one captured at construction.
            Message msg = JsSdk.callbackHandler.obtainMessage();
            msg.what = JsSdk.JSSDK_SEND;
            msg.obj = jsonStirng;
            JsSdk.callbackHandler.sendMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
