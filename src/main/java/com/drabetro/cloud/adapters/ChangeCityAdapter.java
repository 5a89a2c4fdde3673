/*
 * Backs an expandable city list in which groups are CityGroup entries and each group's getCitys
 * list supplies its child rows, while IphoneTreeView shows a pinned group header. Group rows are
 * TextViews built in code, and child rows are inflated from a layout. The accessors check bounds
 * and nulls and fall back to 0, null, "" or "#". The tree-header methods compute header state from
 * the child count and the view's expanded groups, set the header text to the group name, and keep
 * a per-group status from header clicks in groupStatusMap. changeDataSource swaps in a new group
 * list and refreshes.
 */
package com.drabetro.cloud.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.drabetro.cloud.entities.CityEntity.CityGroup;
import com.drabetro.cloud.views.IphoneTreeView;
import com.drabetro.cloud.views.IphoneTreeView.IphoneTreeHeaderAdapter;

import java.util.HashMap;
import java.util.List;

import org.cjyun.enshifabu.R;

public class ChangeCityAdapter extends BaseExpandableListAdapter implements IphoneTreeHeaderAdapter {

	private Context context;
	private List<CityGroup> cityGroups;
	private IphoneTreeView iphoneTreeView;
	/**
	 * Status last reported by onHeadViewClick for each group position; a group never clicked reads
	 * as 0.
	 */
	private HashMap<Integer, Integer> groupStatusMap;

	@SuppressLint("UseSparseArrays")
	public ChangeCityAdapter(Context context, List<CityGroup> cityGroups, IphoneTreeView iphoneTreeView) {
		this.context = context;
		this.cityGroups = cityGroups;
		this.iphoneTreeView = iphoneTreeView;
		groupStatusMap = new HashMap<Integer, Integer>();
	}

	/**
	 * A null list is ignored, so the current groups stay on screen.
	 */
	public void changeDataSource(List<CityGroup> cityGroups) {
		if (cityGroups != null) {
			this.cityGroups = cityGroups;
			this.notifyDataSetChanged();
		}
	}

	@Override
	public int getGroupCount() {
		return cityGroups == null ? 0 : cityGroups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Returns 0 for an out-of-range group, a null group or a group without a city list, so a
		// bad position behaves as an empty group.
		return cityGroups == null || cityGroups.size() <= groupPosition || cityGroups.get(groupPosition) == null || cityGroups.get(groupPosition).getCitys() == null ? 0 : cityGroups.get(groupPosition).getCitys().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return cityGroups == null || cityGroups.size() <= groupPosition ? null : cityGroups.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return cityGroups == null || cityGroups.size() <= groupPosition || cityGroups.get(groupPosition).getCitys() == null || cityGroups.get(groupPosition).getCitys().size() <= childPosition ? null : cityGroups.get(groupPosition).getCitys().get(childPosition);
	}

	/**
	 * Ids are the positions themselves, and hasStableIds below reports them as stable.
	 */
	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		TextView textView;
		if (convertView == null) {
			textView = createTitleView(context);
			convertView = textView;
		} else {
			textView = (TextView) convertView;
		}
		// Falls back to "#" when the group or its name is missing.
		textView.setText(cityGroups != null && cityGroups.size() > groupPosition && cityGroups.get(groupPosition) != null && cityGroups.get(groupPosition).getName() != null ? cityGroups.get(groupPosition).getName() : "#");
		return convertView;
	}

	/**
	 * Group row: full width, DIMEN_60PX tall, text vertically centred with DIMEN_20PX left
	 * padding, 14sp grey text on a light grey background.
	 */
	public TextView createTitleView(Context context) {
		TextView textView = new TextView(context);
		textView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) context.getResources().getDimension(R.dimen.DIMEN_60PX)));
		textView.setGravity(Gravity.CENTER_VERTICAL);
		textView.setPadding((int) context.getResources().getDimension(R.dimen.DIMEN_20PX), 0, 0, 0);
		textView.setTextSize(14);
		textView.setTextColor(context.getResources().getColor(R.color.color_666666));
		textView.setBackgroundColor(context.getResources().getColor(R.color.color_e5e5e5));
		return textView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		TextView textView;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.adp_change_city, null);
			textView = (TextView) convertView.findViewById(R.id.item_changecity_name);
			// The tag holds the name TextView directly rather than a holder object.
			convertView.setTag(textView);
		} else {
			textView = (TextView) convertView.getTag();
		}
		// Stays empty unless every level from the group list down to the city name exists.
		String name = "";
		if (cityGroups != null && cityGroups.size() > groupPosition && cityGroups.get(groupPosition).getCitys() != null && cityGroups.get(groupPosition).getCitys().size() > childPosition && cityGroups.get(groupPosition).getCitys().get(childPosition) != null && cityGroups.get(groupPosition).getCitys().get(childPosition).getName() != null) {
			name = cityGroups.get(groupPosition).getCitys().get(childPosition).getName();
		}
		textView.setText(name);
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Compares childPosition with the group's last child index. For a group of 5 cities, child 4
	 * gives 2, position -1 of a collapsed group gives 0, and anything else gives 1. A group with
	 * no children has last index -1, so position -1 gives 2 even when collapsed, because that test
	 * runs first.
	 */
	@Override
	public int getTreeHeaderState(int groupPosition, int childPosition) {
		final int childCount = getChildrenCount(groupPosition);
		if (childPosition == childCount - 1) {
			return 2;
		} else if (childPosition == -1 && !iphoneTreeView.isGroupExpanded(groupPosition)) {
			return 0;
		} else {
			return 1;
		}
	}

	@Override
	public void configureTreeHeader(View header, int groupPosition, int childPosition, int alpha) {
		// Uses the same "#" fallback as getGroupView when the group or its name is missing.
		String title = "#";
		if (cityGroups != null && cityGroups.size() > groupPosition && cityGroups.get(groupPosition) != null && cityGroups.get(groupPosition).getName() != null)
			title = cityGroups.get(groupPosition).getName();
		((TextView) header).setText(title);
	}

	@Override
	public void onHeadViewClick(int groupPosition, int status) {
		// A later click replaces the stored status for that group.
		groupStatusMap.put(groupPosition, status);
	}

	@Override
	public int getHeadViewClickStatus(int groupPosition) {
		if (groupStatusMap.containsKey(groupPosition)) {
			return groupStatusMap.get(groupPosition);
		} else {
			return 0;
		}
	}

}
