/*
 * Groups the callback interfaces that request code calls back with parsed server results. Every
 * nested interface except the base extends RequestFailureListenerInterface, so each callback has
 * an inherited onFailure(String) plus one typed onSuccess. Because each has two abstract methods,
 * none is a functional interface, and callers must supply anonymous classes or named
 * implementations rather than lambdas. The outer class declares nothing else and serves only as a
 * namespace for these types.
 */
package com.drabetro.cloud.https;

import com.drabetro.cloud.entities.AccountEntity;
import com.drabetro.cloud.entities.AdEntity;
import com.drabetro.cloud.entities.BaseMemberEntity;
import com.drabetro.cloud.entities.BaseResultEntity;
import com.drabetro.cloud.entities.CityEntity;
import com.drabetro.cloud.entities.ConsultDetailEntity;
import com.drabetro.cloud.entities.DeptTypeEntity;
import com.drabetro.cloud.entities.EnterAppEntity;
import com.drabetro.cloud.entities.FindPasswordEntity;
import com.drabetro.cloud.entities.GalleryDeailEntity;
import com.drabetro.cloud.entities.ImportantNewsEntity;
import com.drabetro.cloud.entities.LiveNewsEntity;
import com.drabetro.cloud.entities.LocationEntity;
import com.drabetro.cloud.entities.MenuListEntity;
import com.drabetro.cloud.entities.NewBrokeDetailItem;
import com.drabetro.cloud.entities.NewsBrokeItemEntity;
import com.drabetro.cloud.entities.NewsBrokeSettingItem;
import com.drabetro.cloud.entities.NewsDetailEntity;
import com.drabetro.cloud.entities.NewsItemEntity;
import com.drabetro.cloud.entities.SocialLoginEntity;
import com.drabetro.cloud.entities.SplashMenuEntity;
import com.drabetro.cloud.entities.SplashStartEntity;
import com.drabetro.cloud.entities.TvLivesDetailEntity;
import com.drabetro.cloud.entities.TvLivesEntity;
import com.drabetro.cloud.entities.UpdateAppEntity;
import com.drabetro.cloud.entities.UploadQueryEntity;
import com.drabetro.cloud.entities.VerificationCodeEntity;
import com.drabetro.cloud.entities.WeatherEntity;

import java.util.List;

/**
 * No fields, constructors or methods; callers refer to the nested types as
 * APIRequestListenerInterface.Name.
 */
public class APIRequestListenerInterface {

    /**
     * Shared failure half of every listener below: it receives only a message string, so a caller
     * gets no exception object or status code to inspect.
     */
    public static interface RequestFailureListenerInterface {
        void onFailure(String msg);
    }

    /**
     * Menu and start callbacks differ only in payload type, SplashMenuEntity versus
     * SplashStartEntity.
     */
    public static interface MenuRequestInterface extends RequestFailureListenerInterface {
        void onSuccess(SplashMenuEntity menu);
    }

    public static interface StartRequestInterface extends RequestFailureListenerInterface {
        void onSuccess(SplashStartEntity start);
    }

    public static interface NewsListRequestInterface extends RequestFailureListenerInterface {
        void onSuccess(MenuListEntity menuList);
    }

    public static interface NewsDatailRequestInterface extends RequestFailureListenerInterface {
        void onSuccess(NewsDetailEntity news);
    }

    public static interface GalleryRequestInterface extends RequestFailureListenerInterface {
        void onSuccess(GalleryDeailEntity gallery);
    }

    public static interface LiveNewsRequestInterface extends RequestFailureListenerInterface {
        void onSuccess(LiveNewsEntity liveNews);
    }

    /**
     * Search delivers a single NewsItemEntity rather than a List, unlike the location and
     * department callbacks, which receive lists.
     */
    public static interface SearchRequestInterface extends RequestFailureListenerInterface {
        void onSuccess(NewsItemEntity news);
    }

    /**
     * One of two interfaces here whose success payload is a java.util.List; the other is
     * DepartmentRequestInterface.
     */
    public static interface LocationRequestInterface extends RequestFailureListenerInterface {
        void onSuccess(List<LocationEntity> locations);
    }

    public static interface BaseMemberRequestInterface extends RequestFailureListenerInterface {
        void onSuccess(BaseMemberEntity member);
    }

    public static interface VerificationCodeRequestInterface extends RequestFailureListenerInterface {
        void onSuccess(VerificationCodeEntity verificationCode);
    }

    /**
     * RegistRequestInterface and AccountRequestInterface have identical signatures, yet Java
     * interfaces are nominal, so an implementation of one cannot be passed where the other is
     * expected.
     */
    public static interface RegistRequestInterface extends RequestFailureListenerInterface {
        void onSuccess(AccountEntity account);
    }

    public static interface AccountRequestInterface extends RequestFailureListenerInterface {
        void onSuccess(AccountEntity account);
    }

    public static interface SocialLoginRequestInterface extends RequestFailureListenerInterface {
        void onSuccess(SocialLoginEntity socialLogin);
    }

    public static interface AdRequestInterface extends RequestFailureListenerInterface {
        void onSuccess(AdEntity ad);
    }

    public static interface ImportantNewsRequestInterface extends RequestFailureListenerInterface {
        void onSuccess(ImportantNewsEntity importantNews);
    }
    public static interface FindPasswordRequestInterface extends RequestFailureListenerInterface {
        void onSuccess(FindPasswordEntity findPassword);
    }

    public static interface WeatherRequestInterface extends RequestFailureListenerInterface {
        void onSuccess(WeatherEntity weather);
    }

    /**
     * BaseResultRequestInterface, FeedBackRequestInterface, LiveZanOrShareRequestInterface and
     * UploadFileInterface all take a BaseResultEntity; which one applies depends only on the type
     * a request method declares.
     */
    public static interface BaseResultRequestInterface extends RequestFailureListenerInterface {
        void onSuccess(BaseResultEntity baseResult);
    }

    public static interface UpdataRequestInterface extends RequestFailureListenerInterface {
        void onSuccess(UpdateAppEntity updateApp);
    }

    public static interface FeedBackRequestInterface extends RequestFailureListenerInterface {
        void onSuccess(BaseResultEntity baseResult);
    }

    public static interface CityRequestInterface extends RequestFailureListenerInterface {
        void onSuccess(CityEntity result);
    }

    /**
     * The payload is EnterAppEntity, the same type named by its import, so changing that entity
     * also changes what this callback receives.
     */
    public static interface DiggRequestInterface extends RequestFailureListenerInterface {
        void onSuccess(EnterAppEntity enterApp);
    }

    public static interface LiveZanOrShareRequestInterface extends RequestFailureListenerInterface {
        void onSuccess(BaseResultEntity baseResultEntity);
    }

    /**
     * The list and detail callbacks for streams are separate types, with TvLivesEntity and
     * TvLivesDetailEntity payloads respectively.
     */
    public static interface TvLivesRequestInterface extends RequestFailureListenerInterface {
        void onSuccess(TvLivesEntity tvLivesEntity);
    }

    public static interface TvLivesDetailRequestInterface extends RequestFailureListenerInterface {
        void onSuccess(TvLivesDetailEntity tvLivesDetailEntity);
    }

    public static interface UploadFileInterface extends RequestFailureListenerInterface {
        void onSuccess(BaseResultEntity baseResultEntity);
    }

    public static interface UploadQueryInterface extends RequestFailureListenerInterface {
        void onSuccess(UploadQueryEntity queryEntity);
    }

    /**
     * Receives the whole department list at once as List<DeptTypeEntity>.
     */
    public static interface DepartmentRequestInterface extends RequestFailureListenerInterface {
        void onSuccess(List<DeptTypeEntity> deptTypeEntityList);
    }
    /**
     * Despite the ListInterface suffix, onSuccess takes a single ConsultDetailEntity, not a List.
     */
    public static interface ConsultDetailItemListInterface extends RequestFailureListenerInterface {
        void onSuccess(ConsultDetailEntity consulList);
    }

    public static interface NewsBrokeSettingItemListInterface extends RequestFailureListenerInterface {
        void onSuccess(NewsBrokeSettingItem setting);
    }

    /**
     * Also a single object despite the name: one NewsBrokeItemEntity, passed as reportlist.
     */
    public static interface NewsBrokeItemEntityListInterface extends RequestFailureListenerInterface {
        void onSuccess(NewsBrokeItemEntity reportlist);
    }

    public static interface NewBrokeDetailItemListInterface extends RequestFailureListenerInterface {
        void onSuccess(NewBrokeDetailItem reportDetail);
    }
}
