/*
 * Shows a titled screen with a back button and a WebView that loads one fixed page address.
 * initView tints the title bar with the theme colour and wires the back button to close the
 * screen. afterViewInit then configures the WebView it found and starts the load, so it must run
 * after initView.
 */
package com.drabetro.cloud.activities;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabetro.cloud.base.ActivityUtils;
import com.drabetro.cloud.base.BaseActivity;
import com.cmstopcloud.librarys.utils.BgTool;

import org.cjyun.enshifabu.R;

/**
 * 类描述：免责声明页面
 */
public class DisclaimerActivity extends BaseActivity
{
    private RelativeLayout rl_title;
    private TextView tv_back;
    private TextView tv_title;
    private WebView wv_disclaimer;

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.back_text:
                finishActi(DisclaimerActivity.this, 1);
                break;

            default:
                break;
        }
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.aty_disclaimer;
    }

    @Override
    protected void initData(Bundle savedInstanceState)
    {
    }

    @Override
    protected void initView()
    {
        rl_title = findView(R.id.title_layout);
        rl_title.setBackgroundColor(ActivityUtils.getThemeColor(DisclaimerActivity.this));//动态设置背景颜色
        tv_back = findView(R.id.back_text);
        tv_back.setOnClickListener(this);
        BgTool.setTextBgIcon(DisclaimerActivity.this, tv_back, R.string.txicon_top_back_48);
        tv_title = findView(R.id.title_text);
        tv_title.setText(R.string.disclaimer);
        wv_disclaimer = findView(R.id.disclaimer_webview);
    }

    @Override
    protected void afterViewInit()
    {
        wv_disclaimer.setInitialScale(110);
        // The cache is cleared so the page is fetched again on each visit.
        wv_disclaimer.clearCache(true);
        ActivityUtils.setWebViewSetting(wv_disclaimer);
        // Returning true after loadUrl keeps every followed link inside this WebView instead of
        // handing it to another app.
        wv_disclaimer.setWebViewClient(new WebViewClient()
        {
            //页面的跳转
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon)
            {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url)
            {
                super.onPageFinished(view, url);
                // Automatic image loading is switched on once the page has finished, in case the
                // shared settings left it off; this runs only while it is still off.
                if (!wv_disclaimer.getSettings().getLoadsImagesAutomatically())
                {
                    wv_disclaimer.getSettings().setLoadsImagesAutomatically(true);
                }
            }
        });
        wv_disclaimer.loadUrl("http://www.baidu.com");
    }
}
