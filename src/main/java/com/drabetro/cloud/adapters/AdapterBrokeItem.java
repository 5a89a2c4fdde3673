/*
 * Binds NewBrokeItem entries to list rows: title, view count, friendly publish time, an optional
 * thumbnail with a media-type badge, and a status tag icon. Row views are CmsLinearLayout
 * instances inflated once and reused through a ViewHolder kept in the tag. getBrokeTypeImage turns
 * the item's type string into the number the thumbnail switch uses. isConsult, fixed at
 * construction, goes with the item status to ActivityUtils.getBaoLiaoTagIcon to pick the tag icon.
 */
package com.drabetro.cloud.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabetro.cloud.base.ActivityUtils;
import com.drabetro.cloud.base.AppImageUtils;
import com.drabetro.cloud.base.ImageOptionsUtils;
import com.drabetro.cloud.entities.NewBrokeItem;
import com.drabetro.cloud.views.CmsLinearLayout;
import com.cmstopcloud.librarys.utils.TimerUtils;
import com.sohu.cyan.android.sdk.util.StringUtil;

import java.util.List;

import org.cjyun.enshifabu.R;

public class AdapterBrokeItem extends AdapterBase<NewBrokeItem> {
	Context context;
	boolean isConsult;

	public AdapterBrokeItem(Context context, List<NewBrokeItem> mList, boolean isConsult) {
		this.context = context;
		this.isConsult = isConsult;
		setList(context, mList);
	}

	@Override
	protected View getExView(int position, View mconvertView, ViewGroup parent) {
		ViewHolder holder;
		// The cast requires any recycled view to be the CmsLinearLayout inflated below.
		CmsLinearLayout convertView = (CmsLinearLayout) mconvertView;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = (CmsLinearLayout) LayoutInflater.from(mContext).inflate(R.layout.adp_broke_item, null);
			holder.item_news_middle_title = (TextView) convertView.findViewById(R.id.item_news_middle_title);
			holder.item_news_left_layout = convertView.findViewById(R.id.item_news_left_layout);
			holder.item_pv = (TextView) convertView.findViewById(R.id.item_pv);
			holder.item_publish = (TextView) convertView.findViewById(R.id.item_publish);
			holder.item_news_left_image = (ImageView) convertView.findViewById(R.id.item_news_left_image);
			holder.item_news_left_icon = (ImageView) convertView.findViewById(R.id.item_news_left_icon);
			holder.item_news_right_tag = (ImageView) convertView.findViewById(R.id.item_news_right_tag);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		NewBrokeItem mNewBrokeItem = mList.get(position);// adapter赋值

		holder.item_news_middle_title.setText(mNewBrokeItem.getTitle());

		// ==浏览====
		String pv = mNewBrokeItem.getPv();
		// Shows the count only for a non-blank value other than "0": "12" shows "12 浏览", while "0"
		// hides the view.
		if (!StringUtil.isBlank(pv) && pv != null && !"0".endsWith(pv)) {
			holder.item_pv.setVisibility(View.VISIBLE);
			holder.item_pv.setText(mNewBrokeItem.getPv() + " 浏览");
		} else {
			holder.item_pv.setVisibility(View.GONE);
		}

		holder.item_publish.setText(TimerUtils.friendly_time_broke(mNewBrokeItem.getPublished()));

		// ==左侧图片===
		if (StringUtil.isBlank(mNewBrokeItem.getThumb())) {
			holder.item_news_left_layout.setVisibility(View.GONE);
			holder.item_news_left_image.setVisibility(View.GONE);
			holder.item_news_left_icon.setVisibility(View.GONE);
		} else {
			holder.item_news_left_layout.setVisibility(View.VISIBLE);
			holder.item_news_left_image.setVisibility(View.VISIBLE);

			// Types 1 and 2 hide the badge, 3 shows the audio badge and 4 the video badge; a type
			// that fails to parse becomes 2. Any other number matches no case and leaves the badge
			// view as the reused row had it.
			switch (getBrokeTypeImage(mNewBrokeItem.getType())) {
			case 1:
				// 图文
				holder.item_news_left_icon.setVisibility(View.GONE);
				
				break;
			case 2:
				holder.item_news_left_icon.setVisibility(View.GONE);
				break;
			case 3:
				// 音频
				holder.item_news_left_icon.setVisibility(View.VISIBLE);
				holder.item_news_left_icon.setBackgroundResource(R.drawable.broke_audio_tag);
				
				break;
			case 4:
				holder.item_news_left_icon.setVisibility(View.VISIBLE);
				holder.item_news_left_icon.setBackgroundResource(R.drawable.broke_video_tag);
				
				break;
				
			}

			AppImageUtils.setNewsItemImage(context, mNewBrokeItem.getThumb(), holder.item_news_left_image,
					ImageOptionsUtils.getListOptions(0), R.drawable.loadfail_big_default_bg);
		}

		// Set on every bind, including reused rows, so the layout always holds the title view of
		// the item it now shows.
		convertView.setTextView(holder.item_news_middle_title);

		holder.item_news_right_tag.setImageResource(ActivityUtils.getBaoLiaoTagIcon(mNewBrokeItem.getStatus(), isConsult));
		return convertView;
	}

	/**
	 * Parses the type string: "3" gives 3. Null or text such as "video" throws, the stack trace is
	 * printed and the default 2 is returned, which hides the badge.
	 */
	public int getBrokeTypeImage(String type) {
		int myType = 2;
		try {
			myType = Integer.valueOf(type);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return myType;
	}

	private class ViewHolder {
		private TextView item_news_middle_title;
		private TextView item_pv;
		private TextView item_publish;
		private ImageView item_news_left_image;
		private View item_news_left_layout;
		private ImageView item_news_left_icon;
		private ImageView item_news_right_tag;
	}

}
