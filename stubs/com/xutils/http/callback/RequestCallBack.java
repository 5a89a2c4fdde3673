// Stand-in for xUtils' com.xutils.http.callback.RequestCallBack: the callbacks of a request, on the
// thread that sent it (the main thread).
package com.xutils.http.callback;

import com.xutils.exception.HttpException;
import com.xutils.http.ResponseInfo;

public abstract class RequestCallBack<T> {

    public void onLoading(long total, long current, boolean isUploading) {
    }

    public abstract void onSuccess(ResponseInfo<T> responseInfo);

    public abstract void onFailure(HttpException error, String msg);
}
