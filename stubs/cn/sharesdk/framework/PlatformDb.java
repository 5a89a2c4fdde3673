// Stand-in for ShareSDK's cn.sharesdk.framework.PlatformDb: a platform's stored authorization,
// kept in SharedPreferences so that it outlives the process as the real one does.
package cn.sharesdk.framework;

import android.content.Context;
import android.content.SharedPreferences;

public class PlatformDb {

    private SharedPreferences prefs;

    PlatformDb(Context context, String platformName) {
        prefs = context.getSharedPreferences("sharesdk_" + platformName, Context.MODE_PRIVATE);
    }

    void save(String userId, String token, String userName, String userIcon, String userGender, long expiresTime) {
        prefs.edit().putString("userId", userId).putString("token", token).putString("userName", userName)
                .putString("userIcon", userIcon).putString("userGender", userGender)
                .putLong("expiresTime", expiresTime).commit();
    }

    void clear() {
        prefs.edit().clear().commit();
    }

    public String getUserId() {
        return prefs.getString("userId", null);
    }

    public String getToken() {
        return prefs.getString("token", null);
    }

    public String getUserName() {
        return prefs.getString("userName", null);
    }

    public String getUserIcon() {
        return prefs.getString("userIcon", null);
    }

    /** "m", "f", or null when unknown. */
    public String getUserGender() {
        return prefs.getString("userGender", null);
    }

    public long getExpiresTime() {
        return prefs.getLong("expiresTime", 0);
    }
}
