/*
 * Signs in with an account already known on the device, or hands off to LoginActivity for another
 * method, then reports the outcome on EventBus. initData reads the account and the JS-SDK flag
 * from the intent, and initView shows the account's nickname and avatar. onClick, onKeyDown and
 * onActivityResult send every exit through back() or loginSuccess(). Every successful path ends in
 * loginSuccess(), which picks the login type from the intent's origin flags and finishes the page.
 */
package com.drabetro.cloud.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabetro.cloud.base.ActivityUtils;
import com.drabetro.cloud.base.BaseActivity;
import com.drabetro.cloud.base.ImageOptionsUtils;
import com.drabetro.cloud.entities.AccountEntity;
import com.drabetro.cloud.entities.LoginAccountEntity;
import com.drabetro.cloud.listener.LoginType;
import com.cmstopcloud.librarys.utils.AnimationUtil;
import com.cmstopcloud.librarys.utils.BgTool;

import de.greenrobot.event.EventBus;

import org.cjyun.enshifabu.R;

/**
 * 快速登录：以本机登录过的账号（"accountEntity"，requestQuickLogin 的结果）登录，或选择其他方式（LoginActivity 快速登录模式）。
 * 结束时像 LoginActivity 一样按发起页面的标记发出 LoginAccountEntity。
 */
public class QuickLoginActivity extends BaseActivity {
    /**
     * Request code that marks the LoginActivity result in onActivityResult.
     */
    private static final int REQUEST_LOGIN = 300;
    /**
     * Must be present in the intent, because initView reads its nickname and thumbnail without a
     * null check.
     */
    private AccountEntity accountEntity;
    private boolean isFromJsSdk;

    @Override
    protected int getLayoutId() {
        return R.layout.aty_quick_login;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        accountEntity = (AccountEntity) getIntent().getSerializableExtra("accountEntity");
        // When true, every exit posts a LoginAccountEntity of type JSSDK: a failed one on cancel
        // and a successful one on login.
        isFromJsSdk = getIntent().getBooleanExtra("isFromJsSdk", false);
    }

    @Override
    protected void initView() {
        findView(R.id.title_layout).setBackgroundColor(ActivityUtils.getThemeColor(this));
        TextView tv_back = findView(R.id.back_text);
        tv_back.setOnClickListener(this);
        BgTool.setTextBgIcon(this, tv_back, R.string.txicon_top_back_48);
        ((TextView) findView(R.id.title_text)).setText(R.string.acc_quick_login);
        ((TextView) findView(R.id.quick_login_name)).setText(accountEntity.getNickname());
        imageLoader.displayImage(accountEntity.getThumb(), (ImageView) findView(R.id.quick_login_icon), ImageOptionsUtils.getCommentIconOptions());
        findView(R.id.quick_login_submit).setOnClickListener(this);
        findView(R.id.quick_login_other).setOnClickListener(this);
    }

    @Override
    protected void afterViewInit() {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed so the page is never closed without back() posting its cancel
        // event.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_text:
                back();
                break;
            case R.id.quick_login_submit:
                showToast(R.string.login_success);
                // The account is saved before loginSuccess(), so it is stored by the time the
                // success event is posted.
                ActivityUtils.saveAccount(this, accountEntity);
                loginSuccess();
                break;
            case R.id.quick_login_other:
                Intent intent = new Intent(this, LoginActivity.class);
                intent.putExtra("isFromQuickLogin", true);
                intent.putExtra("accountEntity", accountEntity);
                startActivityForResult(intent, REQUEST_LOGIN);
                AnimationUtil.setAcitiityAnimation(this, 0);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful LoginActivity result counts. A cancel there leaves this page open, and
        // the known account can still be chosen. No account is saved here on this path.
        if (requestCode == REQUEST_LOGIN && resultCode == RESULT_OK) {
            loginSuccess();
        }
    }

    /*JS-SDK 发起的登录取消时通知其失败*/
    private void back() {
        if (isFromJsSdk) {
            EventBus.getDefault().post(new LoginAccountEntity(LoginType.JSSDK, false));
        }
        finishActi(this, 1);
    }

    /*与 LoginActivity.loginSuccess 相同的类型顺序与结束动画*/
    private void loginSuccess() {
        // The type defaults to LOGIN and the finish animation to 1. The flags are tested in order
        // and the first one set wins, so with both isFromJsSdk and isFromAddNewsBroke set, the
        // type is JSSDK and finishType stays 1.
        LoginType type = LoginType.LOGIN;
        int finishType = 1;
        if (isFromJsSdk) {
            type = LoginType.JSSDK;
        } else if (getIntent().getBooleanExtra("isFromAddNewsBroke", false)) {
            type = LoginType.ADDNEWSBROKE;
            // Only the two "add" origins change finishType to 0.
            finishType = 0;
        } else if (getIntent().getBooleanExtra("isFromMyNewsBroke", false)) {
            type = LoginType.MYNEWSBROKE;
        } else if (getIntent().getBooleanExtra("isFromAddConsult", false)) {
            type = LoginType.ADDCONSULT;
            finishType = 0;
        } else if (getIntent().getBooleanExtra("isFromMyConsult", false)) {
            type = LoginType.MYCONSULT;
        }
        // The page is finished before the success event is posted.
        finishActi(this, finishType);
        EventBus.getDefault().post(new LoginAccountEntity(type, true));
    }
}
