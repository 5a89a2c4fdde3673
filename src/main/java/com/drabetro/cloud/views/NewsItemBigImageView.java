/*
 * Shows a news list item made of one wide image, a title and a tag row, filled from a NewItem.
 * Every constructor inflates the layout into this view and caches the child references. setData
 * first makes the children visible again. For non-null data it then sizes the image to a 2:1 box
 * from the screen width, loads the thumbnail, sets the tag and styles the title by its read flag.
 */
package com.drabetro.cloud.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drabetro.cloud.base.ActivityUtils;
import com.drabetro.cloud.base.AppImageUtils;
import com.drabetro.cloud.base.ImageOptionsUtils;
import com.drabetro.cloud.entities.NewItem;
import com.drabetro.cloud.sql.DbUsingHelper;

import org.cjyun.enshifabu.R;

public class NewsItemBigImageView extends CmsLinearLayout {

	private ImageView iv_big;
	private TextView tv_bigTitle;
	private TextView bigTagTv;
	private TextView bigTagIcTv;
	private LinearLayout bigTagLl;

	public NewsItemBigImageView(Context context) {
		super(context);
		initView();
	}

	public NewsItemBigImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public NewsItemBigImageView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	private void initView() {
		// attachToRoot is true, so the inflated children become children of this layout and
		// findViewById on this view finds them.
		LayoutInflater
				.from(getContext())
				.inflate(R.layout.view_news_item_style3, this, true);
		iv_big = (ImageView) findViewById(R.id.item_news_big_image);
		tv_bigTitle = (TextView) findViewById(R.id.item_news_big_title);
		bigTagTv = (TextView) findViewById(R.id.item_news_big_tag);
		bigTagIcTv = (TextView) findViewById(R.id.item_news_big_tag_ic);
		bigTagLl = (LinearLayout) findViewById(R.id.item_news_big_tag_ll);
		setTextView(tv_bigTitle);
	}

	/**
	 * Makes every child VISIBLE again, so visibility changed during an earlier setData call does
	 * not carry over.
	 */
	private void init() {
		iv_big.setVisibility(View.VISIBLE);
		tv_bigTitle.setVisibility(View.VISIBLE);

		bigTagTv.setVisibility(View.VISIBLE);
		bigTagIcTv.setVisibility(View.VISIBLE);
		bigTagLl.setVisibility(View.VISIBLE);
	}

	@SuppressWarnings("deprecation")
	public void setData(NewItem data) {
		init();
		// Null data returns after the visibility reset, leaving the previous title text and image
		// in place.
		if (data == null) {
			return;
		}

		WindowManager wm = (WindowManager) getContext().getSystemService(
				Context.WINDOW_SERVICE);
		// Display.getWidth is deprecated, which is why the method suppresses deprecation warnings;
		// it returns the display width in pixels.
		int screenWidth = wm.getDefaultDisplay().getWidth();

		// A null title is replaced with a fixed placeholder string, so the view never shows an
		// empty title for missing data.
		tv_bigTitle
				.setText(data.getTitle() == null ? "无标题" : data.getTitle());

		// The width inside two DIMEN_10PX margins is halved. For example, a 1080 px screen with 10
		// px margins gives space 530, and the image becomes 1060 × 530.
		float space = (screenWidth - getResources().getDimension(
				R.dimen.DIMEN_10PX) * 2) / 2f;
		// The cast requires the image's parent in the layout to be a LinearLayout; otherwise it
		// throws ClassCastException.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) iv_big
				.getLayoutParams();
		params.width = (int) (2 * space);
		params.height = (int) space;
		iv_big.setLayoutParams(params);

		AppImageUtils.setNewsItemImage(getContext(), data.getThumb(), iv_big,
				ImageOptionsUtils.getListOptions(2),
				R.drawable.loadfail_big_default_bg);
		ActivityUtils.setNewsItemTag(this.getContext(), bigTagLl, bigTagTv,
				bigTagIcTv, data.getAppid());
		// Read styling runs after the title text is set, so it applies to the final text.
		DbUsingHelper.setTextViewTitle(this.getContext(), data.getIsReaded(),
				tv_bigTitle);
	}

}
