/*
 * Wraps a command type and an optional audio item; the one-argument constructor leaves audioItem
 * null, so receivers must check it before use.
 */
package com.drabetro.cloud.entities;

import com.drabetro.cloud.listener.AudioPlayerType;

/**
 * 发给音频播放服务的命令。
 */
public class EBAudioServiceEntity {

    public AudioPlayerType cmdType;
    public EBAudioItemEntity audioItem;

    public EBAudioServiceEntity(AudioPlayerType cmdType) {
        this.cmdType = cmdType;
    }

    public EBAudioServiceEntity(AudioPlayerType cmdType, EBAudioItemEntity audioItem) {
        this.cmdType = cmdType;
        this.audioItem = audioItem;
    }

}
