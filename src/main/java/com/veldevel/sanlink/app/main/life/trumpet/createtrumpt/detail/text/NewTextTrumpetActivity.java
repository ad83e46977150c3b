/*
 * Screen where the user types the text of a new small horn. It reads the horn name from the
 * launching intent, opens the presenter's popup to pick a mode, and on the add button validates
 * the text and submits it through NewTextTrumpetPresenter. The reply arrives later as a local
 * broadcast whose action is the string form of 26. The receiver filters it by sequence number and
 * passes successful payloads to the presenter's handleResult. By implementing INewTextTrumpetView,
 * the activity lets the presenter read the name and the mode label and report failures.
 */
package com.veldevel.sanlink.app.main.life.trumpet.createtrumpt.detail.text;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.veldevel.lib.util.AndroidUtil;
import com.veldevel.lib.util.NetworkUtil;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseActivity;
import com.veldevel.sanlink.app.main.life.trumpet.util.SmallHornOperationUtil;
import com.veldevel.sanlink.entity.JniResponse;
import com.veldevel.sanlink.manager.ErrorMsgManager;
import com.veldevel.sanlink.util.DataStatisticsUtil;
import com.veldevel.sanlink.util.LogUtils;
import com.veldevel.sanlink.view.BanEmojiEditText;
import com.veldevel.sanlink.view.LengthLimitTextWatcher;

import java.util.Locale;

/**
 * 新增小喇叭文本内容界面
 */

public class NewTextTrumpetActivity extends BaseActivity implements TextWatcher, View.OnTouchListener, INewTextTrumpetView {

    @Bind(R.id.content_et)
    BanEmojiEditText mEditText;
    @Bind(R.id.show_content_info)
    LinearLayout mShowContentInfo;
    @Bind(R.id.tv_chose_model)
    TextView mTvChoseModel;
    @Bind(R.id.add_new_horn)
    Button mAddNewHorn;
    @Bind(R.id.ll_all)
    LinearLayout mLinearLayout;
    private String mTrumpetName;
    private NewTextTrumpetPresenter mPresenter;
    /**
     * Character count last reported by beforeTextChanged or onTextChanged; afterTextChanged uses
     * it to remove the run of text just inserted.
     */
    private int mCount = 0;
    /**
     * 文字限定长度
     */
    private static final int MAX_LEN = 1000;

    /**
     * 布局ID
     */
    @Override
    protected void initView() {
        setContentView(R.layout.activity_new_text_trumpet);
        // Binding must follow setContentView, because the binder looks up required views in the
        // inflated layout.
        ButterKnife.bind(this);

    }

    /**
     * 监听事件处理
     */
    @Override
    protected void initListener() {
        // The literal 1000 matches MAX_LEN, so change both together; touches on the outer layout
        // go to onTouch.
        mEditText.addTextChangedListener(new LengthLimitTextWatcher(mEditText, 1000));
        mLinearLayout.setOnTouchListener(this);
    }

    /**
     * 注册请求回调广播
     */
    @Override
    protected void initReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(String.valueOf(26));
        // Registered with LocalBroadcastManager, so only broadcasts sent through that manager in
        // this process reach the receiver; onDestroy unregisters it.
        LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcastReceiver, filter);
    }

    /**
     * 初始化数据
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
        setTitleText(getString(R.string.create_new_horn));
        Intent intent = getIntent();
        // Without an intent this returns before the presenter is made, leaving mTrumpetName null;
        // getPresenter can create the presenter later.
        if (intent == null) {
            return;
        }
        mTrumpetName = intent.getStringExtra("horn_name");

        mPresenter = new NewTextTrumpetPresenter(this,this);

    }

    /**
     * 保存当前状态
     */
    @Override
    protected void saveData(Bundle savedInstanceState) {

    }

    /**
     * Creates the presenter on demand when initData did not.
     */
    public NewTextTrumpetPresenter getPresenter() {
        if (mPresenter == null) {
            mPresenter = new NewTextTrumpetPresenter(this, this);
        }
        return mPresenter;
    }
    @Override
    public boolean showToast() {
        // Reports the base activity's visibility; the presenter passes it with the error code when
        // an add reply fails.
        return  super.isVisible();
    }
    /**
     *     发送请求回调广播
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            JniResponse response = intent.getParcelableExtra("response");
            if (String.valueOf(26).equals(action)) {
                // Only the add-horn reply is handled; a broadcast with the same action but another
                // sequence number, or no response extra, is ignored.
                if (response == null || SmallHornOperationUtil.SEQ_ADD_TRUMPET != response.getSeq()) {
                    return;
                }
                // Result 0 sends the response object to handleResult; any other result is looked
                // up in ErrorMsgManager and shown as a toast.
                if (response.getResult() == 0) {
                    // getPresenter assigns mPresenter, so the call below has a presenter.
                    if (mPresenter == null) {
                        getPresenter();
                    }
                    mPresenter.handleResult(response.getObj());
                } else {
                    showToast(ErrorMsgManager.getString(NewTextTrumpetActivity.this, response.getResult()));
                }

            }
        }
    };

    /**
     * 注销
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the bound fields, closes the presenter and unregisters the receiver, so no later
        // broadcast reaches this activity.
        ButterKnife.unbind(this);
        if (mPresenter != null) {
            mPresenter.close();
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver);
    }

    /**
     * 点击事件处理
     */
    @OnClick({R.id.content_et, R.id.show_content_info, R.id.tv_chose_model,
            R.id.add_new_horn})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.content_et:

                break;
            case R.id.show_content_info:

                break;
            /**
             * 选择模式
             */
            case R.id.tv_chose_model:
                // The popup is anchored to mBaseView; the presenter's onClick writes the chosen
                // mode into mTvChoseModel.
                mPresenter.getModeList(mBaseView);

                DataStatisticsUtil.writeFunctionToDB(13, 3333, this);
                break;
            /**
             * 添加新喇叭
             */
            case R.id.add_new_horn:
                // Offline taps return before validation and before the statistics record below, so
                // only attempts made while connected are counted.
                if (!NetworkUtil.isConnected(this)) {
                    showMsg(getString(R.string.network_error));
                    return;
                }
                String content = mEditText.getText().toString();
                // checkContent reports its own failure message through the view, so a false return
                // needs no handling here.
                if (mPresenter.checkContent(content)) {
                    mPresenter.toSubmit(mTrumpetName, content, 5);
                }
                DataStatisticsUtil.writeFunctionToDB(13, 3334, this);
                break;
        }
    }

    @Override
    public String getTrumpetName() {
        return mTrumpetName;
    }

    @Override
    public TextView getModeTv() {
        return mTvChoseModel;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        mCount = count;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        mCount = count;
    }

    /**
     * Removes an emoji that was just typed and caps the text at MAX_LEN. The watcher detaches
     * itself first, because delete and setText would otherwise call afterTextChanged again, and it
     * reattaches itself at the end.
     */
    @Override
    public void afterTextChanged(Editable s) {
        mEditText.removeTextChangedListener(this);
        int selectionStart = mEditText.getSelectionStart();
        // Looks at the character before the cursor. For example, pasting three characters ending
        // in an emoji at position 5 leaves the cursor at 8 with mCount 3, so delete removes
        // positions 5 to 8.
        if (selectionStart - 1 >= 0) {
            String ss = Integer.toHexString(s.charAt(selectionStart - 1));

            LogUtils.i("isEmojiCharacter", String.format(Locale.getDefault(), "isEmojiCharacter:%s inputLen:%d", ss, mCount));

            if (AndroidUtil.isEmojiCharacter(s.charAt(selectionStart - 1))) {
                int selectionEnd = mEditText.getSelectionEnd();
                s.delete(selectionStart - mCount, selectionEnd);
                mEditText.setText(s);
                // setText moves the cursor, so it is put back at the end of the remaining text.
                mEditText.setSelection(mEditText.getText().toString().length());
            }
        }

        // The test is >=, so text of exactly MAX_LEN also shows the message; a 1005-character
        // paste is cut to its first 1000 and the cursor is set at 1000.
        if (s != null && mEditText.getText().toString().length() >= MAX_LEN) {
            mEditText.setText(mEditText.getText().toString().substring(0, MAX_LEN));
            mEditText.setSelection(MAX_LEN);
            showMsg(getString(R.string.horn_input_max_len));
        }
        mEditText.addTextChangedListener(this);
    }

    /**
     * 手机点击其他区域 隐藏软键盘
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View focus = getCurrentFocus();
        if (focus != null) {
            // Returning false leaves the touch unconsumed, so the layout's normal touch handling
            // still runs after the keyboard is hidden.
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
        return false;
    }
}
