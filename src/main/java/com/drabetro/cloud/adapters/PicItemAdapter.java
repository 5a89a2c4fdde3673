/*
 * Shows local image paths as a grid of square cells with a selection mark and a tinted overlay on
 * selected cells. The owner supplies the paths, the list of selected paths and a listener through
 * setList, and setList must run before the grid draws. Tapping a mark tells the listener the cell
 * index and redraws the grid, so the listener is expected to change the selected list.
 */
package com.drabetro.cloud.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.drabetro.cloud.fragments.PicItemFragment;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

import org.cjyun.enshifabu.R;

/**
 * 
 * @描述 相册中相片列表适配器
 * 
 * 
 */
public class PicItemAdapter extends AdapterBase<String> {

	/**
	 * Cell side in pixels, worked out once from the screen width on the first inflated view and
	 * then reused.
	 */
	private int space;
	private List<String> selects;
	private PicItemFragment.OnItemSelectLinstener onItemSelectLinstener;

	/**
	 * Options for grid thumbnails: a loading image while decoding and on empty URI, a fail image
	 * on error, memory caching and 16-bit RGB_565 bitmaps.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.loading_more_default_bg).showImageForEmptyUri(R.drawable.loading_more_default_bg).showImageOnFail(R.drawable.loadfail_more_default_bg).cacheInMemory(true)

	.considerExifParams(true).imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true).resetViewBeforeLoading(false).displayer(new SimpleBitmapDisplayer()).build();

	public PicItemAdapter() {
	}

	/**
	 * The paths are copied, but the selected list is kept as given, so changes made to it
	 * elsewhere show on the next redraw. A null list leaves every field unchanged.
	 */
	public void setList(Context context, List<String> list, List<String> selectlist, PicItemFragment.OnItemSelectLinstener onItemSelectLinstener) {
		mContext = context;
		if (list != null) {
			mList = new ArrayList<String>(list);
			this.onItemSelectLinstener = onItemSelectLinstener;
			selects = selectlist;
			notifyDataSetChanged();
		}
	}

	@Override
	protected View getExView(final int index, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adp_picturelist, null);
			holder.iv_pic = (ImageView) convertView.findViewById(R.id.item_picturelist_image);
			holder.iv_select = (ImageView) convertView.findViewById(R.id.item_picturelist_select);
			holder.bgView = convertView.findViewById(R.id.item_picturelist_bg);
			convertView.setTag(holder);
			// Three cells per row with four gaps; for a 1080-pixel-wide screen and a 10-pixel gap,
			// (1080 - 40) / 3 = 346.
			if (space == 0) {
				WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
				Display display = wm.getDefaultDisplay();
				int width = display.getWidth();
				space = (int) ((width - mContext.getResources().getDimension(R.dimen.DIMEN_10PX) * 4) / 3);
			}

			// The square size is applied only to freshly inflated views; recycled views already
			// carry it.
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
		imageLoader.displayImage("file://" + mList.get(index), holder.iv_pic, options);
		// Selection is matched by path string, so equal paths share one selected state.
		if (selects.contains(mList.get(index))) {
			holder.iv_select.setImageResource(R.drawable.picture_selected);
			holder.bgView.setVisibility(View.VISIBLE);
		} else {
			holder.iv_select.setImageResource(R.drawable.picture_no_selected);
			holder.bgView.setVisibility(View.GONE);
		}
		holder.iv_select.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (onItemSelectLinstener != null) {
					// The listener gets the cell index, and the full redraw then picks up whatever
					// selection it changed.
					onItemSelectLinstener.onSelect(index);
				}
				notifyDataSetChanged();
			}
		});
		return convertView;
	}

	private class ViewHolder {
		private ImageView iv_pic;
		private ImageView iv_select;
		private View bgView;
	}

}
