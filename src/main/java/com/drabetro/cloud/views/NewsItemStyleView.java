/*
 * Renders one news list row by inflating a layout that holds three alternative arrangements and
 * showing only one of them. The constructors look up the views, read the screen width once and
 * load four image option sets. setData stores the item, its display model and the list id, makes
 * every view visible again, and then calls initData to choose an arrangement. A list id of 5 gives
 * the large-image arrangement; otherwise the item's app id and the matching model key choose
 * between the text-with-thumbnail arrangement, placed left or right, and the title-over-images
 * arrangement. Each arrangement then hides the views it does not use, so visibility left over from
 * an earlier bind does not carry over.
 */
package com.drabetro.cloud.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabetro.cloud.base.ActivityUtils;
import com.drabetro.cloud.base.AppImageUtils;
import com.drabetro.cloud.base.ImageOptionsUtils;
import com.drabetro.cloud.entities.NewItem;
import com.drabetro.cloud.entities.SplashStartEntity;
import com.cmstopcloud.librarys.utils.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

import org.cjyun.enshifabu.R;

/*************************************************
 * 类描述： 模板Style View
 *************************************************/
@SuppressLint("NewApi")
public class NewsItemStyleView extends LinearLayout {

    /**
     * Views of the first arrangement: a title and summary in the middle, with a thumbnail block on
     * the left or right, each block holding a time label and an icon.
     */
    private LinearLayout ll_styleOne;
    private RelativeLayout rl_left;
    private ImageView iv_leftIc;
    private TextView tv_leftTime;
    private TextView tv_middleTitle;
    private TextView tv_middleContent;
    private RelativeLayout rl_right;
    private ImageView iv_rightIc;
    private TextView tv_rightTime;

    /**
     * Views of the second arrangement: a title with a tag, then either three gallery images or one
     * wide image.
     */
    private LinearLayout ll_styleTwo;
    private TextView tv_topTitle;
    private ImageView iv_topTag;
    private ImageView iv_bottomGroupOne;
    private ImageView iv_bottomGroupTwo;
    private ImageView iv_bottomGroupThree;
    private ImageView iv_bottomSingle;

    /**
     * Views of the third arrangement: one large image with a title and a tag.
     */
    private LinearLayout ll_styleThree;
    private ImageView iv_big;
    private TextView tv_bigTitle;
    private ImageView iv_bigTag;

    /**
     * Thumbnail and tag images of the left and right blocks of the first arrangement;
     * initViewStyle1 looks them up.
     */
    private ImageView iv_left;
    private ImageView iv_right;
    private ImageView iv_leftTag;
    private ImageView iv_rightTag;

    /**
     * Item and display model from the last setData call. entityModel may be null, in which case
     * initData falls back to default keys.
     */
    private NewItem entityData;
    private SplashStartEntity.Display.Layout.Model entityModel;

    /**
     * Image loading options for the thumbnail, gallery, large and single wide images, in that
     * order, from getListOptions with indexes 0 to 3.
     */
    private DisplayImageOptions options;
    private DisplayImageOptions moreOptions;
    private DisplayImageOptions bigOptions;
    private DisplayImageOptions singleOptions;

    /**
     * screenWidth is read once at construction and sizes the second and third arrangements. listId
     * selects the arrangement, whether a summary shows and which side the thumbnail takes.
     */
    private int screenWidth;
    private int listId;

    public NewsItemStyleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public NewsItemStyleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public NewsItemStyleView(Context context) {
        super(context);
        initView(context);
    }

    /**
     * Inflates adp_news_item with this view as the parent, so the layout's children become
     * children of this LinearLayout. The three lookups after it fill the view fields that every
     * later method uses.
     */
    private void initView(Context context) {
        WindowManager mWm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = mWm.getDefaultDisplay();
        screenWidth = display.getWidth();
        options = ImageOptionsUtils.getListOptions(0);
        moreOptions = ImageOptionsUtils.getListOptions(1);
        bigOptions = ImageOptionsUtils.getListOptions(2);
        singleOptions = ImageOptionsUtils.getListOptions(3);
        View view = LayoutInflater.from(context).inflate(
                R.layout.adp_news_item, this);

        initViewStyle1(view);
        initViewStyle2(view);
        initViewStyle3(view);
    }

    // 初始化Style1
    private void initViewStyle1(View view) {
        ll_styleOne = (LinearLayout) view.findViewById(R.id.item_news_style1);
        rl_left = (RelativeLayout) view.findViewById(R.id.item_news_left_layout);
        iv_left = (ImageView) view.findViewById(R.id.item_news_left_image);
        iv_leftTag = (ImageView) view.findViewById(R.id.item_news_left_tag);
        iv_leftIc = (ImageView) view.findViewById(R.id.item_news_left_icon);
        tv_leftTime = (TextView) view.findViewById(R.id.item_news_left_time);
        tv_middleTitle = (TextView) view
                .findViewById(R.id.item_news_middle_title);
        tv_middleContent = (TextView) view
                .findViewById(R.id.item_news_middle_content);
        rl_right = (RelativeLayout) view.findViewById(R.id.item_news_right_layout);
        iv_right = (ImageView) view.findViewById(R.id.item_news_right_image);
        iv_rightTag = (ImageView) view.findViewById(R.id.item_news_right_tag);
        iv_rightIc = (ImageView) view.findViewById(R.id.item_news_right_icon);
        tv_rightTime = (TextView) view.findViewById(R.id.item_news_right_time);
    }

    // 初始化Style2
    private void initViewStyle2(View view) {
        ll_styleTwo = (LinearLayout) view.findViewById(R.id.item_news_style2);
        tv_topTitle = (TextView) view.findViewById(R.id.item_news_top_title);
        iv_topTag = (ImageView) view.findViewById(R.id.item_news_top_tag);
        iv_bottomGroupOne = (ImageView) view
                .findViewById(R.id.item_news_bottom_group_image1);
        iv_bottomGroupTwo = (ImageView) view
                .findViewById(R.id.item_news_bottom_group_image2);
        iv_bottomGroupThree = (ImageView) view
                .findViewById(R.id.item_news_bottom_group_image3);
        iv_bottomSingle = (ImageView) view
                .findViewById(R.id.item_news_bottom_single_image);
    }

    // 初始化Style3
    private void initViewStyle3(View view) {
        ll_styleThree = (LinearLayout) view.findViewById(R.id.item_news_style3);
        iv_big = (ImageView) view.findViewById(R.id.item_news_big_image);
        tv_bigTitle = (TextView) view.findViewById(R.id.item_news_big_title);
        iv_bigTag = (ImageView) view.findViewById(R.id.item_news_big_tag);
    }

    // 设置模板显示
    private void init() {
        // Style1
        ll_styleOne.setVisibility(VISIBLE);
        // Every view that any arrangement may hide is made visible again here, so each bind starts
        // from the full layout and only the chosen arrangement's hiding applies.
        rl_left.setVisibility(VISIBLE);
        iv_left.setVisibility(VISIBLE);
        iv_leftTag.setVisibility(VISIBLE);
        iv_leftIc.setVisibility(VISIBLE);
        tv_leftTime.setVisibility(VISIBLE);
        tv_middleTitle.setVisibility(VISIBLE);
        tv_middleContent.setVisibility(VISIBLE);
        rl_right.setVisibility(VISIBLE);
        iv_right.setVisibility(VISIBLE);
        iv_rightTag.setVisibility(VISIBLE);
        iv_rightIc.setVisibility(VISIBLE);
        tv_rightTime.setVisibility(VISIBLE);

        // Style2
        ll_styleTwo.setVisibility(VISIBLE);
        tv_topTitle.setVisibility(VISIBLE);
        iv_topTag.setVisibility(VISIBLE);
        iv_bottomGroupOne.setVisibility(VISIBLE);
        iv_bottomGroupTwo.setVisibility(VISIBLE);
        iv_bottomGroupThree.setVisibility(VISIBLE);
        iv_bottomSingle.setVisibility(VISIBLE);

        // Style3
        ll_styleThree.setVisibility(VISIBLE);
        iv_big.setVisibility(VISIBLE);
        tv_bigTitle.setVisibility(VISIBLE);
        iv_bigTag.setVisibility(VISIBLE);
    }

    /**
     * A null item returns at once and leaves the previous contents on screen. The three arguments
     * must be stored before initData runs, because initData and the style methods read the fields,
     * not parameters.
     */
    public void setData(NewItem entityData, SplashStartEntity.Display.Layout.Model entityModel, int listId) {
        if (entityData == null) {
            return;
        }
        this.entityData = entityData;
        this.entityModel = entityModel;
        this.listId = listId;
        init();
        initData();
    }

    // 设置数据
    private void initData() {
        // List id 5 overrides the app id and the model keys and always shows the large-image
        // arrangement.
        if (listId == 5) {
            setStyle3();
            return;
        }
        // The summary shows only for list ids 2 and 4, and the thumbnail goes to the right only
        // for 3 and 4. For example, list id 4 gives a summary with a right thumbnail, and list id
        // 1 gives no summary with a left thumbnail.
        boolean isShowContent = listId == 2 || listId == 4;
        boolean isLeft = listId != 3 && listId != 4;
        boolean isShowTime = false;
        boolean isTag = false;
        // App ids 2, 3, 10 and 11 read a key from their own part of the model. Key 1 switches to
        // the second arrangement, key 2 clears the tag flag, and any other key keeps the first
        // arrangement with a tag. Any other app id uses the first arrangement without a tag or a
        // time.
        switch (entityData.getAppid()) {
            case 2:
                // The key defaults to 1 when the model or its gallery part is null, so a gallery
                // item without a model shows up to three images.
                int galleryKey = entityModel == null ? 1 : entityModel.getGallery() == null ? 1
                        : entityModel.getGallery().getKey();
                isShowTime = false;
                isTag = galleryKey != 2;
                if (galleryKey == 1) {
                    setStyle2(false);
                    return;
                }
                break;
            case 3:
                // Same rule as the gallery, but key 1 shows the single wide image instead of the
                // three-image gallery; app ids 10 and 11 below do the same.
                int linkKey = entityModel == null ? 1 : entityModel.getLink() == null ? 1
                        : entityModel.getLink().getKey();
                isShowTime = false;
                isTag = linkKey != 2;
                if (linkKey == 1) {
                    setStyle2(true);
                    return;
                }
                break;
            case 4:
                // Video defaults to key 3, which shows the play time instead of an icon, and key 1
                // clears the tag flag. In the shown switch, video never reaches the second
                // arrangement.
                int videoKey = entityModel == null ? 3 : entityModel.getVideo() == null ? 3
                        : entityModel.getVideo().getKey();
                isShowTime = videoKey == 3;
                isTag = videoKey != 1;
                break;
            case 10:
                int specialKey = entityModel == null ? 1 : entityModel.getSpecial() == null ? 1
                        : entityModel.getSpecial().getKey();
                isShowTime = false;
                isTag = specialKey != 2;
                if (specialKey == 1) {
                    setStyle2(true);
                    return;
                }
                break;

            case 11:
                int liveKey = entityModel == null ? 1 : entityModel.getLive() == null ? 1
                        : entityModel.getLive().getKey();
                isShowTime = false;
                isTag = liveKey != 2;
                if (liveKey == 1) {
                    setStyle2(true);
                    return;
                }
                break;
        }

        setStyle1(isShowContent, isTag, isLeft, isShowTime);

    }

    /**
     * Shows the first arrangement. It calls init itself, so it also works when called directly.
     * The null check comes after the other two arrangements are hidden, so a null item leaves an
     * empty first arrangement.
     */
    public void setStyle1(boolean isShowContent, boolean isTag, boolean isLeft,
                          boolean isShowTime) {
        init();
        ll_styleTwo.setVisibility(GONE);
        ll_styleThree.setVisibility(GONE);
        if (entityData == null) {
            return;
        }
        // A null title is replaced by fixed placeholder text.
        String title = entityData.getTitle() == null ? "无标题" : entityData
                .getTitle();
        tv_middleTitle.setText(title);
        // When a summary is wanted and present, the title is limited to one line above it.
        // Otherwise the summary view is hidden and the title gets two lines.
        boolean show = isShowContent && !StringUtils.isEmpty(entityData.getSummary());
        if (show) {
            tv_middleContent.setText(entityData.getSummary());
            tv_middleTitle.setLines(1);
        } else {
            tv_middleContent.setVisibility(View.GONE);
            tv_middleTitle.setLines(2);
        }
        if (isLeft) {
            leftImage(entityData, isTag, isShowTime);
        } else {
            rightImage(entityData, isTag, isShowTime);
        }
    }

    /**
     * Loads the thumbnail into the left block and hides the whole right block. With isShowTime,
     * the left time label shows the play time, or a placeholder when it is empty, and every icon
     * and tag is hidden. Otherwise the result of getNewsDrawableId decides: 0 hides all icons and
     * tags, a tag drawable is set on iv_rightTag, and a plain icon is set on iv_leftIc.
     */
    private void leftImage(NewItem entityData, boolean isTag, boolean isShowTime) {
        AppImageUtils.setNewsItemImage(getContext(), entityData.getThumb(), iv_left, options,
                R.drawable.loadfail_default_bg);
        if (isShowTime) {
            rl_right.setVisibility(GONE);
            iv_leftTag.setVisibility(GONE);
            iv_rightTag.setVisibility(GONE);
            iv_leftIc.setVisibility(GONE);
            if (StringUtils.isEmpty(entityData.getPalytime())) {
                tv_leftTime.setText("--:--");
            } else {
                tv_leftTime.setText(entityData.getPalytime());
            }
        } else {
            tv_leftTime.setVisibility(GONE);
            rl_right.setVisibility(GONE);
            int rid = ActivityUtils
                    .getNewsDrawableId(isTag, entityData.getAppid());
            if (rid == 0) {
                iv_leftIc.setVisibility(GONE);
                iv_rightIc.setVisibility(GONE);
                iv_leftTag.setVisibility(GONE);
                iv_rightTag.setVisibility(GONE);
            } else {
                iv_leftTag.setVisibility(GONE);
                iv_rightIc.setVisibility(GONE);
                if (isTag) {
                    iv_leftIc.setVisibility(GONE);
                    iv_rightTag.setImageResource(rid);
                } else {
                    iv_rightTag.setVisibility(GONE);
                    iv_leftIc.setImageResource(rid);
                }
            }
        }

    }

    /**
     * Mirror of leftImage: the thumbnail goes into the right block and the left block is hidden.
     * Without isShowTime, a tag drawable is set on iv_leftTag and a plain icon on iv_rightIc, and
     * a drawable id of 0 hides all of them.
     */
    private void rightImage(NewItem entityData, boolean isTag, boolean isShowTime) {
        AppImageUtils.setNewsItemImage(getContext(), entityData.getThumb(), iv_right, options,
                R.drawable.loadfail_default_bg);
        if (isShowTime) {
            rl_left.setVisibility(GONE);
            iv_leftTag.setVisibility(GONE);
            iv_rightTag.setVisibility(GONE);
            iv_rightIc.setVisibility(GONE);
            if (StringUtils.isEmpty(entityData.getPalytime())) {
                tv_rightTime.setText("--:--");
            } else {
                tv_rightTime.setText(entityData.getPalytime());
            }
        } else {
            tv_rightTime.setVisibility(GONE);
            rl_left.setVisibility(GONE);
            int rid = ActivityUtils
                    .getNewsDrawableId(isTag, entityData.getAppid());
            if (rid == 0) {
                iv_leftIc.setVisibility(GONE);
                iv_rightIc.setVisibility(GONE);
                iv_leftTag.setVisibility(GONE);
                iv_rightTag.setVisibility(GONE);
            } else {
                iv_leftIc.setVisibility(GONE);
                iv_rightTag.setVisibility(GONE);
                if (isTag) {
                    iv_rightIc.setVisibility(GONE);
                    iv_leftTag.setImageResource(rid);
                } else {
                    iv_leftTag.setVisibility(GONE);
                    iv_rightIc.setImageResource(rid);
                }
            }
        }
    }

    /**
     * Shows the second arrangement with the title, using an empty string for null, and a tag when
     * getNewsDrawableId(true, appid) is nonzero. When single is true it shows one wide image;
     * otherwise it shows up to three gallery images and hides the tag.
     */
    private void setStyle2(boolean single) {

        ll_styleOne.setVisibility(GONE);
        ll_styleThree.setVisibility(GONE);

        tv_topTitle.setText(entityData.getTitle() == null ? ""
                : entityData.getTitle());
        int rid = ActivityUtils.getNewsDrawableId(true,
                entityData.getAppid());
        if (rid == 0) {
            iv_topTag.setVisibility(GONE);
        } else {
            iv_topTag.setImageResource(rid);
        }

        if (single) {

            iv_bottomGroupOne.setVisibility(GONE);
            iv_bottomGroupTwo.setVisibility(GONE);
            iv_bottomGroupThree.setVisibility(GONE);
            // The wide image spans the screen less one DIMEN_20PX margin on each side, at a 15:4
            // ratio. For a width of 1080 and a 20 pixel dimension, width is 1040 and perWidth is
            // about 69.33, giving roughly 1040 by 277 pixels.
            float width = screenWidth
                    - getResources().getDimension(R.dimen.DIMEN_20PX) * 2;
            float perWidth = width / (3 * 5);

            LayoutParams params = (LayoutParams) iv_bottomSingle
                    .getLayoutParams();
            params.width = (int) (perWidth * 5 * 3);
            params.height = (int) (perWidth * 4 * 1);
            iv_bottomSingle.setLayoutParams(params);
            AppImageUtils.setNewsItemImage(getContext(), entityData.getThumb(),
                    iv_bottomSingle, singleOptions,
                    R.drawable.loadfail_single_default_bg);
        } else {
            // In gallery mode the title tag is hidden even when a drawable was set on it just
            // above.
            iv_topTag.setVisibility(GONE);
            iv_bottomSingle.setVisibility(GONE);
            // Each gallery image is given a third of the width left after two 20px and two 12px
            // dimension margins, split into four units. setGalleryParams then makes it 4:3. For a
            // width of 1080 with those dimensions at 20 and 12 pixels, width is 1016 and perWidth
            // is about 84.67, so each image is roughly 338 by 254 pixels.
            float width = screenWidth
                    - (getResources().getDimension(R.dimen.DIMEN_20PX) + getResources()
                    .getDimension(R.dimen.DIMEN_12PX)) * 2;
            float perWidth = width / (3 * 4);

            setGalleryParams(iv_bottomGroupOne, perWidth);
            setGalleryParams(iv_bottomGroupTwo, perWidth);
            setGalleryParams(iv_bottomGroupThree, perWidth);

            // A non-null images string takes precedence over the thumbs list, even when the list
            // is also present. The single thumb is used when neither has an image.
            List<String> tempThumbs = entityData.getThumbs();
            String images = entityData.getImages();
            if (images != null && images.split("\\$").length > 0) {
                // The "$" is escaped because split takes a regex. Trailing empty pieces are
                // dropped, so "" gives one empty piece and loads into the first slot only, and
                // separators alone give none and fall to the thumbs. Three or more pieces show
                // the first three and ignore the rest.
                String[] split = images.split("\\$");
                if (split.length == 1) {
                    AppImageUtils.setNewsItemImage(getContext(), split[0],
                            iv_bottomGroupOne, moreOptions,
                            R.drawable.loadfail_more_default_bg);
                    iv_bottomGroupTwo.setVisibility(GONE);
                    iv_bottomGroupThree.setVisibility(GONE);
                } else if (split.length == 2) {
                    AppImageUtils.setNewsItemImage(getContext(), split[0],
                            iv_bottomGroupOne, moreOptions,
                            R.drawable.loadfail_more_default_bg);
                    AppImageUtils.setNewsItemImage(getContext(), split[1],
                            iv_bottomGroupTwo, moreOptions,
                            R.drawable.loadfail_more_default_bg);
                    iv_bottomGroupThree.setVisibility(GONE);
                } else {
                    AppImageUtils.setNewsItemImage(getContext(), split[0],
                            iv_bottomGroupOne, moreOptions,
                            R.drawable.loadfail_more_default_bg);
                    AppImageUtils.setNewsItemImage(getContext(), split[1],
                            iv_bottomGroupTwo, moreOptions,
                            R.drawable.loadfail_more_default_bg);
                    AppImageUtils.setNewsItemImage(getContext(), split[2],
                            iv_bottomGroupThree, moreOptions,
                            R.drawable.loadfail_more_default_bg);
                }
            } else if (tempThumbs != null && tempThumbs.size() > 0) {
                // Handles one, two, or three or more list entries the same way as the pieces of
                // the images string above. Entries past the third are ignored.
                int length = tempThumbs.size();
                if (length == 1) {
                    AppImageUtils.setNewsItemImage(getContext(), tempThumbs.get(0),
                            iv_bottomGroupOne, moreOptions,
                            R.drawable.loadfail_more_default_bg);
                    iv_bottomGroupTwo.setVisibility(GONE);
                    iv_bottomGroupThree.setVisibility(GONE);
                } else if (length == 2) {
                    AppImageUtils.setNewsItemImage(getContext(), tempThumbs.get(0),
                            iv_bottomGroupOne, moreOptions,
                            R.drawable.loadfail_more_default_bg);
                    AppImageUtils.setNewsItemImage(getContext(), tempThumbs.get(1),
                            iv_bottomGroupTwo, moreOptions,
                            R.drawable.loadfail_more_default_bg);
                    iv_bottomGroupThree.setVisibility(GONE);
                } else {
                    AppImageUtils.setNewsItemImage(getContext(), tempThumbs.get(0),
                            iv_bottomGroupOne, moreOptions,
                            R.drawable.loadfail_more_default_bg);
                    AppImageUtils.setNewsItemImage(getContext(), tempThumbs.get(1),
                            iv_bottomGroupTwo, moreOptions,
                            R.drawable.loadfail_more_default_bg);
                    AppImageUtils.setNewsItemImage(getContext(), tempThumbs.get(2),
                            iv_bottomGroupThree, moreOptions,
                            R.drawable.loadfail_more_default_bg);
                }
            } else {
                // Neither the images string nor the list supplies images, so the single thumb
                // fills the first slot and the other two slots are hidden.
                AppImageUtils.setNewsItemImage(getContext(),
                        entityData.getThumb(), iv_bottomGroupOne, moreOptions,
                        R.drawable.loadfail_more_default_bg);
                iv_bottomGroupTwo.setVisibility(GONE);
                iv_bottomGroupThree.setVisibility(GONE);
            }
        }
    }

    /**
     * Sets a 4:3 size from the shared unit. The int casts truncate, so each side can come out up
     * to a pixel short.
     */
    private void setGalleryParams(ImageView iv, float perWidth) {
        LayoutParams params = (LayoutParams) iv.getLayoutParams();
        params.width = (int) (perWidth * 4);
        params.height = (int) (perWidth * 3);
        iv.setLayoutParams(params);
    }

    /**
     * Shows the third arrangement: the title, with the placeholder for null, and the thumbnail in
     * a 2:1 image as wide as the screen less two DIMEN_10PX margins. A tag shows when
     * getNewsDrawableId(true, appid) is nonzero. For a width of 1080 and a 10 pixel dimension, the
     * image is 1060 by 530 pixels.
     */
    private void setStyle3() {
        ll_styleOne.setVisibility(GONE);
        ll_styleTwo.setVisibility(GONE);
        tv_bigTitle.setText(entityData.getTitle() == null ? "无标题"
                : entityData.getTitle());
        float width = screenWidth
                - (getResources().getDimension(R.dimen.DIMEN_10PX) * 2);
        float perWidth = width / 2;
        LayoutParams params = (LayoutParams) iv_big.getLayoutParams();
        params.width = (int) (perWidth * 2);
        params.height = (int) (perWidth);
        iv_big.setLayoutParams(params);
        AppImageUtils.setNewsItemImage(getContext(), entityData.getThumb(),
                iv_big, bigOptions, R.drawable.loadfail_big_default_bg);
        int rid = ActivityUtils.getNewsDrawableId(true,
                entityData.getAppid());
        if (rid == 0) {
            iv_bigTag.setVisibility(GONE);
        } else {
            iv_bigTag.setImageResource(rid);
        }
    }
}
