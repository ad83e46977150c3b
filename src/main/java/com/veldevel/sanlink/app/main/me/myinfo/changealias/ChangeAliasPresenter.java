/*
 * Checks the alias typed into an IChangeAliasView and sends it through NetApi as an account-info
 * change of type "alias". doInit seeds the view from the launch intent's "useralias" extra. doSave
 * runs the checks, then makes the network call on an IO thread and reports a non-zero return code
 * on the main thread. A zero code needs no action here, because the view closes itself when its
 * broadcast arrives.
 */
package com.veldevel.sanlink.app.main.me.myinfo.changealias;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;


import com.veldevel.lib.util.AndroidUtil;
import com.veldevel.net.NetApi;
import com.veldevel.net.SetAccountInfo;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BasePresenter;
import com.veldevel.sanlink.util.CmdConvert;
import com.veldevel.sanlink.util.LogUtils;

/**
 * 修改别名
 */
public class ChangeAliasPresenter extends BasePresenter {

    private IChangeAliasView mChangeAliasView ;

    public ChangeAliasPresenter(Context context,IChangeAliasView changAliasView) {
        super(context);
        mChangeAliasView = changAliasView ;
    }

    public void doInit(Intent intent){
        String oldAlias = intent.getStringExtra("useralias");
        LogUtils.i(null,"oldAlias="+oldAlias);
        mChangeAliasView.setOldAlias(oldAlias);
        mChangeAliasView.getAliasEditText().setText(oldAlias);
        // Puts the cursor after the last character: "Tom" gives position 3, and a missing extra
        // gives 0.
        mChangeAliasView.getAliasEditText().setSelection(oldAlias==null?0:oldAlias.length());

    }

    /**
     * 点击保存
     */
    public void doSave() {
        // The checks run in this order and stop at the first failure: empty text, text made only
        // of spaces, text containing emoji, then text equal to the old alias.
        if(TextUtils.isEmpty(mChangeAliasView.getAlias())){
            mChangeAliasView.show(mContext.getString(R.string.please_input_alias));
            return;
        } else if (TextUtils.isEmpty(mChangeAliasView.getAlias().replace(" ",""))) {
            mChangeAliasView.show(mContext.getString(R.string.can_be_all_empty));
            return ;
        }else if(AndroidUtil.isEmojiString(mChangeAliasView.getAlias())){
            mChangeAliasView.show(mContext.getString(R.string.emoji_string));
            return ;
        }
        // equals is case-sensitive, so changing only the letter case counts as a new alias.
        if (mChangeAliasView.getAlias().equals(mChangeAliasView.getOldAlas())) {
            mChangeAliasView.show(mContext.getString(R.string.modify_alias_the_same));
            return;
        }

        final SetAccountInfo setAccountInfo = new SetAccountInfo();
        setAccountInfo.setType("alias");
        setAccountInfo.setValue(mChangeAliasView.getAlias());
        // The NetApi call runs on Schedulers.io() and its integer result is delivered on the main
        // thread. The subscription is kept in mDisposable from BasePresenter.
        mDisposable.add(Observable.just(1)
                .map(new Function<Integer, Integer>() {
                    @Override
                    public Integer apply(Integer integer) throws Exception {
                        return NetApi.getInstance().setAccountInfo(setAccountInfo, AndroidUtil.getSEQ());
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        // A zero code is only logged. Closing the screen on success happens in the
                        // activity's broadcast receiver.
                        if(integer!=0){
                            CmdConvert.showError(mContext,integer);
                        }
                        LogUtils.e(null,"=========integer="+integer);
                    }
                }));

    }
}
