/*
 * Tests the home header end to end: the weather popup opened from the right button, the forecast
 * and city screens it starts for a result, its kit menu of shake and scan screens, and the
 * important-news list from the left button. Screens started for a result are built separately from
 * their intents, so returnResult hands each one's result back to the home before the popup is
 * checked. Weather text is read only after the weather panel becomes visible, and the API server
 * can be stopped and restarted on a new port, which API_HOST must then follow.
 */
package com.drabetro.cloud;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Vibrator;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.drabetro.cloud.activities.ChangeCityActivity;
import com.drabetro.cloud.activities.DetailNewsItemActivity;
import com.drabetro.cloud.activities.HomeAppTabActivity;
import com.drabetro.cloud.activities.ImportantNewsActivity;
import com.drabetro.cloud.activities.ShakeActivity;
import com.drabetro.cloud.activities.WeatherActivity;
import com.drabetro.cloud.https.APIRequestService;
import com.drabetro.cloud.support.AppTestBase;
import com.drabetro.standin.ApiStandInServer;
import com.zbar.lib.CaptureActivity;

import org.cjyun.enshifabu.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The home header: the weather pop with its forecast, cities and kit menu, and the important news. */
@RunWith(RobolectricTestRunner.class)
public class WeatherTest extends AppTestBase {

    /**
     * Clicks the right header button and returns the content of the newest popup window, asserting
     * that it is showing.
     */
    private static View openWeather(HomeAppTabActivity home) {
        home.findViewById(R.id.header_right).performClick();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        return pop.getContentView();
    }

    private static String weatherText(final View pop) {
        // The weather panel becomes visible only after the request succeeds; screenText then
        // gathers the popup's text for substring checks.
        waitFor("the weather", () -> pop.findViewById(R.id.pop_view_weather).getVisibility() == View.VISIBLE);
        return screenText(pop);
    }

    /** Hands the result the started screen set back to the home, as the system does. */
    private static void returnResult(HomeAppTabActivity home, Activity started) {
        // Consumes the pending for-result intent (tests only peeked at it) and delivers the
        // started screen's result code and data to the home.
        Intent request = shadowOf(home).getNextStartedActivityForResult().intent;
        shadowOf(home).receiveResult(request, shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
    }

    @Test
    public void weatherForecastAndAChosenCityKeptAtTheNextStart() {
        HomeAppTabActivity home = startApp(HomeAppTabActivity.class);
        View pop = openWeather(home);
        // no saved city and no location fix: the default city
        String today = weatherText(pop);
        assertTrue(today, today.contains("北京"));

        pop.findViewById(R.id.pop_view_weather).performClick();
        // peek leaves the intent queued so returnResult can consume it afterwards.
        Intent forecastIntent = shadowOf(home).peekNextStartedActivityForResult().intent;
        WeatherActivity forecast = org.robolectric.Robolectric.buildActivity(WeatherActivity.class, forecastIntent).setup().get();
        // The forecast grid shows four days.
        assertEquals(4, ((GridView) forecast.findViewById(R.id.weather_gridview)).getAdapter().getCount());
        // Back sets the screen's result, which returnResult then delivers to the home.
        forecast.onBackPressed();
        returnResult(home, forecast);
        assertEquals("北京", ((TextView) pop.findViewById(R.id.pop_weather_location)).getText().toString());

        pop.findViewById(R.id.pop_weather_location).performClick();
        Intent cityIntent = shadowOf(home).peekNextStartedActivityForResult().intent;
        final ChangeCityActivity cities = org.robolectric.Robolectric.buildActivity(ChangeCityActivity.class, cityIntent).setup().get();
        final ExpandableListView tree = (ExpandableListView) cities.findViewById(R.id.changecity_treeview);
        waitFor("the cities", () -> tree.getExpandableListAdapter() != null && tree.getExpandableListAdapter().getGroupCount() > 0);
        String province = screenText(tree);
        assertTrue(province, province.contains("湖北"));
        // The second city under the first province in the tree.
        int flat = tree.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 1));
        tree.performItemClick(null, flat, 0);
        returnResult(home, cities);
        assertTrue(weatherText(pop).contains("利川"));

        // A fresh home after finishing must read the chosen city from storage, not from memory.
        home.finish();
        HomeAppTabActivity again = startApp(HomeAppTabActivity.class);
        assertTrue(weatherText(openWeather(again)).contains("利川"));
    }

    @Test
    public void withoutASavedCityTheLocatedOneShows() {
        HomeAppTabActivity home = startApp(HomeAppTabActivity.class);
        // With the permission granted and a last known GPS fix, the home uses the city resolved
        // from this position, since no city is saved.
        shadowOf(home.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        android.location.Location fix = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        fix.setLatitude(30.29);
        fix.setLongitude(108.94);
        fix.setTime(System.currentTimeMillis());
        shadowOf((android.location.LocationManager) home.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(android.location.LocationManager.GPS_PROVIDER, fix);
        assertTrue(weatherText(openWeather(home)).contains("利川"));
    }

    @Test
    public void kitMenuOpensTheShakeScreenWhichReactsToAShake() {
        HomeAppTabActivity home = startApp(HomeAppTabActivity.class);
        View pop = openWeather(home);
        GridView kit = (GridView) pop.findViewById(R.id.pop_weather_gridview);
        assertEquals("摇一摇", ((TextView) kit.getAdapter().getView(0, null, kit).findViewById(R.id.grid_menu_name)).getText().toString());
        SensorManager sensors = (SensorManager) home.getSystemService(Context.SENSOR_SERVICE);
        // The sensor must be added before the shake screen opens so that it can register a
        // listener on it.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        kit.performItemClick(null, 0, 0);
        final ShakeActivity shake = next(home, ShakeActivity.class);
        // at rest nothing happens; a shake past 17 m/s² vibrates and opens the two halves
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{0f, 9.8f, 0f}).build());
        assertEquals(View.GONE, shake.findViewById(R.id.shake_top_line).getVisibility());
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{20f, 9.8f, 0f}).build());
        // Waits until a 300 ms vibration has been requested.
        waitFor("the vibration", () -> shadowOf((Vibrator) shake.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds() == 300);
        assertEquals(View.VISIBLE, shake.findViewById(R.id.shake_top_line).getVisibility());
    }

    @Test
    public void kitScanOpensAWebAddressAndShowsOtherText() {
        HomeAppTabActivity home = startApp(HomeAppTabActivity.class);
        // A page the server serves on its current port.
        String url = "http://127.0.0.1:" + server.getPort() + "/pages/service.html";
        // A web address opens the article screen with that URL; any other text opens nothing and
        // is shown as a toast.
        for (String code : new String[]{url, "恩施州政务服务中心 0718-8222222"}) {
            // The popup is reopened each round, since starting the scan screen leaves the earlier
            // one behind.
            GridView kit = (GridView) openWeather(home).findViewById(R.id.pop_weather_gridview);
            kit.performItemClick(null, 1, 1);
            CaptureActivity scan = next(home, CaptureActivity.class);
            // The scan screen's first content child holds the text field at index 0 and the submit
            // button at index 1.
            android.view.ViewGroup form = (android.view.ViewGroup) ((android.view.ViewGroup) scan.findViewById(android.R.id.content)).getChildAt(0);
            ((android.widget.EditText) form.getChildAt(0)).setText(code);
            form.getChildAt(1).performClick();
            if (code.equals(url)) {
                final android.widget.FrameLayout content = (android.widget.FrameLayout) next(scan, DetailNewsItemActivity.class).findViewById(R.id.newsdetail_content);
                waitFor("the page", () -> content.getChildCount() > 0);
                assertEquals(url, shadowOf((android.webkit.WebView) content.getChildAt(0)).getLastLoadedUrl());
            } else {
                assertNull(shadowOf(scan).getNextStartedActivity());
                assertEquals(code, ShadowToast.getTextOfLatestToast());
            }
        }
    }

    @Test
    public void sandTodayShowsItsGlyphInThePopAndTheForecast() throws Exception {
        // the stand-in's data with sand (code 20) today in the default city
        serveChanged(new String[]{"weather", "\"code1\": \"00\"", "\"code1\": \"20\""});
        HomeAppTabActivity home = startApp(HomeAppTabActivity.class);
        View pop = openWeather(home);
        weatherText(pop);
        String sand = str(R.string.txicon_weather_20);
        // The popup icon shows the glyph string for code 20, and the forecast's first day shows
        // the same glyph.
        assertEquals(sand, ((TextView) pop.findViewById(R.id.pop_weather_icon)).getText().toString());
        pop.findViewById(R.id.pop_view_weather).performClick();
        WeatherActivity forecast = org.robolectric.Robolectric.buildActivity(WeatherActivity.class,
                shadowOf(home).peekNextStartedActivityForResult().intent).setup().get();
        GridView days = (GridView) forecast.findViewById(R.id.weather_gridview);
        assertEquals(sand, ((TextView) days.getAdapter().getView(0, null, days).findViewById(R.id.item_weather_icon)).getText().toString());
    }

    @Test
    public void importantNewsListsByDayAndOpensOne() {
        HomeAppTabActivity home = startApp(HomeAppTabActivity.class);
        home.findViewById(R.id.header_left).performClick();
        ImportantNewsActivity important = next(home, ImportantNewsActivity.class);
        final ExpandableListView tree = (ExpandableListView) important.findViewById(R.id.importantnews_treeview);
        // More than one group means news from several days arrived.
        waitFor("the important news", () -> tree.getExpandableListAdapter() != null && tree.getExpandableListAdapter().getGroupCount() > 1);
        String screen = screenText(tree);
        assertTrue(screen, screen.contains("2025-06-16") && screen.contains("州气象台发布强降雨黄色预警"));
        tree.performItemClick(null, tree.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)), 0);
        final DetailNewsItemActivity detail = next(important, DetailNewsItemActivity.class);
        final android.widget.FrameLayout content = (android.widget.FrameLayout) detail.findViewById(R.id.newsdetail_content);
        waitFor("the article", () -> content.getChildCount() > 0);
        // The article is loaded as HTML data with a base URL, not by URL, so its data must contain
        // the child's title.
        String page = shadowOf((android.webkit.WebView) content.getChildAt(0)).getLastLoadDataWithBaseURL().data;
        String title = ((com.drabetro.cloud.entities.ImportantNewsEntity.ImportantNews) tree.getExpandableListAdapter().getChild(0, 0)).getTitle();
        assertTrue(page, page.contains(title));
    }

    @Test
    public void aFailedWeatherRequestSaysSoAndRetriesOnATap() throws Exception {
        HomeAppTabActivity home = startApp(HomeAppTabActivity.class);
        // Stopped before the popup opens, so the first weather request fails.
        server.stop();
        final View pop = openWeather(home);
        waitFor("the failure", () -> screenText(pop).contains(home.getString(R.string.load_fail)));
        assertEquals(home.getString(R.string.dataisfail), ShadowToast.getTextOfLatestToast());
        // Port 0 picks a free port, so API_HOST must be pointed at the new server before the
        // retry.
        server = ApiStandInServer.start(0);
        APIRequestService.API_HOST = "http://127.0.0.1:" + server.getPort();
        // Tapping the failure image sends the weather request again.
        pop.findViewById(R.id.news_content_BigImageView).performClick();
        assertTrue(weatherText(pop).contains("北京"));
    }
}
