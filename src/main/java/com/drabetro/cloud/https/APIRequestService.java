/*
 * Sends every server request through one send method, which adds fixed base parameters, a module
 * name and an MD5 signature, then turns the JSON answer into an entity or an error message. Each
 * public request method only picks the endpoint, GET or POST, the module key and its own
 * name-value pairs. It also supplies a Result that parses the module's data and calls the matching
 * listener method. Network errors, a false state and parse errors all reach the listener's
 * onFailure as text. The class keeps no per-request state, so one lazily created instance is
 * shared.
 */
package com.drabetro.cloud.https;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cmstopcloud.librarys.utils.AppUtil;
import com.cmstopcloud.librarys.utils.FastJsonTools;
import com.drabetro.cloud.entities.AccountEntity;
import com.drabetro.cloud.entities.BaseResultEntity;
import com.drabetro.cloud.entities.CityEntity;
import com.drabetro.cloud.entities.ConsultDetailEntity;
import com.drabetro.cloud.entities.DeptTypeEntity;
import com.drabetro.cloud.entities.EnterAppEntity;
import com.drabetro.cloud.entities.GalleryDeailEntity;
import com.drabetro.cloud.entities.ImportantNewsEntity;
import com.drabetro.cloud.entities.LiveNewsEntity;
import com.drabetro.cloud.entities.MenuListEntity;
import com.drabetro.cloud.entities.NewBrokeDetailItem;
import com.drabetro.cloud.entities.NewsBrokeItemEntity;
import com.drabetro.cloud.entities.NewsBrokeSettingItem;
import com.drabetro.cloud.entities.NewsDetailEntity;
import com.drabetro.cloud.entities.SocialLoginEntity;
import com.drabetro.cloud.entities.SplashMenuEntity;
import com.drabetro.cloud.entities.SplashStartEntity;
import com.drabetro.cloud.entities.TvLivesDetailEntity;
import com.drabetro.cloud.entities.TvLivesEntity;
import com.drabetro.cloud.entities.UpdateAppEntity;
import com.drabetro.cloud.entities.UploadQueryEntity;
import com.drabetro.cloud.entities.VerificationCodeEntity;
import com.drabetro.cloud.entities.WeatherEntity;
import com.drabetro.cloud.https.APIRequestListenerInterface.*;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.security.MessageDigest;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import cz.msebera.android.httpclient.Header;

/**
 * 接口请求。每个请求带上与 FileUploadClient 相同的基础参数、modules=名称:版本、sign 和 time，
 * 服务器回答 {"state":true,"data":{"名称":内容}} 或 {"state":false,"message":"..."}。
 * 回调在发起请求的线程(主线程)上执行；监听为 null 时不回调。
 */
public class APIRequestService {

    /**
     * 接口地址(APIConfig.API_BASE_URL 为空)：默认指向本机，测试时指向替身服务器。
     */
    public static String API_HOST = "http://127.0.0.1:8808";

    /**
     * Created on the first getInstance call and then shared; no field changes per request.
     */
    private static APIRequestService instance;

    /**
     * synchronized so that two threads calling for the first time at once cannot both create an
     * instance.
     */
    public static synchronized APIRequestService getInstance() {
        if (instance == null) {
            instance = new APIRequestService();
        }
        return instance;
    }

    public static String getApiUrl(String api) {
        return API_HOST + "/v2/" + api;
    }

    /**
     * 签名：参数按名称排序，拼成 key=value&...，接上 time，取 md5。
     */
    public static String getSignStr(Map<String, String> map, String time) {
        // Keys follow TreeMap's String order, so uppercase sorts before lowercase and "page"
        // before "pagesize". Example: {page=1, menuid=5} with time 1700 hashes the text
        // menuid=5&page=1&1700. send calls this before sign and time are added to the parameters,
        // so neither is part of the signed text.
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : new TreeMap<>(map).entrySet()) {
            sb.append(entry.getKey()).append("=").append(entry.getValue()).append("&");
        }
        sb.append(time);
        try {
            StringBuilder hex = new StringBuilder();
            // The text is hashed as UTF-8, so non-ASCII values such as Chinese titles are signed
            // by their UTF-8 bytes. %02x prints each byte, negative ones included, as two
            // lowercase hex digits, giving 32 characters.
            for (byte b : MessageDigest.getInstance("MD5").digest(sb.toString().getBytes("UTF-8"))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            // Checked exceptions from the digest lookup or the encoding are rethrown unchecked.
            // They therefore propagate out of send to the caller instead of reaching a listener.
            throw new RuntimeException(e);
        }
    }

    /*app启动*/
    public void requestStart(Context context, final StartRequestInterface listener) {
        // Every request method follows this pattern: an anonymous Result captures the listener and
        // forwards the parsed entity to its onSuccess.
        send(context, false, APIConfig.API_START, "start", listener, new Result<SplashStartEntity>(SplashStartEntity.class) {
            void onSuccess(SplashStartEntity entity) {
                listener.onSuccess(entity);
            }
        });
    }

    public void requestMenu(Context context, final MenuRequestInterface listener) {
        // No own pairs: only the base parameters and modules=menu:1 are sent and signed.
        send(context, false, APIConfig.API_MENU, "menu", listener, new Result<SplashMenuEntity>(SplashMenuEntity.class) {
            void onSuccess(SplashMenuEntity entity) {
                listener.onSuccess(entity);
            }
        });
    }

    /**
     * 栏目内容。page、size 为 -1 时取全部。
     */
    public AsyncHttpClient requestNewsListData(Context context, String catId, int page, int size, final NewsListRequestInterface listener) {
        // Returns the client so the caller can keep a handle on the request. page and size go out
        // as strings, so -1 is sent as "-1", and a null catId drops menuid altogether.
        return send(context, false, APIConfig.API_NEWS_LIST, "menudata", listener, new Result<MenuListEntity>(MenuListEntity.class) {
            void onSuccess(MenuListEntity entity) {
                listener.onSuccess(entity);
            }
        }, "menuid", catId, "page", String.valueOf(page), "pagesize", String.valueOf(size));
    }

    /*稿件详情：api 为 APIConfig 的 API_ARTICLE_DETAIL、API_LINK_DETAIL、API_VIDEO_DETAIL、API_SPECIAL_DETAIL*/
    public void requestNewsDetail(Context context, String api, String contentid, final NewsDatailRequestInterface listener) {
        // The api argument doubles as the module name, so the answer's data must be keyed by the
        // same string as the endpoint.
        send(context, false, api, api, listener, new Result<NewsDetailEntity>(NewsDetailEntity.class) {
            void onSuccess(NewsDetailEntity entity) {
                listener.onSuccess(entity);
            }
        }, "contentid", contentid);
    }

    public void requestGalleryDetail(Context context, String contentid, final GalleryRequestInterface listener) {
        send(context, false, APIConfig.API_GALLERY_DETAIL, "gallery", listener, new Result<GalleryDeailEntity>(GalleryDeailEntity.class) {
            void onSuccess(GalleryDeailEntity entity) {
                listener.onSuccess(entity);
            }
        }, "contentid", contentid);
    }

    public void requestLiveDetail(Context context, String contentid, final LiveNewsRequestInterface listener) {
        send(context, false, APIConfig.API_LIVE_DETAIL, "live", listener, new Result<LiveNewsEntity>(LiveNewsEntity.class) {
            void onSuccess(LiveNewsEntity entity) {
                listener.onSuccess(entity);
            }
        }, "contentid", contentid);
    }

    /*稿件点赞*/
    public void requestNewsDigg(Context context, String contentid, final DiggRequestInterface listener) {
        // POST, unlike the detail reads; the digg module's data is parsed into EnterAppEntity.
        send(context, true, APIConfig.API_NEWS_DIGG, "digg", listener, new Result<EnterAppEntity>(EnterAppEntity.class) {
            void onSuccess(EnterAppEntity entity) {
                listener.onSuccess(entity);
            }
        }, "contentid", contentid);
    }

    /*电视频道*/
    public void requestTvLives(Context context, final TvLivesRequestInterface listener, int page, int size) {
        // The listener comes before page and size here, unlike in most other methods.
        send(context, false, APIConfig.API_TvLives, "stream", listener, new Result<TvLivesEntity>(TvLivesEntity.class) {
            void onSuccess(TvLivesEntity entity) {
                listener.onSuccess(entity);
            }
        }, "page", String.valueOf(page), "pagesize", String.valueOf(size));
    }

    /*频道某天的节目单*/
    public AsyncHttpClient requestTvLiveDetail(Context context, final TvLivesDetailRequestInterface listener, int id, String date) {
        // Same endpoint as requestTvLives, but with module playlist, so the two are told apart by
        // modules=playlist:1.
        return send(context, false, APIConfig.API_TvLives, "playlist", listener, new Result<TvLivesDetailEntity>(TvLivesDetailEntity.class) {
            void onSuccess(TvLivesDetailEntity entity) {
                listener.onSuccess(entity);
            }
        }, "id", String.valueOf(id), "date", date);
    }

    /**
     * 天气：按城市代码，没有代码时按位置 "纬度:经度"。
     */
    public void requestWeather(Context context, String cityCode, String location, final WeatherRequestInterface listener) {
        // send drops null values: with cityCode null only location is sent, and with location null
        // only weatherid. Both go out when both are set.
        send(context, false, APIConfig.API_WEATHER, "weather", listener, new Result<WeatherEntity>(WeatherEntity.class) {
            void onSuccess(WeatherEntity entity) {
                listener.onSuccess(entity);
            }
        }, "weatherid", cityCode, "location", location);
    }

    public void requestCity(Context context, final CityRequestInterface listener) {
        send(context, false, APIConfig.API_CITY, "weathercity", listener, new Result<CityEntity>(CityEntity.class) {
            void onSuccess(CityEntity entity) {
                listener.onSuccess(entity);
            }
        });
    }

    /*重要通知*/
    public void requestImportantNews(Context context, int page, int size, final ImportantNewsRequestInterface listener) {
        send(context, false, APIConfig.API_IMPORTANT_NEWS_PUSH, "pushlog", listener, new Result<ImportantNewsEntity>(ImportantNewsEntity.class) {
            void onSuccess(ImportantNewsEntity entity) {
                listener.onSuccess(entity);
            }
        }, "page", String.valueOf(page), "pagesize", String.valueOf(size));
    }

    /*启动统计*/
    public void requestEnterApp(Context context, final DiggRequestInterface listener) {
        // Same listener type and EnterAppEntity as the digg requests, but sent to API_COUNT with
        // module enterapp and no own parameters.
        send(context, true, APIConfig.API_COUNT, "enterapp", listener, new Result<EnterAppEntity>(EnterAppEntity.class) {
            void onSuccess(EnterAppEntity entity) {
                listener.onSuccess(entity);
            }
        });
    }

    public void requestVersionUpdate(Context context, final UpdataRequestInterface listener) {
        // The listener receives the UpdateAppEntity as parsed; no comparison with the installed
        // version happens here.
        send(context, false, APIConfig.API_UPDATA, "update", listener, new Result<UpdateAppEntity>(UpdateAppEntity.class) {
            void onSuccess(UpdateAppEntity entity) {
                listener.onSuccess(entity);
            }
        });
    }

    /**
     * 快速登录：本机登录过的账号。
     */
    public void requestQuickLogin(Context context, final AccountRequestInterface listener) {
        // deviceid is read from AppUtil on each call and is the only own parameter.
        send(context, true, APIConfig.API_MEMBER, "quicklogin", listener, new Result<AccountEntity>(AccountEntity.class) {
            void onSuccess(AccountEntity entity) {
                listener.onSuccess(entity);
            }
        }, "deviceid", AppUtil.getDeviceId(context));
    }

    public void requestSocialLogin(Context context, String plat, String nickname, String openid, String token, String gender,
                                   String figureurl, String location_info, String refresh_token, String expires_in,
                                   final SocialLoginRequestInterface listener) {
        // send drops any of these values that is null; for example, a null refresh_token leaves
        // that parameter out of both the request and the signature.
        send(context, true, APIConfig.API_MEMBER, "sociallogin", listener, new Result<SocialLoginEntity>(SocialLoginEntity.class) {
            void onSuccess(SocialLoginEntity entity) {
                listener.onSuccess(entity);
            }
        }, "plat", plat, "nickname", nickname, "openid", openid, "token", token, "gender", gender, "figureurl", figureurl,
                "location_info", location_info, "refresh_token", refresh_token, "expires_in", expires_in,
                "deviceid", AppUtil.getDeviceId(context));
    }

    /**
     * 账号密码登录；plat、openid 不为 null 时同时把该第三方账号绑定到此账号。
     */
    public void requestLogin(Context context, String username, String password, String plat, String openid,
                             final AccountRequestInterface listener) {
        // POST, so the library puts username, password and the other parameters in the form body.
        // Null plat and openid are left out.
        send(context, true, APIConfig.API_MEMBER, "login", listener, new Result<AccountEntity>(AccountEntity.class) {
            void onSuccess(AccountEntity entity) {
                listener.onSuccess(entity);
            }
        }, "username", username, "password", password, "plat", plat, "openid", openid, "deviceid", AppUtil.getDeviceId(context));
    }

    /*注册新账号，并绑定第三方账号(plat、openid)*/
    public void requestRegist(Context context, String username, String password, String nickname, String plat, String openid,
                              String figureurl, String gender, final RegistRequestInterface listener) {
        send(context, true, APIConfig.API_MEMBER, "regist", listener, new Result<AccountEntity>(AccountEntity.class) {
            void onSuccess(AccountEntity entity) {
                listener.onSuccess(entity);
            }
        }, "username", username, "password", password, "nickname", nickname, "plat", plat, "openid", openid,
                "figureurl", figureurl, "gender", gender, "deviceid", AppUtil.getDeviceId(context));
    }

    /*把第三方账号绑定到本机快速登录的账号并登录*/
    public void requestQuickBound(Context context, String memberid, String plat, String openid, final AccountRequestInterface listener) {
        send(context, true, APIConfig.API_MEMBER, "quickbind", listener, new Result<AccountEntity>(AccountEntity.class) {
            void onSuccess(AccountEntity entity) {
                listener.onSuccess(entity);
            }
        }, "memberid", memberid, "plat", plat, "openid", openid, "deviceid", AppUtil.getDeviceId(context));
    }

    /*给手机号发验证码*/
    public void requestVerificationCode(Context context, String mobile, final VerificationCodeRequestInterface listener) {
        // Parsed into VerificationCodeEntity, which has no fields, so a success passes no data
        // beyond the fact of success.
        send(context, true, APIConfig.API_MEMBER, "sendcode", listener, new Result<VerificationCodeEntity>(VerificationCodeEntity.class) {
            void onSuccess(VerificationCodeEntity entity) {
                listener.onSuccess(entity);
            }
        }, "mobile", mobile);
    }

    /*凭验证码绑定手机号，回答绑定后的账号*/
    public void requestBoundMobile(Context context, String memberid, String mobile, String code, final AccountRequestInterface listener) {
        send(context, true, APIConfig.API_MEMBER, "bindmobile", listener, new Result<AccountEntity>(AccountEntity.class) {
            void onSuccess(AccountEntity entity) {
                listener.onSuccess(entity);
            }
        }, "memberid", memberid, "mobile", mobile, "code", code);
    }

    /**
     * 修改资料：key 为 gender 或 birthday，回答修改后的账号。
     */
    public void requestEditMember(Context context, String memberid, String key, String value, final AccountRequestInterface listener) {
        // key becomes the parameter name; for example, key birthday with value v adds birthday=v.
        // A key equal to a base name such as type would replace that base value, since own pairs
        // are put after the base ones.
        send(context, true, APIConfig.API_MEMBER, "editmember", listener, new Result<AccountEntity>(AccountEntity.class) {
            void onSuccess(AccountEntity entity) {
                listener.onSuccess(entity);
            }
        }, "memberid", memberid, key, value);
    }

    /*上传文件转码状态*/
    public void uploadQuery(Context context, String id, final UploadQueryInterface listener) {
        // GET with the single id pair; the state string arrives in UploadQueryEntity.
        send(context, false, APIConfig.API_UPLOADQUERY, "uploadquery", listener, new Result<UploadQueryEntity>(UploadQueryEntity.class) {
            void onSuccess(UploadQueryEntity entity) {
                listener.onSuccess(entity);
            }
        }, "id", id);
    }

    /*爆料*/
    public void requestBrokeSettingData(Context context, final NewsBrokeSettingItemListInterface listener) {
        send(context, false, APIConfig.API_REPORT, "reportsetting", listener, new Result<NewsBrokeSettingItem>(NewsBrokeSettingItem.class) {
            void onSuccess(NewsBrokeSettingItem entity) {
                listener.onSuccess(entity);
            }
        });
    }

    public void requestAllBrokeListData(Context context, int page, int size, NewsBrokeItemEntityListInterface listener) {
        // Passes memberid null, which send drops, so this list request carries no memberid at all.
        requestMyBrokeListData(context, page, size, null, listener);
    }

    public void requestMyBrokeListData(Context context, int page, int size, String memberid, final NewsBrokeItemEntityListInterface listener) {
        send(context, false, APIConfig.API_REPORT, "reportlist", listener, new Result<NewsBrokeItemEntity>(NewsBrokeItemEntity.class) {
            void onSuccess(NewsBrokeItemEntity entity) {
                listener.onSuccess(entity);
            }
        }, "page", String.valueOf(page), "pagesize", String.valueOf(size), "memberid", memberid);
    }

    public void requestBrokeDetailData(Context context, String reportid, final NewBrokeDetailItemListInterface listener) {
        send(context, false, APIConfig.API_REPORT, "reportdetail", listener, new Result<NewBrokeDetailItem>(NewBrokeDetailItem.class) {
            void onSuccess(NewBrokeDetailItem entity) {
                listener.onSuccess(entity);
            }
        }, "reportid", reportid);
    }

    public void requestBaoliaoDigg(Context context, String reportid, final DiggRequestInterface listener) {
        // Shares endpoint and module digg with requestNewsDigg; only the parameter name reportid,
        // instead of contentid, differs.
        send(context, true, APIConfig.API_NEWS_DIGG, "digg", listener, new Result<EnterAppEntity>(EnterAppEntity.class) {
            void onSuccess(EnterAppEntity entity) {
                listener.onSuccess(entity);
            }
        }, "reportid", reportid);
    }

    public void requestSendReport(Context context, String title, String content, String memberid, String address, String lng,
                                  String lat, String isPublic, String dataInfo, UploadFileInterface listener) {
        // Uses SendResult, so the listener gets the whole answer parsed as BaseResultEntity rather
        // than module data. The listener need not be final because it is passed to SendResult's
        // constructor.
        send(context, true, APIConfig.API_REPORT, "reportsend", listener, new SendResult(listener),
                "title", title, "content", content, "memberid", memberid, "address", address, "lng", lng, "lat", lat,
                "ispublic", isPublic, "datainfo", dataInfo);
    }

    /*问政*/
    public void requestConsultSettingData(Context context, final NewsBrokeSettingItemListInterface listener) {
        send(context, false, APIConfig.API_POLITICS, "politicssetting", listener, new Result<NewsBrokeSettingItem>(NewsBrokeSettingItem.class) {
            void onSuccess(NewsBrokeSettingItem entity) {
                listener.onSuccess(entity);
            }
        });
    }

    public void requestAllConsultListData(Context context, int page, int size, NewsBrokeItemEntityListInterface listener) {
        // Same as requestAllBrokeListData: the null memberid is dropped from the request.
        requestMyConsultListData(context, page, size, null, listener);
    }

    public void requestMyConsultListData(Context context, int page, int size, String memberid, final NewsBrokeItemEntityListInterface listener) {
        send(context, false, APIConfig.API_POLITICS, "politicslist", listener, new Result<NewsBrokeItemEntity>(NewsBrokeItemEntity.class) {
            void onSuccess(NewsBrokeItemEntity entity) {
                listener.onSuccess(entity);
            }
        }, "page", String.valueOf(page), "pagesize", String.valueOf(size), "memberid", memberid);
    }

    public AsyncHttpClient requestConsultDepatrment(Context context, final DepartmentRequestInterface listener) {
        // The class is null because parse is overridden: the module's data is a JSON array, read
        // with JSON.parseArray into a list of DeptTypeEntity.
        return send(context, false, APIConfig.API_POLITICS, "department", listener, new Result<List<DeptTypeEntity>>(null) {
            List<DeptTypeEntity> parse(String data, String body) {
                return JSON.parseArray(data, DeptTypeEntity.class);
            }

            void onSuccess(List<DeptTypeEntity> list) {
                listener.onSuccess(list);
            }
        });
    }

    public void requestSendConsult(Context context, String title, String content, String memberid, String typeCid, String department,
                                   String isPublic, String dataInfo, UploadFileInterface listener) {
        // Same flow as requestSendReport, but typeCid and department go out as typeid and deptid.
        send(context, true, APIConfig.API_POLITICS, "politicssend", listener, new SendResult(listener),
                "title", title, "content", content, "memberid", memberid, "typeid", typeCid, "deptid", department,
                "ispublic", isPublic, "datainfo", dataInfo);
    }

    public void requestConsultDetail(Context context, String cid, final ConsultDetailItemListInterface listener) {
        send(context, false, APIConfig.API_POLITICS, "politicsdetail", listener, new Result<ConsultDetailEntity>(ConsultDetailEntity.class) {
            void onSuccess(ConsultDetailEntity entity) {
                listener.onSuccess(entity);
            }
        }, "cid", cid);
    }

    /*提问人关闭问政*/
    public void requestCloseConsult(Context context, String cid, String memberid, final BaseResultRequestInterface listener) {
        // Parses BaseResultEntity from the politicsclose module's data through the default parse,
        // unlike SendResult, which reads the whole body.
        send(context, true, APIConfig.API_POLITICS, "politicsclose", listener, new Result<BaseResultEntity>(BaseResultEntity.class) {
            void onSuccess(BaseResultEntity entity) {
                listener.onSuccess(entity);
            }
        }, "cid", cid, "memberid", memberid);
    }

    /**
     * 把回答中本模块的 data 解析成回调要的实体。
     */
    private abstract static class Result<T> {
        /**
         * Target class for the default parse; it may be null when a subclass overrides parse.
         */
        private final Class<T> cls;

        Result(Class<T> cls) {
            this.cls = cls;
        }

        /**
         * data is the JSON text of the module's value, or null when the answer has no data object.
         * body is the whole answer, for subclasses that need it. Anything thrown here becomes an
         * onFailure call.
         */
        T parse(String data, String body) throws Exception {
            return FastJsonTools.createJsonBean(data, cls);
        }

        /**
         * Runs only after parse has succeeded, outside send's try block.
         */
        abstract void onSuccess(T entity);
    }

    /*发送类请求回调整个回答*/
    private static class SendResult extends Result<BaseResultEntity> {
        private final UploadFileInterface listener;

        SendResult(UploadFileInterface listener) {
            super(BaseResultEntity.class);
            this.listener = listener;
        }

        /**
         * Ignores data and parses the full body, so the entity sees top-level fields such as state
         * and message.
         */
        BaseResultEntity parse(String data, String body) throws Exception {
            return FastJsonTools.createJsonBean(body, BaseResultEntity.class);
        }

        void onSuccess(BaseResultEntity entity) {
            listener.onSuccess(entity);
        }
    }

    /**
     * 发请求。pairs 为请求自己的参数(名, 值, ...)，值为 null 的不发。
     */
    private <T> AsyncHttpClient send(Context context, boolean isPost, String api, final String module,
                                     final RequestFailureListenerInterface listener, final Result<T> result, String... pairs) {
        // Base parameters go in first, so own pairs with the same name replace them; every value
        // in this map is signed.
        HashMap<String, String> map = new HashMap<>();
        map.put("siteid", "10070");
        map.put("clientid", "1");
        map.put("ip", AppUtil.getLocalIP());
        map.put("system_name", "1.0.0");
        map.put("type", "android");
        map.put("modules", module + ":1");
        // Walks pairs two at a time, and a trailing name without a value fails the i + 1 < length
        // test and is skipped. Example: ("page", "1", "memberid", null) adds only page=1.
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            if (pairs[i + 1] != null) {
                map.put(pairs[i], pairs[i + 1]);
            }
        }
        // The millisecond time is both signed and sent, so the server can rebuild the signed text
        // with the same value.
        String time = String.valueOf(System.currentTimeMillis());
        RequestParams params = new RequestParams(map);
        params.put("sign", getSignStr(map, time));
        params.put("time", time);
        TextHttpResponseHandler handler = new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String body) {
                // With no listener the answer is ignored entirely, which also keeps the anonymous
                // Result classes from calling a null listener.
                if (listener == null) return;
                T entity;
                try {
                    JSONObject json = JSON.parseObject(body);
                    // A missing state reads as false, so such an answer counts as a failure, and
                    // message may then be null.
                    if (!json.getBooleanValue("state")) {
                        listener.onFailure(json.getString("message"));
                        return;
                    }
                    JSONObject data = json.getJSONObject("data");
                    // Takes data[module] and serialises it again. For example, with module start,
                    // the body {"state":true,"data":{"start":{...}}} passes the text of {...} to
                    // parse.
                    entity = result.parse(data == null ? null : JSON.toJSONString(data.get(module)), body);
                } catch (Exception e) {
                    // Malformed JSON and parse errors report the exception's text to onFailure.
                    listener.onFailure(String.valueOf(e));
                    return;
                }
                // Kept outside the try, so an exception thrown by the listener's onSuccess is not
                // turned into an onFailure call.
                result.onSuccess(entity);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String body, Throwable throwable) {
                // Network errors and non-success status answers end here. The throwable's text is
                // passed on, or "null" if there is none.
                if (listener != null) listener.onFailure(String.valueOf(throwable));
            }
        };
        // A new client is made for each request and returned, so a caller can keep a handle on it.
        AsyncHttpClient client = new AsyncHttpClient();
        if (isPost) {
            // For POST the library sends the parameters as the form body; for GET it appends them
            // to the url.
            client.post(context, getApiUrl(api), params, handler);
        } else {
            client.get(context, getApiUrl(api), params, handler);
        }
        return client;
    }
}
