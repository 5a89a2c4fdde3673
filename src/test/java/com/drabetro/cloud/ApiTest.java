package com.drabetro.cloud;

import android.app.Application;

import com.drabetro.cloud.entities.*;
import com.drabetro.cloud.https.APIRequestListenerInterface.*;
import com.drabetro.cloud.https.APIRequestService;
import com.drabetro.cloud.https.FileUploadClient;
import com.drabetro.cloud.support.AppTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.*;

/** Each request method the app calls, against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ApiTest extends AppTestBase {
    /**
     * Every request below uses the application context.
     */
    private final Application ctx = RuntimeEnvironment.getApplication();
    /**
     * One shared service instance serves all tests.
     */
    private final APIRequestService api = APIRequestService.getInstance();

    /** A listener of any callback type that keeps what onSuccess or onFailure got. */
    static class Answer<T> implements InvocationHandler {
        Object value;
        String failure;
        /**
         * Set by either callback; get() and waitFor poll it.
         */
        boolean done;
        final T listener;

        @SuppressWarnings("unchecked")
        Answer(Class<T> type) {
            // The proxy implements only the given interface, and every call on it goes through
            // invoke.
            listener = (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, this);
        }

        public Object invoke(Object proxy, Method m, Object[] args) {
            if (m.getName().equals("onSuccess")) value = args[0];
            else if (m.getName().equals("onFailure")) failure = (String) args[0];
            else return null;
            done = true;
            return null;
        }

        @SuppressWarnings("unchecked")
        <E> E get() {
            waitFor("an answer", new Callable<Boolean>() {
                public Boolean call() { return done; }
            });
            // A failure fails the test, and the server's message appears in the assertion text.
            assertNull("failed: " + failure, failure);
            return (E) value;
        }
    }

    /**
     * A helper so the type argument is inferred from the class literal.
     */
    static <T> Answer<T> answer(Class<T> type) {
        return new Answer<T>(type);
    }

    @Test
    public void startNewsTvWeatherRequestsFillTheirEntities() {
        Answer<StartRequestInterface> start = answer(StartRequestInterface.class);
        api.requestStart(ctx, start.listener);
        // Here E is inferred from the variable being assigned.
        SplashStartEntity startEntity = start.get();
        assertNotNull(startEntity.getDisplay().getLayout().getModel());
        assertFalse(startEntity.getConfig().getGlobal().getKit().isEmpty());

        Answer<MenuRequestInterface> menu = answer(MenuRequestInterface.class);
        api.requestMenu(ctx, menu.listener);
        List<MenuEntity> menus = menu.<SplashMenuEntity>get().getMenu();
        assertTrue(menus.size() > 3);
        for (MenuEntity m : menus) assertNotNull("every menu has a type", m.getType());

        // The channel id is the first child of the first menu.
        String channel = String.valueOf(menus.get(0).getChilds().get(0).getMenuid());
        Answer<NewsListRequestInterface> page1 = answer(NewsListRequestInterface.class);
        api.requestNewsListData(ctx, channel, 1, 10, page1.listener);
        MenuListEntity first = page1.get();
        assertEquals(10, first.getList().getLists().size());
        // A full first page of 10 must say there is a next page.
        assertTrue(first.getList().isNextpage());
        assertFalse(first.getSlide().getLists().isEmpty());
        Answer<NewsListRequestInterface> page2 = answer(NewsListRequestInterface.class);
        api.requestNewsListData(ctx, channel, 2, 10, page2.listener);
        MenuListEntity second = page2.get();
        // Page 2 must start with a different item than page 1, so paging really moves on.
        assertNotEquals(first.getList().getLists().get(0).getContentid(), second.getList().getLists().get(0).getContentid());

        Answer<TvLivesRequestInterface> tv = answer(TvLivesRequestInterface.class);
        api.requestTvLives(ctx, tv.listener, 0, 20);
        TvLivesEntity.TvLiveItem channelItem = tv.<TvLivesEntity>get().getList().get(0);
        Answer<TvLivesDetailRequestInterface> schedule = answer(TvLivesDetailRequestInterface.class);
        // The channel's date list is indexed by current_date, which selects that day's schedule.
        api.requestTvLiveDetail(ctx, schedule.listener, channelItem.getId(), channelItem.getDate().get(channelItem.getCurrent_date()));
        assertFalse(schedule.<TvLivesDetailEntity>get().getList().isEmpty());

        Answer<CityRequestInterface> city = answer(CityRequestInterface.class);
        api.requestCity(ctx, city.listener);
        // The second city of the first group.
        CityEntity.CityGroup.City c = city.<CityEntity>get().getList().get(0).getCitys().get(1);
        Answer<WeatherRequestInterface> weather = answer(WeatherRequestInterface.class);
        api.requestWeather(ctx, c.getWeatherid(), null, weather.listener);
        assertEquals(c.getName(), weather.<WeatherEntity>get().getWeather().getCity());

        Answer<ImportantNewsRequestInterface> important = answer(ImportantNewsRequestInterface.class);
        api.requestImportantNews(ctx, 1, 20, important.listener);
        assertFalse(important.<ImportantNewsEntity>get().getList().isEmpty());
        Answer<UpdataRequestInterface> update = answer(UpdataRequestInterface.class);
        api.requestVersionUpdate(ctx, update.listener);
        assertNotNull(update.<UpdateAppEntity>get().getUrl());
        // A null listener: this call is only checked for not throwing.
        api.requestEnterApp(ctx, null);
    }

    @Test
    public void newsTipAndConsultRequestsSendAndList() {
        Answer<NewsBrokeSettingItemListInterface> setting = answer(NewsBrokeSettingItemListInterface.class);
        api.requestBrokeSettingData(ctx, setting.listener);
        assertNotNull(setting.<NewsBrokeSettingItem>get().getPhone());
        Answer<UploadFileInterface> sent = answer(UploadFileInterface.class);
        api.requestSendReport(ctx, "桥面破损", "龙凤大桥桥面有坑", "1", "恩施市", "109.48", "30.27", "1", "[]", sent.listener);
        assertTrue(sent.<BaseResultEntity>get().isState());
        Answer<NewsBrokeItemEntityListInterface> all = answer(NewsBrokeItemEntityListInterface.class);
        api.requestAllBrokeListData(ctx, 1, 20, all.listener);
        // The report sent above must come first in the list, newest first.
        NewBrokeItem newest = all.<NewsBrokeItemEntity>get().getList().get(0);
        assertEquals("桥面破损", newest.getTitle());
        Answer<NewsBrokeItemEntityListInterface> mine = answer(NewsBrokeItemEntityListInterface.class);
        api.requestMyBrokeListData(ctx, 1, 20, "1", mine.listener);
        assertEquals("桥面破损", mine.<NewsBrokeItemEntity>get().getList().get(0).getTitle());
        Answer<NewBrokeDetailItemListInterface> detail = answer(NewBrokeDetailItemListInterface.class);
        api.requestBrokeDetailData(ctx, newest.getReportid(), detail.listener);
        assertEquals("龙凤大桥桥面有坑", detail.<NewBrokeDetailItem>get().getDatainfo().getText());
        Answer<DiggRequestInterface> digg = answer(DiggRequestInterface.class);
        api.requestBaoliaoDigg(ctx, newest.getReportid(), digg.listener);
        // Only checks that the digg request does not fail.
        digg.get();

        Answer<NewsBrokeSettingItemListInterface> consultSetting = answer(NewsBrokeSettingItemListInterface.class);
        api.requestConsultSettingData(ctx, consultSetting.listener);
        consultSetting.get();
        Answer<DepartmentRequestInterface> depts = answer(DepartmentRequestInterface.class);
        api.requestConsultDepatrment(ctx, depts.listener);
        // This request's answer is a plain list, not a wrapper entity.
        DeptTypeEntity dept = depts.<List<DeptTypeEntity>>get().get(0);
        Answer<UploadFileInterface> asked = answer(UploadFileInterface.class);
        api.requestSendConsult(ctx, "路灯不亮", "施州大道路灯不亮", "1", "1", dept.getCid(), "1", "[]", asked.listener);
        assertTrue(asked.<BaseResultEntity>get().isState());
        Answer<NewsBrokeItemEntityListInterface> consults = answer(NewsBrokeItemEntityListInterface.class);
        api.requestAllConsultListData(ctx, 1, 20, consults.listener);
        assertEquals("路灯不亮", firstTitle(consults.<NewsBrokeItemEntity>get()));
        Answer<NewsBrokeItemEntityListInterface> myConsults = answer(NewsBrokeItemEntityListInterface.class);
        api.requestMyConsultListData(ctx, 1, 20, "1", myConsults.listener);
        assertEquals("路灯不亮", firstTitle(myConsults.<NewsBrokeItemEntity>get()));
    }

    private static String firstTitle(NewsBrokeItemEntity entity) {
        // Consult lists may put their items under list or under data; list is used when it is not
        // null.
        List<NewBrokeItem> list = entity.getList() != null ? entity.getList() : entity.getData();
        return list.get(0).getTitle();
    }

    @Test
    public void memberRequestsAndServerFailure() {
        Answer<SocialLoginRequestInterface> social = answer(SocialLoginRequestInterface.class);
        api.requestSocialLogin(ctx, "qq", "山城网友", "openid-1", "token", "男", null, "恩施", null, "2030-01-01 00:00:00", social.listener);
        assertNotNull(social.<SocialLoginEntity>get().getMessage());

        // a detail the server doesn't have: state false, and onFailure gets the server's message
        Answer<NewBrokeDetailItemListInterface> missing = answer(NewBrokeDetailItemListInterface.class);
        api.requestBrokeDetailData(ctx, "no-such-tip", missing.listener);
        // Waits on done directly, because get() would fail the test on the failure this case
        // expects.
        waitFor("the failure", () -> missing.done);
        assertNull(missing.value);
        assertNotNull(missing.failure);
        // The failure text is the server's message, not an exception's text.
        assertFalse(missing.failure.contains("Exception"));
    }

    @Test
    public void uploadedFileIsServedAtItsUrl() throws Exception {
        File file = new File(ctx.getCacheDir(), "clip.txt");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("录音内容".getBytes("UTF-8"));
        }
        // An array so the anonymous callback can store its result; it ends up holding either a
        // FileEntity or the string "fail".
        final Object[] result = new Object[1];
        FileUploadClient.uploadJsSdkFile("audio", "clip.txt", file.getPath(), false, new FileUploadClient.RequestFileUploadCallBack() {
            public void onLoading(long total, long current, boolean isUploading, String path) { }
            public void onSuccess(FileEntity fileEntity) { result[0] = fileEntity; }
            public void onFail() { result[0] = "fail"; }
        }, 1);
        waitFor("the upload", () -> result[0] != null);
        // If onFail ran, this cast throws, which is how a failed upload fails the test.
        FileEntity uploaded = (FileEntity) result[0];
        // Reads the file back from its returned URL; the bytes must decode to the same text that
        // was written.
        try (InputStream in = new URL(uploaded.getUrl()).openStream()) {
            assertEquals("录音内容", new String(in.readAllBytes(), "UTF-8"));
        }
        Answer<UploadQueryInterface> query = answer(UploadQueryInterface.class);
        api.uploadQuery(ctx, uploaded.getId(), query.listener);
        // The upload can also be looked up by its id.
        assertNotNull(query.<UploadQueryEntity>get().getState());
    }
}
