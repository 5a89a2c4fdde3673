/*
 * Shows local image file paths in a three-column grid where each cell can be toggled as selected.
 * setList copies the path list, keeps the caller's selection list by reference and stores the
 * listener, and getExView draws each cell from them. A cell is marked selected when its path is in
 * that shared list. Tapping the select icon passes the position to the listener and then redraws
 * every cell, so a change shows only if the listener updated the shared list. setList must run
 * before any cell is drawn, because getExView reads mContext and selects.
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

import com.drabetro.cloud.base.ImageOptionsUtils;
import com.drabetro.cloud.fragments.PicItemFragment;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

import org.cjyun.enshifabu.R;

public class PicUploadAdapter extends AdapterBase<String> {
	private List<String> selects;
	private DisplayImageOptions options = ImageOptionsUtils.getListOptions(1);
	private float margin;
	private int space;

	/**
	 * A null list leaves the old list, selection and listener in place, but mContext is still
	 * replaced.
	 */
	public void setList(Context mContext, List<String> list, List<String> selects, PicItemFragment.OnItemSelectLinstener onItemSelectLinstener) {
		this.mContext = mContext;
		if (list != null) {
			mList = new ArrayList<String>(list);
			this.onItemSelectLinstener = onItemSelectLinstener;
			this.selects = selects;
			notifyDataSetChanged();
		}
	}

	private PicItemFragment.OnItemSelectLinstener onItemSelectLinstener;

	/**
	 * Keeps a cell's views and is stored as the view's tag, so recycled cells skip the
	 * findViewById lookups.
	 */
	private class ViewHolder {
		private ImageView iv_pic;
		private View bgView;
		private ImageView iv_select;
	}

	@Override
	protected View getExView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adp_picturelist, null);
			holder.iv_pic = (ImageView) convertView.findViewById(R.id.item_picturelist_image);
			holder.iv_select = (ImageView) convertView.findViewById(R.id.item_picturelist_select);
			holder.bgView = convertView.findViewById(R.id.item_picturelist_bg);
			convertView.setTag(holder);
			// margin and space are worked out on the first inflation and cached for every later
			// cell; zero means not yet computed.
			if (margin == 0) {
				margin = mContext.getResources().getDimension(R.dimen.DIMEN_10PX);
			}
			if (space == 0) {
				// Three columns separated by four margins
				WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
				Display display = windowManager.getDefaultDisplay();
				int screenWidth = display.getWidth();
				// Example: on a 1080 px wide screen with a 10 px margin, (1080 - 40) / 3 = 346.67,
				// which truncates to 346.
				space = (int) ((screenWidth - 4 * margin) / 3f);
			}

			// Sizing runs only for newly inflated cells, and recycled cells keep it; only the
			// width and left margin are set here.
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.iv_pic.getLayoutParams();
			params.width = space;
			params.leftMargin = (int) margin;
			holder.iv_pic.setLayoutParams(params);

			RelativeLayout.LayoutParams bgparams = (RelativeLayout.LayoutParams) holder.bgView.getLayoutParams();
			bgparams.width = space;
			bgparams.leftMargin = (int) margin;
			holder.bgView.setLayoutParams(bgparams);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		convertView.setBackgroundColor(mContext.getResources().getColor(R.color.color_dddddd));

		imageLoader.displayImage("file://" + mList.get(position), holder.iv_pic, options);
		// contains compares paths with equals, so two identical paths in the list are both shown
		// as selected.
		if (selects.contains(mList.get(position))) {
			holder.iv_select.setImageResource(R.drawable.picture_selected);
			holder.bgView.setVisibility(View.VISIBLE);
		} else {
			holder.iv_select.setImageResource(R.drawable.picture_no_selected);
			holder.bgView.setVisibility(View.GONE);
		}
		// The listener is set again on every bind, so a recycled cell reports its current position
		// and not an old one.
		holder.iv_select.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onItemSelectLinstener != null) {
					onItemSelectLinstener.onSelect(position);
				}
				notifyDataSetChanged();
			}
		});
		return convertView;
	}

}
