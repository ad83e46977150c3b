/*
 * Edits one text entry whose kind comes from the launch extra "type", and hands validation,
 * sending and reply handling to EditTextInfoPresenter through the IEditTextInfoView callbacks. The
 * static textInfo decides whether a save adds or edits: the presenter reads its id, and initData
 * copies its text into the field. The save button asks the presenter to send. The reply comes back
 * as a local broadcast with action "26" and goes to handlerResponse, and on success the screen
 * finishes.
 */
package com.veldevel.sanlink.app.main.life.zhiyin.config.guide.edit;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseActivity;
import com.veldevel.sanlink.app.main.life.zhiyin.config.guide.TextInfo;
import com.veldevel.sanlink.entity.JniResponse;
import com.veldevel.sanlink.view.LengthLimitTextWatcher;

public class EditTextInfoActivity extends BaseActivity implements View.OnClickListener, IEditTextInfoView {
    private EditTextInfoPresenter mPresenter;
    private EditText questEt;
    /**
     * Static, so it outlives any one instance and is shared with the presenter. When it is null, a
     * save adds a new entry with id 0; when it is set, a save updates the entry with that id.
     */
    public static TextInfo textInfo;
    private Button saveBtn;
    private int type;

    public static void startActivity(Context context,int type) {
        Intent intent = new Intent(context, EditTextInfoActivity.class);
        intent.putExtra("type",type);
        context.startActivity(intent);
    }


    /**
     * Only the "26" action is registered in initReceiver. The parcelable "response" extra is
     * handed on to the presenter unchanged.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            JniResponse response = intent.getParcelableExtra("response");
            if (String.valueOf(26).equals(action)) {
                mPresenter.handlerResponse(response);
            }

        }
    };

    @Override
    protected void initView() {
        setContentView(R.layout.activity_edit_text_info);
        saveBtn = (Button) findViewById(R.id.inventory_button);
        questEt = (EditText) findViewById(R.id.editText2);
    }

    @Override
    protected void initListener() {
        saveBtn.setOnClickListener(this);
    }

    @Override
    protected void initReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(String.valueOf(26));
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, filter);
    }

    @Override
    protected void initData(Bundle bundle) {
        mPresenter = new EditTextInfoPresenter(this, this);
        // A missing extra falls back to 1, which selects the welcome title below; any other value
        // selects the guide title.
        type = getIntent().getIntExtra("type",1);
        // Relies on questEt from initView, because a non-null entry is written into it through
        // setContext.
        mPresenter.initInfo(textInfo);
        questEt.addTextChangedListener(new LengthLimitTextWatcher(questEt, 40));
        setTitleText(type == 1 ? R.string.zhiyin_config_welcome : R.string.zhiyin_config_guide);
    }

    @Override
    protected void saveData(Bundle bundle) {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.inventory_button) {
            mPresenter.saveData();
        }
    }

    @Override
    public void showLoadding() {
        super.showDialog();
    }

    @Override
    public void hideLoadding() {
        super.dismissDialog();
    }

    /**
     * Trimmed, so input made only of spaces counts as empty and saveData rejects it.
     */
    @Override
    public String getContext() {
        return questEt.getText().toString().trim();
    }

    @Override
    public void setContext(String txt) {
        questEt.setText(txt);
        // Puts the cursor after the last character.
        questEt.setSelection(questEt.getText().toString().length());
    }

    @Override
    public void onSuccess() {
        super.onSuccess();
        finish();
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Paired with the registration in initReceiver.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
    }
}
