/*
 * Holds a single public flag, which is false until the sender sets it.
 */
package com.drabetro.cloud.entities;

/**
 * 音频播放服务发给直播详情的状态；isAudioOver 表示当前音频已播完。
 */
public class EBAudioLiveStateEntity {

    public boolean isAudioOver;

}
