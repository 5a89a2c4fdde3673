/*
 * Lists ReplySendComment entries, each as a row with avatar, name, relative time with location,
 * and text. Rows are reused through a ViewHolder stored in the view tag.
 */
package com.drabetro.cloud.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drabetro.cloud.base.ImageOptionsUtils;
import com.drabetro.cloud.views.CircleImageView;
import com.cmstopcloud.librarys.utils.TimerUtils;
import com.sohu.cyan.android.sdk.entity.ReplySendComment;

import org.cjyun.enshifabu.R;

public class MyCommentAdapter extends AdapterBase<ReplySendComment> {

    @Override
    protected View getExView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adp_my_comment,
                    null);
            holder.view_icon = (CircleImageView) convertView
                    .findViewById(R.id.my_comment_item_icon);
            holder.tv_name = (TextView) convertView.findViewById(R.id.my_comment_item_name);
            holder.tv_dateTime = (TextView) convertView
                    .findViewById(R.id.my_comment_item_datetime);
            holder.contentTv = (TextView) convertView
                    .findViewById(R.id.my_comment_item_content);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // mList, mContext and imageLoader are inherited from AdapterBase.
        final ReplySendComment comment = mList.get(position);

        holder.tv_name.setText(comment.passport.nickname);
        holder.tv_name.setTextColor(mContext.getResources().getColor(R.color.color_0a78cd));
        imageLoader.displayImage(comment.passport.img_url,
                holder.view_icon, ImageOptionsUtils.getCommentIconOptions());
        // create_time is formatted, then turned into a relative time string, followed by a space
        // and the IP location; a null location shows as "null".
        String time = TimerUtils.friendly_time(TimerUtils
                .formatDateTime(comment.create_time));
        String location = comment.ip_location;
        holder.tv_dateTime.setText(time + " " + location);
        // Content is set as plain text, so unlike CommentFloorAdapter no emoji images are
        // rendered.
        holder.contentTv.setText(comment.content);

        return convertView;
    }

    private class ViewHolder {
        private CircleImageView view_icon;
        private TextView tv_name;
        private TextView contentTv;
        private TextView tv_dateTime;
    }

}
