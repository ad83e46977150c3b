/*
 * Loads one category's albums page by page through the album SDK's CommonRequest and feeds them
 * into the screen's list. Construction shows the loading dialog and starts a background query that
 * picks a current robot uid from the friend database. It then calls LifeUtil.getCommonRequest and
 * attaches an adapter over listItem to the view's list. Each getListData call fills listItem and
 * notifies the adapter. Its completion closes the dialog, passes listItem to the view and hides
 * the refresh header or footer. listItem is shared by the adapter, the view and every request, and
 * all RxJava work is held in mDisposable.
 */
package com.veldevel.sanlink.app.main.life.ximalaya.more;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import com.veldevel.sanlink.app.base.BasePresenter;
import com.veldevel.sanlink.app.main.life.LifeUtil;
import com.veldevel.sanlink.app.main.life.adapter.XimalayaMoreAdapter;
import com.veldevel.sanlink.entity.UserInfo;
import com.veldevel.sanlink.manager.db.FriendDBManager;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.model.album.AlbumList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.reactivestreams.Subscription;

public class XimalayaMorePresenter extends BasePresenter {
    /**
     * Album rows, one map per album; the adapter, the view and each page's callback all use this
     * one list object.
     */
    List<HashMap<String,Object>> listItem=new ArrayList<>();
    /**
     * One map per robot read from the database, consumed by chooseDevice.
     */
    List<Map<String, Object>> deviceList = new ArrayList<Map<String, Object>>();
    private XimalayaMoreAdapter mAdapter;
    private IXimalayaMoreView moreView;
    private String categoryId;
    /**
     * Chosen robot uid, or -1 when chooseDevice gets no devices.
     */
    private int uid;
    private Context mContext;

    public XimalayaMorePresenter(Context context, IXimalayaMoreView moreView) {
        super(context);
        this.mContext = context;
        this.moreView = moreView;
        doInit();
    }

    private void doInit() {
        // Shows the loading dialog before the first load; getListData's completion closes it.
        if (listItem.size() == 0){
            moreView.showViewDialog();
        }
        getDeviceList();
        LifeUtil.getCommonRequest(mContext, 10);
        mAdapter = new XimalayaMoreAdapter(listItem, mContext);
        // The view's list must already exist here, which is why the screen finds its views before
        // creating this presenter.
        moreView.getListView().setAdapter(mAdapter);
    }
    private void getDeviceList() {
        // Flowable.just(1) only triggers the database query on an io thread and delivers the
        // result on the main thread.
        mDisposable.add(Flowable.just(1)
                .map(new Function<Integer, List<UserInfo>>() {
                    @Override
                    public List<UserInfo> apply(Integer integer) throws Exception {
                        return FriendDBManager.getInstance(mContext).queryRobot();
                    }
                })
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<UserInfo>>() {
                    @Override
                    public void accept(List<UserInfo> list) throws Exception {
                        if (list != null && list.size() > 0) {
                            for (UserInfo userInfo : list) {
                                Map<String, Object> map = new HashMap<String, Object>();
                                map.put("device_img", com.veldevel.sanlink.R.mipmap.ic_veldevel_default_icon);
                                String nickName = userInfo.getAccount();
                                String dbNickName=userInfo.getNickname();
                                // The account is the fallback label, and a non-empty nickname
                                // replaces it.
                                if (!TextUtils.isEmpty(dbNickName)){
                                    nickName=dbNickName;
                                }
                                map.put("device_name", nickName);
                                map.put("count", 0);
                                map.put("uid", userInfo.getUid());
                                map.put("device_operate", com.veldevel.sanlink.R.mipmap.icon_wifi);
                                map.put("device_qlink", userInfo.getAccount());
                                deviceList.add(map);
                            }
                            chooseDevice(deviceList);
                        } else {
                            // An empty or null robot list reports the no-device message to the
                            // view instead of choosing a uid.
                            moreView.onFailed(mContext.getString(com.veldevel.sanlink.R.string.no_device));
                        }
                    }
                }));

    }

    /**
     * Keeps the saved "choosen_robot_uid" if any device has it, otherwise falls back to the last
     * device. For example, saved 5 with device uids [3, 7] finds no match, so uid becomes 7; -9999
     * is used when nothing is saved.
     */
    private void chooseDevice(List<Map<String, Object>> deviceList) {
        if (null != deviceList && deviceList.size() > 0) {
            mPreference.readSharedPreferences(mContext);
            uid = mPreference.getValue("choosen_robot_uid", -9999);
            boolean isCurrent = false;
            for (Map<String, Object> device : deviceList) {
                int deviceUid = (Integer) device.get("uid");
                if (deviceUid == uid) {
                    isCurrent = true;
                    break;
                }
            }
            if (!isCurrent) {
                uid = (int) deviceList.get(deviceList.size() - 1).get("uid");
            }
        } else {
            moreView.onFailed(mContext.getString(com.veldevel.sanlink.R.string.no_device));
            uid = -1;
        }
    }

    /**
     * 获取到专辑对应的列表
     */

    public void getListData(final String categoryId, final int currentPage) {
        // Fetches one page for categoryId and adds its albums to listItem; page 1 replaces the
        // list's contents, later pages are appended.
        mDisposable.add(Flowable.empty()
                .doOnSubscribe(new Consumer<Subscription>() { //延迟执行网络请求
                    @Override
                    public void accept(Subscription v) throws Exception {
                        // The 1.5-second sleep runs on the io thread inside doOnSubscribe and
                        // delays both the request and the completion that closes the dialog.
                        SystemClock.sleep(1500);
                        Map<String, String> map = new HashMap<>();
                        map.put("category_id", categoryId);
                        map.put("page", String.valueOf(currentPage));
                        CommonRequest.getAlbums(map, new IDataCallBack<AlbumList>() {
                            @Override
                            public void onSuccess(AlbumList albumList) {
                                List<Album> mAlbum = albumList.getAlbums();
                                if (currentPage == 1) {
                                    listItem.clear();
                                }
                                for (int i = 0; i < mAlbum.size(); i++) {
                                    HashMap<String, Object> map = new HashMap<String, Object>();
                                    // These keys are read by the adapter and by the screen's item
                                    // click handler, so renaming one breaks both.
                                    map.put("albumImg", mAlbum.get(i).getCoverUrlLarge());
                                    //专辑的标题
                                    map.put("albumTitle", mAlbum.get(i).getAlbumTitle());
                                    map.put("albumInfo", mAlbum.get(i).getAlbumIntro());
                                    //播放次数
                                    map.put("albumCount", mAlbum.get(i).getPlayCount() + "");
                                    //集数
                                    map.put("albumTime", mAlbum.get(i).getIncludeTrackCount()+mContext.getString(com.veldevel.sanlink.R.string.episode));
                                    map.put("albumId", mAlbum.get(i).getId() + "");
                                    listItem.add(map);
                                }
                                if (mAdapter != null) {
                                    mAdapter.notifyDataSetChanged();
                                }
                            }

                            @Override
                            public void onError(int i, String s) {
                                // The SDK's message goes to the view; the refresh header or footer
                                // is still hidden by the completion action below.
                                moreView.onFailed(s);
                            }
                        });
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete(new Action() {
                    @Override
                    public void run() throws Exception {
                        // Runs on the main thread because of observeOn, so it may touch views.
                        moreView.closeDialog();
                        moreView.setListitem(listItem);
                        //更新获取请求来的数据
                        if (currentPage == 1) {
                            moreView.getListView().hideHeaderView();
                        } else {
                            moreView.getListView().hideFooterView();
                        }
                    }
                })
                .subscribe());
    }

}
