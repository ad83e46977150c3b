/*
 * Shows and edits the user's own profile (photo, alias, password, ErWeiMa, phone and account
 * closing), forwarding each row click to MyInfoPresenter. Results arrive three ways:
 * onActivityResult dispatches returns from other screens, onRequestPermissionsResult forwards
 * permission grants, and a local broadcast receiver relays JniResponse objects for the upload
 * steps. The activity also holds state that the presenter reads back through IMyInfoView, namely
 * the UserInfo and the ErWeiMa bitmap. onDestroy releases the bitmap, the receiver, pending
 * handler messages and a cache entry keyed by this class's name.
 */
package com.veldevel.sanlink.app.main.me.myinfo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldevel.lib.view.CircleImageView;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseActivity;
import com.veldevel.sanlink.entity.Constant;
import com.veldevel.sanlink.entity.JniResponse;
import com.veldevel.sanlink.entity.UserInfo;
import com.veldevel.sanlink.util.CommonUtil;
import com.veldevel.sanlink.util.LogUtils;
import com.veldevel.lib.util.AndroidUtil;
import com.veldevel.sanlink.app.main.me.myinfo.choosephoto.PhotoChooseActivity;

public class MyInfoActivity extends BaseActivity implements View.OnClickListener, IMyInfoView {
    private RelativeLayout mEditPhotoLayout;
    private RelativeLayout mEditAliasLayout;
    private RelativeLayout mEditPwdLayout;
    private RelativeLayout mLookUpErWeiMa;
    private RelativeLayout mCloseAccountLayout;
    private RelativeLayout mPhoneLayout;
    private CircleImageView mPhotoView;
    private TextView mUserIdTv;
    private TextView mUserAliasTv;
    private TextView mPhoneTv;

    private Bitmap mErWeiMa;
    private UserInfo mUserInfo;
    /**
     * Static, so a single handler is shared by every instance of this screen and outlives each
     * one; onDestroy clears its queue.
     */
    public static final InteralHandler INTERAL_HANDLER = new InteralHandler();
    private MyInfoPresenter mPresenter;

    @Override
    public void show(String msg) {
        super.showMsg(msg);
    }


    @Override
    public void onClick(View v) {
        // The open_album, take_photo, cancel and header_back cases get no listener in
        // initListener, so they fire only for views that are given this activity as their
        // listener, for example through getClickListener.
        switch (v.getId()) {
            case R.id.edit_photo_layout:
                //编辑头像
                mPresenter.doEditPhoto();
                break;
            case R.id.photo_id:
                //点击头像
                mPresenter.clickPhoto();
                break;
            case R.id.open_album:
                //打开相册 ，编辑头像
                mPresenter.openAlbum();
                break;
            case R.id.take_photo:
                //照相
                mPresenter.takePhoto();
                break;
            case R.id.cancel:
                //取消弹窗
                mPresenter.cancelEditPhoto();
                break;
            case R.id.edit_alias_layout:
                //修改别名
                mPresenter.doEditAlias();
                break;
            case R.id.edit_pwd_layout:
                //修改密码
                mPresenter.doEditPwd();
                break;
            case R.id.look_erweima_layout:
                //查看二维码
                mPresenter.lookErWeiMa();
                break;
            case R.id.close_account_layout:
                mPresenter.showTipDialog();
                break;
            case R.id.header_back:
                //返回
                mPresenter.doBack(this);
                break;
            case R.id.phone_number_layout:
                //点击手机号码部分
                mPresenter.checkPhone();
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The presenter receives the request code together with the grant results, after the
        // framework's own handling has run.
        mPresenter.solvePermissionRequest(requestCode, grantResults);
    }

    @Override
    protected void saveData(Bundle outState) {

    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_myinfo);

        mEditPhotoLayout = (RelativeLayout) findViewById(R.id.edit_photo_layout);
        mEditAliasLayout = (RelativeLayout) findViewById(R.id.edit_alias_layout);
        mEditPwdLayout = (RelativeLayout) findViewById(R.id.edit_pwd_layout);
        mLookUpErWeiMa = (RelativeLayout) findViewById(R.id.look_erweima_layout);
        mCloseAccountLayout = (RelativeLayout) findViewById(R.id.close_account_layout);
        mPhoneLayout = (RelativeLayout) findViewById(R.id.phone_number_layout);

        mPhotoView = (CircleImageView) findViewById(R.id.photo_id);
        mUserIdTv = (TextView) findViewById(R.id.myinfo_id_text);
        mUserAliasTv = (TextView) findViewById(R.id.user_alias);
        mPhoneTv = (TextView) findViewById(R.id.myinfo_phone_text);
    }


    @Override
    protected void initListener() {
        mEditPhotoLayout.setOnClickListener(this);
        mEditAliasLayout.setOnClickListener(this);
        mEditPwdLayout.setOnClickListener(this);
        mLookUpErWeiMa.setOnClickListener(this);
        mPhotoView.setOnClickListener(this);
        mCloseAccountLayout.setOnClickListener(this);
        mPhoneLayout.setOnClickListener(this);


    }

    @Override
    protected void initReceiver() {
        IntentFilter filter = new IntentFilter();
        // The actions are the numbers 39 and 40 as strings, and the receiver compares incoming
        // actions against the same strings.
        filter.addAction(String.valueOf(39));
        filter.addAction(String.valueOf(40));
        // Registered on the local broadcast bus only, and unregistered in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(mLocalReceiver, filter);
    }

    private BroadcastReceiver mLocalReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            JniResponse response = intent.getParcelableExtra("response");

            // Intents without a "response" extra are dropped, so both presenter calls below
            // receive a non-null response.
            if (response == null) return;

            if (String.valueOf(39).equals(intent.getAction())) {
                LogUtils.e(null, "收到 cmd=39的广播");
                //请求上传文件（头像）
                mPresenter.uploadFile(response);
            } else if (String.valueOf(40).equals(intent.getAction())) {
                //上传完成的广播
                mPresenter.solveUploadResult(response);
            }

        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The resultCode 101 test comes first and ignores requestCode, so any screen that returns
        // 101 is handled as an alias change.
        if (resultCode == 101) {//修改别名成功
            mPresenter.onActivityResultModifyAlias(data);
        } else if (requestCode == PhotoChooseActivity.REQUEST_PHOTO_CHOOSE && resultCode == RESULT_OK) {//从相册获取图片
            mPresenter.onActivityResultGallary(data);
        } else if (requestCode == AndroidUtil.REQUEST_CAMERA) {
            mPresenter.onActivityResultCamera(resultCode, data);
        } else if (requestCode == 306 && resultCode == RESULT_OK) {//裁剪返回
            mPresenter.onActivityResultCrop(data);
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        mPresenter = new MyInfoPresenter(this, this);

        mPresenter.doInit(getIntent());

        // The close-account row stays visible only when Constant.isNanoVersion is true.
        if (!Constant.isNanoVersion) {
            mCloseAccountLayout.setVisibility(View.GONE);
        }

    }


    @Override
    public void setUserInfo(UserInfo userInfo) {
        mUserInfo = userInfo;
    }

    @Override
    public UserInfo getUserInfo() {
        return mUserInfo;
    }

    @Override
    public TextView getTitleView() {
        return super.getTitleView();
    }

    @Override
    public CircleImageView getPhotoView() {
        return mPhotoView;
    }

    @Override
    public TextView getIdText() {
        return mUserIdTv;
    }

    @Override
    public TextView getAliasText() {
        return mUserAliasTv;
    }

    @Override
    public TextView getPhoneText() {
        return mPhoneTv;
    }

    @Override
    public Bitmap getErWeiMa() {
        return mErWeiMa;
    }

    @Override
    public void setErWeiMa(Bitmap erWeiMa) {
        mErWeiMa = erWeiMa;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The bitmap is recycled and the field is cleared, so getErWeiMa returns null after
        // destruction.
        if (mErWeiMa != null) {
            mErWeiMa.recycle();
            mErWeiMa = null;
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mLocalReceiver);
        // Passing null removes every pending callback and message. Because the handler is static,
        // this includes messages posted on behalf of other instances.
        INTERAL_HANDLER.removeCallbacksAndMessages(null);
        CommonUtil.removeCache(MyInfoActivity.class.getName());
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
    public Handler getHandler() {
        // Returns the shared static handler, not one per instance.
        return INTERAL_HANDLER;
    }


    @Override
    public View.OnClickListener getClickListener() {
        // The activity is its own listener, so any view given this listener is routed into
        // onClick.
        return this;
    }

    /**
     * Adds nothing to Handler. It is declared static so the shared instance holds no reference to
     * an activity.
     */
    private static class InteralHandler extends Handler {
    }
}
