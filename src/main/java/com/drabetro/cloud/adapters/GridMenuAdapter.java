/*
 * Draws a grid of menu entries, each with a name and an icon that ActivityUtils.setMenuIcon fills
 * into the image view or the text view. Cells are recycled through a ViewHolder kept in the view
 * tag.
 */
package com.drabetro.cloud.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabetro.cloud.base.ActivityUtils;
import com.drabetro.cloud.entities.MenuEntity;
import com.cmstopcloud.librarys.utils.StringUtils;

import java.util.List;

import org.cjyun.enshifabu.R;

public class GridMenuAdapter extends AdapterBase<MenuEntity> {

    public GridMenuAdapter(Context context, List<MenuEntity> list) {
        setList(context, list);
    }

    @Override
    protected View getExView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adp_gridmenu, null);
            holder.tv_name = (TextView) convertView.findViewById(R.id.grid_menu_name);
            holder.iconLayout = (RelativeLayout) convertView.findViewById(R.id.grid_menu_imame_layout);
            holder.iv_ic = (ImageView) convertView.findViewById(R.id.grid_menu_imame);
            holder.tv_ic = (TextView) convertView.findViewById(R.id.grid_menu_imame_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tv_name.setText(mList.get(position).getName());

        ActivityUtils.setMenuIcon(mContext, holder.tv_ic, holder.iv_ic, mList.get(position), R.color.color_999999);
        // An entry without an icon color gets no padding, while one with a color is inset on all
        // sides so the colored background shows around the icon. Padding is set in both branches
        // because a recycled cell may carry the other case's padding.
        if (StringUtils.isEmpty(mList.get(position).getIconcolor()))
            holder.iconLayout.setPadding(0, 0, 0, 0);
        else
            holder.iconLayout.setPadding(getPadding(), getPadding(), getPadding(), getPadding());
        // The background is set for every entry, including those whose icon color is empty.
        holder.iconLayout.setBackgroundDrawable(ActivityUtils.getMenuColorBg(mContext, mList.get(position).getIconcolor()));
        return convertView;
    }

    /**
     * getDimension returns pixels as a float, and the cast truncates it, e.g. 20.5 becomes 20.
     */
    private int getPadding() {
        return (int) mContext.getResources().getDimension(R.dimen.DIMEN_20PX);
    }

    private class ViewHolder {
        private TextView tv_name;
        private RelativeLayout iconLayout;
        private ImageView iv_ic;
        private TextView tv_ic;
    }

}
