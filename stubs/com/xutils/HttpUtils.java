// Stand-in for xUtils' com.xutils.HttpUtils: sends a request through android-async-http (loopj),
// a multipart POST when the body holds files. Send it from the main thread: loopj answers on the
// sending thread's looper.
package com.xutils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.xutils.exception.HttpException;
import com.xutils.http.RequestParams;
import com.xutils.http.ResponseInfo;
import com.xutils.http.callback.RequestCallBack;
import com.xutils.http.client.HttpRequest;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Map;

import cz.msebera.android.httpclient.Header;

public class HttpUtils {

    private AsyncHttpClient client = new AsyncHttpClient();

    /** method: POST is the only one there is. */
    public void send(HttpRequest.HttpMethod method, String url, RequestParams params,
                     final RequestCallBack<String> callBack) {
        com.loopj.android.http.RequestParams query = new com.loopj.android.http.RequestParams(params.getQueryParams());
        com.loopj.android.http.RequestParams body = new com.loopj.android.http.RequestParams();
        try {
            for (Map.Entry<String, Object> entry : params.getBodyParams().entrySet()) {
                if (entry.getValue() instanceof File) {
                    body.put(entry.getKey(), (File) entry.getValue());
                } else {
                    body.put(entry.getKey(), (String) entry.getValue());
                }
            }
        } catch (FileNotFoundException e) {
            callBack.onFailure(new HttpException(0, e), e.getMessage());
            return;
        }
        // The method argument is ignored and every request goes out as a POST, unlike xUtils,
        // whose send issues the HttpMethod it is given.
        client.post(AsyncHttpClient.getUrlWithQueryString(true, url, query), body, new TextHttpResponseHandler() {
            // loopj reports the body sent, then the answer read
            private boolean uploading = true;

            @Override
            public void onProgress(long bytesWritten, long totalSize) {
                callBack.onLoading(totalSize, bytesWritten, uploading);
                if (bytesWritten >= totalSize) {
                    uploading = false;
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                callBack.onSuccess(new ResponseInfo<String>(responseString));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                callBack.onFailure(new HttpException(statusCode, throwable), responseString);
            }
        });
    }
}
