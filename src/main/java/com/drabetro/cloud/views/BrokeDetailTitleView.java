/*
 * Fills an inflated header with the detail item's title, its publish time turned into friendly
 * text, and its author, inside a block inset 8 dp on the left, top and right.
 */
package com.drabetro.cloud.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drabetro.cloud.entities.NewBrokeDetailItem;
import com.cmstopcloud.librarys.utils.DensityUtil;
import com.cmstopcloud.librarys.utils.TimerUtils;

import org.cjyun.enshifabu.R;

/**
 * 详情标题
 */

public class BrokeDetailTitleView extends LinearLayout {
    private TextView broke_title ;
    private TextView broke_publish;
    private TextView broke_author;
    Context context;

    public BrokeDetailTitleView(Context context, NewBrokeDetailItem mNewBrokeDetailItem) {
        this(context, null,mNewBrokeDetailItem);
    }


    /**
     * The item is read only here, so a later change to it does not update the header.
     */
    public BrokeDetailTitleView(Context context, AttributeSet attrs, NewBrokeDetailItem mNewBrokeDetailItem) {
        super(context, attrs);
        this.context = context;
        setOrientation(LinearLayout.VERTICAL);

        View sunVew = LayoutInflater.from(context).inflate(R.layout.view_broke_title, null, true);

        broke_title = (TextView) sunVew.findViewById(R.id.broke_title);
        broke_publish = (TextView) sunVew.findViewById(R.id.broke_publish);
        broke_author = (TextView) sunVew.findViewById(R.id.broke_author);

        broke_title.setText(mNewBrokeDetailItem.getTitle());
        // The raw published value is formatted by TimerUtils.friendly_time_broke before display.
        broke_publish.setText(TimerUtils.friendly_time_broke(mNewBrokeDetailItem.getPublished()));
        broke_author.setText(mNewBrokeDetailItem.getAuthor());

        // There is no bottom margin, so the next block sits directly below the author line.
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.leftMargin = DensityUtil.dip2px(context  ,DensityUtil.DEFAULT_MARGIN_8);
        lp.topMargin = DensityUtil.dip2px(context, DensityUtil.DEFAULT_MARGIN_8);
        lp.rightMargin = DensityUtil.dip2px(context  ,DensityUtil.DEFAULT_MARGIN_8);
        sunVew.setLayoutParams(lp);
        addView(sunVew);
    }


}
