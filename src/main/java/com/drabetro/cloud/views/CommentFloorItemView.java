/*
 * Renders a reply chain as nested boxes, where each level shows one comment and holds a child of
 * the same class for the rest. setComments takes the first comment of the list and trims the list
 * by rules built on upComments, SHOW_FLOOR and isAllOpen. It passes what remains to the child,
 * which repeats until the list is empty. The caller's list is changed in place at every level. A
 * tap with little vertical movement toggles the shared CommentOperationPop for the comment at that
 * level, and the show-all button reports to the listener, which each child receives when it is
 * inflated.
 */
package com.drabetro.cloud.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drabetro.cloud.base.FaceImage;
import com.sohu.cyan.android.sdk.entity.Comment;

import java.util.ArrayList;

import org.cjyun.enshifabu.R;

@SuppressLint("NewApi")
public class CommentFloorItemView extends LinearLayout implements View.OnClickListener, View.OnTouchListener {
    /**
     * Static, so every instance shares it; init raises it to 4 whenever it is lower.
     */
    private static int SHOW_FLOOR = 4;
    private CommentFloorItemView view_replay;
    private TextView tv_title;
    private TextView tv_size;
    private TextView tv_content;
    private Button btn_showAll;
    /**
     * A no-op default, so onClick and each inflated child always have a listener to call.
     */
    private onShowAllListener onShowAllListener = new onShowAllListener() {
        @Override
        public void onShowAll() {

        }
    };
    private CommentOperationPop popOperation;
    private Comment comment;
    private float downY;

    public CommentFloorItemView(Context context) {
        super(context);
        init();
    }

    public CommentFloorItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CommentFloorItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Call this before setComments. initView hands the current listener to the child when it is
     * inflated, so a later change reaches this level only.
     */
    public void setOnShowAllListener(onShowAllListener onShowAllListener) {
        this.onShowAllListener = onShowAllListener;
    }

    @SuppressWarnings("deprecation")
    private void init() {
        if (SHOW_FLOOR < 4)
            SHOW_FLOOR = 4;
        setOnTouchListener(this);
        setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_comment_floor));
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T findView(View v, int id) {
        return (T) v.findViewById(id);
    }

    /**
     * Inflated again on every setComments call, after removeAllViews, so the child and the text
     * views are new each time.
     */
    private void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_comment_floor_item, null);
        view.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        view_replay = findView(view, R.id.view_comment_floor_item_reply);
        view_replay.setOnShowAllListener(onShowAllListener);
        tv_title = findView(view, R.id.view_comment_floor_item_title);
        tv_title.setTextColor(getResources().getColor(R.color.color_0a78cd));
        tv_size = findView(view, R.id.view_comment_floor_item_size);
        tv_content = findView(view, R.id.view_comment_floor_item_content);
        btn_showAll = findView(view, R.id.view_comment_floor_item_showall);
        btn_showAll.setOnClickListener(this);
        addView(view);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_comment_floor_item_showall:
                onShowAllListener.onShowAll();
                break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                // A tap is an UP within 5 px of the DOWN's raw Y: down at 400 and up at 403
                // toggles the popup, while up at 410 does not. The popup is placed from the DOWN
                // point.
                if (Math.abs(event.getRawY() - downY) < 5 && popOperation != null) {
                    if (popOperation.isShowing())
                        popOperation.dismiss();
                    else popOperation.show(v, (int) downY, comment);
                }
                break;
        }
        // Returning true for DOWN is what makes this listener receive the UP that follows.
        return true;
    }

    public void setComments(Activity activity, ArrayList<Comment> comments, int upComments, boolean isAllOpen, CommentOperationPop operationPop) {
        this.popOperation = operationPop;
        // Clears the previous binding so views from earlier calls never pile up.
        removeAllViews();
        if (comments != null && comments.size() != 0) {
            setVisibility(View.VISIBLE);
            initView();
            comment = comments.get(0);
            tv_title.setText(comment.passport.nickname + "[" + comment.ip_location + "]");
            // Counts the comments from this level down, not the whole chain.
            tv_size.setText(comments.size() + "");
            FaceImage.setFaceImage(getContext(), tv_content, comment.content);
            // Collapsed view with a long chain and exactly two comments left: shows the button and
            // drops the comment shown here, so the child gets only the last one.
            if (!isAllOpen && upComments > SHOW_FLOOR && comments.size() == 2) {
                btn_showAll.setVisibility(View.VISIBLE);
                comments.remove(0);
            } else {
                if (!isAllOpen && upComments >= SHOW_FLOOR && comments.size() == 1 || isAllOpen && upComments >= SHOW_FLOOR
                        && upComments - comments.size() >= 2 && comments.size() > 4) {
                    view_replay.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                }
                btn_showAll.setVisibility(View.GONE);
                // When one fewer comment than upComments arrives while collapsed, only the last
                // two are kept. Example: upComments 5 and list [c0,c1,c2,c3]. This level shows c0
                // and the child gets [c2,c3]. The child shows c2 with the show-all button and
                // passes [c3] to a grandchild, so c1 is skipped.
                if (!isAllOpen && upComments >= SHOW_FLOOR && comments.size() == upComments - 1) {
                    ArrayList<Comment> list = new ArrayList<Comment>();
                    list.add(comments.get(comments.size() - 2));
                    list.add(comments.get(comments.size() - 1));
                    comments.clear();
                    comments.addAll(list);
                } else {
                    // Otherwise drops the comment shown here, and the child continues with the
                    // rest.
                    comments.remove(0);
                }
            }
            // Recursion ends when the trimmed list is empty; that child is hidden.
            if (comments.size() > 0) {
                view_replay.setVisibility(View.VISIBLE);
                view_replay.setComments(activity, comments, upComments, isAllOpen, operationPop);
            } else {
                view_replay.setVisibility(View.GONE);
            }
        } else {
            // Null or empty input hides this level entirely.
            setVisibility(View.GONE);
        }
    }

    public interface onShowAllListener {
        public void onShowAll();
    }
}
