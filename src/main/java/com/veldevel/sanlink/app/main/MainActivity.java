/*
 * Hosts the main screen's four tab fragments and switches between them by hiding and showing, so
 * each fragment keeps its views. It forwards local broadcasts for login, friend and user info,
 * account kick, version update, push switch and session updates to MainPresenter. initView finds
 * the tab views that initListener wires up, and initData builds the fragments and the presenter,
 * shows a loading dialog and starts account sync once permissions allow. onResume requests
 * auto-login and refreshes the reminder badge, and callback receives the unread count back from
 * the presenter. The receiver registered in initReceiver is unregistered in onDestroy.
 */
package com.veldevel.sanlink.app.main;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.veldevel.lib.util.Log;
import com.veldevel.lib.util.SharedPreferencesUtil;
import com.veldevel.net.CreateCompany;
import com.veldevel.net.NetApi;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseActivity;
import com.veldevel.sanlink.app.main.life.LifeFragment;
import com.veldevel.sanlink.app.main.life.LifeFragment2;
import com.veldevel.sanlink.app.main.mall.MallFragment;
import com.veldevel.sanlink.app.main.me.MyCenterFragment;
import com.veldevel.sanlink.app.main.message.MessageFragment;
import com.veldevel.sanlink.entity.Constant;
import com.veldevel.sanlink.entity.JniResponse;
import com.veldevel.sanlink.manager.BroadcastManager;
import com.veldevel.sanlink.manager.StatusBarUtil;
import com.veldevel.sanlink.util.DataStatisticsUtil;
import com.veldevel.sanlink.util.PermissionRequestUtil;
import com.veldevel.sanlink.util.SystemUtil;

import java.io.File;

public class MainActivity extends BaseActivity implements View.OnClickListener, IMainActivityView, MainPresenter.OnUnreadCountCallback{

    public static final String TAG = "MainActivity";

    private MainPresenter mPresenter;

    private TextView  mReminderTv;

    private long mTime;
    /**
     * Slot order differs from the view ids: slot 0 is tab_main_3, and slots 1 to 3 are tab_main_1,
     * tab_main_2 and tab_main_4. mFragments uses the same indices.
     */
    private View[] mTabViews = new View[4];
    private ImageView mEyeIv;
    private TextView mUnreadCountTv;
    private Fragment[] mFragments = new Fragment[4];
    /**
     * The fragment currently shown. showFragment compares against it to skip redundant
     * transactions and to know which fragment to hide.
     */
    private Fragment mContentFragment;
    private FrameLayout mainFrameLayout;

    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, MainActivity.class));
    }

    /**
     * True only for the first auto-login request made from onResume, after which it is cleared.
     */
    private boolean mFirst = true;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_main);
        mTabViews[0] = findViewById(R.id.tab_main_3);
        mTabViews[1] = findViewById(R.id.tab_main_1);
        mTabViews[2] = findViewById(R.id.tab_main_2);
        mTabViews[3] = findViewById(R.id.tab_main_4);
        mEyeIv = findViewById(R.id.tab_main_eye_iv);
        mUnreadCountTv = findViewById(R.id.tab_main_unread_count_1);
        mReminderTv = findViewById(R.id.tab_main_reminder);
        mainFrameLayout = findViewById(R.id.main_framelayout);
    }

    @Override
    protected void initListener() {
        // All four tabs share one listener, which maps the clicked view's id to a slot index.
        for(View tabView : mTabViews){
            tabView.setOnClickListener(mTabListener);
        }
        mEyeIv.setOnClickListener(this);
    }

    @Override
    protected void initReceiver() {
        // Actions mix named strings with numeric codes turned into strings, and the receiver
        // compares against the same strings. They are registered with LocalBroadcastManager, so
        // only broadcasts sent inside this app arrive.
        IntentFilter main = new IntentFilter();
        //登录
        main.addAction("com.qhcloud.qlink.login.response");
        //获取好友列表返回
        main.addAction("com.qhcloud.qlink.get.friend.response");
        //获取用户信息
        main.addAction("com.qhcloud.qlink.get.user.info.response");
        //账号被踢
        main.addAction(String.valueOf(4));

        //app状态返回
        main.addAction(String.valueOf(181));
        main.addAction(String.valueOf(201006));
        //登陆PC端的请求返回
        main.addAction(String.valueOf(94));
        main.addAction(String.valueOf("com.qhcloud.qlink.update.version"));//检查更新结果通知
        main.addAction(String.valueOf("com.qhcloud.qlink.download.version"));//下载最新版本结果
        main.addAction(String.valueOf("com.qhcloud.qlink.update_apns"));//更新push推送开关
        main.addAction("com.qhcloud.qlink.notice.update");//通知更新
        main.addAction("com.qhcloud.qlink.chat.update");//更新聊天联系人列表
        main.addAction("");
        LocalBroadcastManager.getInstance(this).registerReceiver(mLocalMainReceiver, main);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

        LifeFragment2 lifeFragment2 = new LifeFragment2();
        lifeFragment2.setParent(this);
        mFragments[0] = lifeFragment2;
        mFragments[0] = new LifeFragment();
        mFragments[1] = new MessageFragment();
        mFragments[2] = new MallFragment();
        mFragments[3] = new MyCenterFragment();


        // Marking the first tab selected makes the tab listener ignore clicks on it while its
        // fragment is showing.
        mTabViews[0].setSelected(true);
        showFragment(mFragments[0]);
        // The activity is passed three times, since it implements IMainActivityView and
        // MainPresenter.OnUnreadCountCallback.
        mPresenter = new MainPresenter(this, this,this);
        // The loading dialog stays up until a friend-list or user-info response succeeds or the
        // account-kick broadcast arrives.
        showDialog(getString(R.string.qh_loading));
        // Sync starts here only when judgePermissionOver23 returns true. Otherwise the result for
        // request code 1002 goes through onRequestPermissionsResult to solvePermissionRequest.
        if(PermissionRequestUtil.judgePermissionOver23(this, new String[]{
                "android.permission.WRITE_SYNC_SETTINGS",
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1002)){
            mPresenter.sysncAccount();
        }
        Log.i(TAG,SystemUtil.getSystemModel());
        getDataFromBrowser(getIntent());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        //检查权限请求是否生效
        mPresenter.solvePermissionRequest(requestCode,grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Auto-login is requested on every resume while LOGIN_STATE differs from 8, with mFirst
        // passed as true only the first time.
        if(Constant.LOGIN_STATE != 8){
            Constant.AUTO_LOGIN = true;
            mPresenter.autoLoginRequest(mFirst);
            mFirst = false;
        }

        mPresenter.showProtocolDialog();
        checkReminder();
    }




    /**
     * Returns quietly when the file does not exist. On Android N and later the file is shared
     * through a FileProvider content URI whose authority must match the provider declared for the
     * app; earlier versions use a file URI.
     */
    public void installAPK(String filePath) {
        File file = new File(filePath);
        if (!file.exists()) return;
        Intent intent = new Intent();
        //执行动作
        intent.setAction(Intent.ACTION_VIEW);
        // The read grant lets the installer open the content URI. NEW_TASK is added on top of that
        // flag.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //参数1 上下文, 参数2 Provider主机地址 和配置文件中保持一致,参数3 共享的文件
            Uri apkUri = FileProvider.getUriForFile(this,
                    "com.veldevel.sanlink.fileprovider",
                    file);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                boolean hasInstallPermission = this.getPackageManager().canRequestPackageInstalls();
                if (!hasInstallPermission) {
                    ActivityCompat.requestPermissions(this,new String[]{},6666);
                }
            }
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        } else {
            //由文件得到uri
            Uri uri = Uri.parse("file://" + file.toString());
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
        }

        // Starting only when some activity resolves the intent avoids an
        // ActivityNotFoundException.
        if (getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
            startActivity(intent);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        getDataFromBrowser(intent);
    }

    /**
     * Reads the scheme, host and path from the data URI of the intent passed in, and logs them.
     * Any exception is printed and swallowed.
     */
    private void getDataFromBrowser(Intent intent) {
        //Scheme字段
        String scheme = getIntent().getScheme();
        //data字段
        String data = getIntent().getDataString();

        //data是否合法
        Uri uri = intent.getData();
        if (uri != null) {
            try {
                String scheme_ = uri.getScheme();
                String host_ = uri.getHost();
                String path_ = uri.getPath();
                Log.e("data", "Scheme: " + scheme_ + "\n" + "host: " + host_ + "\n" + "path: " + path_);
                String url = scheme_ + "://" + host_ + path_;
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }
    @Override
    protected void saveData(Bundle bundle) {

    }

    private View.OnClickListener mTabListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clicking the tab that is already selected does nothing.
            if(v.isSelected()){
                return;
            }
            // Index 0 is the default, which also covers tab_main_3. Each case writes its own usage
            // record before the switch.
            int index = 0;
            switch (v.getId()){
                case R.id.tab_main_1:
                    DataStatisticsUtil.writeFunctionToDB(2, 513, MainActivity.this);
                    index = 1;
                    break;
                case R.id.tab_main_2:
                    DataStatisticsUtil.writeFunctionToDB(2, 514, MainActivity.this);
                    index = 2;
                    break;
                case R.id.tab_main_3:
                    DataStatisticsUtil.writeFunctionToDB(2, 515, MainActivity.this);
                    break;
                case R.id.tab_main_4:
                    DataStatisticsUtil.writeFunctionToDB(2, 516, MainActivity.this);
                    index = 3;
                    break;
                default:
                    break;
            }
            // Clearing every tab before selecting v leaves exactly one tab selected.
            resetSelected();
            v.setSelected(true);
            onChangeBackground(R.color.white);
            // Every slot except 2 gets a dark status bar; slot 2 keeps whatever status bar style
            // was already set.
            if (index != 2) {
                StatusBarUtil.setStatusBarDarkTheme(MainActivity.this, true);
            }
            showFragment(mFragments[index]);
        }
    };


    private BroadcastReceiver mLocalMainReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            //自动登录返回
            if ("com.qhcloud.qlink.login.response".equals(action)) {
                // A missing result extra reads as -1.
                int result = intent.getIntExtra("result",-1);
                Log.i(TAG,"result="+result);
                mPresenter.autoLoginResponse(result);
            } else if (String.valueOf(181).equals(action)) {//更新app状态信息返回
                JniResponse response = intent.getParcelableExtra("response");
                mPresenter.updateAppStatusResponse(response);
            }else if ("com.qhcloud.qlink.get.friend.response".equals(action)
                    || "com.qhcloud.qlink.get.user.info.response".equals(action)) { //获取登陆用户信息和好友列表返回
                int result = intent.getIntExtra("result",-1);
                long seq = intent.getLongExtra("seq",0);
                Log.i(TAG,"mLocalMainReceiver, result="+result+",seq="+seq);
                // The loading dialog is dismissed only when the presenter reports that the
                // response completed initialisation.
                boolean success = mPresenter.initDateResponse(result,seq);
                if(success){
                    dismissDialog();
                }
            } else if(String.valueOf(4).equals(action)){//账号被踢
                dismissDialog();
                mPresenter.showErrorLogin(getString(R.string.qh_login_again));
            }else if(String.valueOf(94).equals(action)){//登陆pcs请求返回
                JniResponse response = intent.getParcelableExtra("response");
                // A broadcast without a response parcel is ignored.
                if(response != null){
                    mPresenter.showAllowPCLoginPage(response.getResult(),response.getSeq());
                }
            }
            else if("com.qhcloud.qlink.update.version".equals(action)){//更新APP版本
                String version = intent.getStringExtra("version");
                String description = intent.getStringExtra("description");
                String link = intent.getStringExtra("link");
                mPresenter.checkVersionBack(MainActivity.this,version,description,link);
            }else if("com.qhcloud.qlink.download.version".equals(action)){//下载新版本
                String path = intent.getStringExtra("link");
                mPresenter.downloadNewVersion(MainActivity.this,path);
            }else if("com.qhcloud.qlink.update_apns".equals(action)){
                final int on_off = intent.getIntExtra("result",0);
                // Local broadcasts are delivered on the main thread, so this Handler posts to the
                // main looper. The presenter is called two seconds later with the value captured
                // here.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mPresenter.updateApnsResponse(MainActivity.this, on_off);
                    }
                }, 2000);
            }else if("com.qhcloud.qlink.notice.update".equals(action) || "com.qhcloud.qlink.chat.update".equals(action)){//通知更新 或者 聊天联系人列表更新
                mPresenter.sessionListRequest();
            }
            else if("".equals(action)){//安装下载的新版本
                String path = intent.getStringExtra("path");
                installAPK(path);
            }
        }
    };






    /**
     * The reminder is shown until the "investment" preference becomes true; a missing value reads
     * as false and keeps the reminder visible.
     */
    private void checkReminder() {
        SharedPreferencesUtil spf = SharedPreferencesUtil.getInstance();
        spf.readSharedPreferences(MainActivity.this);
        boolean isReminder = spf.getValue("investment",false);
        if(mReminderTv != null){
            mReminderTv.setVisibility(isReminder ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    public void clickCreateTeamBtn(CreateCompany company) {
        NetApi.getInstance().createCompanyV2(company,111);
    }








    public void onChangeBackground(int back) {
        mainFrameLayout.setBackgroundResource(back);
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if(id == R.id.tab_main_eye_iv){
            mPresenter.gotoRobotMain();
        }
    }

    private void resetSelected() {
        for(View tabView : mTabViews){
            tabView.setSelected(false);
        }
    }

    /**
     * Null input and the fragment already showing are ignored. Otherwise the current fragment is
     * hidden, the new one is added to main_layout the first time only, and then it is shown in one
     * commit.
     */
    private void showFragment(Fragment fragment){
        if(fragment == null){
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (fragment != mContentFragment) {
            if (mContentFragment != null && mContentFragment.isAdded()) {
                transaction.hide(mContentFragment);
            }
            mContentFragment = fragment;
            if (!fragment.isAdded()) {
                transaction.add(R.id.main_layout, fragment);
            }
            transaction.show(fragment).commit();

        }
    }
    @Override
    public void onBackPressed() {
        // Moves the task to the background instead of finishing, so the activity and its fragments
        // stay alive.
        moveTaskToBack(false);
    }

    @Override
    protected void onDestroy() {
        // Clears the auto-login flag set in onResume and unregisters the receiver from
        // initReceiver before the activity goes away.
        Constant.AUTO_LOGIN = false;
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mLocalMainReceiver);
        super.onDestroy();
    }

    @Override
    public void callback(int count) {
        // Zero or a negative count hides the badge. For example, 5 shows "5" and 150 shows "...".
        // The count is broadcast in every case.
        if (count <= 0) {
            mUnreadCountTv.setVisibility(View.GONE);
        }else{
            mUnreadCountTv.setVisibility(View.VISIBLE);
            mUnreadCountTv.setText(count > 99 ? "..." : String.valueOf(count));
        }
        BroadcastManager.sendReadResult(this, count);
    }

    @Override
    public void showDialog() {
        super.showDialog();
    }

    @Override
    public void dismissDialog() {
        super.dismissDialog();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that carry data go through the same URI handling as new intents.
        if (data != null) {
            getDataFromBrowser(data);
        }
    }
}
