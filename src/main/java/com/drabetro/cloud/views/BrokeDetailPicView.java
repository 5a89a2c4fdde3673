/*
 * Hosts a video detail: a description web view that is always present, plus one of two player
 * areas taken from view stubs once bindData runs. bindData reads the entity type. The "upload"
 * type inflates the local player and allows sensor rotation; any other type inflates a web player,
 * locks portrait and loads the video URL. Later calls (setVideoPlayState, handlerVideoPlayState,
 * dealPortLandScreen, the getters) act on whichever area bindData created, and videoType records
 * the branch that was taken. YKVideoViewClient drives the loading overlay of the web player from
 * the page events.
 */
package com.drabetro.cloud.views;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabetro.cloud.activities.DetailNewsItemActivity;
import com.drabetro.cloud.entities.NewsDetailEntity;

import org.cjyun.enshifabu.R;

/**
 * 视频的展示容器
 */
public class BrokeDetailPicView extends LinearLayout {

    /**
     * Only one of the two stubs is inflated for each bindData call, and a ViewStub can be inflated
     * just once, so bindData can run at most once per instance.
     */
    private ViewStub vs_localVideo;
    private ViewStub vs_youkuVideo;
    private ArticleWebView_new view_videoDescribe;// 视频描述
    private ArticleWebView_new view_ykVideo;// 优酷视频的容器
    private VideoDetailView view_localVideo;//上传的视频容器
    private RelativeLayout rl_ykLoadData;
    private ProgressBar proBar_ykLoadData;
    private ImageView iv_ykLoadData;
    private TextView tv_ykLoadData;
    /**
     * Holds "upload" or "youku" once bindData has run, and null before that, which sends
     * handlerVideoPlayState to its web branch.
     */
    private String videoType;

    /**
     * The XML constructor inflates nothing, so every child field stays null and the getters return
     * null.
     */
    public BrokeDetailPicView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public BrokeDetailPicView(Context context, DetailNewsItemActivity.NewsWebViewClient webViewClient) {
        super(context);
        if (this.getChildCount() != 0) {
            this.removeAllViews();
        }
        // Inflated without a parent and attached by addView, so the stubs and the description come
        // from this inflated tree.
        View view = LayoutInflater.from(context).inflate(R.layout.view_videodeail, null);
        vs_localVideo = (ViewStub) view.findViewById(R.id.local_videoview);
        vs_youkuVideo = (ViewStub) view.findViewById(R.id.mp4youku_videoview);
        view_videoDescribe = (ArticleWebView_new) view.findViewById(R.id.video_describe);
        view_videoDescribe.setWebViewClient(webViewClient);
        addView(view);
    }

    private void initLocalVideoView(View local_videoview) {
        view_localVideo = (VideoDetailView) local_videoview.findViewById(R.id.layout_videoview);
    }

    private void initYoukuVideoView(View video_describe) {
        view_ykVideo = (ArticleWebView_new) video_describe.findViewById(R.id.mvideoweb);
        view_ykVideo.setWebViewClient(new YKVideoViewClient());
        rl_ykLoadData = (RelativeLayout) video_describe.findViewById(R.id.news_content_BigImageView);
        iv_ykLoadData = (ImageView) video_describe.findViewById(R.id.add_load_image);
        tv_ykLoadData = (TextView) video_describe.findViewById(R.id.add_load_text);
        proBar_ykLoadData = (ProgressBar) video_describe.findViewById(R.id.add_load_progress);
    }

    public LinearLayout getParentView() {
        return this;
    }
    
    public ArticleWebView_new getVideoDescribe() {
        return view_videoDescribe;
    }

    public ArticleWebView_new getYKVideoview() {
        return view_ykVideo;
    }

    public VideoDetailView getVideoView() {
        return view_localVideo;
    }
    /**
     * The codes are 0 to restart, 1 to pause and 2 to destroy; any other value is ignored, and so
     * is every call when no local player was inflated.
     */
    public void setVideoPlayState(int state) {
        if (view_localVideo != null) {
            if (state == 0) {
                view_localVideo.videoRestartPlay();
            } else if (state == 1) {
                view_localVideo.videoPausePlaying();
            } else if (state == 2) {
                view_localVideo.videoDestory();
            }
        }
    }
    /**
     * Requires the local player, which only the "upload" branch of bindData creates. Landscape
     * hides the description so the player can take the screen.
     */
    public void dealPortLandScreen(boolean island) {
        if (island) {
            view_videoDescribe.setVisibility(View.GONE);
            view_localVideo.landDeal();
        } else {
            view_videoDescribe.setVisibility(View.VISIBLE);
            view_localVideo.portDeal();
        }
    }

    /**
     * Uses the chars 'r', 'p' and 'd' for the local player. For any other video type, every state
     * reloads the web player; for example, 'p' reloads it and does not pause it.
     */
    public void handlerVideoPlayState(char state) {
        if ("upload".equals(videoType)) {
            if (state == 'r') {
                view_localVideo.videoRestartPlay();
            } else if (state == 'p') {
                view_localVideo.videoPausePlaying();
            } else if (state == 'd') {
                view_localVideo.videoDestory();
            }
        } else {
            if (view_ykVideo != null) {
                view_ykVideo.reload();
            }
        }
    }

    public void bindData(NewsDetailEntity videoEntity, OnClickListener onclick, Activity context) {
        if ("upload".equals(videoEntity.getType())) {
            // Uploaded video may follow the device sensor, so rotating the device calls for
            // dealPortLandScreen.
            context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            initLocalVideoView(vs_localVideo.inflate());
            videoType = "upload";
            view_localVideo.setOnViewListenter(onclick);
            view_localVideo.bindVideoData(videoEntity);
        } else {
            context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            initYoukuVideoView(vs_youkuVideo.inflate());
            videoType = "youku";
            // Only an empty string shows the placeholder: a null URL is not equal to "" and goes
            // on to loadUrl.
            if (!"".equals(videoEntity.getVideo())) {
                view_ykVideo.loadUrl(videoEntity.getVideo());
            } else {
                setykLoadDataRL(R.drawable.loading_cup, R.string.collectisnull, true);
                view_ykVideo.setVisibility(GONE);
            }
        }
        // Runs on both branches; the resource URL is the base for relative links in the HTML, and
        // about:blank is the history URL.
        view_videoDescribe.loadDataWithBaseURL(videoEntity.getResource_url(), videoEntity.getContent(), "text/html", "UTF-8", "about:blank");
    }

    /**
     * Passing the loading drawable shows the spinner instead of the image. When isvisible is false
     * the whole overlay is hidden and the other two arguments are ignored.
     */
    private void setykLoadDataRL(int drawableId, int strId, boolean isvisible) {
        if (isvisible) {
            rl_ykLoadData.setVisibility(VISIBLE);

            if (drawableId == R.drawable.loading) {
                proBar_ykLoadData.setVisibility(VISIBLE);
                iv_ykLoadData.setVisibility(GONE);
            } else {
                iv_ykLoadData.setVisibility(VISIBLE);
                proBar_ykLoadData.setVisibility(GONE);
                iv_ykLoadData.setImageResource(drawableId);
            }
            tv_ykLoadData.setText(strId);
        } else {
            rl_ykLoadData.setVisibility(GONE);
        }
    }

    public class YKVideoViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets the WebView load every navigation itself rather than handing it
            // to another app.
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Each page start shows the spinner overlay. An error swaps it for the placeholder,
            // and a page finished without one hides it.
            setykLoadDataRL(R.drawable.loading, R.string.loading, true);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Replaces the spinner with the placeholder, which onPageFinished then leaves in
            // place.
            setykLoadDataRL(R.drawable.loading_cup, R.string.collectisnull, true);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Only the spinner goes: the placeholder of an error stays.
            if (proBar_ykLoadData.getVisibility() == VISIBLE) {
                setykLoadDataRL(R.drawable.loadfail_default_bg, R.string.collectisnull, false);
            }
        }
    }
}
