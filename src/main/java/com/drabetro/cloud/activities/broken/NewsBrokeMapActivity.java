package com.drabetro.cloud.activities.broken;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.drabetro.cloud.base.ActivityUtils;
import com.drabetro.cloud.base.BaseActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.cjyun.enshifabu.R;

/**
 * 地图选点页面
 */
public class NewsBrokeMapActivity extends BaseActivity {

	private WebView wv_map;
	private ProgressBar pb_map;

	@Override
	protected int getLayoutId() {
		return R.layout.aty_newsbrokemap;
	}

	@Override
	protected void initData(Bundle savedInstanceState) {

	}

	@Override
	protected void initView() {
		wv_map = findView(R.id.newsbrokemap_webview);
		pb_map = findView(R.id.newsbrokemap_progress);
	}

	@Override
	protected void afterViewInit() {
		// Starts the page at 110 percent scale and clears the cache so the map page is fetched
		// again.
		wv_map.setInitialScale(110);
		wv_map.clearCache(true);
		ActivityUtils.setWebViewSetting(wv_map);
		wv_map.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// The method returns true for every URL, so the WebView never follows a link
				// itself, and URLs other than these two scheme forms are ignored.
				if (url.equals("drabetro://")) {
					finishActi(NewsBrokeMapActivity.this, 1);
				} else if (url.startsWith("drabetro://?") && url.contains("lat") && url.contains("lng") && url.contains("address")) {
					url = url.replace("drabetro://?", "");
					// Relies on the order lat, lng, address. For example,
					// "lat=30.1&lng=109.4&address=X" splits into "lat=30.1", "lng=109.4" and
					// "address=X", and the prefixes are then stripped.
					String[] latlng = url.split("&");
					String lat = latlng[0].replace("lat=", "");
					String lng = latlng[1].replace("lng=", "");
					String address = latlng[2].replace("address=", "");
					//传值返回
					Intent intent = new Intent();
					try {
						intent.putExtra("address", URLDecoder.decode(address, "UTF-8"));
						intent.putExtra("lat", URLDecoder.decode(lat, "UTF-8"));
						intent.putExtra("lng", URLDecoder.decode(lng, "UTF-8"));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					NewsBrokeMapActivity.this.setResult(RESULT_OK, intent);
					finishActi(NewsBrokeMapActivity.this, 1);
				}
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				pb_map.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Turns image loading on once the page has finished, if the settings had it off.
				if (!wv_map.getSettings().getLoadsImagesAutomatically()) {
					wv_map.getSettings().setLoadsImagesAutomatically(true);
				}
				pb_map.setVisibility(View.GONE);
			}
		});

		wv_map.loadUrl(com.drabetro.cloud.https.APIRequestService.API_HOST + "/map/index/index?title=" + getString(R.string.location) + "&complete=drabetro://");
	}

	@Override
	public void onClick(View v) {

	}
}
