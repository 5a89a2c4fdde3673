/*
 * Feeds NewItem entries to a list, delegating each row's view to NewsItemUtils.getNewsItemView
 * along with a list style id and a layout model. Both constructors read the model from the splash
 * configuration held by AppData, giving null when any level of that chain is missing. The style id
 * is 2 by default. The three-argument form uses the given id unless it is 0, in which case it
 * reads the key from the splash configuration, again falling back to 2.
 */
package com.drabetro.cloud.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.drabetro.cloud.base.AppData;
import com.drabetro.cloud.base.NewsItemUtils;
import com.drabetro.cloud.entities.NewItem;
import com.drabetro.cloud.entities.SplashStartEntity;

import java.util.List;

/**
 * 新闻 适配器
 * 
 */
public class AdapterNewsItem extends AdapterBase<NewItem> {
	private SplashStartEntity.Display.Layout.Model model;
	/**
	 * List style id handed to NewsItemUtils for every row; it is not changed after construction.
	 */
	private int catListid = 2;

	public AdapterNewsItem(Context mContext, List<NewItem> mList) {
		SplashStartEntity mSplashStartEntity = AppData.getInstance()
	            .getSplashStartEntity(this.mContext);
		this.model = (mSplashStartEntity == null
	            || mSplashStartEntity.getDisplay() == null
	            || mSplashStartEntity.getDisplay().getLayout() == null ? null
		: mSplashStartEntity.getDisplay().getLayout().getModel());
		catListid = 2;
		setList(mContext, mList);
	}

	public AdapterNewsItem(Context mContext, List<NewItem> mList, int catListid) {
		SplashStartEntity mSplashStartEntity;
		mSplashStartEntity = AppData.getInstance()
				.getSplashStartEntity(this.mContext);

		this.model = (mSplashStartEntity == null
				|| mSplashStartEntity.getDisplay() == null
				|| mSplashStartEntity.getDisplay().getLayout() == null ? null
				: mSplashStartEntity.getDisplay().getLayout().getModel());
		// 0 means "use the configured style": a configured list key of 3 gives 3, while a missing
		// configuration, display, layout or list gives 2.
		if (catListid == 0) {
			this.catListid = (mSplashStartEntity == null ? 2 :
				(mSplashStartEntity.getDisplay() == null ? 2 :
					(mSplashStartEntity.getDisplay().getLayout() == null ? 2 : 
						(mSplashStartEntity.getDisplay().getLayout().getList() == null ? 2 : mSplashStartEntity.getDisplay().getLayout().getList().getKey()))));
		}else {
			this.catListid = catListid;
		}
		setList(mContext, mList);
	}

	@Override
	protected View getExView(int position, View convertView, ViewGroup parent) {

		NewItem newItem = mList.get(position);

		// Row creation and reuse of convertView are left to NewsItemUtils.
		return NewsItemUtils.getNewsItemView(mContext, newItem, catListid, model, convertView);
	}
}
