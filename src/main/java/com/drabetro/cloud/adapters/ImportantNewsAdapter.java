/*
 * Feeds an expandable list of important news. Each group is a title from strTitleNames, and its
 * children come from the matching list in importNews, converted to NewItem and drawn by
 * NewsItemUtils. It also implements the IphoneTreeView header callbacks, so the pinned group
 * header shows the current group's title and knows when to hide or be pushed. The two lists are
 * indexed together by group position, so their order must match.
 */
package com.drabetro.cloud.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.drabetro.cloud.base.ActivityUtils;
import com.drabetro.cloud.base.AppData;
import com.drabetro.cloud.base.NewsItemUtils;
import com.drabetro.cloud.entities.ImportantNewsEntity;
import com.drabetro.cloud.entities.NewItem;
import com.drabetro.cloud.entities.SplashStartEntity;
import com.drabetro.cloud.views.IphoneTreeView;
import com.cmstopcloud.librarys.utils.AppUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.cjyun.enshifabu.R;

public class ImportantNewsAdapter extends BaseExpandableListAdapter implements
        IphoneTreeView.IphoneTreeHeaderAdapter {
    private ArrayList<String> strTitleNames;
    private ArrayList<List<ImportantNewsEntity.ImportantNews>> importNews;
    /**
     * Layout model from the cached splash data, or null when any step of the chain is missing;
     * passed to every child view.
     */
    private SplashStartEntity.Display.Layout.Model model;
    private Context context;
    private IphoneTreeView view_iphoneTree;
    /**
     * List style id handed to NewsItemUtils for every child; fixed at 2.
     */
    private int catListid = 2;

    /**
     * Per-group header click status read by getHeadViewClickStatus; groups without an entry report
     * 0.
     */
    private HashMap<Integer, Integer> groupStatusMap;

    @SuppressLint("UseSparseArrays")
    public ImportantNewsAdapter(ArrayList<String> titleName, ArrayList<List<ImportantNewsEntity.ImportantNews>> lists, IphoneTreeView iphoneTreeView, Context context) {

        strTitleNames = titleName;
        importNews = lists;
        this.view_iphoneTree = iphoneTreeView;
        this.context = context;
        SplashStartEntity entity = AppData.getInstance().getSplashStartEntity(context);
        this.model = (entity != null && entity.getDisplay() != null && entity.getDisplay().getLayout() != null) ? entity.getDisplay().getLayout().getModel() : null;
        catListid = 2;
        groupStatusMap = new HashMap<>();
    }

    public void changeDataSource(ArrayList<String> titleName, ArrayList<List<ImportantNewsEntity.ImportantNews>> lists) {
        // Ignores the call if either list is null, keeping the old data.
        if (titleName == null || lists == null) return;
        strTitleNames = titleName;
        int length = lists.size();

        // Each group's list goes through AppUtil.setReadedProperty1 before it becomes the data
        // source.
        for (int i = 0; i < length; i++) {
            AppUtil.setReadedProperty1(context, lists.get(i));
        }

        importNews = lists;
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return strTitleNames == null ? 0 : strTitleNames.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Returns 0 for a missing list, a null group entry or a group index past the end, so extra
        // titles without news show as empty groups.
        return (importNews == null || importNews.size() <= groupPosition) ? 0 : (importNews.get(groupPosition) == null) ? 0 : importNews.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return (importNews == null || importNews.size() <= groupPosition) ? null : importNews.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return (importNews == null || importNews.size() <= groupPosition || importNews.get(groupPosition).size() <= childPosition) ? null : importNews.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        TextView result;
        // Group rows are plain TextViews built in code, so a recycled view can be cast straight
        // back.
        if (convertView == null) {
            result = createTitleView(context);
            convertView = result;
        } else {
            result = (TextView) convertView;
        }
        result.setText(strTitleNames.get(groupPosition));
        return convertView;
    }

    public TextView createTitleView(Context context) {
        TextView view = new TextView(context);
        // The height is DIMEN_60PX and the left padding DIMEN_20PX, both read as pixels and
        // truncated to int.
        view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) context.getResources().getDimension(R.dimen.DIMEN_60PX)));
        view.setGravity(Gravity.CENTER_VERTICAL);
        view.setPadding((int) context.getResources().getDimension(R.dimen.DIMEN_20PX), 0, 0, 0);
        view.setTextSize(14f);
        view.setTextColor(context.getResources().getColor(R.color.color_666666));
        view.setBackgroundColor(context.getResources().getColor(R.color.color_e5e5e5));
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        // Each bind converts the entry anew and passes it with convertView to NewsItemUtils, which
        // returns the row.
        NewItem newItem = ActivityUtils.importantNewsToNewItem(importNews.get(groupPosition).get(childPosition));
        return NewsItemUtils.getNewsItemView(context, newItem, catListid, model, convertView);
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    // header state: 2 = pushed up by the next group, 0 = hidden, 1 = visible
    @Override
    public int getTreeHeaderState(int groupPosition, int childPosition) {
        // Example: for a group of 3 children, child 2 gives 2, the group row itself (childPosition
        // -1) gives 0 when collapsed, and anything else gives 1. An empty group has childCount 0,
        // so childPosition -1 passes the last-child test and yields 2 even when collapsed.
        final int childCount = getChildrenCount(groupPosition);
        if (childPosition == childCount - 1) {
            return 2;
        } else if (childPosition == -1 && !view_iphoneTree.isGroupExpanded(groupPosition)) {
            return 0;
        } else {
            return 1;
        }
    }

    /**
     * Casts the header to TextView, so the tree view's header must be a TextView; alpha and
     * childPosition are not used.
     */
    @Override
    public void configureTreeHeader(View header, int groupPosition,
                                    int childPosition, int alpha) {
        ((TextView) header).setText(strTitleNames.get(groupPosition));
    }

    @Override
    public void onHeadViewClick(int groupPosition, int status) {
    }

    @Override
    public int getHeadViewClickStatus(int groupPosition) {
        if (groupStatusMap.containsKey(groupPosition)) {
            return groupStatusMap.get(groupPosition);
        } else {
            return 0;
        }
    }

}
