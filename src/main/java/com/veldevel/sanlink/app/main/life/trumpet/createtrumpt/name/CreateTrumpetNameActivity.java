/*
 * Screen where the user types a name for a new trumpet. Tapping OK trims and validates the text,
 * checks the network, shows a progress dialog and asks the presenter to look the name up. The
 * answer arrives later as a local broadcast on action "26", and the receiver passes it to
 * presenter.handleResult only when its seq is 11002. The receiver is registered in initReceiver
 * and removed in onDestroy. Touching the main layout hides the soft keyboard.
 */
package com.veldevel.sanlink.app.main.life.trumpet.createtrumpt.name;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.veldevel.lib.util.AndroidUtil;
import com.veldevel.lib.util.ToastUtil;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseActivity;
import com.veldevel.sanlink.app.main.life.LifeUtil;
import com.veldevel.sanlink.entity.JniResponse;
import com.veldevel.sanlink.manager.ErrorMsgManager;
import com.veldevel.sanlink.util.DataStatisticsUtil;
import com.veldevel.sanlink.util.LogUtils;
import com.veldevel.sanlink.view.BanEmojiEditText;
import com.veldevel.sanlink.view.LengthLimitTextWatcher;

import java.util.Locale;

public class CreateTrumpetNameActivity extends BaseActivity implements TextWatcher, View.OnClickListener, View.OnTouchListener, ICreateTrumpetNameView {

    private static final String TAG = "CreateTrumpetNameActivity";
    /**
     * Cap of 15 characters, passed to LengthLimitTextWatcher and used by afterTextChanged to cut
     * the text.
     */
    private static final int NAME_MAX_LEN = 15;
    @Bind(R.id.horn_name)
    BanEmojiEditText mHornName;
    @Bind(R.id.horn_name_ok)
    Button mHornNameOk;
    @Bind(R.id.ll_all)
    LinearLayout mMainLayout;
    private CreateTrumpetNamePresenter mPresenter;
    /**
     * Count from the latest beforeTextChanged or onTextChanged call; afterTextChanged uses it as
     * the size of the last edit.
     */
    private int mCount = 0;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_create_trumpet_name);
        ButterKnife.bind(this);
    }

    @Override
    protected void initListener() {
        mHornNameOk.setOnClickListener(this);
        mHornName.addTextChangedListener(new LengthLimitTextWatcher(mHornName, NAME_MAX_LEN));
        mMainLayout.setOnTouchListener(this);
    }

    @Override
    protected void initReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        // Action is the string "26"; the receiver compares against the same string, so both must
        // change together.
        intentFilter.addAction(String.valueOf(26));
        LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcastReceiver, intentFilter);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setTitleText(getString(R.string.create_new_horn));
        // The activity is both the Context and the view callback; the presenter later casts the
        // Context to Activity to finish it.
        mPresenter = new CreateTrumpetNamePresenter(this, this);
    }

    @Override
    protected void saveData(Bundle outState) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ButterKnife.unbind(this);
        if (mPresenter != null) {
            mPresenter.close();
        }
        // Pairs with the registration in initReceiver.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.horn_name_ok) {
            DataStatisticsUtil.writeFunctionToDB(13, 3330, this);
            String trumpet_name_str = mHornName.getText().toString().trim();
            // Trimming comes first, so a name made only of spaces counts as empty and the field is
            // cleared.
            if (TextUtils.isEmpty(trumpet_name_str)) {
                showMsg(getString(R.string.name_is_null));
                mHornName.setText("");
            } else if (!LifeUtil.getNetworkStatus(this)) {
                ToastUtil.show(this, getString(R.string.network_error));
            } else {
                showDialog();
                mPresenter.checkTrumpetNameIfExist(trumpet_name_str);
                // The dialog closes after 4000 ms whether or not the broadcast reply has arrived.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismissDialog();
                    }
                }, 4000);
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        mCount = count;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        mCount = count;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Detached while editing so its own setText calls do not re-enter this method; re-added at
        // the end.
        mHornName.removeTextChangedListener(this);
        // Index of the character just before the caret. Example: caret at 6 and mCount 2 give
        // position 5; if that character is an emoji, indexes 4 up to the selection end 6 are
        // deleted, removing the two inserted characters.
        int position = mHornName.getSelectionStart() - 1;
        if (position >= 0) {
            char c = s.charAt(position);
            String code = Integer.toHexString(c);
            LogUtils.i("isEmojiCharacter", String.format(Locale.getDefault(), "isEmojiCharacter:%s inputLen:%d", code, mCount));
            if (AndroidUtil.isEmojiCharacter(s.charAt(position))) {
                int end = mHornName.getSelectionEnd();
                s.delete(position + 1 - mCount, end);
                mHornName.setText(s);
                mHornName.setSelection(mHornName.getText().toString().length());
            }
        }
        // Uses >=, so exactly 15 characters also shows the horn_2 message. A 16-character text is
        // cut to the first 15 with the caret at the end.
        if (s != null && mHornName.getText().toString().length() >= NAME_MAX_LEN) {
            mHornName.setText(mHornName.getText().toString().substring(0, NAME_MAX_LEN));
            mHornName.setSelection(NAME_MAX_LEN);
            showMsg(getString(R.string.horn_2));
        }
        mHornName.addTextChangedListener(this);
    }

    @Override
    public String getEditTextName() {
        // Returns the raw text, not trimmed as in onClick; the presenter compares and forwards
        // this untrimmed value.
        return mHornName.getText().toString();
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Read before the action check; getParcelableExtra gives null when the extra is
            // absent.
            JniResponse response = intent.getParcelableExtra("response");
            if (String.valueOf(26).equals(action)) {
                // Replies with any other seq are ignored here.
                if (response.getSeq() == 11002L) {
                    // Result 0 passes the payload to the presenter; any other code is shown as a
                    // toast via ErrorMsgManager.
                    if (response.getResult() == 0) {
                        if (mPresenter == null) {
                            getPresenter();
                        }
                        mPresenter.handleResult(response.getObj());
                    } else {
                        showToast(ErrorMsgManager.getString(CreateTrumpetNameActivity.this, response.getResult()));
                    }
                }
            }
        }
    };

    /**
     * Creates the presenter on first use if initData has not yet done so.
     */
    public CreateTrumpetNamePresenter getPresenter() {
        if (mPresenter == null) {
            mPresenter = new CreateTrumpetNamePresenter(this, this);
        }
        return mPresenter;
    }

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, CreateTrumpetNameActivity.class);
        context.startActivity(intent);
    }

    /**
     * Returns false so the touch is not consumed and the layout still handles it normally.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        InputMethodManager mm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        View focus = getCurrentFocus();
        if (focus != null) {
            mm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
        return false;
    }
}
