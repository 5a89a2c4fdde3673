/*
 * Holds one popup with a reply button for the comment thread identified by topicId. A caller
 * passes the tapped view, a raw screen Y and the comment to show. The reply button then opens the
 * reply screen for that comment with startActivityForResult, or shows a toast when commenting is
 * switched off.
 */
package com.drabetro.cloud.views;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.drabetro.cloud.activities.ReplyCommentActivity;
import com.drabetro.cloud.base.AppConfig;
import com.cmstopcloud.librarys.utils.ToastUtils;
import com.sohu.cyan.android.sdk.api.CyanSdk;
import com.sohu.cyan.android.sdk.entity.Comment;

import org.cjyun.enshifabu.R;

public class CommentOperationPop implements View.OnClickListener {
    /**
     * Request code the hosting activity can match in onActivityResult.
     */
    public static final int REPLY_COMMENT_CODE = 500;
    private Button btn_reply;
    private PopupWindow popupWindow;
    private Activity activity;
    private Comment comment;
    private long topicId;

    public CommentOperationPop(Activity activity, long topicId, CyanSdk cyanSdk) {
        this.activity = activity;
        this.topicId = topicId;
        createPop();
    }

    private void createPop() {
        View view = LayoutInflater.from(activity).inflate(R.layout.ppw_comment_operation, null);
        btn_reply = (Button) view.findViewById(R.id.pop_comment_operation_reply);
        btn_reply.setOnClickListener(this);
        // Fixed height from DIMEN_100PX, which show also uses to place the popup.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, (int) activity.getResources().getDimension(R.dimen
                .DIMEN_100PX));
        // A background drawable together with outside-touchable lets a tap outside the popup close
        // it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pop_comment_operation_reply:
                if (AppConfig.isCanComment) {
                    popupWindow.dismiss();
                    Intent intent = new Intent(activity, ReplyCommentActivity.class);
                    intent.putExtra("topic_id", topicId);
                    // Uses the comment from the most recent show call.
                    intent.putExtra("reply_id", comment.comment_id);
                    intent.putExtra("reply_nick", comment.passport.nickname);
                    activity.startActivityForResult(intent, REPLY_COMMENT_CODE);
                } else {
                    ToastUtils.show(activity, activity.getString(R.string.notcomment));
                }
                break;
        }
    }

    public void show(View v, int rawY, Comment comment) {
        // The comment is replaced even when the popup is already showing and is not moved.
        this.comment = comment;
        if (popupWindow != null && !popupWindow.isShowing()) {
            popupWindow.update();
            // The y offset is rawY minus the height, so the popup ends at the touch point: a tap
            // at raw Y 800 with a 100 px popup puts its top at 700.
            popupWindow.showAtLocation(v, Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0, rawY - popupWindow.getHeight());
        }
    }

    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing())
            popupWindow.dismiss();
    }

    public boolean isShowing() {
        if (popupWindow != null) {
            return popupWindow.isShowing();
        }
        return false;
    }
}
