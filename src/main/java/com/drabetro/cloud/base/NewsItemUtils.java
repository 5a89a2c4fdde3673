/*
 * Picks and fills the row view for one news list item, reusing convertView only when it already
 * has the needed class. listId 5 always gives a big-image row. Otherwise the item's appid and the
 * matching style key from model decide between a multi-image row and a standard row, and set the
 * summary, tag, image-side and duration flags.
 */
package com.drabetro.cloud.base;

import android.content.Context;
import android.view.View;

import com.drabetro.cloud.entities.NewItem;
import com.drabetro.cloud.entities.SplashStartEntity;
import com.drabetro.cloud.views.CmsLinearLayout;
import com.drabetro.cloud.views.NewsItemBigImageView;
import com.drabetro.cloud.views.NewsItemMultiImageView;
import com.drabetro.cloud.views.NewsItemView;

/**
 * 新闻列表行：按列表样式 listId 与各类稿件的样式 model 选择行视图（规则同 NewsItemStyleView.initData）。
 */
public class NewsItemUtils {

    public static CmsLinearLayout getNewsItemView(Context context, NewItem item, int listId,
                                                  SplashStartEntity.Display.Layout.Model model, View convertView) {
        // listId 5：大图样式
        if (listId == 5) {
            NewsItemBigImageView view = convertView instanceof NewsItemBigImageView
                    ? (NewsItemBigImageView) convertView : new NewsItemBigImageView(context);
            view.setData(item);
            return view;
        }
        // listId 2、4 显示摘要；3、4 图片在右
        boolean isShowContent = listId == 2 || listId == 4;
        // Example: listId 3 gives the image on the right and no summary; listId 1 gives the image
        // on the left and no summary.
        boolean isLeft = listId != 3 && listId != 4;
        boolean isShowTime = false;
        boolean isTag = false;
        int key;
        // Any appid not listed keeps isTag and isShowTime false and falls through to the standard
        // row.
        switch (item.getAppid()) {
            case 2:// 组图：样式1为三图
                // With no model or no gallery style the key defaults to 1, which returns the
                // three-image row.
                key = getKey(model == null ? null : model.getGallery(), 1);
                // The tag shows for every key except 2; key 1 returns before the flag is used.
                isTag = key != 2;
                if (key == 1) {
                    return getMultiView(context, item, false, convertView);
                }
                break;
            case 3:// 链接
            case 10:// 专题
            case 11:// 直播：样式1为通栏单图
                // The appid picks the link, special or live style; a null model or style defaults
                // to key 1, which returns the single wide-image row.
                key = getKey(model == null ? null : item.getAppid() == 3 ? model.getLink()
                        : item.getAppid() == 10 ? model.getSpecial() : model.getLive(), 1);
                isTag = key != 2;
                if (key == 1) {
                    return getMultiView(context, item, true, convertView);
                }
                break;
            case 4:// 视频：样式3显示时长，样式1不显示标签
                // The default key 3 shows both duration and tag; key 1 hides the tag, and key 2
                // shows the tag without duration.
                key = getKey(model == null ? null : model.getVideo(), 3);
                isShowTime = key == 3;
                isTag = key != 1;
                break;
        }
        // A convertView of another row class is dropped and a new NewsItemView is created.
        NewsItemView view = convertView instanceof NewsItemView
                ? (NewsItemView) convertView : new NewsItemView(context);
        view.setData(item, isShowContent, isTag, isLeft, isShowTime);
        return view;
    }

    private static int getKey(SplashStartEntity.Display.Layout.Style style, int def) {
        // A null style falls back to def.
        return style == null ? def : style.getKey();
    }

    private static CmsLinearLayout getMultiView(Context context, NewItem item, boolean isSingle, View convertView) {
        NewsItemMultiImageView view = convertView instanceof NewsItemMultiImageView
                ? (NewsItemMultiImageView) convertView : new NewsItemMultiImageView(context);
        view.setData(item, isSingle);
        return view;
    }
}
