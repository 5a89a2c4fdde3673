/*
 * Plain data holder with public string fields and no accessors; status and live_type stay strings
 * as received.
 */
package com.drabetro.cloud.entities;

/**
 * 直播专辑频道的一项（音频 live_type 为 "2"，其余为视频）；界面直接读字段。
 */
public class AlbumAVEntity {

    public String name;
    public String alias;
    public String live_type;
    public String play_url;
    public String thumb;
    public String icon;
    public String icon_on_bg;
    public String audio_bg;
    public String status;

}
