// Stand-in for xUtils' com.xutils.exception.HttpException: a failed request.
package com.xutils.exception;

public class HttpException extends Exception {

    /** the HTTP status, 0 when no answer came */
    private int exceptionCode;

    public HttpException(int exceptionCode, Throwable cause) {
        super(cause);
        this.exceptionCode = exceptionCode;
    }

    public int getExceptionCode() {
        return exceptionCode;
    }
}
