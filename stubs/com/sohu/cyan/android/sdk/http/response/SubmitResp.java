// Stand-in for the Sohu Cyan comment SDK's com.sohu.cyan.android.sdk.http.response.SubmitResp.
package com.sohu.cyan.android.sdk.http.response;

public class SubmitResp {

    /** the new comment's comment_id */
    public long id;
}
