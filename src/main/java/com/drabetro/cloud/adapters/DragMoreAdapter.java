/*
 * Backs the grid of channels not yet chosen, drawing each as a plain named cell. It supports
 * appending and removal by index, and blanks the last cell's text while setVisible(false) is in
 * effect.
 */
package com.drabetro.cloud.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drabetro.cloud.base.ActivityUtils;
import com.drabetro.cloud.entities.MenuChildEntity;

import java.util.List;

import org.cjyun.enshifabu.R;

public class DragMoreAdapter extends AdapterBase<MenuChildEntity>
{
	boolean isVisible = true;
	public int remove_position = -1;
	
	private ColorStateList colorStateList;
	private GradientDrawable shape;
	
	public DragMoreAdapter(Context context, List<MenuChildEntity> channelList)
	{
		setList(context, channelList);
	}
	
	public List<MenuChildEntity> getChannnelLst()
	{
		return mList;
	}
	
	public void addItem(MenuChildEntity channel)
	{
		if (mList != null)
		{
			// Entries added here get use state -1, where DragAdapter.addItem sets 0; with a null
			// list nothing is added, but the view still refreshes.
			channel.setIsuse(-1);
			mList.add(channel);

		}
		notifyDataSetChanged();
	}
	
	public void setRemove(int position)
	{
		remove_position = position;
		if (mList == null || mList.size() == 0)
		{
			return;
		}
		try
		{
			// An out-of-range index is caught and printed, leaving remove_position set so that
			// cell keeps drawing blank.
			mList.remove(remove_position);
			notifyDataSetChanged();
			remove_position = -1;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public void setListDate(List<MenuChildEntity> list)
	{
		mList = list;
	}
	
	public boolean isVisible()
	{
        return isVisible;
	}
	
	public void setVisible(boolean visible)
	{
		isVisible = visible;
		notifyDataSetChanged();
	}

	@Override
	protected View getExView(int position, View convertView, ViewGroup parent)
	{
		// The shape and text colors are built once and shared by all cells, while each call
		// inflates a new view.
		if (shape == null)
		{
			shape = ActivityUtils.createDragNormalShape(mContext);
		}
		if (colorStateList == null)
		{
			colorStateList = ActivityUtils.createDragColor(mContext);
		}
		View view = LayoutInflater.from(mContext).inflate(R.layout.view_category_item, null);
		TextView item_text = (TextView)view.findViewById(R.id.text_item);
		item_text.setBackgroundDrawable(shape);
		item_text.setTextColor(colorStateList);
		MenuChildEntity channel = getItem(position);
		item_text.setText(channel.getName());
		
		if ((!isVisible) && (position == mList.size() - 1))
		{
			item_text.setText("");
		}
		if (remove_position == position)
		{
			item_text.setText("");
		}
		return view;
	}
}
