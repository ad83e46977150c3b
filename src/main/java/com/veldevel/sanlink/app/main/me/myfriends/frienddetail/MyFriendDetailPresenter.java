/*
 * Drives the friend detail screen. doInit sets the header texts, then reads a UserInfo parcel from
 * the Intent, stores it on the view and fills the avatar, remark, account and nickname.
 * goSendMessage opens a chat with that user, and doMore opens FriendMoreSetActivity for a result.
 * onActivityResult writes the returned remark into both the view and the stored UserInfo.
 * Navigation casts the context to Activity, so it must be one.
 */
package com.veldevel.sanlink.app.main.me.myfriends.frienddetail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;

import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BasePresenter;
import com.veldevel.sanlink.app.main.me.myfriends.moresetting.FriendMoreSetActivity;
import com.veldevel.sanlink.app.main.message.chat.ChatActivity;
import com.veldevel.sanlink.entity.UserInfo;
import com.veldevel.sanlink.manager.NewBitmapManager;
import com.veldevel.sanlink.util.LogUtils;

public class MyFriendDetailPresenter extends BasePresenter {
    private IMyFriendDetailView mFriendView;
    public MyFriendDetailPresenter(Context context, IMyFriendDetailView friendView) {
        super(context);
        mFriendView = friendView;
    }
    public void doInit(Intent intent){
        setTitleText();
        setMoreView();
        readIntent(intent);
    }
    /**
     * With no extras the send button keeps its layout state; with extras but no "userinfo" entry
     * it is disabled and dimmed.
     */
    private void readIntent(Intent data) {
        Bundle bundle = data.getExtras();
        if(bundle!=null){
            Parcelable parcelable = bundle.getParcelable("userinfo");
            if(parcelable != null) {
                mFriendView.setUserInfo((UserInfo) parcelable);
                setPhotoView();
                setRemark();
                setAccount();
                setUserAlias();
            }
            setBtnEnable(parcelable!=null);
        }
    }

    private void setBtnEnable(boolean show) {
        mFriendView.getSendBtn().setEnabled(show);
        // Full opacity when enabled and 0.3 when disabled, so the state is also visible.
        float alpha = show?1.0f : 0.3f;
        mFriendView.getSendBtn().setAlpha(alpha);

    }

    private void setRemark(){
        String remark = mFriendView.getUserInfo().getRemark();
        LogUtils.e(null,"remark="+remark);
        // An empty remark is replaced with the nickname, on the UserInfo and in the remark view.
        // doMore then passes the nickname as "remark".
        if(TextUtils.isEmpty(remark)) {
            mFriendView.getUserInfo().setRemark(mFriendView.getUserInfo().getNickname());
            mFriendView.getRemark().setText(mFriendView.getUserInfo().getNickname());
        }else{
            mFriendView.getRemark().setText(remark);
        }
    }
    private void setAccount() {
        // The label string is joined directly to the value, with no separator added here.
        mFriendView.getAccount().setText(mContext.getString(R.string.veldevel_account) + mFriendView.getUserInfo().getAccount());
    }
    private void setUserAlias() {
        mFriendView.getNickName().setText(mContext.getString(R.string.nickname)+mFriendView.getUserInfo().getNickname());
    }
    private void setPhotoView() {
        NewBitmapManager.loadBitmapForAvatar(mContext,mFriendView.getUserInfo().getUid(),mFriendView.getUserInfo().getAvatarId(), R.mipmap.avatar_default_icon,mFriendView.getPhotoView());
    }
    private void setTitleText(){
        mFriendView.getTitleTv().setText(mContext.getString(R.string.friend_detail));
        mFriendView.getTitleTv().setVisibility(View.VISIBLE);
    }
    private void setMoreView(){
        mFriendView.getMoreTv().setText(mContext.getString(R.string.more_setting));
    }

    public void goSendMessage() {
        // Does nothing until readIntent has stored a user.
        if(mFriendView.getUserInfo() == null) return;
        ChatActivity.startActivity( (Activity) mContext,  mFriendView.getUserInfo().getUid(), 1);
    }

    public void doMore() {
        if(mFriendView.getUserInfo() == null) return;
        Intent intent = new Intent(mContext, FriendMoreSetActivity.class);
        intent.putExtra("remark",mFriendView.getUserInfo().getRemark());
        intent.putExtra("userid",mFriendView.getUserInfo().getUid());
        ((Activity)mContext).startActivityForResult(intent, FriendMoreSetActivity.SET_REMARK_REQUEST_CODE);
    }

    public void onActivityResult(Intent data, int resultCode, int requestCode) {
        if(requestCode == FriendMoreSetActivity.SET_REMARK_REQUEST_CODE && resultCode == Activity.RESULT_OK){
            // Without a data Intent nothing changes; a missing "newremark" extra gives null, which
            // is still applied to both.
            if(data == null) return;
            String newRemark = data.getStringExtra("newremark");
            LogUtils.e(null,"newRemark="+newRemark);
            // The view and the UserInfo both take the new remark, so a later doMore passes it.
            mFriendView.getRemark().setText(newRemark);
            mFriendView.getUserInfo().setRemark(newRemark);
        }
    }

}
