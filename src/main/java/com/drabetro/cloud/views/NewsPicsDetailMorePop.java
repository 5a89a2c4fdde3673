/*
 * Shows a full-screen popup with a grid of actions and a cancel button, centered on an activity's
 * decor view. The caller supplies the grid adapter and the item click listener. Tapping the root
 * view or the cancel text closes the popup, while grid item clicks go only to the caller's
 * listener and leave it open.
 */
package com.drabetro.cloud.views;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.drabetro.cloud.adapters.NewsDetailPopAadapter;

import org.cjyun.enshifabu.R;

public class NewsPicsDetailMorePop {

    private Activity activity;
    private PopupWindow popupWindow;
    private GridView gridView;
    private TextView cancelTv;

    public NewsPicsDetailMorePop(Activity activity, AdapterView.OnItemClickListener onItemClickListener, NewsDetailPopAadapter popAdapter) {
        this.activity = activity;
        createPop(onItemClickListener, popAdapter);
    }

    private void createPop(AdapterView.OnItemClickListener onItemClickListener, NewsDetailPopAadapter popAdapter) {

        // Inflated with no parent because the PopupWindow below becomes its container.
        View view = LayoutInflater.from(activity).inflate(R.layout.ppw_newsdetail_more, null);
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        gridView = (GridView) view.findViewById(R.id.pop_newsdetail_more_gridview);
        gridView.setOnItemClickListener(onItemClickListener);
        gridView.setAdapter(popAdapter);
        cancelTv = (TextView) view.findViewById(R.id.pop_newsdetail_more_cancel);
        cancelTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        popupWindow = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        // A non-null background together with outside-touchable and focusable lets taps outside
        // the content and the back key close the popup.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
    }

    public void show() {
        // The guard keeps the same window from being shown twice.
        if (!popupWindow.isShowing()) {
            popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        }

    }

    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public boolean isShowing() {
        return popupWindow != null ? popupWindow.isShowing() : false;
    }

}
