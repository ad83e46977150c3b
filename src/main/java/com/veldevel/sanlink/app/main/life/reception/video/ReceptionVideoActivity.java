/*
 * Shows an incoming reception request from a device, lets the user answer or refuse it, and sends
 * recorded voice replies through ReceptionVideoPresenter. initData reads the ReceptionChat from
 * the launch intent, tells the device the screen is open, starts a two-minute timeout and
 * registers the visitor. onDestroy tells the device the screen closed, cancels the timer and
 * unregisters the local broadcast receiver. The timer and the receiver work together: when the
 * timer ends it broadcasts the reception-finish action, and the receiver turns that into the exit
 * dialog. Constant.IS_RECEPTION_VIDEO_LIVE is a shared flag that is set while the screen is
 * visible and cleared on stop or close.
 */
package com.veldevel.sanlink.app.main.life.reception.video;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseActivity;
import com.veldevel.sanlink.app.dialog.CustomDialogFragment;
import com.veldevel.sanlink.app.main.life.reception.reason.ReceptionReasonActivity;
import com.veldevel.sanlink.app.service.QHService;
import com.veldevel.sanlink.entity.Constant;
import com.veldevel.sanlink.entity.chat.BaseChat;
import com.veldevel.sanlink.entity.chat.ReceptionChat;
import com.veldevel.sanlink.manager.ErrorMsgManager;
import com.veldevel.sanlink.manager.NewBitmapManager;
import com.veldevel.sanlink.util.LogUtils;
import com.veldevel.sanlink.view.RecordButtonView;
import com.zhy.m.permission.MPermissions;
import com.zhy.m.permission.PermissionDenied;
import com.zhy.m.permission.PermissionGrant;

import java.util.ArrayList;

public class ReceptionVideoActivity extends BaseActivity implements View.OnClickListener, IReceptionVideoView {
    private static final int REQUEST_PERMISSION_AUDIO = 1;
    private boolean mIsPlaying;
    private boolean mIsAutoPlay;
    private boolean mIspaused = false;
    private int mIsFirst = 0;
    /**
     * Stays -1 until a chat arrives, and is passed as the device uid to every presenter call.
     */
    private int devid = -1;
    private TextView reception_inform;
    private RecordButtonView mReceptionVoiceBtn;
    private ImageView mDefaultIv;
    private Button mRecepitonBtn;
    private Button mRefuseReceptionBtn;
    private ReceptionChat chat;
    /**
     * Holds the last result from requestAudioSuccess or requestAudioFailed, and onPermission reads
     * it back.
     */
    private boolean isRecordPermission;
    private ReceptionVideoPresenter mPresenter;
    private QHService mQHService;

    /**
     * 接听
     */
    public static void startActivity(Context context, ReceptionChat chat) {
        // The chat goes in as the "chat" extra, which initData reads back with getParcelableExtra.
        Intent intent = new Intent(context, ReceptionVideoActivity.class);
        intent.putExtra("chat", chat);
        context.startActivity(intent);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_reception_video);
        mRecepitonBtn = (Button) findViewById(R.id.btn_reception);
        mRefuseReceptionBtn = (Button) findViewById(R.id.btn_refuse_reception);
        mReceptionVoiceBtn = (RecordButtonView) findViewById(R.id.btn_voice_reception);
        mDefaultIv = (ImageView) findViewById(R.id.video_init_image);
        reception_inform = (TextView) findViewById(R.id.reception_inform);
        // The screen is marked live as soon as the layout is built, before onStart sets the flag
        // again.
        Constant.IS_RECEPTION_VIDEO_LIVE = true;

    }

    @Override
    protected void initListener() {
        mRecepitonBtn.setOnClickListener(this);
        mRefuseReceptionBtn.setOnClickListener(this);
        // The record button's callbacks drive both the permission check and voice sending; see
        // mRecordListener.
        mReceptionVoiceBtn.setOnRecordListener(mRecordListener);
    }

    @Override
    protected void initReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(String.valueOf(26));
        intentFilter.addAction(String.valueOf(111));
        intentFilter.addAction("com.qhcloud.chat.reception.finish");
        intentFilter.addAction("com.qhcloud.qlink.send.message.response");
        // Registers with the in-process local broadcast bus, so only senders inside the app, such
        // as MyCount, reach this receiver.
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(mReceptionVideoReceiver, intentFilter);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setTitleText(getString(R.string.voice_operate_info_23_4));
        // If the intent lacks the extra, chat is null and devid stays -1; the presenter then skips
        // the open, close and visitor calls.
        chat = getIntent().getParcelableExtra("chat");
        if (chat != null) {
            devid = chat.getRoomId();
            NewBitmapManager.loadBitmap(this, chat.getFileId(), R.mipmap.reception_chat_default, 0, mDefaultIv);
        }

        // The presenter is created after chat is read because it pulls the chat back through
        // getReceptionChat.
        mPresenter = new ReceptionVideoPresenter(this, this);
        mPresenter.tellRobotOpen(devid);
        // 120000 ms with 1000 ms ticks, so the screen times out after two minutes; the ticks
        // themselves do nothing.
        mc = new MyCount(120000, 1000);
        mc.start();

        if (chat != null && reception_inform != null) {
            reception_inform.setText(getString(R.string.reception_voice_tell_you, chat.getText()));
        }
        // The visitor is registered only when the chat has no face id yet; the presenter returns
        // early on a null chat.
        mPresenter.addVisitor(chat);
    }

    public void onExit() {
        // Confirm and cancel both finish the activity, so the dialog only delays closing.
        CustomDialogFragment.Builder(getString(R.string.reception_is_exit), new CustomDialogFragment.DialogListener() {

            @Override
            public void onConfirm(View v) {
                finish();
            }

            @Override
            public void onCancel(View v) {
                finish();
            }
        }).showDialog(getSupportFragmentManager());
    }

    /**
     * Timeout timer, cancelled in onDestroy so it cannot broadcast after the screen is gone.
     */
    private MyCount mc;

    @Override
    public int getDevUid() {
        return devid;
    }

    @Override
    public int getUid() {
        // The logged-in user id comes from the shared Constant and is not taken from this chat.
        return Constant.UID;
    }

    @Override
    public ReceptionChat getReceptionChat() {
        return chat;
    }

    @Override
    public void showLoadding() {
        showDialog();
    }

    @Override
    public void hideLoadding() {
        dismissDialog();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_reception:
                // Both buttons open ReceptionReasonActivity; the boolean is false to answer and
                // true to refuse.
                ReceptionReasonActivity.startActivity(this, false, devid, chat);
                break;
            case R.id.btn_refuse_reception:
                /**
                 * 拒绝接待
                 */
                ReceptionReasonActivity.startActivity(this, true, devid, chat);
                break;
        }
    }

    @PermissionGrant(REQUEST_PERMISSION_AUDIO)
    public void requestAudioSuccess() {
        isRecordPermission = true;
    }

    @PermissionDenied(REQUEST_PERMISSION_AUDIO)
    public void requestAudioFailed() {
        isRecordPermission = false;
        showMsg(R.string.qh_no_record_permission);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // MPermissions gets the result first and dispatches it, through the permission proxy, to
        // the annotated method for the request code.
        MPermissions.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void saveData(Bundle bundle) {

    }

    //chat录音回调
    private RecordButtonView.OnRecordListener mRecordListener = new RecordButtonView.OnRecordListener() {
        @Override
        public void onRecord(View view, String filePath, long time) {
            //录音结束回调
            mPresenter.sendRecord(filePath, devid);
        }

        @Override
        public boolean onPermission() {
            //判断是否有录音权限
            boolean isHasPermission = false;
            // From Android M on, recording needs a runtime grant, and the request completes later.
            // The method therefore returns the value an earlier requestAudioSuccess or
            // requestAudioFailed stored, which is false until a first grant.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                MPermissions.requestPermissions(ReceptionVideoActivity.this, REQUEST_PERMISSION_AUDIO, Manifest.permission.RECORD_AUDIO);
                isHasPermission = isRecordPermission;
            } else {
                // Older versions grant permissions at install time, so the permission is assumed
                // and the result is cached.
                isHasPermission = true;
                isRecordPermission = true;
            }
            return isHasPermission;
        }

        @Override
        public void onCancel(View view, String filePath) {
            // A cancelled recording is passed on to onFailed with its file path.
            onFailed(filePath);
        }
    };


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Any new intent delivered to this instance closes it without reading the new chat.
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtils.e(null, "Resume");
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The close message is sent before the timer and receiver are torn down; tellRobotClose
        // also clears the live flag.
        mPresenter.tellRobotClose(devid);
        if (mc != null) {
            mc.cancel();
        }
        LocalBroadcastManager.getInstance(this)
                .unregisterReceiver(mReceptionVideoReceiver);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The flag follows visibility: it is set here and cleared in onStop.
        Constant.IS_RECEPTION_VIDEO_LIVE = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        Constant.IS_RECEPTION_VIDEO_LIVE = false;
    }

    private BroadcastReceiver mReceptionVideoReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts are ignored once the activity is finishing, so no exit dialog opens over
            // a closing screen.
            if (ReceptionVideoActivity.this.isFinishing()) return;
            String action = intent.getAction();
            // MyCount.onFinish sends this after the timeout, as can any other in-process sender of
            // the same action.
            if (String.valueOf("com.qhcloud.chat.reception.finish").equals(action)) {
                onExit();
            } else if ("com.qhcloud.qlink.send.message.response".equals(action)) {
                // A missing result defaults to 0, which counts as success.
                int result = intent.getIntExtra("result", 0);
                if (result != 0) {
                    showMsg(ErrorMsgManager.getString(ReceptionVideoActivity.this, result));
                }
                ArrayList<BaseChat> baseChat = intent.getParcelableArrayListExtra("base_chat");
                if (result == 0 && baseChat != null) {
                    for (BaseChat bc : baseChat) {
                        // Only chats of type 28, the type used for voice sends, produce the
                        // success message; a list with several such items shows it once per item.
                        if (bc.getType() == 28) {
                            showMsg(R.string.cmd_send_success);
                        }
                    }
                }
            }
        }
    };

    /**
     * A two-minute timeout whose only effect is the finish broadcast when it completes.
     */
    class MyCount extends CountDownTimer {
        //构造方法
        public MyCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            LocalBroadcastManager.getInstance(ReceptionVideoActivity.this).sendBroadcast(new Intent("com.qhcloud.chat.reception.finish"));
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }

    }

}
