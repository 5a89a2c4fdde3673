/*
 * Binds a title bar that already exists in the activity's own layout: views are looked up in the
 * activity, not inflated. One listener receives clicks from the back, close and comment-count
 * views alike. The constructor shows the bar only when from is 1. Each setVisibility call also
 * re-reads AppConfig.isCanComment to decide whether the comment count is shown.
 */
package com.drabetro.cloud.views;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabetro.cloud.base.AppConfig;
import com.cmstopcloud.librarys.utils.BgTool;

import org.cjyun.enshifabu.R;

public class NewsDetailTopView {
    private RelativeLayout topLayout;
    private TextView backTv;
    private TextView closeTv;
    private TextView commentNumTv;
    private Activity activity;

    public NewsDetailTopView(Activity activity, View.OnClickListener goBackAndFinishListener, int from) {
        this.activity = activity;
        initView(goBackAndFinishListener);
        // A from of 1 shows the bar; any other value, such as 0 or 2, hides it with GONE so it
        // takes no space.
        switch (from) {
            case 1:
                setVisibility(View.VISIBLE);
                break;

            default:
                setVisibility(View.GONE);
                break;
        }
    }

    private void initView(View.OnClickListener goBackAndFinishListener) {
        topLayout = findView(R.id.newsdetail_top_layout);
        backTv = findView(R.id.newsdetail_top_back);
        BgTool.setTextBgIcon(activity, backTv, R.string.txicon_top_back_48, R.color.color_999999);
        closeTv = findView(R.id.newsdetail_top_close);
        commentNumTv = findView(R.id.newsdetail_top_commentnum);
        backTv.setOnClickListener(goBackAndFinishListener);
        closeTv.setOnClickListener(goBackAndFinishListener);
        commentNumTv.setOnClickListener(goBackAndFinishListener);
    }

    /**
     * The cast is unchecked and erased to View, so a wrong id/type pairing fails with
     * ClassCastException at the caller's assignment rather than here; an id missing from the
     * activity gives null.
     */
    protected <T extends View> T findView(int id) {
        return (T) activity.findViewById(id);
    }

    public void setVisibility(int visibility) {
        topLayout.setVisibility(visibility);
        // INVISIBLE rather than GONE keeps the comment count's space in the layout while hiding
        // it.
        if (AppConfig.isCanComment) {
            commentNumTv.setVisibility(View.VISIBLE);
        } else {
            commentNumTv.setVisibility(View.INVISIBLE);
        }
    }

    public void setLeftLayout(boolean isMore) {
        if (isMore) {
            closeTv.setVisibility(View.VISIBLE);
        } else {
            // GONE removes the close label from the layout entirely instead of leaving an empty
            // gap.
            closeTv.setVisibility(View.GONE);
        }
    }

    public void setCommentCount(int count) {
        // String.valueOf is needed because setText(int) would treat the number as a string
        // resource id.
        commentNumTv.setText(String.valueOf(count));
    }
}
