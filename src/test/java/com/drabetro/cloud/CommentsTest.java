/*
 * Walks the comment flow end to end, starting from an empty comment list for a news tip. An empty
 * send is refused, and a send while signed out detours through cloud sign-in. Replies made from a
 * row's pop gain floors, and the Me tab has its own list of comments. Each step takes the screen
 * an action opened with next, and returnResult passes a finished screen's result back by hand.
 * rows turns a list into the strings a reader sees, and the waits compare these against whole
 * expected lists, newest comment first.
 */
package com.drabetro.cloud;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cmstopcloud.librarys.views.refresh.PullToRefreshListView;
import com.drabetro.cloud.activities.CommentFloorListActivity;
import com.drabetro.cloud.activities.HomeAppTabActivity;
import com.drabetro.cloud.activities.LoginActivity;
import com.drabetro.cloud.activities.LoginCloudActivity;
import com.drabetro.cloud.activities.MyCommentActivity;
import com.drabetro.cloud.activities.ReplyCommentActivity;
import com.drabetro.cloud.support.AppTestBase;

import org.cjyun.enshifabu.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CommentsTest extends AppTestBase {

    /**
     * Throws if the id is missing or not a TextView. It is used on row views and decor views
     * alike.
     */
    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** What a finished screen set goes back to the screen that started it. */
    static void returnResult(Activity from, Activity to) {
        // Waits for from to finish, then replays its result code and intent to to. The request
        // intent must be the one to started for a result, which from.getIntent() is, or
        // Robolectric cannot match it to a request code.
        waitFor(from.getLocalClassName() + " to finish", from::isFinishing);
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        // Lets to handle the result before the caller goes on.
        settle(50);
    }

    static void cloudLogin(LoginActivity login) {
        // Goes from the sign-in screen to the cloud account form and submits a fixed account,
        // returning the form's result to login.
        login.findViewById(R.id.login_cloudaccount).performClick();
        LoginCloudActivity cloud = next(login, LoginCloudActivity.class);
        ((EditText) cloud.findViewById(R.id.login_cloud_account)).setText("xiaoli");
        ((EditText) cloud.findViewById(R.id.login_cloud_password)).setText("xiaoli123");
        cloud.findViewById(R.id.login_cloud_submit).performClick();
        returnResult(cloud, login);
    }

    static ListView listOf(Activity a, int id) {
        // The pull-to-refresh widget wraps the real ListView, and adapters and rows are read from
        // that inner view.
        return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
    }

    /** Each row of a list as the user reads it: a section title, or "name: content". */
    static List<String> rows(ListView lv, int nameId, int contentId) {
        Adapter adapter = lv.getAdapter();
        // Unwrapping drops the list's header and footer rows, so index i below is the comment
        // adapter's own position.
        if (adapter instanceof HeaderViewListAdapter) adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row is built fresh with no view to reuse, so rows that are off screen are read
            // too.
            View row = adapter.getView(i, null, lv);
            View title = row.findViewById(R.id.comment_floor_item_title);
            // A title view counts only when visible, because the same layout serves comments with
            // the title hidden. In a layout without that id, title is null and every row reads as
            // name: content.
            rows.add(title != null && title.getVisibility() == View.VISIBLE ? text(row, R.id.comment_floor_item_title)
                    : text(row, nameId) + ": " + text(row, contentId));
        }
        return rows;
    }

    static List<String> comments(CommentFloorListActivity list) {
        return rows(listOf(list, R.id.comment_floor_listview), R.id.comment_floor_item_name, R.id.comment_floor_item_content);
    }

    /** On the writing screen the list opened: sends the text, and the list gets the result. */
    static void send(ReplyCommentActivity reply, CommentFloorListActivity list, String text) {
        ((EditText) reply.findViewById(R.id.reply_comment_content)).setText(text);
        reply.findViewById(R.id.reply_comment_send).performClick();
        returnResult(reply, list);
    }

    /** Taps the list's row at a position on screen and answers its comment from the pop's reply. */
    static void reply(CommentFloorListActivity list, ListView lv, int position, String text) {
        // The row is the child at position minus the first visible position. For position 2 with
        // the list at the top, three children must be on screen.
        waitFor("the row on screen", () -> lv.getChildCount() > position - lv.getFirstVisiblePosition());
        View row = lv.getChildAt(position - lv.getFirstVisiblePosition());
        long now = SystemClock.uptimeMillis();
        // A down and an up at (20, 20), 50 ms apart, make a tap that the row view itself handles,
        // rather than an item click on the list.
        row.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, 20, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 20, 20, 0));
        // The tap must have opened the comment's pop. Its reply item opens the writing screen,
        // whose title names the one answered.
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        pop.getContentView().findViewById(R.id.pop_comment_operation_reply).performClick();
        ReplyCommentActivity answer = next(list, ReplyCommentActivity.class);
        assertEquals("回复 山城小李", text(answer.getWindow().getDecorView(), R.id.title_text));
        send(answer, list, text);
    }

    @Test
    public void writeReplyAndSeeMyComments() {
        HomeAppTabActivity home = startApp(HomeAppTabActivity.class);
        // the comments of a news tip, as its detail screen opens them
        Intent intent = new Intent(home, CommentFloorListActivity.class).putExtra("topicSourceId", "reportid:1");
        // Built directly with the intent the detail screen would send, so the list lives outside
        // home and gets its results through returnResult.
        CommentFloorListActivity list = Robolectric.buildActivity(CommentFloorListActivity.class, intent).setup().get();
        // With nothing to show, the list puts its empty text in the load view instead of rows.
        waitFor("no comments yet", () -> "暂无数据".equals(text(list.getWindow().getDecorView(), R.id.add_load_text)));

        // an empty comment is refused; writing signed out goes through sign-in, then the comment is sent
        list.findViewById(R.id.comment_floor_write_layout).performClick();
        ReplyCommentActivity reply = next(list, ReplyCommentActivity.class);
        // Sending with nothing written must toast and leave the screen open.
        reply.findViewById(R.id.reply_comment_send).performClick();
        assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(reply.isFinishing());
        ((EditText) reply.findViewById(R.id.reply_comment_content)).setText("清江的水真清");
        // Signed out, a non-empty send opens sign-in flagged as coming from a reply instead of
        // posting.
        reply.findViewById(R.id.reply_comment_send).performClick();
        LoginActivity login = next(reply, LoginActivity.class);
        assertTrue(login.getIntent().getBooleanExtra("isFromReplyComment", false));
        cloudLogin(login);
        // After sign-in the writing screen finishes, and its result is handed to the list, whose
        // rows then show the one comment under the newest title.
        returnResult(reply, list);
        waitFor("the first comment", () -> comments(list).equals(Arrays.asList("最新评论", "山城小李: 清江的水真清")));

        // a new comment goes on top of the new ones
        list.findViewById(R.id.comment_floor_write_layout).performClick();
        // Once signed in, a send posts at once and needs no sign-in step.
        send(next(list, ReplyCommentActivity.class), list, "大峡谷周末人很多");
        waitFor("the second comment", () -> comments(list).equals(Arrays.asList("最新评论", "山城小李: 大峡谷周末人很多", "山城小李: 清江的水真清")));

        // a reply from the comment's pop: it shows with the answered comment as its floor, which becomes hot
        ListView lv = listOf(list, R.id.comment_floor_listview);
        // Position 2 is the row of the first comment, as the answered floor checked below shows.
        reply(list, lv, 2, "同意，水很清");
        // The answered comment now also appears under a hot title, above the newest ones.
        waitFor("the reply", () -> comments(list).equals(Arrays.asList("热门评论", "山城小李: 清江的水真清",
                "最新评论", "山城小李: 同意，水很清", "山城小李: 大峡谷周末人很多", "山城小李: 清江的水真清")));
        // Data row 3 is the reply, and its floor area shows the comment it answers.
        View replyRow = ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getView(3, null, lv);
        assertEquals(View.VISIBLE, replyRow.findViewById(R.id.comment_floor_item_floor).getVisibility());
        assertEquals("清江的水真清", text(replyRow, R.id.view_comment_floor_item_content));
        // a comment's row used again for a title: a tap on the title opens no comment's pop
        Adapter comments = ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
        // Row 1's comment view is passed as the view to reuse for row 0, the title. The tap below
        // must not open the pop a comment row would.
        View title = comments.getView(0, comments.getView(1, null, lv), lv);
        long now = SystemClock.uptimeMillis();
        title.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, 20, 0));
        title.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 20, 20, 0));
        // This checks the latest pop, so it also needs the earlier reply's pop to be closed by
        // now.
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());

        // a reply to the reply: the first comment is floor 1 on top, the reply it answered floor 2 under it
        reply(list, lv, 3, "水清鱼也多");
        // Checks only the row where the new comment is expected, not the whole list.
        waitFor("the reply to the reply", () -> comments(list).get(4).equals("山城小李: 水清鱼也多"));
        ViewGroup floor = ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getView(4, null, lv).findViewById(R.id.comment_floor_item_floor);
        ViewGroup floors = (ViewGroup) floor.getChildAt(0); // the floors above, then this floor's title and size, its content
        // Floor 1 is a whole floor view holding both its size and its content.
        assertEquals("1 清江的水真清", text(floors.getChildAt(0), R.id.view_comment_floor_item_size) + " " + text(floors.getChildAt(0), R.id.view_comment_floor_item_content));
        // Child 2 is read as a plain TextView: the last floor's content sits beside its title and
        // size view, not inside it.
        assertEquals("2 同意，水很清", text(floors.getChildAt(1), R.id.view_comment_floor_item_size) + " " + ((TextView) floors.getChildAt(2)).getText());

        // my comments: signed out, the Me tab's entry goes through sign-in and then lists them
        ViewGroup tabs = home.findViewById(R.id.hometab_itemgroup);
        // The last tab is the Me tab.
        tabs.getChildAt(tabs.getChildCount() - 1).performClick();
        settle(100);
        // The sign-in above still holds, so signing out first makes the entry go through sign-in.
        home.findViewById(R.id.my_logout).performClick();
        home.findViewById(R.id.my_comment_layout).performClick();
        // The entry opens sign-in, flagged for my comments, rather than the list itself.
        LoginActivity login2 = next(home, LoginActivity.class);
        assertTrue(login2.getIntent().getBooleanExtra("isToMyComment", false));
        cloudLogin(login2);
        // After sign-in the list is started from home, not from the sign-in screen.
        MyCommentActivity mine = next(home, MyCommentActivity.class);
        ListView myList = listOf(mine, R.id.my_comment_listview);
        // My comments lists every comment newest first, replies included, with no section titles,
        // since its rows have no title view.
        waitFor("my comments", () -> rows(myList, R.id.my_comment_item_name, R.id.my_comment_item_content).equals(Arrays.asList(
                "山城小李: 水清鱼也多", "山城小李: 同意，水很清", "山城小李: 大峡谷周末人很多", "山城小李: 清江的水真清")));
    }
}
