// Stand-in for the Sohu Cyan (畅言) comment SDK's com.sohu.cyan.android.sdk.api.CallBack: the outcome of signing in.
package com.sohu.cyan.android.sdk.api;

import com.sohu.cyan.android.sdk.exception.CyanException;

public interface CallBack {

    void success();

    void error(CyanException e);
}
