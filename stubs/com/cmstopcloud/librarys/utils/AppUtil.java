// Stand-in for the maker's utility library (com.cmstopcloud.librarys): AppUtil answers network and
// Wi-Fi state (ConnectivityManager), the device id and local IP, keeps Serializable data in files of
// the app by name, and keeps the ids of read news in a string that marks loaded lists as read.
package com.cmstopcloud.librarys.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.provider.Settings;

import com.drabetro.cloud.entities.ImportantNewsEntity;
import com.drabetro.cloud.entities.NewItem;

import java.io.FileNotFoundException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

public class AppUtil {

    /** XmlUtils key of the read ids, kept as ",id1,id2,". */
    private static final String KEY_READED = "readed_contentids";

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    public static boolean isWifi(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** The first IPv4 address of an interface that is up and not loopback, or "" when there is none. */
    public static String getLocalIP() {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!nif.isUp() || nif.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static void SendMessage(Handler handler, int what) {
        handler.sendEmptyMessage(what);
    }

    /** Writes the object to the app's private file of that name, replacing it. */
    public static void saveDataToLocate(Context context, String fileName, Serializable data) {
        ObjectOutputStream out = null;
        try {
            out = new ObjectOutputStream(context.openFileOutput(fileName, Context.MODE_PRIVATE));
            out.writeObject(data);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close(out);
        }
    }

    /** The object saved under that name by saveDataToLocate, or null when there is none or it can't be read. */
    public static Object loadDataFromLocate(Context context, String fileName) {
        ObjectInputStream in = null;
        try {
            in = new ObjectInputStream(context.openFileInput(fileName));
            return in.readObject();
        } catch (FileNotFoundException e) {
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            close(in);
        }
    }

    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /** Adds a news id to the read ids (once). */
    public static void addStringToReadedString(Context context, String contentid) {
        if (contentid == null) {
            return;
        }
        String readed = getReadedString(context);
        if (!readed.contains("," + contentid + ",")) {
            XmlUtils.getInstance(context).saveKey(KEY_READED, readed + contentid + ",");
        }
    }

    /** Marks each item whose contentid is among the read ids with isReaded 1; returns the same list. */
    public static List<NewItem> setReadedProperty(Context context, List<NewItem> list) {
        if (list != null) {
            String readed = getReadedString(context);
            for (NewItem item : list) {
                if (readed.contains("," + item.getContentid() + ",")) {
                    item.setIsReaded(1);
                }
            }
        }
        return list;
    }

    /** As setReadedProperty, for the important-news lists. */
    public static List<ImportantNewsEntity.ImportantNews> setReadedProperty1(Context context,
            List<ImportantNewsEntity.ImportantNews> list) {
        if (list != null) {
            String readed = getReadedString(context);
            for (ImportantNewsEntity.ImportantNews item : list) {
                if (readed.contains("," + item.getContentid() + ",")) {
                    item.setIsReaded(1);
                }
            }
        }
        return list;
    }

    private static String getReadedString(Context context) {
        return XmlUtils.getInstance(context).getKeyStringValue(KEY_READED, ",");
    }
}
