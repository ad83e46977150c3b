/*
 * Decides whether to show a downloaded welcome image, then shows the splash screen while
 * SplashPresenter does the startup work. initView sets up a full-screen window and calls
 * checkDate. checkDate gets an image path from getWelcomImage, which reads the welcome_*
 * preferences, and decodes that image at a size scaled to the screen. initData builds the
 * presenter and starts it only once the storage-write permission is held. Otherwise the permission
 * result flows through onRequestPermissionsResult into the presenter. The presenter ends the
 * screen through onSuccess, which calls finish.
 */
package com.veldevel.sanlink.app.splash;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.veldevel.lib.util.Log;
import com.veldevel.lib.util.ScreenUtil;
import com.veldevel.lib.util.SharedPreferencesUtil;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseActivity;
import com.veldevel.sanlink.app.main.life.util.DateUtil;
import com.veldevel.sanlink.manager.BroadcastManager;
import com.veldevel.sanlink.util.FileUtil;
import com.veldevel.sanlink.util.PermissionRequestUtil;

import java.io.File;

public class SplashActivity extends BaseActivity{

    private static final String TAG = "SplashActivity";
    private  ImageView imageView;
    private SplashPresenter mPresenter;

    @Override
    public void initView() {
        Log.i(TAG,"initView-start");
         // The no-title feature has to be requested before setContentView, or Android throws when
         // it is set afterwards.
         requestWindowFeature(Window.FEATURE_NO_TITLE);

        //隐藏状态栏
        //定义全屏参数
       int flag= WindowManager.LayoutParams.FLAG_FULLSCREEN;
       //获得窗口对象
        Window myWindow=this.getWindow();
        //设置Flag标识
        myWindow.setFlags(flag, flag);

        setContentView(R.layout.activity_splash);
        // checkDate on the next line relies on this view, so the content view has to be set first.
        imageView = (ImageView) this.findViewById(R.id.imageView7);
        checkDate();
        // On API 19 only, the status bar is made translucent and a colored view is painted behind
        // it; other API levels skip this.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT){
            // 只有在android 4.4中才需要这些，4.4以上可以使用android:fitsSystemWindows=“true”
            //自定义状态栏的颜色
            setStatusBarColor();
        }

        //退出并清除通知
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancelAll();

        // The system sets FLAG_ACTIVITY_BROUGHT_TO_FRONT when an existing task is brought forward,
        // so the splash closes at once instead of running startup again.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0){
            finish();
        }
        Log.i(TAG,"initView-end");
    }

    /**
     * Returns the cached welcome image path only when welcome_enabled is 1, today is within the
     * start..end window and the file exists. It returns null in every other case.
     */
    public String getWelcomImage(){
        SharedPreferencesUtil sharedPreferencesUtil = SharedPreferencesUtil.getInstance();
        sharedPreferencesUtil.readSharedPreferences(this);
        int enabled = sharedPreferencesUtil.getValue("welcome_enabled", 0);
        String startString = sharedPreferencesUtil.getValue("welcome_start", "");
        String endString = sharedPreferencesUtil.getValue("welcome_end", "");
        String [] startStrings = startString.split("-");
        String [] endStrings = endString.split("-");
        // Dates are stored as year-month-day joined by "-". Fewer than three parts, including an
        // empty preference, means there is no window to check.
        if (endStrings.length <= 2 || startStrings.length <= 2){
            Log.i("SplashPresenter","找不到图片3");
            return null;
        }
        long currentTimeMillis = System.currentTimeMillis();
        long start = DateUtil.date2TimeStamp(Integer.parseInt(startStrings[0]), Integer.parseInt(startStrings[1]), Integer.parseInt(startStrings[2]), 00, 00);
        long end = DateUtil.date2TimeStamp(Integer.parseInt(endStrings[0]), Integer.parseInt(endStrings[1]), Integer.parseInt(endStrings[2]), 00, 00);
        // Adding one day to end keeps the image showing through the whole end day. For example,
        // with end at midnight of day E, the image still shows at 23:59 on day E but not from
        // midnight of E+1.
        if (enabled == 1 && currentTimeMillis >= start && currentTimeMillis < end + 24 * 60 * 60 * 1000L){
            // The path is built from startString, the same value SplashPresenter passes to
            // FileUtil.getWelcomPage when it downloads, so both sides find the same file.
            String welcomePage = FileUtil.getWelcomPage(this, startString);
            File file = new File(welcomePage);
            if (file.exists()){
                return welcomePage;
            }
        }
        return null;
    }
    /**
     * 加载并显示欢迎页图片
     */
    public void checkDate() {
        String welcomeImage = getWelcomImage();
        if (welcomeImage != null) {
            imageView = (ImageView) this.findViewById(R.id.imageView7);
            if (imageView != null) {
                // If the view is missing, nothing is decoded and the layout's default image stays.
                Bitmap bitmap = decodeBitmap(welcomeImage, this);
            if (bitmap != null){
                imageView.setImageBitmap(bitmap);
            }else{
                Log.i("SplashPresenter","找不到图片2");
            }
            }
        } else {
            Log.i("SplashPresenter","找不到图片1");
        }


    }

    //图片缩放
    public static Bitmap decodeBitmap(String path, Context context) {
        // Decodes in two passes. The first pass reads only the bounds to get outWidth and
        // outHeight. The second pass decodes the pixels with a whole-number inSampleSize taken
        // from the larger image-to-screen ratio.
        BitmapFactory.Options op = new BitmapFactory.Options();
        op.inJustDecodeBounds = true;
        Bitmap bmp = BitmapFactory.decodeFile(path, op);
        int inSampleSize = 1;
        int height = op.outHeight;
        int width = op.outWidth;

        //得到屏幕的高度和宽度
        int screenHeight = ScreenUtil.getScreenHeight(context);
        int screenWidth = ScreenUtil.getScreenWidth(context);
        //宽度比例
        int widthRatio = width / screenWidth;
        //高度比例
        int heightRatio = height / screenHeight;
        //如果高大于宽
        if (heightRatio > widthRatio){
            if (heightRatio> 1){
                inSampleSize = heightRatio;
            }
        } else{
            //如果宽大于高
            if (widthRatio> 1  && widthRatio >= heightRatio){
                inSampleSize = widthRatio;
            }
        }
        // The bounds-only flag has to be cleared, or the second decode would also return no
        // bitmap.
        op.inJustDecodeBounds = false;
        op.inSampleSize = inSampleSize;
        bmp = BitmapFactory.decodeFile(path, op);
        return bmp;
    }
    private void setStatusBarColor() {
        Window window = this.getWindow();
        //透明状态栏
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        // The decor view is a FrameLayout, so FrameLayout.LayoutParams with TOP gravity pins the
        // added view under the translucent status bar.
        ViewGroup decorView = (ViewGroup) window.getDecorView();

        View statusBarView = new View(window.getContext());
        int statusBarHeight = getStatusBarHeight(window.getContext());
        //绘制一个和状态栏一样高的矩形
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight);
        layoutParams.gravity = Gravity.TOP;
        statusBarView.setLayoutParams(layoutParams);
        //设置着色
        statusBarView.setBackgroundColor(getResources().getColor(R.color.colorTitle));
        //设置假的statusBarView
        decorView.addView(statusBarView);

    }


    /**
     * 获取状态栏高度
     *
     * @param context context
     * @return 状态栏高度
     */
    private static int getStatusBarHeight(Context context) {
        // 获得状态栏高度
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        // Uses the platform's own status_bar_height dimen. If that resource is not found, the
        // height is 0 and the colored view takes up no space.
        return resourceId > 0 ? resources.getDimensionPixelSize(resourceId) : 0;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        Log.i(TAG, "initView");
        String scheme = getIntent().getScheme();

        String dataString = getIntent().getDataString();
        // A non-empty data URI on the launch intent is forwarded as a broadcast through
        // BroadcastManager.
        if (!TextUtils.isEmpty(dataString)){
            BroadcastManager.sendTaobaoResponse(this,dataString);
        }
        Uri pushuri = getIntent().getData();

        mPresenter = new SplashPresenter(this,this);
        // Request code 1002 has to match the case in SplashPresenter.onPermissionReqResult. When
        // the permission is not yet held, init runs later from that callback instead of here.
        if (PermissionRequestUtil.judgePermissionOver23(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1002)){
            mPresenter.init();
        }


    }

    @Override
    public void initListener() {

    }

    @Override
    public void initReceiver() {

    }

    /**
     * 保存状态
     * @param saveStateBundle
     */
    @Override
    protected void saveData(Bundle saveStateBundle) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the result to the presenter, which calls init if it was granted. If it was
        // denied, the presenter reports failure and then ends the splash.
        mPresenter.solvePermissionRequest(requestCode, grantResults);
    }

    @Override
    public void onSuccess() {
        // The presenter calls this after it has started the next screen, and on permission denial,
        // so the splash always closes afterwards.
        super.onSuccess();
        finish();
    }

    @Override
    protected void onDestroy() {
        Log.i(TAG,"onDestroy");
        super.onDestroy();
        System.gc();
    }
}
