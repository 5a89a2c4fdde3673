package com.drabetro.cloud.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.drabetro.cloud.base.ActivityUtils;
import com.drabetro.cloud.entities.NewsDetailEntity;
import com.drabetro.cloud.jssdk.JsSdk;

/**
 * 详情页的网页：文章正文、链接、视频及其描述。页面中的 cloudjs:// 交给 JsSdk（只回答授权域名下的页面）。
 */
public class ArticleWebView_new extends WebView {

    /** 正文字号，序号与 NewsDetailBottomView 存的 "textSize"（0..3）及其调用的 js 函数一致 */
    private static final int[] TEXT_SIZES = {15, 17, 19, 22};

    /** 当前网页的 JsSdk 及其网页地址：网页的 cloudjs:// 都交给它，换了网页再新建 */
    private JsSdk jsSdk;
    private String jsSdkUrl;

    public ArticleWebView_new(Context context) {
        super(context);
        init();
    }

    public ArticleWebView_new(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        ActivityUtils.setWebViewSetting(this);
        setWebViewClient(new JsSdkWebViewClient());
    }

    /**
     * 文章：标题、来源时间和正文，按 textSize（0 小，1 中，2 大，3 特大）显示；页面带有底栏调用的
     * smallSize()、middleSize()、bigSize()、biggerSize()。
     */
    public void loadArticle(NewsDetailEntity entity, int textSize) {
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><style>"
                + "body{margin:16px;color:#262626;line-height:1.7}h2{font-size:1.3em}.info{color:#999999;font-size:0.8em}"
                + "img{max-width:100%}");
        // Emits one CSS rule per size, e.g. index 2 yields body.size2{font-size:19px}.
        for (int i = 0; i < TEXT_SIZES.length; i++) {
            html.append("body.size").append(i).append("{font-size:").append(TEXT_SIZES[i]).append("px}");
        }
        // textSize is appended unchecked; a value outside 0..3 names a class with no rule, leaving
        // the default font size.
        html.append("</style><script>function setSize(i){document.body.className='size'+i}"
                + "function smallSize(){setSize(0)}function middleSize(){setSize(1)}"
                + "function bigSize(){setSize(2)}function biggerSize(){setSize(3)}</script></head>")
                .append("<body class=\"size").append(textSize).append("\"><h2>")
                .append(TextUtils.htmlEncode(entity.getTitle() == null ? "" : entity.getTitle()))
                .append("</h2><p class=\"info\">")
                .append(TextUtils.htmlEncode((entity.getSource() == null ? "" : entity.getSource() + " ")
                        + (entity.getPublished() == null ? "" : entity.getPublished())))
                .append("</p>").append(entity.getContent() == null ? "" : entity.getContent()).append("</body></html>");
        // The article url as base lets relative links and images in the content resolve against
        // it.
        loadDataWithBaseURL(entity.getUrl(), html.toString(), "text/html", "UTF-8", null);
    }

    /** cloudjs:// 指令交给 JsSdk，其他地址照常打开 */
    public boolean initJsSdk(String url) {
        // An Activity context is required because JsSdk takes one; otherwise, like any non-cloudjs
        // url, false lets the WebView load it normally.
        if (url != null && url.startsWith("cloudjs://") && getContext() instanceof Activity) {
            // A new JsSdk is built when none exists or the page url changed, so one page's
            // instance is never reused for another url.
            if (jsSdk == null || !TextUtils.equals(jsSdkUrl, getUrl())) {
                jsSdkUrl = getUrl();
                jsSdk = new JsSdk((Activity) getContext(), this, jsSdkUrl);
            }
            return jsSdk.initJsSdk(url);
        }
        return false;
    }

    /** 换用其他 WebViewClient 时继承它，以保留 JS 接口 */
    public static class JsSdkWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return view instanceof ArticleWebView_new && ((ArticleWebView_new) view).initJsSdk(url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Clearing here forces initJsSdk to create a fresh JsSdk for the page now loading,
            // even if its url equals the last one.
            if (view instanceof ArticleWebView_new) {
                ((ArticleWebView_new) view).jsSdk = null;
            }
        }
    }
}
