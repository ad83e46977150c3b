/*
 * Logic for the new file trumpet screen. The constructor builds two bottom popups once, one for
 * play modes and one for PPT intervals. Picking an item writes its text into the view's mode
 * TextView or interval button, so those view texts hold the current selection. toSubmit reads that
 * text back on an IO thread and calls SmallHornOperationUtil.addNewTrumpet. A return of 0 means
 * the request went out, and the final answer later reaches handleResult through the activity's
 * broadcast receiver. The context is cast to Activity throughout, so it must be one.
 */
package com.veldevel.sanlink.app.main.life.trumpet.createtrumpt.detail.file;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import com.veldevel.lib.util.ScreenUtil;
import com.veldevel.lib.util.SharedPreferencesUtil;
import com.veldevel.lib.util.ToastUtil;
import com.veldevel.net.SettingParams;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BasePresenter;
import com.veldevel.sanlink.app.main.life.LifeConstant;
import com.veldevel.sanlink.app.main.life.trumpet.createtrumpt.mode.filelistpage.FileListActivity;
import com.veldevel.sanlink.app.main.life.trumpet.util.SmallHornOperationUtil;
import com.veldevel.sanlink.manager.ErrorMsgManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * TODO<新建文件类型的小喇叭界面逻辑>
 */
public class NewFileTrumpetPresenter extends BasePresenter implements View.OnClickListener {
    private final static String TAG = "NewFileTrumpetPresenter";
    private Context mContext;
    private INewFileTrumpetView mINewFileTrumpetView;
    /**
     * 模式的PopupWindow
     */
    private PopupWindow mModePop;

    /**
     * Seven mode options followed by the cancel item, filled in that order by init.
     */
    private TextView[] mModeViews;
    /**
     * 时间间隔的PopupWindow
     */
    private PopupWindow mOffsetTimePop;

    /**
     * Four interval options followed by the cancel item.
     */
    private TextView[] mOffsetTimeViews;
    private int chosedModeId;

    public NewFileTrumpetPresenter(Context context, INewFileTrumpetView view) {
        super(context);
        this.mINewFileTrumpetView = view;
        this.mContext = context;
        init();
    }

    public void init() {
        // A null root means the popup layout is inflated with no parent; its size comes from the
        // PopupWindow constructor instead.
        View modeView = LayoutInflater.from(mContext).inflate(R.layout.pop_trumpet_mode, null);
        mModeViews = new TextView[8];
        mModeViews[0] = (TextView) modeView.findViewById(R.id.pop_mode_1_tv);
        mModeViews[1] = (TextView) modeView.findViewById(R.id.pop_mode_2_tv);
        mModeViews[2] = (TextView) modeView.findViewById(R.id.pop_mode_3_tv);
        mModeViews[3] = (TextView) modeView.findViewById(R.id.pop_mode_4_tv);
        mModeViews[4] = (TextView) modeView.findViewById(R.id.pop_mode_5_tv);
        mModeViews[5] = (TextView) modeView.findViewById(R.id.pop_mode_6_tv);
        mModeViews[6] = (TextView) modeView.findViewById(R.id.pop_mode_7_tv);
        mModeViews[7] = (TextView) modeView.findViewById(R.id.pop_mode_cancel_tv);
        // Full width, content height. Its dismiss listener restores window alpha to 1.0, undoing
        // the 0.7 dim applied in showModePop.
        mModePop = new PopupWindow(modeView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mModePop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ScreenUtil.setAlpha((Activity) mContext, 1.0f);
            }
        });
        // A transparent background together with outside-touchable lets a tap outside the popup
        // dismiss it. Focusable lets the popup take back presses.
        mModePop.setBackgroundDrawable(mContext.getResources().getDrawable(R.color.colorTransparent));
        mModePop.setFocusable(true);
        mModePop.setOutsideTouchable(true);
        mModePop.setAnimationStyle(R.style.PopBottom);
        mModePop.update();


        View offsetTimeView = LayoutInflater.from(mContext).inflate(R.layout.pop_trumpet_ppt_offsettime, null);
        mOffsetTimeViews = new TextView[5];
        mOffsetTimeViews[0] = (TextView) offsetTimeView.findViewById(R.id.pop_time_1_tv);
        mOffsetTimeViews[1] = (TextView) offsetTimeView.findViewById(R.id.pop_time_2_tv);
        mOffsetTimeViews[2] = (TextView) offsetTimeView.findViewById(R.id.pop_time_3_tv);
        mOffsetTimeViews[3] = (TextView) offsetTimeView.findViewById(R.id.pop_time_4_tv);
        mOffsetTimeViews[4] = (TextView) offsetTimeView.findViewById(R.id.pop_offsettime_cancel_tv);
        mOffsetTimePop = new PopupWindow(offsetTimeView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mOffsetTimePop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ScreenUtil.setAlpha((Activity) mContext, 1.0f);
            }
        });
        mOffsetTimePop.setBackgroundDrawable(mContext.getResources().getDrawable(R.color.colorTransparent));
        mOffsetTimePop.setOutsideTouchable(true);
        mOffsetTimePop.setFocusable(true);
        mOffsetTimePop.setAnimationStyle(R.style.PopBottom);
        mOffsetTimePop.update();
        // Must run after both arrays are filled, because it registers this presenter on every
        // element.
        initListener();
    }

    public void initListener() {
        // Covers the cancel items too; onClick tells them apart by id.
        for (TextView modeView : mModeViews) {
            modeView.setOnClickListener(this);
        }
        for (TextView timeView : mOffsetTimeViews) {
            timeView.setOnClickListener(this);
        }
    }

    public void handleResult(Object obj) {
        // The cast assumes the broadcast payload is a SettingParams; a null payload is ignored.
        SettingParams resultBean = (SettingParams) obj;
        if (resultBean == null) {
            return;
        }
        int responseCode = resultBean.getType();
        String params = resultBean.getParams();
        if (responseCode == SmallHornOperationUtil.TYPE_ADD_TRUMPET) {//添加新的小喇叭
            try {
                JSONObject json = new JSONObject(params);
                Log.i(TAG, "handleResult: 新增小喇叭返回:" + params);
                // A missing "result" defaults to 0 and is handled as a failure; only exactly 1
                // counts as success.
                int result = json.optInt("result", 0);
                if (result == 1) {
                    mINewFileTrumpetView.onSuccess();
                    //提示添加成功
                    ToastUtil.show(mContext, mContext.getString(R.string.save_success));
                    // The write, put and commit sequence stores checkIfUpdate=true before the
                    // activity finishes.
                    mPreference.writeSharedPreferences(mContext);
                    //设置在小喇叭界面需更新新增的小喇叭
                    mPreference.putValue("checkIfUpdate", true);
                    mPreference.commit();
                    ((Activity) mContext).finish();
                } else {
                    // Defaults to 0 when "error_code" is missing.
                    int errorCode = json.optInt("error_code");
                    SmallHornOperationUtil.showToastFromNoUIThread(mContext, errorCode, SmallHornOperationUtil.SEQ_ADD_TRUMPET, mINewFileTrumpetView.showToast());
                }
            } catch (JSONException e) {
                // Malformed JSON is only logged; no toast is shown, and the dialog was already
                // closed by the activity.
                e.printStackTrace();
            }
        }
    }

    /**
     * TODO<跳转到fileList的列表界面>
     */
    public void toFileListPage() {
        // Carries the current name and mode text forward. This screen then finishes, so the file
        // list starts a fresh flow.
        Intent intent = new Intent(mContext, FileListActivity.class);
        intent.putExtra("horn_name", mINewFileTrumpetView.getTrumpetName());
        String mModeName = mINewFileTrumpetView.getModeTv().getText().toString();
        intent.putExtra("horn_mode", mModeName);
        mContext.startActivity(intent);
        ((Activity) mContext).finish();
    }

    /**
     * 设置播放模式
     */
    public void getModeList(View view) {
        //获取播放模式列表 弹框
        showModePop(view);
    }

    /**
     * 设置ppt播放间隔的时间
     */
    public void getTimeList(View view) {
        //获取ppt播放间隔的时间
        showTimePop(view);
    }

    /**
     * 提交新建的小喇叭数据
     */
    public void toSubmit(final String trumpetName, final String path, final int type) {
        // The add request runs on Schedulers.io() and its code is delivered on the main thread; the
        // subscription is kept in mDisposable.
        mDisposable.add(Observable.just(1).map(new Function<Integer, Integer>() {
            @Override
            public Integer apply(Integer integer) throws Exception {
                // Reads the version again here instead of trusting the activity's earlier check.
                SharedPreferencesUtil mConfig = SharedPreferencesUtil.getInstance();
                mConfig.readSharedPreferences(mContext);
                int mSmallHornVersion = mConfig.getValue("trumpetVersion", 0);
                String pptOffsetTime = "";
                if (mSmallHornVersion >= 4) {
                    // Drops the last character of the interval button text; for example, "5s"
                    // becomes "5". Empty text makes substring throw, and the throwable goes to the
                    // error consumer below. Below version 4 the interval is sent as "".
                    pptOffsetTime = mINewFileTrumpetView.getOffsetTime().substring(0, mINewFileTrumpetView.getOffsetTime().length() - 1);
                }
                // getNewTrumpetMode converts the displayed mode text into the mode value passed to
                // addNewTrumpet.
                int responseCode = SmallHornOperationUtil.addNewTrumpet(mContext, LifeConstant.CURRENT_UID, trumpetName, path, type, mSmallHornVersion, pptOffsetTime, SmallHornOperationUtil.getNewTrumpetMode(mContext, mINewFileTrumpetView.getModeTv().getText().toString()));
                return responseCode;
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        // 0 only means the request was issued; success or failure of the add
                        // itself comes back through handleResult. A non-zero code is shown through
                        // onFailed.
                        if (0 != integer) {
                            mINewFileTrumpetView.onFailed(ErrorMsgManager.getString(mContext, integer));
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Log.e(TAG, "toSubmit: 新增小喇叭失败", throwable);
                        // Any exception thrown in the map step ends up here and is reported with
                        // the generic NC_FAILED text.
                        mINewFileTrumpetView.onFailed(mContext.getString(R.string.NC_FAILED));
                    }
                }));

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.pop_mode_1_tv:
            case R.id.pop_mode_2_tv:
            case R.id.pop_mode_3_tv:
            case R.id.pop_mode_4_tv:
            case R.id.pop_mode_5_tv:
            case R.id.pop_mode_6_tv:
            case R.id.pop_mode_7_tv: {
                // The chosen item's own label becomes the mode text, which toSubmit later converts
                // with getNewTrumpetMode.
                String mode = ((TextView) v).getText().toString();
                mINewFileTrumpetView.getModeTv().setText(mode);
                dismissModePop();
                break;
            }
            case R.id.pop_time_1_tv:
            case R.id.pop_time_2_tv:
            case R.id.pop_time_3_tv:
            case R.id.pop_time_4_tv: {
                // The popup closes first, then the button label is set to the chosen text that
                // getOffsetTime later trims.
                dismissTimePop();
                String time = ((TextView) v).getText().toString();
                mINewFileTrumpetView.getTimeButton().setText(time);
                break;
            }
            case R.id.pop_mode_cancel_tv:
                dismissModePop();
                break;
            case R.id.pop_offsettime_cancel_tv:
                dismissTimePop();
                break;

        }
    }

    public void showModePop(View view) {
        // The isShowing guard stops a second show of the same popup while it is open. The window
        // dims to 0.7, and onDismiss restores it.
        if (null != mModePop && !mModePop.isShowing()) {
            ScreenUtil.setAlpha((Activity) mContext, 0.7f);
            mModePop.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }

    public void showTimePop(View view) {
        if (null != mOffsetTimePop && !mOffsetTimePop.isShowing()) {
            ScreenUtil.setAlpha((Activity) mContext, 0.7f);
            mOffsetTimePop.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }

    }

    public void dismissModePop() {
        // Dismissing triggers the dismiss listener set in init, which restores window alpha.
        if (null != mModePop && mModePop.isShowing()) {
            mModePop.dismiss();
        }
    }

    public void dismissTimePop() {
        if (null != mOffsetTimePop && mOffsetTimePop.isShowing()) {
            mOffsetTimePop.dismiss();
        }
    }
}
