/*
 * Holds the text horn screen's logic: it owns the mode-selection popup, checks the typed text,
 * submits it off the main thread and reads the server reply. The constructor builds the popup at
 * once, and the popup code casts the context to Activity, so an Activity must be passed. Mode
 * choice and submission share the view's mode label: onClick writes the chosen mode there,
 * checkContent reads it to see whether a mode was picked, and toSubmit reads it again to build the
 * mode argument. handleResult runs when the activity's receiver passes on an add-horn reply, and
 * on success it stores a flag and finishes the activity.
 */
package com.veldevel.sanlink.app.main.life.trumpet.createtrumpt.detail.text;

import io.reactivex.Flowable;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import com.veldevel.lib.util.AndroidUtil;
import com.veldevel.lib.util.ScreenUtil;
import com.veldevel.lib.util.SharedPreferencesUtil;
import com.veldevel.lib.util.ToastUtil;
import com.veldevel.net.SettingParams;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BasePresenter;
import com.veldevel.sanlink.app.main.life.LifeConstant;
import com.veldevel.sanlink.app.main.life.trumpet.util.SmallHornOperationUtil;
import com.veldevel.sanlink.manager.ErrorMsgManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * P 文本输入
 */

public class NewTextTrumpetPresenter extends BasePresenter implements View.OnClickListener {
    private Context mContext;
    private PopupWindow mModePop;
    /**
     * Eight entries: seven mode labels, then the cancel label at index 7; all use this presenter
     * as their click listener.
     */
    private TextView[] mModeViews;
    private INewTextTrumpetView mINewTextTrumpetView;



    public NewTextTrumpetPresenter(Context context, INewTextTrumpetView iNewTextTrumpetView) {
        super(context);
        this.mContext = context;
        this.mINewTextTrumpetView = iNewTextTrumpetView;

        // The popup is built here, so showModePop can be called as soon as the constructor
        // returns.
        init();
    }

    /**
     * 初始化模式选择弹出框
     */
    public void init() {
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.pop_trumpet_mode, null);
        mModeViews = new TextView[8];
        mModeViews[0] = (TextView) contentView.findViewById(R.id.pop_mode_1_tv);
        mModeViews[1] = (TextView) contentView.findViewById(R.id.pop_mode_2_tv);
        mModeViews[2] = (TextView) contentView.findViewById(R.id.pop_mode_3_tv);
        mModeViews[3] = (TextView) contentView.findViewById(R.id.pop_mode_4_tv);
        mModeViews[4] = (TextView) contentView.findViewById(R.id.pop_mode_5_tv);
        mModeViews[5] = (TextView) contentView.findViewById(R.id.pop_mode_6_tv);
        mModeViews[6] = (TextView) contentView.findViewById(R.id.pop_mode_7_tv);
        mModeViews[7] = (TextView) contentView.findViewById(R.id.pop_mode_cancel_tv);

        // Full width and content height; with the transparent background, focusable and
        // outside-touchable let a tap outside close the popup.
        mModePop = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mModePop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Runs on every dismissal, outside taps included, and restores the alpha that
                // showModePop lowers to 0.7.
                ScreenUtil.setAlpha((Activity) mContext, 1.0f);
            }
        });
        mModePop.setBackgroundDrawable(mContext.getResources().getDrawable(R.color.colorTransparent));
        mModePop.setFocusable(true);
        mModePop.setOutsideTouchable(true);
        mModePop.setAnimationStyle(R.style.PopBottom);
        mModePop.update();
        initListener();
    }

    /**
     * 选择喇叭模式点击监听事件
     */
    public void initListener() {
        for (TextView modeView : mModeViews) {
            modeView.setOnClickListener(this);
        }
    }

    public void getModeList(View view) {
        showModePop(view);

    }



    /**
     * 1 检测输入内容
     */
    public boolean checkContent(String content) {
        // Checks run in a fixed order and stop at the first failure, each sending its own message
        // to onFailed; a label that still contains the chose_model prompt means no mode was
        // picked.
        String mode = mINewTextTrumpetView.getModeTv().getText().toString();

        /**
         * 检测是否选择模式
         */
        if (mode.contains(mContext.getString(R.string.chose_model))) {
            mINewTextTrumpetView.onFailed(mContext.getString(R.string.need_chose_model));
            return false;
        }
        /**
         * 检测输入是否为空
         */
        if (TextUtils.isEmpty(content)) {
            mINewTextTrumpetView.onFailed(mContext.getString(R.string.horn_content_is_null));
            return false;
        }
        /**
         * 检测开头是否为空白字符
         */
        if (content.length() > 0 && content.substring(0, 1).trim().length() == 0) {
            mINewTextTrumpetView.onFailed(mContext.getString(R.string.horn_content_info_3));
            return false;
        }
        /**
         * 检测文本输入的最小长度
         */
        if (content.length() < 10) {
            mINewTextTrumpetView.onFailed(mContext.getString(R.string.horn_content_info_1));
            return false;
        }
        /**
         * 检测标点符号
         */
        if (!SmallHornOperationUtil.containsPunctuation(content)) {
            mINewTextTrumpetView.onFailed(mContext.getString(R.string.horn_info_1));
            return false;
        }
        /**
         * 检测emoji表情
         */
        if (AndroidUtil.isEmojiString(content)) {
            mINewTextTrumpetView.onFailed(mContext.getString(R.string.emoji_string));
            return false;
        }
        return true;
    }

    /**
     * 2 提交新增小喇叭
     */
    public void toSubmit(final String trumpetName, final String content, final int num) {
        // The preference read and addNewTrumpet run inside map on the io scheduler, and the result
        // code arrives on the main thread; the subscription is kept in mDisposable.
        mDisposable.add(Flowable.just(1).map(new Function<Integer, Integer>() {
            @Override
            public Integer apply(Integer integer) throws Exception {
                SharedPreferencesUtil instance = SharedPreferencesUtil.getInstance();
                instance.readSharedPreferences(mContext);
                // Uses 0 when no trumpetVersion is stored.
                int trumpetVersion = instance.getValue("trumpetVersion", 0);
                // getNewTrumpetMode turns the mode label's current text into the mode argument of
                // the request.
                return SmallHornOperationUtil.addNewTrumpet(mContext, LifeConstant.CURRENT_UID, trumpetName, content, num, trumpetVersion,
                        "", SmallHornOperationUtil.getNewTrumpetMode(mContext, mINewTextTrumpetView.getModeTv().getText().toString()));
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
            @Override
            public void accept(Integer integer) throws Exception {
                // A nonzero code from addNewTrumpet is turned into a message by ErrorMsgManager
                // and sent to onFailed.
                if (0 != integer) {
                    mINewTextTrumpetView.onFailed(ErrorMsgManager.getString(mContext, integer.intValue()));
                }
                mINewTextTrumpetView.onSuccess();
            }
        }));
    }

    /**
     * 3 处理回调
     */
    public void handleResult(Object object) {
        // The object must be a SettingParams or the cast throws; a null object is ignored.
        SettingParams params = (SettingParams) object;
        if (params == null) {
            return;
        }
        // Only TYPE_ADD_TRUMPET replies are parsed; their params string is a JSON object whose
        // result of 1 means success, with 0 used when result is missing.
        if (params.getType() == SmallHornOperationUtil.TYPE_ADD_TRUMPET) {
            try {
                JSONObject json = new JSONObject(params.getParams());
                Log.i("BasePresenter", "handleResult: 新增小喇叭返回:" + params.getParams());
                int resultCode = json.optInt("result", 0);
                if (1 == resultCode) {
                    mINewTextTrumpetView.onSuccess();
                    ToastUtil.show(mContext, mContext.getString(R.string.save_success));
                    // Sets checkIfUpdate to true and commits it before the activity, cast from
                    // mContext, is finished.
                    mPreference.writeSharedPreferences(mContext);
                    mPreference.putValue("checkIfUpdate", true);
                    mPreference.commit();

                    ((Activity) mContext).finish();
                } else {
                    // error_code is 0 when absent; the view's visibility flag is passed along with
                    // it.
                    int error = json.optInt("error_code");
                    SmallHornOperationUtil.showToastFromNoUIThread(mContext, error, SmallHornOperationUtil.SEQ_ADD_TRUMPET, mINewTextTrumpetView.showToast());
                }
            } catch (JSONException e) {
                // Malformed JSON is only logged, and the view gets no callback.
                e.printStackTrace();
            }
        }
    }

    /**
     * 显示模式选择框
     */
    public void showModePop(View view) {
        // Nothing happens while the popup is showing, so repeated taps do not reopen it.
        if (null != mModePop && !mModePop.isShowing()) {
            ScreenUtil.setAlpha((Activity) mContext, 0.7f);
            // Shown at the bottom center of the window that holds the given view.
            mModePop.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }

    /**
     * 取消展示模式选择框
     */
    public void dismissModePop() {
        if (null != mModePop && mModePop.isShowing()) {
            mModePop.dismiss();
        }
    }

    /**
     * 弹出框 选中模式
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pop_mode_1_tv:
            case R.id.pop_mode_2_tv:
            case R.id.pop_mode_3_tv:
            case R.id.pop_mode_4_tv:
            case R.id.pop_mode_5_tv:
            case R.id.pop_mode_6_tv:
            case R.id.pop_mode_7_tv:
                // Copies the tapped label's own text, so the popup layout's strings become the
                // mode label text.
                String modeContent = ((TextView) v).getText().toString();
                mINewTextTrumpetView.getModeTv().setText(modeContent);
                dismissModePop();
                break;
            case R.id.pop_mode_cancel_tv:
                // Cancel only closes the popup and leaves the current mode label as it was.
                dismissModePop();

                break;
        }

    }
}
