/*
 * A vertical, right-aligned LinearLayout that builds its own children in code: a suggestion text,
 * a department text, a smaller date text and a one-pixel divider line. All three constructors end
 * in initView, so the view behaves the same whether it is created from code or inflated from XML.
 * setData fills the three texts and shows the divider only when more entries follow.
 */
package com.drabetro.cloud.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.cjyun.enshifabu.R;

public class ConsultSuggestView extends LinearLayout {
    private TextView tv_suggest;
    private TextView tv_department;

    private TextView tv_date;
    private View line;

    public ConsultSuggestView(Context context) {
        super(context);
        initView(context);
    }

    public ConsultSuggestView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    @SuppressLint("NewApi")
    public ConsultSuggestView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        setOrientation(VERTICAL);
        setGravity(Gravity.RIGHT);
        tv_suggest = new TextView(context);
        tv_suggest.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT));
        tv_suggest.setTextColor(getResources().getColor(R.color.color_333333));
        tv_suggest.setTextSize(16f);
        addView(tv_suggest);

        // The department and date texts share this one LayoutParams object, so changing its margin
        // moves both of them.
        LayoutParams other = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        other.topMargin = (int) getResources().getDimension(R.dimen.DIMEN_10PX);
        tv_department = new TextView(context);
        tv_department.setLayoutParams(other);
        tv_department.setTextColor(getResources().getColor(R.color.color_333333));
        tv_department.setTextSize(16f);
        addView(tv_department);

        tv_date = new TextView(context);
        tv_date.setLayoutParams(other);
        tv_date.setTextColor(getResources().getColor(R.color.color_333333));
        tv_date.setTextSize(10f);
        addView(tv_date);

        line = new View(context);
        line.setBackgroundColor(getResources().getColor(R.color.color_dddddd));
        // The divider is 1 pixel high, not 1 dp, with a DIMEN_32PX margin above and below.
        LayoutParams line_P = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
        line_P.topMargin = (int) getResources().getDimension(R.dimen.DIMEN_32PX);
        line_P.bottomMargin = (int) getResources().getDimension(R.dimen.DIMEN_32PX);
        line.setLayoutParams(line_P);
        addView(line);
    }

    public void setData(String suggest, String department, String date, boolean isHaveMore) {
        tv_suggest.setText(suggest);
        tv_department.setText(department);
        tv_date.setText(date);
        // GONE rather than INVISIBLE, so the last entry also drops the divider's margins from the
        // layout.
        if (isHaveMore) {
            line.setVisibility(VISIBLE);
        } else {
            line.setVisibility(GONE);
        }

    }

}
