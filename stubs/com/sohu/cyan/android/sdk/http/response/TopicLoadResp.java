// Stand-in for the Sohu Cyan comment SDK's com.sohu.cyan.android.sdk.http.response.TopicLoadResp.
package com.sohu.cyan.android.sdk.http.response;

import com.sohu.cyan.android.sdk.entity.Comment;

import java.util.ArrayList;

public class TopicLoadResp {

    public long topic_id;
    /** all comments of the topic, answers included */
    public int cmt_sum;
    public ArrayList<Comment> hots;
    /** the first page, newest first */
    public ArrayList<Comment> comments;
}
