/*
 * Declares Retrofit GET endpoints, each returning an RxJava Observable of the parsed body. Three
 * banner queries map to BannerPicBean and one update-record query maps to UpdateInfoBean. Each
 * annotated parameter becomes a query parameter under its given key, and the paths resolve against
 * the Retrofit instance's base URL.
 */
package com.veldevel.sanlink.entity;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ServerAPi {

    @GET("sanbo_market_banner1.php")
    Observable<BannerPicBean> getBannerPicInfo(@Query("did") int did, @Query("devtype") String devtype, @Query("token")
            String token, @Query("account") String account, @Query("type") String type, @Query("subtype") int subtype);


    @GET("intelligent_circle.php")
    Observable<BannerPicBean> getCircleBannerPicInfo(@Query("subtype") String subtype, @Query("lang") String lang);

    @GET("intelligent_life.php")
    Observable<BannerPicBean> getLifeBannerPicInfo(@Query("subtype") String subtype, @Query("lang") String lang);

    @GET("Interface/qlink_update_record.php")
    Observable<UpdateInfoBean> getRxUpdateInfo(@Query("system") String system, @Query("lang") String lang, @Query("type") String
            type);
}
