/*
 * Lists video galleries as rows with a preview bitmap, a title showing the name and video count,
 * and a next-arrow icon. Row views are looked up once per inflation, kept in a ViewHolder tag, and
 * rebound from mList on each call.
 */
package com.drabetro.cloud.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabetro.cloud.activities.VideoUploadActivity;
import com.cmstopcloud.librarys.utils.BgTool;

import org.cjyun.enshifabu.R;

public class VideoGroupAdapter extends AdapterBase<VideoUploadActivity.VideoGalleryEntity> {

	private class ViewHolder {
		private ImageView iv_pic;
		private TextView tv_name, rightTv;
	}

	@Override
	protected View getExView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adp_gallerygroup, null);
			holder = new ViewHolder();
			holder.iv_pic = (ImageView) convertView.findViewById(R.id.item_gallerygroup_image);
			holder.tv_name = (TextView) convertView.findViewById(R.id.item_gallerygroup_title);
			holder.rightTv = (TextView) convertView.findViewById(R.id.item_gallerygroup_icon);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		BgTool.setTextBgIcon(mContext, holder.rightTv, R.string.txicon_next_dark, R.color.color_999999);
		// Builds the name, the left string, the count and the right string. For example, name
		// "Camera" with 3 videos gives "Camera" + left + "3" + right. String.valueOf turns a null
		// name into "null", and getVideos must not return null because size() is called on it.
		holder.tv_name.setText(new StringBuilder(String.valueOf(mList.get(position).getName())).append(mContext.getString(R.string.gallery_submit_left)).append(mList.get(position).getVideos().size()).append(mContext.getString(R.string.gallery_submit_right)).toString());
		// Both branches set an image, so a recycled row never keeps the previous gallery's bitmap;
		// rows without a bitmap get the placeholder.
		if (mList.get(position).getBitmap() != null) {
			holder.iv_pic.setImageBitmap(mList.get(position).getBitmap());
		} else {
			holder.iv_pic.setImageResource(R.drawable.loading_more_default_bg);
		}
		return convertView;
	}

}
