/*
 * Lets the user pick a gender for the profile and returns the choice to the caller. The gender in
 * the "accountEntity" extra decides which of two check icons is visible at start, and tapping a
 * row moves the mark. On the back key or back button, setResultData reads which icon is visible
 * and returns the matching string in the "sex" extra with RESULT_OK. The icons' visibility is the
 * only record of the choice.
 */
package com.drabetro.cloud.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabetro.cloud.base.ActivityUtils;
import com.drabetro.cloud.base.AppImageUtils;
import com.drabetro.cloud.base.BaseActivity;
import com.drabetro.cloud.entities.AccountEntity;
import com.cmstopcloud.librarys.utils.BgTool;
import com.cmstopcloud.librarys.utils.StringUtils;

import org.cjyun.enshifabu.R;

/**
 * 类描述：个人资料修改性别
 */
public class EditSexActivity extends BaseActivity
{
    private RelativeLayout rl_title;
    private TextView tv_back;
    private TextView tv_title;
    private ImageView iv_manIcon;
    private ImageView iv_womanIcon;
    private AccountEntity accountEntity;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (KeyEvent.KEYCODE_BACK == keyCode)
        {
            // setResultData already finishes the activity, and the key then still goes on to the
            // default handling.
            setResultData();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.aty_editsex;
    }

    @Override
    protected void initData(Bundle savedInstanceState)
    {
        accountEntity = (AccountEntity) getIntent().getSerializableExtra("accountEntity");
    }

    @Override
    protected void initView()
    {
        rl_title = findView(R.id.title_layout);
        rl_title.setBackgroundColor(ActivityUtils.getThemeColor(EditSexActivity.this));//动态设置背景颜色
        tv_back = findView(R.id.back_text);
        tv_back.setOnClickListener(this);
        BgTool.setTextBgIcon(EditSexActivity.this, tv_back, R.string.txicon_top_back_48);
        tv_title = findView(R.id.title_text);
        tv_title.setText(R.string.edit_sex);
        AppImageUtils.setAccountTitleIcon(this, (ImageView) findView(R.id.title_icon));
        iv_manIcon = findView(R.id.editsex_man_icon);
        iv_womanIcon = findView(R.id.editsex_woman_icon);
        findView(R.id.editsex_man).setOnClickListener(this);
        findView(R.id.editsex_woman).setOnClickListener(this);
    }

    @Override
    protected void afterViewInit()
    {
        // Both icons are hidden first, so an empty gender, or one equal to neither localized
        // string, leaves no option marked.
        String sex = accountEntity.getGender();
        iv_manIcon.setVisibility(View.GONE);
        iv_womanIcon.setVisibility(View.GONE);
        if (!StringUtils.isEmpty(sex))
        {
            // The stored value is compared with the localized resource strings, so it must match
            // them exactly to be recognised.
            if (sex.equals(getString(R.string.man)))
            {
                iv_manIcon.setVisibility(View.VISIBLE);
                iv_womanIcon.setVisibility(View.GONE);
            } else if (sex.equals(getString(R.string.woman)))
            {
                iv_manIcon.setVisibility(View.GONE);
                iv_womanIcon.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.editsex_man://男
                iv_manIcon.setVisibility(View.VISIBLE);
                iv_womanIcon.setVisibility(View.GONE);
                break;
            case R.id.editsex_woman://女
                iv_manIcon.setVisibility(View.GONE);
                iv_womanIcon.setVisibility(View.VISIBLE);
                break;
            case R.id.back_text:
                setResultData();
                break;

            default:
                break;
        }
    }

    /**
     * 方法描述：返回时的数据处理
     * 方法名称：setResultData
     */
    private void setResultData()
    {
        // With neither icon visible the result is the unknown string, so the caller always gets a
        // "sex" extra.
        String sex = getString(R.string.unknown);
        if (iv_manIcon.getVisibility() == View.VISIBLE)
        {
            sex = getString(R.string.man);
        } else if (iv_womanIcon.getVisibility() == View.VISIBLE)
        {
            sex = getString(R.string.woman);
        }

        Intent intent = new Intent();
        intent.putExtra("sex", sex);
        // The result is set before finishing so that the caller receives it.
        setResult(RESULT_OK, intent);
        finishActi(EditSexActivity.this, 1);
    }
}
