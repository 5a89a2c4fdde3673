// Stand-in for the Sohu Cyan comment SDK's com.sohu.cyan.android.sdk.entity.ReplySendComment: a comment the user sent.
package com.sohu.cyan.android.sdk.entity;

public class ReplySendComment {

    public String content;
    /** milliseconds */
    public long create_time;
    public String ip_location;
    public Passport passport;
}
