/*
 * Shows a two-tab screen that lists either all news tips or only the signed-in user's own, with a
 * publish button that requires login. Tab clicks recolor the tabs, set isMyBroke and call
 * changeView, which puts a lazily created item view into the content frame. Login is judged from
 * the "account_info" JSON saved through XmlUtils. Without it, a prompt leads to a quick-login
 * request and then to the quick or the full login screen. EventBus brings the login result to
 * afterLogin and edit events to onEventMainThread, and onDestroy unregisters.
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

import com.drabetro.cloud.activities.LoginActivity;
import com.drabetro.cloud.activities.QuickLoginActivity;
import com.drabetro.cloud.activities.broken.NewsBrokeSelectAty;
import com.drabetro.cloud.base.BaseFragment;
import com.drabetro.cloud.entities.AccountEntity;
import com.drabetro.cloud.entities.ContentEditEnum;
import com.drabetro.cloud.entities.LoginAccountEntity;
import com.drabetro.cloud.https.APIRequestListenerInterface;
import com.drabetro.cloud.https.APIRequestService;
import com.drabetro.cloud.listener.LoginType;
import com.drabetro.cloud.views.BrokeItemView;
import com.drabetro.cloud.views.BrokeMyItemView;
import com.cmstopcloud.librarys.utils.AnimationUtil;
import com.cmstopcloud.librarys.utils.BgTool;
import com.cmstopcloud.librarys.utils.DialogUtils;
import com.cmstopcloud.librarys.utils.FastJsonTools;
import com.cmstopcloud.librarys.utils.StringUtils;
import com.cmstopcloud.librarys.utils.XmlUtils;

import de.greenrobot.event.EventBus;

import org.cjyun.enshifabu.R;

/**
 * 新闻爆料页面
 */
public class NewsBrokeTabFragment extends BaseFragment {
    /**
     * Clickable containers for the two tabs; onClick tells them apart by view id.
     */
    private RelativeLayout broken_rltab_icnew, broken_rltab_mine;
    //底部标签图标和文字
    private TextView tab_icnew, tab_icmine, tab_icnewtxt, tab_icminetxt;
    //添加主题
    private ImageView tab_icselect;

    private FrameLayout fl_content;
    /**
     * Created on first use in changeView and kept afterwards; either can be null, which reloadData
     * and onEventMainThread check for.
     */
    private BrokeItemView brokeItemView;
    private BrokeMyItemView brokeMyItemView;

    /**
     * True while the "mine" tab is active; decides which item view changeView shows and reloadData
     * refreshes.
     */
    private boolean isMyBroke = false;
    /**
     * Progress dialog shown during the quick-login request and dismissed in both callbacks.
     */
    private Dialog dialog;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_broketab;
    }


    @Override
    protected void initData(Bundle savedInstanceState) {
        dialog = DialogUtils.getInstance(currentActivity).createProgressDialog(null);

        // afterLogin is subscribed by name for LoginAccountEntity events; the plain register picks
        // up onEventMainThread. onDestroy removes both.
        EventBus.getDefault().register(this, "afterLogin", LoginAccountEntity.class);  //监听登陆事件
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initView(View view) {
        fl_content = findView(R.id.brokentab_content);
        // The tab views are looked up and wired in initContent, and changeView later relies on
        // fl_content being set here.
        initContent();
    }

    @Override
    protected void afterViewInit() {
        changeView();
    }

    //登录之前的跳转到登录页面，这是登录之后的不同操作
    public void afterLogin(LoginAccountEntity entity) {
        // Only successful logins of this screen's two types act. ADDNEWSBROKE continues straight
        // to the publish screen with no mobile-number check. MYNEWSBROKE switches to the "mine"
        // tab as a click would.
        if (entity.isSuccess && entity.loginType == LoginType.ADDNEWSBROKE) {
            startActivity(new Intent(currentActivity, NewsBrokeSelectAty.class));
            AnimationUtil.setAcitiityAnimation(currentActivity, 5);
        } else if (entity.isSuccess && entity.loginType == LoginType.MYNEWSBROKE) {
            onStateChange(R.id.broken_rltab_mine);
            isMyBroke = true;
            changeView();
        }
    }

    public void onEventMainThread(ContentEditEnum edit) {
        // Only a newly added tip triggers a refresh, and only of the "mine" list, if it has been
        // created.
        if (edit == ContentEditEnum.BROKE_ADD) {
            if (null != brokeMyItemView) brokeMyItemView.doPullRefreshing();
        }
    }

    private void initContent() {
        tab_icnew = findView(R.id.tab_icnew);
        BgTool.setTextBokenBgIcon(currentActivity, tab_icnew, R.string.txicon_broken_new);
        tab_icmine = findView(R.id.tab_icmine);
        BgTool.setTextBokenBgIcon(currentActivity, tab_icmine, R.string.txicon_broken_mine);

        tab_icminetxt = findView(R.id.tab_icminetxt);
        tab_icnewtxt = findView(R.id.tab_icnewtxt);
        // Runs after the four tab text views are found, because onStateChange colors them. The
        // all-entries tab starts highlighted, matching isMyBroke's initial false.
        onStateChange(R.id.broken_rltab_icnew);

        tab_icselect = findView(R.id.tab_icselect);
        tab_icselect.setOnClickListener(this);

        broken_rltab_icnew = findView(R.id.broken_rltab_icnew);
        broken_rltab_icnew.setOnClickListener(this);
        broken_rltab_mine = findView(R.id.broken_rltab_mine);
        broken_rltab_mine.setOnClickListener(this);
    }

    @Override
    public void reloadData() {
        super.reloadData();

        // Refreshes only the visible view, and skips it if it has not been created.
        if (isMyBroke) {
            if (null != brokeMyItemView) brokeMyItemView.reloadData();
        } else {
            if (null != brokeItemView) brokeItemView.reloadData();
        }
    }

    /**
     * 底部标签改变状态
     */
    private void onStateChange(int buttonId) {
        // Any id other than the all-entries tab highlights the "mine" tab.
        if (buttonId == R.id.broken_rltab_icnew) {
            tab_icnew.setTextColor(getResources().getColor(R.color.color_61bdfa));
            tab_icnewtxt.setTextColor(getResources().getColor(R.color.color_61bdfa));
            tab_icmine.setTextColor(getResources().getColor(R.color.color_8c8c8c));
            tab_icminetxt.setTextColor(getResources().getColor(R.color.color_8c8c8c));
        } else {
            tab_icnew.setTextColor(getResources().getColor(R.color.color_8c8c8c));
            tab_icnewtxt.setTextColor(getResources().getColor(R.color.color_8c8c8c));
            tab_icmine.setTextColor(getResources().getColor(R.color.color_61bdfa));
            tab_icminetxt.setTextColor(getResources().getColor(R.color.color_61bdfa));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.broken_rltab_icnew:
                onStateChange(R.id.broken_rltab_icnew);
                isMyBroke = false;
                changeView();
                break;
            case R.id.broken_rltab_mine:
                // The false argument marks a later login as started from the "mine" tab. If the
                // user is not logged in, the tab stays as it is and a login prompt appears.
                if (isLogin(false)) {
                    onStateChange(R.id.broken_rltab_mine);
                    isMyBroke = true;
                    changeView();
                }
                break;
            case R.id.tab_icselect:         //发布
                // The true argument marks a later login as started from the publish button.
                if (isLogin(true)) {
                    startActivity(new Intent(currentActivity, NewsBrokeSelectAty.class));
                    AnimationUtil.setAcitiityAnimation(currentActivity, 5);
                }
                break;
        }
    }

    /*
    * 是否已经登录
    * */
    private boolean isLogin(boolean isFromAdd) {
        // The parsed account is kept only in a local variable, because nothing on this screen
        // reads it later. Logged in means the JSON parses and has a non-empty member id; otherwise
        // a prompt is shown and false is returned at once.
        try {
            String accountInfo = XmlUtils.getInstance(currentActivity).getKeyStringValue("account_info", "");
            AccountEntity dataEntity = FastJsonTools.createJsonBean(accountInfo, AccountEntity.class);
            if (null != dataEntity && !StringUtils.isEmpty(dataEntity.getMemberid())) return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        DialogUtils.getInstance(currentActivity).createAlertDialog(null, getString(R.string.please_login),
                getString(R.string.login), null, new DialogUtils.OnAlertDialogListener() {
                    @Override
                    public void onPositiveClick(Dialog dialog, View v) {
                        dialog.dismiss();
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
        // The dialog stays up until one callback runs. Failure opens the full login screen,
        // success opens the quick-login screen with the returned account.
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
        if (isFast) {
            intent = new Intent(currentActivity, QuickLoginActivity.class);
            intent.putExtra("accountEntity", obj);
        } else {
            intent = new Intent(currentActivity, LoginActivity.class);
        }
        // Exactly one origin flag is set: isFromAddNewsBroke for publishing, isFromMyNewsBroke for
        // the "mine" tab.
        if (isFromAdd) {
            intent.putExtra("isFromAddNewsBroke", true);
        } else {
            intent.putExtra("isFromMyNewsBroke", true);
        }
        startActivity(intent);
        AnimationUtil.setAcitiityAnimation(currentActivity, 0);
    }

    /*根据选择，显示全部或和我相关的页面*/
    private void changeView() {
        // The frame is emptied before adding, because a view can have only one parent. The chosen
        // view reloads on every switch.
        fl_content.removeAllViews();
        if (isMyBroke) {
            if (null == brokeMyItemView) brokeMyItemView = new BrokeMyItemView(currentActivity);
            fl_content.addView(brokeMyItemView.getView());
            brokeMyItemView.reloadData();
        } else {
            if (null == brokeItemView) brokeItemView = new BrokeItemView(currentActivity);
            fl_content.addView(brokeItemView.getView());
            brokeItemView.reloadData();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes both subscriptions made in initData.
        EventBus.getDefault().unregister(this);
    }
}
