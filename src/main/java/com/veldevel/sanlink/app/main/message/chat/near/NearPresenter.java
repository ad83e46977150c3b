/*
 * Drives the nearby-people list: a Baidu location fix is uploaded, then the nearby uid list is
 * queried, merged with chat rooms that are not nearby, filled with user info from a broadcast
 * request, and given chat data on a background thread before it is sorted and redrawn. Each
 * request registers a sequence number through getSeq, and each response is dropped unless its seq
 * is still registered, then removes it. mNearMap and mList carry state across these callbacks, so
 * the chain runs upload, list, user info, chat data in that order.
 */
package com.veldevel.sanlink.app.main.message.chat.near;

import android.app.Activity;
import android.content.Context;
import android.location.LocationManager;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.veldevel.lib.util.Log;
import com.veldevel.net.NearByList;
import com.veldevel.sanlink.QHApplication;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BasePresenter;
import com.veldevel.sanlink.app.service.baidu.LocationService;
import com.veldevel.sanlink.entity.Constant;
import com.veldevel.sanlink.entity.Near;
import com.veldevel.sanlink.entity.UserInfo;
import com.veldevel.sanlink.entity.chat.BaseChat;
import com.veldevel.sanlink.manager.BroadcastManager;
import com.veldevel.sanlink.manager.ErrorMsgManager;
import com.veldevel.sanlink.manager.db.SessionDBManager;
import com.veldevel.sanlink.manager.model.NearImp;
import com.veldevel.sanlink.manager.model.biz.INear;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.reactivestreams.Subscription;

/**
 * Description  NearPresenter
 */
public class NearPresenter extends BasePresenter {

    private final static String TAG = "NearPresenter";
    private INearView mINearView;
    private INear mINear;

    /**
     * Rows shown by the adapter, built from mNearMap's values; addBeFriendResponse finds a row by
     * its index, and warpChatData sorts it in place.
     */
    private List<Near> mList;
    /**
     * Keyed by uid and rebuilt on each successful list response; it stays null until the first
     * one, which makes getUserInfoResponse report failure.
     */
    private Map<Integer, Near> mNearMap;
    private LocationService mLocationService;

    public NearPresenter(Context context, INearView nearView) {
        super(context);
        mINearView = nearView;
        mINear = new NearImp(context);
        init();
    }

    /**
     * 初始化
     */
    private void init() {
        Log.i(TAG, "init");
        // mContext is cast to Activity, so building this presenter with any other Context throws
        // ClassCastException.
        QHApplication application = (QHApplication) ((Activity) mContext).getApplication();
        mLocationService = application.getLocationService();
    }

    /**
     * 刷新
     */
    public void onRefresh(boolean isShouldUploadGps) {
        // Drops background chat loads added by earlier calls to warpChatData, so a stale load
        // cannot sort or redraw the rows.
        if (mDisposable != null) mDisposable.clear();
        init();
        // True takes the longer path of location fix, upload, then list query; false goes straight
        // to the list query.
        if (isShouldUploadGps) {
            onStart();
        } else {
            queryNearbyListRequest();
        }
    }

    /**
     * 上传gps坐标
     */
    public void uploadGPSInfoRequest(double longitude, double latitude) {
        Log.i(TAG, "uploadGPSInfoRequest");
        // A non-zero code reports the failure at once, and the response callback is not relied on
        // for it.
        int err = mINear.uploadGPSInfo(longitude, latitude, getSeq());
        if (err != 0)
            mINearView.onFailed(ErrorMsgManager.getString(mContext, err));
    }

    /**
     * 上传gps坐标回调
     */
    public void updateGPSInfoResponse(int err, Object object, long seq) {
        Log.i(TAG, "updateGPSInfoResponse, result=" + err + ",object=" + object + ",seq=" + seq);
        // Responses whose seq is unknown or already handled are ignored, so duplicates have no
        // effect.
        if (!containKey(seq)) return;
        mSeqMap.remove(seq);

        if (err == 0)
            queryNearbyListRequest();
        else
            mINearView.onFailed(ErrorMsgManager.getString(mContext, err));
    }

    /**
     * 获取附近的人的uid集合
     */
    public void queryNearbyListRequest() {
        int err = mINear.queryNearbyList(getSeq());
        if (err != 0)
            mINearView.onFailed(ErrorMsgManager.getString(mContext, err));
    }

    /**
     * 获取附近的人的uid集合回调
     */
    public void queryNearbyListResponse(int err, Object object, long seq) {
        Log.i(TAG, "queryNearbyListResponse, result=" + err + ",object=" + object + ",seq=" + seq);
        if (!containKey(seq)) return;
        mSeqMap.remove(seq);

        List<NearByList> nearByLists = null;
        if ((object != null) && (object instanceof List)) {
            nearByLists = (List<NearByList>) object;
        }
        // With err 0, an empty or missing list still calls onFailed, passing 0 to ErrorMsgManager.
        if (err == 0 && nearByLists != null && !nearByLists.isEmpty()) {
            // If the same uid appears twice, the later entry replaces the earlier one in the map,
            // but uidList holds the uid twice.
            mNearMap = new HashMap<>();
            List<Integer> uidList = new ArrayList<>();
            for (NearByList near : nearByLists) {
                if (near == null) continue;
                Near entity = new Near();
                int uid = near.getUid();
                entity.setUid(uid);
                entity.setType(near.getType());
                entity.setDistance(near.getDistance());
                entity.setServiceState(near.getStatus());
                mNearMap.put(uid, entity);
                uidList.add(uid);
            }

            // 添加在聊天列表但是不在附近的联系人
            List<BaseChat> uidListFromNear = mINear.getUidListFromNear();
            if (uidListFromNear != null) {
                for (BaseChat chat : uidListFromNear) {
                    if (chat == null) continue;
                    // The room id is used as a uid. These entries get only a uid, with no type,
                    // distance or state.
                    int roomId = chat.getRoomId();
                    // The int is autoboxed to Integer, so this calls contains(Object) and does not
                    // treat the value as an index.
                    if (!uidList.contains( roomId )) {
                        uidList.add( roomId );
                        Near entity = new Near();
                        entity.setUid(roomId);
                        mNearMap.put(roomId, entity);
                    }
                }
            }

            // Registers a new seq whose reply is handled by getUserInfoResponse.
            BroadcastManager.getUserInfoRequest(mContext, uidList, getSeq());
        } else {
            mINearView.onFailed(ErrorMsgManager.getString(mContext, err));
        }
    }

    /**
     * 批量获取用户信息回调
     */
    public void getUserInfoResponse(int result, List<UserInfo> userList, long seq) {
        Log.i(TAG, "getUserInfoResponse, result=" + result + ",userInfoList=" + ((userList != null) ? userList.size() : 0) + ",seq=" + seq);
        if (!containKey(seq)) return;
        removeKey(seq);

        // Any one of these conditions ends the chain. mNearMap is null if no list response has
        // succeeded.
        if (userList == null || userList.isEmpty() || mNearMap == null || result != 0) {
            mINearView.onFailed(ErrorMsgManager.getString(mContext, result));
            return;
        }

        for (UserInfo userInfo : userList) {
            if (userInfo == null) continue;
            int uid = userInfo.getUid();
            // Users missing from the map are skipped. Map entries with no matching UserInfo are
            // still listed, just without one.
            if (mNearMap.containsKey(uid)) {
                mNearMap.get(uid).setUserInfo(userInfo);
            }
        }

        Collection<Near> nearList = mNearMap.values();
        // HashMap order is arbitrary, so rows stay unordered until warpChatData sorts this same
        // list.
        mList = new ArrayList<>( nearList );
        mINearView.setAdapter( mList );
        // The adapter holds this list object, so the later in-place sort and notifyData reorder
        // what is displayed.
        warpChatData();
    }

    /**
     * 加为好友
     */
    public void addBeFriendRequest(int pos, UserInfo userInfo) {
        if (userInfo == null) return;
        int uid = userInfo.getUid();
        if (uid == Constant.UID) {
            mINearView.onFailed(R.string.qh_can_not_add_myself);
            return;
        }
        // getSeq(pos) stores the row index under the seq, and addBeFriendResponse reads it back
        // from mSeqMap.
        long seq = getSeq(pos);
        BroadcastManager.addBeFriendRequest(mContext, uid, seq);
    }

    /**
     * 加为好友回调
     */
    public void addBeFriendResponse(int result, long seq) {
        if (!containKey(seq)) return;
        Object object = mSeqMap.get(seq);
        // If no Integer is stored for the seq, the position falls back to row 0.
        int pos = 0;
        if (object != null && object instanceof Integer) {
            pos = (int) object;
        }
        removeKey(seq);
        if (result == 0) {
            // The bounds check covers a list that was replaced or shrank while the request was
            // pending.
            if (mList != null && pos >= 0 && pos < mList.size() && mList.get(pos) != null) {
                mList.get(pos).setApply(true);
                mINearView.notifyData();
            }
            mINearView.showMsg(mContext.getString(R.string.add_req_send_success));
        } else {
            mINearView.showMsg( ErrorMsgManager.getString(mContext, result) );
        }
    }

    /**
     * 填充聊天数据
     */
    public void warpChatData() {
        // An empty or missing list starts no background work.
        if (mList == null || mList.isEmpty()) {
            return;
        }
        // 在后台线程读取聊天数据，完成后在主线程排序并刷新
        Disposable disposable = Flowable.empty()
                .doOnSubscribe(new Consumer<Subscription>() {
                    @Override
                    public void accept(Subscription subscription) throws Exception {
                        // Flowable.empty emits nothing, so this loop is the only work done.
                        // subscribeOn runs it on an io thread, and completion moves to the main
                        // thread.
                        try {
                            for (Near near : mList) {
                                if (near == null) continue;
                                near.setApply(mINear.isApply2Add(near.getUid()));
                                int unReadCount = mINear.getUnReadCountFromChat(near.getUid(), 7);
                                near.setUnReadCount(unReadCount);
                                BaseChat baseChat = mINear.getLastChat(near.getUid(), 7);
                                if (baseChat == null) continue;
                                near.setContentDate(baseChat.getDate());
                                near.setContent(SessionDBManager.getSessionDesc(mContext, baseChat));
                                near.setChatState(baseChat.getState());
                            }
                        } catch (Exception e) {
                            // The exception is caught here, so the loop skips the remaining rows,
                            // yet the stream still completes and sorts.
                            e.printStackTrace();
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete(new Action() {
                    @Override
                    public void run() throws Exception {
                        // Sorts newest chat first. This mutates the list the adapter is showing,
                        // so it runs on the main thread before notifyData.
                        Collections.sort(mList, new ComparatorNear());
                        mINearView.notifyData();
                    }
                })
                .subscribe();
        // Kept so onRefresh can clear it.
        mDisposable.add(disposable);
    }

    public boolean delete(int roomId) {
        long deleteChat = mINear.delete(roomId, 7);
        // Success means the delete call returned a count above zero.
        return deleteChat > 0;
    }


    public void onStart() {
        // The listener is registered before start so the first fix reaches onReceiveLocation.
        LocationService locationService = LocationService.getInstance(mContext);
        if (locationService != null) {
            locationService.registerListener(mBaiduLocationListener);
            locationService.setLocationOption(locationService.getDefaultLocationClientOption());
            locationService.start();
        }
    }

    public void onStop() {
        LocationService locationService = LocationService.getInstance(mContext);
        if (locationService != null) {
            locationService.unregisterListener(mBaiduLocationListener);
            locationService.stop();
        }
    }

    public boolean isOPen(final Context context) {
        LocationManager locationManager = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
        // 这个方法决定了定位服务是否开启
        if (locationManager != null) {
            // "gps" and "network" are the literal provider names; either one enabled counts as
            // location being on.
            boolean gps = locationManager.isProviderEnabled("gps");
            boolean network = locationManager.isProviderEnabled("network");
            if (gps || network) {
                return true;
            }
        } else {
            return false;
        }
        return false;
    }

    private BDAbstractLocationListener mBaiduLocationListener = new BDAbstractLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // On failure the method returns before onStop, so the location service keeps running
            // and may deliver another fix.
            if (location == null || location.getLocType() == 167) {
                mINearView.onFailed("定位失败");
                return;
            }
            Log.i(TAG, location.getLongitude() + "..." + location.getLatitude());
            uploadGPSInfoRequest(location.getLongitude(), location.getLatitude());
            // Stopping after the first usable fix means each refresh uploads one position.
            onStop();
        }
    };

    @Override
    public void close() {
        super.close();
    }

    /**
     * 按时间排序
     */
    public static class ComparatorNear implements Comparator<Near> {
        @Override
        public int compare(Near bean0, Near bean1) {
            // A null row compares equal to anything, so it stays wherever the sort leaves it.
            if (bean0 == null || bean1 == null) {
                return 0;
            }
            if (bean0.equals(bean1)) {
                return 0;
            } else {
                long date0 = bean0.getContentDate();
                long date1 = bean1.getContentDate();
                if (date0 == date1) {
                    return 0;
                }
                // Descending by content date, for example date0=200 and date1=100 returns -1, so
                // bean0 sorts first.
                return (date0 > date1 ? -1 : 1);
            }
        }
    }
}
