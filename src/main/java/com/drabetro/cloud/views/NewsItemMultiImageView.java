/*
 * Fills a news list item that shows a title and tag row above either one wide image or a row of up
 * to three gallery images. setData resets every child to visible with placeholder drawables, then
 * isSingle chooses the layout. In gallery mode the images come from the '$'-separated images
 * string when it is non-empty, otherwise from the thumbs list, otherwise from the single thumb. At
 * most three sources are used, and any slot without one keeps its placeholder. setGalleryParams
 * gives each slot a 4:3 size.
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
import com.cmstopcloud.librarys.utils.StringUtils;

import java.util.List;

import org.cjyun.enshifabu.R;

public class NewsItemMultiImageView extends CmsLinearLayout {

	private ImageView bottomGroupIv1;
	private ImageView bottomGroupIv2;
	private ImageView bottomGroupIv3;
	private ImageView bottomSingleIv;

	private TextView topTagTv;
	private TextView topTagIcTv;
	private LinearLayout topTagLl;
	private TextView topTitleTv;

	public NewsItemMultiImageView(Context context) {
		super(context);
		initView();
	}

	public NewsItemMultiImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public NewsItemMultiImageView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	private void initView() {
		LayoutInflater.from(getContext()).inflate(R.layout.view_news_item_style2,
				this, true);
		topTitleTv = (TextView) findViewById(R.id.item_news_top_title);
		bottomGroupIv1 = (ImageView) findViewById(R.id.item_news_bottom_group_image1);
		bottomGroupIv2 = (ImageView) findViewById(R.id.item_news_bottom_group_image2);
		bottomGroupIv3 = (ImageView) findViewById(R.id.item_news_bottom_group_image3);
		bottomSingleIv = (ImageView) findViewById(R.id.item_news_bottom_single_image);
		topTagTv = (TextView) findViewById(R.id.item_news_top_tag);
		topTagIcTv = (TextView) findViewById(R.id.item_news_top_tag_ic);
		topTagLl = (LinearLayout) findViewById(R.id.item_news_top_tag_ll);
		setTextView(topTitleTv);
	}

	/**
	 * Clears the title, restores the placeholders and makes everything visible, so views hidden or
	 * images loaded by an earlier setData call do not remain.
	 */
	private void init() {
		topTitleTv.setVisibility(View.VISIBLE);
		topTagTv.setVisibility(View.VISIBLE);
		topTagIcTv.setVisibility(View.VISIBLE);
		topTagLl.setVisibility(View.VISIBLE);
		bottomGroupIv1.setVisibility(View.VISIBLE);
		bottomGroupIv2.setVisibility(View.VISIBLE);
		bottomGroupIv3.setVisibility(View.VISIBLE);
		bottomSingleIv.setVisibility(View.VISIBLE);
		topTitleTv.setText("");
		bottomGroupIv1.setImageResource(R.drawable.loading_more_default_bg);
		bottomGroupIv2.setImageResource(R.drawable.loading_more_default_bg);
		bottomGroupIv3.setImageResource(R.drawable.loading_more_default_bg);
		bottomSingleIv.setImageResource(R.drawable.loading_single_default_bg);
	}

	@SuppressWarnings("deprecation")
	public void setData(NewItem data, boolean isSingle) {
		init();
		// Null data leaves the reset state: a blank title, placeholder images, and both the single
		// view and the gallery views visible.
		if (data == null) {
			return;
		}

		topTitleTv.setText(data.getTitle() == null ? ""
				: data.getTitle());
		DbUsingHelper.setTextViewTitle(this.getContext(), data.getIsReaded(),
				topTitleTv);
		ActivityUtils.setNewsItemTag(this.getContext(), topTagLl, topTagTv,
				topTagIcTv, data.getAppid());

		WindowManager wm = (WindowManager) getContext().getSystemService(
				Context.WINDOW_SERVICE);
		int screenWidth = wm.getDefaultDisplay().getWidth();

		// The single branch keeps the tag row visible; only the gallery branch hides it.
		if (isSingle) {
			bottomGroupIv1.setVisibility(View.GONE);
			bottomGroupIv2.setVisibility(View.GONE);
			bottomGroupIv3.setVisibility(View.GONE);

			// The width inside two DIMEN_20PX margins is split into 15 units, and the image is 15
			// units wide by 4 high. For example, 1080 px with 20 px margins gives about 69.33, so
			// the image is 1040 × 277.
			float space = (screenWidth - 2 * getResources().getDimension(
					R.dimen.DIMEN_20PX)) / 15f;
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) bottomSingleIv
					.getLayoutParams();
			params.width = (int) (space * 15);
			params.height = (int) (space * 4);
			bottomSingleIv.setLayoutParams(params);

			// The single image always comes from getThumb and ignores both images and thumbs.
			AppImageUtils.setNewsItemImage(getContext(), data.getThumb(),
					bottomSingleIv, ImageOptionsUtils.getListOptions(3),
					R.drawable.loadfail_single_default_bg);

		} else {
			topTagLl.setVisibility(View.GONE);

			bottomSingleIv.setVisibility(View.GONE);

			// The width minus two DIMEN_20PX and two DIMEN_10PX is split into 12 units, so three
			// 4-unit slots fill the row. For example, 1080 px with 20 and 10 px gives 85, so each
			// slot is 340 × 255.
			float space = (screenWidth - 2 * (getResources().getDimension(
					R.dimen.DIMEN_20PX) + getResources().getDimension(
					R.dimen.DIMEN_10PX))) / 12f;
			setGalleryParams(bottomGroupIv1, space);
			setGalleryParams(bottomGroupIv2, space);
			setGalleryParams(bottomGroupIv3, space);

			List<String> thumbs = data.getThumbs();
			String images = data.getImages();

			if (!StringUtils.isEmpty(images)) {
				// split takes a regex, so '$' must be escaped. Trailing empty entries are dropped,
				// so "a$b$" gives two URLs, while a leading '$' yields an empty first entry.
				String[] strs = images.split("\\$");

				// Entries beyond the third are ignored. A string made only of '$' splits into zero
				// entries, matches no branch, and leaves every slot on its placeholder.
				if (strs.length == 1) {
					AppImageUtils.setNewsItemImage(getContext(), strs[0],
							bottomGroupIv1,
							ImageOptionsUtils.getListOptions(1),
							R.drawable.loadfail_more_default_bg);
				} else if (strs.length == 2) {
					AppImageUtils.setNewsItemImage(getContext(), strs[0],
							bottomGroupIv1,
							ImageOptionsUtils.getListOptions(1),
							R.drawable.loadfail_more_default_bg);
					AppImageUtils.setNewsItemImage(getContext(), strs[1],
							bottomGroupIv2,
							ImageOptionsUtils.getListOptions(1),
							R.drawable.loadfail_more_default_bg);

				} else if (strs.length >= 3) {
					AppImageUtils.setNewsItemImage(getContext(), strs[0],
							bottomGroupIv1,
							ImageOptionsUtils.getListOptions(1),
							R.drawable.loadfail_more_default_bg);
					AppImageUtils.setNewsItemImage(getContext(), strs[1],
							bottomGroupIv2,
							ImageOptionsUtils.getListOptions(1),
							R.drawable.loadfail_more_default_bg);
					AppImageUtils.setNewsItemImage(getContext(), strs[2],
							bottomGroupIv3,
							ImageOptionsUtils.getListOptions(1),
							R.drawable.loadfail_more_default_bg);
				}

			} else if (thumbs != null) {
				if (thumbs.size() == 1) {
					AppImageUtils.setNewsItemImage(getContext(),
							thumbs.get(0), bottomGroupIv1,
							ImageOptionsUtils.getListOptions(1),
							R.drawable.loadfail_more_default_bg);

				} else if (thumbs.size() == 2) {
					AppImageUtils.setNewsItemImage(getContext(),
							thumbs.get(0), bottomGroupIv1,
							ImageOptionsUtils.getListOptions(1),
							R.drawable.loadfail_more_default_bg);
					AppImageUtils.setNewsItemImage(getContext(),
							thumbs.get(1), bottomGroupIv2,
							ImageOptionsUtils.getListOptions(1),
							R.drawable.loadfail_more_default_bg);
				} else if (thumbs.size() >= 3) {
					AppImageUtils.setNewsItemImage(getContext(),
							thumbs.get(0), bottomGroupIv1,
							ImageOptionsUtils.getListOptions(1),
							R.drawable.loadfail_more_default_bg);
					AppImageUtils.setNewsItemImage(getContext(),
							thumbs.get(1), bottomGroupIv2,
							ImageOptionsUtils.getListOptions(1),
							R.drawable.loadfail_more_default_bg);
					AppImageUtils.setNewsItemImage(getContext(),
							thumbs.get(2), bottomGroupIv3,
							ImageOptionsUtils.getListOptions(1),
							R.drawable.loadfail_more_default_bg);
				}
			} else {
				// With neither source available, only the first slot gets the single thumb, and
				// the other two keep their placeholders.
				AppImageUtils.setNewsItemImage(getContext(), data.getThumb(),
						bottomGroupIv1, ImageOptionsUtils.getListOptions(1),
						R.drawable.loadfail_more_default_bg);
			}
		}

	}

	/**
	 * Each slot is 4 units wide by 3 high. The cast requires a LinearLayout parent, as in the
	 * single-image branch.
	 */
	private void setGalleryParams(ImageView v, float space) {
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) v
				.getLayoutParams();
		params.width = (int) (4 * space);
		params.height = (int) (3 * space);
		v.setLayoutParams(params);
	}

}
