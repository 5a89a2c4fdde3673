/*
 * A LinearLayout that only stores a caller-supplied title TextView for later lookup; it adds no
 * layout or drawing behaviour.
 */
package com.drabetro.cloud.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 列表行的根布局，记住行的标题，点击后由 DbUsingHelper.setClickBg 把标题置为已读颜色。
 */
public class CmsLinearLayout extends LinearLayout {

    /**
     * Null until setTextView is called, so getTextView returns null before that.
     */
    private TextView textView;

    public CmsLinearLayout(Context context) {
        super(context);
    }

    public CmsLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CmsLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setTextView(TextView textView) {
        this.textView = textView;
    }

    public TextView getTextView() {
        return textView;
    }
}
