package com.drabetro.cloud.listener;

/**
 * 音频播放的命令与状态。
 * SERVICE_PLAY_NEXT 至 SERVICE_CLEAR_PLAYER 由界面发给播放服务（EBAudioServiceEntity）；
 * SERVICE_PAUSE、SERVICE_Prepared、SERVICE_LOADING、SERVICE_NOAVAILABLE、SERVICE_AudioOver
 * 由播放服务发回界面（EBAudioUIEntity）。
 */
public enum AudioPlayerType {
    /** 播放新的专辑音频 */
    SERVICE_PLAY_NEXT,
    /** 播放直播条目中的音频 */
    SERVICE_PLAY_ENTRY,
    /** 暂停 */
    SERVICE_PAUSE,
    /** 继续播放 */
    SERVICE_RESUME_PLAYING,
    /** 释放当前播放器 */
    SERVICE_RELEASE,
    /** 清除播放器 */
    SERVICE_CLEAR_PLAYER,
    /** 准备完毕，开始播放 */
    SERVICE_Prepared,
    /** 缓冲中 */
    SERVICE_LOADING,
    /** 无法播放 */
    SERVICE_NOAVAILABLE,
    /** 播放结束 */
    SERVICE_AudioOver
}
