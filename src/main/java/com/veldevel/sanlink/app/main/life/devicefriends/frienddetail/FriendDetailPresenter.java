/*
 * Loads and edits one device friend's data for the detail page. The constructor builds the
 * permission-to-name map and the three-entry group list and hands the list to the view. doInit
 * then reads the friend id, permission and logo id from the intent and starts the info request.
 * Each network call runs inside a Flowable on the io scheduler, and only the returned code is
 * checked on the main thread; the friend data itself reaches updateInfo later through the
 * activity's broadcast receiver. addFriend and modifyFriend use the friend id field that doInit
 * sets.
 */
package com.veldevel.sanlink.app.main.life.devicefriends.frienddetail;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.Flowable;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import com.veldevel.lib.util.AndroidUtil;
import com.veldevel.lib.util.ToastUtil;
import com.veldevel.net.CMDParam;
import com.veldevel.net.DevFriendInfo;
import com.veldevel.net.FriendPermission;
import com.veldevel.net.NetApi;
import com.veldevel.net.RequestBeFriend;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BasePresenter;
import com.veldevel.sanlink.app.main.life.LifeConstant;
import com.veldevel.sanlink.app.main.life.LifeUtil;
import com.veldevel.sanlink.entity.Constant;
import com.veldevel.sanlink.entity.JniResponse;
import com.veldevel.sanlink.manager.ErrorMsgManager;
import com.veldevel.sanlink.manager.NewBitmapManager;
import com.veldevel.sanlink.manager.db.FriendDBManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** E家详情 */
public class FriendDetailPresenter extends BasePresenter{
    /** 页面对象 */
    private IDeviceDetailView iDetailView;
    /** 上下文 */
    private Context mContext;
    /**
     * Maps permission values 1 to 4 to their group names; updateInfo reads it and falls back to
     * the 'other' name for unknown values.
     */
    private Map<Integer, String> mNameList = new HashMap<>();
    /** 好友分组列表 */
    private List<FriendUser> friends = new ArrayList<>();
    /** 好友id */
    private int friendid = 0;
    private int permission = 0;
    /** 好友头像id */
    private long url = 0;

    public FriendDetailPresenter(Context context, IDeviceDetailView view) {
        super(context);
        this.mContext = context;
        this.iDetailView = view;
        // Runs in the constructor, so the view's group list is already set before doInit is
        // called.
        initGroup();
    }

    /** 初始化分组 */
    private void initGroup(){
        mNameList.put(1,mContext.getString(R.string.permission_admin));
        mNameList.put(2,mContext.getString(R.string.permission_family));
        mNameList.put(3,mContext.getString(R.string.permission_friend));
        mNameList.put(4,mContext.getString(R.string.permission_other));
        // Only permissions 2 to 4 go into the picker list, so index equals permission minus 2:
        // index 0 is permission 2 and index 2 is permission 4. modifyFriend relies on this order.
        for(int i=2;i<=4;i++){
            FriendUser friendUser = new FriendUser();
            friendUser.setName(mNameList.get(i));
            friends.add(friendUser);
        }
        // Passes this same list instance, so the activity's bounds check in onItemClick sees its
        // three entries.
        iDetailView.setFriendList(friends);
    }
    /** 初始化页面 */
    public void doInit(Intent intent){
        Bundle bundle = intent.getExtras();
        // With no extras nothing is fetched, and onSuccess is called at once instead.
        if(bundle == null){
            iDetailView.onSuccess();
            return;
        }
        friendid = bundle.getInt("friendid");
        permission = bundle.getInt("permission");
        url = bundle.getLong("logoId");
        iDetailView.setLogoId(url);
        iDetailView.setFriendUid(friendid);
        // A zero friend id is handled the same way: there is no friend to load.
        if(friendid == 0){
            iDetailView.onSuccess();
            return;
        }
        getFriendInfo(friendid);
        // A friend missing from the local friend table gets the add button instead of the message
        // button.
        if(FriendDBManager.getInstance(mContext).queryByUid(friendid)==null){
            iDetailView.getBtnMsg().setVisibility(View.GONE);
            iDetailView.getBtnAddFriend().setVisibility(View.VISIBLE);
        }
        // Viewing one's own uid hides both buttons; this check runs last, so it wins over the one
        // above.
        if(friendid == Constant.UID){
            iDetailView.getBtnMsg().setVisibility(View.GONE);
            iDetailView.getBtnAddFriend().setVisibility(View.GONE);
        }
    }
    /** 获取好友信息 */
    public void getFriendInfo(final int friendid){
        // Flowable.just(1) only serves to run the map on the io thread; the emitted 1 is ignored.
        mDisposable.add(Flowable.just(1)
                .map(new Function<Integer, Integer>() {
                    @Override
                    public Integer apply(Integer value) throws Exception {
                        List<Integer> list = new ArrayList<>(1);
                        list.add(friendid);
                        // The command param is built just to draw a sequence number, which is then
                        // passed to the request.
                        CMDParam param = new CMDParam();
                        param.setCmd(0);
                        param.setSeq(AndroidUtil.getSEQ());
                        return NetApi.getInstance().getDevFriendsBaseInfo(LifeConstant.CURRENT_UID, list, param.getSeq());
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer result) throws Exception {
                        // A non-zero code is reported through onFailed. On zero nothing happens
                        // here, and the fields are filled when the activity's receiver calls
                        // updateInfo.
                        if(result!=0){
                            iDetailView.onFailed(ErrorMsgManager.getString(mContext,result));
                        }
                    }
                }));
    }

    /** 更新信息 */
    public void updateInfo(JniResponse response){
        // The object is cast unchecked to a list of DevFriendInfo, and only the first entry is
        // shown.
        if(response.getObj()==null)
            return;
        List<DevFriendInfo> infos = (List<DevFriendInfo>) response.getObj();
        if(infos!=null && infos.size()>0){
            DevFriendInfo info = infos.get(0);
            iDetailView.getHeaderName().setText(info.getAccount());
            // The display name prefers the remark and falls back to the alias when the remark is
            // empty; for example, an empty remark with the alias "Bob" shows Bob.
            iDetailView.getFriendName().setText(TextUtils.isEmpty(info.getRemarks())?info.getAlias():info.getRemarks());
            iDetailView.getQLinkName().setText(info.getAccount());
            iDetailView.getNickName().setText(info.getAlias());
            // An unknown permission, say 7, gives null from the map and is shown as the 'other'
            // group.
            String group = mNameList.get(info.getPermission());
            if(group==null)
                group = mContext.getString(R.string.permission_other);
            iDetailView.getGroupName().setText(group);
        }
    }
    /**设置头像*/
    public void setPhotoView() {
        // With a zero logo id nothing is loaded, and the image view keeps whatever the layout set.
        if(url!=0){
            // This tag is the cache key that the activity's onDestroy later passes to
            // CommonUtil.removeCache.
            iDetailView.getFriendLogo().setTag(R.id.image_cache_key,FriendDetailActivity.class.getName());
            NewBitmapManager.loadBitmapForAvatar(mContext, friendid,
                    url, R.mipmap.avatar_default_icon, iDetailView.getFriendLogo(), true);
        }
    }
    /** 添加好友 */
    public void addFriend(){
        mDisposable.add(Flowable.just(1)
                .map(new Function<Integer, Integer>() {
                    @Override
                    public Integer apply(Integer value) throws Exception {
                        // The event is recorded on the io thread before the request is sent.
                        LifeUtil.recordAppEvent(12,2819,LifeUtil.getCurrTime(),mContext);
                        RequestBeFriend beFriend = new RequestBeFriend();
                        beFriend.setUid(friendid);
                        beFriend.setDesc(mContext.getString(R.string.friend_add_request));
                        return NetApi.getInstance().onRequestBeFriend(beFriend,AndroidUtil.getSEQ());
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer result) throws Exception {
                        if (result!=0){
                            ToastUtil.show(mContext,ErrorMsgManager.getString(mContext,result));
                        }
                    }}));
    }

    /** 修改好友分组 */
    public void modifyFriend(final int groupId){
        mDisposable.add(Flowable.just(1)
                .map(new Function<Integer, Integer>() {
                    @Override
                    public Integer apply(Integer value) throws Exception {
                        FriendPermission permission = new FriendPermission();
                        permission.setDev_uid(LifeConstant.CURRENT_UID);
                        permission.setFriend_uid(friendid);
                        // Maps the picker row to a permission: rows 0, 1 and 2 become 2, 3 and 4,
                        // matching the order initGroup built. For example, row 1 sends permission
                        // 3, the friend group. The caller must pass 0 to 2, and onItemClick checks
                        // the row against the list size first.
                        int[] pers =new int[]{
                                2,3,
                                4
                        };
                        permission.setPermission(pers[groupId]);
                        return NetApi.getInstance().modifyDevFriendPermission(permission,AndroidUtil.getSEQ());
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer result) throws Exception {
                        // Only failures are toasted here; success shows nothing at this point.
                        if(result != 0){
                            ToastUtil.show(mContext, ErrorMsgManager.getString(mContext,result));
                        }
                    }
                }));
    }
}
