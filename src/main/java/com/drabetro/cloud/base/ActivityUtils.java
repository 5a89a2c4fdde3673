/*
 * Static helpers shared by activities: startup setup (comment switch, picture folder, ShareSDK),
 * the update prompt, and the logged-in account kept as JSON in preferences. They also route news
 * items to detail screens by appid and supply the tags, icons and drawables used by news, report
 * and menu rows. The account helpers work as a set: saveAccount writes what getAccount and
 * loginCyanSDK read back, and an empty stored value means logged out. The only shared state
 * written here is AppConfig.isCanComment, set by initActivity.
 */
package com.drabetro.cloud.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cmstopcloud.librarys.utils.AnimationUtil;
import com.cmstopcloud.librarys.utils.DialogUtils;
import com.cmstopcloud.librarys.utils.FastJsonTools;
import com.cmstopcloud.librarys.utils.StringUtils;
import com.cmstopcloud.librarys.utils.XmlUtils;
import com.drabetro.cloud.activities.DetailNewsItemActivity;
import com.drabetro.cloud.activities.DetailNewsLiveActivity;
import com.drabetro.cloud.activities.DetailNewsPicsActivity;
import com.drabetro.cloud.activities.ShakeActivity;
import com.drabetro.cloud.entities.AccountEntity;
import com.drabetro.cloud.entities.ImportantNewsEntity;
import com.drabetro.cloud.entities.MenuEntity;
import com.drabetro.cloud.entities.NewItem;
import com.drabetro.cloud.entities.PushNotificationEntity;
import com.drabetro.cloud.entities.SlideNewItem;
import com.drabetro.cloud.entities.SplashStartEntity;
import com.drabetro.cloud.entities.UpdateAppEntity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sohu.cyan.android.sdk.api.CallBack;
import com.sohu.cyan.android.sdk.api.CyanSdk;
import com.sohu.cyan.android.sdk.exception.CyanException;
import com.zbar.lib.CaptureActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import cn.sharesdk.framework.ShareSDK;

import org.cjyun.enshifabu.R;

/**
 * 页面相关的静态工具
 */
public class ActivityUtils {

    /** 工具箱（启动配置 config.global.kit）中的菜单id */
    public static final int KIT_SHAKE = 1001;
    /**
     * getKitMenuList gives these ids to kit menus and startActivityForMenu switches on them, so
     * the two must stay in step.
     */
    public static final int KIT_SCAN = 1002;

    /** 启动配置 appkey 中畅言评论的名称，有 appid 时开启评论 */
    private static final String APPKEY_CYAN = "Changyan";

    /** 主题色（标题栏背景等） */
    public static int getThemeColor(Context context) {
        // Single source for the theme colour used by the drag cell shapes and text colours below.
        return context.getResources().getColor(R.color.color_61bdfa);
    }

    public static void setWebViewSetting(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setDefaultTextEncodingName("utf-8");
        // LOAD_DEFAULT uses cached pages while they are valid and the network otherwise.
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
    }

    public static void initShareSDKData(Context context) {
        ShareSDK.initSDK(context);
    }

    /** 首页启动时：按启动配置决定是否开启评论，建立拍照目录 */
    public static void initActivity(Activity activity) {
        // Reset first, so a value left from an earlier start can't keep comments on once the
        // config no longer has an app id.
        AppConfig.isCanComment = false;
        SplashStartEntity entity = AppData.getInstance().getSplashStartEntity(activity);
        if (entity != null && entity.getConfig() != null && entity.getConfig().getAppkey() != null) {
            for (SplashStartEntity.Config.Appkey appkey : entity.getConfig().getAppkey()) {
                // Any matching entry with a non-empty app id is enough; later entries never turn
                // it off.
                if (APPKEY_CYAN.equals(appkey.getName()) && !StringUtils.isEmpty(appkey.getAppid())) {
                    AppConfig.isCanComment = true;
                }
            }
        }
        // mkdirs returns false when the folder already exists, and that result is ignored.
        new File(AppConfig.IMAGE_FLODER_PATH).mkdirs();
    }

    /** 有新版本时提示更新，确定后用浏览器打开下载地址 */
    public static void createUpdateDialog(final Activity activity, final UpdateAppEntity entity) {
        // If the package lookup fails this stays 0, so any server version above 0 with a URL
        // brings up the dialog.
        int versionCode = 0;
        try {
            versionCode = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Example: installed code 12 and server version 13 shows the prompt; server version 12 or
        // a blank URL returns quietly.
        if (entity == null || entity.getVersion() <= versionCode || StringUtils.isEmpty(entity.getUrl())) {
            return;
        }
        DialogUtils.getInstance(activity).createAlertDialog("发现新版本", entity.getDescription(), "立即更新", "以后再说",
                new DialogUtils.OnAlertDialogListener() {
                    @Override
                    public void onPositiveClick(Dialog dialog, View v) {
                        dialog.dismiss();
                        // The download opens in whatever app handles ACTION_VIEW for the URL,
                        // usually a browser.
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(entity.getUrl())));
                    }

                    @Override
                    public void onNegativeClick(Dialog dialog, View v) {
                        dialog.dismiss();
                    }
                }).show();
    }

    /** 已登录的账号（偏好 account_info），未登录时为null */
    public static AccountEntity getAccount(Context context) {
        AccountEntity account = null;
        try {
            // Reads the JSON that saveAccount stored under account_info, defaulting to an empty
            // string when nothing is saved.
            account = FastJsonTools.createJsonBean(XmlUtils.getInstance(context).getKeyStringValue("account_info", ""),
                    AccountEntity.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // An empty stored value, bad JSON or an account without a memberid all count as logged
        // out.
        return account == null || StringUtils.isEmpty(account.getMemberid()) ? null : account;
    }

    /** 保存登录的账号到 account_info；null 即退出登录 */
    public static void saveAccount(Context context, AccountEntity account) {
        try {
            // Storing an empty string for null is what makes getAccount return null afterwards.
            XmlUtils.getInstance(context).saveKey("account_info", account == null ? "" : FastJsonTools.createJsonString(account));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 用本地登录的账号登录畅言；未登录时回调 error */
    public static void loginCyanSDK(Context context, CallBack callBack) {
        // Reads the same account_info JSON as getAccount but keeps the parsed object so its fields
        // can be passed on.
        AccountEntity account = null;
        try {
            account = FastJsonTools.createJsonBean(XmlUtils.getInstance(context).getKeyStringValue("account_info", ""),
                    AccountEntity.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (account == null || StringUtils.isEmpty(account.getMemberid())) {
            // The callback is told directly through error, so callers must also treat error as not
            // logged in.
            callBack.error(new CyanException("not login"));
            return;
        }
        // Passes memberid, nickname and thumb to the Cyan SDK, which answers through the same
        // callBack.
        CyanSdk.getInstance(context).setAccountInfo(account.getMemberid(), account.getNickname(), account.getThumb(), callBack);
    }

    // ---------------- 新闻 ----------------

    public static NewItem slideNewItemToNewItem(SlideNewItem slide) {
        // Only identity, title, picture, link and menu fields are copied; summary and read state
        // stay at their defaults.
        NewItem item = new NewItem();
        item.setContentid(slide.getContentid());
        item.setAppid(slide.getAppid());
        item.setTitle(slide.getTitle());
        item.setThumb(slide.getThumb());
        item.setUrl(slide.getUrl());
        item.setMenuID(slide.getMenuID());
        return item;
    }

    public static NewItem importantNewsToNewItem(ImportantNewsEntity.ImportantNews news) {
        NewItem item = new NewItem();
        item.setContentid(news.getContentid());
        item.setAppid(news.getAppid());
        item.setTitle(news.getTitle());
        item.setSummary(news.getSummary());
        item.setThumb(news.getThumb());
        item.setUrl(news.getUrl());
        item.setIsReaded(news.getIsReaded());
        return item;
    }

    /** 推送内容：modelid 即稿件类型 appid，content 作标题 */
    public static NewItem pushNotificationToNewItem(PushNotificationEntity entity) {
        NewItem item = new NewItem();
        item.setContentid(entity.getContentid());
        // The push modelid is used as the appid, so it picks the detail screen in
        // startNewsDetailActivity.
        item.setAppid(entity.getModelid());
        item.setTitle(entity.getContent());
        return item;
    }

    /**
     * 打开新闻详情：按稿件类型 appid（1 文章，2 组图，3 链接，4 视频，10 专题，11 直播）选择详情页，
     * bundle 中 "entity" 为 NewsItemEntity。
     */
    public static void startNewsDetailActivity(Context context, int appid, Intent intent, Bundle bundle,
                                               NewItem item, boolean isFromList) {
        Class<?> detailClass = getNewsDetailClass(appid);
        if (detailClass == null) {
            return;
        }
        intent.setClass(context, detailClass);
        // The bundle is merged into the caller's intent, so extras already on the intent are kept
        // unless the bundle reuses a key.
        intent.putExtras(bundle);
        intent.putExtra("isFromList", isFromList);
        context.startActivity(intent);
        // The transition animation needs an Activity; from any other Context the screen opens
        // without it.
        if (context instanceof Activity) {
            AnimationUtil.setAcitiityAnimation((Activity) context, 0);
        }
    }

    /** 稿件类型的详情页：组图、直播各有详情页，文章、链接、视频、专题等在 DetailNewsItemActivity */
    public static Class<?> getNewsDetailClass(int appid) {
        switch (appid) {
            case 2:
                return DetailNewsPicsActivity.class;
            case 11:
                return DetailNewsLiveActivity.class;
            // Every appid other than 2 and 11, unknown ones included, opens
            // DetailNewsItemActivity.
            default:
                return DetailNewsItemActivity.class;
        }
    }

    /** 列表条目的文字标签行：组图、链接、视频、专题、直播；其他类型隐藏 */
    public static void setNewsItemTag(Context context, LinearLayout tagLayout, TextView tagTv, TextView tagIcTv, int appid) {
        String tag = getNewsTagString(appid);
        if (tag == null) {
            tagLayout.setVisibility(View.GONE);
            return;
        }
        // Known types show the layout and set its label; tag is null only for types outside 2, 3,
        // 4, 10 and 11.
        tagLayout.setVisibility(View.VISIBLE);
        tagTv.setText(tag);
        // Only video rows also show the icon-font glyph beside the label.
        if (appid == 4) {
            tagIcTv.setVisibility(View.VISIBLE);
            tagIcTv.setText(R.string.txicon_video);
        } else {
            tagIcTv.setVisibility(View.GONE);
        }
    }

    private static String getNewsTagString(int appid) {
        switch (appid) {
            case 2:
                return "图集";
            case 3:
                return "链接";
            case 4:
                return "视频";
            case 10:
                return "专题";
            case 11:
                return "直播";
            default:
                return null;
        }
    }

    /**
     * 列表条目的类型图片：isTag 为标签图，否则为图标（只有视频有播放图标）；0 表示没有。
     */
    public static int getNewsDrawableId(boolean isTag, int appid) {
        if (!isTag) {
            // Example: appid 4 gives the play icon and appid 2 gives 0, so only video rows get an
            // overlay.
            return appid == 4 ? R.drawable.ic_live_video_play : 0;
        }
        switch (appid) {
            case 2:
                return R.drawable.news_tag_gallery;
            case 3:
                return R.drawable.news_tag_link;
            case 4:
                return R.drawable.news_tag_video;
            case 10:
                return R.drawable.news_tag_special;
            case 11:
                return R.drawable.news_tag_live;
            default:
                return 0;
        }
    }

    // ---------------- 爆料/问政 状态 ----------------

    /** 状态：1 已受理，2 待处理，3 处理中，4 已办结（问政为已回复），5 不予受理；其他为0 */
    public static int getBaoLiaoTagInt(String status) {
        try {
            // null, blank or non-numeric text such as "abc" throws NumberFormatException and ends
            // up as 0, which every status switch treats as unknown.
            return Integer.parseInt(status);
        } catch (Exception e) {
            return 0;
        }
    }

    public static String getBaoLiaoTagString(String status) {
        switch (getBaoLiaoTagInt(status)) {
            case 1:
                return "已受理";
            case 2:
                return "待处理";
            case 3:
                return "处理中";
            case 4:
                return "已办结";
            case 5:
                return "不予受理";
            default:
                // An unknown status shows no text rather than a placeholder.
                return "";
        }
    }

    /** 列表条目的状态图片，0 表示不显示 */
    public static int getBaoLiaoTagIcon(String status, boolean isConsult) {
        switch (getBaoLiaoTagInt(status)) {
            case 1:
                return R.drawable.tag_status_accepted;
            case 2:
                return R.drawable.tag_status_pending;
            case 3:
                return R.drawable.tag_status_dealing;
            case 4:
                // Status 4 has the same text for both kinds, but the consult list shows the
                // replied icon instead of the done icon.
                return isConsult ? R.drawable.tag_status_replied : R.drawable.tag_status_done;
            case 5:
                return R.drawable.tag_status_rejected;
            default:
                return 0;
        }
    }

    // ---------------- 菜单/工具箱 ----------------

    /** 启动配置的工具箱名称转为菜单：shake 摇一摇，scan 扫一扫；不认识的名称跳过 */
    public static List<MenuEntity> getKitMenuList(List<String> kit) {
        List<MenuEntity> menus = new ArrayList<MenuEntity>();
        // Names keep their order, a repeated name adds a repeated menu, and kit must not be null.
        for (String name : kit) {
            if ("shake".equals(name)) {
                // Menus built here have no icon, so setMenuIcon shows the first character of their
                // name.
                menus.add(new MenuEntity(KIT_SHAKE, "摇一摇", null));
            } else if ("scan".equals(name)) {
                menus.add(new MenuEntity(KIT_SCAN, "扫一扫", null));
            }
        }
        return menus;
    }

    /** 打开工具箱菜单对应的页面 */
    public static void startActivityForMenu(Activity activity, int menuid) {
        Intent intent;
        switch (menuid) {
            case KIT_SHAKE:
                intent = new Intent(activity, ShakeActivity.class);
                break;
            case KIT_SCAN:
                intent = new Intent(activity, CaptureActivity.class);
                break;
            default:
                // Unknown ids return before any screen or animation starts.
                return;
        }
        activity.startActivity(intent);
        AnimationUtil.setAcitiityAnimation(activity, 0);
    }

    /** 菜单图标：icon 为图片地址时显示图片，否则以文字显示（icon 文字或菜单名首字） */
    public static void setMenuIcon(Context context, TextView tvIcon, ImageView ivIcon, MenuEntity menu, int colorRes) {
        String icon = menu.getIcon();
        // startsWith("http") covers both http and https addresses; anything else, null included,
        // falls back to text.
        if (icon != null && icon.startsWith("http")) {
            tvIcon.setVisibility(View.GONE);
            ivIcon.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(icon, ivIcon);
        } else {
            ivIcon.setVisibility(View.GONE);
            tvIcon.setVisibility(View.VISIBLE);
            String name = menu.getName() == null ? "" : menu.getName();
            // Example: icon null and name "新闻" shows "新"; icon "A" shows "A"; with both empty
            // nothing is shown.
            tvIcon.setText(!StringUtils.isEmpty(icon) ? icon : name.length() > 0 ? name.substring(0, 1) : "");
            tvIcon.setTextColor(context.getResources().getColor(colorRes));
        }
    }

    /** 菜单图标的圆形底色，无颜色或颜色无效时为null */
    public static Drawable getMenuColorBg(Context context, String color) {
        if (StringUtils.isEmpty(color)) {
            return null;
        }
        try {
            GradientDrawable drawable = new GradientDrawable();
            drawable.setShape(GradientDrawable.OVAL);
            // parseColor accepts forms like "#61BDFA" and throws IllegalArgumentException on
            // anything else, such as "#12", which gives null.
            drawable.setColor(Color.parseColor(color));
            return drawable;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    // ---------------- 频道排序格子 ----------------

    /** 拖动时的占位格：主题色虚线框 */
    public static GradientDrawable createDragPlaceholderShape(Context context) {
        GradientDrawable shape = createDragShape(context, Color.WHITE);
        // The stroke is 2 px wide in the theme colour, drawn as 6 px dashes with 4 px gaps.
        shape.setStroke(2, getThemeColor(context), 6, 4);
        return shape;
    }

    /** 选中格：主题色填充 */
    public static GradientDrawable createDragSelectedShape(Context context) {
        return createDragShape(context, getThemeColor(context));
    }

    /** 普通格：白底灰边 */
    public static GradientDrawable createDragNormalShape(Context context) {
        GradientDrawable shape = createDragShape(context, Color.WHITE);
        shape.setStroke(1, context.getResources().getColor(R.color.color_dddddd));
        return shape;
    }

    private static GradientDrawable createDragShape(Context context, int color) {
        GradientDrawable shape = new GradientDrawable();
        // The corner radius is read in pixels from one dimension resource, so all three cell
        // shapes match.
        shape.setCornerRadius(context.getResources().getDimension(R.dimen.DIMEN_5PX));
        shape.setColor(color);
        return shape;
    }

    /** 格子文字颜色：选中为主题色，否则深灰 */
    public static ColorStateList createDragColor(Context context) {
        // ColorStateList takes the first state set that matches, so the selected entry must come
        // before the empty catch-all set.
        return new ColorStateList(new int[][]{{android.R.attr.state_selected}, {}},
                new int[]{getThemeColor(context), context.getResources().getColor(R.color.color_262626)});
    }
}
