// Stand-in for ShareSDK's cn.sharesdk.framework.Platform: one share / sign-in platform.
// No sign-in service is reached: showUser authorizes the device itself (user id from the platform
// name and Settings.Secure.ANDROID_ID) and share hands the params back; both answer onComplete
// on the main thread.
package cn.sharesdk.framework;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import java.util.HashMap;
import java.util.UUID;

public abstract class Platform {

    private static final int ACTION_USER_INFOR = 8;
    private static final int ACTION_SHARE = 9;
    /** 授权有效期 7200 秒 */
    private static final long EXPIRES_IN = 7200 * 1000L;

    private Context context;
    private PlatformDb db;
    private PlatformActionListener listener;
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    protected Platform(Context context) {
        this.context = context;
        db = new PlatformDb(context, getName());
    }

    public abstract String getName();

    public PlatformDb getDb() {
        return db;
    }

    public boolean isValid() {
        return db.getToken() != null && db.getExpiresTime() > System.currentTimeMillis();
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /** No client app is handed the sign-in here, so there is nothing to switch. */
    public void SSOSetting(boolean disabled) {
    }

    /**
     * removeCookie is ignored here; ShareSDK's removeAccount(true) also clears the platform's web
     * cookies.
     */
    public void removeAccount(boolean removeCookie) {
        db.clear();
    }

    public void showUser(String account) {
        // account is ignored here, so the answer is always this device's own sign-in; ShareSDK's
        // showUser fetches the named account, with null meaning the signed-in user.
        if (!isValid()) {
            String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (deviceId == null) {
                deviceId = "0";
            }
            String tail = deviceId.length() > 4 ? deviceId.substring(deviceId.length() - 4) : deviceId;
            db.save(getName() + "_" + deviceId, UUID.randomUUID().toString(), getName() + "用户" + tail, null, null,
                    System.currentTimeMillis() + EXPIRES_IN);
        }
        HashMap<String, Object> res = new HashMap<String, Object>();
        res.put("id", db.getUserId());
        res.put("nickname", db.getUserName());
        answer(ACTION_USER_INFOR, res);
    }

    public void share(ShareParams params) {
        answer(ACTION_SHARE, new HashMap<String, Object>(params.values));
    }

    private void answer(final int action, final HashMap<String, Object> res) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onComplete(Platform.this, action, res);
                }
            }
        });
    }

    public static class ShareParams {

        private HashMap<String, Object> values = new HashMap<String, Object>();

        public void setTitle(String title) {
            values.put("title", title);
        }

        public void setText(String text) {
            values.put("text", text);
        }

        public void setTitleUrl(String titleUrl) {
            values.put("titleUrl", titleUrl);
        }

        public void setImageUrl(String imageUrl) {
            values.put("imageUrl", imageUrl);
        }
    }
}
