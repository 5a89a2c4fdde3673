/*
 * Builds a full-screen popup that holds a grid of actions and a cancel label, and shows it over
 * the activity's window. The constructor inflates the layout and wires the caller's item listener
 * and adapter into the grid. A tap on the root view or on the cancel label dismisses the popup.
 * show opens it only when it is not already showing, while dismiss and isShowing check for a null
 * window first.
 */
package com.drabetro.cloud.views;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.drabetro.cloud.adapters.NewsDetailPopAadapter;

import org.cjyun.enshifabu.R;

public class NewsDetailMorePop {
    private GridView gridView;
    private PopupWindow popupWindow;
    private TextView cancelTv;
    private Activity activity;

    public NewsDetailMorePop(Activity activity, AdapterView.OnItemClickListener onItemClickListener, NewsDetailPopAadapter popAdapter) {
        this.activity = activity;
        createPop(onItemClickListener, popAdapter);
    }

    private void createPop(AdapterView.OnItemClickListener onItemClickListener, NewsDetailPopAadapter popAdapter) {
        // The layout is inflated with a null parent, so its root layout params are not applied;
        // the PopupWindow sizes it to MATCH_PARENT both ways instead.
        View view = LayoutInflater.from(activity).inflate(R.layout.ppw_newsdetail_more, null);
        // The root view covers the whole screen, so a tap on any area that no child consumes
        // closes the popup.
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
        popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // On older platform versions a PopupWindow reacts to outside touches and the back key only
        // when it has a background, hence the empty BitmapDrawable.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        // A focusable window receives key events, which lets the back key reach it.
        popupWindow.setFocusable(true);
    }

    public void show() {
        // The guard stops a second showAtLocation call on a window that is already on screen.
        if (!popupWindow.isShowing()) {
            // The popup is anchored to the decor view, centred with no offset, and because it is
            // full-screen it covers the whole window.
            popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        }
    }

    public void dismiss() {
        // Does nothing when the popup is already hidden, so both click handlers and outside
        // callers can call it repeatedly.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public boolean isShowing() {
        if (popupWindow != null) {
            return popupWindow.isShowing();
        } else {
            return false;
        }
    }
}
