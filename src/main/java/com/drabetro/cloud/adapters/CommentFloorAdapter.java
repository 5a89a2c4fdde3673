/*
 * Feeds a comment list view with Comment entities, drawing each one either as a section title or
 * as a full comment row with avatar, name, time and place, emoji-rendered text and a nested reply
 * block. Two parallel lists back it: mList holds the comments and booleanList holds one expand
 * flag per comment, and every mutator changes both by the same count so their indexes line up.
 * setTopicId must run before a row is tapped, because the tap handler opens the shared
 * CommentOperationPop that setTopicId creates.
 */
package com.drabetro.cloud.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabetro.cloud.base.FaceImage;
import com.drabetro.cloud.base.ImageOptionsUtils;
import com.drabetro.cloud.views.CircleImageView;
import com.drabetro.cloud.views.CommentFloorItemView;
import com.drabetro.cloud.views.CommentOperationPop;
import com.cmstopcloud.librarys.utils.TimerUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sohu.cyan.android.sdk.api.CyanSdk;
import com.sohu.cyan.android.sdk.entity.Comment;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.cjyun.enshifabu.R;

public class CommentFloorAdapter extends BaseAdapter {
    /**
     * Comments in display order; index i pairs with booleanList index i.
     */
    protected List<Comment> mList = new LinkedList<Comment>();
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Built once by setTopicId and shared by every row and by the nested reply views.
     */
    private CommentOperationPop operationPop;
    private Activity activity;
    /**
     * Per-row flag telling the reply block whether to show all replies; starts false and becomes
     * true from that row's show-all callback.
     */
    private List<Boolean> booleanList = new ArrayList<>();
    /**
     * Raw screen Y of the last ACTION_DOWN on any row; it also sets where the popup appears.
     */
    private float downY;

    public CommentFloorAdapter(Activity context) {
        activity = context;
    }


    /**
     * Adds comments after the current ones with one collapsed flag each; a null list is ignored
     * without a refresh.
     */
    public void appendToList(List<Comment> list) {
        if (list == null) {
            return;
        }
        mList.addAll(list);
        for (int i = 0; i < list.size(); i++) {
            booleanList.add(false);
        }
        notifyDataSetChanged();
    }

    /**
     * Prepends the batch in its order and inserts the same number of false flags at the front, so
     * existing flags move with their comments. Example: with 3 comments present, prepending 2
     * gives 5 of each, and the old flag at 0 is now at 2.
     */
    public void appendToTopList(List<Comment> list) {
        if (list == null) {
            return;
        }
        mList.addAll(0, list);
        for (int i = 0; i < list.size(); i++) {
            booleanList.add(0, false);
        }
        notifyDataSetChanged();
    }

    /**
     * Adopts the given list object itself rather than a copy, so later appends also change the
     * caller's list; all flags reset to collapsed.
     */
    public void setList(List<Comment> list) {
        if (list == null) {
            return;
        }
        mList = list;
        booleanList.clear();
        for (int i = 0; i < list.size(); i++) {
            booleanList.add(false);
        }
        notifyDataSetChanged();
    }

    public void clear() {
        mList.clear();
        booleanList.clear();
        notifyDataSetChanged();
    }

    /**
     * Only the first call builds the popup; later calls with another topic id keep the first popup
     * and its topic.
     */
    public void setTopicId(long topicId, CyanSdk cyanSdk) {
        if (operationPop == null) {
            operationPop = new CommentOperationPop(activity, topicId, cyanSdk);
        }
    }

    @Override
    public int getCount() {
        // Counts flags rather than comments, which gives the same number as long as both lists
        // change only through the methods above.
        return booleanList.size();
    }

    @Override
    public Object getItem(int position) {
        return booleanList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(activity).inflate(R.layout.adp_comment_floor, null);
            holder.view_iciv = (CircleImageView) convertView.findViewById(R.id.comment_floor_item_icon);
            holder.tv_name = (TextView) convertView.findViewById(R.id.comment_floor_item_name);
            holder.tv_dateTime = (TextView) convertView.findViewById(R.id.comment_floor_item_datetime);
            holder.tv_content = (TextView) convertView.findViewById(R.id.comment_floor_item_content);
            holder.view_reply = (CommentFloorItemView) convertView.findViewById(R.id.comment_floor_item_floor);
            holder.tv_title = (TextView) convertView.findViewById(R.id.comment_floor_item_title);
            holder.rl_content = (RelativeLayout) convertView.findViewById(R.id.comment_floor_item_content_layout);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final Comment comment = mList.get(position);
        // A comment id of 0 marks a heading row, whose content is shown as the title text instead
        // of a comment body.
        if (comment.comment_id == 0) {
            holder.tv_title.setVisibility(View.VISIBLE);
            holder.rl_content.setVisibility(View.GONE);
            holder.tv_title.setText(comment.content);
            // A recycled comment row must not keep that comment's touch listener.
            convertView.setOnTouchListener(null);
        } else {
            holder.tv_title.setVisibility(View.GONE);
            holder.rl_content.setVisibility(View.VISIBLE);
            // Hides the reply block when there are no nested replies, so a recycled row does not
            // keep old ones.
            if (comment.comments == null || comment.comments.size() == 0) {
                holder.view_reply.setVisibility(View.GONE);
            } else {
                holder.view_reply.setVisibility(View.VISIBLE);
                holder.view_reply.setOnShowAllListener(new CommentFloorItemView.onShowAllListener() {
                    @Override
                    public void onShowAll() {
                        // Marks this row expanded and redraws, so the next bind passes true to
                        // setComments.
                        booleanList.set(position, true);
                        notifyDataSetChanged();
                    }
                });
                // Hands over a copy of the reply list, its size, the row's expanded flag and the
                // shared popup.
                holder.view_reply.setComments(activity, new ArrayList<Comment>(comment.comments), comment.comments.size(), booleanList.get(position), operationPop);
            }
            holder.tv_name.setTextColor(activity.getResources().getColor(R.color.color_0a78cd));
            holder.tv_name.setText(comment.passport.nickname);
            imageLoader.displayImage(comment.passport.img_url, holder.view_iciv, ImageOptionsUtils.getCommentIconOptions());
            String time = TimerUtils.friendly_time(TimerUtils.formatDateTime(comment.create_time));
            String location = comment.ip_location;
            holder.tv_dateTime.setText(time + " " + location);
            FaceImage.setFaceImage(activity, holder.tv_content, comment.content);

            convertView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returning true consumes every event, so the row gets no normal click
                    // handling. A tap is an up within 5 pixels vertically of the down: down at 300
                    // and up at 303 opens the popup at y 300, while up at 310 does not.
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            downY = event.getRawY();
                            break;
                        case MotionEvent.ACTION_UP:
                            if (Math.abs(event.getRawY() - downY) < 5)
                                operationPop.show(v, (int) downY, comment);
                            break;
                    }
                    return true;
                }
            });
        }
        return convertView;
    }


    private class ViewHolder {
        private CircleImageView view_iciv;
        private TextView tv_name;
        private TextView tv_content;
        private TextView tv_dateTime;
        private CommentFloorItemView view_reply;
        private TextView tv_title;
        private RelativeLayout rl_content;
    }

}
