/*
 * Signs a user in with an account and a password. The submit click checks both fields, shows a
 * progress dialog and calls requestLogin, with its two extra arguments passed as null. On success
 * the listener saves the returned AccountEntity with ActivityUtils.saveAccount, sets RESULT_OK and
 * closes. On failure it dismisses the dialog, shows the server message and leaves the screen open
 * for another try. The click handler and both callbacks share the views found in initView, so
 * login must not run before initView has set them.
 */
package com.drabetro.cloud.activities;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.drabetro.cloud.base.AccountStringUtils;
import com.drabetro.cloud.base.ActivityUtils;
import com.drabetro.cloud.base.BaseActivity;
import com.drabetro.cloud.entities.AccountEntity;
import com.drabetro.cloud.https.APIRequestListenerInterface;
import com.drabetro.cloud.https.APIRequestService;
import com.cmstopcloud.librarys.utils.BgTool;
import com.cmstopcloud.librarys.utils.DialogUtils;
import com.cmstopcloud.librarys.utils.StringUtils;

import org.cjyun.enshifabu.R;

/**
 * 云账号登录：账号和密码经会员接口登录，成功后保存 account_info 并返回 RESULT_OK（LoginActivity 的请求 300）。
 */
public class LoginCloudActivity extends BaseActivity {
    private EditText et_account, et_password;
    /**
     * Created once in initView and reused for every attempt; each callback dismisses it, so every
     * show is paired with exactly one dismiss.
     */
    private Dialog dlg_progress;

    @Override
    protected int getLayoutId() {
        return R.layout.aty_login_cloud;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
    }

    @Override
    protected void initView() {
        findView(R.id.title_layout).setBackgroundColor(ActivityUtils.getThemeColor(this));
        TextView tv_back = findView(R.id.back_text);
        tv_back.setOnClickListener(this);
        BgTool.setTextBgIcon(this, tv_back, R.string.txicon_top_back_48);
        ((TextView) findView(R.id.title_text)).setText(AccountStringUtils.getCloudAccountOther(this, R.string.account_login));
        et_account = findView(R.id.login_cloud_account);
        et_password = findView(R.id.login_cloud_password);
        findView(R.id.login_cloud_submit).setOnClickListener(this);
        dlg_progress = DialogUtils.getInstance(this).createProgressDialog(null);
    }

    @Override
    protected void afterViewInit() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_text:
                // Back closes without calling setResult, so the caller does not receive RESULT_OK.
                finishActi(this, 1);
                break;
            case R.id.login_cloud_submit:
                login();
                break;
        }
    }

    private void login() {
        // Only the account is trimmed, so "  abc " is sent as "abc"; the password is sent exactly
        // as typed, spaces included.
        String account = et_account.getText().toString().trim();
        String password = et_password.getText().toString();
        // Each check returns before the dialog is shown, so an empty field never starts a request;
        // an account of only spaces counts as empty after trimming.
        if (StringUtils.isEmpty(account)) {
            showToast(R.string.acc_account_empty);
            return;
        }
        if (StringUtils.isEmpty(password)) {
            showToast(R.string.acc_password_empty);
            return;
        }
        dlg_progress.show();
        APIRequestService.getInstance().requestLogin(this, account, password, null, null,
                new APIRequestListenerInterface.AccountRequestInterface() {
                    @Override
                    public void onSuccess(AccountEntity account) {
                        dlg_progress.dismiss();
                        showToast(R.string.login_success);
                        ActivityUtils.saveAccount(LoginCloudActivity.this, account);
                        // The result is set before finishing so that it reaches the caller.
                        setResult(RESULT_OK);
                        finishActi(LoginCloudActivity.this, 1);
                    }

                    @Override
                    public void onFailure(String msg) {
                        dlg_progress.dismiss();
                        showToast(msg);
                    }
                });
    }
}
