/*
 * Abstract base activity that fixes the setup order in onCreate and adds small helpers for view
 * lookup, toasts, the exit animation, hiding the keyboard and cancelling HTTP requests. Subclasses
 * supply the layout id and the three hooks, and the activity and imageLoader fields are set before
 * any hook runs.
 */
package com.drabetro.cloud.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.cmstopcloud.librarys.utils.AnimationUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 所有Activity的基类：onCreate中依次调用 setContentView(getLayoutId())、initData、initView、afterViewInit。
 */
public abstract class BaseActivity extends Activity implements View.OnClickListener {

    protected Activity activity;
    protected ImageLoader imageLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        imageLoader = ImageLoader.getInstance();
        setContentView(getLayoutId());
        // initData gets savedInstanceState, which is null on a fresh start, before initView binds
        // any views.
        initData(savedInstanceState);
        initView();
        afterViewInit();
    }

    protected abstract int getLayoutId();

    protected abstract void initData(Bundle savedInstanceState);

    protected abstract void initView();

    protected abstract void afterViewInit();

    @SuppressWarnings("unchecked")
    protected <T extends View> T findView(int id) {
        // Unchecked cast: a wrong T throws ClassCastException where the caller assigns the result,
        // and an unknown id returns null.
        return (T) findViewById(id);
    }

    protected void showToast(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    protected void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    /** 关闭页面并执行退出动画 */
    protected void finishActi(Activity acti, int animation) {
        acti.finish();
        AnimationUtil.setAcitiityAnimation(acti, animation);
    }

    /** 隐藏软键盘 */
    protected void closeKeyboard() {
        // Falls back to the decor view when nothing has focus, so a window token is still
        // available.
        View view = getCurrentFocus() != null ? getCurrentFocus() : getWindow().getDecorView();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /** 取消未完成的网络请求 */
    protected void cancleApiRequest(Context context, AsyncHttpClient client) {
        if (client != null) {
            // Passing true lets requests that are already running be interrupted; a null client is
            // ignored.
            client.cancelRequests(context, true);
        }
    }
}
