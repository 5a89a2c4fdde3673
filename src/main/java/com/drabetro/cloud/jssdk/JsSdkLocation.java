/*
 * Answers location requests from the web page. locationGetInfo reads the fix held by the
 * LocationUtils singleton and packs it into a JsSdkEntity tagged "locationGetInfo". It then
 * serializes the entity with FastJsonTools and posts it to the handler captured at construction.
 * locationMap instead opens NavMapActivity for a point the page supplies. The two methods share
 * only the activity and that handler.
 */
package com.drabetro.cloud.jssdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.drabetro.cloud.activities.NavMapActivity;
import com.drabetro.cloud.entities.JsSdkEntity;
import com.drabetro.cloud.entities.JsSdkLocationEntity;
import com.drabetro.cloud.entities.JsSdkLocationEntity.JSLocation;
import com.cmstopcloud.librarys.utils.AnimationUtil;
import com.cmstopcloud.librarys.utils.FastJsonTools;
import com.cmstopcloud.librarys.utils.LocationUtils;
import com.tencent.map.geolocation.TencentLocation;

/**
 * 定位
 */
public class JsSdkLocation {
    private Activity activity;

    /** The handler of the JsSdk that made this one, taken when it made it: answers go to its page. */
    private Handler handler;

    public JsSdkLocation(Activity activity) {
        this.activity = activity;
        handler = JsSdk.callbackHandler;
    }


    /**
     * 获取定位信息
     */
    public void locationGetInfo() {
        // A null location gives the page state false with no data object; otherwise state is true
        // and the coordinates and place names are copied into a JSLocation.
        TencentLocation location = LocationUtils.getInstance().getLocation();
        JsSdkEntity<JsSdkLocationEntity> result = new JsSdkEntity<>();
        result.setMethod("locationGetInfo");
        JsSdkLocationEntity entity = new JsSdkLocationEntity();
        if (location == null) {
            entity.setState(false);
        } else {
            entity.setState(true);
            JSLocation jsLocation = new JSLocation();
            jsLocation.setLatitude(location.getLatitude());
            jsLocation.setLongitude(location.getLongitude());
            jsLocation.setCountry(location.getNation());
            jsLocation.setArea(location.getDistrict());
            jsLocation.setCity(location.getCity());
            // The address is all eight parts joined with no separator, running from nation down to
            // street number.
            jsLocation.setAddress(location.getNation() + location.getProvince() + location.getCity() + location.getDistrict()
                    + location.getTown() + location.getVillage() + location.getStreet() + location.getStreetNo());
            entity.setData(jsLocation);
        }
        result.setData(entity);

        try {
            // The result goes back through handler with what 200 and the JSON string
            // as obj. A serialization failure is only logged and nothing is sent.
            String jsonStirng = FastJsonTools.createJsonString(result);
            Message msg = handler.obtainMessage();
            msg.what = JsSdk.JSSDK_SEND;
            msg.obj = jsonStirng;
            handler.sendMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 打开地图显示地点
     */
    public void locationMap(double lat, double lng, String address) {
        // The coordinates and address travel as the extras latitude, longitude and address. The
        // map screen is started from the caller, followed by AnimationUtil's transition with
        // argument 0.
        Intent intent = new Intent(activity, NavMapActivity.class);
        intent.putExtra("latitude", lat);
        intent.putExtra("longitude", lng);
        intent.putExtra("address", address);
        activity.startActivity(intent);
        AnimationUtil.setAcitiityAnimation(activity, 0);
    }
}
