/*
 * Robolectric tests that drive the account flows through the real screens: the Me tab, the sign-in
 * hub, cloud and QQ login, profile editing, mobile binding and the sign-in prompt before a news
 * tip. startApp, next, settle, waitFor and server come from AppTestBase. The static helpers here
 * read and type into views, wait for a toast, and hand a finished screen's result back to the
 * screen that started it, because Robolectric does not run startActivityForResult round trips on
 * its own. The tests rely on accounts the server already knows, and on the signed-in state
 * surviving a second startApp, which is what the restart check uses.
 */
package com.drabetro.cloud;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.drabetro.cloud.activities.AccountInfoActivity;
import com.drabetro.cloud.activities.BoundMobileActivity;
import com.drabetro.cloud.activities.BoundRegistActivity;
import com.drabetro.cloud.activities.EditSexActivity;
import com.drabetro.cloud.activities.HomeAppTabActivity;
import com.drabetro.cloud.activities.LoginActivity;
import com.drabetro.cloud.activities.QuickLoginActivity;
import com.drabetro.cloud.activities.LoginCloudActivity;
import com.drabetro.cloud.activities.broken.NewsBrokeSelectAty;
import com.drabetro.cloud.base.ActivityUtils;
import com.drabetro.cloud.support.AppTestBase;

import org.cjyun.enshifabu.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountTest extends AppTestBase {

    /** The app from its start, on the Me tab. */
    private HomeAppTabActivity openMeTab() {
        // The last child of the tab group is taken as the Me tab.
        HomeAppTabActivity home = startApp(HomeAppTabActivity.class);
        ViewGroup tabs = home.findViewById(R.id.hometab_itemgroup);
        tabs.getChildAt(tabs.getChildCount() - 1).performClick();
        settle(100);
        return home;
    }

    /**
     * Throws ClassCastException if the id is not a TextView.
     */
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static void toast(String text) {
        // Only the latest toast is compared, so a matching toast followed quickly by another one
        // would not be seen.
        waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** What a finished screen set goes back to the screen that started it. */
    static void returnResult(Activity from, Activity to) {
        // Waiting for finish first means the result code and intent have been set.
        // from.getIntent() is passed as the request so the receiving screen can match the result
        // to the call that started from.
        waitFor(from.getLocalClassName() + " to finish", from::isFinishing);
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        settle(50);
    }

    /** On the sign-in hub: the cloud account screen, signed in with the account and password. */
    static void cloudLogin(LoginActivity login, String account, String password) {
        // Expects the sign-in hub to be showing already; returns once the hub itself closes after
        // the cloud screen's result.
        login.findViewById(R.id.login_cloudaccount).performClick();
        LoginCloudActivity cloud = next(login, LoginCloudActivity.class);
        type(cloud, R.id.login_cloud_account, account);
        type(cloud, R.id.login_cloud_password, password);
        cloud.findViewById(R.id.login_cloud_submit).performClick();
        returnResult(cloud, login);
        waitFor("the sign-in hub to close", login::isFinishing);
    }

    @Test
    public void cloudSignInEditProfileAndRestart() throws Exception {
        HomeAppTabActivity home = openMeTab();
        assertEquals("点击登录", text(home, R.id.my_account_name));
        home.findViewById(R.id.my_account_layout).performClick();
        LoginActivity login = next(home, LoginActivity.class);
        login.findViewById(R.id.login_cloudaccount).performClick();
        LoginCloudActivity cloud = next(login, LoginCloudActivity.class);
        // Empty fields are checked in order: the account first, then the password, each refused
        // with its own toast.
        cloud.findViewById(R.id.login_cloud_submit).performClick();
        toast("账号不能为空");
        type(cloud, R.id.login_cloud_account, "xiaoli");
        cloud.findViewById(R.id.login_cloud_submit).performClick();
        toast("密码不能为空");
        type(cloud, R.id.login_cloud_password, "wrong-password");
        cloud.findViewById(R.id.login_cloud_submit).performClick();
        toast("密码错误");
        // A wrong password leaves the cloud screen open, so the next try types into the same
        // screen.
        assertFalse(cloud.isFinishing());
        type(cloud, R.id.login_cloud_password, "xiaoli123");
        cloud.findViewById(R.id.login_cloud_submit).performClick();
        returnResult(cloud, login);
        assertTrue(login.isFinishing());
        // Home never receives a result, yet its name label changes, so it picks up the new account
        // by itself.
        assertEquals("山城小李", text(home, R.id.my_account_name));
        assertEquals(View.VISIBLE, home.findViewById(R.id.my_logout).getVisibility());

        // the profile: sex, birthday, avatar
        home.findViewById(R.id.my_account_layout).performClick();
        AccountInfoActivity info = next(home, AccountInfoActivity.class);
        assertEquals("男", text(info, R.id.account_info_sex));
        info.findViewById(R.id.account_info_sex_layout).performClick();
        EditSexActivity sex = next(info, EditSexActivity.class);
        sex.findViewById(R.id.editsex_woman).performClick();
        // back_text is what finishes the sex screen; the choice is returned through returnResult.
        sex.findViewById(R.id.back_text).performClick();
        returnResult(sex, info);
        waitFor("sex saved", () -> "女".equals(text(info, R.id.account_info_sex)));

        info.findViewById(R.id.account_info_birthday_layout).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((DatePicker) picker.findViewById(R.id.alertdialog_datepicker)).updateDate(2000, 0, 2);
        picker.findViewById(R.id.alertdialog_datepicker_certain).performClick();
        waitFor("birthday saved", () -> "2000-01-02".equals(text(info, R.id.account_info_birthday)));

        info.findViewById(R.id.account_info_icon_layout).performClick();
        // Item 1 of the avatar dialog is the gallery option, which must start an ACTION_PICK
        // intent.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // 从相册选择
        Intent gallery = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        // A real PNG is written to the cache so the profile screen can decode the image from the
        // returned file Uri.
        File photo = new File(info.getCacheDir(), "me.png");
        Bitmap bitmap = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(info).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // Passes only once the stored account's thumb points under /uploads/, which shows the
        // upload returned its URL.
        waitFor("avatar uploaded", () -> ActivityUtils.getAccount(info).getThumb().contains("/uploads/"));
        toast("修改成功");

        // a restart: still signed in, with the changes
        HomeAppTabActivity again = openMeTab();
        assertEquals("山城小李", text(again, R.id.my_account_name));
        again.findViewById(R.id.my_account_layout).performClick();
        AccountInfoActivity info2 = next(again, AccountInfoActivity.class);
        assertEquals("女", text(info2, R.id.account_info_sex));
        assertEquals("2000-01-02", text(info2, R.id.account_info_birthday));
        // The mobile number was already on the account before this test changed anything.
        assertEquals("13907181234", text(info2, R.id.account_info_mobile));
        assertTrue(ActivityUtils.getAccount(info2).getThumb().contains("/uploads/"));
    }

    @Test
    public void qqRegistersOnceThenSignsInAndSignsOut() {
        HomeAppTabActivity home = openMeTab();
        home.findViewById(R.id.my_account_layout).performClick();
        LoginActivity login = next(home, LoginActivity.class);
        // The QQ button must be shown for the rest of this test to work.
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_qq).getVisibility());
        login.findViewById(R.id.login_qq).performClick();
        // The first QQ sign-in opens the register-or-bind screen, because the server does not know
        // this QQ account yet.
        waitFor("the register-or-bind screen", () -> shadowOf(login).peekNextStartedActivity() != null);
        BoundRegistActivity regist = next(login, BoundRegistActivity.class);
        String qqName = text(regist, R.id.bound_regist_name);
        // The name on that screen is filled in with the QQ nickname.
        assertTrue(qqName, qqName.startsWith("QQ用户"));
        type(regist, R.id.bound_regist_account, "qqfan");
        type(regist, R.id.bound_regist_password, "qqfan123");
        regist.findViewById(R.id.bound_regist_submit).performClick();
        returnResult(regist, login);
        assertTrue(login.isFinishing());
        assertEquals(qqName, text(home, R.id.my_account_name));

        home.findViewById(R.id.my_logout).performClick();
        assertEquals("点击登录", text(home, R.id.my_account_name));
        assertEquals(View.GONE, home.findViewById(R.id.my_logout).getVisibility());
        // Signing out clears the stored account as well as the labels.
        assertNull(ActivityUtils.getAccount(home));

        // the second time the server knows the QQ account: signed in at once
        home.findViewById(R.id.my_account_layout).performClick();
        LoginActivity login2 = next(home, LoginActivity.class);
        login2.findViewById(R.id.login_qq).performClick();
        waitFor("signed in", login2::isFinishing);
        // No new screen was started: the second QQ sign-in finished the hub directly.
        assertNull(shadowOf(login2).peekNextStartedActivity());
        assertEquals(qqName, text(home, R.id.my_account_name));
        // the member registered can also sign in with its own account and password
        home.findViewById(R.id.my_logout).performClick();
        home.findViewById(R.id.my_account_layout).performClick();
        // The account and password typed at registration also work for a cloud sign-in.
        cloudLogin(next(home, LoginActivity.class), "qqfan", "qqfan123");
        assertEquals(qqName, text(home, R.id.my_account_name));
    }

    @Test
    public void bindMobileWithTheCodeSent() {
        HomeAppTabActivity home = openMeTab();
        home.findViewById(R.id.my_account_layout).performClick();
        cloudLogin(next(home, LoginActivity.class), "chanong", "chanong123");
        home.findViewById(R.id.my_account_layout).performClick();
        AccountInfoActivity info = next(home, AccountInfoActivity.class);
        assertEquals("未设置", text(info, R.id.account_info_mobile));
        info.findViewById(R.id.account_info_mobile_layout).performClick();
        BoundMobileActivity bound = next(info, BoundMobileActivity.class);
        type(bound, R.id.bound_mobile_number, "1380000");
        bound.findViewById(R.id.bound_mobile_getcode).performClick();
        // A seven-digit number is refused with a toast.
        toast("请输入正确的手机号");
        type(bound, R.id.bound_mobile_number, "13800000001");
        bound.findViewById(R.id.bound_mobile_getcode).performClick();
        toast("验证码已发送");
        // The code the server issued for this number, read back from the server side.
        String code = server.sentCode("13800000001");
        assertNotNull(code);
        // A wrong code that can never equal the real one: all ones if the real code is all zeros,
        // all zeros otherwise.
        type(bound, R.id.bound_mobile_code, "000000".equals(code) ? "111111" : "000000");
        bound.findViewById(R.id.bound_mobile_submit).performClick();
        toast("验证码错误");
        // A wrong code leaves the binding screen open for another try.
        assertFalse(bound.isFinishing());
        type(bound, R.id.bound_mobile_code, code);
        bound.findViewById(R.id.bound_mobile_submit).performClick();
        returnResult(bound, info);
        assertEquals("13800000001", text(info, R.id.account_info_mobile));
        assertEquals("13800000001", ActivityUtils.getAccount(info).getMobile());
    }

    @Test
    public void newsTipPlusSignsInThenOpensTheTypeSelector() {
        HomeAppTabActivity home = startApp(HomeAppTabActivity.class);
        ViewGroup tabs = home.findViewById(R.id.hometab_itemgroup);
        tabs.getChildAt(1).performClick(); // 互动: 爆料, 问政
        // Waits until the interaction tab's content has been built.
        waitFor("the news tips", () -> home.findViewById(R.id.tab_icselect) != null);
        home.findViewById(R.id.tab_icselect).performClick();
        settle(50);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("请先登录", shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the sign-in hub", () -> shadowOf(home).peekNextStartedActivity() != null);
        LoginActivity login = next(home, LoginActivity.class);
        // The extra tells the sign-in hub that it was opened from the news tip button.
        assertTrue(login.getIntent().getBooleanExtra("isFromAddNewsBroke", false));
        cloudLogin(login, "yanzi", "yanzi123");
        // After the sign-in, home itself goes on to start the type selector.
        waitFor("the type selector", () -> shadowOf(home).peekNextStartedActivity() != null);
        assertEquals(NewsBrokeSelectAty.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // signed out again on this device: the quick login offers the member it knows
        ActivityUtils.saveAccount(home, null);
        // Empties the queue of started intents, so the peek below sees only the quick login.
        while (shadowOf(home).getNextStartedActivity() != null) { }
        home.findViewById(R.id.tab_icselect).performClick();
        settle(50);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the quick login", () -> shadowOf(home).peekNextStartedActivity() != null);
        QuickLoginActivity quick = next(home, QuickLoginActivity.class);
        // With no account stored, the device still remembers the last member and offers the quick
        // login for that member.
        assertEquals("清江边的燕子", text(quick, R.id.quick_login_name));
        quick.findViewById(R.id.quick_login_submit).performClick();
        assertEquals("清江边的燕子", ActivityUtils.getAccount(home).getNickname());
        waitFor("the type selector", () -> shadowOf(home).peekNextStartedActivity() != null);
        assertEquals(NewsBrokeSelectAty.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
