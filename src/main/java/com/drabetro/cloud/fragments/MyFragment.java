/*
 * Renders the account panel from the saved account and routes the tappable rows to login, account
 * info, my comments, the disclaimer or logout. The account is read fresh from ActivityUtils on
 * every render and every click, so the panel follows logins made on other screens. It re-renders
 * after the first view setup, on each resume and on each successful login event from EventBus.
 * EventBus registration in initData is undone in onDestroy.
 */
package com.drabetro.cloud.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabetro.cloud.activities.AccountInfoActivity;
import com.drabetro.cloud.activities.DisclaimerActivity;
import com.drabetro.cloud.activities.LoginActivity;
import com.drabetro.cloud.activities.MyCommentActivity;
import com.drabetro.cloud.base.ActivityUtils;
import com.drabetro.cloud.base.BaseFragment;
import com.drabetro.cloud.base.ImageOptionsUtils;
import com.drabetro.cloud.entities.AccountEntity;
import com.drabetro.cloud.entities.LoginAccountEntity;
import com.drabetro.cloud.listener.LoginType;
import com.cmstopcloud.librarys.utils.AnimationUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import org.cjyun.enshifabu.R;

/**
 * 我的：未登录时是登录入口；登录后显示头像和昵称（打开个人资料）。另有我的评论、免责声明、退出登录。
 */
public class MyFragment extends BaseFragment {
    private ImageView iv_icon;
    private TextView tv_name;
    private View tv_logout;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_my;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Paired with the unregister in onDestroy; greenrobot EventBus holds on to a registered
        // subscriber until it is unregistered.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initView(View view) {
        findView(R.id.title_layout).setBackgroundColor(ActivityUtils.getThemeColor(currentActivity));
        iv_icon = findView(R.id.my_account_icon);
        tv_name = findView(R.id.my_account_name);
        tv_logout = findView(R.id.my_logout);
        tv_logout.setOnClickListener(this);
        findView(R.id.my_account_layout).setOnClickListener(this);
        findView(R.id.my_comment_layout).setOnClickListener(this);
        findView(R.id.my_disclaimer_layout).setOnClickListener(this);
    }

    @Override
    protected void afterViewInit() {
        showAccount();
    }

    @Override
    public void onResume() {
        super.onResume();
        // 从个人资料返回时显示改过的头像和昵称
        showAccount();
    }

    /**
     * A null account means logged out: the default icon, the click-to-login text and no logout
     * row. Otherwise Universal Image Loader fetches the thumbnail asynchronously into iv_icon, and
     * the nickname is shown.
     */
    private void showAccount() {
        AccountEntity account = ActivityUtils.getAccount(currentActivity);
        if (account == null) {
            iv_icon.setImageResource(R.drawable.icon_comment);
            tv_name.setText(R.string.acc_click_login);
            tv_logout.setVisibility(View.GONE);
        } else {
            ImageLoader.getInstance().displayImage(account.getThumb(), iv_icon, ImageOptionsUtils.getCommentIconOptions());
            tv_name.setText(account.getNickname());
            tv_logout.setVisibility(View.VISIBLE);
        }
    }

    /*任一页面登录成功后刷新；从我的评论发起的登录完成后打开我的评论*/
    public void onEventMainThread(LoginAccountEntity entity) {
        // EventBus finds this handler by its onEventMainThread name and runs it on the main
        // thread, which the view updates need. Failed logins are ignored.
        if (entity.isSuccess) {
            showAccount();
            if (entity.loginType == LoginType.MYCOMMENT) {
                startActivity(new Intent(currentActivity, MyCommentActivity.class));
                AnimationUtil.setAcitiityAnimation(currentActivity, 0);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Login state is checked at click time, so the same row leads to AccountInfoActivity or
        // LoginActivity depending on the account stored at that moment.
        boolean isLogin = ActivityUtils.getAccount(currentActivity) != null;
        Intent intent = null;
        switch (v.getId()) {
            case R.id.my_account_layout:
                intent = new Intent(currentActivity, isLogin ? AccountInfoActivity.class : LoginActivity.class);
                break;
            case R.id.my_comment_layout:
                if (isLogin) {
                    intent = new Intent(currentActivity, MyCommentActivity.class);
                } else {
                    intent = new Intent(currentActivity, LoginActivity.class);
                    // The extra marks this login as started from the comments row, unlike a login
                    // from the account row.
                    intent.putExtra("isToMyComment", true);
                }
                break;
            case R.id.my_disclaimer_layout:
                intent = new Intent(currentActivity, DisclaimerActivity.class);
                break;
            case R.id.my_logout:
                // Logout only clears the stored account and re-renders. No request is sent, and
                // intent stays null, so no screen opens.
                ActivityUtils.saveAccount(currentActivity, null);
                showAccount();
                break;
        }
        // One shared start path gives every row that opens a screen the same transition animation.
        if (intent != null) {
            startActivity(intent);
            AnimationUtil.setAcitiityAnimation(currentActivity, 0);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends event delivery to this fragment, matching the registration in initData.
        EventBus.getDefault().unregister(this);
    }
}
