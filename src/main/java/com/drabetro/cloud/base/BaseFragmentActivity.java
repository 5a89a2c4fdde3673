/*
 * Runs the same layout-then-hooks sequence as BaseActivity for screens hosting support fragments.
 * Unlike BaseActivity, it sets no activity or imageLoader fields and has no toast, keyboard or
 * request helpers.
 */
package com.drabetro.cloud.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

/**
 * FragmentActivity基类，生命周期钩子同 BaseActivity。
 */
public abstract class BaseFragmentActivity extends FragmentActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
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
        // Unchecked cast, as in BaseActivity: a wrong T fails where the caller assigns the result.
        return (T) findViewById(id);
    }
}
