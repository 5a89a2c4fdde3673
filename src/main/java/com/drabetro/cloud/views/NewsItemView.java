/*
 * Renders one news list row from a NewItem: a title, an optional summary, and a thumbnail on the
 * left or right with either a play-time label or a tag/icon badge. Each setData call first makes
 * every child visible through init, then hides what the chosen mode does not use, so the same view
 * can be refilled with other data and flags. The isLeft flag picks leftImage or rightImage, and
 * each one hides the opposite image area.
 */
package com.drabetro.cloud.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabetro.cloud.base.ActivityUtils;
import com.drabetro.cloud.base.AppImageUtils;
import com.drabetro.cloud.base.ImageOptionsUtils;
import com.drabetro.cloud.entities.NewItem;
import com.drabetro.cloud.sql.DbUsingHelper;
import com.cmstopcloud.librarys.utils.StringUtils;

import org.cjyun.enshifabu.R;

public class NewsItemView extends CmsLinearLayout {

    private RelativeLayout leftLayout, rightLayout;

    private ImageView leftIv, leftTagIv, leftIconIv, rightIv, rightIconIv;

    private TextView leftTimeTv, middleTitleTv, middleContentTv, rightTagTv, rightTagIcTv, rightTimeTv;

    private LinearLayout rightTagLl;

    public NewsItemView(Context context) {
        super(context);
        initView();
    }

    public NewsItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public NewsItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    /**
     * Inflates the row layout into this view itself and caches the children once, so later calls
     * only change visibility and content. Every constructor calls it, so the fields are set before
     * setData can run.
     */
    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_news_item_style1, this, true);

        leftLayout = (RelativeLayout) findViewById(R.id.item_news_left_layout);
        leftIv = (ImageView) findViewById(R.id.item_news_left_image);
        leftTagIv = (ImageView) findViewById(R.id.item_news_left_tag);
        leftIconIv = (ImageView) findViewById(R.id.item_news_left_icon);
        leftTimeTv = (TextView) findViewById(R.id.item_news_left_time);
        middleTitleTv = (TextView) findViewById(R.id.item_news_middle_title);
        middleContentTv = (TextView) findViewById(R.id.item_news_middle_content);
        rightLayout = (RelativeLayout) findViewById(R.id.item_news_right_layout);
        rightIv = (ImageView) findViewById(R.id.item_news_right_image);
        rightIconIv = (ImageView) findViewById(R.id.item_news_right_icon);
        rightTimeTv = (TextView) findViewById(R.id.item_news_right_time);
        rightTagIcTv = (TextView) findViewById(R.id.item_news_right_tag_ic);
        rightTagTv = (TextView) findViewById(R.id.item_news_right_tag);
        rightTagLl = (LinearLayout) findViewById(R.id.item_news_right_tag_ll);
        setTextView(middleTitleTv);
    }

    /**
     * Resets all fourteen cached children to VISIBLE. Elsewhere visibility is only ever set to
     * GONE, so without this reset a view filled in time mode and then in tag mode would keep parts
     * hidden from the earlier call.
     */
    private void init() {
        leftLayout.setVisibility(VISIBLE);
        leftIv.setVisibility(VISIBLE);
        leftTagIv.setVisibility(VISIBLE);
        leftIconIv.setVisibility(VISIBLE);
        leftTimeTv.setVisibility(VISIBLE);
        middleTitleTv.setVisibility(VISIBLE);
        middleContentTv.setVisibility(VISIBLE);
        rightLayout.setVisibility(VISIBLE);
        rightIv.setVisibility(VISIBLE);
        rightIconIv.setVisibility(VISIBLE);
        rightTimeTv.setVisibility(VISIBLE);
        rightTagIcTv.setVisibility(VISIBLE);
        rightTagTv.setVisibility(VISIBLE);
        rightTagLl.setVisibility(VISIBLE);
    }

    public void setData(NewItem data, boolean isShowContent, boolean isTag, boolean isLeft, boolean isShowTime) {
        // With null data the row stays fully visible and keeps its previous text.
        init();
        if (data != null) {
            // Only a null title gets the placeholder; an empty non-null title is shown as is.
            middleTitleTv.setText(data.getTitle() == null ? "无标题" : data.getTitle());
            // 有摘要且需显示内容时标题单行，否则隐藏摘要、标题两行
            if (!StringUtils.isEmpty(data.getSummary()) && isShowContent) {
                middleTitleTv.setLines(1);
            } else {
                middleContentTv.setVisibility(GONE);
                middleTitleTv.setLines(2);
            }
            DbUsingHelper.setTextViewTitle(getContext(), data.getIsReaded(), middleTitleTv);
            middleContentTv.setText(data.getSummary() + "");
            // 图片显示在左侧或右侧
            if (isLeft) {
                leftImage(data, isTag, isShowTime);
            } else {
                rightImage(data, isTag, isShowTime);
            }
        }
    }

    /**
     * Left-image mode: the thumbnail loads into leftIv with the fail drawable as fallback, and the
     * whole left area is hidden when the item has no thumbnail. Both branches hide the right image
     * area.
     */
    private void leftImage(NewItem data, boolean isTag, boolean isShowTime) {
        AppImageUtils.setNewsItemImage(getContext(), data.getThumb(), leftIv, ImageOptionsUtils.getListOptions(0), R.drawable.loadfail_default_bg);
        if (StringUtils.isEmpty(data.getThumb())) {
            leftLayout.setVisibility(GONE);
        }
        // 时间图标 和 tag只能显示一个
        if (isShowTime) {
            rightTagLl.setVisibility(GONE);
            rightLayout.setVisibility(GONE);
            leftTagIv.setVisibility(GONE);
            leftIconIv.setVisibility(GONE);
            // For example, an empty play time shows "--:--", while "03:15" is shown unchanged.
            if (StringUtils.isEmpty(data.getPalytime())) {
                leftTimeTv.setText("--:--");
            } else {
                leftTimeTv.setText(data.getPalytime());
            }
        } else {
            // Tag mode hides the time label and the icon images; the tag row, both tag text views
            // and the item's app id go to ActivityUtils.setNewsItemTag.
            leftTimeTv.setVisibility(GONE);
            rightLayout.setVisibility(GONE);
            leftTagIv.setVisibility(GONE);
            rightIconIv.setVisibility(GONE);
            // 设置标签
            ActivityUtils.setNewsItemTag(getContext(), rightTagLl, rightTagTv, rightTagIcTv,
                    data.getAppid());
            leftIconIv.setVisibility(GONE);
        }
    }

    /**
     * Right-image mode: the thumbnail loads into rightIv, and the right area is hidden when there
     * is no thumbnail. Both branches hide leftLayout.
     */
    private void rightImage(NewItem data, boolean isTag, boolean isShowTime) {
        AppImageUtils.setNewsItemImage(getContext(), data.getThumb(), rightIv, ImageOptionsUtils.getListOptions(0), R.drawable.loadfail_default_bg);
        if (StringUtils.isEmpty(data.getThumb())) {
            rightLayout.setVisibility(GONE);
        }
        // The tag row belongs to left-image mode; here the badge shows the tag.
        rightTagLl.setVisibility(GONE);
        if (isShowTime) {
            leftLayout.setVisibility(GONE);
            leftTagIv.setVisibility(GONE);
            rightIconIv.setVisibility(GONE);
            if (StringUtils.isEmpty(data.getPalytime())) {
                rightTimeTv.setText("--:--");
            } else {
                rightTimeTv.setText(data.getPalytime());
            }
        } else {
            rightTimeTv.setVisibility(GONE);
            leftLayout.setVisibility(GONE);
            // A zero drawable id hides every icon view. Otherwise isTag picks the slot: true puts
            // the drawable on leftTagIv, false on rightIconIv; for example, isTag false with a
            // non-zero id leaves the drawable only on rightIconIv. leftIconIv is hidden either
            // way.
            int resource = ActivityUtils.getNewsDrawableId(isTag, data.getAppid());
            if (resource == 0) {
                leftIconIv.setVisibility(GONE);
                rightIconIv.setVisibility(GONE);
                leftTagIv.setVisibility(GONE);
            } else {
                leftIconIv.setVisibility(GONE);
                if (isTag) {
                    rightIconIv.setVisibility(GONE);
                    leftTagIv.setImageResource(resource);
                } else {
                    leftTagIv.setVisibility(GONE);
                    rightIconIv.setImageResource(resource);
                }
            }
        }
    }

}
