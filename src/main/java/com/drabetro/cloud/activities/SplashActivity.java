/*
 * Loads start-up configuration before the app opens. The requests run in a fixed order:
 * requestStart stores the start entity and only then calls requestMenu, which stores the menu and
 * opens HomeAppTabActivity. Either failure switches the screen to its failed state through
 * setLoading(false), and the retry button restarts the chain from requestStart.
 */
package com.drabetro.cloud.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drabetro.cloud.base.AppData;
import com.drabetro.cloud.base.BaseActivity;
import com.drabetro.cloud.entities.SplashMenuEntity;
import com.drabetro.cloud.entities.SplashStartEntity;
import com.drabetro.cloud.https.APIRequestListenerInterface;
import com.drabetro.cloud.https.APIRequestService;

import org.cjyun.enshifabu.R;

/**
 * 启动页：取启动配置和菜单，存入 AppData（本地文件 splashdata / splashmenu），然后打开首页。
 * 请求失败时提示并可重试。
 */
public class SplashActivity extends BaseActivity {

    private ProgressBar pb_loading;
    private TextView tv_message;
    private Button btn_retry;

    @Override
    protected int getLayoutId() {
        return R.layout.aty_splash;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
    }

    @Override
    protected void initView() {
        pb_loading = findView(R.id.splash_progress);
        tv_message = findView(R.id.splash_message);
        btn_retry = findView(R.id.splash_retry);
        btn_retry.setOnClickListener(this);
    }

    @Override
    protected void afterViewInit() {
        // The chain starts only once the views exist, because setLoading uses them.
        requestStart();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.splash_retry) {
            // A retry always begins again with the start request, even when only the menu request
            // failed.
            requestStart();
        }
    }

    private void requestStart() {
        setLoading(true);
        APIRequestService.getInstance().requestStart(this, new APIRequestListenerInterface.StartRequestInterface() {
            @Override
            public void onSuccess(SplashStartEntity start) {
                AppData.getInstance().setSplashStartEntity(activity, start);
                // The menu is requested only after the start entity is saved, so the home page
                // opens only when both are stored.
                requestMenu();
            }

            @Override
            public void onFailure(String errorStr) {
                setLoading(false);
            }
        });
    }

    private void requestMenu() {
        APIRequestService.getInstance().requestMenu(this, new APIRequestListenerInterface.MenuRequestInterface() {
            @Override
            public void onSuccess(SplashMenuEntity menu) {
                AppData.getInstance().setSplashMenuEntity(activity, menu);
                startActivity(new Intent(activity, HomeAppTabActivity.class));
                // Finishing takes the splash off the back stack.
                finish();
            }

            @Override
            public void onFailure(String errorStr) {
                // requestStart has already called setLoading(true), so switching to the failed
                // state is the only change this step needs.
                setLoading(false);
            }
        });
    }

    /** 加载中显示进度；失败时显示提示和重试按钮 */
    private void setLoading(boolean loading) {
        pb_loading.setVisibility(loading ? View.VISIBLE : View.GONE);
        btn_retry.setVisibility(loading ? View.GONE : View.VISIBLE);
        tv_message.setText(loading ? R.string.splash_loading : R.string.splash_fail);
    }
}
