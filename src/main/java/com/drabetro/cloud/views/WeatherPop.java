/*
 * Shows a full-width popup with today's weather above a grid of menu shortcuts. The constructor
 * reads the saved city code, builds the content view and starts a weather request at once, and the
 * popup switches between a loading or failure panel and the weather panel as the request ends.
 * Taps on the weather panel open a detail screen with the last result, taps on the failure panel
 * retry, and taps on the location open a city picker; changeCity saves the new code, reloads and
 * reopens the popup. isLoadingWeather blocks retries and city changes while a request is running.
 */
package com.drabetro.cloud.views;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabetro.cloud.activities.ChangeCityActivity;
import com.drabetro.cloud.activities.WeatherActivity;
import com.drabetro.cloud.adapters.GridMenuAdapter;
import com.drabetro.cloud.base.ActivityUtils;
import com.drabetro.cloud.base.AppData;
import com.drabetro.cloud.entities.CityEntity;
import com.drabetro.cloud.entities.MenuEntity;
import com.drabetro.cloud.entities.SplashStartEntity;
import com.drabetro.cloud.entities.WeatherEntity;
import com.drabetro.cloud.https.APIRequestListenerInterface;
import com.drabetro.cloud.https.APIRequestService;
import com.cmstopcloud.librarys.utils.AnimationUtil;
import com.cmstopcloud.librarys.utils.BgTool;
import com.cmstopcloud.librarys.utils.LocationUtils;
import com.cmstopcloud.librarys.utils.StringUtils;
import com.cmstopcloud.librarys.utils.ToastUtils;
import com.cmstopcloud.librarys.utils.XmlUtils;

import java.util.ArrayList;
import java.util.List;

import org.cjyun.enshifabu.R;

public class WeatherPop implements AdapterView.OnItemClickListener,View.OnClickListener {
	
	/**
	 * Request code passed to startActivityForResult for the weather detail screen.
	 */
	public static final int REQUEST_WEATHERACTI = 600;
	private Activity activity;
	private PopupWindow popupWindow;
	private TextView tv_c,tv_size,tv_difference,tv_date,tv_pm,tv_state,tv_wind,tv_location;
	private GridView gv_ppwWeather;
	private GridMenuAdapter adp_menu;
	/**
	 * True from loadWeather until one of its callbacks runs.
	 */
	private boolean isLoadingWeather;
	private RelativeLayout rl_weather,rl_loadData;
	private TextView tv_loadData,tv_ic;
	private ImageView iv_loadData;
	private ProgressBar proBar_loadData;
	/**
	 * Last view passed to show; changeCity reuses it to reopen the popup, and it is null until
	 * show has been called.
	 */
	private View anchor;
	/**
	 * strLocation holds "latitude:longitude", built only when there is no city code and a location
	 * is known.
	 */
	private String strLocation, strCityCode;
	/**
	 * Last result handed to setWeather, possibly null; the detail screen receives it.
	 */
	private WeatherEntity weatherEntity;
	private List<MenuEntity> menus; 
	
	public void setOnDismissListener(PopupWindow.OnDismissListener onDismissListener) {  
	      popupWindow.setOnDismissListener(onDismissListener);  
	} 

	public WeatherPop(Activity activity) {
		super();
		this.activity = activity;
		// An empty saved code makes loadWeather fall back to the device location or a fixed code.
		strCityCode = XmlUtils.getInstance(activity).getKeyStringValue("citycode", "");
		createPop();
	}
	
	private void createPop() {
		View v = LayoutInflater.from(activity).inflate(R.layout.ppw_weather, null);
		// Tapping the root view dismisses the popup; inner views with their own listeners keep
		// their taps.
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		tv_c = (TextView)v.findViewById(R.id.pop_weather_c);
		tv_c.setTextColor(ActivityUtils.getThemeColor(activity));
		tv_size = (TextView)v.findViewById(R.id.pop_weather_size);
		tv_size.setTextColor(ActivityUtils.getThemeColor(activity));
		tv_difference = (TextView)v.findViewById(R.id.pop_weather_temperature_difference);
		tv_date = (TextView)v.findViewById(R.id.pop_weather_date);
		tv_pm = (TextView)v.findViewById(R.id.pop_weather_pm);
		tv_state = (TextView)v.findViewById(R.id.pop_weather_state);
		tv_wind = (TextView)v.findViewById(R.id.pop_weather_wind);
		tv_location = (TextView)v.findViewById(R.id.pop_weather_location);
		tv_location.setOnClickListener(this);
		tv_ic = (TextView) v.findViewById(R.id.pop_weather_icon);
		gv_ppwWeather = (GridView)v.findViewById(R.id.pop_weather_gridview);
		rl_weather = (RelativeLayout)v.findViewById(R.id.pop_view_weather);
		rl_loadData = (RelativeLayout) v.findViewById(R.id.news_content_BigImageView);
		rl_loadData.setOnClickListener(this);
		iv_loadData = (ImageView) v.findViewById(R.id.add_load_image);
		tv_loadData = (TextView) v.findViewById(R.id.add_load_text);
		proBar_loadData = (ProgressBar) v.findViewById(R.id.add_load_progress);
		rl_weather.setOnClickListener(this);
		//天气
	    loadWeather();
		
		//下面的菜单
		initData();
		gv_ppwWeather.setAdapter(adp_menu);
		gv_ppwWeather.setOnItemClickListener(this);
		//window pop
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Width is the screen width in pixels; height fills the window.
		popupWindow = new PopupWindow(v, dm.widthPixels, ViewGroup.LayoutParams.MATCH_PARENT);
		// A background drawable is needed for outside touches and the back key to dismiss a
		// PopupWindow on older platform versions.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
	}
	
	/**
	 * R.drawable.loading acts as a marker: it shows the progress bar and hides the image; any
	 * other id, such as loading_cup on failure, is shown as the image.
	 */
	private void setLoadDataLayout(int drawableId, int stringId) {
		tv_loadData.setText(stringId);
		if (drawableId == R.drawable.loading) {
			proBar_loadData.setVisibility(View.VISIBLE);
			iv_loadData.setVisibility(View.GONE);
		} else {
			iv_loadData.setVisibility(View.VISIBLE);
			proBar_loadData.setVisibility(View.GONE);
			iv_loadData.setImageResource(drawableId);
		}
	}
	
	/**
	 * menus stays empty unless the splash config holds a kit list; the adapter and onItemClick use
	 * the same list, so positions match.
	 */
	private void initData(){
		menus = new ArrayList<MenuEntity>();
		SplashStartEntity entity = AppData.getInstance().getSplashStartEntity(activity);
		if (entity!=null&&entity.getConfig()!=null&&entity.getConfig().getGlobal()!=null&&entity.getConfig().getGlobal().getKit()!=null) {
			menus = ActivityUtils.getKitMenuList(entity.getConfig().getGlobal().getKit());
		}
		adp_menu = new GridMenuAdapter(activity,menus);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Closes the popup before opening the menu target.
		dismiss();
		ActivityUtils.startActivityForMenu(activity, menus.get(position).getMenuid());
	}
	
	public void show(View v) {
		this.anchor = v;
		// Ignored while showing; otherwise shown centred on the anchor's window with no offset.
		if (popupWindow!=null&&!popupWindow.isShowing()) {
			popupWindow.update();
			popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
	    }
	}
	
	public void dismiss() {
		if (popupWindow != null && popupWindow.isShowing())
			popupWindow.dismiss();
	}
	
	public boolean isShowing() {
		if (popupWindow != null) {
			return popupWindow.isShowing();
		}
		return false;
	}
	
	/**
	 * Resets the UI to loading. Code choice: the saved code if any; else the location string with
	 * an empty code; else a fixed default code.
	 */
	private void loadWeather() {
		isLoadingWeather = true;
		rl_weather.setVisibility(View.INVISIBLE);
		rl_loadData.setVisibility(View.VISIBLE);
		setLoadDataLayout(R.drawable.loading, R.string.loading);
		if (StringUtils.isEmpty(strCityCode)) {
			if (LocationUtils.getInstance().getLocation()==null) {
				strCityCode = "CHBJ000000";
			}else {
				strLocation = new StringBuilder().append(LocationUtils.getInstance().getLocation().getLatitude()).append(":").append(LocationUtils.getInstance().getLocation().getLongitude()).toString();
			}
		}
		APIRequestService.getInstance().requestWeather(activity, strCityCode, strLocation, new APIRequestListenerInterface.WeatherRequestInterface() {

			@Override
			public void onFailure(String errorSr) {
				ToastUtils.show(activity, activity.getString(R.string.dataisfail));
				isLoadingWeather = false;
				rl_weather.setVisibility(View.INVISIBLE);
				setLoadDataLayout(R.drawable.loading_cup, R.string.load_fail);
			}
			
			@Override
			public void onSuccess(WeatherEntity entity) {
				isLoadingWeather = false;
				if (entity!=null) {
					// City name comes from the result's weather block.
					setWeather(entity,entity.getWeather().getCity());
				} else {
					// A successful call with no data shows the no-data panel.
					setWeather(null, null);
				}
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pop_view_weather:
			// Opens details only when the weather panel is visible, that is, after a successful
			// load.
			if (rl_weather.getVisibility()==View.VISIBLE) {
				Intent intent = new Intent(activity,WeatherActivity.class);
				intent.putExtra("WeatherEntity", weatherEntity);
				activity.startActivityForResult(intent,REQUEST_WEATHERACTI);
				AnimationUtil.setAcitiityAnimation(activity, 0);
				dismiss();
			}
			break;
		case R.id.news_content_BigImageView:
			// Retry is ignored while a request is running.
			if (!isLoadingWeather) {
				loadWeather();
			}
			break;
		case R.id.pop_weather_location:
			// While loading, the city picker is refused with a toast.
			if (!isLoadingWeather) {
				Intent intent = new Intent(activity,ChangeCityActivity.class);
				activity.startActivityForResult(intent, 502);
				AnimationUtil.setAcitiityAnimation(activity, 0);
				dismiss();
			}else {
				ToastUtils.show(activity, activity.getString(R.string.loading));
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Saves the code so later popups start with it, reloads, and reopens at the last anchor if
	 * closed.
	 */
	public void changeCity(CityEntity.CityGroup.City city) {
		tv_location.setText(city.getName());
		strCityCode = city.getWeatherid();
		XmlUtils.getInstance(activity).saveKey("citycode", strCityCode);
		loadWeather();
		if (!popupWindow.isShowing()) {
			show(anchor);
		}
	}
	
	public void setWeather(WeatherEntity entity,String cityName){
		this.weatherEntity = entity;
		// An empty name keeps the city name already shown.
		if (!StringUtils.isEmpty(cityName)) {
			tv_location.setText(cityName);
		}
		if (entity!=null) {
			rl_weather.setVisibility(View.VISIBLE);
			rl_loadData.setVisibility(View.GONE);
			WeatherEntity.Weather weather = entity.getWeather();
			tv_date.setText(new StringBuilder().append(weather.getDate()).append(" ").append(weather.getWeek1()).append(" ").append(weather.getDate_nl()).toString());
			// tv_size gets the temperature with ℃ removed, so "25℃" shows as "25"; tv_difference
			// keeps the full text but stays hidden.
			tv_size.setText(weather.getTemp1().replace("℃", ""));
			tv_difference.setText(weather.getTemp1());
			tv_difference.setVisibility(View.INVISIBLE);
			tv_state.setText(weather.getWeather1());
			tv_wind.setText(weather.getWind1());
			BgTool.setWeatherIcon(activity, tv_ic, R.color.color_262626, weather.getCode1());
			tv_pm.setText( "PM2.5  " + weather.getPm25());
		}else {
			// The failure panel stays visible here and switches to the no-data image and text.
			rl_weather.setVisibility(View.INVISIBLE);
			setLoadDataLayout(R.drawable.comment_nodata, R.string.load_fail_null);
		}
	}
}
