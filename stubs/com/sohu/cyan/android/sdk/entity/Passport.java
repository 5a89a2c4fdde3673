// Stand-in for the Sohu Cyan comment SDK's com.sohu.cyan.android.sdk.entity.Passport: the author of a comment.
package com.sohu.cyan.android.sdk.entity;

public class Passport {

    /** the app's own user id, as given to CyanSdk.setAccountInfo */
    public String isv_refer_id;
    public String nickname;
    public String img_url;
}
