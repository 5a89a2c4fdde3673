/*
 * Exercises the local database through two entry points: DbUsingHelper's static read-mark calls,
 * and SqlManager driving a DbExecutor for cached news items. Each test writes rows on the
 * application context's database, then reads them back by content id or by channel.
 */
package com.drabetro.cloud;

import android.content.Context;

import com.drabetro.cloud.entities.NewItem;
import com.drabetro.cloud.entities.NewReadedItem;
import com.drabetro.cloud.sql.DbExecutor;
import com.drabetro.cloud.sql.DbUsingHelper;
import com.drabetro.cloud.sql.SqlManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;

/** The app's tables, made by DatabaseHelper and used through DbExecutor and SqlManager. */
@RunWith(RobolectricTestRunner.class)
public class SqlTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void readMarkIsSavedOnceAndFoundAgain() {
        assertFalse(DbUsingHelper.checkIsRead(ctx, "10101"));
        // Inserting the same id twice must still leave a single row, as the size check below
        // confirms.
        DbUsingHelper.checkAndInsert(ctx, "10101");
        DbUsingHelper.checkAndInsert(ctx, "10101");
        assertTrue(DbUsingHelper.checkIsRead(ctx, "10101"));
        assertFalse(DbUsingHelper.checkIsRead(ctx, "10102"));
        List<NewReadedItem> all = DbUsingHelper.getAllReadedNews(ctx);
        assertEquals(1, all.size());
        assertEquals("10101", all.get(0).getContentid());
    }

    @Test
    public void channelCacheIsSavedQueriedAndClearedByChannel() {
        List<NewItem> items = new ArrayList<NewItem>();
        for (int i = 0; i < 3; i++) {
            NewItem item = new NewItem();
            item.setContentid(String.valueOf(200 + i));
            item.setTitle("新闻" + i);
            // Items 200 and 201 go to channel 101, and item 202 goes to channel 102.
            item.setMenuID(i < 2 ? 101 : 102);
            items.add(item);
        }
        DbExecutor<NewItem> db = new DbExecutor<NewItem>(ctx);
        SqlManager sql = SqlManager.intance(ctx);
        sql.sqlSaveListData(db, items);
        // menuid is bound to "101", so only the first two items match, and the first one returned
        // is the first one saved.
        List<NewItem> channel = sql.sqlQueryListData(db, NewItem.class, "news", " where menuid = ?", new String[]{"101"});
        assertEquals(2, channel.size());
        assertEquals("新闻0", channel.get(0).getTitle());
        // Only item 200 is passed, yet no row of channel 101 may remain while channel 102 keeps
        // its row, so the delete works per channel.
        sql.sqlDeleteData(db, items.get(0));
        assertFalse(sql.sqlIsExistData(db, NewItem.class, "news", " where menuid = ?", new String[]{"101"}));
        assertTrue(sql.sqlIsExistData(db, NewItem.class, "news", " where menuid = ?", new String[]{"102"}));
    }
}
