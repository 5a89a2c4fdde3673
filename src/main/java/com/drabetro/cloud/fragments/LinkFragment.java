package com.drabetro.cloud.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.drabetro.cloud.base.ActivityUtils;
import com.drabetro.cloud.base.BaseFragment;
import com.drabetro.cloud.jssdk.JsSdk;
import com.cmstopcloud.librarys.utils.StringUtils;

import org.cjyun.enshifabu.R;

/**
 * 链接页面：在 WebView 中打开参数 "url"。cloudjs:// 地址交给 JsSdk；浏览历史变化时通知 IChangeViewByLink，
 * 首页据此显示网页的返回、主页按钮。
 */
public class LinkFragment extends BaseFragment {

    /** 网页能否后退发生变化时回调 */
    public interface IChangeViewByLink {
        void webCanGoBack();
    }

    private WebView webView;
    private String url;
    /** 当前网页的 JsSdk 及其网页地址：网页的 cloudjs:// 都交给它，换了网页再新建 */
    private JsSdk jsSdk;
    private String jsSdkUrl;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_link;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Without arguments url stays null, and afterViewInit then loads nothing.
        url = getArguments() != null ? getArguments().getString("url") : null;
    }

    @Override
    protected void initView(View view) {
        webView = findView(R.id.link_webview);
        ActivityUtils.setWebViewSetting(webView);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url != null && url.startsWith("cloudjs://")) {
                    // 只信任已授权域名下的页面（按当前网页地址判断）
                    if (jsSdk == null || !TextUtils.equals(jsSdkUrl, view.getUrl())) {
                        // A new JsSdk is built when none exists or the WebView now reports a
                        // different url from the one it was built for. For example, after moving
                        // from page A to page B, the first cloudjs call creates one for B.
                        jsSdkUrl = view.getUrl();
                        jsSdk = new JsSdk(currentActivity, view, jsSdkUrl);
                    }
                    // The result of initJsSdk is returned as is; when it is true the WebView does
                    // not try to load the cloudjs address itself.
                    return jsSdk.initJsSdk(url);
                }
                // Every other url returns false, so the WebView loads it normally.
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Clearing on every page start makes the next cloudjs request build a JsSdk for
                // the new page, even when a reload keeps the same address.
                jsSdk = null;
            }

            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                super.doUpdateVisitedHistory(view, url, isReload);
                if (changeViewByLink != null) {
                    changeViewByLink.webCanGoBack();
                }
            }
        });
    }

    @Override
    protected void afterViewInit() {
        if (!StringUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onClick(View v) {
    }

    public WebView getWebView() {
        return webView;
    }

    /** 首页关闭时清空网页，停下其中的音视频 */
    @Override
    public void reloadWebView() {
        if (webView != null) {
            webView.loadUrl("about:blank");
        }
    }
}
