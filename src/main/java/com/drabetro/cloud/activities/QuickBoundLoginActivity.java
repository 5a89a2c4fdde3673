/*
 * Binds a third-party login to the account already signed in through quick login, then signs in
 * with it. initData reads that account and the platform name from the intent. initView shows the
 * account's nickname and avatar in the quick-login layout, with its "other" option hidden. The
 * submit button sends requestQuickBound the member id, the platform code from
 * AccountStringUtils.getSocialPlat and the user id that ShareSDK holds for that platform. Success
 * saves the returned account and finishes with RESULT_OK; failure shows the message and keeps the
 * screen open.
 */
package com.drabetro.cloud.activities;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.drabetro.cloud.base.AccountStringUtils;
import com.drabetro.cloud.base.ActivityUtils;
import com.drabetro.cloud.base.BaseActivity;
import com.drabetro.cloud.base.ImageOptionsUtils;
import com.drabetro.cloud.entities.AccountEntity;
import com.drabetro.cloud.https.APIRequestListenerInterface;
import com.drabetro.cloud.https.APIRequestService;
import com.cmstopcloud.librarys.utils.BgTool;
import com.cmstopcloud.librarys.utils.DialogUtils;

import org.cjyun.enshifabu.R;

/**
 * 快速登录模式下服务器还不认识的第三方账号（"platName"）：绑定到本机快速登录的账号（"accountEntity"）并登录，
 * 成功后保存 account_info 并返回 RESULT_OK。
 */
public class QuickBoundLoginActivity extends BaseActivity {
    private AccountEntity accountEntity;
    private String platName;
    private Dialog dlg_progress;

    @Override
    protected int getLayoutId() {
        return R.layout.aty_quick_login;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // initView uses this without a null check, so the caller must always pass "accountEntity".
        accountEntity = (AccountEntity) getIntent().getSerializableExtra("accountEntity");
        platName = getIntent().getStringExtra("platName");
    }

    @Override
    protected void initView() {
        findView(R.id.title_layout).setBackgroundColor(ActivityUtils.getThemeColor(this));
        TextView tv_back = findView(R.id.back_text);
        tv_back.setOnClickListener(this);
        BgTool.setTextBgIcon(this, tv_back, R.string.txicon_top_back_48);
        ((TextView) findView(R.id.title_text)).setText(R.string.acc_bind_login);
        ((TextView) findView(R.id.quick_login_name)).setText(accountEntity.getNickname());
        imageLoader.displayImage(accountEntity.getThumb(), (ImageView) findView(R.id.quick_login_icon), ImageOptionsUtils.getCommentIconOptions());
        Button bt_bind = findView(R.id.quick_login_submit);
        bt_bind.setText(R.string.acc_bind_login);
        bt_bind.setOnClickListener(this);
        findView(R.id.quick_login_other).setVisibility(View.GONE);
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
            case R.id.quick_login_submit:
                dlg_progress.show();
                // The user id is read from ShareSDK's stored data for platName, so platName must
                // name a platform whose data holds that id.
                APIRequestService.getInstance().requestQuickBound(this, accountEntity.getMemberid(),
                        AccountStringUtils.getSocialPlat(platName), ShareSDK.getPlatform(platName).getDb().getUserId(),
                        new APIRequestListenerInterface.AccountRequestInterface() {
                            @Override
                            public void onSuccess(AccountEntity account) {
                                dlg_progress.dismiss();
                                showToast(R.string.login_success);
                                ActivityUtils.saveAccount(QuickBoundLoginActivity.this, account);
                                // RESULT_OK is set before finishing; back closes without it.
                                setResult(RESULT_OK);
                                finishActi(QuickBoundLoginActivity.this, 1);
                            }

                            @Override
                            public void onFailure(String msg) {
                                dlg_progress.dismiss();
                                // The dialog closes and the screen stays, so the user can try
                                // again or go back.
                                showToast(msg);
                            }
                        });
                break;
        }
    }
}
