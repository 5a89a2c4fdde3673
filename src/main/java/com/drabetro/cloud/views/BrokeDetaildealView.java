/*
 * Builds a read-only detail card for one NewBrokeDetailItem, all in the constructor. It inflates
 * R.layout.view_broke_deal and fills the body text, the location row and the reply section from
 * the item. Each part whose value is null or blank is hidden. The inflated layout is then added as
 * the view's only child. Nothing is refreshed later, so a changed item needs a new view.
 */
package com.drabetro.cloud.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drabetro.cloud.base.ActivityUtils;
import com.drabetro.cloud.entities.NewBrokeDetailItem;
import com.cmstopcloud.librarys.utils.DensityUtil;
import com.cmstopcloud.librarys.utils.TimerUtils;
import com.sohu.cyan.android.sdk.util.StringUtil;

import org.cjyun.enshifabu.R;

public class BrokeDetaildealView extends LinearLayout {
    Context context;

    private TextView tvbroke_detail_content, tvbroke_detail_location, tvbroke_deal_time, tvbroke_deal_tag, tvbroke_deal_content;
    private View broke_deal_layout, broke_detail_location_layout;


    /**
     * Constructor for views created in code; it passes null attributes on to the full constructor.
     */
    public BrokeDetaildealView(Context context, NewBrokeDetailItem mNewBrokeDetailItem) {
        this(context, null, mNewBrokeDetailItem);
    }


    /**
     * The item and its getDatainfo() must be non-null, because the body text is read without a
     * check. The reply, the location and the strings they hold may all be null.
     */
    public BrokeDetaildealView(Context context, AttributeSet attrs, NewBrokeDetailItem mNewBrokeDetailItem) {
        super(context, attrs);
        this.context = context;
        this.setOrientation(LinearLayout.VERTICAL);
        //加载页面
        View sunVew = LayoutInflater.from(context).inflate(R.layout.view_broke_deal, null, true);
        tvbroke_detail_content = (TextView) sunVew.findViewById(R.id.broke_detail_content);
        tvbroke_detail_location = (TextView) sunVew.findViewById(R.id.broke_detail_location);
        tvbroke_deal_time = (TextView) sunVew.findViewById(R.id.broke_deal_time);
        tvbroke_deal_tag = (TextView) sunVew.findViewById(R.id.broke_deal_tag);
        tvbroke_deal_content = (TextView) sunVew.findViewById(R.id.broke_deal_content);
        broke_deal_layout = sunVew.findViewById(R.id.broke_deal_layout);
        broke_detail_location_layout = sunVew.findViewById(R.id.broke_detail_location_layout);

        String content = mNewBrokeDetailItem.getDatainfo().getText();//内容
        // The null check runs before isBlank, so a null or whitespace-only body hides the text
        // view instead of showing an empty line.
        if (content != null && !StringUtil.isBlank(content)) {
            tvbroke_detail_content.setVisibility(View.VISIBLE);
            tvbroke_detail_content.setText(content);
        } else {
            tvbroke_detail_content.setVisibility(View.GONE);
        }
        String location = mNewBrokeDetailItem.getLocation();//地址
        if (location != null && !StringUtil.isBlank(location)) {
            // The whole location row is toggled, not just its text, so a missing address leaves no
            // empty row behind.
            broke_detail_location_layout.setVisibility(View.VISIBLE);
            tvbroke_detail_location.setText(location);
        } else {
            broke_detail_location_layout.setVisibility(View.GONE);
        }

        // 没有回复时不读取状态
        int myType = mNewBrokeDetailItem.getReply() != null
                ? ActivityUtils.getBaoLiaoTagInt(mNewBrokeDetailItem.getReply().getStatus()) : 0;
        // The reply section appears only when a reply exists and its status maps to a code other
        // than 5 or 2. For example, a reply whose status maps to 2 hides the section entirely:
        // time, tag and message.
        if (mNewBrokeDetailItem.getReply() != null && myType != 5 && myType != 2) {
            broke_deal_layout.setVisibility(View.VISIBLE);
            String dealTime = mNewBrokeDetailItem.getReply().getReplied();//处理时间
            if (dealTime != null && !StringUtil.isBlank(dealTime)) {
                tvbroke_deal_time.setVisibility(View.VISIBLE);
                // The stored replied string is never shown as it is, only in the form
                // TimerUtils.friendly_time_broke returns for it.
                tvbroke_deal_time.setText(TimerUtils.friendly_time_broke(dealTime));
            } else {
                tvbroke_deal_time.setVisibility(View.GONE);
            }
            // The tag comes from the same status value that passed the visibility test. It is set
            // even when the time and the message are both hidden.
            tvbroke_deal_tag.setText(ActivityUtils.getBaoLiaoTagString(mNewBrokeDetailItem.getReply().getStatus()));

            String dealMessage = mNewBrokeDetailItem.getReply().getMessage();//处理结果
            if (dealMessage != null && !StringUtil.isBlank(dealMessage)) {
                tvbroke_deal_content.setVisibility(View.VISIBLE);
                tvbroke_deal_content.setText(dealMessage);
            } else {
                tvbroke_deal_content.setVisibility(View.GONE);
            }
        } else {
            broke_deal_layout.setVisibility(View.GONE);
        }

        // The card takes full width and wraps its height. DensityUtil.DEFAULT_MARGIN_8 dip is
        // converted to pixels for the left, top and right margins. There is no bottom margin, so
        // stacked cards are spaced only by their top margins.
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.leftMargin = DensityUtil.dip2px(context, DensityUtil.DEFAULT_MARGIN_8);
        lp.topMargin = DensityUtil.dip2px(context, DensityUtil.DEFAULT_MARGIN_8);
        lp.rightMargin = DensityUtil.dip2px(context, DensityUtil.DEFAULT_MARGIN_8);
        sunVew.setLayoutParams(lp);
        addView(sunVew);
    }


}
