package com.drabetro.cloud;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.drabetro.cloud.activities.AudioRecordActivity;
import com.drabetro.cloud.activities.DetailNewsItemActivity;
import com.drabetro.cloud.activities.HomeAppTabActivity;
import com.drabetro.cloud.activities.LoginActivity;
import com.drabetro.cloud.activities.LoginCloudActivity;
import com.drabetro.cloud.activities.NavMapActivity;
import com.drabetro.cloud.activities.PicPreviewActivity;
import com.drabetro.cloud.activities.PicUploadActivity;
import com.drabetro.cloud.activities.VideoUploadActivity;
import com.drabetro.cloud.entities.NewItem;
import com.drabetro.cloud.entities.NewsItemEntity;
import com.drabetro.cloud.fragments.LinkFragment;
import com.drabetro.cloud.jssdk.JsSdk;
import com.drabetro.cloud.support.AppTestBase;
import com.zbar.lib.CaptureActivity;

import org.cjyun.enshifabu.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The stand-in's test page in the "服务" link tab calls the app through cloudjs:// and reads mediaCloudCallback. */
@RunWith(RobolectricTestRunner.class)
public class JsBridgeTest extends AppTestBase {
    /**
     * Every reply starts with this prefix and ends with ")". lastAnswer strips both ends to get
     * the JSON argument.
     */
    private static final String CALLBACK = "javascript:mediaCloudCallback(";
    /**
     * home, web and page stay null until openPage sets them. page can be changed in a test, and
     * call() reloads whatever page holds.
     */
    private HomeAppTabActivity home;
    private WebView web;
    private String page;

    /** The app from its start, its link tab, and the test page opened in it (as a link on the tab's page does). */
    private void openPage() {
        home = startApp(HomeAppTabActivity.class);
        ((ViewGroup) home.findViewById(R.id.hometab_itemgroup)).getChildAt(2).performClick();
        // Lets the tab switch finish before the fragment is looked up by its tag.
        settle(100);
        // The link tab's fragment goes by tag "4", although its button is child index 2 of the tab
        // group.
        web = ((LinkFragment) home.getSupportFragmentManager().findFragmentByTag("4")).getWebView();
        // The host must stay 127.0.0.1. The last test shows that the same page served from
        // localhost gets no answers.
        page = "http://127.0.0.1:" + server.getPort() + "/pages/jssdk.html";
        web.loadUrl(page);
    }

    /** The page navigates to cloudjs://<call>; true when the tab's WebViewClient takes it. */
    private boolean call(String call) {
        // Robolectric's WebView takes the javascript: url it last loaded for its url; a real one keeps the page's.
        if (!page.equals(web.getUrl())) web.loadUrl(page);
        // true means the client consumed the URL as a bridge call. false means it was left alone,
        // as for broken JSON or a page on another host.
        return shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "cloudjs://" + call);
    }

    private JSONObject lastAnswer() {
        String url = shadowOf(web).getLastLoadedUrl();
        // Example: "javascript:mediaCloudCallback({"method":"x","data":{}})" is cut from the
        // prefix's length to length - 1, dropping the ")", and the JSON object is parsed. Returns
        // null when nothing was loaded or the last URL is not a callback, such as the page itself.
        return url != null && url.startsWith(CALLBACK) ? JSON.parseObject(url.substring(CALLBACK.length(), url.length() - 1)) : null;
    }

    /** The data of the page's next callback for this method. */
    private JSONObject answer(String method) {
        // Polls only the last loaded URL, so a later reply for another method hides this one. A
        // reply for the same method that is still the last URL satisfies the wait at once.
        waitFor(method + " answered", () -> lastAnswer() != null && method.equals(lastAnswer().getString("method")));
        // Returns the reply's "data" object. Some methods nest their payload in a further "data"
        // inside it.
        return lastAnswer().getJSONObject("data");
    }

    private Intent started(Class<?> type) {
        // getNextStartedActivity removes the intent from the queue, so each started screen is
        // checked once. It throws if nothing was started.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private String file(String name, String content) throws Exception {
        // Files go in the app's cache directory. Writing the same name twice overwrites the file,
        // and the returned path is what the bridge messages carry.
        File f = new File(home.getCacheDir(), name);
        Files.write(f.toPath(), content.getBytes("UTF-8"));
        return f.getPath();
    }

    /** The device's last fix, at 30.2722, 109.4882. */
    private void locate() {
        // The location permission is granted before the fix is set, so the bridge may read the
        // last known GPS location.
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(30.2722);
        fix.setLongitude(109.4882);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) home.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    private static String fetch(String url) throws Exception {
        // Reads the whole response as UTF-8. Tests use it to check that uploaded files come back
        // from the server with their content unchanged.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    @Test
    public void userInfoAndLoginSignInWhenSignedOut() {
        openPage();
        assertTrue(call("userGetInfo"));
        // Signed out, userGetInfo still answers, with state false.
        assertFalse(answer("userGetInfo").getBooleanValue("state"));
        // signed out, and no account for this device: the sign-in screen opens; the user leaves it, the page asks
        // again, and the user signs in with a cloud account
        assertTrue(call("userLogin"));
        // The sign-in screen starts asynchronously. peek leaves the intent queued so next() can
        // take it.
        waitFor("sign-in screen", () -> shadowOf(home).peekNextStartedActivity() != null);
        // Finishing without signing in. The second userLogin must open the screen again.
        next(home, LoginActivity.class).finish();
        assertTrue(call("userLogin"));
        waitFor("sign-in screen again", () -> shadowOf(home).peekNextStartedActivity() != null);
        LoginActivity login = next(home, LoginActivity.class);
        login.findViewById(R.id.login_cloudaccount).performClick();
        LoginCloudActivity cloud = next(login, LoginCloudActivity.class);
        ((EditText) cloud.findViewById(R.id.login_cloud_account)).setText("xiaoli");
        ((EditText) cloud.findViewById(R.id.login_cloud_password)).setText("xiaoli123");
        cloud.findViewById(R.id.login_cloud_submit).performClick();
        waitFor("cloud sign-in", cloud::isFinishing);
        // Robolectric does not deliver activity results between screens by itself, so the cloud
        // screen's result is handed to the sign-in screen here.
        shadowOf(login).receiveResult(cloud.getIntent(), shadowOf(cloud).getResultCode(), shadowOf(cloud).getResultIntent());
        JSONObject account = answer("userLogin");
        assertTrue(account.getBooleanValue("state"));
        // The account payload sits under data, inside the reply's own data.
        String nickname = account.getJSONObject("data").getString("nickname");
        assertEquals("山城小李", nickname);
        // Once signed in, userGetInfo and a repeated userLogin both answer with the same nickname.
        assertTrue(call("userGetInfo"));
        assertEquals(nickname, answer("userGetInfo").getJSONObject("data").getString("nickname"));
        assertTrue(call("userLogin"));
        assertEquals(nickname, answer("userLogin").getJSONObject("data").getString("nickname"));
    }

    @Test
    public void deviceNetworkAndLocation() {
        openPage();
        assertTrue(call("deviceGetInfo"));
        JSONObject device = answer("deviceGetInfo");
        // name is reported as Build.MODEL and os is the fixed string "android".
        assertEquals(Build.MODEL, device.getString("name"));
        assertEquals("android", device.getString("os"));

        ConnectivityManager cm = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network is made the active one, so the bridge should report type
        // "wifi".
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(call("networkGetInfo"));
        assertEquals("wifi", answer("networkGetInfo").getString("type"));

        locate();
        assertTrue(call("locationGetInfo"));
        JSONObject location = answer("locationGetInfo").getJSONObject("data");
        // Coordinates are compared with a tolerance of 1e-6, matching the fix set in locate().
        assertEquals(30.2722, location.getDoubleValue("latitude"), 1e-6);
        assertEquals(109.4882, location.getDoubleValue("longitude"), 1e-6);
    }

    @Test
    public void locationMapShowsThePlaceOnTheMapPage() throws Exception {
        openPage();
        // The call's JSON argument follows the "=" after the method name.
        assertTrue(call("locationMap={\"latitude\":30.2722,\"longitude\":109.4882,\"address\":\"恩施州政务服务中心\"}"));
        NavMapActivity map = next(home, NavMapActivity.class);
        assertEquals("恩施州政务服务中心", ((android.widget.TextView) map.findViewById(R.id.title_text)).getText().toString());
        // The map screen's WebView loads a URL the test can fetch, and the page served must carry
        // the address and both coordinates.
        String html = fetch(shadowOf((WebView) map.findViewById(R.id.navmap_webview)).getLastLoadedUrl());
        assertTrue(html, html.contains("恩施州政务服务中心") && html.contains("30.2722") && html.contains("109.4882"));
    }

    @Test
    public void photoSelectUploadsAndPhotoPreviewOpens() throws Exception {
        openPage();
        // The page's max of 2 is handed to the picker as its "max" extra.
        assertTrue(call("photoSelect={\"max\":2}"));
        // Item 1 of the chooser is the album, so the picker is started with isCamera false.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // 相册
        Intent picker = started(PicUploadActivity.class);
        assertFalse(picker.getBooleanExtra("isCamera", true));
        assertEquals(2, picker.getIntExtra("max", 0));
        // what the picker sends once the user has chosen two photos
        ArrayList<String> paths = new ArrayList<>(Arrays.asList(file("a.jpg", "photo a"), file("b.jpg", "photo b")));
        locate();
        // Stands for the picker's result: PICTURE_SEND carrying the list of chosen paths, posted
        // to the bridge's handler.
        JsSdk.callbackHandler.obtainMessage(JsSdk.PICTURE_SEND, paths).sendToTarget();
        // A second bridge call is made while the upload runs. The photoSelect reply is awaited
        // after it, so interleaved replies are covered.
        assertTrue(call("deviceGetInfo")); // its answer comes while the photos upload
        JSONObject photos = answer("photoSelect");
        assertEquals("complete", photos.getString("status"));
        // The upload adds a progress view as a child of the WebView, and it must be gone once the
        // upload completes.
        assertEquals(0, web.getChildCount()); // the upload's progress bar went
        // each image's location in full, none a "$ref" to another's
        assertFalse(shadowOf(web).getLastLoadedUrl().contains("$ref"));
        ArrayList<String> urls = new ArrayList<>(), got = new ArrayList<>();
        for (Object img : photos.getJSONArray("imgs")) {
            urls.add(((JSONObject) img).getString("url"));
            assertEquals(109.4882, ((JSONObject) img).getJSONObject("location").getDoubleValue("longitude"), 1e-6);
        }
        for (String url : urls) got.add(fetch(url));
        // Sorted because the order in which uploads finish is not fixed.
        got.sort(null);
        assertEquals(Arrays.asList("photo a", "photo b"), got);

        // The page's id of 1 becomes the preview's starting index.
        assertTrue(call("photoPreview={\"imgs\":[\"" + urls.get(0) + "\",\"" + urls.get(1) + "\"],\"id\":1}"));
        Intent preview = started(PicPreviewActivity.class);
        assertEquals(urls, preview.getStringArrayListExtra("photoList"));
        assertEquals(1, preview.getIntExtra("index", 0));
    }

    @Test
    public void audioRecordUploadsTheClip() throws Exception {
        openPage();
        assertTrue(call("audioRecord"));
        started(AudioRecordActivity.class);
        // the recorder's 5 s clip, and another before the first is up
        JsSdk.callbackHandler.obtainMessage(JsSdk.AUDIO_SEND, 5, 0, file("clip.amr", "clip")).sendToTarget();
        JsSdk.callbackHandler.obtainMessage(JsSdk.AUDIO_SEND, 5, 0, file("clip.amr", "clip")).sendToTarget();
        JSONObject audio = answer("audioRecord");
        assertEquals("complete", audio.getString("status"));
        assertEquals(5, audio.getIntValue("audioDuration"));
        // The returned audioUrl must serve the uploaded bytes.
        assertEquals("clip", fetch(audio.getString("audioUrl")));
    }

    @Test
    public void anUploadAnswersItsOwnPageWhenAnotherPageCallsMeanwhile() throws Exception {
        openPage();
        // linkOpen opens the linked page in a DetailNewsItemActivity, whose content frame holds
        // that page's WebView.
        assertTrue(call("linkOpen={\"url\":\"http://127.0.0.1:" + server.getPort() + "/pages/service.html\"}"));
        final android.widget.FrameLayout content = next(home, DetailNewsItemActivity.class).findViewById(R.id.newsdetail_content);
        waitFor("the linked page", () -> content.getChildCount() > 0);
        WebView other = (WebView) content.getChildAt(0);
        // the first page's clip goes up while the linked page asks for the device
        assertTrue(call("audioRecord"));
        JsSdk.callbackHandler.obtainMessage(JsSdk.AUDIO_SEND, 5, 0, file("clip.amr", "clip")).sendToTarget();
        // The second page's call is made while the first page's clip is still uploading.
        assertTrue(shadowOf(other).getWebViewClient().shouldOverrideUrlLoading(other, "cloudjs://deviceGetInfo"));
        assertEquals("complete", answer("audioRecord").getString("status"));
        // The upload reply and the removal of the progress view both reach the first page, while
        // the other WebView gets its own deviceGetInfo reply.
        assertEquals(0, web.getChildCount());
        assertTrue(shadowOf(other).getLastLoadedUrl().contains("deviceGetInfo"));
    }

    @Test
    public void videoSelectUploadsAndTransStatusQueryAnswers() throws Exception {
        openPage();
        assertTrue(call("videoSelect"));
        // Item 1 of the chooser is local video, so the picker is started with isRecord false.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // 本地视频
        assertFalse(started(VideoUploadActivity.class).getBooleanExtra("isRecord", true));
        VideoUploadActivity.VideoEntity video = new VideoUploadActivity.VideoEntity();
        video.setPath(file("v.mp4", "video"));
        // The 12000 set here is reported back unchanged as videoDuration.
        video.setDuration(12000);
        JsSdk.callbackHandler.obtainMessage(JsSdk.VIDEO_SEND, video).sendToTarget();
        JSONObject uploaded = answer("videoSelect");
        assertEquals("complete", uploaded.getString("status"));
        assertEquals(12000, uploaded.getLongValue("videoDuration"));
        assertEquals("video", fetch(uploaded.getString("videoUrl")));

        String id = uploaded.getString("videoId");
        assertTrue(call("transStatusQuery={\"id\":\"" + id + "\"}"));
        JSONObject state = answer("transStatusQuery");
        // id and status are joined into one string, so a single failure shows both; the expected
        // status is "1".
        assertEquals(id + " 1", state.getString("id") + " " + state.getString("status"));
        assertTrue(call("transStatusQuery={\"id\":\"999\"}"));
        // An unknown id gets a reply whose data is null.
        assertNull(answer("transStatusQuery"));
    }

    @Test
    public void qrcodeScanAnswersTheCode() {
        openPage();
        assertTrue(call("qrcodeScan"));
        CaptureActivity scan = next(home, CaptureActivity.class);
        // The scan screen's content is a form with a text field at index 0 and a submit button at
        // index 1.
        ViewGroup form = (ViewGroup) ((ViewGroup) scan.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText("https://enshi.gov.cn/bs/123");
        form.getChildAt(1).performClick();
        assertEquals("https://enshi.gov.cn/bs/123", answer("qrcodeScan").getJSONObject("data").getString("content"));
    }

    @Test
    public void shakeAnswersStartThenStop() {
        openPage();
        SensorManager sm = (SensorManager) home.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sm).addSensor(accelerometer);
        // One accelerometer event with these values counts as a shake for the bridge.
        SensorEvent shake = SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[]{21f, 3f, 9.8f}).build();
        assertTrue(call("shakeEnable"));
        shadowOf(sm).sendSensorEventToListeners(shake);
        assertEquals("start", answer("shakeEnable").getString("status"));
        // After "start", a "stop" reply follows with no further events.
        waitFor("stop", () -> "stop".equals(lastAnswer().getJSONObject("data").getString("status")));
        // a second shakeEnable turns shaking off
        assertTrue(call("shakeEnable"));
        shadowOf(sm).sendSensorEventToListeners(shake);
        settle(300);
        // The second call() reloads the page, because the last URL was a callback. The shake after
        // it produces no callback, so the last URL stays the page and lastAnswer is null.
        assertNull(lastAnswer());
    }

    @Test
    public void sharePanelShares() {
        openPage();
        // The shared tail of the sharePanel JSON. Only "type" changes between the two calls.
        String share = ",\"url\":\"" + page + "\",\"title\":\"恩施州政务服务\",\"content\":\"办事指南\"}";
        // Type 0 opens a chooser dialog of share targets.
        assertTrue(call("sharePanel={\"type\":0" + share));
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()[0].toString().contains("微信"));
        // 微信好友 directly: the outcome shows as a notification
        assertTrue(call("sharePanel={\"type\":22" + share));
        NotificationManager nm = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor("share notification", () -> shadowOf(nm).getNotification(165191050) != null);
        assertEquals("分享成功", shadowOf(nm).getNotification(165191050).extras.getCharSequence("android.text").toString());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void linkOpenOpensTheLinkScreen() throws Exception {
        openPage();
        String url = "http://127.0.0.1:" + server.getPort() + "/pages/service.html";
        assertTrue(call("linkOpen={\"url\":\"" + url + "\"}"));
        // The link screen gets a NewsItemEntity whose first item carries appid 3 and the requested
        // URL.
        Intent link = shadowOf(home).getNextStartedActivity();
        NewItem item = ((NewsItemEntity) link.getSerializableExtra("entity")).getLists().get(0);
        assertEquals(3, item.getAppid());
        assertEquals(url, item.getUrl());
        // The screen is built from the class named in the intent, so the test does not depend on
        // which activity handles links.
        Activity screen = Robolectric.buildActivity((Class<Activity>) Class.forName(link.getComponent().getClassName()), link)
                .setup().get();
        // loadedIn searches the whole view tree, wherever the link screen places its WebView.
        waitFor("the link screen to load the url", () -> url.equals(loadedIn(screen.getWindow().getDecorView())));
    }

    private static String loadedIn(View view) {
        // Depth-first: returns the URL last loaded by the first WebView found, or null if the tree
        // has none.
        if (view instanceof WebView) return shadowOf((WebView) view).getLastLoadedUrl();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String url = loadedIn(((ViewGroup) view).getChildAt(i));
            if (url != null) return url;
        }
        return null;
    }

    @Test
    public void untrustedPageAndBrokenJsonAreNotAnswered() {
        openPage();
        // A cut-off JSON argument is not consumed, and no screen is started.
        assertFalse(call("linkOpen={\"url\":"));
        assertFalse(call("photoSelect={max:}"));
        assertNull(shadowOf(home).getNextStartedActivity());
        // the same page from a host that isn't an auth domain
        page = "http://localhost:" + server.getPort() + "/pages/jssdk.html";
        assertFalse(call("deviceGetInfo"));
        assertFalse(call("userGetInfo"));
        settle(300);
        // After waiting, the last URL is still the page itself, so no callback was written for
        // either refused call.
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
    }
}
