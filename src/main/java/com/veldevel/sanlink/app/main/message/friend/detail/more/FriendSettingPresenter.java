/*
 * Validates and sends remark changes and friend deletions for the friend held by the view, then
 * applies the replies. Each request takes a seq from getSeq. Reply handlers stop when finishing,
 * ignore seqs no longer held and remove the seq before reading the outcome. A zero result stores
 * the change through the IFriendSetting model; any other result shows the mapped error message.
 */
package com.veldevel.sanlink.app.main.message.friend.detail.more;

import android.content.Context;
import android.text.TextUtils;

import com.veldevel.lib.util.AndroidUtil;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BasePresenter;
import com.veldevel.sanlink.app.main.MainActivity;
import com.veldevel.sanlink.entity.UserInfo;
import com.veldevel.sanlink.manager.ErrorMsgManager;
import com.veldevel.sanlink.manager.model.FriendSettingImp;
import com.veldevel.sanlink.manager.model.biz.IFriendSetting;

public class FriendSettingPresenter extends BasePresenter {

    private IFriendSetting mIFriendSetting;
    private IFriendSettingView mIFriendSettingView;

    /**
     * Leaves the model and view unset; only the two-argument constructor wires them and fills the
     * remark field.
     */
    public FriendSettingPresenter(Context context) {
        super(context);
    }

    public FriendSettingPresenter(Context context, IFriendSettingView view) {
        this(context);
        mIFriendSetting = new FriendSettingImp(context);
        mIFriendSettingView = view;
        init();
    }

    private void init() {
        UserInfo info = mIFriendSettingView.getUserInfo();
        if(info != null){
            String nickname = info.getNickname();
            String remark = info.getRemark();
            remark = TextUtils.isEmpty(remark) ? nickname : remark;
            mIFriendSettingView.setRemark(remark);
        }
    }

    public void updateRemark(){//修改好友备注
        String remark = mIFriendSettingView.getRemark();
        UserInfo userInfo = mIFriendSettingView.getUserInfo();
        // Blank input is rejected: a remark made only of spaces and newlines becomes empty once
        // both are removed. Emoji text is also refused before anything is sent.
        if(TextUtils.isEmpty(remark)
                || TextUtils.isEmpty(remark.replace(" ","").replace("\n", ""))){
            mIFriendSettingView.onFailed(R.string.qh_not_empty);
        }else if(userInfo == null){
            mIFriendSettingView.onFailed(R.string.qh_no_friend);
        }else if(AndroidUtil.isEmojiString(remark)){
            mIFriendSettingView.onFailed(mContext.getString(R.string.emoji_string));
        }else{
            // A non-zero return means the request failed at once; on zero the outcome arrives
            // later in updateRemarkResponse.
            int result = mIFriendSetting.setRemark(userInfo.getUid(), remark, getSeq());
            if(result != 0){
                mIFriendSettingView.onFailed(ErrorMsgManager.getString(mContext, result));
            }
        }
    }

    /**
     * @see #updateRemark()
     */
    public void updateRemarkResponse(int result, long seq) {
        if(isFinishing()){
            return;
        }
        if(!containKey(seq)){
            return;
        }
        mSeqMap.remove(seq);
        UserInfo info = mIFriendSettingView.getUserInfo();
        if(info == null){
            mIFriendSettingView.onFailed(R.string.qh_no_friend);
            return;
        }
        if(result == 0){
            String nickname = info.getNickname();
            String remark = mIFriendSettingView.getRemark();
            // The stored remark is read from the field again, with the nickname as fallback; the
            // public-robot flag needs the letter to equal the fixed marker string exactly.
            remark = TextUtils.isEmpty(remark) ? nickname : remark;
            boolean isPublicRobot = "\u5171\u4eab\u673a\u5668\u4eba".equals(info.getLetter());
            mIFriendSetting.setRemarkResponse(info.getUid(), remark, isPublicRobot);
            mIFriendSettingView.onSuccess();
        }else{
            mIFriendSettingView.onFailed(ErrorMsgManager.getString(mContext, result));
        }
    }

    public void deleteFriend(){//删除好友
        UserInfo info = mIFriendSettingView.getUserInfo();
        if(info == null){
            mIFriendSettingView.onFailed(R.string.qh_no_friend);
            return;
        }
        // The seq ties the later deleteFriendResponse to this request; nothing changes locally
        // until that reply.
        mIFriendSetting.deleteFriend(info.getUid(), getSeq());
    }

    /**
     * @see #deleteFriend()
     */
    public void deleteFriendResponse(int result, long seq){
        if(isFinishing()){
            return;
        }
        if(!containKey(seq)){
            return;
        }
        mSeqMap.remove(seq);
        UserInfo info = mIFriendSettingView.getUserInfo();
        if(info == null){
            mIFriendSettingView.onFailed(R.string.qh_no_friend);
            return;
        }
        if(result == 0){
            // A zero result removes the friend locally by uid and then opens the main activity.
            mIFriendSetting.deleteFriendResponse(info.getUid());
            MainActivity.startActivity(mContext);
        }else{
            mIFriendSettingView.onFailed(ErrorMsgManager.getString(mContext, result));
        }
    }

}
