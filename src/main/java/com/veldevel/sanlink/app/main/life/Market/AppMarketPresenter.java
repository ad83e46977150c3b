/*
 * Fills the market screen's banner and its index list. The constructor shows the banner cached in
 * SharedPreferences, then requests a fresh banner through Retrofit. A non-empty reply replaces
 * bannerList, is redrawn and overwrites the cache, so the next launch starts from it. bannerList
 * is the state shared by these steps and openPageView, which maps a tapped banner position back to
 * its link. loadListData fetches the index list separately on the I/O scheduler and passes it to
 * the view.
 */
package com.veldevel.sanlink.app.main.life.Market;

import com.veldevel.sanlink.util.ServerHost;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.Flowable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;


import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.veldevel.lib.util.SharedPreferencesUtil;
import com.veldevel.sanlink.app.base.BasePresenter;
import com.veldevel.sanlink.app.main.life.LifeConstant;
import com.veldevel.sanlink.app.main.life.LifeUtil;
import com.veldevel.sanlink.app.main.life.Market.view.IAppMarketView;
import com.veldevel.sanlink.app.main.life.util.DealJsonUtil;
import com.veldevel.sanlink.app.main.me.smartforum.MySmartActivity;
import com.veldevel.sanlink.entity.BannerPicBean;
import com.veldevel.sanlink.entity.ServerAPi;
import com.veldevel.sanlink.util.GlideImageLoader;
import com.veldevel.sanlink.util.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class AppMarketPresenter extends BasePresenter {
    private Context mContext;
    private IAppMarketView mView;
    private List<BannerPicBean.BannerListBean> bannerList = new ArrayList<>();

    public AppMarketPresenter(Context mContext, IAppMarketView mView) {
        super(mContext);
        this.mContext = mContext;
        this.mView = mView;
        // mPreference, inherited from BasePresenter, must be set before doInit, because
        // showCacheBanner and cacheBannerData both use it.
        mPreference = SharedPreferencesUtil.getInstance();
        doInit();
    }


    /**
     * The cache is shown first so the banner has content while the request is in flight. A later
     * server reply then overrides it.
     */
    private void doInit() {
        showCacheBanner();
        initBanner();
    }

    /**
     * A new Retrofit client is built on each call, using the RxJava2 adapter and the Gson
     * converter. The request runs on a new thread and its reply is delivered on the main thread.
     * The request parameters are fixed values set in the code below.
     */
    private void initBanner() {
        Retrofit.Builder builder = new Retrofit.Builder()
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(ServerHost.of("http://market.example:22280/appmarket/"));
        ServerAPi server = builder.build().create(ServerAPi.class);
        //请求参数
        int mClientId = 8;
        String mUserName = "demo_account";
        String mCompanyName = "jdoe";
        String mUser = "jdoe";
        String mDeviceMn = "device";
        int bannertype = 1;
        mDisposable.add(server.getBannerPicInfo(mClientId, mUserName, mCompanyName, mUser, mDeviceMn, bannertype)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<BannerPicBean>() {
                    @Override
                    public void onNext(BannerPicBean bean) {
                        // A null reply or an empty banner list leaves the cached banner and
                        // bannerList untouched.
                        if (bean == null || bean.getBannerList() == null || bean.getBannerList().size() == 0) {
                            return;
                        }
                        // bannerList is replaced here by the server reply, over any cached copy
                        // stored by showCacheBanner.
                        bannerList = bean.getBannerList();
                        showBanner(bannerList);
                        // The cache is written only after the new list is shown. It stores exactly
                        // the list that openPageView indexes into.
                        cacheBannerData(bannerList);
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                }));
    }

    /**
     * The reading mode is opened before getValue. A missing key returns the empty default, and
     * then nothing is shown.
     */
    private void showCacheBanner() {
        mPreference.readSharedPreferences(mContext);
        String bannerCacheData = SharedPreferencesUtil.getInstance().getValue("banner_market_offline_data", "");
        if (TextUtils.isEmpty(bannerCacheData)) {
            return;
        }
        List<BannerPicBean.BannerListBean> bannerInfo = null;
        try {
            Gson gson = new Gson();
            bannerInfo = gson.fromJson(bannerCacheData, new TypeToken<List<BannerPicBean.BannerListBean>>() {
            }.getType());
            // showBanner runs before bannerList is assigned. If parsing or display throws, the
            // exception is caught below and bannerList keeps its earlier value. A cached JSON null
            // would parse to null and fail at size() in initIndicator.
            showBanner(bannerInfo);
            bannerList = bannerInfo;
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * This is synchronized on the presenter, so a cached display and a network display cannot run
     * initIndicator at the same time.
     */
    private synchronized void showBanner(List<BannerPicBean.BannerListBean> bannerList) {
        initIndicator(bannerList);
    }

    /**
     * Each entry's link is used as its image URL, kept in list order. Image i therefore matches
     * bannerList entry i, which openPageView relies on. The banner view is only updated when at
     * least one link was collected.
     */
    private void initIndicator(List<BannerPicBean.BannerListBean> bannerList) {
        LogUtils.e(null, "PageCount=" + bannerList.size());
        ArrayList<String> images = new ArrayList<>();
        for (BannerPicBean.BannerListBean bean : bannerList) {
            String currentLink = bean.getLink();
            images.add(currentLink);
        }
        if (!images.isEmpty()) {
            mView.getBannerView().setImageLoader(new GlideImageLoader());
            mView.getBannerView().setViewUrls(images);
        }

    }


    /**
     * The list is stored as a JSON array under the same key that showCacheBanner reads. commit
     * persists the write before the method returns.
     */
    private void cacheBannerData(List<BannerPicBean.BannerListBean> bannerList) {
        mPreference.writeSharedPreferences(mContext);
        mPreference.putValue("banner_market_offline_data", new Gson().toJson(bannerList));
        mPreference.commit();
    }

    public void openPageView(int position) {
        // The opened page shows the banner's link with login off and an empty account.
        Intent mark = new Intent(mContext, MySmartActivity.class);
        // position must be a valid index into bannerList, the list currently shown in the
        // banner.
        mark.putExtra("url", bannerList.get(position).getLink());
        mark.putExtra("login", false);
        mark.putExtra("account", "");
        mContext.startActivity(mark);
    }

    /**
     * The index URL is the market path followed by APP_MARKET_INDEX_URL. On failure the stack
     * trace is printed and setListData is not called.
     */
    public void loadListData() {
        mDisposable.add(Flowable.just(1)
                .map(new Function<Integer, List<Map<String, String>>>() {
                    @Override
                    public List<Map<String, String>> apply(Integer invoke) throws Exception {
                        return DealJsonUtil.getJSONObject(LifeUtil.getMarketPath(mContext) + LifeConstant.APP_MARKET_INDEX_URL);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<Map<String, String>>>() {
                    @Override
                    public void accept(List<Map<String, String>> list) throws Exception {

                        mView.setListData(list);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        ThrowableExtension.printStackTrace(throwable);
                    }
                }));
    }
}
