/*
 * Loads the robot list from the local friend database, fetches banner data, and sends user actions
 * to other activities. initDataList queries the database off the main thread and passes the rows
 * to the view's setDataList. That call comes back into initBanner, which reads the saved robot
 * uid, looks up its type and requests banners through Retrofit and RxJava. Fetched banners are
 * compared with JSON cached under "banner_offline_data", and only changed ones are shown and
 * cached. bannerLists holds the banners on screen, and openPageView indexes into it. Subscriptions
 * go into the inherited mDisposable.
 */
package com.veldevel.sanlink.app.main.circle;

import com.veldevel.sanlink.util.ServerHost;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.veldevel.lib.util.AndroidUtil;
import com.veldevel.lib.util.SharedPreferencesUtil;
import com.veldevel.sanlink.app.base.BasePresenter;
import com.veldevel.sanlink.app.common.qrcode.DecoderActivity;
import com.veldevel.sanlink.app.main.circle.detail.CircleDeviceDetailActivity;
import com.veldevel.sanlink.app.main.circle.detail.lowversion.CircleDetailLowversionActivity;
import com.veldevel.sanlink.app.main.me.smartforum.MySmartActivity;
import com.veldevel.sanlink.entity.BannerPicBean;
import com.veldevel.sanlink.entity.ServerAPi;
import com.veldevel.sanlink.entity.UserInfo;
import com.veldevel.sanlink.manager.db.FriendDBManager;
import com.veldevel.sanlink.util.GlideImageLoader;
import com.veldevel.sanlink.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class CirclePresenter extends BasePresenter {
    private ICircleView mICircleView;

    /**
     * Banners currently on screen, in display order; created by doInit, replaced in place by
     * initIndicator, read by position in openPageView.
     */
    private List<BannerPicBean.BannerListBean> bannerLists;
    private FriendDBManager mFriendManager;

    //当前机器人uid
    private int currentRobotUid = -1;

    public CirclePresenter(Context context, ICircleView iCircleView) {
        super(context);
        this.mICircleView = iCircleView;
        mFriendManager = FriendDBManager.getInstance(mContext);

    }


    /**
     * Must run before any banner is shown, since initIndicator calls clear on bannerLists.
     */
    public void doInit() {
        bannerLists = new ArrayList<>();

        // Cached banners appear at once, without waiting for the network.
        showCacheBanner();
    }

    /**
     * Nothing happens when the cache key is absent or empty; a parse failure is printed and
     * ignored, leaving the banner unchanged.
     */
    private void showCacheBanner() {
        SharedPreferencesUtil.getInstance().readSharedPreferences(mContext);
        String object = SharedPreferencesUtil.getInstance().getValue("banner_offline_data", "");
        if (TextUtils.isEmpty(object)) return;

        try {
            List<BannerPicBean.BannerListBean> bannerList = new Gson().fromJson(object, new TypeToken<List<BannerPicBean.BannerListBean>>() {
            }.getType());
            showBanner(bannerList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Type matching ignores case: "web" opens the in-app page with the url and not logged in,
     * "video" opens an external viewer, and any other type does nothing.
     */
    public void openPageView(int index) {
        if (bannerLists == null || bannerLists.size() <= index) return;
        BannerPicBean.BannerListBean bean = bannerLists.get(index);
        String type = bean.getType();
        String url = bean.getUrl();
        if ("web".equalsIgnoreCase(type)) {
            Intent intent = new Intent(mContext, MySmartActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("login", false);
            intent.putExtra("account", "");
            mContext.startActivity(intent);
        } else if ("video".equalsIgnoreCase(type)) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Log.v("URI:::::::::", uri.toString());
            // setDataAndType sets both the URI and the mp4 MIME type so the viewer is chosen by
            // type.
            intent.setDataAndType(uri, "video/mp4");
            mContext.startActivity(intent);
        }
    }


    /**
     * Observable.just(1) emits once only to trigger the work; map runs the database query on a new
     * thread, and the result is delivered on the main thread.
     */
    public void initDataList(){
        mDisposable.add(Observable.just(1)
                .map(new Function<Integer, ArrayList<UserInfo>>() {
                    @Override
                    public ArrayList<UserInfo> apply(Integer integer) throws Exception {
                        return (ArrayList<UserInfo>) mFriendManager.queryAllRobot(mContext);
                    }
                }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ArrayList<UserInfo>>() {
                    @Override
                    public void accept(ArrayList<UserInfo> userInfos) throws Exception {
                        // Locks the presenter, the same monitor that showBanner uses.
                        synchronized (CirclePresenter.this) {
                            mICircleView.setDataList(userInfos);
                        }
                    }
                }));
    }

    /**
     * 进入机器人详情界面
     *
     * @param info 个人中心 设备
     */
    public void goDeviceDetail(UserInfo info) {
        // Saved first so that the next initBanner, which reads this preference, uses this robot's
        // type.
        saveDefaultDeviceUid(info.getUid());

        // SDK versions above KITKAT_WATCH (API 20), that is API 21 and newer, get
        // CircleDeviceDetailActivity; API 20 and older get the low-version activity.
        Intent intent = new Intent(mContext, android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.KITKAT_WATCH ? CircleDeviceDetailActivity.class : CircleDetailLowversionActivity.class);
        Bundle bundle = new Bundle();
        // The robot goes across as a Parcelable under "deviceinfo".
        bundle.putParcelable("deviceinfo", info);
        intent.putExtras(bundle);
        mContext.startActivity(intent);
    }

    /**
     * 保存默认机器人ID到本地
     *
     * @param uid
     */
    public void saveDefaultDeviceUid(int uid) {
        // Opens a write session, stores the uid, and commits; initBanner reads it back through
        // mPreference.
        SharedPreferencesUtil.getInstance().writeSharedPreferences(mContext);
        SharedPreferencesUtil.getInstance().putValue("choosen_robot_uid", uid);
        SharedPreferencesUtil.getInstance().commit();
    }

    /**
     * Copies the list into bannerLists and collects one image URL per bean; for example, three
     * beans give three URLs and a bannerLists of size 3.
     */
    private void initIndicator(List<BannerPicBean.BannerListBean> list) {
        LogUtils.e(null, "PageCount=" + list.size());

        ArrayList<String> viewUrls = new ArrayList<>();

        bannerLists.clear();
        bannerLists.addAll(list);

        for (BannerPicBean.BannerListBean bean : list) {
            viewUrls.add(bean.getBanner_image());
        }

        // With an empty list, bannerLists ends up empty but the banner widget keeps its previous
        // images.
        if (!viewUrls.isEmpty()) {
            mICircleView.getViewPager().setImageLoader(new GlideImageLoader());
            mICircleView.getViewPager().setViewUrls(viewUrls);
        }

    }

    public void doRefreshDevice() {
    }

    /**
     * Picks the banner base URL from the app store value returned by AndroidUtil. Unmatched
     * values, or a NameNotFoundException, keep the first host.
     */
    public String getCircleBannerAddress() {
        String baseUrl = ServerHost.of("http://oms.bannerhost.example:92/qlink/interface/");
        try {
            int appStore = AndroidUtil.getAppStore(mContext);
            if (appStore == 102105344) {
                baseUrl = ServerHost.of("http://203.0.113.10:22280/qlink/interface/");
            } else if (appStore == 102170880) {
                baseUrl = ServerHost.of("http://10.10.19.200/qlink/interface/");
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.i("BasePresenter", "getCircleBannerAddress: NameNotFoundException");
            e.printStackTrace();
        }

        Log.i("BasePresenter", "getCircleBannerAddress: " + baseUrl);
        return baseUrl;
    }


    /**
     * The uid argument is not read; the robot comes from the "choosen_robot_uid" preference. When
     * no saved robot is found in the database, the type stays "default". A new Retrofit instance
     * is built on every call.
     */
    public void initBanner(int uid, String language) {
        mPreference.readSharedPreferences(mContext);
        currentRobotUid = mPreference.getValue("choosen_robot_uid", -1);
        String type = "default";
        UserInfo userInfo = mFriendManager.queryByUid(currentRobotUid);
        if (userInfo != null) {
            type = userInfo.getType();
        }
        Log.i("BasePresenter", "initBanner->type:" + type);
        Retrofit.Builder builder = new Retrofit.Builder()
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(getCircleBannerAddress());

        // Exceptions while building or subscribing are logged, and no subscription is added.
        try {
            Retrofit retrofit = builder.build();
            Disposable disposable = retrofit.create(ServerAPi.class)
                    .getCircleBannerPicInfo(type, language)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(new DisposableObserver<BannerPicBean>() {
                        @Override
                        public void onError(Throwable e) {
                            // Only the uid is reset; the banner on screen and the cache stay as
                            // they were.
                            currentRobotUid = -1;
                        }

                        @Override
                        public void onComplete() {

                        }

                        @Override
                        public void onNext(BannerPicBean bannerPicBean) {
                            // A null body, null data or an empty list is ignored, so the current
                            // banner stays.
                            if (bannerPicBean != null && bannerPicBean.getData() != null) {
                                if (bannerPicBean.getData().size() == 0) {
                                    return;
                                }
                                List<BannerPicBean.BannerListBean> bannerList = bannerPicBean.getData();
                                // When the data matches the cache, the banner is neither redrawn
                                // nor rewritten.
                                if (!isLastBanner(bannerList)) {
                                    showBanner(bannerList);
                                    //缓存本次图片信息
                                    cacheBannerData(bannerList);
                                    // Reads back the JSON just written, so the banner is set a
                                    // second time from the cached copy.
                                    showCacheBanner();
                                }
                            }
                        }
                    });
            mDisposable.add(disposable);
        } catch (Exception e) {
            LogUtils.e(this.getClass().getSimpleName(), e.getMessage());
        }

    }

    /**
     * 是否和最后一次缓存的数据相同
     *
     * @param bannerLists list
     * @return true表示相同 false 不同
     */
    private boolean isLastBanner(List<BannerPicBean.BannerListBean> bannerLists) {
        // Returns true only when the cache parses to a list of the same size whose items match
        // position by position on image, describ, type and url; any order change counts as
        // different.
        SharedPreferencesUtil.getInstance().readSharedPreferences(mContext);
        String object = SharedPreferencesUtil.getInstance().getValue("banner_offline_data", "");
        if (TextUtils.isEmpty(object)) return false;

        List<BannerPicBean.BannerListBean> cacheBanner = null;
        try {
            cacheBanner = new Gson().fromJson(object, new TypeToken<List<BannerPicBean.BannerListBean>>() {
            }.getType());

        } catch (Exception e) {
            e.printStackTrace();
        }

        // For example, a cache of 2 items against 3 fetched items returns false straight away.
        if (cacheBanner == null || cacheBanner.size() != bannerLists.size()) return false;
        for (int i = 0; i < cacheBanner.size(); i++) {
            BannerPicBean.BannerListBean cache = cacheBanner.get(i);
            BannerPicBean.BannerListBean now = bannerLists.get(i);
            if (!cache.getBanner_image().equals(now.getBanner_image()) || !cache.getDescrib().equals(now.getDescrib()) || !cache.getType().equals(now.getType()) || !cache.getUrl().equals(now.getUrl())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Synchronized on the presenter, the same monitor initDataList's consumer takes.
     */
    private synchronized void showBanner(List<BannerPicBean.BannerListBean> bannerList) {
        initIndicator(bannerList);
    }

    /**
     * Overwrites the whole cache with the list as JSON under the key that showCacheBanner and
     * isLastBanner read.
     */
    private void cacheBannerData(List<BannerPicBean.BannerListBean> bannerLists) {
        SharedPreferencesUtil.getInstance().writeSharedPreferences(mContext);
        SharedPreferencesUtil.getInstance().putValue("banner_offline_data", new Gson().toJson(bannerLists));
        SharedPreferencesUtil.getInstance().commit();
    }


    /**
     * 二维码扫描
     */
    public void addDeviceByQRCode() {
        // Opens the QR scanning screen; this presenter does no further handling after it starts.
        DecoderActivity.startActivity(mContext);
    }
}
