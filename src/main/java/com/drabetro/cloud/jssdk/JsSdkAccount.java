/*
 * Answers the page's userGetInfo and userLogin commands from the account JSON cached under
 * account_info. When a user is already logged in, the reply goes out at once. Otherwise userLogin
 * shows a progress dialog and sends a quick login request, then opens QuickLoginActivity with the
 * returned account, or LoginActivity if the request fails. It then waits on EventBus for a login
 * event, and afterLogin builds the reply from whatever account_info holds at that moment.
 */
package com.drabetro.cloud.jssdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.drabetro.cloud.activities.LoginActivity;
import com.drabetro.cloud.activities.QuickLoginActivity;
import com.drabetro.cloud.entities.AccountEntity;
import com.drabetro.cloud.entities.JsSdkAccountEntity;
import com.drabetro.cloud.entities.JsSdkEntity;
import com.drabetro.cloud.entities.LoginAccountEntity;
import com.drabetro.cloud.https.APIRequestListenerInterface;
import com.drabetro.cloud.https.APIRequestService;
import com.drabetro.cloud.listener.LoginType;
import com.cmstopcloud.librarys.utils.AnimationUtil;
import com.cmstopcloud.librarys.utils.DialogUtils;
import com.cmstopcloud.librarys.utils.FastJsonTools;
import com.cmstopcloud.librarys.utils.XmlUtils;

import de.greenrobot.event.EventBus;

public class JsSdkAccount {
    private Activity activity;
    private Dialog dialog;

    /** The handler of the JsSdk that made this one, taken when it made it: answers go to its page. */
    private Handler handler;

    public JsSdkAccount(Activity activity) {
        this.activity = activity;
        handler = JsSdk.callbackHandler;
        // The dialog is created once and reused by every login attempt of this module.
        dialog = DialogUtils.getInstance(activity).createProgressDialog(null);
    }

    /**
     * Reply shape: state true with avatar, id and nickname when the cached JSON parses to an
     * account, otherwise state false and no data. An empty or unreadable cache counts as logged
     * out. The method argument tells the page which command is being answered.
     */
    public void getUserInfo(String method) {
        JsSdkEntity<JsSdkAccountEntity> jsSdkEntity = new JsSdkEntity<JsSdkAccountEntity>();
        jsSdkEntity.setMethod(method);
        AccountEntity accountEntity = null;
        try {
            accountEntity = FastJsonTools.createJsonBean(XmlUtils.getInstance(activity).getKeyStringValue("account_info", ""), AccountEntity.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        JsSdkAccountEntity jsSdkAccountEntity = new JsSdkAccountEntity();
        if (accountEntity != null) {
            jsSdkAccountEntity.setState(true);
            JsSdkAccountEntity.JSAccount jsAccount = new JsSdkAccountEntity.JSAccount();
            jsAccount.setAvatar(accountEntity.getThumb());
            jsAccount.setId(accountEntity.getMemberid());
            jsAccount.setNickname(accountEntity.getNickname());
            jsSdkAccountEntity.setData(jsAccount);
        } else {
            jsSdkAccountEntity.setState(false);
        }
        jsSdkEntity.setData(jsSdkAccountEntity);
        String param = null;
        try {
            param = FastJsonTools.createJsonString(jsSdkEntity);
            // Posts through the handler captured at construction, so the reply reaches the page of
            // the JsSdk that built this module.
            Message msg = handler.obtainMessage();
            msg.what = JsSdk.JSSDK_SEND;
            msg.obj = param;
            handler.sendMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void userGetInfo() {
        getUserInfo("userGetInfo");
    }

    public void userLogin() {
        AccountEntity accountEntity = null;
        try {
            accountEntity = FastJsonTools.createJsonBean(XmlUtils.getInstance(activity).getKeyStringValue("account_info", ""), AccountEntity.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Already logged in: answers at once under userLogin, and no login screen opens.
        if (accountEntity != null) {
            getUserInfo("userLogin");
        } else {
            isQuickLogin();
        }
    }

    private void isQuickLogin() {
        if (!dialog.isShowing()) {
            dialog.show();
        }
        // Both callbacks dismiss the dialog before a login screen opens.
        APIRequestService.getInstance().requestQuickLogin(activity, new APIRequestListenerInterface.AccountRequestInterface() {

            @Override
            public void onFailure(String errorSr) {
                dialog.dismiss();
                startNextActivity(false, null);
            }

            @Override
            public void onSuccess(AccountEntity accountEntity) {
                dialog.dismiss();
                startNextActivity(true, accountEntity);
            }
        });
    }

    private void startNextActivity(boolean isIsQuickLogin, AccountEntity accountEntity) {
        // Still registered when the user left the last login screen without logging in.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this, "afterLogin", LoginAccountEntity.class);
        }
        Intent intent;
        // A successful quick login passes on the account it received; a failure falls back to the
        // full login screen.
        if (isIsQuickLogin) {
            intent = new Intent(activity, QuickLoginActivity.class);
            intent.putExtra("accountEntity", accountEntity);
        } else {
            intent = new Intent(activity, LoginActivity.class);
        }
        intent.putExtra("isFromJsSdk", true);
        activity.startActivity(intent);
        AnimationUtil.setAcitiityAnimation(activity, 0);
    }

    /**
     * EventBus calls this with the posted LoginAccountEntity. Only a JSSDK login answers the page,
     * but any login event ends the subscription, so a later userLogin registers again.
     */
    public void afterLogin(LoginAccountEntity loginAccountEntity) {
        if (loginAccountEntity.loginType == LoginType.JSSDK) {
            getUserInfo("userLogin");
        }
        EventBus.getDefault().unregister(this);
    }

}
