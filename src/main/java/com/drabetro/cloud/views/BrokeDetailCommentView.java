/*
 * Builds a vertical block holding one inflated row of three icon buttons (like, share and
 * comment), each tinted grey, and sends every tap on them to the single click handler supplied by
 * the detail screen.
 */
package com.drabetro.cloud.views;

import android.app.Activity;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drabetro.cloud.activities.broken.NewsBrokeDetailActivity;
import com.drabetro.cloud.entities.NewBrokeDetailItem;
import com.cmstopcloud.librarys.utils.BgTool;
import com.cmstopcloud.librarys.utils.DensityUtil;

import org.cjyun.enshifabu.R;

/**
 * 详情的评论点赞分享
 */

public class BrokeDetailCommentView extends LinearLayout {

    /**
     * All three targets get the same listener object, so that listener has to tell them apart by
     * the id of the clicked view.
     */
    private TextView broke_zan_bottom,broke_share_bottom,broke_comment_bottom;
    Activity context;

	public BrokeDetailCommentView(Activity context, NewBrokeDetailItem mNewBrokeDetailItem, NewsBrokeDetailActivity.MyCommentClick mMyCommentClick) {
		this(context, null,mNewBrokeDetailItem, mMyCommentClick);
	}

	
	public BrokeDetailCommentView(Activity context, AttributeSet attrs,NewBrokeDetailItem mNewBrokeDetailItem,NewsBrokeDetailActivity.MyCommentClick mMyCommentClick) {
		super(context, attrs);
        this.context = context;
		setOrientation(LinearLayout.VERTICAL);
		
		// Inflated with a null parent, so the attach flag has no effect; the row is attached by
		// addView below, using the parameters built further down.
		View sunVew = LayoutInflater.from(context).inflate(R.layout.view_broke_comment, null, true);
        broke_zan_bottom = (TextView) sunVew.findViewById(R.id.broke_zan_bottom);
        broke_share_bottom = (TextView) sunVew.findViewById(R.id.broke_share_bottom);
        broke_comment_bottom = (TextView) sunVew.findViewById(R.id.broke_comment_bottom);

        broke_zan_bottom.setOnClickListener(mMyCommentClick);
        broke_share_bottom.setOnClickListener(mMyCommentClick);
        broke_comment_bottom.setOnClickListener(mMyCommentClick);

        // Each label shows an icon glyph taken from a string resource rather than from an image.
        BgTool.setTextBgIcon(context, broke_zan_bottom, R.string.txicon_zan, R.color.color_666666);
        BgTool.setTextBgIcon(context, broke_share_bottom, R.string.txicon_share_44, R.color.color_666666);
        BgTool.setTextBgIcon(context, broke_comment_bottom, R.string.txicon_comment_btn_44, R.color.color_666666);
		// Full width, with 8 dp turned into pixels above and below the row.
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.topMargin = DensityUtil.dip2px(context, DensityUtil.DEFAULT_MARGIN_8);
        lp.bottomMargin = DensityUtil.dip2px(context, DensityUtil.DEFAULT_MARGIN_8);
		sunVew.setLayoutParams(lp);
		addView(sunVew);
	}

}
