/*
 * Shows photo albums as list rows, each with a cover image loaded from a local file path, the
 * album name with its photo count, and a trailing arrow icon. Rows reuse recycled views through a
 * ViewHolder kept in the view tag.
 */
package com.drabetro.cloud.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabetro.cloud.activities.PicGalleryActivity;
import com.drabetro.cloud.base.ImageOptionsUtils;
import com.cmstopcloud.librarys.utils.BgTool;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import org.cjyun.enshifabu.R;

/**
 * 
 * @描述 相册列表适配器
 * 
 * 
 */
public class PicGroupAdapter extends AdapterBase<PicGalleryActivity.PicGalleryEntity> {

	private DisplayImageOptions options;

	public PicGroupAdapter() {
		// Shared list image options from ImageOptionsUtils, variant 1.
		options = ImageOptionsUtils.getListOptions(1);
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
		// The arrow icon is drawn as text in a fixed grey on every bind.
		BgTool.setTextBgIcon(mContext, holder.rightTv, R.string.txicon_next_dark, R.color.color_999999);
		imageLoader.displayImage("file://" + mList.get(position).getPath(), holder.iv_pic, options);

		// Name followed by the count of photos between two string resources; for example 12 paths
		// gives the name, the left string, "12", then the right string.
		holder.tv_name.setText(mList.get(position).getName() + mContext.getString(R.string.gallery_submit_left) + mList.get(position).getPaths().size() + mContext.getString(R.string.gallery_submit_right));

		return convertView;
	}

	private class ViewHolder {
		private ImageView iv_pic;
		private TextView tv_name;
		private TextView rightTv;
	}

}
