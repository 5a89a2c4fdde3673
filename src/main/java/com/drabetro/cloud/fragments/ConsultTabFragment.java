/*
 * Shows a two-tab screen that lists either all consult entries or only the signed-in user's own,
 * and lets the user post a new entry only after logging in and binding a mobile number. Tab clicks
 * recolor the tabs, set isMyConsult and call changeView, which puts a lazily created item view
 * into the content frame. Login state comes from the "account_info" JSON saved through XmlUtils.
 * When it is missing, a prompt leads to isQuickLogin, which opens either the quick or the full
 * login screen. EventBus delivers the login result to afterLogin, and the mobile-binding and edit
 * events to the onEventMainThread overloads; onDestroy unregisters.
 */
package com.drabetro.cloud.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabetro.cloud.activities.BoundMobileActivity;
import com.drabetro.cloud.activities.LoginActivity;
import com.drabetro.cloud.activities.QuickLoginActivity;
import com.drabetro.cloud.activities.consult.ConsultEditActivity;
import com.drabetro.cloud.base.BaseFragment;
import com.drabetro.cloud.entities.AccountEntity;
import com.drabetro.cloud.entities.BoundMobileEntity;
import com.drabetro.cloud.entities.ContentEditEnum;
import com.drabetro.cloud.entities.LoginAccountEntity;
import com.drabetro.cloud.https.APIRequestListenerInterface;
import com.drabetro.cloud.https.APIRequestService;
import com.drabetro.cloud.listener.LoginType;
import com.drabetro.cloud.views.ConsultItemView;
import com.drabetro.cloud.views.ConsultMyItemView;
import com.cmstopcloud.librarys.utils.AnimationUtil;
import com.cmstopcloud.librarys.utils.BgTool;
import com.cmstopcloud.librarys.utils.DialogUtils;
import com.cmstopcloud.librarys.utils.FastJsonTools;
import com.cmstopcloud.librarys.utils.StringUtils;
import com.cmstopcloud.librarys.utils.XmlUtils;

import de.greenrobot.event.EventBus;

import org.cjyun.enshifabu.R;

/**
 * 联系民生页面
 */
public class ConsultTabFragment extends BaseFragment {
    /**
     * Progress dialog shown while the quick-login request runs; each of the two request callbacks
     * dismisses it.
     */
    private Dialog dialog;

    /**
     * Holds one item view at a time; changeView empties it before adding the view for the current
     * tab.
     */
    private FrameLayout fl_content;

    private RelativeLayout rl_tabHome, rl_tabMy;
    private TextView tab_icnew, tab_icmine;   //底部标签图标
    private TextView tv_tabHome, tv_tabMy;    //底部标签
    private ImageView tab_icselect;           //添加主题

    /**
     * Both item views are created on first use in changeView and then kept, so switching back
     * reuses the same instance. Until then either may be null, which reloadData and the edit-event
     * handler check for.
     */
    private ConsultItemView consultItemView;
    private ConsultMyItemView consultMyItemView;

    /**
     * True while the "mine" tab is active; decides which item view changeView shows and which one
     * reloadData refreshes.
     */
    private boolean isMyConsult = false;
    /**
     * The account last parsed from storage by isLogin or afterLogin. The publish path reads its
     * mobile number, and the bound-mobile handler updates it and saves it back.
     */
    private AccountEntity accountEntity;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_broketab;
    }


    @Override
    protected void initData(Bundle savedInstanceState) {
        dialog = DialogUtils.getInstance(currentActivity).createProgressDialog(null);

        // Subscribes afterLogin by name for LoginAccountEntity events; the plain register below
        // picks up the onEventMainThread overloads. The single unregister in onDestroy removes
        // both.
        EventBus.getDefault().register(this, "afterLogin", LoginAccountEntity.class);  //监听登陆事件
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initView(View view) {
        tab_icnew = findView(R.id.tab_icnew);
        BgTool.setTextBokenBgIcon(currentActivity, tab_icnew, R.string.txicon_broken_new);
        tab_icmine = findView(R.id.tab_icmine);
        BgTool.setTextBokenBgIcon(currentActivity, tab_icmine, R.string.txicon_broken_mine);
        tv_tabMy = findView(R.id.tab_icminetxt);
        tv_tabHome = findView(R.id.tab_icnewtxt);
        // Must come after the four tab text views are looked up, because onStateChange colors
        // them. It starts with the all-entries tab highlighted, matching isMyConsult's initial
        // false.
        onStateChange(R.id.broken_rltab_icnew);

        tab_icselect = findView(R.id.tab_icselect);
        tab_icselect.setOnClickListener(this);

        rl_tabHome = findView(R.id.broken_rltab_icnew);
        rl_tabHome.setOnClickListener(this);
        rl_tabMy = findView(R.id.broken_rltab_mine);
        rl_tabMy.setOnClickListener(this);

        fl_content = findView(R.id.brokentab_content);
    }

    @Override
    protected void afterViewInit() {
        // Fills the frame with the all-entries view, since isMyConsult starts false.
        changeView();
    }

    /**
     * 底部标签改变状态
     */
    private void onStateChange(int buttonId) {
        // Any id other than the all-entries tab highlights the "mine" tab, so callers pass
        // broken_rltab_mine for that case.
        if (buttonId == R.id.broken_rltab_icnew) {
            tab_icnew.setTextColor(getResources().getColor(R.color.color_61bdfa));
            tv_tabHome.setTextColor(getResources().getColor(R.color.color_61bdfa));
            tab_icmine.setTextColor(getResources().getColor(R.color.color_8c8c8c));
            tv_tabMy.setTextColor(getResources().getColor(R.color.color_8c8c8c));
        } else {
            tab_icnew.setTextColor(getResources().getColor(R.color.color_8c8c8c));
            tv_tabHome.setTextColor(getResources().getColor(R.color.color_8c8c8c));
            tab_icmine.setTextColor(getResources().getColor(R.color.color_61bdfa));
            tv_tabMy.setTextColor(getResources().getColor(R.color.color_61bdfa));
        }
    }

    @Override
    public void reloadData() {
        super.reloadData();

        // Refreshes only the view that is showing; a view not created yet is skipped.
        if (isMyConsult) {
            if (null != consultMyItemView) consultMyItemView.reloadData();
        } else {
            if (null != consultItemView) consultItemView.reloadData();
        }
    }

    //登录之前的跳转到登录页面，这是登录之后的不同操作
    public void afterLogin(LoginAccountEntity entity) {
        // Only successful logins of this screen's two types act. ADDCONSULT re-reads the stored
        // account and then goes on to the editor, or to the binding prompt if it has no mobile
        // number. MYCONSULT switches to the "mine" tab as a click would. A failure while reading
        // the account is printed, and nothing opens.
        if (entity.isSuccess && entity.loginType == LoginType.ADDCONSULT) {
            try {
                String accountInfo = XmlUtils.getInstance(currentActivity).getKeyStringValue("account_info", "");
                accountEntity = FastJsonTools.createJsonBean(accountInfo, AccountEntity.class);
                if (StringUtils.isEmpty(accountEntity.getMobile())) {
                    isBoundMobile();
                } else {
                    startActivity(new Intent(currentActivity, ConsultEditActivity.class));
                    AnimationUtil.setAcitiityAnimation(currentActivity, 0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (entity.isSuccess && entity.loginType == LoginType.MYCONSULT) {
            onStateChange(R.id.broken_rltab_mine);
            isMyConsult = true;
            changeView();
        }
    }

    //绑定手机号后，会进入这里
    public void onEventMainThread(BoundMobileEntity entity) {
        // Copies the bound number into the cached account and stores it again as JSON under the
        // same key, so the next isLogin read finds a mobile number and skips the binding prompt.
        // The editor opens even if saving throws.
        if (entity.isBound) {
            accountEntity.setMobile(entity.mobile);
            try {
                String accountInfo = FastJsonTools.createJsonString(accountEntity);
                XmlUtils.getInstance(currentActivity).saveKey("account_info", accountInfo);
            } catch (Exception e) {
                e.printStackTrace();
            }

            //已绑定手机号
            startActivity(new Intent(currentActivity, ConsultEditActivity.class));
            AnimationUtil.setAcitiityAnimation(currentActivity, 0);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.broken_rltab_icnew:
                onStateChange(R.id.broken_rltab_icnew);
                isMyConsult = false;
                changeView();
                break;
            case R.id.broken_rltab_mine:
                // The false argument marks a later login as started from the "mine" tab. If the
                // user is not logged in, the tab stays as it is and a login prompt appears
                // instead.
                if (isLogin(false)) {
                    onStateChange(R.id.broken_rltab_mine);
                    isMyConsult = true;
                    changeView();
                }
                break;
            case R.id.tab_icselect:         //发布
                // isLogin also refreshes accountEntity from storage, and the mobile check just
                // below reads that refreshed value.
                if (isLogin(true)) {
                    if (StringUtils.isEmpty(accountEntity.getMobile())) {
                        isBoundMobile();
                    } else {
                        startActivity(new Intent(currentActivity, ConsultEditActivity.class));
                        AnimationUtil.setAcitiityAnimation(currentActivity, 0);
                    }
                }
                break;
        }
    }

    /*
    * 是否已经登录
    * */
    private boolean isLogin(boolean isFromAdd) {
        // The user counts as logged in when the stored JSON parses and has a non-empty member id.
        // Any other result, including a parse exception, falls through to the login prompt. The
        // method returns false right after showing the dialog, without waiting for the user's
        // choice.
        try {
            String accountInfo = XmlUtils.getInstance(currentActivity).getKeyStringValue("account_info", "");
            accountEntity = FastJsonTools.createJsonBean(accountInfo, AccountEntity.class);
            if (null != accountEntity && !StringUtils.isEmpty(accountEntity.getMemberid())) return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        DialogUtils.getInstance(currentActivity).createAlertDialog(null, getString(R.string.please_login),
                getString(R.string.login), null, new DialogUtils.OnAlertDialogListener() {
                    @Override
                    public void onPositiveClick(Dialog dialog, View v) {
                        dialog.dismiss();
                        // isFromAdd is passed on until startNextActivity turns it into the origin
                        // flag for the login screen.
                        isQuickLogin(isFromAdd);
                    }

                    @Override
                    public void onNegativeClick(Dialog dialog, View v) {
                        dialog.dismiss();
                    }
                }).show();
        return false;
    }

    /*
    * 是否可以快速登录
    * */
    private void isQuickLogin(final boolean isFromAdd) {
        // The dialog stays up until one callback runs. Both outcomes go to startNextActivity:
        // failure opens the full login screen, success opens the quick one.
        dialog.show();
        APIRequestService.getInstance().requestQuickLogin(currentActivity, new APIRequestListenerInterface.AccountRequestInterface() {
            @Override
            public void onFailure(String errorSr) {
                dialog.dismiss();
                startNextActivity(false, null, isFromAdd);
            }

            @Override
            public void onSuccess(AccountEntity obj) {
                dialog.dismiss();
                startNextActivity(true, obj, isFromAdd);
            }
        });
    }

    private void startNextActivity(boolean isFast, AccountEntity obj, boolean isFromAdd) {
        Intent intent;
        // Quick login hands the account returned by the request to QuickLoginActivity; the full
        // login screen gets no account.
        if (isFast) {
            intent = new Intent(currentActivity, QuickLoginActivity.class);
            intent.putExtra("accountEntity", obj);
        } else {
            intent = new Intent(currentActivity, LoginActivity.class);
        }
        // Exactly one origin flag is set: isFromAddConsult for the publish button, isFromMyConsult
        // for the "mine" tab.
        if (isFromAdd) {
            intent.putExtra("isFromAddConsult", true);
        } else {
            intent.putExtra("isFromMyConsult", true);
        }
        startActivity(intent);
        AnimationUtil.setAcitiityAnimation(currentActivity, 0);
    }

    /*是否已经绑定手机号*/
    private void isBoundMobile() {
        // The positive button opens BoundMobileActivity with the cached account and isFromConsult
        // set. onEventMainThread(BoundMobileEntity) handles BoundMobileEntity events posted on the
        // bus.
        DialogUtils.getInstance(currentActivity).createAlertDialog(null, getString(R.string.please_bound_mobile),
                null, null, new DialogUtils.OnAlertDialogListener() {
                    @Override
                    public void onPositiveClick(Dialog dialog, View v) {
                        dialog.dismiss();
                        Intent intent = new Intent(currentActivity, BoundMobileActivity.class);
                        intent.putExtra("accountEntity", accountEntity);
                        intent.putExtra("isFromConsult", true);
                        startActivity(intent);
                        AnimationUtil.setAcitiityAnimation(currentActivity, 0);
                    }

                    @Override
                    public void onNegativeClick(Dialog dialog, View v) {
                        dialog.dismiss();
                    }
                }).show();
    }

    /*根据选择，显示全部或和我相关的页面*/
    private void changeView() {
        // A view can have only one parent, so the frame is emptied before adding. reloadData runs
        // on every switch, so each tab change refreshes the list it shows.
        fl_content.removeAllViews();
        if (isMyConsult) {
            if (null == consultMyItemView) consultMyItemView = new ConsultMyItemView(currentActivity);
            fl_content.addView(consultMyItemView.getView());
            consultMyItemView.reloadData();
        } else {
            if (null == consultItemView) consultItemView = new ConsultItemView(currentActivity);
            fl_content.addView(consultItemView.getView());
            consultItemView.reloadData();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes both subscriptions made in initData.
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(ContentEditEnum edit) {
        // A new entry refreshes only the "mine" list, while closing an entry refreshes both lists;
        // views not created yet are skipped.
        if (edit == ContentEditEnum.CONSULT_ADD) {
            if (null != consultMyItemView) consultMyItemView.doPullRefreshing();
        } else if (edit == ContentEditEnum.CONSULT_CLOSE) {
            if (null != consultMyItemView) consultMyItemView.doPullRefreshing();
            if (null != consultItemView) consultItemView.doPullRefreshing();
        }
    }

}
