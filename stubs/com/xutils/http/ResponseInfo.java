// Stand-in for xUtils' com.xutils.http.ResponseInfo: the answer of a request.
package com.xutils.http;

public class ResponseInfo<T> {

    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
