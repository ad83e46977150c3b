/*
 * Runs the short-video capture screen, which has a full-screen camera view, a hold-to-record
 * button, and flash and camera toggles. Holding the button starts recording on the camera view.
 * Its progress ticks arrive in onProgressChanged and are kept in currentTime. Lifting early leads
 * to onRecordFinish, which discards clips of 20 ticks or fewer and otherwise asks RecordPresenter
 * to save. The presenter answers through setVideo, which opens ShortVideoActivity in preview mode.
 * When the preview returns OK, the file path, thumbnail path and length go back to whoever started
 * this screen.
 */
package com.veldevel.sanlink.app.main.message.chat.shortvideo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.veldevel.lib.util.ToastUtil;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseActivity;
import com.veldevel.sanlink.app.main.message.chat.shortvideo.view.IRecordView;
import com.veldevel.sanlink.app.main.message.chat.shortvideo.view.MovieRecorderView;
import com.veldevel.sanlink.app.main.message.chat.shortvideo.view.RecordView;

import java.io.File;
import java.io.IOException;

public class RecordActivity extends BaseActivity implements View.OnClickListener, IRecordView, MovieRecorderView.OnRecordFinishListener, MovieRecorderView.OnRecordProgressListener, RecordView.OnGestureListener {

    private Context mContext;
    private MovieRecorderView movieRecorderView;

    private RecordPresenter mPresenter;
    private RecordView recordBtn;
    private ImageView imgFlash;
    private ImageView imgCamera;
    /**
     * Last progress tick from the camera view. It is multiplied by 100 wherever it is shown or
     * passed on, so 110 ticks meet the 11000 set as the button's maximum.
     */
    private int currentTime = 0;
    /**
     * Request code for the preview screen; onActivityResult acts only on results carrying it.
     */
    private static int REQUEST_PREVIEW_VIDEO = 0x21;
    /**
     * Recorded file handed over by the presenter in setVideo and read again when the preview
     * returns.
     */
    private File file;


    /**
     * 启动界面
     *
     * @param activity
     * @param requestCode
     */
    public static void startActivity(Activity activity, int requestCode) {
        // Started for a result, so the caller receives the path, iv_path and total_time extras set
        // in onActivityResult.
        Intent intent = new Intent(activity, RecordActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void initView() {
        // Window features must be requested before setContentView, so this order is required.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_record_media);
        // 视频录制视图
        movieRecorderView = (MovieRecorderView) findViewById(R.id.camera_view);
        // 录制视频按钮
        recordBtn = (RecordView) findViewById(R.id.record_btn);

        imgFlash = (ImageView) findViewById(R.id.iv_change_flash);
        imgCamera = (ImageView) findViewById(R.id.iv_change_camera);
        mContext = this;
    }

    @Override
    protected void initListener() {
        recordBtn.setOnGestureListener(this);
        imgFlash.setOnClickListener(this);
        imgCamera.setOnClickListener(this);
        movieRecorderView.setOnRecordProgressListener(this);
    }

    @Override
    protected void initReceiver() {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Maximum in the same units as setProgress: 11 * 1000 equals 110 ticks times 100.
        recordBtn.setMaxTime(11 * 1000);
        // Creating the presenter at once checks free space and may request camera, audio and
        // storage permissions; the answer arrives in onRequestPermissionsResult.
        mPresenter = new RecordPresenter(mContext, this);
    }

    @Override
    protected void saveData(Bundle outState) {

    }

    /**
     * Set after the first relaunch, so a repeated permission callback on this instance does not
     * launch another copy.
     */
    private boolean requestFirst = false;

    /**
     * 权限申请后的回调
     *
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 0 matches the request made in RecordPresenter.checkCameraPermission.
        if (requestCode == RecordPresenter.REQUEST_CAMERA) {
            // 所有权限都已授予时才为 true，结果为空时为 false
            boolean haveAllPermission = false;
            for (int i = 0; i < grantResults.length; i++) {
                // 0 is PackageManager.PERMISSION_GRANTED.
                if (grantResults[i] == 0) {
                    haveAllPermission = true;
                } else {
                    haveAllPermission = false;
                    break;
                }
            }
            // On a full grant the screen relaunches itself, so a fresh instance sets up the
            // camera. FLAG_ACTIVITY_FORWARD_RESULT hands the new instance's result to the original
            // caller, and finish removes this one.
            if (haveAllPermission && !requestFirst) {
                Intent intent = new Intent(this, RecordActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                startActivity(intent);
                finish();
                requestFirst = true;
            }
            // For this code the method returns without calling super; other codes go to the base
            // handler.
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onClick() {

    }

    /**
     * 按钮点击事件
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_change_camera:
                //已有录制器时，点击无效
                if (movieRecorderView.getMediaRecorder() != null) {
                    return;
                }
                movieRecorderView.switchCamera();
                break;
            case R.id.iv_change_flash:
                //已有录制器时，点击无效
                if (movieRecorderView.getMediaRecorder() != null) {
                    return;
                }
                // The icon follows the boolean from changeFlash: true shows the open icon, false
                // the closed one.
                if (movieRecorderView.changeFlash(this)) {
                    imgFlash.setImageResource(R.mipmap.video_flash_open);
                } else {
                    imgFlash.setImageResource(R.mipmap.video_flash_close);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Keeps saveFile to one call per resume, because onRecordFinish is both a listener callback
     * and called directly from onLift.
     */
    private boolean once = false;

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared on resume so that a new clip can be saved after coming back from the preview
        // screen.
        once = false;
    }

    @Override
    public void onLongClick() {
        Log.e("1234", "long click" + System.currentTimeMillis());
        // Without writable external storage no recording starts, and a permission-denied toast is
        // shown instead.
        if (!movieRecorderView.isExternalStorageWritable()) {
            ToastUtil.show(mContext, this.getString(R.string.permission_is_deny));
            return;
        }
        movieRecorderView.record(this);
    }

    @Override
    public void onLift() {
        // Below 110 ticks the clip is stopped and finished here. At 110 the limit is reached and
        // lifting does nothing further in this method.
        if (currentTime < 110) {
            movieRecorderView.stop();
            onRecordFinish();
        }
    }

    @Override
    public void onOver() {
        recordBtn.initButton();

    }

    @Override
    public void onProgressChanged(int i, final int currentTime) {
        Log.e("1234", "currentTime: " + currentTime);
        this.currentTime = currentTime;
        // Ticks may arrive off the main thread, so the button update is posted to the UI thread.
        // For example, tick 35 sets progress 3500 of 11000.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                recordBtn.setProgress(currentTime * 100);
            }
        });
    }

    /**
     * 录制完成回调
     */
    @Override
    public void onRecordFinish() {
        // For example, currentTime 18 is at most 20, so the clip is dropped: the camera is
        // reinitialised and the recorded file deleted.
        if (currentTime <= 20) {
            showToast(getString(R.string.record_time_too_short));
            try {
                // An IOException from initCamera is only printed, and the deletion after it in the
                // same block is then skipped.
                movieRecorderView.initCamera();
                boolean isDelete = new File(movieRecorderView.getRecordFile().getAbsolutePath()).delete();
                Log.e("1234", "delete too short video: " + isDelete);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            if (!once) {
                // The presenter reads the record file on an IO thread and replies through setVideo
                // on the main thread.
                mPresenter.saveFile();
                once = true;
            }
        }
    }

    @Override
    public MovieRecorderView getRecordView() {
        return movieRecorderView;
    }

    @Override
    public void setVideo(String path, File file) {
        this.file = file;
        // The preview's duration is currentTime * 100, so 57 ticks become 5700.
        ShortVideoActivity.startPreviewActivity(RecordActivity.this, path, currentTime * 100, true, REQUEST_PREVIEW_VIDEO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PREVIEW_VIDEO && resultCode == Activity.RESULT_OK) {
            if (null == file) return;
            // 1024 * 1024 * 300 is 314,572,800 bytes. A larger file shows a message and leaves the
            // screen open with no result set.
            if (file.length() > (1024 * 1024 * 300)) {
                showMsg(getString(R.string.qh_the_file_is_too_big));
                return;
            }
            // The thumbnail path and total time come from the preview's result and are forwarded
            // unchanged, beside this screen's own file path.
            String ivPath = data.getStringExtra("iv_path");
            int totalTime = data.getIntExtra("total_time", 0);
            Intent intent = new Intent();
            intent.putExtra("path", file.getPath());
            intent.putExtra("iv_path", ivPath);
            intent.putExtra("total_time", totalTime);
            RecordActivity.this.setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The recorder is stopped only if initData got as far as creating the presenter.
        if (null != mPresenter) {
            movieRecorderView.stop();
        }
        // Removes every pending callback and message on the button's handler.
        recordBtn.getHandler().removeCallbacksAndMessages(null);
        recordBtn.getHandler();
    }
}
