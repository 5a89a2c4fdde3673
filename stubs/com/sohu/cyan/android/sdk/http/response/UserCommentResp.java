// Stand-in for the Sohu Cyan comment SDK's com.sohu.cyan.android.sdk.http.response.UserCommentResp.
package com.sohu.cyan.android.sdk.http.response;

import com.sohu.cyan.android.sdk.entity.ReplySendComment;

import java.util.ArrayList;

public class UserCommentResp {

    /** one page of the signed-in user's comments, newest first */
    public ArrayList<ReplySendComment> comments;
}
