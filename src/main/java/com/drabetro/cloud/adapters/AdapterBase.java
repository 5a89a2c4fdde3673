/*
 * Base for list adapters that keep their own copy of the rows in mList and send every getView call
 * to the subclass's getExView. Callers fill it with setList, which also records the Context that
 * subclasses inflate with. They can then grow it with appendToList or empty it with clear, and
 * each change calls notifyDataSetChanged so the list redraws.
 */
package com.drabetro.cloud.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表Adapter基类：持有数据列表，getView交给子类的 getExView。
 */
public abstract class AdapterBase<T> extends BaseAdapter {

    protected Context mContext;
    protected List<T> mList = new ArrayList<T>();
    protected ImageLoader imageLoader = ImageLoader.getInstance();

    /** 替换数据（复制一份）并刷新 */
    public void setList(Context context, List<T> list) {
        mContext = context;
        // A new list is built instead of keeping the caller's, so later edits to the passed list
        // don't reach the adapter; a null list gives an empty adapter.
        mList = new ArrayList<T>();
        if (list != null) {
            mList.addAll(list);
        }
        notifyDataSetChanged();
    }

    /** 追加数据并刷新 */
    public void appendToList(List<T> list) {
        if (list != null) {
            mList.addAll(list);
            notifyDataSetChanged();
        }
    }

    public void clear() {
        mList.clear();
        notifyDataSetChanged();
    }

    public List<T> getList() {
        // Returns the live internal list, not a copy; changes made through it show only after
        // notifyDataSetChanged.
        return mList;
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public T getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift whenever rows are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getExView(position, convertView, parent);
    }

    protected abstract View getExView(int position, View convertView, ViewGroup parent);
}
