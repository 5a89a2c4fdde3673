/*
 * Holds one process-wide instance that keeps the launch configuration and menu in memory, backed
 * by local files, plus two string-keyed maps of media players and audio views for the tip-off
 * detail screen. Each getter reads its file only while the in-memory field is null, so after a
 * successful load or any setter the file is not read again. Each setter updates the field and
 * writes the file in the same call. A null Context falls back to the Application instance, which
 * exists only after its onCreate has run.
 */
package com.drabetro.cloud.base;

import android.content.Context;
import android.media.MediaPlayer;

import com.cmstopcloud.librarys.utils.AppUtil;
import com.drabetro.cloud.entities.SplashMenuEntity;
import com.drabetro.cloud.entities.SplashStartEntity;
import com.drabetro.cloud.views.BrokeDetailAudioView;

import java.util.HashMap;
import java.util.Map;

/**
 * 全局数据：启动配置与菜单（内存 + 本地文件 "splashdata" / "splashmenu"），爆料详情的音频播放器。
 */
public class AppData {

    private static final String FILE_START = "splashdata";
    private static final String FILE_MENU = "splashmenu";

    /**
     * Created lazily inside the synchronized getInstance, so concurrent first calls still end up
     * with a single instance.
     */
    private static AppData instance;

    private SplashStartEntity splashStartEntity;
    private SplashMenuEntity splashMenuEntity;
    /** key 为 音频地址+序号 */
    private Map<String, MediaPlayer> playerMap = new HashMap<String, MediaPlayer>();
    private Map<String, BrokeDetailAudioView> brokeDetailAudioViewMap = new HashMap<String, BrokeDetailAudioView>();

    public static synchronized AppData getInstance() {
        if (instance == null) {
            instance = new AppData();
        }
        return instance;
    }

    /** 启动配置；内存中没有时读本地缓存。context 可为null（用Application） */
    public SplashStartEntity getSplashStartEntity(Context context) {
        // If the load returns null, the field stays null and the next call reads the file again.
        if (splashStartEntity == null) {
            splashStartEntity = (SplashStartEntity) AppUtil.loadDataFromLocate(getContext(context), FILE_START);
        }
        return splashStartEntity;
    }

    public void setSplashStartEntity(Context context, SplashStartEntity entity) {
        splashStartEntity = entity;
        AppUtil.saveDataToLocate(getContext(context), FILE_START, entity);
    }

    public SplashMenuEntity getSplashMenuEntity(Context context) {
        if (splashMenuEntity == null) {
            splashMenuEntity = (SplashMenuEntity) AppUtil.loadDataFromLocate(getContext(context), FILE_MENU);
        }
        return splashMenuEntity;
    }

    public void setSplashMenuEntity(Context context, SplashMenuEntity entity) {
        splashMenuEntity = entity;
        AppUtil.saveDataToLocate(getContext(context), FILE_MENU, entity);
    }

    private Context getContext(Context context) {
        // Falls back to CmsCloudApplication.getInstance(), which returns null until the
        // Application's onCreate has stored itself.
        return context != null ? context : CmsCloudApplication.getInstance();
    }

    public void addPlayerMap(String key, MediaPlayer player) {
        playerMap.put(key, player);
    }

    /**
     * Returns the live map, not a copy, so callers see every later addPlayerMap and
     * clearPlayerMap, and changes made through the returned map show up here.
     */
    public Map<String, MediaPlayer> getPlayerMap() {
        return playerMap;
    }

    /**
     * Only removes the entries; nothing here stops or releases the players themselves.
     */
    public void clearPlayerMap() {
        playerMap.clear();
    }

    public void addBrokeDetailAudioViewMap(String key, BrokeDetailAudioView view) {
        brokeDetailAudioViewMap.put(key, view);
    }

    public Map<String, BrokeDetailAudioView> getBrokeDetailAudioViewMap() {
        return brokeDetailAudioViewMap;
    }

    public void clearBrokeDetailAudioViewMap() {
        brokeDetailAudioViewMap.clear();
    }
}
