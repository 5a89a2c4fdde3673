// Stand-in for the Sohu Cyan comment SDK's com.sohu.cyan.android.sdk.http.CyanRequestListener: a request's answer.
package com.sohu.cyan.android.sdk.http;

import com.sohu.cyan.android.sdk.exception.CyanException;

public interface CyanRequestListener<T> {

    void onRequestSucceeded(T data);

    void onRequestFailed(CyanException e);
}
