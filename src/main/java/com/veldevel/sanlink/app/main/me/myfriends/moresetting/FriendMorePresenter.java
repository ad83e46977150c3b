/*
 * Drives the friend more-settings screen: it fills the view from the launching intent, validates
 * and submits a new remark, and clears chat history after confirmation. Screen state lives in
 * IFriendMoreView, and the presenter reads the friend id and original remark back from it. Network
 * and database work runs on the io scheduler, and results come back on the main thread. Each
 * subscription is added to mDisposable from BasePresenter. A successful remark save first updates
 * the local friend table, then ends the hosting Activity with the new remark as its result.
 */
package com.veldevel.sanlink.app.main.me.myfriends.moresetting;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;


import com.veldevel.lib.util.AndroidUtil;
import com.veldevel.net.NetApi;
import com.veldevel.net.RemarkInfo;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BasePresenter;
import com.veldevel.sanlink.manager.ErrorMsgManager;
import com.veldevel.sanlink.manager.db.ChatDBManager;
import com.veldevel.sanlink.manager.db.FriendDBManager;
import com.veldevel.sanlink.util.CommonUtil;
import com.veldevel.sanlink.util.LogUtils;
import com.veldevel.sanlink.view.RemindDialog;

public class FriendMorePresenter extends BasePresenter {

    private FriendDBManager mFriendManager;

    /**
     * Created the first time showRecordDeleteDialog runs and reused on every later call.
     */
    private RemindDialog mDeleteDialog;
    /**
     * Copied from the view each time the delete dialog is shown, because the dialog's confirm
     * listener reads this field when it is clicked, not when the dialog is built.
     */
    private int mUserId;
    private IFriendMoreView mMoreView;
    private ChatDBManager mChatDbManager;

    /**
     * The context must be an Activity, since modifyRemarkSucc casts it in order to set a result
     * and finish.
     */
    public FriendMorePresenter(Context context, IFriendMoreView view) {
        super(context);
        mMoreView = view;
        mChatDbManager = ChatDBManager.getInstance(mContext);
        mFriendManager = FriendDBManager.getInstance(mContext);
    }

    /**
     * readIntent has to run before initRemark, which reads the remark that readIntent stored in
     * the view.
     */
    public void doInit(Intent intent) {
        readIntent(intent);
        initTitle();
        initRemark();
    }


    /**
     * A missing remark extra leaves the stored remark null, and a missing userid extra stores -1.
     */
    public void readIntent(Intent intent) {
        mMoreView.setUserRemark(intent.getStringExtra("remark"));
        mMoreView.setUserId(intent.getIntExtra("userid", -1));
    }

    public void initTitle() {
        mMoreView.getTitleTv().setText(mContext.getString(R.string.more_settings));
        mMoreView.getTitleTv().setVisibility(View.VISIBLE);
    }

    public void doSave() {
        // An empty field is rejected before any request is made and before the progress dialog
        // appears.
        if (mMoreView.getRemarkEt().getText() == null || TextUtils.isEmpty(mMoreView.getRemarkEt().getText().toString())) {
            mMoreView.show(mContext.getString(R.string.input_remark));
            return;
        }

        String remark = mMoreView.getRemarkEt().getText().toString();
        // The text is compared with the remark from the intent; when that remark is null, equals
        // is false and any non-empty text goes on to the request.
        if (remark.equals(mMoreView.getUserRemark())) {
            mMoreView.show(mContext.getString(R.string.remark_the_same));
            return;
        }
        final RemarkInfo data = new RemarkInfo();
        data.setRemark(remark);
        data.setUid(mMoreView.getUserId());
        //请求网络
        mMoreView.showDialog();
        // map runs on the io thread and calls the remark API. Only when the result code is 0 does
        // it write the remark to the local friend table, and it returns the code in every case.
        mDisposable.add(Flowable.just(data).map(new Function<RemarkInfo, Integer>() {
            @Override
            public Integer apply(RemarkInfo remarkInfo) throws Exception {
                int result = NetApi.getInstance().onSetRemark(data, AndroidUtil.getSEQ());
                LogUtils.e(null, "result=" + result);
                if (result == 0) {
                    //修改本地的好友备注
                    mFriendManager.updateFriendRemark(mMoreView.getUserId(), remark);
                }
                return result;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
            @Override
            public void accept(Integer integer) throws Exception {
                // The progress dialog is dismissed for both outcomes. A non-zero code is turned
                // into readable text through ErrorMsgManager and appended to the failure message.
                mMoreView.dismissDialog();
                if (integer.intValue() == 0) {
                    modifyRemarkSucc();
                } else {
                    mMoreView.show(mContext.getString(R.string.set_info_failed) + "：" + ErrorMsgManager.getString(mContext, integer.intValue()));
                }
            }
        }));
    }

    /**
     * Reads the text from the field again, since it still holds the saved remark, and returns it
     * under "newremark" with RESULT_OK before closing the screen.
     */
    private void modifyRemarkSucc() {
        mMoreView.show(mContext.getString(R.string.set_account_info_success));
        Intent intent = new Intent();
        intent.putExtra("newremark", mMoreView.getRemarkEt().getText().toString());
        ((Activity) mContext).setResult(Activity.RESULT_OK, intent);
        ((Activity) mContext).finish();
    }

    public void initRemark() {
        mMoreView.getRemarkEt().setText(mMoreView.getUserRemark());
        // Places the cursor after the existing text; a null remark gives position 0.
        mMoreView.getRemarkEt().setSelection(mMoreView.getUserRemark() == null ? 0 : mMoreView.getUserRemark().length());
    }


    /**
     * map ignores the emitted value and uses the captured ownId and friendId. The value returned
     * by the delete is not checked, so the success message appears whenever the call returns.
     */
    public void clearChatRecords(int ownId, int friendId) {
        mDisposable.add(Flowable.just(Integer.valueOf(friendId)).map(new Function<Integer, Integer>() {
            @Override
            public Integer apply(Integer integer) throws Exception {
                //删除数据库中的聊天记录
                return mChatDbManager.deleteChatRecord(ownId, friendId, 0);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
            @Override
            public void accept(Integer integer) throws Exception {
                mMoreView.show(mContext.getString(R.string.clear_success));
            }
        }));
    }


    public void showRecordDeleteDialog() {
        // The friend id is refreshed on each call even though the dialog and its listener are
        // built only once.
        mUserId = mMoreView.getUserId();

        if (mDeleteDialog == null) {
            mDeleteDialog = new RemindDialog(mContext);
            mDeleteDialog.setDialogMessage(mContext.getString(R.string.clear_chat_record));
            mDeleteDialog.setSureClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDeleteDialog.dismiss();
                    clearChatRecords(CommonUtil.getUid(mContext), mUserId);
                }
            });
        }

        mDeleteDialog.show();
    }


}
