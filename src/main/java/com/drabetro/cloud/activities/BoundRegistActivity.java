/*
 * Finishes a third-party sign-in that the server does not yet know. initData loads the platform's
 * stored profile (name, user id, icon, gender) from ShareSDK and maps the platform name to the
 * server's plat code. Both buttons go through submit. The register button creates a new account
 * from the typed credentials plus that profile, and the bind button logs in with the typed
 * credentials plus plat and the platform user id. Either success ends in loginSuccess, which saves
 * the account and returns RESULT_OK.
 */
package com.drabetro.cloud.activities;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;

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
 * 服务器还不认识的第三方账号（"platName"）：注册一个新账号并绑定它，或绑定到已有账号。
 * 成功后保存 account_info 并返回 RESULT_OK，LoginActivity 即完成登录。
 */
public class BoundRegistActivity extends BaseActivity {
    private EditText et_account, et_password;
    private Dialog dlg_progress;
    private PlatformDb platformDb;
    private String plat;

    @Override
    protected int getLayoutId() {
        return R.layout.aty_bound_regist;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        String platName = getIntent().getStringExtra("platName");
        // platName must name a platform ShareSDK knows. Its PlatformDb holds the profile from the
        // earlier third-party authorization and supplies the name shown and the fields sent below.
        platformDb = ShareSDK.getPlatform(platName).getDb();
        // This is the platform code sent to the server on both register and login, so the account
        // is linked to this platform.
        plat = AccountStringUtils.getSocialPlat(platName);
    }

    @Override
    protected void initView() {
        findView(R.id.title_layout).setBackgroundColor(ActivityUtils.getThemeColor(this));
        TextView tv_back = findView(R.id.back_text);
        tv_back.setOnClickListener(this);
        BgTool.setTextBgIcon(this, tv_back, R.string.txicon_top_back_48);
        ((TextView) findView(R.id.title_text)).setText(AccountStringUtils.getCloudAccountOther(this, R.string.regist_and_bound_account));
        ((TextView) findView(R.id.bound_regist_name)).setText(platformDb.getUserName());
        et_account = findView(R.id.bound_regist_account);
        et_password = findView(R.id.bound_regist_password);
        findView(R.id.bound_regist_submit).setOnClickListener(this);
        findView(R.id.bound_regist_bind).setOnClickListener(this);
        dlg_progress = DialogUtils.getInstance(this).createProgressDialog(null);
    }

    @Override
    protected void afterViewInit() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_text:
                finishActi(this, 1);
                break;
            case R.id.bound_regist_submit:
            case R.id.bound_regist_bind:
                // The button id picks the request: bound_regist_submit registers, and
                // bound_regist_bind logs in to an existing account.
                submit(v.getId() == R.id.bound_regist_submit);
                break;
        }
    }

    private void submit(boolean isRegist) {
        String account = et_account.getText().toString().trim();
        // The account is trimmed but the password is not, so leading or trailing spaces count as
        // part of the password.
        String password = et_password.getText().toString();
        if (StringUtils.isEmpty(account)) {
            showToast(R.string.acc_account_empty);
            return;
        }
        if (StringUtils.isEmpty(password)) {
            showToast(R.string.acc_password_empty);
            return;
        }
        dlg_progress.show();
        APIRequestService service = APIRequestService.getInstance();
        if (isRegist) {
            // A null platform gender maps to "unknown", "m" maps to "man", and any other value,
            // including "f" or an empty string, maps to "woman".
            String gender = platformDb.getUserGender() == null ? getString(R.string.unknown)
                    : getString("m".equals(platformDb.getUserGender()) ? R.string.man : R.string.woman);
            // The platform nickname is used as the new account's name, and the platform user id
            // and icon go with it so the new account is created already bound.
            service.requestRegist(this, account, password, platformDb.getUserName(), plat, platformDb.getUserId(),
                    platformDb.getUserIcon(), gender, new APIRequestListenerInterface.RegistRequestInterface() {
                        @Override
                        public void onSuccess(AccountEntity account) {
                            loginSuccess(account);
                        }

                        @Override
                        public void onFailure(String msg) {
                            dlg_progress.dismiss();
                            showToast(msg);
                        }
                    });
        } else {
            // Passing plat and the platform user id with the login lets the server attach this
            // platform to the existing account.
            service.requestLogin(this, account, password, plat, platformDb.getUserId(),
                    new APIRequestListenerInterface.AccountRequestInterface() {
                        @Override
                        public void onSuccess(AccountEntity account) {
                            loginSuccess(account);
                        }

                        @Override
                        public void onFailure(String msg) {
                            dlg_progress.dismiss();
                            showToast(msg);
                        }
                    });
        }
    }

    /**
     * Both paths share this success step. The account is saved before RESULT_OK is set, so the
     * caller finds it stored when it resumes.
     */
    private void loginSuccess(AccountEntity account) {
        dlg_progress.dismiss();
        showToast(R.string.login_success);
        ActivityUtils.saveAccount(this, account);
        setResult(RESULT_OK);
        finishActi(this, 1);
    }
}
