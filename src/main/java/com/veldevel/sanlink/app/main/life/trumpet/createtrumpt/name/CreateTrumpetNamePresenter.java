/*
 * Drives the trumpet-name screen. checkTrumpetNameIfExist runs the lookup on an io thread and only
 * turns a nonzero immediate return code into a message; the reply itself comes back through the
 * activity's broadcast receiver into handleResult. handleResult parses the JSON params and rejects
 * the name on a bad result code, a match with the existing name, or emoji text. Otherwise it opens
 * the mode selection screen with the name and finishes the current activity. Subscriptions go into
 * mDisposable from BasePresenter.
 */
package com.veldevel.sanlink.app.main.life.trumpet.createtrumpt.name;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.veldevel.lib.util.AndroidUtil;
import com.veldevel.net.SettingParams;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BasePresenter;
import com.veldevel.sanlink.app.main.life.LifeConstant;
import com.veldevel.sanlink.app.main.life.trumpet.createtrumpt.mode.CreateTrumpetModeActivity;
import com.veldevel.sanlink.app.main.life.trumpet.util.SmallHornOperationUtil;
import com.veldevel.sanlink.manager.ErrorMsgManager;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateTrumpetNamePresenter extends BasePresenter {

    private ICreateTrumpetNameView mICreateTrumpetNameView;
    private Context mContext;

    /**
     * context must be an Activity, since toCreateModePageActivity casts it to finish it.
     */
    public CreateTrumpetNamePresenter(Context context, ICreateTrumpetNameView ICreateModelView) {
        super(context);
        mContext = context;
        mICreateTrumpetNameView = ICreateModelView;
    }

    /***
     * 检查喇叭名字是否已存在
     */
    public void checkTrumpetNameIfExist(final String trumpetName) {
        // just(1) only starts the chain; map ignores the value and calls getSingleHorn on the io
        // scheduler.
        mDisposable.add(Observable.just(1)
                .map(new Function<Integer, Integer>() {
                    @Override
                    public Integer apply(Integer integer) throws Exception {
                        return SmallHornOperationUtil.getSingleHorn(LifeConstant.CURRENT_UID, trumpetName);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        // A return of 0 is left alone; any other value is mapped to a message
                        // through ErrorMsgManager.
                        if (integer != 0) {
                            mICreateTrumpetNameView.onFailed(ErrorMsgManager
                                    .getString(mContext, integer));
                        }
                    }
                }));
    }

    public void handleResult(Object obj) {
        // A null payload returns at once without notifying the view.
        SettingParams setting = (SettingParams) obj;
        int type;
        if (setting != null) {
            type = setting.getType();
        } else {
            return;
        }
        switch (type) {
            case SmallHornOperationUtil.TYPE_SEQ_GET_SINGLE_HORN:
                // onSuccess is reported as soon as the type matches, before the JSON is checked.
                mICreateTrumpetNameView.onSuccess();
                String result = setting.getParams();
                JSONObject object;
                try {
                    object = new JSONObject(result);
                    int code = object.optInt("result", -1);
                    // A missing "result" gives -1. Any value other than 1 is reported and
                    // processing stops there.
                    if (code != 1) {
                        mICreateTrumpetNameView.onFailed(ErrorMsgManager.getString(mContext, code));
                        return;
                    }
                    // getJSONObject throws when "item" is missing, which lands in the catch below.
                    JSONObject value = object.getJSONObject("item");
                    String name = value.optString("name");
                    // An exact match with the untrimmed typed name means the name is taken.
                    if (name
                            .equals(mICreateTrumpetNameView.getEditTextName())) {
                        mICreateTrumpetNameView.onFailed(mContext.getString(R.string.horn_new_name));
                        return;
                    }
                    if (AndroidUtil.isEmojiString(mICreateTrumpetNameView
                            .getEditTextName())) {
                        mICreateTrumpetNameView.onFailed(mContext.getString(R.string.emoji_string));
                        return;
                    }
                    toCreateModePageActivity();
                } catch (JSONException e) {
                    // Any parse failure reports an empty message.
                    mICreateTrumpetNameView.onFailed("");
                    ThrowableExtension.printStackTrace(e);
                }
                break;
            default:
                break;
        }
    }

    /***
     * 跳转该喇叭的model选择界面
     */
    public void toCreateModePageActivity() {
        Intent intent = new Intent(mContext,
                CreateTrumpetModeActivity.class);
        // The mode screen receives the name under the extra key "horn_name".
        intent.putExtra("horn_name", mICreateTrumpetNameView.getEditTextName());
        mContext.startActivity(intent);
        ((Activity) mContext).finish();
    }
}
