/*
 * Single-choice list of names where only the row at index selected shows a tick; selected starts
 * at 0, and setSelected moves it and redraws.
 */
package com.drabetro.cloud.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabetro.cloud.entities.DeptTypeEntity;

import org.cjyun.enshifabu.R;

/**
 * 问政的部门、类型单选列表：每行一个名称，选中的一行打勾，默认选中第一行
 */
public class ConsultDeptTypeAdapter extends AdapterBase<DeptTypeEntity> {

    private int selected = 0;

    public void setSelected(int position) {
        selected = position;
        notifyDataSetChanged();
    }

    @Override
    protected View getExView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // mContext is set only by setList, so rows can be inflated only after setList has run.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adp_consult_depttype, parent, false);
        }
        TextView tv_name = (TextView) convertView.findViewById(R.id.consult_depttype_name);
        ImageView iv_check = (ImageView) convertView.findViewById(R.id.consult_depttype_check);
        tv_name.setText(getItem(position).getName());
        // INVISIBLE rather than GONE keeps the tick's space, so names line up on every row; a
        // selected index outside the list ticks no row.
        iv_check.setVisibility(position == selected ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }
}
