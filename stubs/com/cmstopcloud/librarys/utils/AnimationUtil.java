// Stand-in for the maker's utility library (com.cmstopcloud.librarys): AnimationUtil sets the
// screen transition after a startActivity / finish, and slides a view in from the top.
package com.cmstopcloud.librarys.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class AnimationUtil {

    /**
     * type 0: the usual push (slide); 1 and 5: a fade (the important-news screen, the citizen-news
     * picker); anything else: no animation.
     */
    public static void setAcitiityAnimation(Activity activity, int type) {
        switch (type) {
            case 0:
                activity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;
            case 1:
            case 5:
                activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;
            default:
                activity.overridePendingTransition(0, 0);
                break;
        }
    }

    /** Shows the view and slides it down from above its place in 200 ms; listener may be null. */
    public static void entryFromTopSpeed(Context context, View view, Animation.AnimationListener listener) {
        view.setVisibility(View.VISIBLE);
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0);
        animation.setDuration(200);
        animation.setAnimationListener(listener);
        view.startAnimation(animation);
    }
}
