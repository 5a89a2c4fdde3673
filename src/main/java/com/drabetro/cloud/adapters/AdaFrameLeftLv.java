/*
 * Adapts a list of MenuEntity items into rows for a side menu list, inflating each row once and
 * caching its views in a Holder kept as the view's tag. Each row shows the menu name and icon.
 * Only the row whose position equals cur_pos gets its highlight background, and the icon frame is
 * padded when the item has an icon colour. Callers move the highlight with setCur_Pos. Drag
 * handling reorders items through swapElements, which swaps two entries in the adapter's list and
 * rebinds.
 */
package com.drabetro.cloud.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabetro.cloud.base.ActivityUtils;
import com.drabetro.cloud.entities.MenuEntity;
import com.cmstopcloud.librarys.listeners.onDraggableListener;
import com.cmstopcloud.librarys.utils.StringUtils;

import java.util.HashMap;
import java.util.List;

import org.cjyun.enshifabu.R;

/**
 * 左侧栏 adapter
 */
public class AdaFrameLeftLv extends AdapterBase<MenuEntity> implements onDraggableListener {
	class Holder {
		TextView tv_appIc;
		ImageView iv_appIc;
		TextView tv_setting;
		private RelativeLayout rl_appIc;
		View view_appIcBg;
	}

	/**
	 * Position of the highlighted row. It is 0 by default, so the first item is marked until
	 * setCur_Pos is called; changing it alone does not redraw any row.
	 */
	private int cur_pos = 0;
	private HashMap<MenuEntity, Integer> mIdMap = new HashMap<MenuEntity, Integer>();

	public AdaFrameLeftLv(Context mContext, List<MenuEntity> mList) {

		setList(mContext, mList);
		init(mContext);
	}

	/**
	 * Records each item's index in mIdMap, built from the list as it stands at construction.
	 */
	private void init(Context context) {
		for (int i = 0; i < mList.size(); i++) {
			mIdMap.put(mList.get(i), i);
		}
	}

	public void setCur_Pos(int pos) {
		cur_pos = pos;
	}

	@Override
	protected View getExView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(mContext)
					.inflate(R.layout.adp_frameleft_listview, null);
			holder.tv_appIc = (TextView) convertView
					.findViewById(R.id.ivAppIcon_tv);
			holder.rl_appIc = (RelativeLayout) convertView
					.findViewById(R.id.ivAppIcon_laytou);
			holder.iv_appIc = (ImageView) convertView
					.findViewById(R.id.ivAppIcon);
			holder.tv_setting = (TextView) convertView.findViewById(R.id.text);
			holder.view_appIcBg = convertView.findViewById(R.id.ivAppIcon_bg);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		MenuEntity appMenu = mList.get(position);
		if (mList.size() != 0) {
			holder.tv_setting.setText(appMenu.getName());
			ActivityUtils.setMenuIcon(mContext, holder.tv_appIc, holder.iv_appIc, appMenu, R.color.color_ffffff);

			if (position == cur_pos) {
				holder.view_appIcBg.setVisibility(View.VISIBLE);
			} else {
				holder.view_appIcBg.setVisibility(View.GONE);
			}
		}
		// An empty icon colour gives the frame no padding so the icon fills it; any other value
		// pads all four sides by the DIMEN_10PX dimension.
		if (StringUtils.isEmpty(mList.get(position).getIconcolor())) {
			holder.rl_appIc.setPadding(0, 0, 0, 0);
		} else {
			holder.rl_appIc.setPadding(getPadding(), getPadding(),
					getPadding(), getPadding());
		}
		holder.rl_appIc.setBackgroundDrawable(ActivityUtils
				.getMenuColorBg(mContext, appMenu.getIconcolor()));
		return convertView;
	}

	private int getPadding() {
		return (int) mContext.getResources().getDimension(R.dimen.DIMEN_10PX);
	}

	/**
	 * Swaps in place and rebinds all rows, e.g. indexes 1 and 3 of [A,B,C,D] give [A,D,C,B];
	 * cur_pos is not moved, so the highlight stays on the position, not on the item.
	 */
	@Override
	public void swapElements(int indexOne, int indexTwo) {
		List<MenuEntity> objects = mList;

		MenuEntity temp = objects.get(indexOne);
		objects.set(indexOne, objects.get(indexTwo));
		objects.set(indexTwo, temp);
		notifyDataSetChanged();
	}

}
