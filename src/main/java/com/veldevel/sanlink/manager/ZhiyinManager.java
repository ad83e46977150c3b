/*
 * Sends content to a configurable HTTP service through Retrofit and RxJava and reports the parsed
 * list result to a ResponseListener. setServer must run first: it builds the base URL, stores the
 * token and device id, and creates the IZhiyinService proxy that both getZhiyin overloads use.
 * Each request runs on the io scheduler, and its success or error is delivered on the Android main
 * thread. Until a service exists, both overloads report failure at once without sending anything.
 */
package com.veldevel.sanlink.manager;

import android.text.TextUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import com.veldevel.sanlink.entity.HttpResponse;
import com.veldevel.sanlink.entity.ResponseListener;
import com.veldevel.sanlink.entity.ZhiyinResult;
import com.veldevel.sanlink.entity.ZhiyinServer;
import com.veldevel.sanlink.manager.model.biz.IZhiyinService;

import okhttp3.OkHttpClient;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ZhiyinManager {

	private static final String TAG = "ZhiyinManager";

	private static volatile ZhiyinManager mInstance;

	private IZhiyinService mIZhiyinService;

	/**
	 * A single client with a 5 second connect timeout is shared by every Retrofit instance that
	 * setServer builds.
	 */
	private OkHttpClient mOkHttpClient;

	private String mToken;
	private String mDevId;

	public static ZhiyinManager getInstance() {
		if (mInstance == null) {
			synchronized (ZhiyinManager.class) {
				if (mInstance == null) {
					mInstance = new ZhiyinManager();
				}
			}
		}
		return mInstance;
	}

	private ZhiyinManager() {
		mOkHttpClient = new OkHttpClient.Builder().connectTimeout(5L, TimeUnit.SECONDS).build();
	}

	public void setServer(ZhiyinServer server) {
		// A null server or an empty IP leaves the previous service and token in place.
		if (server == null || TextUtils.isEmpty(server.getIp())) {
			return;
		}
		String server_url = String.format(Locale.US, "http://%s:%d", server.getIp(), server.getPort());
		mToken = server.getToken();
		mDevId = "YOUR_DEVICE_ID";

		Retrofit retrofit = new Retrofit.Builder().addConverterFactory(GsonConverterFactory.create())
				.addCallAdapterFactory(RxJava2CallAdapterFactory.create())
				.client(mOkHttpClient)
				.baseUrl(server_url)
				.build();
		mIZhiyinService = retrofit.create(IZhiyinService.class);
	}

	public void getZhiyin(final String content, String userInfo,final ResponseListener<HttpResponse<List<ZhiyinResult>>> listener) {
		if (mIZhiyinService == null) {
			// The failure is delivered synchronously on the caller's thread, with a fixed message.
			if (listener != null)
				listener.onFailed(new Throwable("网络异常"));
			return;
		}

		// The arguments go as content, token, userInfo and device id, whereas the two-argument
		// overload passes token, content and device id, so each call matches a different service
		// method.
		mIZhiyinService.getZhiyin(content, mToken,
				userInfo,
				mDevId).subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Consumer<HttpResponse<List<ZhiyinResult>>>() {
					@Override
					public void accept(HttpResponse<List<ZhiyinResult>> listHttpResponse)
							throws Exception {
						// A null listener still lets the request run, and the result is then
						// dropped.
						if (listener != null){
							listener.onSuccess(listHttpResponse);
						}

					}
				}, new Consumer<Throwable>() {
					@Override
					public void accept(Throwable throwable) throws Exception {
						if (listener != null){
							listener.onFailed(throwable);
						}
					}
				});

	}

	public void getZhiyin(final String content,final ResponseListener<HttpResponse<List<ZhiyinResult>>> listener) {
		if (mIZhiyinService == null) {
			if (listener != null)
				listener.onFailed(new Throwable("网络异常"));
			return;
		}

		mIZhiyinService.getZhiyin(mToken,
				content, mDevId)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Consumer<HttpResponse<List<ZhiyinResult>>>() {
					@Override
					public void accept(HttpResponse<List<ZhiyinResult>> listHttpResponse)
							throws Exception {
						if (listener != null){
							listener.onSuccess(listHttpResponse);
						}

					}
				}, new Consumer<Throwable>() {
					@Override
					public void accept(Throwable throwable) throws Exception {
						if (listener != null){
							listener.onFailed(throwable);
						}
					}
				});

	}

}
