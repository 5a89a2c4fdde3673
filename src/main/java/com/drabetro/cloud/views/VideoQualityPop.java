/*
 * Builds a popup of video quality choices from codes 0 to 3 and shows it just above an anchor
 * view. It is built only when the list holds at least one valid code; otherwise popupWindow stays
 * null and show and dismiss do nothing. A tapped choice dismisses the popup, then reports its code
 * to the listener set through setOnItemClickLinstener.
 */
package com.drabetro.cloud.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

import org.cjyun.enshifabu.R;

/**
 * 视频质量选择pop
 */
public class VideoQualityPop {

    private PopupWindow popupWindow;
    private TextView tv_fluency;//流畅
    private TextView tv_standard;//标准
    private TextView tv_high;//高清
    private TextView tv_higher;//超清
    private View anchor;
    private OnItemClickListener onItemClickListener;

    public void setOnItemClickLinstener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Counts codes outside 0 to 3; if every code is out of range, for example [4, -1], nothing is
     * built. A null element fails when it is unboxed for the comparison.
     */
    public VideoQualityPop(Context context, View view, List<Integer> list) {
        if (list == null || list.isEmpty())
            return;
        int count = 0;
        for (Integer item : list) {
            if (item < 0 || item > 3) {
                count++;
            }
        }
        if (count == list.size())
            return;
        this.anchor = view;
        init(context, list);
    }

    private void init(Context context, List<Integer> list) {
        // The anchor's size is read now, so the anchor must already be laid out.
        int anchorHeight = anchor.getHeight();
        int anchorWidth = anchor.getWidth();
        int qualityCount = 0;
        LinearLayout layout = new LinearLayout(context);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(context.getResources().getColor(R.color.color_50000000));
        // Each row is one pixel shorter than the anchor, so with its one-pixel divider each choice
        // takes exactly the anchor's height.
        LinearLayout.LayoutParams layoutP = new LinearLayout.LayoutParams(anchorWidth, anchorHeight - 1);
        TextView textView = null;
        for (Integer integer : list) {
            if (integer == 0) {
                textView = tv_fluency;
            } else if (integer == 1) {
                textView = tv_standard;
            } else if (integer == 2) {
                textView = tv_high;
            } else if (integer == 3) {
                textView = tv_higher;
            } else {
                // Invalid codes are skipped without counting, so they add neither a row nor
                // height.
                continue;
            }
            ++qualityCount;
            layout.addView(createTextView(context, textView, integer, layoutP));
            View lineView = new View(context);
            lineView.setLayoutParams(new LinearLayout.LayoutParams(anchorWidth - 4, 1));
            lineView.setBackgroundColor(Color.WHITE);
            layout.addView(lineView);
        }

        // Height is the anchor height times the valid codes. For [0, 2, 5] and a 40 px anchor,
        // qualityCount is 2 and the popup is 80 px, matching two 39 px rows plus two 1 px
        // dividers.
        popupWindow = new PopupWindow(layout, anchorWidth, anchorHeight * qualityCount);

        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
    }

    /**
     * Only codes 0 to 3 reach this method, so the switch needs no default. quality is final so the
     * click listener can report it.
     */
    private TextView createTextView(Context context, TextView textView, final int quality, LinearLayout.LayoutParams layoutP) {
        textView = new TextView(context);
        textView.setLayoutParams(layoutP);
        textView.setTextColor(Color.WHITE);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(14);
        switch (quality) {
            case 0:
                textView.setText(R.string.video_fluency);// 流畅
                break;
            case 1:
                textView.setText(R.string.video_standard);// 标准
                break;
            case 2:
                textView.setText(R.string.video_high);// 高清
                break;
            case 3:
                textView.setText(R.string.video_higher);// 超清
                break;
        }
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (onItemClickListener != null)
                    onItemClickListener.onItemClick(quality);
            }
        });
        return textView;
    }

    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public void show() {
        if (popupWindow != null && !popupWindow.isShowing()) {
            // showAsDropDown places the popup below the anchor. Shifting it up by its own height
            // plus the anchor's puts its bottom edge on the anchor's top, so the list opens above.
            popupWindow.showAsDropDown(anchor, 0, -popupWindow.getHeight() - anchor.getHeight());
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int quality);
    }
}
