/*
 * Shows one row with the title of the list item at position. The first row (position 0) also gets
 * a top divider, a tag and an 8 dp top margin. Tapping the row opens the item's detail screen,
 * passing the whole list and the position so that screen knows where it sits in the list. Without
 * a network the tap shows a toast and opens nothing.
 */
package com.drabetro.cloud.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drabetro.cloud.base.ActivityUtils;
import com.drabetro.cloud.entities.NewItem;
import com.drabetro.cloud.entities.NewsItemEntity;
import com.cmstopcloud.librarys.utils.AppUtil;
import com.cmstopcloud.librarys.utils.DensityUtil;
import com.cmstopcloud.librarys.utils.ToastUtils;

import java.util.List;

import org.cjyun.enshifabu.R;

/**
 * 查看原文的
 */

public class BrokeDetailReferenceView extends LinearLayout {

    Activity activity;

	public BrokeDetailReferenceView(Activity context, List<NewItem> list, int position) {
		this(context, null,list, position);
	}

	
	/**
	 * position has to be a valid index into list, because list.get below runs during construction.
	 */
	public BrokeDetailReferenceView(Activity context, AttributeSet attrs,final List<NewItem> list, final int position) {
		super(context, attrs);
        this.activity = context;
		setOrientation(LinearLayout.VERTICAL);
		
		View sunVew = LayoutInflater.from(context).inflate(R.layout.view_broke_reference, null, true);

        broke_reference_top_line = sunVew.findViewById(R.id.broke_reference_top_line);
        broke_reference_name = (TextView) sunVew.findViewById(R.id.broke_reference_name);
        broke_reference_top_tag = (TextView) sunVew.findViewById(R.id.broke_reference_top_tag);

        // The listener captures the same list and position given to the constructor, so the tap
        // opens exactly the item this row shows.
        sunVew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startNewsDetailActi(activity,list, position);
            }
        });
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Only the first row carries the top margin, divider and tag; every other row hides both
		// views.
		if(position == 0){
            lp.topMargin = DensityUtil.dip2px(context  ,DensityUtil.DEFAULT_MARGIN_8);
            broke_reference_top_line.setVisibility(VISIBLE);
            broke_reference_top_tag.setVisibility(VISIBLE);
		}else{
            broke_reference_top_line.setVisibility(GONE);
            broke_reference_top_tag.setVisibility(GONE);
		}

        NewItem entity = list.get(position);

        broke_reference_name.setText(entity.getTitle());
		sunVew.setLayoutParams(lp);
		addView(sunVew);
	}

    /**
     * Wraps the list and position in a serializable entity under the key "entity". The item's
     * appid is passed as the mode id to the helper that starts the detail screen.
     */
    private void startNewsDetailActi(Activity context,List<NewItem> list, int position) {
        if (AppUtil.isNetworkAvailable(context)) {
            NewsItemEntity newsItemEntity = new NewsItemEntity();
            newsItemEntity.setPosition(position);
            newsItemEntity.setLists(list);
            NewItem entity = list.get(position);
            int modeID = entity.getAppid();
            Bundle bundle = new Bundle();
            bundle.putSerializable("entity", newsItemEntity);
            ActivityUtils.startNewsDetailActivity(context, modeID, new Intent(), bundle, entity, true);
        } else {
            // Nothing is started when the network check fails; the user only sees the no-network
            // message.
            ToastUtils.show(context, context.getString(R.string.nonet));
        }
    }

    /**
     * Assigned in the constructor before any use, even though they are declared at the end of the
     * class.
     */
    private View broke_reference_top_line;
    private TextView broke_reference_top_tag,broke_reference_name;

}
