/*
 * Screen for adding or editing one inventory question. It reads isEdit and inventoryType from the
 * launching intent and takes the item to edit from the static inventoryInfo field. Popups and
 * saving are handed to EditInventoryPresenter, which reads the entered values back through the
 * EditInventoryView getters. Replies arrive as local broadcasts carrying a JniResponse under
 * "response" and are forwarded to the presenter. onDestroy clears the static item and unregisters
 * the receiver.
 */
package com.veldevel.sanlink.app.main.life.inventory.data.edit;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseActivity;
import com.veldevel.sanlink.app.main.life.inventory.InventoryInfo;
import com.veldevel.sanlink.entity.JniResponse;
import com.veldevel.sanlink.view.LengthLimitTextWatcher;

public class EditInventoryActivity extends BaseActivity implements View.OnClickListener, EditInventoryView {
    private RelativeLayout questionTypeBar;
    private Button saveBtn;
    private EditText questEt;
    private TextView inventory_type;

    private RelativeLayout unit_bar;
    private TextView item_count_tv;

    /**
     * Static, so it must be set before the activity starts for initData and getId to see it;
     * onDestroy resets it to null.
     */
    public static InventoryInfo inventoryInfo; // 点击编辑的盘点信息
    private boolean isEdit = false;
    /**
     * 1 shows the "jian" unit string and any other value shows "yuan"; setCountType updates both
     * this field and the label.
     */
    private int countType=1;
    private int inventoryType; // 盘点类型

    private EditInventoryPresenter mPresenter;
    /**
     * The extra keys "isEdit" and "inventoryType" must match the ones initData reads.
     */
    public static void startActivity(Context context, int inventoryType, boolean isEdit) {
        Intent intent = new Intent(context, EditInventoryActivity.class);
        intent.putExtra("isEdit", isEdit);
        intent.putExtra("inventoryType", inventoryType);
        context.startActivity(intent);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_edit_inventory);

        questionTypeBar = (RelativeLayout) findViewById(R.id.question_type_bar);
        saveBtn = (Button) findViewById(R.id.inventory_button);
        questEt = (EditText) findViewById(R.id.editText2);
        inventory_type = (TextView) findViewById(R.id.inventory_type);
        item_count_tv = (TextView) findViewById(R.id.count_type);
        unit_bar = (RelativeLayout) findViewById(R.id.count_type_bar);

    }


    @Override
    protected void initListener() {
        questionTypeBar.setOnClickListener(this);
        saveBtn.setOnClickListener(this);
        unit_bar.setOnClickListener(this);
    }

    @Override
    protected void initReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        // Actions are numeric codes as strings, and mReceiver compares them with the same
        // String.valueOf values.
        intentFilter.addAction(String.valueOf(26));
        intentFilter.addAction(String.valueOf(184));
        intentFilter.addAction(String.valueOf(185));
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, intentFilter);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setTitleText(R.string.inventory_input_title);
        isEdit = getIntent().getBooleanExtra("isEdit", false);
        // Without extras the screen is in add mode with type 1.
        inventoryType = getIntent().getIntExtra("inventoryType", 1);
        mPresenter = new EditInventoryPresenter(this, this);
        // The presenter only gets an item to fill in when one was set beforehand.
        if (inventoryInfo != null) {
            mPresenter.setInventoryInfo(inventoryInfo);
        }
        // Limits the question text to 40 through LengthLimitTextWatcher.
        questEt.addTextChangedListener(new LengthLimitTextWatcher(questEt, 40));
    }

    @Override
    protected void saveData(Bundle saveInstanceState) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.question_type_bar:
            case R.id.count_type_bar:
                // Both bars open the same presenter popup, which receives the clicked view.
                mPresenter.showPopWindow(v);
                break;
            case R.id.inventory_button:
                mPresenter.saveData();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared so a later launch does not see this item.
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
    public int getInventoryType() {
        return inventoryType;
    }

    @Override
    public void setQuestionType(int type) {
        // The unit bar is shown only for question type 2.
        unit_bar.setVisibility(type == 2 ?View.VISIBLE:View.GONE);
    }

    @Override
    public boolean isEdit() {
        return isEdit;
    }

    @Override
    public int getCountType() {
        return countType;
    }

    @Override
    public void setQuestion(String qst) {
        if (questEt != null) {
            questEt.setText(qst);
            // Moves the cursor to the end of the text just set.
            questEt.setSelection(questEt.getText().toString().length());
        }
    }

    @Override
    public void setType(String type) {
        if (inventory_type != null) {
            inventory_type.setText(type);
        }
    }

    @Override
    public void setCountType(int type) {
        item_count_tv.setText(type == 1 ? R.string.inventory_add_qestion_type_count_unit_jian
                : R.string.inventory_add_qestion_type_count_unit_yuan
        );
        this.countType = type;
    }

    @Override
    public int getId() {
        // Returns 0 when no item was passed in.
        if (inventoryInfo != null) {
            return inventoryInfo.getId();
        }
        return 0;
    }

    @Override
    public void onSuccess() {
        // The screen is finished before the base class's onSuccess runs.
        finish();
        super.onSuccess();
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            JniResponse jniResponse = intent.getParcelableExtra("response");
            if (String.valueOf(26).equals(action)) { // 命令发送及数据返回
                mPresenter.handlerResponse(jniResponse);
            } else if(String.valueOf(185).equals((action))) {
                mPresenter.handlerServerResponse(jniResponse);
            }else if(String.valueOf(184).equals((action))) {
                mPresenter.handlerServerResponse(jniResponse);
            }
        }
    };
    @Override
    public int getQuestionType() {
       return 1;
    }

}
