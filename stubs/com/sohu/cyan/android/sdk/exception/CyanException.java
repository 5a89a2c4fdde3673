// Stand-in for the Sohu Cyan comment SDK's com.sohu.cyan.android.sdk.exception.CyanException.
package com.sohu.cyan.android.sdk.exception;

public class CyanException extends Exception {

    public String error_msg;

    public CyanException(String errorMsg) {
        super(errorMsg);
        error_msg = errorMsg;
    }
}
