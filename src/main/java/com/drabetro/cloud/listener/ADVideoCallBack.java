/*
 * Callback that hands the implementer a JSON string on completion or on failure.
 */
package com.drabetro.cloud.listener;

/***
 * 广告回调
 */
public interface ADVideoCallBack
{
    void onComplete(String json);

    void onFail(String json);
}
