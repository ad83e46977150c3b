/*
 * Shows one file message's name, type icon, size, download state and progress, and hands every
 * decision to FileDetailPresenter. The caller passes path, file id, chat type and expected size as
 * extras. initData stores them before building the presenter, because the presenter's constructor
 * reads them back at once through the IFileDetailView getters to choose the initial state. A local
 * broadcast receiver forwards download responses to the presenter, which answers through setState,
 * setProgressView, onSuccess and onFailed. RESULT_OK tells the caller that a download finished.
 */
package com.veldevel.sanlink.app.main.message.chat.filedetail;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.veldevel.lib.util.FileUtil;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseActivity;

import java.io.File;

/**
 * 文件消息详情界面
 *
 */

public class FileDetailActivity extends BaseActivity implements View.OnClickListener, IFileDetailView {

    private static final String TAG = "FileDetailActivity";
    private TextView mNameView;
    private TextView mSizeView;
    private ImageView mImageView;
    private TextView mStateView;
    private ProgressBar mProgressBar;
    private LinearLayout mFileDetailLayout;
    private FileDetailPresenter mPresenter;
    private String mPath;
    private long mFileId;
    private int mType;
    private long mFileSize;

    /**
     * 启动文件消息详情界面, 回调结果是RESULT_OK表示下载成功
     * @param activity      activity
     * @param path           文件路径
     * @param fileId        文件id
     * @param type          chatType
     * @param fileSize      文件大小
     * @param requestCode   请求码
     */
    public static void startActivityForResult(Activity activity, String path, long fileId, int type, long fileSize, int requestCode) {
        // The keys written here must match those read in initData, where a missing id, type or
        // size falls back to 0.
        Intent intent = new Intent(activity, FileDetailActivity.class);
        intent.putExtra("path", path);
        intent.putExtra("file_id", fileId);
        intent.putExtra("type", type);
        intent.putExtra("file_size", fileSize);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_file_detail);
        mFileDetailLayout = (LinearLayout) findViewById(R.id.file_detail_layout);
        mImageView = (ImageView) findViewById(R.id.file_detail_iv);
        mNameView = (TextView) findViewById(R.id.file_detail_name_tv);
        mSizeView = (TextView) findViewById(R.id.file_detail_size_tv);
        mStateView = (TextView) findViewById(R.id.file_detail_state_tv);
        mProgressBar = (ProgressBar) findViewById(R.id.file_detail_progressBar);
    }

    @Override
    protected void initListener() {
        mFileDetailLayout.setOnClickListener(this);
    }

    @Override
    protected void initReceiver() {
        IntentFilter filter = new IntentFilter();
        // onReceive checks this same action string, so the two must change together.
        filter.addAction("com.qhcloud.qlink.file.download.response");
        LocalBroadcastManager.getInstance(this).registerReceiver(mFileDetailReceiver, filter);
    }

    @Override
    protected void initData(Bundle bundle) {
        Intent intent = getIntent();
        mPath = intent.getStringExtra("path");
        mFileId = intent.getLongExtra("file_id", 0);
        mType = intent.getIntExtra("type", 0);
        mFileSize = intent.getLongExtra("file_size", 0);
        // The "path" extra is required: if it is absent, getStringExtra returns null and new
        // File(null) throws a NullPointerException.
        String name = new File(mPath).getName();
        setTitleText(name);
        mImageView.setImageResource(FileUtil.getFileResId(name));
        mNameView.setText(name);
        // The size shown is the expected size from the message, not the length of any file on
        // disk.
        mSizeView.setText(FileUtil.fileSizeToString(mFileSize));

        // This must come after the fields above are set, since the constructor reads path and size
        // to pick "downloaded" or "not downloaded". It must also come before performClick, which
        // goes through onClick to mPresenter.clickFile.
        mPresenter = new FileDetailPresenter(this, this);
        // 进入界面后直接打开或下载文件
        mFileDetailLayout.performClick();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.file_detail_layout:
                // clickFile either opens the local copy or sends a download request, depending on
                // chat type and on whether the file on disk matches the expected size.
                mPresenter.clickFile();
                break;
            default:
                break;
        }
    }

    /**
     * These getters are how the presenter reads the launch extras; they return the values captured
     * in initData.
     */
    @Override
    public String getPath() {
        return mPath;
    }

    @Override
    public long getFileId() {
        return mFileId;
    }

    @Override
    public int getType() {
        return mType;
    }

    @Override
    public long getFileSize() {
        return mFileSize;
    }

    @Override
    public void setState(String state) {
        mStateView.setText(state);
    }

    @Override
    public void setProgressView(int progressValue) {
        mProgressBar.setProgress(progressValue);
    }

    @Override
    protected void saveData(Bundle bundle) {
    }

    private BroadcastReceiver mFileDetailReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.qhcloud.qlink.file.download.response".equals(action)) {
                // A broadcast without a "result" extra yields -1, which downloadFileResponse drops
                // without a message; seq defaults to -1.
                int result = intent.getIntExtra("result", -1);
                long seq = intent.getLongExtra("seq", -1);
                mPresenter.downloadFileResponse(result, seq);
            }
        }
    };

    /**
     * The presenter calls this only for a download response with result 0, and RESULT_OK is what
     * the launching activity receives after startActivityForResult.
     */
    @Override
    public void onSuccess() {
        super.onSuccess();
        setResult(Activity.RESULT_OK);
    }

    @Override
    protected void onDestroy() {
        if (null != mPresenter) {
            mPresenter.close();
        }
        // Unregistering stops later download responses from reaching the presenter once the screen
        // is gone.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mFileDetailReceiver);
        mPresenter.close();
        super.onDestroy();
    }
}
