/*
 * Lets the user edit one keyword and returns it to the launching activity. startActivity opens the
 * screen for a result. initData prefills the field from the static keywordItem when that item
 * exists and is not an add, and every edit writes the text back into the item's title. The header
 * button asks KeywordPresenter to validate getText(). On success, onSuccess puts the trimmed text
 * under the "result" extra, sets RESULT_OK and finishes; otherwise the presenter reports the
 * failure through onFailed.
 */
package com.veldevel.sanlink.app.main.life.retail.product.keyword;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.veldevel.lib.util.AndroidUtil;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseActivity;
import com.veldevel.sanlink.app.main.life.retail.product.KeywordItem;
import com.veldevel.sanlink.view.LengthLimitTextWatcher;

//关键字设置
public class KeywordActivity extends BaseActivity implements View.OnClickListener, IKeywordView {
    private TextView rightBtn;
    private EditText editText;
    private TextView numbers;
    /**
     * This is shared through a static field rather than the intent, so it has to be assigned
     * before initData runs for the prefill to happen. When it is null, both prefilling and title
     * syncing are skipped.
     */
    public static KeywordItem keywordItem;
    private KeywordPresenter mPresenter;
    //最大长度
    private int MAX_LENGTH = 20;

    /**
     * The caller receives the keyword in onActivityResult with this requestCode, under the
     * "result" string extra.
     */
    public static void startActivity(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, KeywordActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }


    @Override
    protected void initView() {
        setContentView(R.layout.activity_keyword);
        editText = (EditText) findViewById(R.id.product_text);
        numbers = (TextView) findViewById(R.id.numbers);
        rightBtn = (TextView) findViewById(R.id.header_right);
        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setText(R.string.qh_finish);
        // The length-limiting watcher, given MAX_LENGTH of 20, is registered before the counter
        // watcher.
        editText.addTextChangedListener(new LengthLimitTextWatcher(editText, MAX_LENGTH));
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int length = AndroidUtil.getStringLength(s.toString());
                numbers.setText(String.format("%d/%d", length, MAX_LENGTH));
                numbers.setVisibility(View.GONE);
                // The title is updated on every keystroke, so the item changes even if the screen
                // is closed without pressing finish.
                if (keywordItem != null) {
                    keywordItem.setTitle(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    protected void initListener() {
        rightBtn.setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setTitleText(R.string.retail_keyword_talk);
        mPresenter = new KeywordPresenter(this, this);
        // The field is prefilled only for an existing item, and the cursor then moves after the
        // last character.
        if (keywordItem != null && !keywordItem.isAdd()) {
            editText.setText(keywordItem.getTitle());
            //调整光标位置到最后一位
            editText.setSelection(editText.getText().toString().length());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_right:
                mPresenter.saveData();
                break;
            default:
                break;
        }
    }

    @Override
    public String getText() {
        // The text is trimmed, so whitespace-only input such as "  " becomes empty and fails the
        // presenter's check, while "  tea " returns "tea".
        return editText.getText().toString().trim();
    }

    @Override
    protected void saveData(Bundle savedInstanceState) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void initReceiver() {

    }

    @Override
    public void onSuccess() {
        super.onSuccess();
        //传递数据回去
        Intent mIntent = new Intent();
        mIntent.putExtra("result", getText());
        setResult(RESULT_OK, mIntent);
        finish();
    }
}
