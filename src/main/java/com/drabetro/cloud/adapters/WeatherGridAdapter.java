/*
 * Fills one grid cell per forecast item with the weekday, temperature text, weather description,
 * wind and an icon. Cell views are looked up once per inflation, kept in a ViewHolder tag, and
 * rebound from mList on every call.
 */
package com.drabetro.cloud.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drabetro.cloud.activities.WeatherActivity;
import com.cmstopcloud.librarys.utils.BgTool;

import org.cjyun.enshifabu.R;

public class WeatherGridAdapter extends AdapterBase<WeatherActivity.WeatherItem> {

    private class ViewHolder {
        private TextView tv_date, tv_ic, tv_difference, tv_state, tv_wind;
    }

    @Override
    protected View getExView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adp_weather_grid, null);
            holder.tv_date = (TextView) convertView.findViewById(R.id.item_weather_date);
            holder.tv_ic = (TextView) convertView.findViewById(R.id.item_weather_icon);
            holder.tv_difference = (TextView) convertView.findViewById(R.id.item_weather_temperature_difference);
            holder.tv_state = (TextView) convertView.findViewById(R.id.item_weather_state);
            holder.tv_wind = (TextView) convertView.findViewById(R.id.item_weather_wind);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Every field is set on each bind, so a recycled cell never keeps the values of the day it
        // showed before.
        WeatherActivity.WeatherItem weather = mList.get(position);
        holder.tv_date.setText(weather.getWeek());
        holder.tv_difference.setText(weather.getTemp());
        holder.tv_state.setText(weather.getWeather());
        // BgTool picks the icon from the item's code and draws it in white.
        BgTool.setWeatherIcon(mContext, holder.tv_ic, R.color.color_ffffff, weather.getCode());
        holder.tv_wind.setText(weather.getWind());
        return convertView;
    }

}
