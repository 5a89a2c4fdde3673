/*
 * Feeds the option list of a news detail popup, where each row shows a name and an icon decoded
 * from a drawable resource. When no list is given, it builds a default one whose entries depend on
 * AppConfig.isCanComment and on whether the page is an article. updateDataList swaps the label of
 * the second entry between collect and uncollect.
 */
package com.drabetro.cloud.adapters;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabetro.cloud.base.AppConfig;
import com.drabetro.cloud.entities.PopArticleItemEntity;

import java.util.ArrayList;
import java.util.List;

import org.cjyun.enshifabu.R;

/**
 * 新闻详情PopWindow选择器
 *
 */
public class NewsDetailPopAadapter extends AdapterBase<PopArticleItemEntity> {

    private boolean isArticle;

    public NewsDetailPopAadapter(Context mContext, List<PopArticleItemEntity> popItems, boolean isArticle) {
        // Set before setList because getPops reads isArticle while building the default list.
        this.isArticle = isArticle;
        if (popItems == null) {
            setList(mContext, getPops(mContext));
        } else {
            setList(mContext, popItems);
        }
    }

    @Override
    protected View getExView(int position, View convertView, ViewGroup parent) {
        Holder holder = null;

        if (convertView == null) {
            holder = new Holder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.ppw_comment_item, null);
            holder.ivAppIcon = (ImageView) convertView.findViewById(R.id.ivAppIcon);
            holder.tvAppName = (TextView) convertView.findViewById(R.id.tvAppName);

            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        holder.tvAppName.setText(mList.get(position).getName());
        // The entry's getId() value is decoded as a drawable resource on every bind, with no
        // caching.
        holder.ivAppIcon.setImageBitmap(BitmapFactory.decodeResource(mContext.getResources(), mList.get(position).getId()));
        return convertView;
    }

    /**
     * @param isCollect 是否收藏
     */
    public void updateDataList(boolean isCollect) {
        if (isCollect) {
            // Assumes the collect entry sits at position 1, which holds for the default list; a
            // supplied list needs at least two entries, or set throws.
            mList.set(1, new PopArticleItemEntity(mContext.getString(R.string.uncollect), R.drawable.pop_favorites, 1));
        } else {
            mList.set(1, new PopArticleItemEntity(mContext.getString(R.string.collect), R.drawable.pop_favorites, 1));
        }
        notifyDataSetChanged();


    }

    /**
     * 获取数据
     */
    private List<PopArticleItemEntity> getPops(Context context) {
        List<PopArticleItemEntity> POPArticleItems = new ArrayList<PopArticleItemEntity>();
        POPArticleItems.add(new PopArticleItemEntity(context.getString(R.string.zan), R.drawable.pop_good, 0));
        POPArticleItems.add(new PopArticleItemEntity(context.getString(R.string.collect), R.drawable.pop_favorites, 1));
        // Share and comment appear only when commenting is enabled, so the default list holds
        // either 4 or 6 entries.
        if (AppConfig.isCanComment) {
            POPArticleItems.add(new PopArticleItemEntity(context.getString(R.string.share), R.drawable.pop_share, 2));
            POPArticleItems.add(new PopArticleItemEntity(context.getString(R.string.comment), R.drawable.pop_comment, 3));
        }
        // The fifth option is text size for articles and download otherwise; both use the value 4.
        if (isArticle) {
            POPArticleItems.add(new PopArticleItemEntity(context.getString(R.string.change_textsize), R.drawable.pop_fontsize, 4));
        } else {
            POPArticleItems.add(new PopArticleItemEntity(context.getString(R.string.change_download), R.drawable.pop_down, 4));
        }
        POPArticleItems.add(new PopArticleItemEntity(context.getString(R.string.change_screen_light), R.drawable.pop_light, 5));
        return POPArticleItems;
    }

    class Holder {
        ImageView ivAppIcon;
        TextView tvAppName;
    }
}
