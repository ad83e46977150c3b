/*
 * Shows the app name with its version and a build suffix, and hides a developer menu behind two
 * gestures: holding the logo for more than five seconds, or a volume-key sequence. Opening that
 * menu also turns on logging and copies the app database to FileUtil's file path. Picking an
 * environment in the popup stores its id, wipes saved login data, restarts the network library and
 * sends the user to login. initView builds the popup through init before any listener is attached,
 * since initListener walks the popup's TextViews.
 */
package com.veldevel.sanlink.app.main.me.mysetting.aboutqlink;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.veldevel.lib.util.AndroidUtil;
import com.veldevel.lib.util.Log;
import com.veldevel.lib.util.ScreenUtil;
import com.veldevel.lib.util.SharedPreferencesUtil;
import com.veldevel.net.NetApi;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseActivity;
import com.veldevel.sanlink.app.common.account.login.LoginActivity;
import com.veldevel.sanlink.entity.Constant;
import com.veldevel.sanlink.manager.BroadcastManager;
import com.veldevel.sanlink.manager.DataManager;
import com.veldevel.sanlink.util.AndroidRomUtil;
import com.veldevel.sanlink.util.FileUtil;
import com.veldevel.sanlink.util.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

/**
 * 关于机器人界面，复制数据库等界面
 */
public class AboutQlinkActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {
    private TextView mVersionTv;
    private ImageView mAboutImg;///Logo控件【但是点击测试】
    /**
     * Volume-key counter. It is reset to 5 on each logo touch-down and again after the menu opens,
     * and the menu opens only when a volume-down press brings it to exactly 1.
     */
    private int count = 5;
    private SharedPreferencesUtil mStorage;
    private PopupWindow mVideoPop;//环境选择
    /**
     * Logo touch-down time in whole seconds, compared on touch-up.
     */
    private long mLastTime;
    /**
     * Popup options in order: online, dev, test and cancel. Cancel has no server id and only
     * closes the popup through onClick.
     */
    private TextView[] mVideoViews;

    public static void startActivity(Context activity){
        activity.startActivity(new Intent(activity,AboutQlinkActivity.class));
    }
    @Override
    protected void initReceiver() {

    }

    /**
     * 获取控件
     */
    protected void initView(){
        setContentView(R.layout.activity_about_qlink);
        mVersionTv = findViewById(R.id.veldevel_version);
        mAboutImg = findViewById(R.id.aboutLogo);
        mStorage = SharedPreferencesUtil.getInstance();
        init();
    }
    @Override
    protected void initListener(){
        // A touch listener rather than a click listener, so that the length of the press can be
        // measured.
        mAboutImg.setOnTouchListener(this);
        for (TextView mVideoView : mVideoViews) {
            mVideoView.setOnClickListener(this);
        }
    }

    public void showPop(View view){
        // The logging flag and the database copy run on every call, even when the popup is already
        // showing.
        Constant.openLog = true;
        copyDataBase();
        if (mVideoPop != null && !mVideoPop.isShowing()) {
            // Dims the window to 70% while the popup is up; the dismiss listener set in init
            // restores full opacity.
            ScreenUtil.setAlpha(this,0.7f);
            mVideoPop.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,0,0);
        }
    }

    private void init() {
        // Inflated with no parent; the PopupWindow below becomes its container.
        View view = LayoutInflater.from(this).inflate(R.layout.pop_server, null);
        mVideoViews = new TextView[4];
        mVideoViews[0] = (TextView) view.findViewById(R.id.pop_online_tv);
        mVideoViews[1] = (TextView) view.findViewById(R.id.pop_dev_tv);
        mVideoViews[2] = (TextView) view.findViewById(R.id.pop_test_tv);
        mVideoViews[3] = (TextView) view.findViewById(R.id.pop_cancel_tv);
        mVideoPop = new PopupWindow(view, ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.WRAP_CONTENT);
        mVideoPop.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                ScreenUtil.setAlpha(AboutQlinkActivity.this,1f);
            }
        });
        // A background drawable is set along with focusable and outside-touchable, so touches
        // outside the popup dismiss it.
        mVideoPop.setBackgroundDrawable(getResources().getDrawable(
                R.color.colorTransparent));
        mVideoPop.setFocusable(true);
        mVideoPop.setOutsideTouchable(true);
        mVideoPop.setAnimationStyle(R.style.PopBottom);
        mVideoPop.update();
        // Listeners are attached here because the popup's option views only exist from this point
        // on.
        initListener();
    }



    @Override
    protected void initData(Bundle savedInstanceState) {
        String name = getString(R.string.app_name)
                + AndroidUtil.getAppVersionName(this);
        try {
            int appStore = AndroidUtil.getAppStore(this);
            // These are the same store values that onClick saves for the test and dev choices. Any
            // other value, or a failed lookup, leaves the plain name.
            if (appStore == 102105344) {
                name += "_test";
            } else if (appStore == 102170880) {
                name += "_dev";
            }
        } catch (PackageManager.NameNotFoundException e) {
            ThrowableExtension.printStackTrace(e);
        }
        mVersionTv.setText(name);
        setTitleText(getString(R.string.about_qlink));
    }

    @Override
    protected void saveData(Bundle savedInstanceState) {

    }
    public void dismissPop() {
        if (mVideoPop != null && mVideoPop.isShowing()) {
            mVideoPop.dismiss();
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            LogUtils.i("keydown", "KEYCODE_VOLUME_DOWN count:" + count);
            //按下减小音量触发
            count++;
            if (count == 1) {
                showPop(mAboutImg);
                count = 5;
            }
            // Runs on every volume-down press, whether or not the menu opened.
            AndroidRomUtil.pushFromGoogle(this, "GOOGLE");
            // Returning true consumes the key, so the system volume does not change.
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            LogUtils.i("keydown", "KEYCODE_VOLUME_UP count:" + count);
            count--;
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back finishes the activity directly instead of passing the key to the superclass
            // handler.
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }

    }
    @Override
    public void onClick(View v) {
        // The popup closes for every option, including cancel, which matches none of the branches
        // below.
        dismissPop();

        int id = v.getId();
        if (id == R.id.pop_dev_tv) {
            onSaveServer(102170880);
        } else if (id == R.id.pop_online_tv) {
            onSaveServer(101253376);
        } else if (id == R.id.pop_test_tv) {
            onSaveServer(102105344);
        }
    }
    private void onSaveServer(int appId){
        // Opens an editing session; the values below are stored only on commit.
        mStorage.writeSharedPreferences(this);
        mStorage.putValue("app_id", appId);
        // Clears the saved credentials and the last server access time, so the next login starts
        // fresh against the chosen environment.
        mStorage.putValue("uid", 0);
        mStorage.putValue("password", "");
        mStorage.putValue("access_server_time", 0L);
        mStorage.commit();

        // Logout, teardown and re-initialisation of the library happen only after the new id has
        // been committed.
        NetApi.getInstance().onLogout();
        NetApi.getInstance().cleanupLib();
        DataManager.getInstance(this).autoInitLib();
        // Components listening for this action are told of the logout before the login screen
        // opens.
        BroadcastManager.sendAction(this, "com.qhcloud.lib.app.logout");
        LoginActivity.startActivity(this);
    }


    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                Log.mEnable = true;
                count = 5;
                // Time is kept in seconds, so the hold check works in whole-second steps. Pressed
                // at 100 s and released at 106 s gives 6 > 5 and opens the menu; released at 105 s
                // does not.
                mLastTime = System.currentTimeMillis() / 1000;
                break;
            case MotionEvent.ACTION_UP:
                if (System.currentTimeMillis() / 1000 - mLastTime > 5) {
                    showPop(v);
                }
                break;
            default:
                break;
        }
        // Returning true keeps this view receiving the later events of the gesture, including
        // ACTION_UP.
        return true;
    }

    private void copyDataBase() {
        // The source is the app's private database file. The copy goes to FileUtil's path as
        // sanlink.db and overwrites any earlier copy.
        File inFile = new File("/data/data/com.veldevel.sanlink/databases/qlink.db");
        String path = FileUtil.getFilePath(this);
        File qlinkFile = new File(path + "/sanlink.db");
        if (inFile.exists()) {
            // try-with-resources closes both channels and both streams in reverse order, even if
            // the transfer throws.
            try (FileOutputStream outputStream = new FileOutputStream(qlinkFile);
                 FileChannel fileOutputStreamChannel = outputStream.getChannel();

                 FileInputStream fileInputStream = new FileInputStream(inFile);
                 FileChannel fileInputStreamChannel = fileInputStream.getChannel()) {

                // Copies the whole file in one transferTo call, from offset 0 up to the file's
                // current length.
                fileInputStreamChannel.transferTo(0, inFile.length(), fileOutputStreamChannel);
            } catch (FileNotFoundException e) {
                ThrowableExtension.printStackTrace(e);
            } catch (IOException e) {
                ThrowableExtension.printStackTrace(e);
            }
            // The toast appears whenever the source file exists; copy errors are only printed to
            // the log.
            Toast.makeText(this, "完成", Toast.LENGTH_SHORT).show();
        }
    }
}
