/*
 * Tests the consult channel against the server: paging and refreshing the full list and the user's
 * own list, asking a question, and a detail with replies that its owner closes. Asking goes from
 * binding a mobile through the edit, department and type screens to sending. signIn writes the
 * account straight into preferences before the app starts, and its member id decides which
 * consultations count as mine. Screens are built by hand from the intents the app started, and
 * for-result screens hand their results back through receiveResult. So each step reads the intent
 * the previous one produced.
 */
package com.drabetro.cloud;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import com.cmstopcloud.librarys.utils.XmlUtils;
import com.cmstopcloud.librarys.views.refresh.PullToRefreshListView;
import com.drabetro.cloud.activities.BoundMobileActivity;
import com.drabetro.cloud.activities.HomeAppTabActivity;
import com.drabetro.cloud.activities.broken.NewsBrokeSelectAty;
import com.drabetro.cloud.activities.consult.*;
import com.drabetro.cloud.entities.NewBrokeItem;
import com.drabetro.cloud.support.AppTestBase;
import com.drabetro.cloud.views.*;

import org.cjyun.enshifabu.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The consult channel (问政) of the 互动 tab: lists, asking a department, detail with replies, closing. */
@RunWith(RobolectricTestRunner.class)
public class ConsultTest extends AppTestBase {
    /**
     * Title of the first consultation in the list; openConsult waits for the page that shows it.
     */
    static final String FIRST = "异地就医备案怎么办理？";

    /**
     * Counts v itself and every descendant that is an instance of type, depth first. A detail
     * holding two suggestion views and nothing else of that type gives 2.
     */
    static int count(View v, Class<?> type) {
        int n = type.isInstance(v) ? 1 : 0;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) n += count(((ViewGroup) v).getChildAt(i), type);
        return n;
    }

    /** From the start: the 互动 tab, then its 问政 channel. */
    View openConsult(HomeAppTabActivity home) {
        ((ViewGroup) home.findViewById(R.id.hometab_itemgroup)).getChildAt(1).performClick();
        // Lets the tab switch before the channel's label is looked up.
        settle(200);
        findText(home.getWindow().getDecorView(), "问政").performClick();
        return page(home, FIRST);
    }

    static NewBrokeItem item(ListView lv, int position) {
        // getItemAtPosition counts header rows. The full list has one row before its first
        // consultation; the mine list has none.
        return (NewBrokeItem) lv.getItemAtPosition(position);
    }

    static boolean shows(ListView lv, int position, String title) {
        // Needs a row after position, since both lists end in a row that is no item. shows(mine,
        // 2, ...) therefore needs a count of at least 4.
        return lv.getCount() > position + 1 && title.equals(item(lv, position).getTitle());
    }

    static boolean marked(ListView lv, int row) {
        // Reads the child view on screen, so the row must be visible.
        return lv.getChildAt(row).findViewById(R.id.consult_depttype_check).getVisibility() == View.VISIBLE;
    }

    static XmlUtils prefs() {
        return XmlUtils.getInstance(RuntimeEnvironment.getApplication());
    }

    static void signIn(String memberid, String mobile) {
        // Writes the account as the JSON the app reads on start. An empty mobile is what later
        // makes asking demand a bound mobile.
        prefs().saveKey("account_info", "{\"memberid\":\"" + memberid + "\",\"nickname\":\"硒都茶农\",\"mobile\":\"" + mobile + "\"}");
    }

    static <T extends Activity> T build(Class<T> type, Intent intent) {
        // Fails early if the app started a different screen than the one the test goes on to
        // build.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void listsAllPagesAndMineAndKeepsTheTipLine() {
        signIn("1", "13907181234");
        HomeAppTabActivity home = startApp(HomeAppTabActivity.class);
        View page = openConsult(home);
        final ListView lv = list(page);
        // A page holds 15 consultations. The other 2 rows are not consultations: one sits before
        // them and one after.
        assertEquals(15 + 2, lv.getCount());
        // Scrolling to the last consultation loads the next page, which here adds just one more.
        lv.setSelection(lv.getCount() - 2);
        waitFor("the last page", () -> lv.getCount() == 16 + 2);
        assertEquals("建议增加公园公共厕所", item(lv, 16).getTitle());

        // a fresh pull of the consult list keeps its phone apart from the tip line the tip selector dials
        View tips = page(home, "舞阳大道与施州大道路口红绿灯故障");
        lv.setSelection(0);
        settle(200);
        // A pull reloads the consult list's settings and first page. Afterwards the tip selector
        // must still dial its own number, not the consult list's phone.
        pullDown(page.findViewById(R.id.searchnews_listview));
        waitFor("the settings, then the first page again", () -> lv.getCount() == 15 + 2);
        tips.findViewById(R.id.tab_icselect).performClick();
        NewsBrokeSelectAty select = build(NewsBrokeSelectAty.class, shadowOf(home).getNextStartedActivity());
        settle(100);
        ((GridView) select.findViewById(R.id.gv_borkenselect)).getChildAt(4).performClick();
        assertEquals(Uri.parse("tel:0718-8221110"), shadowOf(select).getNextStartedActivity().getData());

        page.findViewById(R.id.broken_rltab_mine).performClick();
        final ListView mine = list(page);
        // Mine holds three consultations and the trailing row, the first at position 0 and the
        // third at position 2.
        waitFor("my consultations", () -> mine.getCount() == 3 + 1 && shows(mine, 0, FIRST) && shows(mine, 2, "公积金贷款额度怎么计算"));
    }

    @Test
    public void askingNeedsABoundMobileThenGoesToDepartmentAndTypeAndSends() throws Exception {
        // Member 3 has no mobile, so asking must first bind one.
        signIn("3", "");
        final HomeAppTabActivity home = startApp(HomeAppTabActivity.class);
        final View page = openConsult(home);
        page.findViewById(R.id.broken_rltab_mine).performClick();
        final ListView mine = list(page);
        waitFor("my consultations", () -> mine.getCount() == 6 + 1);

        page.findViewById(R.id.tab_icselect).performClick();
        settle(100);
        // Asking without a bound mobile shows a dialog. Confirming it starts the bind screen,
        // flagged as coming from the consult channel.
        assertEquals(str(R.string.please_bound_mobile), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        clickPositive();
        Intent bindIntent = shadowOf(home).getNextStartedActivity();
        assertTrue(bindIntent.getBooleanExtra("isFromConsult", false));
        final BoundMobileActivity bind = build(BoundMobileActivity.class, bindIntent);
        ((EditText) bind.findViewById(R.id.bound_mobile_number)).setText("13971880000");
        bind.findViewById(R.id.bound_mobile_getcode).performClick();
        // The server records the code it would text to a number, and the test reads it back and
        // types it in.
        waitFor("the text message", () -> server.sentCode("13971880000") != null);
        ((EditText) bind.findViewById(R.id.bound_mobile_code)).setText(server.sentCode("13971880000"));
        bind.findViewById(R.id.bound_mobile_submit).performClick();
        // Binding finishes the screen and writes the number into the saved account.
        waitFor("the mobile to be bound", () -> bind.isFinishing());
        assertTrue(prefs().getKeyStringValue("account_info", "").contains("13971880000"));

        // Once bound, the app goes on to the question editor, started from home.
        final ConsultEditActivity edit = build(ConsultEditActivity.class, shadowOf(home).getNextStartedActivity());
        TextView next = edit.findViewById(R.id.consultedit_next);
        EditText title = edit.findViewById(R.id.consultedit_title);
        ((EditText) edit.findViewById(R.id.consultedit_content)).setText("舞阳坝公交站的电子站牌一直黑屏，看不到车辆到站信息。");
        // With content alone, next stays disabled; a title enables it.
        assertFalse(next.isEnabled());
        title.setText("舞阳坝公交站电子站牌一直黑屏，看不到车辆到站时间，建议尽快维修，并请公交公司说明后续的维护安排");
        // A title longer than 36 characters keeps next enabled, but a tap is refused with a toast
        // and no screen opens.
        assertTrue(title.length() > 36 && next.isEnabled());
        next.performClick();
        assertEquals(str(R.string.title_not_gt_36), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(edit).getNextStartedActivity());
        title.setText("公交电子站牌黑屏");

        // The picture is fetched from the server's image route into the cache directory, so the
        // editor gets a real file path.
        File picture = new File(edit.getCacheDir(), "ask.png");
        try (InputStream in = new URL("http://127.0.0.1:" + server.getPort() + "/images/640x480/ask.jpg").openStream()) {
            Files.copy(in, picture.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        edit.findViewById(R.id.consultedit_image).performClick();
        // The second option starts a picker for a result, and the picker's answer is given as one
        // path under selectPhotos.
        chooseOption(1);
        ArrayList<String> photos = new ArrayList<String>();
        photos.add(picture.getPath());
        shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("selectPhotos", photos));
        File voice = new File(edit.getCacheDir(), "ask.amr");
        // A short file that begins with the AMR header is given as the recording, with 4 passed as
        // its time.
        Files.write(voice.toPath(), "#!AMR\n0123456789".getBytes("UTF-8"));
        edit.findViewById(R.id.consultedit_audio).performClick();
        shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("path", voice.getPath()).putExtra("time", 4));
        // With title, content and attachments set, next opens the department choice for a result.
        next.performClick();

        Intent deptIntent = shadowOf(edit).getNextStartedActivityForResult().intent;
        final ConsultDepartmentActivity dept = build(ConsultDepartmentActivity.class, deptIntent);
        final ListView depts = dept.findViewById(R.id.consult_department_type_list);
        // Waits for all 8 departments and at least three rows on screen, since marked reads
        // on-screen children.
        waitFor("the departments", () -> depts.getCount() == 8 && depts.getChildCount() > 2);
        assertTrue(marked(depts, 0) && !marked(depts, 1)); // the first is selected at first
        clickRow(depts, 1);
        settle(100);
        assertTrue(!marked(depts, 0) && marked(depts, 1));
        dept.findViewById(R.id.consult_department_type_next).performClick();

        Intent typeIntent = shadowOf(dept).getNextStartedActivityForResult().intent;
        // The id of the department picked, the second row, travels in the type screen's intent.
        assertEquals("12", typeIntent.getStringExtra("department"));
        final ConsultTypeActivity type = build(ConsultTypeActivity.class, typeIntent);
        ListView types = type.findViewById(R.id.consult_department_type_list);
        settle(100);
        assertEquals(4, types.getCount());
        clickRow(types, 1);
        type.findViewById(R.id.consult_department_type_next).performClick();
        // Confirms sending; a second dialog may follow.
        clickPositive();
        settle(100);
        if (ShadowAlertDialog.getLatestAlertDialog().isShowing()) clickPositive(); // not on Wi-Fi: upload anyway
        // Sending finishes the type screen with RESULT_OK and a success toast.
        waitFor("the question to be sent", () -> type.isFinishing());
        assertEquals(str(R.string.send_success), ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(type).getResultCode());
        // The type screen's OK goes to the department screen, which finishes and passes its own
        // result on to the editor. Both must then be finishing.
        shadowOf(dept).receiveResult(typeIntent, Activity.RESULT_OK, null);
        shadowOf(edit).receiveResult(deptIntent, shadowOf(dept).getResultCode(), null);
        assertTrue(dept.isFinishing() && edit.isFinishing());

        // The new question heads mine by itself, but the full list shows it only after switching
        // back and pulling.
        waitFor("the question in mine", () -> shows(mine, 0, "公交电子站牌黑屏"));
        page.findViewById(R.id.broken_rltab_icnew).performClick();
        settle(200);
        pullDown(page.findViewById(R.id.searchnews_listview));
        // Position 1 is right after the full list's header row.
        waitFor("the question in the list", () -> shows(list(page), 1, "公交电子站牌黑屏"));
        clickRow(list(page), 1);
        ConsultDetailActivity detail = build(ConsultDetailActivity.class, shadowOf(home).getNextStartedActivity());
        final View root = detail.getWindow().getDecorView();
        waitFor("its detail", () -> findText(root, "公交电子站牌黑屏") != null);
        assertNotNull(findText(root, "舞阳坝公交站的电子站牌一直黑屏，看不到车辆到站信息。"));
        // The info line begins with the department and the type picked above.
        assertTrue(((TextView) detail.findViewById(R.id.consultdetail_info)).getText().toString().startsWith("恩施州交通运输局  建议  匿名网友"));
        // Exactly one view of each attachment kind, plus the no-reply text.
        assertEquals(1, count(root, BrokeDetailVideoView.class));
        assertEquals(1, count(root, BrokeDetailAudioView.class));
        assertNotNull(findText(root, str(R.string.consult_detail_noreply)));
    }

    @Test
    public void detailShowsRepliesAndClosingItRefreshesBothLists() {
        signIn("1", "13907181234");
        HomeAppTabActivity home = startApp(HomeAppTabActivity.class);
        View page = openConsult(home);
        final ListView all = list(page);
        // Position 6 of the full list is the same consultation as position 2 of mine, here with
        // status 1.
        assertEquals("公积金贷款额度怎么计算", item(all, 6).getTitle());
        assertEquals("1", item(all, 6).getStatus());
        page.findViewById(R.id.broken_rltab_mine).performClick();
        final ListView mine = list(page);
        waitFor("my consultations", () -> shows(mine, 2, "公积金贷款额度怎么计算"));
        clickRow(mine, 2);
        ConsultDetailActivity detail = build(ConsultDetailActivity.class, shadowOf(home).getNextStartedActivity());
        final View root = detail.getWindow().getDecorView();
        waitFor("the detail", () -> findText(root, "公积金贷款额度怎么计算") != null);
        assertNotNull(findText(root, "夫妻双方都缴存公积金，在州城买首套房最多能贷多少？"));
        // One suggestion view per reply, each showing its reply's text.
        assertEquals(2, count(root, ConsultSuggestView.class));
        assertNotNull(findText(root, "双缴存职工首套房最高可贷60万元，具体按账户余额计算。"));
        assertNotNull(findText(root, "可携带身份证、婚姻证明到公积金中心窗口测算。"));

        final TextView close = detail.findViewById(R.id.consultdetail_close);
        // The owner sees an enabled close button.
        assertTrue(close.isShown() && close.isEnabled());
        close.performClick();
        // Confirms closing in the dialog.
        clickPositive();
        waitFor("closed", () -> str(R.string.consult_detail_closed).equals(close.getText().toString()));
        assertEquals(str(R.string.consult_detail_close_success), ShadowToast.getTextOfLatestToast());
        assertFalse(close.isEnabled());
        // Closing refreshes both lists, and the same consultation then has status 4 in each.
        waitFor("both lists refreshed", () -> "4".equals(item(mine, 2).getStatus()) && "4".equals(item(all, 6).getStatus()));
    }
}
