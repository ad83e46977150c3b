/*
 * Screen for adding or editing one reception or refusal reply text. The launch extras choose the
 * mode: a non-blank text means edit mode and pre-fills the field, otherwise it is add mode. The
 * complete button checks the field and then asks ReceptionEditVoicePresenter to send an add or
 * edit request. The answer comes back later as a local broadcast, which is routed to the matching
 * response handler. The presenter finishes the screen on success and reports failures through the
 * view methods. The receiver is registered in initReceiver and unregistered in onDestroy, so
 * responses are only handled while the screen exists.
 */
package com.veldevel.sanlink.app.main.life.reception.edit;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseActivity;
import com.veldevel.sanlink.entity.JniResponse;
import com.veldevel.sanlink.view.BanEmojiEditText;

public class ReceptionEditVoiceActivity extends BaseActivity implements View.OnClickListener, IReceptionEditVoiceView {

    private static final String TAG = "ReceptionEditVoiceActiv";
    private int MAX_TEXT_INPUT_LENGTH = 50;
    private BanEmojiEditText mVoiceEdit;
    private TextView mCompleteBtn;
    private ReceptionEditVoicePresenter mPresenter;
    private Boolean mIsRefuse;
    private Boolean isEdit;
    private int mRecseq;
    private int mType;

    /**
     * The text extra is added only when it is non-empty. A text of spaces is still passed, but
     * initData treats it as add mode because it trims it first.
     */
    public static void startActivity(Context context, Boolean isRefuse, String text, int recseq, int type) {
        Intent intent = new Intent(context, ReceptionEditVoiceActivity.class);
        intent.putExtra("isRefuse", isRefuse);
        intent.putExtra("recseq", recseq);
        intent.putExtra("type", type);
        if (!TextUtils.isEmpty(text)) {
            intent.putExtra("receptionText", text);
        }
        context.startActivity(intent);
    }

    public static void startActivity(Context context, Boolean isRefuse) {
        // -1 for recseq and type matches the defaults initData uses when the extras are missing.
        // This launches add mode because no text is passed.
        startActivity(context, isRefuse, null, -1, -1);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_reception_add_voice);
        mVoiceEdit = (BanEmojiEditText) findViewById(R.id.voice_edit);
        mCompleteBtn = (TextView) findViewById(R.id.right_imbt);
    }

    @Override
    protected void initListener() {
        mCompleteBtn.setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The activity is passed as both the Context and the view, so the presenter calls back
        // into this screen.
        mPresenter = new ReceptionEditVoicePresenter(this, this);
        Intent intent = getIntent();
        mIsRefuse = intent.getBooleanExtra("isRefuse", false);
        String text = intent.getStringExtra("receptionText");
        mRecseq = intent.getIntExtra("recseq", -1);
        mType = intent.getIntExtra("type", -1);
        // The text is trimmed before the blank check, so "  " gives length 0 and selects add mode.
        // Any other text selects edit mode and is shown untrimmed.
        if (text == null || text.trim().length() == 0) {
            isEdit = false;
        } else {
            isEdit = true;
            mVoiceEdit.setText(text);
            // Puts the cursor after the pre-filled text so that typing appends to it.
            mVoiceEdit.setSelection(text.length());
        }
        if (isEdit) {
            setTitleText(getString(R.string.modify_voice));
        } else {
            setTitleText(getString(R.string.add_voice));
        }
    }

    @Override
    protected void initReceiver() {
        IntentFilter intentFilter = new IntentFilter();

        // The actions are numeric codes turned into strings. They must equal the strings compared
        // in the receiver, or responses are dropped.
        intentFilter.addAction(String.valueOf(114));
        intentFilter.addAction(String.valueOf(112));

        // The broadcasts go through LocalBroadcastManager, so only senders inside this app process
        // reach this receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceptionEditVocieReceiver, intentFilter);
    }

    @Override
    protected void saveData(Bundle outState) {

    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy stops later responses from reaching the presenter
        // once the screen is gone.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceptionEditVocieReceiver);
        super.onDestroy();
    }

    @Override
    public void onClick(View index) {
        switch (index.getId()) {
            case R.id.right_imbt:
                // A blank or all-space entry shows a message and sends nothing. The text that is
                // sent comes from getText, which does not trim it.
                if (mVoiceEdit.getText().toString().trim().length() == 0)
                    showMsg(R.string.chat_send_empty);
                else {
                    // In add mode only the refuse flag is passed. In edit mode the record seq and
                    // type from the launch intent identify the reply to change.
                    if (!isEdit)
                        mPresenter.addReceptionReplyRequest(mIsRefuse);
                    else
                        mPresenter.editReceptionReplyRequest(mRecseq, mType);
                }
                break;
        }
    }


    // 114: add reply response, 112: edit reply response
    private BroadcastReceiver mReceptionEditVocieReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A broadcast without a response extra is ignored. The seq carried in the response
            // lets the presenter match it to its own pending request.
            JniResponse response = (JniResponse) intent.getParcelableExtra("response");
            if (response != null) {
                if (String.valueOf(114).equals(action)) {
                    mPresenter.addReceptionReplyResponse(response.getResult(), response.getObj(),
                            response.getSeq());
                } else if (String.valueOf(112).equals(action)) {
                    mPresenter.editReceptionReplyResponse(response.getResult(), response.getObj(),
                            response.getSeq());
                }
            }
        }
    };

    @Override
    public int getRecSeq() {
        return 0;
    }

    @Override
    public int getType() {
        return 0;
    }

    @Override
    public void complete() {
        // Called by the presenter only after a matching success response, so the editor closes
        // once the server has accepted the change.
        finish();
    }

    @Override
    public String getText() {
        // Returns the raw text with any spaces at either end, as the presenter sends it.
        return mVoiceEdit.getText().toString();
    }

    @Override
    public void openDialog() {
        showDialog();
    }

    @Override
    public void closeDialog() {
        dismissDialog();
    }

}
