/*
 * Checks the entered password for the account named by the view's phone number and, once the
 * server confirms it, opens the change-phone screen with that number. A nonzero immediate return
 * from the bind backend ends the request at once; otherwise validatePhoneResponse completes it.
 */
package com.veldevel.sanlink.app.common.account.bind;

import android.content.Context;
import android.text.TextUtils;

import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BasePresenter;
import com.veldevel.sanlink.manager.ErrorMsgManager;
import com.veldevel.sanlink.manager.model.BindPhoneImp;
import com.veldevel.sanlink.manager.model.biz.IBind;

public class ValidatePresenter extends BasePresenter {
    private IValidateView mIvalidateView;
    private IBind mIBind;

    public ValidatePresenter(Context context) {
        super(context);
    }

    public ValidatePresenter(Context context, IValidateView iValidateView) {
        this(context);
        this.mIvalidateView = iValidateView;
        mIBind = new BindPhoneImp();
        mPreference.readSharedPreferences(mContext);
    }

    /**
     * 验证密码请求
     */
    public void validatePhoneRequest() {
        long seq = getSeq();
        String account = mIvalidateView.getTel();
        String password = mIvalidateView.getPassword();
        // An empty password fails before anything is sent; the sequence just taken is released and
        // the dialog closed.
        if (TextUtils.isEmpty(password)) {
            removeKey(seq);
            mIvalidateView.closeDialog();
            mIvalidateView.onFailed(R.string.qh_password_not_empty);
            return;
        }
        // The account is checked with type "tel", using the phone number as the account name.
        int result = mIBind.checkAccountPassword(account, "tel", password, seq);
        if (result != 0) {
            removeKey(seq);
            mIvalidateView.closeDialog();
            mIvalidateView.onFailed(ErrorMsgManager.getString(mContext, result));
        }
    }

    /**
     * 验证密码响应
     *
     * @param result
     * @param obj
     * @param seq
     */
    public void validatePhoneResponse(int result, Object obj, long seq) {
        // Late or repeated replies for a sequence already released are ignored.
        if (!containKey(seq)) {
            return;
        }
        removeKey(seq);
        mIvalidateView.closeDialog();
        if (result == 0) {
            String tel = mIvalidateView.getTel();
            // The confirmed number is passed on so the change-phone screen starts from it.
            ChangePhoneActivity.startActivity(mContext, tel);
        } else {
            mIvalidateView.onFailed(ErrorMsgManager.getString(mContext, result));
        }
    }
}
