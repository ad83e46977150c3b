/*
 * Lets the user enter or edit a question and its answer for one company and hands the work to
 * ZhiyinItemPresenter. When the static mZhiyinItem is set before launch, the screen opens in edit
 * mode with the delete button shown and the fields filled; otherwise the apply button adds a new
 * item. Add and update only send the request; the result arrives later as a local broadcast whose
 * action is 164, 165 or 166, and the receiver passes it to the presenter. A successful response
 * finishes the screen through onSuccess, and the receiver is registered in initReceiver and
 * removed in onDestroy.
 */
package com.veldevel.sanlink.app.main.life.zhiyin;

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
import com.veldevel.sanlink.entity.JniResponse;
import com.veldevel.sanlink.view.LengthLimitTextWatcher;

public class ZhiyinItemActivity extends BaseActivity implements View.OnClickListener,ZhiyinItemView{
    /**
     * Set by the caller before starting this screen to edit an existing item. It is static, so
     * only one item can be in edit at a time, and onDestroy clears it when the screen finishes.
     */
    public static ZhiyinItem mZhiyinItem = null;
    private EditText mQuestionET;
    private EditText mAnswerET;
    private Button mApplyBtn;
    private Button mDeleteBtn;
    private ZhiyinItemPresenter mPresenter;
    /**
     * Holds -1 until initData reads the companyId extra, and stays -1 if the launching intent has
     * none; startActivity always supplies it.
     */
    private int mCompanyId = -1;

    /**
     * Checks the action against the same three values registered in initReceiver before forwarding
     * the response extra to the presenter.
     */
    private BroadcastReceiver mFriendReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            JniResponse jniResponse = intent.getParcelableExtra("response");
            if (String.valueOf(164).equals(action)
                    || String.valueOf(165).equals(action)
                    || String.valueOf(166).equals(action)) {
                mPresenter.handlerResponse(jniResponse);
            }
        }
    };

    /**
     * Puts only the company id in the intent; the item to edit reaches the screen through the
     * static field, not the intent.
     */
    public static void startActivity(Context context, int companyId) {
        Intent intent = new Intent(context, ZhiyinItemActivity.class);
        intent.putExtra("companyId", companyId);
        context.startActivity(intent);
    }


    @Override
    protected void saveData(Bundle bundle) {

    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_zhiyin_item);
        mQuestionET = findViewById(R.id.talkToVeldevelEt);
        mAnswerET = findViewById(R.id.VeldevelAnswerEt);
        mApplyBtn = findViewById(R.id.payBtn);
        mDeleteBtn = findViewById(R.id.deleteBtn);
        // The watchers get 40 for the question and 340 for the answer as their limit values.
        mQuestionET.addTextChangedListener(new LengthLimitTextWatcher(mQuestionET, 40));
        mAnswerET.addTextChangedListener(new LengthLimitTextWatcher(mAnswerET, 340));
    }

    @Override
    protected void initListener() {
        mApplyBtn.setOnClickListener(this);
        mDeleteBtn.setOnClickListener(this);
    }

    @Override
    protected void initReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(String.valueOf(164));
        intentFilter.addAction(String.valueOf(165));
        intentFilter.addAction(String.valueOf(166));
        LocalBroadcastManager.getInstance(this).registerReceiver(mFriendReceiver, intentFilter);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setTitleText(R.string.smartlife_zhiyin_training_title);
        mCompanyId = getIntent().getIntExtra("companyId",-1);
        mPresenter = new ZhiyinItemPresenter(this,this);
        // In edit mode, shows delete, copies the stored question and answer into the fields and
        // places the cursor after the last character of the answer, e.g. at position 12 for a
        // 12-character answer.
        if (mZhiyinItem != null){
            mDeleteBtn.setVisibility(View.VISIBLE);
            mQuestionET.setText(mZhiyinItem.getQuestion());
            mAnswerET.setText(mZhiyinItem.getAnswerText());
            mAnswerET.requestFocus();
            mAnswerET.setSelection(mAnswerET.getText().toString().length());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.payBtn:
                // One button saves both ways: a non-null mZhiyinItem means the fields belong to an
                // existing item, so it is updated instead of added.
                if(mZhiyinItem != null){
                    mPresenter.updateZhiyinItem();
                }else {
                    mPresenter.addZhiyinItem();
                }
                break;
            case R.id.deleteBtn:
                // Passes the index of the item being edited; the presenter asks for confirmation
                // before anything is deleted.
                mPresenter.showDeleteDialog(mZhiyinItem.getIndex());
                break;
        }
    }

    @Override
    public EditText getQuestEditText() {
        return mQuestionET;
    }

    @Override
    public EditText getAnswerEditText() {
        return mAnswerET;
    }

    @Override
    public int getCompanyId() {
        return mCompanyId;
    }

    /**
     * The presenter calls this after a successful response; finishing here makes isFinishing true,
     * so onDestroy also clears mZhiyinItem.
     */
    @Override
    public void onSuccess() {
        super.onSuccess();
        finish();
    }

    /**
     * Both loading methods map onto the base activity's dialog; the presenter hides it when a
     * request fails to send or when the broadcast response arrives.
     */
    @Override
    public void showLoadding() {
        super.showDialog();
    }

    @Override
    public void hideLoadding() {
        super.dismissDialog();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the shared item when the screen finishes keeps the next launch from opening in
        // edit mode; a screen recreated after a turn keeps it. Unregistering stops responses from
        // reaching this destroyed screen.
        if (isFinishing()) {
            mZhiyinItem = null;
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mFriendReceiver);
    }
}
