/*
 * Validates the entered text, sends it as a group name, announcement or member nickname update
 * tagged with a sequence number, and matches the asynchronous reply to that number. updateRequest
 * registers the seq and drops it again if the send fails. updateResponse accepts only registered
 * seqs and consumes each one; on success it stores the change locally before telling the view.
 */
package com.veldevel.sanlink.app.main.message.chat.detail.update;

import android.content.Context;
import android.text.TextUtils;

import com.veldevel.lib.util.AndroidUtil;
import com.veldevel.lib.util.Log;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BasePresenter;
import com.veldevel.sanlink.manager.ErrorMsgManager;
import com.veldevel.sanlink.manager.model.GroupInfoUpdateImp;
import com.veldevel.sanlink.manager.model.biz.IGroupInfoUpdate;

public class GroupInfoUpdatePresenter extends BasePresenter {

    private static final String TAG = "GroupInfoUpdatePresenter";

    private IGroupInfoUpdateView mIGroupInfoUpdateView;
    private IGroupInfoUpdate mIGroupInfoUpdate;

    public GroupInfoUpdatePresenter(Context context, IGroupInfoUpdateView iGroupInfoUpdateView) {
        super(context);
        mIGroupInfoUpdateView = iGroupInfoUpdateView;
        mIGroupInfoUpdate = new GroupInfoUpdateImp(context);
    }

    public void updateRequest() {
        int groupId = mIGroupInfoUpdateView.getGroupId();
        int type = mIGroupInfoUpdateView.getType();
        String name = mIGroupInfoUpdateView.getName();

        // Only plain spaces are stripped before the emptiness test, so "   " is rejected as empty,
        // while text with other characters passes on to the emoji check.
        if (TextUtils.isEmpty(name.replace(" ", ""))) {
            mIGroupInfoUpdateView.onFailed(R.string.qh_not_empty);
            return;
        } else if (AndroidUtil.isEmojiString(name)) {
            mIGroupInfoUpdateView.onFailed(mContext.getString(R.string.emoji_string));
            return;
        }

        // Registers the text under a new seq; updateResponse later reads it back from mSeqMap as
        // the new value.
        long seq = getSeq(name);
        // -1 remains when the type matches none of the three, which leads to the failure path
        // below.
        int ret = -1;

        // Name and announcement use the group-info call with field code 1 or 2; nickname uses the
        // member-info call.
        if (type == GroupInfoUpdateActivity.TYPE_NAME) {
            ret = mIGroupInfoUpdate.updateGroupInfo(groupId, name, 1, seq);
        } else if (type == GroupInfoUpdateActivity.TYPE_ANNOUNCEMENT) {
            ret = mIGroupInfoUpdate.updateGroupInfo(groupId, name, 2, seq);
        } else if (type == GroupInfoUpdateActivity.TYPE_NICKNAME) {
            ret = mIGroupInfoUpdate.updateGroupMemberInfo(groupId, name, seq);
        }

        // On a non-zero return no reply is expected, so the seq is dropped to stop a stray
        // response being treated as this request's.
        if (ret != 0) {
            removeKey(seq);
            mIGroupInfoUpdateView.onFailed(ErrorMsgManager.getString(mContext, ret));
        }
    }

    public void updateResponse(int result, Object object, long seq) {
        Log.i(TAG, "updateResponse,result=" + result + ",seq=" + seq);
        if (isFinishing()) {
            return;
        }
        // Filters out replies belonging to other requests; because the seq is removed right below,
        // a repeated reply for the same seq is also ignored.
        if (!containKey(seq)) {
            return;
        }
        Object obj = mSeqMap.get(seq);
        removeKey(seq);
        if (result == 0 && obj instanceof String) {
            String newValue = (String) obj;
            int groupId = mIGroupInfoUpdateView.getGroupId();
            int type = mIGroupInfoUpdateView.getType();
            // Only name and announcement changes are written into the saved chat; a nickname
            // change skips that step.
            if (type == GroupInfoUpdateActivity.TYPE_NAME || type == GroupInfoUpdateActivity.TYPE_ANNOUNCEMENT) {
                mIGroupInfoUpdate.saveChat(groupId, newValue, type);
            }
            mIGroupInfoUpdateView.onSuccess();
            // Runs after onSuccess, which finishes the activity, and uses the group id and type
            // read just before.
            mIGroupInfoUpdate.updateGroupInfo(groupId, newValue, type);
        } else {
            mIGroupInfoUpdateView.onFailed(ErrorMsgManager.getString(mContext, result));
        }
    }
}
