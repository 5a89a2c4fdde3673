/*
 * Shows album entries as rows of a title and a rounded icon. One selected row has a blue title and
 * the rest use the default dark grey. Rows are inflated once and reused through a ViewHolder in
 * the view tag. setSelection stores the chosen position and rebinds all rows, so the colour
 * follows the position rather than the entity.
 */
package com.drabetro.cloud.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabetro.cloud.base.AppImageUtils;
import com.drabetro.cloud.base.ImageOptionsUtils;
import com.drabetro.cloud.entities.AlbumAVEntity;

import java.util.List;

import org.cjyun.enshifabu.R;

public class AlbumAVAdapter extends AdapterBase<AlbumAVEntity> {

	/**
	 * Selected position; 0 until setSelection is called, so the first row starts highlighted.
	 */
	private int indexSelected = 0;

	public AlbumAVAdapter(Context context, List<AlbumAVEntity> list) {
		setList(context, list);
	}

	@Override
	protected View getExView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adp_albumav, null);
			holder.adp_iv_title = (TextView) convertView.findViewById(R.id.adp_iv_title);
			holder.adp_iv_albumbg = (ImageView) convertView.findViewById(R.id.adp_iv_albumbg);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.adp_iv_title.setText(mList.get(position).name);
		// Status "1" loads the icon with the video placeholder. Any other non-null status uses the
		// audio placeholder. A null status shows no image.
		if (mList.get(position).status != null) {
			if ("1".equals(mList.get(position).status)) {
				AppImageUtils.setNewsItemImage(mContext, mList.get(position).icon, holder.adp_iv_albumbg,
						ImageOptionsUtils.getRoundedListOptions(1), R.drawable.ic_default_video);
			} else {
				AppImageUtils.setNewsItemImage(mContext, mList.get(position).icon, holder.adp_iv_albumbg,
						ImageOptionsUtils.getRoundedListOptions(2), R.drawable.ic_default_audio);
			}
		} else {
			// Clearing the drawable keeps a reused row from showing the previous item's picture.
			holder.adp_iv_albumbg.setImageDrawable(null);
		}

		// Both branches set a colour because a recycled row may still carry the other one.
		if (indexSelected == position) {
			holder.adp_iv_title.setTextColor(mContext.getResources().getColor(R.color.color_blue));
		} else {
			holder.adp_iv_title.setTextColor(mContext.getResources().getColor(R.color.color_262626));
		}
		return convertView;
	}

	public void setSelection(int position) {
		this.indexSelected = position;
		notifyDataSetChanged();
	}

	private class ViewHolder {
		private TextView adp_iv_title;
		private ImageView adp_iv_albumbg;
	}

}
