/*
 * Retrofit GET endpoints that return RxJava Flowable streams. One fetches a ZhiyinServer for a
 * customer name and device id, and two getZhiyin overloads return lists of ZhiyinResult wrapped in
 * HttpResponse.
 */
package com.veldevel.sanlink.manager.model.biz;

import io.reactivex.Flowable;

import com.veldevel.sanlink.entity.HttpResponse;
import com.veldevel.sanlink.entity.ZhiyinResult;
import com.veldevel.sanlink.entity.ZhiyinServer;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface IZhiyinService {
    @GET("get_semantics_server_addr")
    Flowable<ZhiyinServer> getServer(@Query("customer_name") String customer_name, @Query("devid") String devid);

    /**
     * The Java parameter topic is sent as the token query value.
     */
    @GET("get_random_ques_ans_pairs")
    Flowable<HttpResponse<List<ZhiyinResult>>> getZhiyin(@Query("token") String topic, @Query("user_id") String userId, @Query("devid") String devid);

    /**
     * Adds a semantics query to token, user_id and devid.
     */
    @GET("get_semantics_multi_result")
    Flowable<HttpResponse<List<ZhiyinResult>>> getZhiyin(@Query("semantics") String semantics, @Query("token") String token, @Query("user_id") String userId, @Query("devid") String devid);
}
