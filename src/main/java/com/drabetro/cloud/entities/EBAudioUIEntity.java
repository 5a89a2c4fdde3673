/*
 * Two public fields and no constructor; isAlbum defaults to false and cmdType to null.
 */
package com.drabetro.cloud.entities;

import com.drabetro.cloud.listener.AudioPlayerType;

/**
 * 音频播放服务发给界面的状态；isAlbum 标明是否来自直播专辑。
 */
public class EBAudioUIEntity {

    public boolean isAlbum;
    public AudioPlayerType cmdType;

}
