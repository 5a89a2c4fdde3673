/*
 * Shows a forecast passed in by the caller and always hands it back. afterViewInit turns the four
 * numbered day fields of WeatherEntity.Weather into WeatherItem rows for the grid adapter and
 * drops days without a temperature. Both the back button and the system back key go through
 * setResultData, so the caller receives RESULT_OK with the entity and the city whichever way the
 * page is left.
 */
package com.drabetro.cloud.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabetro.cloud.adapters.WeatherGridAdapter;
import com.drabetro.cloud.base.ActivityUtils;
import com.drabetro.cloud.base.BaseActivity;
import com.drabetro.cloud.entities.WeatherEntity;
import com.cmstopcloud.librarys.utils.BgTool;
import com.cmstopcloud.librarys.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.cjyun.enshifabu.R;

/**
 * 天气预报：WeatherPop 传入 "WeatherEntity"（请求码 600），按天显示在网格中；
 * 返回时带回 "WeatherEntity" 和 "cityName"。
 */
public class WeatherActivity extends BaseActivity {

    private WeatherEntity weatherEntity;
    private WeatherGridAdapter adp_weather;

    @Override
    protected int getLayoutId() {
        return R.layout.aty_weather;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // May be null; afterViewInit and setResultData both check for that.
        weatherEntity = (WeatherEntity) getIntent().getSerializableExtra("WeatherEntity");
    }

    @Override
    protected void initView() {
        RelativeLayout rl_title = findView(R.id.title_layout);
        rl_title.setBackgroundColor(ActivityUtils.getThemeColor(this));
        TextView tv_back = findView(R.id.back_text);
        tv_back.setOnClickListener(this);
        BgTool.setTextBgIcon(this, tv_back, R.string.txicon_top_back_48);
        TextView tv_title = findView(R.id.title_text);
        tv_title.setText(R.string.weather_forecast);
        GridView gv_weather = findView(R.id.weather_gridview);
        adp_weather = new WeatherGridAdapter();
        gv_weather.setAdapter(adp_weather);
    }

    @Override
    protected void afterViewInit() {
        if (weatherEntity == null || weatherEntity.getWeather() == null) {
            // Without weather data, the title stays the generic forecast text and the grid stays
            // empty.
            return;
        }
        WeatherEntity.Weather w = weatherEntity.getWeather();
        // When a city is present, it replaces the generic title set in initView.
        if (!StringUtils.isEmpty(w.getCity())) {
            ((TextView) findView(R.id.title_text)).setText(w.getCity());
        }
        ((TextView) findView(R.id.weather_date)).setText(w.getDate() + " " + w.getDate_nl());
        // 今天和之后几天，编号 1..4
        List<WeatherItem> items = new ArrayList<WeatherItem>();
        items.add(new WeatherItem(w.getWeek1(), w.getTemp1(), w.getWeather1(), w.getWind1(), w.getCode1()));
        items.add(new WeatherItem(w.getWeek2(), w.getTemp2(), w.getWeather2(), w.getWind2(), w.getCode2()));
        items.add(new WeatherItem(w.getWeek3(), w.getTemp3(), w.getWeather3(), w.getWind3(), w.getCode3()));
        items.add(new WeatherItem(w.getWeek4(), w.getTemp4(), w.getWeather4(), w.getWind4(), w.getCode4()));
        // 没有预报的日子不显示
        for (int i = items.size() - 1; i > 0; i--) {
            if (StringUtils.isEmpty(items.get(i).getTemp())) {
                items.remove(i);
            }
        }
        adp_weather.setList(this, items);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_text) {
            setResultData();
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called; setResultData finishes the page itself, so the result is set before
        // the page closes.
        setResultData();
    }

    /** 把天气和城市名带回 WeatherPop */
    private void setResultData() {
        Intent intent = new Intent();
        // The entity goes back as it came, null included. "cityName" is added only when weather
        // data exists.
        intent.putExtra("WeatherEntity", weatherEntity);
        if (weatherEntity != null && weatherEntity.getWeather() != null) {
            intent.putExtra("cityName", weatherEntity.getWeather().getCity());
        }
        // RESULT_OK is returned on every exit, not only after a change.
        setResult(RESULT_OK, intent);
        finishActi(this, 1);
    }

    /**
     * 一天的天气，WeatherGridAdapter 的一格
     */
    public static class WeatherItem {
        private String week;
        private String temp;
        private String weather;
        private String wind;
        private String code;

        public WeatherItem(String week, String temp, String weather, String wind, String code) {
            this.week = week;
            this.temp = temp;
            this.weather = weather;
            this.wind = wind;
            this.code = code;
        }

        public String getWeek() {
            return week;
        }

        public String getTemp() {
            return temp;
        }

        public String getWeather() {
            return weather;
        }

        public String getWind() {
            return wind;
        }

        public String getCode() {
            return code;
        }
    }
}
