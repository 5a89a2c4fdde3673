/*
 * Binds a phone number to the account passed in, in two server steps. The get-code button asks the
 * server to text a code to the typed number. The submit button sends the member id, the number and
 * the typed code for binding. Both buttons validate the number the same way before any request,
 * and both show the progress dialog until their callback runs. On a successful bind the page
 * reports the number to its opener in one of two ways, chosen by isFromConsult, and then closes.
 * On failure it stays open with the server's message so the user can retry.
 */
package com.drabetro.cloud.activities;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.drabetro.cloud.base.ActivityUtils;
import com.drabetro.cloud.base.BaseActivity;
import com.drabetro.cloud.entities.AccountEntity;
import com.drabetro.cloud.entities.BoundMobileEntity;
import com.drabetro.cloud.entities.VerificationCodeEntity;
import com.drabetro.cloud.https.APIRequestListenerInterface;
import com.drabetro.cloud.https.APIRequestService;
import com.cmstopcloud.librarys.utils.BgTool;
import com.cmstopcloud.librarys.utils.DialogUtils;
import com.cmstopcloud.librarys.utils.StringUtils;

import de.greenrobot.event.EventBus;

import org.cjyun.enshifabu.R;

/**
 * 绑定手机号：服务器给手机号发验证码，凭验证码绑定到 "accountEntity" 的账号。
 * 成功后返回 RESULT_OK 和 "mobile"；由问政（"isFromConsult"）打开时改为发出 BoundMobileEntity。
 * 保存 account_info 由打开本页的页面负责。
 */
public class BoundMobileActivity extends BaseActivity {
    private AccountEntity accountEntity;
    private boolean isFromConsult;
    private EditText et_mobile, et_code;
    private Dialog dlg_progress;

    @Override
    protected int getLayoutId() {
        return R.layout.aty_bound_mobile;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The member id used at submit comes from this extra, so the opener must always supply
        // "accountEntity".
        accountEntity = (AccountEntity) getIntent().getSerializableExtra("accountEntity");
        // Defaults to false, so callers that do not set the extra get the setResult path.
        isFromConsult = getIntent().getBooleanExtra("isFromConsult", false);
    }

    @Override
    protected void initView() {
        findView(R.id.title_layout).setBackgroundColor(ActivityUtils.getThemeColor(this));
        TextView tv_back = findView(R.id.back_text);
        tv_back.setOnClickListener(this);
        BgTool.setTextBgIcon(this, tv_back, R.string.txicon_top_back_48);
        ((TextView) findView(R.id.title_text)).setText(R.string.acc_bound_mobile);
        et_mobile = findView(R.id.bound_mobile_number);
        et_code = findView(R.id.bound_mobile_code);
        findView(R.id.bound_mobile_getcode).setOnClickListener(this);
        findView(R.id.bound_mobile_submit).setOnClickListener(this);
        dlg_progress = DialogUtils.getInstance(this).createProgressDialog(null);
    }

    @Override
    protected void afterViewInit() {
    }

    @Override
    public void onClick(View v) {
        // The number is read and trimmed once per click, even for the back button. It is final so
        // the bind callback can report exactly the number that was validated.
        final String mobile = et_mobile.getText().toString().trim();
        switch (v.getId()) {
            case R.id.back_text:
                finishActi(this, 1);
                break;
            case R.id.bound_mobile_getcode:
                // matches needs the whole trimmed string to be "1" followed by exactly ten digits,
                // eleven digits in all. A ten-digit string, or one with a space inside it, fails.
                if (!mobile.matches("1\\d{10}")) {
                    showToast(R.string.acc_mobile_wrong);
                    break;
                }
                dlg_progress.show();
                // The returned VerificationCodeEntity is not used. Only a "code sent" toast
                // confirms the request.
                APIRequestService.getInstance().requestVerificationCode(this, mobile,
                        new APIRequestListenerInterface.VerificationCodeRequestInterface() {
                            @Override
                            public void onSuccess(VerificationCodeEntity verificationCode) {
                                dlg_progress.dismiss();
                                showToast(R.string.acc_code_sent);
                            }

                            @Override
                            public void onFailure(String msg) {
                                dlg_progress.dismiss();
                                showToast(msg);
                            }
                        });
                break;
            case R.id.bound_mobile_submit:
                String code = et_code.getText().toString().trim();
                // The number is checked again at submit because this check does not depend on the
                // get-code step. Any value typed now is validated before it is bound.
                if (!mobile.matches("1\\d{10}")) {
                    showToast(R.string.acc_mobile_wrong);
                    break;
                }
                // Only an empty code is caught here. Whether the code matches is left to the
                // server.
                if (StringUtils.isEmpty(code)) {
                    showToast(R.string.acc_code_hint);
                    break;
                }
                dlg_progress.show();
                // The AccountEntity the server returns is not used on this page. Only the typed
                // mobile is passed back.
                APIRequestService.getInstance().requestBoundMobile(this, accountEntity.getMemberid(), mobile, code,
                        new APIRequestListenerInterface.AccountRequestInterface() {
                            @Override
                            public void onSuccess(AccountEntity account) {
                                dlg_progress.dismiss();
                                showToast(R.string.acc_bound_success);
                                if (isFromConsult) {
                                    BoundMobileEntity entity = new BoundMobileEntity();
                                    entity.isBound = true;
                                    entity.mobile = mobile;
                                    EventBus.getDefault().post(entity);
                                } else {
                                    // AccountInfoActivity reads this "mobile" extra on RESULT_OK
                                    // and saves it itself.
                                    setResult(RESULT_OK, new Intent().putExtra("mobile", mobile));
                                }
                                // The page closes after success in both branches. In the consult
                                // case, no result is set.
                                finishActi(BoundMobileActivity.this, 1);
                            }

                            @Override
                            public void onFailure(String msg) {
                                dlg_progress.dismiss();
                                showToast(msg);
                            }
                        });
                break;
        }
    }
}
