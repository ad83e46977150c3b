/*
 * Edits one piece of service text: the screen opens with the current text in the "text" extra,
 * shows a live length counter while typing, and on save asks EidtServicePresenter to validate. The
 * presenter reads the trimmed text back through getContent. If the text is non-empty, it calls
 * submitContent, which stores the text in the static ServiceActivity.lastContent, broadcasts an
 * update action and closes the screen. The loading callbacks map onto the base activity's dialog.
 */
package com.veldevel.sanlink.app.main.life.retail.service.edit;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseActivity;
import com.veldevel.sanlink.app.main.life.retail.service.ServiceActivity;
import com.veldevel.sanlink.manager.BroadcastManager;
import com.veldevel.sanlink.view.LengthLimitTextWatcher;

public class EditServiceActivity extends BaseActivity implements View.OnClickListener, IEditServiceView {

    private int MAX_LENGTH = 20;
    private Button saveBtn;
    private TextView numbers;
    private EditText product_text;
    private int serviceId = 0;

    private EidtServicePresenter mPresenter;
    /**
     * Read from the "index" extra in initData; startActivity below never sets it, so screens
     * opened through that helper keep -1.
     */
    private int index = -1;
    public static void startActivity(Context context, String content) {
        Intent intent = new Intent(context, EditServiceActivity.class);
        intent.putExtra("text", content);
        context.startActivity(intent);
    }

    @Override
    protected void initReceiver() {

    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_edit_service);
        saveBtn = (Button) findViewById(R.id.saveBtn);
        product_text = (EditText) findViewById(R.id.product_text);
        numbers = (TextView) findViewById(R.id.numbers);
        // Builds the hint as a span so it draws at 16 dip (the true flag selects dip units) over
        // its whole length, whatever text size the EditText itself uses.
        SpannableString ss = new SpannableString(getString(R.string.retail_products_service_welcome_hint));
        AbsoluteSizeSpan ass = new AbsoluteSizeSpan(16, true);
        ss.setSpan(ass, 0, ss.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        product_text.setHint(ss);

    }

    @Override
    protected void initListener() {
        saveBtn.setOnClickListener(this);
        product_text.addTextChangedListener(new LengthLimitTextWatcher(product_text, 1024));
        // Recomputes the counter from the full text on every change, so typing "hello" shows
        // "5/20"; the denominator comes from MAX_LENGTH.
        product_text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                int len = charSequence.toString().length();
                numbers.setText(String.format("%d/%d", len, MAX_LENGTH));
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setTitleText(R.string.retail_products_service_welcome);
        index = getIntent().getIntExtra("index", -1);
        String content = getIntent().getStringExtra("text");
        product_text.setText(content);
        // Non-empty incoming text means an existing entry is being edited: the button switches to
        // the modify label and the cursor moves after the last character.
        if (!TextUtils.isEmpty(content)) {
            saveBtn.setText(R.string.modify);
            product_text.setSelection(product_text.getText().toString().length());
        }
        // The presenter is created here, so save clicks depend on initData having run.
        mPresenter = new EidtServicePresenter(this, this);
        setCanCancelToast(false);
    }

    @Override
    protected void saveData(Bundle outState) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.saveBtn:
                mPresenter.saveData();
                break;
        }
    }
    @Override
    public void showLoading() {
        super.showDialog();
    }

    @Override
    public void hideLoading() {
        super.dismissDialog();
    }

    @Override
    public int getServiceId() {
        return serviceId;
    }

    @Override
    public String getContent() {
        return product_text.getText().toString().trim();
    }

    /**
     * The static field is written before the broadcast so that anything reacting to the update
     * action can already read the new text; finish then leaves this screen.
     */
    @Override
    public void submitContent(String lastContent) {
        ServiceActivity.lastContent = lastContent;
        BroadcastManager.sendAction(this, "com.sanlink.service.update");
        finish();
    }

}
