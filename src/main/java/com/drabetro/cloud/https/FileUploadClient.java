/*
 * Uploads local files as multipart POST requests through xUtils HttpUtils, either as a member
 * avatar or as a generic file. Each method first fills the same fixed query parameters via
 * setBaseParams and then adds a modules selector. It signs the query parameters gathered so far
 * together with the current time, then appends sign and time and attaches the file as a body part.
 * The response JSON is parsed into BaseResultEntity, and the data field named after the module is
 * parsed again into ThumbEntity or FileEntity before it reaches the caller. Every failure path
 * ends in a bare onFail.
 */
package com.drabetro.cloud.https;

import com.drabetro.cloud.entities.BaseResultEntity;
import com.drabetro.cloud.entities.FileEntity;
import com.drabetro.cloud.entities.ThumbEntity;
import com.cmstopcloud.librarys.utils.AppUtil;
import com.cmstopcloud.librarys.utils.FastJsonTools;
import com.xutils.HttpUtils;
import com.xutils.exception.HttpException;
import com.xutils.http.RequestParams;
import com.xutils.http.ResponseInfo;
import com.xutils.http.callback.RequestCallBack;
import com.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.HashMap;

public class FileUploadClient {
    /**
     * thumb is a local file path; it is uploaded and also echoed back in each progress callback so
     * the caller can match progress to the file.
     */
    public static void uploadAccountThumb(final String memberid, final String thumb, final RequestThumbUploadCallBack callBack) {
        RequestParams params = new RequestParams();
        setBaseParams(params);
        params.addQueryStringParameter("modules", "editthumb:1");
        // One time value feeds both the signature and the time parameter; reading the clock twice
        // could make them disagree.
        long time = System.currentTimeMillis();
        // The new HashMap is a copy, so memberid joins the signed values without becoming a query
        // parameter; it travels only in the body, yet the sign still covers it.
        HashMap<String, String> signMap = new HashMap<>(params.getSignMap());
        signMap.put("memberid", memberid);
        // The sign is built from the map as it stands here, before sign and time are added as
        // parameters themselves.
        params.addQueryStringParameter("sign", APIRequestService.getSignStr(signMap, time + ""));
        params.addQueryStringParameter("time", time + "");
        params.addBodyParameter("thumb", new File(thumb));
        params.addBodyParameter("memberid", memberid);
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST,
                APIRequestService.getApiUrl(APIConfig.API_MEMBER),
                params,
                new RequestCallBack<String>() {

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {
                        super.onLoading(total, current, isUploading);
                        if (callBack != null)
                            callBack.onLoading(total, current, isUploading, thumb);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            // If the result is not valid JSON or parses to null, the exception
                            // thrown here or on entity.isState() is caught below and turns into
                            // onFail.
                            BaseResultEntity entity = FastJsonTools.createJsonBean(responseInfo.result, BaseResultEntity.class);
                            // Success needs all three: state true, data present and an editthumb
                            // field; any missing piece falls through to onFail.
                            if (entity.isState() && entity.getData() != null && entity.getData().getEditthumb() != null) {
                                if (callBack != null) {
                                    callBack.onSuccess(FastJsonTools.createJsonBean(entity.getData().getEditthumb(), ThumbEntity.class));
                                }
                                // The return skips the onFail call below; without it a successful
                                // upload would also report failure. An exception thrown by the
                                // caller's onSuccess is caught by the same block and still leads
                                // to onFail.
                                return;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (callBack != null) {
                            callBack.onFail();
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        if (callBack != null) {
                            callBack.onFail();
                        }
                    }
                });

    }

    /**
     * 上传jssdk 文件
     *
     * @param type           文件类型
     * @param fileIdentifier 文件名
     * @param path           文件路径
     * @param callBack       回调
     */
    public static void uploadJsSdkFile(String type, String fileIdentifier, final String path, boolean isBroke, final RequestFileUploadCallBack callBack, int common) {
        RequestParams params = new RequestParams();
        setBaseParams(params);
        params.addQueryStringParameter("modules", "common" + ":" + common);
        // Without braces only the next line is conditional: appid is added just when isBroke is
        // true, before signing, so it is covered by the sign.
        if(isBroke)
        params.addQueryStringParameter("appid", "210");

        // type and fileIdentifier travel as query parameters, so they are part of the signed
        // values, unlike the file itself.
        params.addQueryStringParameter("file_type", type);
        params.addQueryStringParameter("file_identifier", fileIdentifier);
        long time = System.currentTimeMillis();
        params.addQueryStringParameter("sign", APIRequestService.getSignStr(params.getSignMap(), time + ""));
        params.addQueryStringParameter("time", time + "");
        params.addBodyParameter("file", new File(path));
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST,
                APIRequestService.getApiUrl(APIConfig.API_JSSDK_UPLOAD),
                params,
                new RequestCallBack<String>() {

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {
                        super.onLoading(total, current, isUploading);
                        if (callBack != null)
                            callBack.onLoading(total, current, isUploading, path);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            BaseResultEntity entity = FastJsonTools.createJsonBean(responseInfo.result, BaseResultEntity.class);
                            // Reads getCommon to match the common module requested above; renaming
                            // the module means changing this accessor as well.
                            if (entity.isState() && entity.getData() != null && entity.getData().getCommon() != null) {
                                FileEntity fileEntity = FastJsonTools.createJsonBean(entity.getData().getCommon(), FileEntity.class);
                                if (callBack != null) {
                                    callBack.onSuccess(fileEntity);
                                }
                                return;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (callBack != null) {
                            callBack.onFail();
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        if (callBack != null) {
                            callBack.onFail();
                        }
                    }
                });

    }

    /**
     * Progress, success and failure callbacks for uploadJsSdkFile; onLoading carries the path
     * given by the caller.
     */
    public interface RequestFileUploadCallBack {
        void onLoading(long total, long current, boolean isUploading, String path);

        void onSuccess(FileEntity fileEntity);

        void onFail();
    }

    public interface RequestThumbUploadCallBack {
        void onLoading(long total, long current, boolean isUploading, String path);

        void onSuccess(ThumbEntity fileEntity);

        void onFail();
    }

    /**
     * Must run before the sign map is read, so these fixed values and the local IP are included in
     * the signature.
     */
    private static void setBaseParams(RequestParams params) {
        params.addQueryStringParameter("siteid", "10070");
        params.addQueryStringParameter("clientid", "1");
        params.addQueryStringParameter("ip", AppUtil.getLocalIP());
        params.addQueryStringParameter("system_name", "1.0.0");
        params.addQueryStringParameter("type", "android");
    }

}
