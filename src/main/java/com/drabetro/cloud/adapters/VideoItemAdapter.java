/*
 * Shows video thumbnails in a three-column grid of square cells and marks the one chosen video.
 * setList copies the list and records the chosen entry, and setVideoEntity changes the choice and
 * redraws. getExView marks a cell selected when its path equals the chosen entry's path. The grid
 * has no click handling, so the choice changes only through those two setters.
 */
package com.drabetro.cloud.adapters;

import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.drabetro.cloud.activities.VideoUploadActivity;

import java.util.ArrayList;
import java.util.List;

import org.cjyun.enshifabu.R;

public class VideoItemAdapter extends AdapterBase<VideoUploadActivity.VideoEntity> {

	/**
	 * Holds the chosen video; null means no cell is shown as selected.
	 */
	private VideoUploadActivity.VideoEntity videoEntity;

	private int space;

	public void setVideoEntity(VideoUploadActivity.VideoEntity videoEntity) {
		this.videoEntity = videoEntity;
		notifyDataSetChanged();
	}

	/**
	 * A null list leaves the old list and the old chosen entry unchanged, but mContext is still
	 * replaced.
	 */
	public void setList(Context mContext, List<VideoUploadActivity.VideoEntity> list, VideoUploadActivity.VideoEntity videoEntity) {
		this.mContext = mContext;
		if (list != null) {
			mList = new ArrayList<VideoUploadActivity.VideoEntity>(list);
			this.videoEntity = videoEntity;
			notifyDataSetChanged();
		}
	}

	private class ViewHolder {
		private ImageView iv_pic;
		private View bgView;
		private ImageView iv_select;
	}

	@Override
	protected View getExView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adp_picturelist, null);
			holder.iv_pic = (ImageView) convertView.findViewById(R.id.item_picturelist_image);
			holder.iv_select = (ImageView) convertView.findViewById(R.id.item_picturelist_select);
			holder.bgView = convertView.findViewById(R.id.item_picturelist_bg);
			convertView.setTag(holder);
			// space is computed on the first inflation and cached. For example, 720 px with a 10
			// px margin gives (720 - 40) / 3 = 226.67, which truncates to 226. The margin is local
			// here and is not cached.
			if (space == 0) {
				// Three columns separated by four margins
				WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
				Display display = windowManager.getDefaultDisplay();
				int screenWidth = display.getWidth();
				float margin = mContext.getResources().getDimension(R.dimen.DIMEN_10PX);
				space = (int) ((screenWidth - 4 * margin) / 3f);
			}
			// Height and width are both set to space, so thumbnail and overlay are square;
			// recycled cells keep this sizing.
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.iv_pic.getLayoutParams();
			params.height = space;
			params.width = space;
			holder.iv_pic.setLayoutParams(params);

			RelativeLayout.LayoutParams bgparams = (RelativeLayout.LayoutParams) holder.bgView.getLayoutParams();
			bgparams.height = space;
			bgparams.width = space;
			holder.bgView.setLayoutParams(bgparams);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// When an entry is chosen, its getPath() must not be null, since equals is called on it.
		if (videoEntity != null && videoEntity.getPath().equals(mList.get(position).getPath())) {
			holder.iv_select.setImageResource(R.drawable.picture_selected);
			holder.bgView.setVisibility(View.VISIBLE);
		} else {
			holder.iv_select.setImageResource(R.drawable.picture_no_selected);
			holder.bgView.setVisibility(View.GONE);
		}
		// Cells without a bitmap get the placeholder, so a recycled cell never shows the previous
		// video's thumbnail.
		if (mList.get(position).getBitmap() != null) {
			holder.iv_pic.setImageBitmap(mList.get(position).getBitmap());
		} else {
			holder.iv_pic.setImageResource(R.drawable.loading_more_default_bg);
		}
		return convertView;
	}

}
