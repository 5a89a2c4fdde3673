/*
 * Backs the drag-sortable grid of chosen channels, keeping a held position and a placeholder state
 * in step with moves, additions and removals. exchange moves one MenuChildEntity, adjusts
 * holdPosition, forwards the same move to the linked NewsPageAdapter, and flags the drop slot so
 * the next draw shows it as an empty placeholder. dataChange records that order or content changed
 * until setIsChange resets it. setNewsPageAdapter must be called before exchange.
 */
package com.drabetro.cloud.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drabetro.cloud.base.ActivityUtils;
import com.drabetro.cloud.entities.MenuChildEntity;
import com.drabetro.cloud.views.CustomTextView;

import java.util.List;

import org.cjyun.enshifabu.R;

public class DragAdapter extends AdapterBase<MenuChildEntity>
{
	private boolean isItemShow = false;


	private CustomTextView item_text;

	/**
	 * Index of the held channel; exchange and setRemove keep it on the same entry or within range.
	 */
	private int holdPosition;
	/**
	 * Drop slot of the last exchange, drawn as a placeholder while isChanged is set.
	 */
	private int holdcurrentPosition;
	private boolean isChanged = false;
	private ColorStateList colorStateList;
	private GradientDrawable shape1;
	private GradientDrawable shape2;
	private GradientDrawable shape3;

	public boolean dataChange = false;
	
	boolean isVisible = true;
	public int remove_position = -1;
	
	private NewsPageAdapter adapter = null; //NewsPageAdapter和DragAdapter是联动的
    
	public boolean isDataChange()
	{
		return dataChange;
	}

	public DragAdapter(Context context, List<MenuChildEntity> channelList)
	{
		setList(context, channelList);
	}

	public int getHoldPositon()
	{
		return holdPosition;
	}

	public void setHoldPosition(int currentItem)
	{
		holdPosition = currentItem;
	}


	/**
	 * 添加频道列表
	 */
	public void addItem(MenuChildEntity channel)
	{
		// New channels get use state 0 and become the held entry at the end of the list.
		channel.setIsuse(0);
		mList.add(channel);
		holdPosition = mList.size() - 1;
		notifyDataSetChanged();
		dataChange = true;
	}

	/**
	 * 拖动变更频道排序
	 */
	public void exchange(int dragPostion, int dropPostion)
	{
		holdcurrentPosition = dropPostion;
		// Keeps holdPosition on the same channel: the dragged item goes to the drop slot, and the
		// items between the two slots shift one place towards the drag slot.
		if (holdPosition == dragPostion)
		{
			holdPosition = dropPostion;
		}
		else if (dragPostion < holdPosition && holdPosition <= dropPostion)
		{
			holdPosition--;
		}
		else if (dropPostion <= holdPosition && holdPosition < dragPostion)
		{
			holdPosition++;
		}
		// Example with [A,B,C,D], dragging 1 to 3: adding at 4 gives [A,B,C,D,B], and removing 1
		// gives [A,C,D,B]. Dragging 3 to 1: adding at 1 gives [A,D,B,C,D], and removing 4 gives
		// [A,D,B,C]. Adding before removing is why the offsets differ by branch.
		MenuChildEntity dragItem = getItem(dragPostion);
		if (dragPostion < dropPostion)
		{
			dragItem.setIsuse(0);
			mList.add(dropPostion + 1, dragItem);
			mList.remove(dragPostion);
		}
		else
		{
			dragItem.setIsuse(0);
			mList.add(dropPostion, dragItem);
			mList.remove(dragPostion + 1);
		}
		// The page adapter receives the same indexes, so its pages follow the new channel order.
		this.adapter.exchangeItem(dragPostion, dropPostion);
		isChanged = true;
		dataChange = true;
		notifyDataSetChanged();
	}
	
	public void setNewsPageAdapter(NewsPageAdapter adapter)
	{
		this.adapter = adapter;
	}
	
	public List<MenuChildEntity> getChannnelLst()
	{
		return mList;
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
			mList.remove(remove_position);
			// Clamps holdPosition to the new last index; e.g. with 4 entries left, holdPosition 4
			// becomes 3. If removal throws, the exception is printed and remove_position keeps the
			// index.
			if (holdPosition + 1 >= mList.size())
			{
				holdPosition = mList.size() - 1;
			}
			remove_position = -1;
			dataChange = true;
			notifyDataSetChanged();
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
    
    public void setShowDropItem(boolean show)
    {
    	isItemShow = show;
    }
    
    public void setIsChange(boolean isChange)
	{
		dataChange = isChange;
	}

	@Override
	protected View getExView(int position, View convertView, ViewGroup parent)
	{
		if (shape1 == null)
		{
			// The drawables and colors are built on the first draw and reused for every later
			// item.
			shape1 = ActivityUtils.createDragPlaceholderShape(mContext);
		}
		if (shape2 == null)
		{
			shape2 = ActivityUtils.createDragSelectedShape(mContext);
		}
		if (shape3 == null)
		{
			shape3 = ActivityUtils.createDragNormalShape(mContext);
		}
		if (colorStateList == null)
		{
			colorStateList = ActivityUtils.createDragColor(mContext);
		}
		// A fresh view is inflated on each call, so convertView is not reused.
		View view = LayoutInflater.from(mContext).inflate(R.layout.view_category_item, null);
		item_text = (CustomTextView)view.findViewById(R.id.text_item);
		item_text.setTextColor(colorStateList);
		MenuChildEntity channel = getItem(position);
		item_text.setText(channel.getName());
		item_text.setBackgroundDrawable(shape3);
		// Position 0 is drawn disabled with a fixed text color.
		if (position == 0)
		{
			item_text.setEnabled(false);
			item_text.setBackgroundDrawable(shape3);
		    item_text.setTextColor(mContext.getResources().getColor(R.color.color_262626));
		} 

		// After an exchange, shows the drop slot once as a blank selected placeholder, then clears
		// isChanged so later draws show the channel; skipped while setShowDropItem(true) is in
		// effect.
		if ((isChanged) && (position == holdcurrentPosition) && (isItemShow == false))
		{
			item_text.setText("");
			item_text.setSelected(true);
			item_text.setEnabled(true);
			item_text.setBackgroundDrawable(shape1);
			isChanged = false;
		}
		// While setVisible(false) is in effect, the last entry is drawn as a blank placeholder.
		if ((!isVisible) && (position == mList.size() - 1))
		{
			item_text.setText("");
			item_text.setBackgroundDrawable(shape1);
			item_text.setSelected(true);
			item_text.setEnabled(true);
		}
		if (remove_position == position)
		{
			item_text.setBackgroundDrawable(shape3);
			item_text.setText("");
		}
		return view;
	}
}
