package com.drabetro.cloud.jssdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

import com.drabetro.cloud.activities.VideoUploadActivity;
import com.drabetro.cloud.base.AppData;
import com.drabetro.cloud.entities.SplashStartEntity;
import com.cmstopcloud.librarys.utils.AppUtil;
import com.cmstopcloud.librarys.utils.Logger;
import com.cmstopcloud.librarys.utils.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.cjyun.enshifabu.R;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class JsSdk {

    public static final String JSSDK = "jsSdk";

    public static final String JSSDK_USERGETINFO = "userGetInfo";
    public static final String JSSDK_USERLOGIN = "userLogin";
    public static final String JSSDK_LINKOPEN = "linkOpen";
    public static final String JSSDK_SHAREPANEL = "sharePanel";
    public static final String JSSDK_LOCATIONGETINFO = "locationGetInfo";
    public static final String JSSDK_LOCATIONMAP = "locationMap";
    public static final String JSSDK_DEVICEGETINFO = "deviceGetInfo";
    public static final String JSSDK_NETWORKGETINFO = "networkGetInfo";
    public static final String JSSDK_QRCODESCAN = "qrcodeScan";
    public static final String JSSDK_PHOTOSELECT = "photoSelect";
    public static final String JSSDK_PHOTOPREVIEW = "photoPreview";
    public static final String JSSDK_AUDIORECORD = "audioRecord";
    public static final String JSSDK_VIDEOSELECT = "videoSelect";
    public static final String JSSDK_SHAKEENABLE = "shakeEnable";
    public static final String JSSDK_TRANSSTATUSQUERY = "transStatusQuery";

    /**
     * Handler message code for a finished reply: msg.obj holds the JSON text that is passed to
     * mediaCloudCallback.
     */
    public static final int JSSDK_SEND = 200;

    private JsSdkAccount jsSdkAccount;
    private JsSdkLink jsSdkLink;
    private JsSdkShare jsSdkShare;
    private JsSdkLocation jsSdkLocation;
    private JsSdkDevice jsSdkDevice;
    private JsSdkNetwork jsSdkNetwork;
    private JsSdkQrCode jsSdkQrCode;
    private JsSdkPicture jsSdkPicture;
    /**
     * Message codes 202 to 204 carry a result to upload rather than a reply: an ArrayList of
     * picture paths, an audio path with arg1, or a VideoUploadActivity.VideoEntity, as cast in
     * handleMessage.
     */
    public static final int PICTURE_SEND = 202;
    private JsSdkAudio jsSdkAudio;
    public static final int AUDIO_SEND = 203;
    private JsSdkVideo jsSdkVideo;
    public static final int VIDEO_SEND = 204;
    private JsSdkShake jsSdkShake;
    private JsSdkUploadQuery jsSdkUploadQuery;

    /** 网页打开的界面（选图、录音、视频、扫码）把结果发到这里：最近收到网页指令的那个 JsSdk 的 handler */
    public static Handler callbackHandler;
    private Handler handler;

    private WebView view;

    /**
     * When false, initJsSdk ignores every command and returns false, so the request is not
     * intercepted.
     */
    private boolean isSite;
    private ProgressBar progressBar;
    /**
     * Transcode version from the cached splash config, or 1 when that is missing; it is passed
     * through unchanged to every upload call.
     */
    private int indexCommon;


    /**
     * Accepts commands from whatever page the WebView shows.
     */
    public JsSdk(Activity activity, WebView view) {
        init(activity, view);
        isSite = true;
    }

    /**
     * True while progressBar is a child of view. It keeps addView from running twice, because
     * adding a view that already has a parent throws IllegalStateException.
     */
    private boolean isAddView;

    /**
     * Accepts commands only when the host of this url matches one of the authorized domains in the
     * splash config; with no config at any level, or no match, isSite stays false. The check runs
     * once, for this url, so later navigation in the WebView does not change it.
     */
    public JsSdk(Activity activity, WebView view, String url) {
        init(activity, view);
        isSite = false;
        SplashStartEntity splashStartEntity = AppData.getInstance().getSplashStartEntity(activity);
        if (splashStartEntity != null && splashStartEntity.getConfig() != null && splashStartEntity.getConfig().getGlobal() != null && splashStartEntity.getConfig().getGlobal().getAuth_domain() != null) {
            List<SplashStartEntity.Config.Global.AuthDomain> list = splashStartEntity.getConfig().getGlobal().getAuth_domain();
            for (SplashStartEntity.Config.Global.AuthDomain authDomain : list) {
                if (authDomain.getUrl() != null && matchesAuthDomain(url, authDomain.getUrl().toString())) {
                    isSite = true;
                    break;
                }
            }
        }
    }

    // Compares the host of the page url with the host of the authorized domain (or one of its subdomains)
    private static boolean matchesAuthDomain(String url, String domain) {
        if (url == null || StringUtils.isEmpty(domain)) {
            return false;
        }
        String host = Uri.parse(url.trim()).getHost();
        String value = domain.trim();
        while (value.startsWith(".")) {
            value = value.substring(1);
        }
        // A bare domain yields no host from Uri.parse, so a scheme is added before the host is
        // read.
        String authHost = Uri.parse(value.contains("://") ? value : "http://" + value).getHost();
        if (StringUtils.isEmpty(host) || StringUtils.isEmpty(authHost)) {
            return false;
        }
        // Hosts compare without regard to case; Locale.US keeps the lowercasing the same whatever
        // the device language.
        host = host.toLowerCase(Locale.US);
        authHost = authHost.toLowerCase(Locale.US);
        return host.equals(authHost) || host.endsWith("." + authHost);
    }

    private void init(final Activity activity, WebView view) {
        // Any missing level of the cached splash data falls back to version 1.
        SplashStartEntity splashStartEntity = (SplashStartEntity) AppUtil.loadDataFromLocate(activity, "splashdata");
        if (splashStartEntity != null) {
            if (splashStartEntity.getConfig() != null) {
                if (splashStartEntity.getConfig().getTranscode() != null) {
                    indexCommon = splashStartEntity.getConfig().getTranscode().getVersion();
                } else {
                    indexCommon = 1;
                }
            } else {
                indexCommon = 1;
            }
        } else {
            indexCommon = 1;
        }
        this.view = view;
        // Handler() binds to the looper of the calling thread, and handleMessage touches the
        // WebView, so init must run on the UI thread. Assigning callbackHandler here, before the
        // modules below are built, is what lets those modules capture this instance's handler.
        callbackHandler = handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case JSSDK_SEND:
                        removeProgressBar();
                        // The JSON text is spliced in unquoted, so the page receives it as an
                        // object literal argument, mediaCloudCallback({...}). Removing the bar
                        // first ends any upload indicator, because upload results come back
                        // through this same case.
                        view.loadUrl("javascript:" + "mediaCloudCallback" + "(" + (String) msg.obj + ")");
                        Logger.i((String) msg.obj);
                        break;
                    case PICTURE_SEND:
                        // Each upload resets the shared bar to 0 and shows it. The module advances
                        // it as bytes go out, and the JSSDK_SEND reply that follows removes it.
                        addProgressBar();
                        jsSdkPicture.uploadPicture((ArrayList<String>) msg.obj, progressBar, indexCommon);
                        break;
                    case AUDIO_SEND:
                        addProgressBar();
                        jsSdkAudio.uploadAudio((String) msg.obj, msg.arg1, progressBar, indexCommon);
                        break;
                    case VIDEO_SEND:
                        addProgressBar();
                        jsSdkVideo.uploadVideo((VideoUploadActivity.VideoEntity) msg.obj, progressBar, indexCommon);
                }
            }
        };

        // Horizontal bar, full width and DIMEN_5PX high, placed at 0,0 of the WebView. Its max of
        // 100 matches the percentage that the upload callbacks compute.
        progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setLayoutParams(new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.FILL_PARENT, (int) activity.getResources().getDimension(R.dimen.DIMEN_5PX), 0, 0));
        progressBar.setProgressDrawable(activity.getResources().getDrawable(R.drawable.webview_progressbar_bg));
        progressBar.setMax(100);

        // 此时 callbackHandler 是本 JsSdk 的 handler：稍后才回答的模块创建时取下它，回答都发回本网页
        jsSdkAccount = new JsSdkAccount(activity);
        jsSdkLink = new JsSdkLink(activity);
        jsSdkShare = new JsSdkShare(activity);
        jsSdkLocation = new JsSdkLocation(activity);
        jsSdkDevice = new JsSdkDevice(activity);
        jsSdkNetwork = new JsSdkNetwork(activity);
        jsSdkQrCode = new JsSdkQrCode(activity);
        jsSdkPicture = new JsSdkPicture(activity);
        jsSdkAudio = new JsSdkAudio(activity);
        jsSdkVideo = new JsSdkVideo(activity);
        jsSdkShake = new JsSdkShake(activity);
        jsSdkUploadQuery = new JsSdkUploadQuery(activity);
    }

    /**
     * The bar is reset even when it is already shown, so a second upload restarts it at 0.
     */
    private void addProgressBar() {
        progressBar.setProgress(0);
        if (!isAddView) {
            view.addView(progressBar);
            isAddView = true;
        }
    }

    /**
     * Does nothing when the bar is not shown, so every reply can call it without checking.
     */
    private void removeProgressBar() {
        if (isAddView) {
            view.removeView(progressBar);
            isAddView = false;
        }
    }

    /**
     * 此类接收JSSDK发送的指令
     * eg:cloudjs://linkOpen={"url":"www.baidu.com"}
     */
    public boolean initJsSdk(String url) {
        // Returns true only when a command was recognised and its parameters parsed. A non-cloudjs
        // URL, an unknown name, a missing '=' or unreadable JSON all return false.
        boolean interceptRequest = false;
        if (isSite) {
            // Repointed on every permitted command. Anything that reads callbackHandler later,
            // such as JsSdkDevice, therefore answers this page and not the JsSdk built last.
            callbackHandler = handler;
            try {
                // The whole URL is decoded first, so percent-encoded JSON such as
                // %7B%22max%22%3A9%7D becomes {"max":9} before any matching.
                url = URLDecoder.decode(url, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            if (!StringUtils.isEmpty(url)) {
                if (url.startsWith("cloudjs://")) {
                    url = url.replace("cloudjs://", "");
                    if (!StringUtils.isEmpty(url)) {
                        // Names that take no parameters ignore anything after them; the others
                        // need an '=' followed by JSON.
                        if (url.startsWith(JSSDK_USERGETINFO)) {
                            jsSdkAccount.userGetInfo();
                            interceptRequest = true;
                        } else if (url.startsWith(JSSDK_USERLOGIN)) {
                            jsSdkAccount.userLogin();
                            interceptRequest = true;
                        } else if (url.startsWith(JSSDK_LINKOPEN)) {
                            String[] linkOpenArray = url.split("=");
                            if (linkOpenArray.length >= 2) {
                                String params = getParams(linkOpenArray);
                                interceptRequest = requestLinkOpen(params);
                            }
                        } else if (url.startsWith(JSSDK_SHAREPANEL)) {
                            String[] sharePanelArray = url.split("=");
                            if (sharePanelArray.length >= 2) {
                                String params = getParams(sharePanelArray);
                                interceptRequest = requestSharePanel(params);
                            }
                        } else if (url.startsWith(JSSDK_LOCATIONGETINFO)) {
                            jsSdkLocation.locationGetInfo();
                            interceptRequest = true;
                        } else if (url.startsWith(JSSDK_LOCATIONMAP)) {
                            String[] locationMapArray = url.split("=");
                            if (locationMapArray.length >= 2) {
                                String params = getParams(locationMapArray);
                                interceptRequest = requestLocationMap(params);
                            }
                        } else if (url.startsWith(JSSDK_DEVICEGETINFO)) {
                            jsSdkDevice.deviceGetInfo();
                            interceptRequest = true;
                        } else if (url.startsWith(JSSDK_NETWORKGETINFO)) {
                            jsSdkNetwork.networkGetInfo();
                            interceptRequest = true;
                        } else if (url.startsWith(JSSDK_QRCODESCAN)) {
                            jsSdkQrCode.qrcodeScan();
                            interceptRequest = true;
                        } else if (url.startsWith(JSSDK_PHOTOSELECT)) {
                            String[] photoSelectArray = url.split("=");
                            if (photoSelectArray.length >= 2) {
                                String params = getParams(photoSelectArray);
                                interceptRequest = requestPhotoSelect(params);
                            }
                        } else if (url.startsWith(JSSDK_PHOTOPREVIEW)) {
                            String[] photoPreviewArray = url.split("=");
                            if (photoPreviewArray.length >= 2) {
                                String params = getParams(photoPreviewArray);
                                interceptRequest = requestPhotoPreview(params);
                            }
                        } else if (url.startsWith(JSSDK_AUDIORECORD)) {
                            jsSdkAudio.audioRecord();
                            interceptRequest = true;
                        } else if (url.startsWith(JSSDK_VIDEOSELECT)) {
                            jsSdkVideo.videoSelect();
                            interceptRequest = true;
                        } else if (url.startsWith(JSSDK_SHAKEENABLE)) {
                            jsSdkShake.shakeEnable();
                            interceptRequest = true;
                        } else if (url.startsWith(JSSDK_TRANSSTATUSQUERY)) {
                            String[] transStatusQueryArray = url.split("=");
                            if (transStatusQueryArray.length >= 2) {
                                String params = getParams(transStatusQueryArray);
                                interceptRequest = requestTransStatusQuery(params);
                            }
                        }
                    }
                }
            }
        }
        return interceptRequest;
    }

    // Rejoins everything after the method name, restoring any '=' inside the params
    private String getParams(String[] array) {
        // Example: linkOpen={"url":"a.html?x=1"} splits into [linkOpen, {"url":"a.html?x, 1"}].
        // Index 0 is skipped, index 1 starts params and index 2 is appended after an '=', which
        // gives back {"url":"a.html?x=1"}.
        String params = array[1];
        for (int i = 0; i < array.length; i++) {
            if (i > 1) {
                params += "=" + array[i];
            }
        }
        return params;
    }

    /**
     * Needs a string url key. A missing key or unreadable JSON throws JSONException, which is
     * logged, and the method returns false.
     */
    private boolean requestLinkOpen(String params) {
        if (!StringUtils.isEmpty(params)) {
            try {
                JSONObject json = new JSONObject(params);
                String url = json.getString("url");
                jsSdkLink.linkOpen(url);
                return true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Only type is required; url, image, title and content default to empty strings. Example:
     * {"type":1,"title":"T"} calls sharePanel(1, "", "", "T", "").
     */
    private boolean requestSharePanel(String params) {
        if (!StringUtils.isEmpty(params)) {
            try {
                JSONObject json = new JSONObject(params);
                int type = json.getInt("type");
                String url = "";
                if (json.has("url")) {
                    url = json.getString("url");
                }
                String image = "";
                if (json.has("image")) {
                    image = json.getString("image");
                }
                String title = "";
                if (json.has("title")) {
                    title = json.getString("title");
                }
                String content = "";
                if (json.has("content")) {
                    content = json.getString("content");
                }
                jsSdkShare.sharePanel(type, url, image, title, content);
                return true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * All three keys are required. locationMap takes latitude before longitude, the reverse of the
     * order in which they are read here.
     */
    private boolean requestLocationMap(String params) {
        if (!StringUtils.isEmpty(params)) {
            try {
                JSONObject json = new JSONObject(params);
                double longitude = json.getDouble("longitude");
                double latitude = json.getDouble("latitude");
                String address = json.getString("address");
                jsSdkLocation.locationMap(latitude, longitude, address);
                return true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * max must be present and readable as an int; otherwise the command is not intercepted.
     */
    private boolean requestPhotoSelect(String params) {
        if (!StringUtils.isEmpty(params)) {
            try {
                JSONObject json = new JSONObject(params);
                int max = json.getInt("max");
                jsSdkPicture.photoSelect(max);
                return true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * imgs gives the list and id gives the index. Example: {"imgs":["a.jpg","b.jpg"],"id":1} calls
     * photoPreview([a.jpg, b.jpg], 1). id is read before the loop, so a missing id fails before
     * any image is copied.
     */
    private boolean requestPhotoPreview(String params) {
        if (!StringUtils.isEmpty(params)) {
            try {
                JSONObject json = new JSONObject(params);
                JSONArray array = json.getJSONArray("imgs");
                ArrayList<String> list = new ArrayList<String>();
                int currentIndex = json.getInt("id");
                for (int i = 0; i < array.length(); i++) {
                    String img = array.getString(i);
                    list.add(img);
                }
                jsSdkPicture.photoPreview(list, currentIndex);
                return true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * id is read as a string and passed on unchanged to the upload status query.
     */
    private boolean requestTransStatusQuery(String params) {
        if (!StringUtils.isEmpty(params)) {
            try {
                JSONObject json = new JSONObject(params);
                String id = json.getString("id");
                jsSdkUploadQuery.transStatusQuery(id);
                return true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public JsSdkAccount getJsSdkAccount() {
        return jsSdkAccount;
    }

    public JsSdkLink getJsSdkLink() {
        return jsSdkLink;
    }

    public JsSdkShare getJsSdkShare() {
        return jsSdkShare;
    }

    public JsSdkLocation getJsSdkLocation() {
        return jsSdkLocation;
    }

    public JsSdkDevice getJsSdkDevice() {
        return jsSdkDevice;
    }

    public JsSdkNetwork getJsSdkNetwork() {
        return jsSdkNetwork;
    }

    public JsSdkQrCode getJsSdkQrCode() {
        return jsSdkQrCode;
    }

    public JsSdkPicture getJsSdkPicture() {
        return jsSdkPicture;
    }

    public JsSdkAudio getJsSdkAudio() {
        return jsSdkAudio;
    }

    public JsSdkVideo getJsSdkVideo() {
        return jsSdkVideo;
    }

    public JsSdkShake getJsSdkShake() {
        return jsSdkShake;
    }

}
