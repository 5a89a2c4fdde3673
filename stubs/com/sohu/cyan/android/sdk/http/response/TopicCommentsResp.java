// Stand-in for the Sohu Cyan comment SDK's com.sohu.cyan.android.sdk.http.response.TopicCommentsResp.
package com.sohu.cyan.android.sdk.http.response;

import com.sohu.cyan.android.sdk.entity.Comment;

import java.util.ArrayList;

public class TopicCommentsResp {

    /** one page, newest first */
    public ArrayList<Comment> comments;
}
