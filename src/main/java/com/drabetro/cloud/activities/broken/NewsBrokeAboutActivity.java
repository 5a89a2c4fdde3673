/*
 * Shows an about page in a WebView, either for the consult feature or for the broke feature,
 * depending on the "isConsult" intent extra. initData must set that flag before initView uses it
 * for the title. initView also reads the NewsBrokeSettingItem extra, and afterViewInit later
 * renders it, so the three steps depend on running in that order.
 */
package com.drabetro.cloud.activities.broken;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabetro.cloud.base.ActivityUtils;
import com.drabetro.cloud.base.BaseActivity;
import com.drabetro.cloud.entities.NewsBrokeSettingItem;
import com.cmstopcloud.librarys.utils.BgTool;

import org.cjyun.enshifabu.R;

/**
 * 链接页面
 */
public class NewsBrokeAboutActivity extends BaseActivity {

    private RelativeLayout rl_title;
    private TextView tv_back;
    private TextView tv_title;
    private WebView wv_about;
    private NewsBrokeSettingItem slideEntity;
    private boolean isConsult;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_text:
                finishActi(this, 1);
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.aty_broke_about;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Defaults to false when the extra is absent, which gives the broke title and the URL
        // branch in afterViewInit.
        isConsult = getIntent().getBooleanExtra("isConsult",false);
    }

    @Override
    protected void initView() {
        rl_title = findView(R.id.title_layout);
        rl_title.setBackgroundColor(ActivityUtils.getThemeColor(this));
        tv_back = findView(R.id.back_text);
        tv_back.setOnClickListener(this);
        tv_title = findView(R.id.title_text);
        tv_title.setText(isConsult ? R.string.aboutConsul :R.string.aboutBroke);
        BgTool.setTextBgIcon(this, tv_back, R.string.txicon_top_back_48);

        wv_about = findView(R.id.brokeabout_webview);
        // Cast from the serialized extra. afterViewInit reads getNotice or getNotify_info from it,
        // depending on isConsult.
        slideEntity = (NewsBrokeSettingItem) getIntent().getSerializableExtra("slideEntity");
    }

    @Override
    protected void afterViewInit() {
            wv_about.setInitialScale(110);//设置默认缩放
            wv_about.clearCache(true); //清除缓存
            ActivityUtils.setWebViewSetting(wv_about);
            wv_about.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Every navigated link loads inside this same WebView; returning true tells
                    // the WebView the navigation has been handled here.
                    view.loadUrl(url);
                    return true;
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                }
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // html加载完成之后，开始加载图片
                    if (!wv_about.getSettings().getLoadsImagesAutomatically()) {
                        wv_about.getSettings().setLoadsImagesAutomatically(true);
                    }
                }
            });
        if(isConsult){
            // Consult mode renders the notice as inline HTML with no base URL. The +"" turns a
            // null notice into the text "null" instead of passing null.
            wv_about.loadDataWithBaseURL(null,slideEntity.getNotice()+"","text/html","UTF-8",null);
        }else{
            // Otherwise the notify_info value is loaded as a page address.
            wv_about.loadUrl(slideEntity.getNotify_info());
        }
    }
}
