/*
 * Lets the user type a reminder text of up to 200 characters, with no emoji, and returns it to the
 * calling screen. initData reads the request code and any earlier text from the intent, sets the
 * title, and opens the keyboard on the text field. Pressing btnEdit validates the trimmed text and
 * sends it back with result code 4, along with a flag that tells whether the text changed.
 */
package com.veldevel.sanlink.app.main.life.calendar.createschedule;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldevel.lib.util.AndroidUtil;
import com.veldevel.lib.util.ToastUtil;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseActivity;
import com.veldevel.sanlink.app.main.life.LifeUtil;
import com.veldevel.sanlink.view.BanEmojiEditText;
import com.veldevel.sanlink.view.LengthLimitTextWatcher;

/**
 * 语音输入界面
 *
 */
public class VoiceInputActivity extends BaseActivity implements View.OnClickListener {

    private ImageView imgBack;
    private TextView titleTv;
    private Button btnEdit;
    private BanEmojiEditText contentTv;
    /**
     * 跳转到语音提醒输入界面
     */
    private int reqCode = 10;
    /**
     * 接收到的内容
     */
    private String mContentString;
    private CharSequence temp;


    @Override
    protected void initView() {
        setContentView(R.layout.activity_schedule_voice);

        imgBack = (ImageView) findViewById(R.id.header_back);
        titleTv = (TextView) findViewById(R.id.header_title_tv);
        btnEdit = (Button) findViewById(R.id.btn_editTask);
        contentTv = (BanEmojiEditText) findViewById(R.id.content);
        titleTv.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

        Intent intent = getIntent();
        // This replaces the field's default of 10, and a missing extra gives -1; only 8 and 16 set
        // a title, while other codes keep the layout's title text.
        this.reqCode = intent.getIntExtra("req_reminder_info", -1);
        mContentString = intent.getStringExtra("content_reminder_info");

        if (reqCode == 8) {
            titleTv.setText(getString(R.string.audio_warn));
        } else if (reqCode == 16) {
            titleTv.setText(getString(R.string.message_text));
        }
        // A null earlier text leaves the field empty, and any non-empty input then counts as
        // modified.
        if (mContentString != null) {
            contentTv.setText(mContentString);
        }

        //获取焦点
        contentTv.requestFocus();
        //设置光标
        contentTv.setSelection(contentTv.getText().length());
        //调起键盘
        contentTv.post(new Runnable() {
            @Override
            public void run() {

                // Runs from the view's message queue after initData returns, so the focus and
                // cursor set above are in place before the keyboard is requested.
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.showSoftInput(contentTv, InputMethodManager.SHOW_IMPLICIT);
            }
        });
    }

    @Override
    protected void initReceiver() {

    }

    @Override
    protected void initListener() {
        imgBack.setOnClickListener(this);
        btnEdit.setOnClickListener(this);
        // The watcher gets a limit of 200, the same limit the length check in onClick uses.
        contentTv.addTextChangedListener(new LengthLimitTextWatcher(contentTv, 200));
    }

    @Override
    protected void saveData(Bundle savedInstanceState) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_back:
                finish();
                LifeUtil.hideKeyBoard(this);
                break;
            case R.id.btn_editTask:
                // Checks run in order: network, empty after trimming, emoji, then a length over
                // 200. Each failure shows a toast and keeps the screen open, and input made only
                // of spaces is also cleared from the field.
                if (!LifeUtil.getNetworkStatus(this)) {
                    ToastUtil.show(this, getString(R.string.network_error));
                    return;
                }
                String s = contentTv.getText().toString().trim();
                if (TextUtils.isEmpty(s)) {
                    showToast(getString(R.string.voice_reminder_content_can_not_empty));
                    contentTv.setText("");
                    return;
                }
                if (AndroidUtil.isEmojiString(s)) {
                    showToast(getString(R.string.emoji_string));
                    return;
                } else if (s.length() > 200) {
                    showToast(getString(R.string.voice_remain_small_than_100));
                    return;
                }
                // The result goes back with result code 4 rather than RESULT_OK, and the trimmed
                // text sits under "resp_reminder_info".
                Intent intent = new Intent("REMINDER");
                Bundle bundle = new Bundle();
                bundle.putString("resp_reminder_info",
                        s);
                boolean mIsModify;
                // s is non-empty by now, so with no earlier text modify is always true. With
                // earlier text it is true only when the trimmed input differs: an earlier "Call"
                // and an input of " Call " trim to the same text and give false.
                if (mContentString == null) {
                    if (TextUtils.isEmpty(s)) {
                        mIsModify = false;
                    } else {
                        mIsModify = true;
                    }
                } else {
                    if (mContentString.equals(s)) {
                        mIsModify = false;
                    } else {
                        mIsModify = true;
                    }
                }
                bundle.putBoolean("modify", mIsModify);
                intent.putExtras(bundle);
                setResult(4, intent);
                LifeUtil.hideKeyBoard(this);
                this.finish();
                break;
        }
    }


}
