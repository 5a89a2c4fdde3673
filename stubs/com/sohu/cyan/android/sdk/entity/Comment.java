// Stand-in for the Sohu Cyan comment SDK's com.sohu.cyan.android.sdk.entity.Comment: one comment of a topic.
package com.sohu.cyan.android.sdk.entity;

import java.util.ArrayList;

public class Comment {

    public long comment_id;
    public long topic_id;
    /** the comment this one answers, 0 for none */
    public long reply_id;
    public String content;
    /** milliseconds */
    public long create_time;
    public String ip_location;
    public Passport passport;
    /** the floors: the comments answered, from reply_id back to the first of the chain; null when none */
    public ArrayList<Comment> comments;
}
