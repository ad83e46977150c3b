/*
 * Screen for typing one inventory question text and saving it as a new entry or as an update to an
 * existing one. The caller sets the static inventoryInfo, if there is one, and then calls
 * startActivity with the edit flag. initData reads the flag, builds EditPresenter and pre-fills
 * the field from that item. The save button hands off to the presenter, which reads the text, id
 * and flag back through the EditView methods. Replies arrive as local broadcasts, and the receiver
 * routes them to the presenter's two response handlers.
 */
package com.veldevel.sanlink.app.main.life.inventory.data.setting.edit;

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
import com.veldevel.sanlink.app.main.life.inventory.data.setting.SpeechTextItem;
import com.veldevel.sanlink.entity.JniResponse;
import com.veldevel.sanlink.view.LengthLimitTextWatcher;

public class EditActivity extends BaseActivity implements View.OnClickListener, EditView {
    private EditPresenter mPresenter;
    private Button saveBtn;
    private EditText questEt;
    /**
     * The field is static, so it is shared across instances. It must be assigned before the screen
     * opens, and onDestroy clears it, so a later open without it starts empty with id 0.
     */
    public static SpeechTextItem inventoryInfo;
    private boolean isEdit = false;
    private int countType = 1;

    public static void startActivity(Context context, boolean isEdit) {
        Intent intent = new Intent(context, EditActivity.class);
        intent.putExtra("isEdit", isEdit);
        context.startActivity(intent);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_edit_inventory_service);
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
        // Registers the three numeric action strings; onReceive must compare against the same
        // String.valueOf values.
        filter.addAction(String.valueOf(26));
        filter.addAction(String.valueOf(184));
        filter.addAction(String.valueOf(185));
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, filter);
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            JniResponse response = intent.getParcelableExtra("response");
            // Action 26 goes to the handler that checks the request sequence number; 184 and 185
            // go to the handler that only checks the result code.
            if (String.valueOf(26).equals(action)) {
                mPresenter.handlerResponse(response);
            } else if (String.valueOf(185).equals(action) || String.valueOf(184).equals(action)) {
                mPresenter.handlerServerResponse(response);
            }
        }
    };


    @Override
    protected void initData(Bundle savedInstanceState) {
        setTitleText(R.string.inventory_reminder_end_text);
        isEdit = getIntent().getBooleanExtra("isEdit", false);
        mPresenter = new EditPresenter(this, this);
        if (inventoryInfo != null) {
            mPresenter.setSpeechInfo(inventoryInfo);
        }
        // Caps the question at 40 characters as the user types.
        questEt.addTextChangedListener(new LengthLimitTextWatcher(questEt, 40));
    }

    @Override
    protected void saveData(Bundle savedInstanceState) {

    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.inventory_button)
            mPresenter.saveData();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        inventoryInfo = null;
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
    }

    @Override
    public void showLoadding() {
        super.showDialog();
    }

    @Override
    public void hideLoadding() {
        super.dismissDialog();
    }

    @Override
    public String getQuestion() {
        return questEt.getText().toString().trim();
    }

    @Override
    public boolean isEdit() {
        return isEdit;
    }


    @Override
    public void setQuestion(String speechText) {
        if (questEt != null) {
            questEt.setText(speechText);
            // Places the cursor after the last character, so for "abc" the cursor lands at
            // position 3.
            questEt.setSelection(questEt.getText().toString().length());
        }
    }

    @Override
    public int getId() {
        return inventoryInfo != null ? inventoryInfo.getId() : 0;
    }

    @Override
    public void onSuccess() {
        this.finish();
        super.onSuccess();
    }


}
