/*
 * Shows one tile for either a picture or a video thumbnail. The tile starts at 3/4 of the usable
 * screen width and is resized when its image loads. A tap on a video opens the live player with
 * playUrl. A tap on a picture opens the preview screen with the image list and the index that
 * setImageAndPo stored, so that setter has to run before the tile is tapped. The list overload of
 * setImageAndPo loads imageList[po]. The thumbnail overload loads the image only when canPlay is
 * true and otherwise shows a transcoding notice with clicks turned off.
 */
package com.drabetro.cloud.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.drabetro.cloud.activities.LiveVideoPalyActivity;
import com.drabetro.cloud.activities.PicPreviewActivity;
import com.drabetro.cloud.base.ImageOptionsUtils;
import com.cmstopcloud.librarys.utils.AnimationUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

import org.cjyun.enshifabu.R;

/**
 * 视频
 */

public class BrokeDetailVideoView extends LinearLayout {

    /**
     * Hides the play button and sends taps to the picture preview instead of the player.
     */
    boolean isPic = false;
    /**
     * Read only by the thumbnail overload of setImageAndPo, which chooses between the playable and
     * the transcoding state.
     */
    boolean canPlay = false;

    public Activity context;
    private ImageView local_videoview,local_videoview_btn;
    private View videoview_text_transcode;
    private View sunVew;

    public BrokeDetailVideoView(Activity context, AttributeSet attrs, final boolean isPic, int mwidth,int myheight, boolean canPlay, final String playUrl) {
        super(context, attrs);
        this.context = context;
        this.isPic = isPic;
        this.canPlay = canPlay;
        setOrientation(LinearLayout.VERTICAL);

        sunVew = LayoutInflater.from(context).inflate(R.layout.view_broke_video, null, true);
        local_videoview = (ImageView) sunVew.findViewById(R.id.local_videoview);
        local_videoview_btn = (ImageView) sunVew.findViewById(R.id.local_videoview_btn);
        videoview_text_transcode = sunVew.findViewById(R.id.videoview_text_transcode);

        width = mwidth;
        height = myheight;

        // Display width minus twice the 16px dimension. For example, a 1080 px display with that
        // dimension at 32 px gives 1080 - 64 = 1016.
        screenWidth = (int) (context.getWindowManager().getDefaultDisplay()
                .getWidth() - 2 * context.getResources().getDimension(
                R.dimen.DIMEN_16PX));

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) local_videoview.getLayoutParams();
        // A 4:3 box in integer math: 1016 * 3 / 4 = 762.
        lp.height = screenWidth*3/4;
        local_videoview.setLayoutParams(lp);
        // Both views now hold the same params object, so a later height change made through one of
        // them is also seen by the other.
        videoview_text_transcode.setLayoutParams(lp);

        if(isPic) {
            local_videoview_btn.setVisibility(GONE);
        }else{
            local_videoview_btn.setVisibility(VISIBLE);
        }

        // Video taps pass playUrl and an empty title. Picture taps pass the stored list and po,
        // which are null and 0 if setImageAndPo(list, po) was never called.
        sunVew.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!isPic) {
                    Intent intent = new Intent(context, LiveVideoPalyActivity.class);
                    intent.putExtra("url", playUrl);
                    intent.putExtra("title", "");
                    context.startActivity(intent);
                }else {
                    Intent intent = new Intent(context, PicPreviewActivity.class);
                    intent.putStringArrayListExtra("photoList", getImageList());
                    intent.putExtra("index", getPo());
                    context.startActivity(intent);
                    AnimationUtil.setAcitiityAnimation(context, 0);
                }
            }
        });
        addView(sunVew);
    }

    /**
     * The XML constructor inflates nothing, so setImageAndPo or a tap here would find null views.
     */
    public BrokeDetailVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrokeDetailVideoView(Activity context,boolean isPic, int mwidth,int myheight,boolean canPlay, final String playUrl) {
        this(context, null,isPic,mwidth,myheight,canPlay,playUrl);
    }

    private ArrayList<String> imageList;
    private int po;
    /**
     * po has to index into imageList; the same list and index are what a later tap forwards to the
     * preview.
     */
    public void setImageAndPo(ArrayList<String> imageList,int po) {
        this.imageList = imageList;
        this.po = po;
        ImageLoader.getInstance().displayImage(imageList.get(po), local_videoview, ImageOptionsUtils.getListOptions(0),listener);
    }


    /**
     * Sets only po, not imageList, so this overload is meant for video tiles.
     */
    public void setImageAndPo(String Thumb,int po) {
        this.po = po;
        // Not playable: the play button is hidden, clicks are turned off, the transcoding notice
        // shows and no thumbnail is loaded.
        if(canPlay){// 判断是在线还是转码中
            videoview_text_transcode.setVisibility(GONE);
            local_videoview_btn.setVisibility(VISIBLE);
            // Restores clicks in case an earlier call turned them off.
            sunVew.setClickable(true);
            ImageLoader.getInstance().displayImage(Thumb, local_videoview, ImageOptionsUtils.getListOptions(0),listener);
        }else{
            local_videoview_btn.setVisibility(GONE);
            sunVew.setClickable(false);
            videoview_text_transcode.setVisibility(VISIBLE);
        }
    }


    private ImageLoadingListener listener = new ImageLoadingListener() {
        @Override
        public void onLoadingStarted(String imageUri, View view) {
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // Pictures keep the ratio given to the constructor: width 800 and height 600 with
            // screenWidth 1016 give 1016 * 600 / 800 = 762. If either size is 0, the 4:3 height
            // stays. Video tiles are always reset to 4:3.
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
            if(isPic){// 判断是不是图片
                if(width!=0&&height!=0){
                    lp.height = screenWidth*height/width;
                }
            }else {
                lp.height = screenWidth*3/4;
            }
            view.setLayoutParams(lp);

        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
        }

    };
    /**
     * The source size passed to the constructor, used only for the picture ratio above.
     */
    private int width,height;
    private int screenWidth;


    public ArrayList<String> getImageList() {
        return imageList;
    }

    public void setImageList(ArrayList<String> imageList) {
        this.imageList = imageList;
    }

    public int getPo() {
        return po;
    }

    public void setPo(int po) {
        this.po = po;
    }
}
