/*
 * Shows one location by loading a server map page in a WebView. The URL is built from the
 * latitude, longitude and address that initData reads from the intent. The title shows the
 * address, or a generic map title when the address is empty or missing.
 */
package com.drabetro.cloud.activities;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.drabetro.cloud.base.ActivityUtils;
import com.drabetro.cloud.base.BaseActivity;
import com.drabetro.cloud.https.APIRequestService;
import com.cmstopcloud.librarys.utils.BgTool;
import com.cmstopcloud.librarys.utils.StringUtils;

import org.cjyun.enshifabu.R;

/**
 * 地图上显示一个地点（网页调用 locationMap）：extras "latitude"、"longitude"（double）和 "address"
 */
public class NavMapActivity extends BaseActivity {

    private WebView wv_map;
    private double latitude;
    private double longitude;
    private String address;

    @Override
    protected int getLayoutId() {
        return R.layout.aty_navmap;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Missing coordinates default to 0, so the page is asked for lat=0&lng=0 instead of the
        // screen failing.
        latitude = getIntent().getDoubleExtra("latitude", 0);
        longitude = getIntent().getDoubleExtra("longitude", 0);
        address = getIntent().getStringExtra("address");
    }

    @Override
    protected void initView() {
        findView(R.id.title_layout).setBackgroundColor(ActivityUtils.getThemeColor(this));
        TextView tv_back = findView(R.id.back_text);
        tv_back.setOnClickListener(this);
        BgTool.setTextBgIcon(this, tv_back, R.string.txicon_top_back_48);
        TextView tv_title = findView(R.id.title_text);
        tv_title.setText(StringUtils.isEmpty(address) ? getString(R.string.navmap_title) : address);
        wv_map = findView(R.id.navmap_webview);
    }

    @Override
    protected void afterViewInit() {
        ActivityUtils.setWebViewSetting(wv_map);
        // 地图页内的跳转留在本页
        wv_map.setWebViewClient(new WebViewClient());
        // Only the address is URL-encoded; the doubles go in through Java's string conversion, so
        // 30.5 and 114.3 give lat=30.5&lng=114.3. A null address becomes an empty parameter.
        wv_map.loadUrl(APIRequestService.API_HOST + "/map/index/marker?lat=" + latitude + "&lng=" + longitude
                + "&address=" + Uri.encode(address == null ? "" : address));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_text) {
            finishActi(this, 1);
        }
    }
}
