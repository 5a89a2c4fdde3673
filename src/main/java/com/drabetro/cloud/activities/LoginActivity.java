/*
 * Shows a login screen with a cloud-account button and up to three third-party login buttons, then
 * reports the result back to the screen that opened it. Boolean extras read in initData decide
 * which buttons appear and which LoginType is posted on EventBus when login succeeds. Third-party
 * authorization callbacks are turned into Handler messages, and handleMessage shows a toast and,
 * on success, starts socialLogin. socialLogin sends the platform's stored user data to the server
 * and either completes the login or opens a binding screen. Every path that returns RESULT_OK ends
 * in loginSuccess.
 */
package com.drabetro.cloud.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.drabetro.cloud.base.AccountStringUtils;
import com.drabetro.cloud.base.ActivityUtils;
import com.drabetro.cloud.base.AppConfig;
import com.drabetro.cloud.base.AppData;
import com.drabetro.cloud.base.AppImageUtils;
import com.drabetro.cloud.base.BaseActivity;
import com.drabetro.cloud.entities.AccountEntity;
import com.drabetro.cloud.entities.LoginAccountEntity;
import com.drabetro.cloud.entities.SocialLoginEntity;
import com.drabetro.cloud.entities.SplashStartEntity;
import com.drabetro.cloud.https.APIRequestListenerInterface;
import com.drabetro.cloud.https.APIRequestService;
import com.drabetro.cloud.listener.LoginType;
import com.cmstopcloud.librarys.utils.AnimationUtil;
import com.cmstopcloud.librarys.utils.BgTool;
import com.cmstopcloud.librarys.utils.DialogUtils;
import com.cmstopcloud.librarys.utils.FastJsonTools;
import com.cmstopcloud.librarys.utils.LocationUtils;
import com.cmstopcloud.librarys.utils.StringUtils;
import com.cmstopcloud.librarys.utils.XmlUtils;
import com.tencent.map.geolocation.TencentLocation;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.cjyun.enshifabu.R;

/**
 * The lint suppression covers the SimpleDateFormat that socialLogin creates without an explicit
 * locale.
 */
@SuppressLint("SimpleDateFormat")
public class LoginActivity extends BaseActivity implements View.OnClickListener,
		Handler.Callback, PlatformActionListener {
	/**
	 * Set to this in initData and used as the Context for helper calls made before and after view
	 * setup.
	 */
	private Context activity;
	private ImageView civ_icon, iv_wechat, iv_qq, iv_sinaweibo;
	private Button bt_login, bt_quickLogin;
	private Dialog dlg_progress;

	private LinearLayout ll_thirdlogin, ll_thirdlogin_show;
	private TextView tv_back, tv_title;
	private RelativeLayout rl_title;
	private View view_spaceOne, view_spaceTwo;
	/**
	 * Filled only when the quick-login extra is set, and forwarded to QuickBoundLoginActivity when
	 * the server does not accept the social account.
	 */
	private AccountEntity accountEntity;

	/**
	 * Distinct codes that the third-party callbacks post to handler; only MSG_AUTH_COMPLETE
	 * carries a payload, the platform name in msg.obj.
	 */
	private static final int MSG_AUTH_CANCEL = 2;
	private static final int MSG_AUTH_ERROR = 3;
	private static final int MSG_AUTH_COMPLETE = 4;
	private static final int MSG_NOWECHAT_CLIENT = 5;
	/**
	 * One request code is shared by the cloud-account screen and both binding screens, so any
	 * RESULT_OK under it counts as a finished login.
	 */
	private static final int REQUEST_LOGIN = 300;

	/**
	 * Launch flags from the intent; loginSuccess checks them in a fixed priority order, so if
	 * several are set the first match wins.
	 */
	private boolean isToMyComment = false;
	private boolean isFromJsSdk = false;
	private boolean isFromQuickLogin = false;
	private boolean isFromReplyComment = false;// 点赞或者回复评论
	private boolean isFromAddNewsBroke = false;// 新闻爆料
	private boolean isFromMyNewsBroke = false;// 我的新闻爆料
	private boolean isFromAddConsult = false;// 我要报名
	private boolean isFromMyConsult = false;// 我的报名

	@Override
	protected int getLayoutId() {
		return R.layout.aty_login;
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		activity = this;
		// Each extra defaults to false when the caller leaves it out.
		isToMyComment = getIntent().getBooleanExtra("isToMyComment", false);
		isFromJsSdk = getIntent().getBooleanExtra("isFromJsSdk", false);
		isFromQuickLogin = getIntent().getBooleanExtra("isFromQuickLogin",
				false);
		isFromReplyComment = getIntent().getBooleanExtra("isFromReplyComment",
				false);
		isFromAddNewsBroke = getIntent().getBooleanExtra("isFromAddNewsBroke",
				false);
		isFromMyNewsBroke = getIntent().getBooleanExtra("isFromMyNewsBroke",
				false);

		isFromAddConsult = getIntent().getBooleanExtra("isFromAddConsult",
				false);

		isFromMyConsult = getIntent().getBooleanExtra("isFromMyConsult", false);
		if (isFromQuickLogin) {
			accountEntity = (AccountEntity) getIntent().getSerializableExtra(
					"accountEntity");
		}

	}

	@Override
	protected void initView() {
		rl_title = findView(R.id.title_layout);
		rl_title.setBackgroundColor(ActivityUtils.getThemeColor(this));
		tv_back = findView(R.id.back_text);
		tv_back.setOnClickListener(this);
		BgTool.setTextBgIcon(this, tv_back, R.string.txicon_top_back_48);
		tv_title = findView(R.id.title_text);
		tv_title.setText(AccountStringUtils.getCloudAccountOther(activity,
				R.string.regist_and_bound_account));
		findView(R.id.title_icon).setVisibility(View.GONE);
		bt_quickLogin = findView(R.id.login_quick);
		bt_quickLogin.setOnClickListener(this);
		// The quick-login button appears only for quick-login entry, where it closes the screen
		// without setting a result.
		if (isFromQuickLogin) {
			bt_quickLogin.setVisibility(View.VISIBLE);
		} else {
			bt_quickLogin.setVisibility(View.GONE);
		}
		civ_icon = findView(R.id.login_icon);
		AppImageUtils.setAccountIcon(activity, civ_icon);
		ll_thirdlogin = findView(R.id.ll_thirdlogin);
		ll_thirdlogin_show = findView(R.id.ll_thirdlogin_show);
		// INVISIBLE hides the third-party area but keeps its layout space, unlike GONE.
		if (AppConfig.isCanComment) {
			ll_thirdlogin.setVisibility(View.VISIBLE);
			ll_thirdlogin_show.setVisibility(View.VISIBLE);
		} else {
			ll_thirdlogin.setVisibility(View.INVISIBLE);
			ll_thirdlogin_show.setVisibility(View.INVISIBLE);
		}
		iv_qq = findView(R.id.login_qq);
		iv_wechat = findView(R.id.login_wechat);
		iv_sinaweibo = findView(R.id.login_sinaweibo);
		iv_wechat.setOnClickListener(this);
		iv_qq.setOnClickListener(this);
		iv_sinaweibo.setOnClickListener(this);
		bt_login = findView(R.id.login_cloudaccount);
		bt_login.setText(AccountStringUtils.getCloudAccountOther(this,
				R.string.account_login));
		bt_login.setOnClickListener(this);
		view_spaceOne = findView(R.id.login_space_one);
		view_spaceTwo = findView(R.id.login_space_two);
		// One progress dialog is created here and reused by authorize and socialLogin; being
		// cancelable lets the user dismiss it with back or an outside tap.
		dlg_progress = DialogUtils.getInstance(activity).createProgressDialog(
				null);
		dlg_progress.setCancelable(true);
		dlg_progress.setCanceledOnTouchOutside(true);
	}

	@Override
	protected void afterViewInit() {
		// handler is created only here, so authorize and the platform callbacks depend on
		// afterViewInit having run before any third-party button is pressed.
		handler = new Handler(this);
		// Every platform icon starts hidden and is shown again only for a config entry with a
		// non-empty appid and an exactly matching name; other entries are skipped.
		iv_qq.setVisibility(View.GONE);
		iv_wechat.setVisibility(View.GONE);
		iv_sinaweibo.setVisibility(View.GONE);
		view_spaceOne.setVisibility(View.GONE);
		view_spaceTwo.setVisibility(View.GONE);
		int visibleCount = 0;
		SplashStartEntity startEntity = AppData.getInstance()
				.getSplashStartEntity(this);
		if (startEntity != null && startEntity.getConfig().getAppkey() != null) {
			List<SplashStartEntity.Config.Appkey> appkey = startEntity.getConfig().getAppkey();
			for (int i = 0; i < appkey.size(); i++) {
				SplashStartEntity.Config.Appkey shareApiModel = appkey.get(i);
				if (shareApiModel == null ) {
					continue;
				}
				if (StringUtils.isEmpty(shareApiModel.getAppid())) {
					continue;
				}
				String name = shareApiModel.getName();
				if ("SinaWeibo".equals(name)) {
					iv_sinaweibo.setVisibility(View.VISIBLE);
					visibleCount = visibleCount + 1;
				} else if ("WeixiSession".equals(name)) {
					iv_wechat.setVisibility(View.VISIBLE);
					visibleCount = visibleCount + 1;
				} else if ("QQ".equals(name)) {
					iv_qq.setVisibility(View.VISIBLE);
					visibleCount = visibleCount + 1;
				}
			}
		}

		// The spacers follow the icon count: 0 or 1 shows none, 2 shows spaceOne, 3 shows both.
		// For example, SinaWeibo plus QQ gives a count of 2, so only spaceOne is shown. A repeated
		// name counts twice, and a count above 3 shows no spacer.
		if (visibleCount == 2) {
			view_spaceOne.setVisibility(View.VISIBLE);
		} else if (visibleCount == 3) {
			view_spaceOne.setVisibility(View.VISIBLE);
			view_spaceTwo.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// On back, a JS SDK caller that is not a quick login is told the login failed (false)
		// before the screen closes; super.onKeyDown still runs afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isFromJsSdk && !isFromQuickLogin) {
				EventBus.getDefault().post(
						new LoginAccountEntity(LoginType.JSSDK, false));
			}
			finishActi(this, 1);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		// The result of the cloud-account screen comes back through onActivityResult under
		// REQUEST_LOGIN.
		case R.id.login_cloudaccount:
			intent = new Intent(this, LoginCloudActivity.class);
			startActivityForResult(intent, REQUEST_LOGIN);
			AnimationUtil.setAcitiityAnimation(this, 0);
			break;
		case R.id.login_qq:
			authorize(ShareSDK.getPlatform(QQ.NAME));
			break;
		case R.id.login_sinaweibo:
			authorize(ShareSDK.getPlatform(SinaWeibo.NAME));
			break;
		case R.id.login_wechat:
			authorize(ShareSDK.getPlatform(Wechat.NAME));
			break;
		case R.id.login_quick:
			finishActi(this, 1);
			break;
		case R.id.back_text:
			// Same failure notice and close as the hardware back key in onKeyDown.
			if (isFromJsSdk && !isFromQuickLogin) {
				EventBus.getDefault().post(
						new LoginAccountEntity(LoginType.JSSDK, false));
			}
			finishActi(this, 1);
			break;

		default:
			break;
		}
	}

	// 第三方登录
	private Handler handler;

	/**
	 * If the platform already holds a valid authorization with a name, the remote step is skipped
	 * and MSG_AUTH_COMPLETE is posted at once. Otherwise this activity becomes the listener, and
	 * showUser(null) fetches the user, with the outcome arriving in onComplete, onError or
	 * onCancel.
	 */
	private void authorize(Platform plat) {
		if (!dlg_progress.isShowing()) {
			dlg_progress.show();
		}
		// The dialog is shown before this check, so a null platform has to dismiss it again.
		if (plat == null) {
			dialogDismiss();
			return;
		}

		if (plat.isValid()) {
			String platName = plat.getName();
			if (platName != null) {
				Message msg = new Message();
				msg.what = MSG_AUTH_COMPLETE;
				msg.obj = platName;
				handler.sendMessage(msg);
				return;
			}
		}
		plat.setPlatformActionListener(this);
		plat.SSOSetting(false);
		plat.showUser(null);
	}

	@Override
	public void onComplete(Platform platform, int arg1,
			HashMap<String, Object> arg2) {
		// Posting to handler makes the toast and socialLogin run on the looper thread that
		// afterViewInit created handler on, not on the thread that delivers the callback.
		Message msg = new Message();
		msg.what = MSG_AUTH_COMPLETE;
		msg.obj = platform.getName();
		handler.sendMessage(msg);
	}

	private void dialogDismiss() {
		if (dlg_progress.isShowing()) {
			dlg_progress.dismiss();
		}
	}

	@Override
	public void onError(Platform platform, int arg1, Throwable t) {
		// Removing the stored account means the next attempt does not take the isValid shortcut in
		// authorize.
		platform.removeAccount(true);
		// The error is matched by its simple class name, so the three client-missing exceptions
		// get their own toast without this class referring to their types.
		String expName = t.getClass().getSimpleName();
		// 判断错误类型 这三个错误属于客户端没有安装
		if ("WechatClientNotExistException".equals(expName)
				|| "WechatTimelineNotSupportedException".equals(expName)
				|| "WechatFavoriteNotSupportedException".equals(expName)) {
			handler.sendEmptyMessage(MSG_NOWECHAT_CLIENT);
		} else {
			handler.sendEmptyMessage(MSG_AUTH_ERROR);
		}
		t.printStackTrace();
	}

	@Override
	public void onCancel(Platform platform, int arg1) {
		platform.removeAccount(true);
		handler.sendEmptyMessage(MSG_AUTH_CANCEL);
	}

	@Override
	public boolean handleMessage(Message msg) {
		// The dialog is dismissed for every message; MSG_AUTH_COMPLETE then shows it again inside
		// socialLogin. Returning false leaves the message unhandled as far as the Handler is
		// concerned.
		dialogDismiss();
		switch (msg.what) {
		case MSG_AUTH_COMPLETE:
			showToast(R.string.auth_complete);
			socialLogin((String) msg.obj);
			break;
		case MSG_AUTH_ERROR:
			showToast(R.string.auth_error);
			break;
		case MSG_AUTH_CANCEL:
			showToast(R.string.auth_cancel);
			break;
		case MSG_NOWECHAT_CLIENT:
			showToast(R.string.nowechat_client);
			break;
		default:
			break;
		}
		return false;
	}

	/**
	 * 获取三方名称命名规则
	 */
	private String getPlatName(String platName) {
		// Maps a platform name to the short code sent to the server, for example Wechat.NAME gives
		// "wechat"; any other name gives an empty string, and platName must not be null.
		return platName.equals(SinaWeibo.NAME) ? "sina" : platName
				.equals(QQ.NAME) ? "qq" : platName.equals(Wechat.NAME) ? "wechat"
				: "";
	}

	private void socialLogin(final String platName) {
		if (!dlg_progress.isShowing()) {
			dlg_progress.show();
		}
		// All user fields are read from the platform's local store, which authorization has
		// already filled.
		Platform platform = ShareSDK.getPlatform(platName);
		String nickname = platform.getDb().getUserName();
		String openid = platform.getDb().getUserId();
		String access_token = platform.getDb().getToken();
		String gender;
		// A null gender maps to unknown, "m" maps to man, and any other value maps to woman.
		if (platform.getDb().getUserGender() == null) {
			gender = getString(R.string.unknown);
		} else {
			if (platform.getDb().getUserGender().equals("m")) {
				gender = getString(R.string.man);
			} else {
				gender = getString(R.string.woman);
			}
		}
		String figureurl = platform.getDb().getUserIcon();
		TencentLocation location = LocationUtils.getInstance().getLocation();
		// City and district are joined with no separator, and the result stays empty when there is
		// no location fix.
		String location_info = "";
		if (null != location) {
			location_info = location.getCity() + location.getDistrict();
		}
		String refresh_token = null;
		// The expiry time in milliseconds is formatted using the device's default time zone, for
		// example "2024-01-01 08:00:00" style text.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String expires_in = format.format(new Date(platform.getDb()
				.getExpiresTime()));
		APIRequestService.getInstance().requestSocialLogin(
				LoginActivity.this, getPlatName(platName), nickname, openid,
				access_token, gender, figureurl, location_info, refresh_token,
				expires_in,
				new APIRequestListenerInterface.SocialLoginRequestInterface() {

					@Override
					public void onSuccess(SocialLoginEntity entity) {
						dialogDismiss();
						// Only the exact message "success" counts as logged in. Any other message
						// opens a binding or registration screen, whose RESULT_OK under
						// REQUEST_LOGIN later ends in loginSuccess.
						if ("success".equals(entity.getMessage())) {
							showToast(R.string.login_success);
							try {
								// The info is saved as JSON under "account_info"; a failed save is
								// only logged, and loginSuccess still runs.
								XmlUtils.getInstance(LoginActivity.this)
										.saveKey(
												"account_info",
												FastJsonTools
														.createJsonString(entity.getInfo()));
							} catch (Exception e) {
								e.printStackTrace();
							}
							loginSuccess();
						} else {
							Intent intent = new Intent();
							// A quick login keeps its flow by forwarding accountEntity to the
							// quick-bind screen.
							if (isFromQuickLogin) {
								intent.setClass(LoginActivity.this,
										QuickBoundLoginActivity.class);
								intent.putExtra("accountEntity", accountEntity);
							} else {
								intent.setClass(LoginActivity.this,
										BoundRegistActivity.class);
							}
							intent.putExtra("platName", platName);
							startActivityForResult(intent, REQUEST_LOGIN);
							AnimationUtil.setAcitiityAnimation(
									LoginActivity.this, 0);
						}
					}

					@Override
					public void onFailure(String errorSr) {
						dialogDismiss();
						showToast(errorSr);
					}
				});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results that are not RESULT_OK leave this screen open so the user can try another
		// method.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_LOGIN:
				loginSuccess();
				break;

			default:
				break;
			}
		}
	}

	/**
	 * A quick login returns RESULT_OK to its caller and posts no event. Any other entry picks a
	 * type and finish mode from the first matching flag. For example, if isToMyComment and
	 * isFromAddNewsBroke are both set, the result is MYCOMMENT with finishType 0. The screen is
	 * finished before the event is posted.
	 */
	private void loginSuccess() {
		if (!isFromQuickLogin) {
			LoginType type = LoginType.LOGIN;
			int finishType = 1;
			if (isFromJsSdk) {
				type = LoginType.JSSDK;
			} else if (isFromReplyComment) {
				type = LoginType.REPLYCOMMENT;
			} else if (isToMyComment) {
				type = LoginType.MYCOMMENT;
				finishType = 0;
			} else if (isFromAddNewsBroke) {
				type = LoginType.ADDNEWSBROKE;
				finishType = 0;
			} else if (isFromMyNewsBroke) {
				type = LoginType.MYNEWSBROKE;
			} else if (isFromAddConsult) {
				type = LoginType.ADDCONSULT;
				finishType = 0;
			} else if (isFromMyConsult) {
				type = LoginType.MYCONSULT;
			}
			finishActi(LoginActivity.this, finishType);
			EventBus.getDefault().post(new LoginAccountEntity(type, true));
		} else {
			setResult(RESULT_OK);
			finishActi(LoginActivity.this, 1);

		}
	}
}
