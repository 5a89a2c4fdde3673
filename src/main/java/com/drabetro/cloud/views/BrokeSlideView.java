/*
 * Builds a banner header for a list: a full-width image plus an "about" strip, and tapping either
 * one opens the same detail screen. The constructors inflate the header once, hide it and size the
 * image. bindSlideData then attaches the header to a ListView, loads the banner URL into the image
 * and wires the taps. The setVisibile overloads and getSlideCount let callers toggle and query the
 * header afterwards. The header is never added to this RelativeLayout itself, only to a list or to
 * another layout, so this object mainly holds the shared state.
 */
package com.drabetro.cloud.views;

import android.app.Activity;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.drabetro.cloud.activities.broken.NewsBrokeAboutActivity;
import com.drabetro.cloud.base.ImageOptionsUtils;
import com.drabetro.cloud.entities.NewsBrokeSettingItem;
import com.cmstopcloud.librarys.listeners.onImageLoadingListener;
import com.cmstopcloud.librarys.utils.AnimationUtil;
import com.cmstopcloud.librarys.utils.DensityUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.cjyun.enshifabu.R;

/**
 * 幻灯片、焦点图
 *
 */
public class BrokeSlideView extends RelativeLayout {
    private DisplayImageOptions options;
    private View view_header;
    private LinearLayout mhome_about;
    private ImageView mhome_image;
    private NewsBrokeSettingItem slideEntity;
    private ImageLoader imageLoader;
    private Activity mContext;

    public BrokeSlideView(Activity context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initlialize(context);
    }

    public BrokeSlideView(Activity context, AttributeSet attrs) {
        super(context, attrs);
        initlialize(context);
    }

    public BrokeSlideView(Activity context) {
        super(context);
        initlialize(context);
    }

    /**
     * Shared by all three constructors. The header and the about strip both start hidden until
     * bindSlideData shows them.
     */
    private void initlialize(Activity context) {
        options = ImageOptionsUtils.getListOptions(4);
        init(context);
        int screenWidth = (int) DensityUtil.getWidthInPx(context);
        view_header = LayoutInflater.from(context).inflate(R.layout.view_broke_slide, null);
        view_header.setVisibility(View.GONE);
        mhome_image = (ImageView) view_header.findViewById(R.id.mhome_image);
        mhome_about = (LinearLayout) view_header.findViewById(R.id.mhome_about);
        mhome_about.setVisibility(View.GONE);
        // The cast requires the image's parent in view_broke_slide to be a RelativeLayout. Height
        // is width × 6 / 16 in integer math: a 1080 px screen gives 1080 × 6 / 16 = 405 px, a
        // fixed 16:6 banner.
        LayoutParams params = ((LayoutParams) mhome_image.getLayoutParams());
        params.width = screenWidth;
        params.height = screenWidth * 6 / 16;

        mhome_image.setLayoutParams(params);
    }

    private void init(Activity context) {
        imageLoader = ImageLoader.getInstance();
        mContext = context;
    }

    /************
     * 添加头部View显示焦点图位置
     **********/
    public void addHeaderView(ListView listview) {
        // Adds the header with no check. bindSlideData skips its own add when the list already has
        // a header, so after this call it reuses the one added here.
        listview.addHeaderView(view_header);
    }

    public void setParentView(RelativeLayout view) {
        // Index 0 makes the header the first child, so the parent's later children are drawn on
        // top of it.
        view.addView(view_header, 0);
    }

    public NewsBrokeSettingItem getSlideEntity() {
        return slideEntity;
    }

    /**************
     * 绑定参数
     *
     **********/
    public void bindSlideData(ListView mnews_listview, NewsBrokeSettingItem slideEntity, boolean
            isConsult) {
        // A non-null entity becomes the bound one. A null entity only detaches the header from the
        // list and keeps any earlier entity, so getSlideCount still reports true.
        if (slideEntity != null) {
            this.slideEntity = slideEntity;
            if (mnews_listview != null) {
                // Any existing header, not just this one, prevents a second add.
                if (mnews_listview.getHeaderViewsCount() == 0)
                    mnews_listview.addHeaderView(view_header);
                view_header.setVisibility(View.VISIBLE);
                imageLoader.displayImage(slideEntity.getBanner(), mhome_image, options, new
                        onImageLoadingListener
                        (mhome_image, mContext, R.drawable.loadfail_top_default_bg));
            }
        } else {
            if (mnews_listview != null) mnews_listview.removeHeaderView(view_header);
        }
        // This runs even when the entity is null: the about strip follows isConsult and both tap
        // listeners are replaced on every call.
        mhome_about.setVisibility(isConsult ? View.VISIBLE : View.GONE);
        mhome_image.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startAboutActi(isConsult);
            }
        });
        mhome_about.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startAboutActi(isConsult);
            }
        });
    }

    /**
     * Reads slideEntity when the tap happens, so it sends whichever entity was bound last, not the
     * one present when the listener was made.
     */
    private void startAboutActi(boolean isConsult) {
        Intent intent = new Intent(mContext, NewsBrokeAboutActivity.class);
        intent.putExtra("slideEntity", slideEntity);
        intent.putExtra("isConsult", isConsult);
        mContext.startActivity(intent);
        AnimationUtil.setAcitiityAnimation(mContext, 0);
    }

    /***********
     * 隐藏状态显示
     *
     *********/
    public void setVisibile(boolean isVisible) {
        if (isVisible) {
            view_header.setVisibility(View.VISIBLE);
        } else {
            view_header.setVisibility(View.GONE);
        }
    }

    /***********
     * 隐藏状态显示
     *
     *********/
    public void setVisibile(int visibility) {
        // Unlike the boolean overload, this changes only the image; the header and the about strip
        // keep their visibility.
        mhome_image.setVisibility(visibility);
    }

    /*************
     * 判断是否有焦点图
     *
     ************/
    public boolean getSlideCount() {
        // True once any entity has been bound; only bindSlideData sets the field.
        if (slideEntity != null) {
            return true;
        } else {
            return false;
        }
    }

}
