package com.drabetro.cloud.sql;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import com.drabetro.cloud.entities.NewReadedItem;
import com.drabetro.cloud.views.CmsLinearLayout;
import com.cmstopcloud.librarys.utils.AppUtil;

import java.util.ArrayList;
import java.util.List;

import org.cjyun.enshifabu.R;

/**
 * Static helpers for the read state of news items, kept in newsReadedTable.
 */
public class DbUsingHelper {

    /**
     * @ Check if data exists
     */
    public static boolean checkIsRead(Context ctx, String contenid) {
        // contentid is bound as a "?" parameter, not pasted into the SQL.
        return SqlManager.intance(ctx).sqlIsExistData(
                new DbExecutor(ctx), NewReadedItem.class, "newsReadedTable",
                " where contentid = ?", new String[]{contenid});
    }

    /**
     * Returns all read items
     */
    public static List<NewReadedItem> getAllReadedNews(Context ctx) {
        List<NewReadedItem> mNewsList = new ArrayList<NewReadedItem>();
        // An empty where string selects every row. The result is null, not an empty list, when the
        // query throws.
        mNewsList = SqlManager.intance(ctx).sqlQueryListData(
                new DbExecutor(ctx), NewReadedItem.class, "newsReadedTable", "", new String[]{});

        return mNewsList;
    }


    /**
     * @ If the item with the contentid exists, no entry will be made. Otherwise, it is saved as read
     */
    public static void checkAndInsert(Context ctx, String contenid) {
        // The readed value 1 marks the item as read, matching the check in setTextViewTitle.
        if (!checkIsRead(ctx, contenid)) {
            saveReadInfo(ctx, new NewReadedItem(contenid, 1));
        }
    }

    /**
     * @ Record the opened item as read
     */
    public static void saveReadInfo(Context ctx, NewReadedItem mNewReadedItem) {
        // Read state is recorded in two places, the AppUtil read string and the table. Keep both
        // writes together.
        AppUtil.addStringToReadedString(ctx, mNewReadedItem.getContentid());
        SqlManager.intance(ctx).sqlSaveData(new DbExecutor(ctx), mNewReadedItem);
    }


    /**
     * @ Set the text color of the title
     */
    public static void setTextViewTitle(Context mContext,int readid, TextView item) {
        // Only 1 counts as read and selects the dimmer color_8c8c8c. Any other value uses
        // color_262626.
        if (readid == 1) {
            item.setTextColor(mContext.getResources().getColorStateList(R.color.color_8c8c8c));
        } else {
            item.setTextColor(mContext.getResources().getColorStateList(R.color.color_262626));
        }
    }

    /**
     * @ Mark a clicked item by changing its text color
     */
    public static void setClickBg(Context mContext, View vItem) {
        // Only Resources.NotFoundException is caught. A view that is not a CmsLinearLayout throws
        // ClassCastException to the caller.
        try {
            ((CmsLinearLayout) vItem).getTextView().setTextColor(mContext.getResources().getColorStateList(R.color.color_8c8c8c));
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }
}
