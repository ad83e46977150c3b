/*
 * Screen that sets up a new trumpet backed by a chosen file. It reads the name, file, mode, type
 * and path from the launching intent and fills in its views. It shows the PPT interval row only
 * when the stored trumpetVersion is at least 4 and the file name ends in .ppt or .pptx. Clicks go
 * to NewFileTrumpetPresenter. Save shows a dialog and submits. The reply to that request comes
 * back later as a local broadcast, which this activity filters by action and sequence number and
 * hands to the presenter's handleResult. The presenter reads the current mode text and interval
 * text back from this activity's views.
 */
package com.veldevel.sanlink.app.main.life.trumpet.createtrumpt.detail.file;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.veldevel.lib.util.SharedPreferencesUtil;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseActivity;
import com.veldevel.sanlink.app.main.life.trumpet.util.SmallHornOperationUtil;
import com.veldevel.sanlink.entity.JniResponse;
import com.veldevel.sanlink.manager.ErrorMsgManager;
import com.veldevel.sanlink.util.DataStatisticsUtil;

public class NewFileTrumpetActivity extends BaseActivity implements INewFileTrumpetView {


    private final static String TAG = "NewFileTrumpetActivity";
    @Bind(R.id.tv_file_name)
    TextView mTvFileName;
    @Bind(R.id.btn_set_ppt_playtime)
    Button mBtnSetPptPlaytime;
    @Bind(R.id.show_set_time)
    LinearLayout mShowSetTime;
    @Bind(R.id.tv_chose_model)
    TextView mTvChoseModel;
    @Bind(R.id.btn_save_file_horn)
    Button mBtnSaveFileHorn;
    @Bind(R.id.ll_all)
    LinearLayout mLlAll;

    /**
     * 模式名称
     */
    private String mModeName;
    /**
     * 模式类型
     */
    private int mMode;

    /**
     * 文件编号
     */
    private int mFileId;
    /**
     * 文件名称
     */
    private String mFileName;

    private int mFileType;

    /**
     * 文件本地路径
     */
    private String mFilePath;
    /**
     * 小喇叭名称
     */
    private String mTrumpetName;
    /**
     * Presenter
     */
    private NewFileTrumpetPresenter mPresenter;

    /**
     * Handles only broadcasts whose action is the string "26" and whose JniResponse carries the
     * add-trumpet sequence number. A result of 0 passes the payload to the presenter. Any other
     * result closes the dialog and shows the message that ErrorMsgManager maps from that result
     * code.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            JniResponse response = intent.getParcelableExtra("response");
            if (String.valueOf(26).equals(action) && response != null && SmallHornOperationUtil.SEQ_ADD_TRUMPET == response.getSeq()) {
                if (response.getResult() == 0)//sdk 网络接口请求成功
                {
                    //作出相应的转换
                    dismissDialog();
                    // The presenter is normally built in initData; this fallback creates it if a
                    // reply arrives while the field is still null.
                    if (mPresenter == null) {
                        getPresenter();
                    }
                    mPresenter.handleResult(response.getObj());
                } else { // 失败
                    dismissDialog();
                    showToast(ErrorMsgManager.getString(NewFileTrumpetActivity.this, response.getResult()));
                }
            }
        }
    };

    @Override
    protected void initView() {
        setContentView(R.layout.activity_new_file_trumpet);
        // The views must be bound here, before initData writes file name and mode text into them.
        ButterKnife.bind(this);
    }

    @Override
    protected void saveData(Bundle outState) {

    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        // The action must match the string that onReceive checks, or the add reply is never
        // delivered.
        intentFilter.addAction(String.valueOf(26));
        LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcastReceiver, intentFilter);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // With no intent, every field stays null or 0 and the presenter is never created here, so
        // button clicks would have no presenter to call.
        if (intent == null) return;
        mTrumpetName = intent.getStringExtra("horn_name");
        mFileName = intent.getStringExtra("chose_file_name");
        mModeName = intent.getStringExtra("horn_mode");

        String fileType = intent.getStringExtra("horn_type");
        // The type arrives as a string. When it is missing or empty, mFileType stays 0.
        // Non-numeric text makes Integer.parseInt throw NumberFormatException.
        if (!TextUtils.isEmpty(fileType)) {
            mFileType = Integer.parseInt(fileType);
        }
        mFilePath = intent.getStringExtra("horn_path");

        setTitleText(mTrumpetName);
        mTvFileName.setText(mFileName);
        mTvChoseModel.setText(mModeName);


        SharedPreferencesUtil mConfig = SharedPreferencesUtil.getInstance();
        mConfig.readSharedPreferences(this);
        int mSmallHornVersion = mConfig.getValue("trumpetVersion", 0);
        // Version gate for the interval row. For example, version 4 with "Report.PPTX" is visible,
        // because the name is lower-cased before the suffix check. Version 4 with "a.pdf", or
        // version 3 with any file, is hidden.
        if (mSmallHornVersion >= 4) {//支持间隔时间播放
            if (!TextUtils.isEmpty(mFileName) && (mFileName.toLowerCase().endsWith(".ppt")
                    || mFileName.toLowerCase().endsWith(".pptx"))) {//如果是ppt格式
                mShowSetTime.setVisibility(View.VISIBLE);

            } else {
                mShowSetTime.setVisibility(View.GONE);
            }
        } else {
            Log.i(TAG, "initData: 小喇叭版本过低,无法设置ppt播放间隔时间");
            mShowSetTime.setVisibility(View.GONE);
        }

        // Building the presenter also inflates both popup windows and wires their item listeners.
        mPresenter = new NewFileTrumpetPresenter(this, this);
    }


    public NewFileTrumpetPresenter getPresenter() {
        if (mPresenter == null) {
            mPresenter = new NewFileTrumpetPresenter(this, this);
        }
        return mPresenter;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinding and unregistering here mean a reply that arrives after the screen is gone no
        // longer reaches these views.
        ButterKnife.unbind(this);
        if (mPresenter != null) {
            mPresenter.close();
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver);
    }

    @OnClick({R.id.tv_file_name, R.id.btn_set_ppt_playtime, R.id.show_set_time, R.id.tv_chose_model, R.id.btn_save_file_horn, R.id.ll_all})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_file_name://==文件编号==选择文件
                // The presenter opens the file list and finishes this activity, passing along the
                // current name and mode text.
                mPresenter.toFileListPage();
                break;
            case R.id.btn_set_ppt_playtime://==设置PPt播放间隔时间
            case R.id.show_set_time://ppt设置播放间隔时间
                // Both the button and the row around it open the same interval popup, anchored on
                // mBaseView.
                mPresenter.getTimeList(mBaseView);
                break;
            case R.id.tv_chose_model://选择播放模式
                mPresenter.getModeList(mBaseView);
                DataStatisticsUtil.writeFunctionToDB(13, 3333, NewFileTrumpetActivity.this);
                break;
            case R.id.btn_save_file_horn://==保存==
                // The dialog stays up until the broadcast reply or onResume dismisses it; toSubmit
                // itself does not close it.
                showDialog();
                mPresenter.toSubmit(mTrumpetName, mFilePath, mFileType);
                DataStatisticsUtil.writeFunctionToDB(13, 3334, NewFileTrumpetActivity.this);
                break;
            case R.id.ll_all:
                break;
            default:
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
    public String getOffsetTime() {
        // Returns the button text as shown; the presenter later drops its last character to get
        // the interval value.
        return mBtnSetPptPlaytime.getText().toString();
    }

    @Override
    public Button getTimeButton() {
        return mBtnSetPptPlaytime;
    }

    @Override
    protected void onResume() {
        Log.i(TAG, "onResume: ");
        super.onResume();
        // Dismisses any dialog still showing whenever the screen returns to the foreground,
        // including one left from a save.
        dismissDialog();
    }

    @Override
    public boolean showToast() {
        // The presenter passes this flag to SmallHornOperationUtil.showToastFromNoUIThread when it
        // reports an add failure.
        return super.isVisible();
    }
}
