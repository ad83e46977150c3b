/*
 * Screen for viewing and editing the details of a visitor taken from a reception chat. initData
 * relies on the views bound in initView, so initView must run first. initData reads the "file_id"
 * and "chatId" extras and loads the chat through ReceptionVisitorPresenter. It then pre-fills the
 * name from the chat's JSON, loads the photo, installs the input limits and asks the presenter to
 * query the visitor by face id. Saving validates the form, shows the progress dialog and hands the
 * fields to the presenter, and later callbacks such as setVisitorInfo dismiss that dialog.
 * Photo-picker, camera and crop results are routed back to the presenter.
 */
package com.veldevel.sanlink.app.main.life.reception.visitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldevel.lib.util.AndroidUtil;
import com.veldevel.lib.util.StringUtil;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseActivity;
import com.veldevel.sanlink.app.dialog.CustomDialogFragment;
import com.veldevel.sanlink.entity.JniResponse;
import com.veldevel.sanlink.entity.UserInfo;
import com.veldevel.sanlink.entity.chat.ReceptionChat;
import com.veldevel.sanlink.manager.NewBitmapManager;
import com.veldevel.sanlink.manager.db.UserInfoDBManager;
import com.veldevel.sanlink.view.BanEmojiEditText2;
import com.veldevel.sanlink.view.LengthLimitTextWatcher;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Html.fromHtml(String), used for the two field titles, is deprecated on newer platform versions.
 */
@SuppressWarnings("deprecation")
public class ReceptionVisitorActivity extends BaseActivity implements View.OnClickListener, IReceptionVisitorView {
    private ReceptionVisitorPresenter mPresenter;
    private ImageView mPhotoCv;
    private BanEmojiEditText2 mNameEt;
    private BanEmojiEditText2 mPhoneEt;
    private BanEmojiEditText2 mCorporationEt;
    private BanEmojiEditText2 mPositionEt;
    private BanEmojiEditText2 mEmailEt;
    private BanEmojiEditText2 mLabelEt;
    private Button mScanCardBtn;
    /**
     * Face id copied from the reception chat; it stays 0 when no chat is found, and both the query
     * and the save use it.
     */
    private int mFaceId;
    private TextView mRightBtn;
    private ReceptionChat receptionChat;
    /**
     * Detect-log id from the chat; getReceptionId returns it and the save request sends it.
     */
    private int mDetectLogId;
    private TextView mRecepitonNameTitle, mRecepitonLabelTitle;
    /**
     * Account of the chat sender, looked up by uid in the local user table; null if the chat or
     * the user is missing.
     */
    private String account;
    /**
     * Listens for local broadcasts with action "26"; it is registered in initReceiver and
     * unregistered in onDestroy.
     */
    private BroadcastReceiver mReceptionVisitorReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            JniResponse response = intent.getParcelableExtra("response");
            if (String.valueOf(26).equals(action)) {
            }
        }
    };

    /**
     * The extra keys must match the ones read in initData; fileId is the photo file to load, and
     * -1 skips loading it.
     */
    public static void startActivity(Context context, long fileId, long chatId) {
        Intent intent = new Intent(context, ReceptionVisitorActivity.class);
        intent.putExtra("file_id", fileId);
        intent.putExtra("chatId", chatId);
        context.startActivity(intent);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_reception_visitor);
        mPhotoCv = (ImageView) findViewById(R.id.reception_visit_iv);
        mNameEt = (BanEmojiEditText2) findViewById(R.id.reception_visit_name_tv);
        mPhoneEt = (BanEmojiEditText2) findViewById(R.id.reception_visit_phone_tv);
        mCorporationEt = (BanEmojiEditText2) findViewById(R.id.reception_visit_corporation_tv);
        mPositionEt = (BanEmojiEditText2) findViewById(R.id.reception_visit_position_tv);
        mEmailEt = (BanEmojiEditText2) findViewById(R.id.reception_visit_email_tv);
        mLabelEt = (BanEmojiEditText2) findViewById(R.id.reception_visit_label_tv);
        mScanCardBtn = (Button) findViewById(R.id.btn_scan_reception);
        mRightBtn = (TextView) findViewById(R.id.right_imbt);
        mRecepitonNameTitle = (TextView) findViewById(R.id.reception_name_title);
        mRecepitonLabelTitle = (TextView) findViewById(R.id.reception_label_title);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setTitleText(R.string.reception_visitor_title);
        // The title strings go through Html.fromHtml so their resources can carry markup.
        mRecepitonNameTitle.setText(Html.fromHtml(getString(R.string.reception_visitor_name)));
        mRecepitonLabelTitle.setText(Html.fromHtml(getString(R.string.reception_visitor_label)));
        Intent intent = getIntent();
        // -1 marks a missing extra; for fileId it means no photo is loaded.
        long fileId = intent.getLongExtra("file_id", -1);
        long chatId = intent.getLongExtra("chatId", -1);
        mPresenter = new ReceptionVisitorPresenter(this, this);
        receptionChat = mPresenter.getChat(chatId);
        if (receptionChat != null) {
            mDetectLogId = receptionChat.getDetectLogId();
            mFaceId = receptionChat.getFaceId();
            UserInfo user = UserInfoDBManager.getInstance(ReceptionVisitorActivity.this).queryByUid(receptionChat.getFromId());
            if (user != null) {
                this.account = user.getAccount();
            }
            // optString returns an empty string when "custom_name" is absent, so the name field is
            // then cleared. Malformed JSON leaves the name untouched and only prints the stack
            // trace.
            String content1 = receptionChat.getData();
            try {
                JSONObject jo = new JSONObject(content1);
                String customName = jo.optString("custom_name");
                initVisitorInfo(customName, null, null, null);
            } catch (JSONException e) {
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            }
        }
        if (fileId != -1) {
            NewBitmapManager.loadBitmap(this, fileId, R.mipmap.reception_chat_default, 0, mPhotoCv);
        }

        // The 8-character name limit is installed only in a Chinese locale.
        if (AndroidUtil.isChinese(ReceptionVisitorActivity.this)) {//如果中文，客户姓名只限制8个字，英文不限制
            mNameEt.addTextChangedListener(new LengthLimitTextWatcher(mNameEt, 8));
        }
        // Corporation and position share the 40-unit filter, and email uses the 64-unit one.
        mCorporationEt.setFilters(new InputFilter[]{filter});
        mPositionEt.setFilters(new InputFilter[]{filter});
        mEmailEt.setFilters(new InputFilter[]{filters});

        // The query runs even when no chat was found, in which case it uses face id 0.
        mPresenter.queryVisitorInfoRequest(mFaceId);
    }

    @Override
    public void initVisitorInfo(String name, String phone, String corporation, String email) {
        if (name != null) {
            mNameEt.setText(name);
        }
        if (phone != null) {
            mPhoneEt.setText(phone);
        }
        if (corporation != null) {
            mCorporationEt.setText(corporation);
        }
        if (email != null) {
            mEmailEt.setText(email);
        }
    }

    /**
     * 输入框限制，其中中文占两个字节
     */
    private InputFilter filter = new InputFilter() {
        // Width limit of 40, where a char below 128 counts 1 and any other char counts 2. It
        // measures the whole of dest, including any span being replaced, and then source from
        // index 0, stopping once the count passes 40. Because i has already moved past the char
        // that crossed the limit, i - 1 drops that char. Example: dest holds 38 ASCII chars and
        // source is "中a"; the count goes 38 → 40 → 41, the loop ends with i = 2, and only "中" is
        // kept, for a total of 40.
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            int destLengh = 0;//已输入字符串长度
            int i;
            for (i = 0; destLengh <= 40 && i < dest.length(); i++) {
                char c = dest.charAt(i);
                if (c < 128) {
                    destLengh++;
                } else {
                    destLengh = destLengh + 2;
                }
            }
            if (destLengh > 40) {
                return dest.subSequence(0, i - 1);//已经超过限制，那么已输入的都不允许再输入了
            }
            int sourceLength = destLengh;//粘贴或者输入的字符串长度
            for (i = 0; sourceLength <= 40 && i < source.length(); i++) {
                char c = source.charAt(i);
                if (c < 128) {
                    sourceLength++;
                } else {
                    sourceLength = sourceLength + 2;
                }
            }
            return source.subSequence(0, sourceLength > 40 ? i - 1 : i);
        }
    };

    /**
     * 输入框限制，其中中文占两个字节
     */
    private InputFilter filters = new InputFilter() {
        // Same counting as the 40-unit filter but capped at 64. Example: with an empty dest and 70
        // ASCII chars pasted, the count reaches 65 at i = 65, so the first 64 chars are kept.
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            int destLengh = 0;//已输入字符串长度
            int i;
            for (i = 0; destLengh <= 64 && i < dest.length(); i++) {
                char c = dest.charAt(i);
                if (c < 128) {
                    destLengh++;
                } else {
                    destLengh = destLengh + 2;
                }
            }
            if (destLengh > 64) {
                return dest.subSequence(0, i - 1);//已经超过限制，那么已输入的都不允许再输入了
            }
            int sourceLength = destLengh;//粘贴或者输入的字符串长度
            for (i = 0; sourceLength <= 64 && i < source.length(); i++) {
                char c = source.charAt(i);
                if (c < 128) {
                    sourceLength++;
                } else {
                    sourceLength = sourceLength + 2;
                }
            }
            return source.subSequence(0, sourceLength > 64 ? i - 1 : i);
        }
    };

    @Override
    protected void initListener() {
        mRightBtn.setOnClickListener(this);
        mScanCardBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel://取消选择照片,dialog点击退出
                mPresenter.cancelEditPhoto();
                break;
            case R.id.open_album://打开系统相册
                mPresenter.openAlbum();
                break;
            case R.id.take_photo://手机自带相机
                mPresenter.takePhoto();
                break;
            case R.id.btn_scan_reception:
                // The scan-card button takes the same camera path as the dialog's camera option.
                mPresenter.takePhoto();
                break;
            case R.id.right_imbt:
                // Checks run in this order: non-empty name, Chinese-only name when the locale is
                // Chinese, then email format only if an email was entered. The checks use trimmed
                // text, but the request sends the untrimmed text.
                if (mNameEt.getText().toString().trim().length() == 0) {
                    showMsg(R.string.reception_visitor_name_empty);
                    return;
                }
                if (!StringUtil.isOnlyChinese(mNameEt.getText().toString().trim()) && AndroidUtil.isChinese(this)) {//中文模式下客户姓名只能为中文
                    showMsg(R.string.reception_visitor_name_for_chinese);
                    return;
                }
                if (mEmailEt.getText().toString().trim().length() != 0 && !StringUtil.checkEmail(mEmailEt.getText().toString().trim())) {
                    showMsg(R.string.reception_visitor_email_invalid);
                    return;
                }
                // The dialog is shown before the request; setVisitorInfo or closeDialog dismisses
                // it. Position and label are not part of this request.
                showDialog();
                mPresenter.setVisitorInfoRequest(mFaceId, mDetectLogId, mNameEt.getText().toString(), mPhoneEt.getText().toString(), mCorporationEt.getText().toString(), mEmailEt.getText().toString());
                break;
            default:
                break;
        }
    }

    @Override
    public void setVisitorInfo(String name, String phone, String corporation, String position, String email) {
        mNameEt.setText(name);
        mPhoneEt.setText(phone);
        mCorporationEt.setText(corporation);
        mPositionEt.setText(position);
        mEmailEt.setText(email);
        closeDialog();
    }

    @Override
    protected void saveData(Bundle args) {

    }

    @Override
    public ReceptionChat getReception() {
        return receptionChat;
    }

    @Override
    public int getReceptionId() {
        return mDetectLogId;
    }

    @Override
    public String getRobotAccount() {
        return this.account;
    }

    @Override
    protected void initReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(String.valueOf(26));
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceptionVisitorReceiver, filter);
    }

    @Override
    public void onRefreshChoose() {
        CustomDialogFragment.Builder(getString(R.string.reception_visitor_info_get_error), new CustomDialogFragment.DialogListener() {
            @Override
            public void onConfirm(View v) {
                mPresenter.queryVisitorInfoRequest(mFaceId);
            }

            @Override
            public void onCancel(View v) {

            }
        }).showDialog(getSupportFragmentManager());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == ReceptionVisitorPresenter.REQUEST_PHOTO_CHOOSE && resultCode == RESULT_OK) {
            mPresenter.onActivityResultGallary(intent);
        } else if (requestCode == AndroidUtil.REQUEST_CAMERA) {
            mPresenter.onActivityResultCamera(resultCode, intent);
        } else if (requestCode == 306 && resultCode == RESULT_OK) {
            mPresenter.onActivityResultCrop(intent);
        }
    }

    @Override
    protected void onDestroy() {
        // The receiver is unregistered before super.onDestroy so it cannot fire on a destroyed
        // screen.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceptionVisitorReceiver);
        super.onDestroy();
    }

    @Override
    public void closeDialog() {
        dismissDialog();
    }

    @Override
    public void openDialog() {
        showDialog();
    }

    @Override
    public void closeThis() {
        finish();
    }

    @Override
    public int getFaceId() {
        return mFaceId;
    }

    @Override
    public View.OnClickListener getClickListener() {
        return this;
    }

}
