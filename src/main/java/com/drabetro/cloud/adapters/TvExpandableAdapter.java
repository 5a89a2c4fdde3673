/*
 * Adapter for an expandable list whose groups are date labels and whose children are that day's
 * programmes, each row coloured and labelled by its play state. The lists passed in are held as
 * they are, not copied, so the caller adds days and programmes to them directly and calls
 * addGroupID when a day is put in front. setCurrentTvLive and reSetIsFirstLoding only store
 * values; rows change on the next redraw, which the caller must trigger.
 */
package com.drabetro.cloud.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.drabetro.cloud.entities.TvLivesDetailEntity;
import com.drabetro.cloud.views.ExListViewLoadView;
import com.cmstopcloud.librarys.utils.StringUtils;

import java.util.LinkedList;
import java.util.List;

import org.cjyun.enshifabu.R;

/**
 * 电视节目单：每个日期一组，组内是当天的节目，标出正在播放的节目。
 * isFirstLoding 为 true 时按节目单标出正在直播的节目，为 false 时标出用户选来播放的节目(currentGroupID 组里地址为 currentUrl 的)。
 */
public class TvExpandableAdapter extends BaseExpandableListAdapter {

    private LinkedList<List<TvLivesDetailEntity.ContentItem>> childs;
    private LinkedList<String> groups;
    private Context mContext;
    /**
     * This is an index into groups, so it goes stale unless addGroupID runs for every group
     * inserted before it.
     */
    private int currentGroupID;//正在播放的节目所在的组
    private String currentUrl;//正在播放的地址
    /**
     * While this is true, currentGroupID and currentUrl are ignored and rows rely only on
     * item.isPlaying().
     */
    private boolean isFirstLoding = true;

    public TvExpandableAdapter(LinkedList<List<TvLivesDetailEntity.ContentItem>> childs, LinkedList<String> groups,
                               Context context, ExListViewLoadView listView) {
        this.childs = childs;
        this.groups = groups;
        this.mContext = context;
        // 日期组一直展开，点组标题不收起
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });
    }

    public void setCurrentTvLive(int groupID, String url) {
        this.currentGroupID = groupID;
        this.currentUrl = url;
    }

    public void reSetIsFirstLoding(boolean isFirstLoding) {
        this.isFirstLoding = isFirstLoding;
    }

    /**
     * 前面加了一组，正在播放的组后移一位
     */
    public void addGroupID() {
        currentGroupID++;
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        List<TvLivesDetailEntity.ContentItem> list = childs.get(groupPosition);
        // A day with a null programme list counts as empty rather than failing.
        return list == null ? 0 : list.size();
    }

    @Override
    public String getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public TvLivesDetailEntity.ContentItem getChild(int groupPosition, int childPosition) {
        return childs.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids repeat across groups, which works only because hasStableIds returns false.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // The inflated group layout's root must be a TextView, since it is cast directly below.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adp_tvgroup, parent, false);
        }
        ((TextView) convertView).setText(getGroup(groupPosition));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adp_tvchild, parent, false);
            holder = new ViewHolder();
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_tvchild_time);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_tvchild_name);
            holder.tv_state = (TextView) convertView.findViewById(R.id.tv_tvchild_state);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        TvLivesDetailEntity.ContentItem item = getChild(groupPosition, childPosition);
        // The sd address is the one compared with currentUrl, and its absence marks a programme as
        // not yet playable.
        String url = item.getVideo() == null ? null : item.getVideo().getSd();
        // Example: with isFirstLoding false, currentGroupID 1 and currentUrl u, only the row in
        // group 1 whose sd address equals u is current; the same address in group 2 is not.
        boolean isCurrent = isFirstLoding ? item.isPlaying()
                : (groupPosition == currentGroupID && !StringUtils.isEmpty(url) && url.equals(currentUrl));
        holder.tv_time.setText(item.getTime());
        holder.tv_name.setText(item.getName());
        // 没有地址的节目(还没播出)不能点播，显示成灰色
        int color = isCurrent ? R.color.color_blue : StringUtils.isEmpty(url) ? R.color.color_999999 : R.color.color_262626;
        // Precedence chosen above: current rows are blue, rows without an address are grey, the
        // rest are dark; the same colour goes to all three texts.
        holder.tv_time.setTextColor(mContext.getResources().getColor(color));
        holder.tv_name.setTextColor(mContext.getResources().getColor(color));
        holder.tv_state.setTextColor(mContext.getResources().getColor(color));
        if (isCurrent) {
            holder.tv_state.setText(R.string.tv_state_playing);
        } else if (StringUtils.isEmpty(url)) {
            holder.tv_state.setText("");
        } else {
            // Among playable rows that are not current, isPlaying picks the live label and every
            // other row gets the review label.
            holder.tv_state.setText(item.isPlaying() ? R.string.tv_state_live : R.string.tv_state_review);
        }
        return convertView;
    }

    private class ViewHolder {
        private TextView tv_time, tv_name, tv_state;
    }
}
