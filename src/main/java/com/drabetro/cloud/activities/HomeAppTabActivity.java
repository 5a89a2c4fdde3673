/*
 * Runs the app's main tabbed screen. It builds a bottom tab bar from the cached splash menu and
 * swaps one fragment per tab into a content container. It keeps the top header (logo or title,
 * notice button, weather button, web back and home buttons) in step with the selected tab. Tab
 * taps arrive through onItemChange, which stores the selected entity and position before
 * changeFragment runs; setLinkTopIcon later reads those fields and the current fragment's web
 * view. EventBus events from other screens show or hide the header, tab area and covering view,
 * and the back key needs a second press within one second to exit.
 */
package com.drabetro.cloud.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabetro.cloud.base.ActivityUtils;
import com.drabetro.cloud.base.AppData;
import com.drabetro.cloud.base.AppImageUtils;
import com.drabetro.cloud.base.BaseFragment;
import com.drabetro.cloud.base.BaseFragmentActivity;
import com.drabetro.cloud.entities.CityEntity;
import com.drabetro.cloud.entities.EBEventOnClick;
import com.drabetro.cloud.entities.MenuEntity;
import com.drabetro.cloud.entities.SplashMenuEntity;
import com.drabetro.cloud.entities.SplashStartEntity;
import com.drabetro.cloud.entities.UpdateAppEntity;
import com.drabetro.cloud.entities.WeatherEntity;
import com.drabetro.cloud.fragments.FindFragment;
import com.drabetro.cloud.fragments.LinkFragment;
import com.drabetro.cloud.fragments.MyFragment;
import com.drabetro.cloud.fragments.NewsContainers;
import com.drabetro.cloud.https.APIRequestListenerInterface;
import com.drabetro.cloud.https.APIRequestService;
import com.drabetro.cloud.views.TabItemGroup;
import com.drabetro.cloud.views.WeatherPop;
import com.cmstopcloud.librarys.utils.AnimationUtil;
import com.cmstopcloud.librarys.utils.BgTool;
import com.cmstopcloud.librarys.utils.ImageLoaderUtil;
import com.cmstopcloud.librarys.utils.ToastUtils;
import com.cmstopcloud.librarys.utils.XmlUtils;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.List;

import org.cjyun.enshifabu.R;

/**
 * 首页 页面
 */
public class HomeAppTabActivity extends BaseFragmentActivity implements ImageLoadingListener,LinkFragment.IChangeViewByLink,TabItemGroup.OnItemChangeListener {
	/** 发现ID */
	private final static int FIND_MENUID = -1;
	/** 设置ID */
	private final static int SETTING_MENUID = -2;

	private ImageView iv_logo;
	private TextView tv_title, tv_left, tv_right;
	private LinearLayout ll_linkLeft;
	private TextView tv_linkBack, tv_linkHome;
	private TabItemGroup tab_ItemGroup;
	private WeatherPop ppw_weather;
	private FragmentManager fragmentManager;
	private BaseFragment currentFragment;
	/**
	 * Set by displayAppLogo and forced true once a logo image finishes loading; the logo replaces
	 * the title only when this is true and the first tab is selected.
	 */
	private boolean isShowLogo;
	private SplashMenuEntity menuEntity;
	private SplashStartEntity startEntity;
	/** 当前选中的菜单 */
	private MenuEntity entity;
	/** TabPager 悬浮View(FixView) */
	private LinearLayout ll_bottomCovering;
	/** TopTitleHeader 悬浮View (FixView)*/
	private RelativeLayout rl_header;
	private RelativeLayout home_tab_rl;
	/**
	 * Time in milliseconds of the last back press that showed the exit toast. Starting at 0 makes
	 * the first press always show the toast.
	 */
	private long onKeyDownClickTime = 0;
	/**
	 * Copied from EBEventOnClick events; while true, the back key posts a click event instead of
	 * navigating or exiting.
	 */
	private boolean isVisible = false;// 记录TopTitleHeader的状态

	/**
	 * Message codes for uiHandler only, unrelated to the View visibility constants of the same
	 * names.
	 */
	private final int VISIBLE = 1;
	private final int GONE = 2;

	/**
	 * Index of the selected tab as reported by TabItemGroup; only index 0 shows the notice and
	 * weather buttons and may show the logo.
	 */
	private int position;

	/**
	 * Message VISIBLE slides the covering view in from the top with an animation; message GONE
	 * hides it at once.
	 */
	@SuppressLint("HandlerLeak")
	private Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case VISIBLE:
					AnimationUtil.entryFromTopSpeed(HomeAppTabActivity.this,ll_bottomCovering, null);
					break;
				case GONE:
					ll_bottomCovering.setVisibility(View.GONE);
					break;
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isTrue = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isVisible) {
				/** 使用Event 发消息到 TopTitleHeader*/
				EventBus.getDefault().post(new EBEventOnClick(true));
			} else {
				// The web-history check runs only for a selected menu with a type, because
				// getLinkFragment casts currentFragment based on that type.
				if (entity != null) {
					if (currentFragment != null && entity.getType() != null) {
						// link页面中
						LinkFragment linkFragment = getLinkFragment();
						if (linkFragment != null && linkFragment.getWebView()!= null) {
							if (linkFragment.getWebView().canGoBack()) {
								linkFragment.getWebView().goBack();
								setLinkTopIcon();
								return isTrue;
							}
						}
					}
				}
				// Example: a press at 5000 ms shows the toast and stores 5000; a press at 5800 ms
				// is 800 ms later and finishes the activity, while one at 6200 ms shows the toast
				// again.
				if ((System.currentTimeMillis() - onKeyDownClickTime) < 1000) {
					finish();
				} else {
					ToastUtils.show(HomeAppTabActivity.this, getString(R.string.exit_app_press) + getString(R.string.app_name));
					onKeyDownClickTime = System.currentTimeMillis();
				}
			}
		} else {
			// Keys other than back get default handling, and its result is returned.
			isTrue = super.onKeyDown(keyCode, event);
		}

		return isTrue;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.hometab_page_above_home:
				/** 使用Event 发消息到 TopTitleHeader*/
				EventBus.getDefault().post(new EBEventOnClick(true));
				break;
			/** 打开重要通知 */
			case R.id.header_left:
				Intent intent = new Intent(this, ImportantNewsActivity.class);
				startActivity(intent);
				AnimationUtil.setAcitiityAnimation(this, 1);
				break;
			// 返回(跳转后退)
			case R.id.header_left_back:
				// link页面中
				LinkFragment linkFragment = getLinkFragment();
				if (linkFragment != null && linkFragment.getWebView() != null) {
					// 点击返回按钮，回到上一页
					if(linkFragment.getWebView().canGoBack()) {
						linkFragment.getWebView().goBack();
						setLinkTopIcon();
					}
				}
				break;
			// 主页(跳转后退)
			case R.id.header_left_home:
				// link页面中
				linkFragment = getLinkFragment();
				if (linkFragment != null && linkFragment.getWebView() != null) {
					// Steps back until no history is left, so the web view lands on the first page
					// it loaded.
					while (linkFragment.getWebView().canGoBack()) {
						// 点击返回按钮，回到上一页
						linkFragment.getWebView().goBack();
					}
					setLinkTopIcon();
				}
				break;
			// 天气
			case R.id.header_right:
				// The popup is created once and reused; its dismiss listener turns the weather
				// icon back by 135 degrees.
				if (ppw_weather == null) {
					ppw_weather = new WeatherPop(this);
					ppw_weather.setOnDismissListener(new PopupWindow.OnDismissListener() {
						@Override
						public void onDismiss() {
							topLeftMenuStartAnim(0, -135);
						}
					});
				}
				// Opening turns the icon 135 degrees. The icon glyph itself is swapped when the
				// animation ends.
				if (!ppw_weather.isShowing()) {
					topLeftMenuStartAnim(0, 135);
					ppw_weather.show(tv_right);
				}
				break;
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.aty_hometab;
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		// 初始化分享SDK
		ActivityUtils.initShareSDKData(this);
		ActivityUtils.initActivity(this);
		initRequestData();
		menuEntity = AppData.getInstance().getSplashMenuEntity(this);
		startEntity = AppData.getInstance().getSplashStartEntity(this);
		fragmentManager = getSupportFragmentManager();
	}

	private void initRequestData() {
		// The enter-app request is sent with no listener. The version check opens an update dialog
		// on success, and its failure callback does nothing.
		APIRequestService.getInstance().requestEnterApp(this, null);
		APIRequestService.getInstance().requestVersionUpdate(this, new APIRequestListenerInterface.UpdataRequestInterface() {
			@Override
			public void onSuccess(UpdateAppEntity entity) {
				ActivityUtils.createUpdateDialog(HomeAppTabActivity.this,entity);
			}

			@Override
			public void onFailure(String errorStr) {

			}

		});
	}

	@Override
	protected void initView() {
		rl_header = (RelativeLayout) findViewById(R.id.hometab_header);
		// The header is tinted with the theme color so it matches the rest of the app.
		rl_header.setBackgroundColor(ActivityUtils.getThemeColor(this));

		home_tab_rl = findView(R.id.home_tab_rl);
		home_tab_rl.setVisibility(View.VISIBLE);
		/** 标题 title */
		tv_title = (TextView) findViewById(R.id.header_title);
		/** logo */
		iv_logo = (ImageView) findViewById(R.id.header_logo);
		/** 重要通知 */
		tv_left = (TextView) findViewById(R.id.header_left);
		/** 天气 */
		tv_right = (TextView) findViewById(R.id.header_right);
		BgTool.setTextBgIcon(this, tv_left,R.string.txicon_notification);
		BgTool.setTextBgIcon(this, tv_right,R.string.txicon_top_open);
		tv_left.setOnClickListener(this);
		tv_right.setOnClickListener(this);

		/** link跳转返回Layout */
		ll_linkLeft = (LinearLayout) findViewById(R.id.header_left_layout);
		// 返回(跳转后退)
		tv_linkBack = (TextView) findViewById(R.id.header_left_back);
		BgTool.setTextBgIcon(this, tv_linkBack,R.string.txicon_top_back_48);
		// 主页(跳转后退)
		tv_linkHome = (TextView) findViewById(R.id.header_left_home);
		tv_linkBack.setOnClickListener(this);
		tv_linkHome.setOnClickListener(this);

		/** TabPager 悬浮View(FixView) */
		tab_ItemGroup = findView(R.id.hometab_itemgroup);
		ll_bottomCovering = findView(R.id.hometab_page_above_home);
		ll_bottomCovering.setOnClickListener(this);

		/** TabPager Tab Item*/
		tab_ItemGroup = (TabItemGroup) findViewById(R.id.hometab_itemgroup);
		tab_ItemGroup.setOnItemChangeListener(this);
		// Example with five menus: items 0, 1 and 2 are added, the Find tab follows item 2, and
		// the loop stops at i == 3, giving menu0, menu1, menu2, Find, Me. With three or fewer
		// menus, every menu is added followed by Me, with no Find tab.
		if (menuEntity != null) {
			List<MenuEntity> menu = menuEntity.getMenu();
			if (menu != null) {
				if (menu.size() > 3) {
					for (int i = 0; i < menu.size(); i++) {
						if (i == 3) {
							break;
						}
						tab_ItemGroup.addItem(menu.get(i), i);
						if (i == 2) {
							tab_ItemGroup.addItem(new MenuEntity(FIND_MENUID, getString(R.string.find), ""), FIND_MENUID);
						}
					}
				} else {
					for (int i = 0; i < menu.size(); i++) {
						tab_ItemGroup.addItem(menu.get(i), i);
					}
				}
			}
		}
		tab_ItemGroup.addItem(new MenuEntity(SETTING_MENUID, getString(R.string.me), ""), SETTING_MENUID);
		tab_ItemGroup.selectItem(0);
	}

	@Override
	protected void afterViewInit() {
		// Registered here and unregistered in onDestroy so that onEventMainThread receives events.
		EventBus.getDefault().register(this);
		/** 是否显示Logo */
		isShowLogo = AppImageUtils.displayAppLogo(startEntity, this, iv_logo,tv_title, this);
		// Without a menu, the first screen is a settings-type entry, which hides both logo and
		// title. Position is 0 in both branches.
		if (menuEntity != null && menuEntity.getMenu() != null&& !menuEntity.getMenu().isEmpty()) {
			entity =menuEntity.getMenu().get(0);
			position = 0;
			changeFragment(entity);
		} else {
			entity = new MenuEntity(SETTING_MENUID, getString(R.string.setting), "");
			position = 0;
			changeFragment(entity);
		}
	}

	private void changeFragment(MenuEntity entity) {
		// The outgoing fragment is paused before the switch so it can stop its work.
		if (currentFragment != null) {
			currentFragment.onTabPauseFragment();
		}
		int tag = entity.getMenuid();
		/** Title设置 */
		tv_title.setText(entity.getName());
		if (tag == SETTING_MENUID) {
			iv_logo.setVisibility(View.GONE);
			tv_title.setVisibility(View.GONE);
		} else {
			if (isShowLogo && position == 0) {
				iv_logo.setVisibility(View.VISIBLE);
				tv_title.setVisibility(View.GONE);
			} else {
				iv_logo.setVisibility(View.GONE);
				tv_title.setVisibility(View.VISIBLE);
			}
		}
		// 第一个导航菜单展示天气和重要通知
		if (position == 0) {
			tv_left.setVisibility(View.VISIBLE);
			tv_right.setVisibility(View.VISIBLE);
		} else {
			tv_left.setVisibility(View.GONE);
			tv_right.setVisibility(View.GONE);
		}
		/** 优化效率 根据tag寻找用户最后的Fragment */
		BaseFragment fragment = (BaseFragment) fragmentManager.findFragmentByTag(String.valueOf(tag));
		if (fragment == null) {
			if (tag == FIND_MENUID) {
				fragment = new FindFragment();
			} else if (tag == SETTING_MENUID) {
				fragment = new MyFragment();
			} else {

				if (entity.getType() != null && entity.getType().equals("link")) {
					fragment = new LinkFragment();
					Bundle bundle = new Bundle();
					bundle.putString("url", entity.getUrl());
					fragment.setArguments(bundle);
				} else {
					fragment = new NewsContainers();
					fragment.bindData(entity);
					// A news container on a later tab with child menus puts its second navigation
					// on top and receives the header height; the header is then hidden at the end
					// of this method.
					if (position != 0 && entity.isHaschild()) {
						fragment.secondNavIsTop = true;
						fragment.topTitleHeight = rl_header.getLayoutParams().height;
					} else {
						fragment.secondNavIsTop = false;
						fragment.topTitleHeight = -1;
					}
				}
				fragment.setChangeViewByLink(this);
			}

		}
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		// A reused fragment is already added, so it is only shown, and the previous fragment is
		// hidden rather than removed.
		if (!fragment.isAdded()) {
			fragmentTransaction.add(R.id.hometab_content, fragment,String.valueOf(tag));
		}
		if (currentFragment == null) {
			fragmentTransaction.show(fragment);
		} else {
			fragmentTransaction.hide(currentFragment).show(fragment);
		}
		fragment.onTabResumeFragment();
		fragmentTransaction.commit();
		currentFragment = fragment;
		/** 刷新数据 */
		currentFragment.reloadData();
		setLinkTopIcon();
		if (currentFragment.secondNavIsTop) {
			rl_header.setVisibility(View.GONE);
		} else {
			rl_header.setVisibility(View.VISIBLE);
		}
	}


	/** 获取LinkFragment*/
	private LinkFragment getLinkFragment() {
		LinkFragment linkFragment;
		// Type "link" means the current fragment is itself a LinkFragment; any other type is cast
		// to NewsContainers, which is asked for its nested link fragment.
		if ("link".equals(entity.getType())) {
			linkFragment = (LinkFragment) currentFragment;
		} else {
			linkFragment = ((NewsContainers) currentFragment).getLinkFragment();
		}
		return linkFragment;
	}

	/** 设置TopTitleHeader状态 */
	private void setLinkTopIcon() {
		// The Find and Me tabs never show the back and home group.
		if (entity.getMenuid() == FIND_MENUID || entity.getMenuid() == SETTING_MENUID) {
			ll_linkLeft.setVisibility(View.GONE);
		} else {
			// link页面中
			LinkFragment linkFragment = getLinkFragment();
			// When the page can go back, the notice button gives way to back and home; otherwise
			// the notice button returns only on the first tab.
			if (linkFragment != null && linkFragment.getWebView() != null && linkFragment.getWebView().canGoBack()) {
				// link页面中可以点击返回
				tv_left.setVisibility(View.GONE);
				ll_linkLeft.setVisibility(View.VISIBLE);
			} else {
				// link页面中不可返回
				tv_left.setVisibility(View.GONE);
				if (position == 0) {
					tv_left.setVisibility(View.VISIBLE);
				}
				ll_linkLeft.setVisibility(View.GONE);
			}
		}

	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only successful results are handled. The weather request hands its weather and city name
		// to the popup, and request code 502 hands a chosen City to the popup's changeCity.
		if (Activity.RESULT_OK == resultCode) {
			switch (requestCode) {
				case WeatherPop.REQUEST_WEATHERACTI:
					WeatherEntity weatherEntity = (WeatherEntity) data.getSerializableExtra("WeatherEntity");
					String cityName = data.getStringExtra("cityName");
					if (weatherEntity != null) {
						ppw_weather.setWeather(weatherEntity, cityName);
					}
					break;
				case 502:
					CityEntity.CityGroup.City city = (CityEntity.CityGroup.City) data.getSerializableExtra("City");
					if (city != null) {
						ppw_weather.changeCity(city);
					}
					break;
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The current fragment gets reloadWebView before EventBus registration ends.
		if(currentFragment != null) {
			currentFragment.reloadWebView();
		}
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onItemChange(LinearLayout ll_tabItem, int position, MenuEntity entity) {
		// The fields are stored first because changeFragment, getLinkFragment and setLinkTopIcon
		// all read them.
		this.entity = entity;
		this.position = position;
		changeFragment(entity);
	}

	/**
	 * Called by fragments given this activity through setChangeViewByLink when their web history
	 * changes, so the header buttons are recomputed.
	 */
	@Override
	public void webCanGoBack() {

		setLinkTopIcon();
	}

	@Override
	public void onLoadingStarted(String s, View view) {

	}

	@Override
	public void onLoadingFailed(String s, View view, FailReason failReason) {

	}

	@Override
	public void onLoadingComplete(String uri, View view, final Bitmap loadedImage) {
		final String imageUri = uri;
		// A loaded logo turns the flag on and applies the same logo-or-title rules as
		// changeFragment for the current tab.
		isShowLogo = true;
		iv_logo.setImageBitmap(loadedImage);
		if (entity.getMenuid() == SETTING_MENUID) {
			iv_logo.setVisibility(View.GONE);
			tv_title.setVisibility(View.GONE);
		} else {
			if (position == 0) {
				iv_logo.setVisibility(View.VISIBLE);
				tv_title.setVisibility(View.GONE);
			} else {
				iv_logo.setVisibility(View.GONE);
				tv_title.setVisibility(View.VISIBLE);
			}
		}
		// The bitmap is written to a file named "logo" and its URI saved under appicon_http_path
		// off the main thread; an IOException is only printed.
		new Thread() {
			@Override
			public void run() {
				try {
					ImageLoaderUtil.saveBitmapToFile(HomeAppTabActivity.this,loadedImage,"logo");
					XmlUtils.getInstance(HomeAppTabActivity.this).saveKey("appicon_http_path",imageUri);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}.start();

	}

	@Override
	public void onLoadingCancelled(String s, View view) {

	}

	/**
	 * 右上角天气按钮旋转动画
	 */
	private void topLeftMenuStartAnim(float fromDegrees, float toDegrees) {

		// Rotates the icon about its own center for 500 ms at a constant speed. fillAfter keeps
		// the end angle until the animation ends.
		RotateAnimation animation = new RotateAnimation(fromDegrees, toDegrees,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(500);
		animation.setFillAfter(true);
		animation.setInterpolator(new LinearInterpolator());
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// At the end, the glyph is chosen from the popup state, and clearAnimation drops
				// the rotation so the new glyph shows upright.
				if (ppw_weather.isShowing()) {
					BgTool.setTextBgIcon(HomeAppTabActivity.this, tv_right,R.string.txicon_top_close);
				} else {
					BgTool.setTextBgIcon(HomeAppTabActivity.this, tv_right,R.string.txicon_top_open);
				}
				tv_right.clearAnimation();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
		tv_right.startAnimation(animation);
	}

	/**
	 * 接收另一个界面发过来的Event
	 * @param event 事件Event
	 */
	public void onEventMainThread(EBEventOnClick event) {
		// Stream events show or hide the header and tab area together. The header is left hidden
		// for fragments with secondNavIsTop, because their second navigation replaces it.
		if (event.isAvStream){
			if (event.isVisiAvStream){
				if (!currentFragment.secondNavIsTop)
					rl_header.setVisibility(View.VISIBLE);
				home_tab_rl.setVisibility(View.VISIBLE);
			}else {
				if (!currentFragment.secondNavIsTop)
					rl_header.setVisibility(View.GONE);
				home_tab_rl.setVisibility(View.GONE);
			}
		}else {
			// Other events are used only when clickState is false. They record isVisible and post
			// a Handler message that shows or hides the covering view.
			if (!event.clickState){
				isVisible = event.isVisible;
				if (event.isVisible){
					uiHandler.sendEmptyMessage(VISIBLE);
				}else {
					uiHandler.sendEmptyMessage(GONE);
				}
			}
		}
	}
}
