/*
 * Holds the endpoint names that request code passes to APIRequestService.getApiUrl to build
 * request URLs, as FileUploadClient does with API_MEMBER and API_JSSDK_UPLOAD. Each constant is a
 * bare path fragment, so the same name can serve several actions chosen by query parameters.
 */
package com.drabetro.cloud.https;

public class APIConfig {
    public final static String API_BASE_URL = "";

    /*app启动接口*/
    public final static String API_START = "start";

    /*app tab获取*/
    public final static String API_MENU = "menu";

    /*新闻模块*/
    public final static String API_NEWS_LIST = "menudata";
    public final static String API_ARTICLE_DETAIL = "article";
    public final static String API_LINK_DETAIL = "link";

    /*视听模块*/
    public final static String API_VIDEO_DETAIL = "video";

    /*音频模块*/
    public final static String API_AUDIO_DETAIL = "audio";

    /*图集模块*/
    public final static String API_GALLERY_DETAIL = "gallery";

    /*专题页*/
    public final static String API_SPECIAL_DETAIL = "special";

    /*直播*/
    public final static String API_LIVE_DETAIL = "live";

    /*搜索*/
    public final static String API_SEARCHA = "search";

    /* 常用功能 */
    public final static String API_WEATHER = "weather";
    /**
     * FileUploadClient posts avatar uploads here too, picking the action through the modules query
     * parameter instead of a separate endpoint.
     */
    public final static String API_MEMBER = "member";
    public final static String API_FEEDBACK = "feedback";
    public final static String API_REPORT = "report";
    /**
     * Unlike the other constants this value holds a slash, so it names a nested path rather than a
     * single segment.
     */
    public final static String API_POLITICS = "app/politics";
    public final static String API_UPDATA = "app";
    public static final String API_COUNT = "count";
    public final static String API_PLAYER = "player";


    /*快讯*/
    public final static String API_NEWS_DIGG = "digg";
    public final static String API_IMPORTANT_NEWS_PUSH = "pushlog";

    /*轮播广告*/
    public final static String API_SLIDE_NEWS = "contentslide";

    /*信息*/
    public final static String API_JSSDK_UPLOAD = "upload";


    public final static String API_CITY = "weathercity";
    public final static String API_TvLives = "stream";


    public static final String API_UPLOADQUERY ="uploadquery";
}
