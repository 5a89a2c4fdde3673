/*
 * Shows comment text in a TextView as plain text; null content becomes an empty string.
 */
package com.drabetro.cloud.base;

import android.content.Context;
import android.widget.TextView;

/**
 * 评论内容显示
 */
public class FaceImage {

    /** 把评论内容放入TextView（无表情图片资源，表情代码按原文显示） */
    public static void setFaceImage(Context context, TextView textView, String content) {
        textView.setText(content == null ? "" : content);
    }
}
