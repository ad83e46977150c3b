/*
 * Hosts the screen that shows the signed-in user's nickname, ID, avatar and QR code. The activity
 * only finds views and stores state. MyQRCodePresenter, created in initData, loads the user and QR
 * bitmap off the main thread and writes them back through the IMyQRCodeView setters and getters. A
 * long press on the code area hands that layout to the presenter, which saves it as an image.
 * onDestroy frees the bitmap.
 */
package com.veldevel.sanlink.app.main.me.myinfo.myqrcode;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldevel.lib.view.CircleImageView;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseActivity;
import com.veldevel.sanlink.app.main.me.myinfo.MyInfoActivity;
import com.veldevel.sanlink.entity.UserInfo;
import com.veldevel.sanlink.util.CommonUtil;

public class MyQRCodeActivity extends BaseActivity implements View.OnLongClickListener,
        IMyQRCodeView {

    private TextView mNickName;
    private TextView mAccountTv;
    private CircleImageView mLogo;
    private ImageView mQRCode;
    /**
     * QR bitmap set by the presenter; this activity owns it and recycles it in onDestroy.
     */
    private Bitmap mErWeiMa;

    private RelativeLayout qrcode_view;

    private MyQRCodePresenter mPresenter;

    private UserInfo mUserInfo;


    @Override
    protected void initView() {
        setContentView(R.layout.activity_my_qrcode);
        mQRCode = ((ImageView) findViewById(R.id.erweima_image));
        mLogo = ((CircleImageView) findViewById(R.id.photo_id));
        mNickName = ((TextView) findViewById(R.id.nickname_id));
        mAccountTv = ((TextView) findViewById(R.id.account_id));
        qrcode_view = (RelativeLayout) findViewById(R.id.qrcode_view);
    }

    @Override
    protected void initListener() {
        qrcode_view.setOnLongClickListener(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setTitleText(R.string.my_erweima_text);
        // The activity serves as both the Context and the view contract.
        mPresenter = new MyQRCodePresenter(this, this);
        mPresenter.initData();
    }

    @Override
    public boolean onLongClick(View v) {
        mPresenter.onSaveQRCode(qrcode_view);
        // Returning false reports the long press as not consumed.
        return false;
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
    public TextView getNickNameView() {
        return mNickName;
    }

    @Override
    public TextView getAccountView() {
        return mAccountTv;
    }

    @Override
    public CircleImageView getPhotoView() {
        return mLogo;
    }

    @Override
    public ImageView getQRCode() {
        return mQRCode;
    }

    @Override
    public Bitmap getErWeiMa() {
        return mErWeiMa;
    }

    @Override
    public void setErWeiMa(Bitmap bitmap) {
        mErWeiMa = bitmap;
    }

    @Override
    protected void initReceiver() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Recycling frees the pixel memory, and clearing the field keeps getErWeiMa from handing
        // out a recycled bitmap.
        if (mErWeiMa != null) {
            mErWeiMa.recycle();
            mErWeiMa = null;
        }
        // Drops the image cache entry keyed by MyInfoActivity's class name.
        CommonUtil.removeCache(MyInfoActivity.class.getName());
    }

    @Override
    protected void saveData(Bundle bundle) {

    }

    @Override
    public void showDialog() {

    }

    @Override
    public void dismissDialog() {

    }

    /**
     * Starts the screen with a plain explicit intent that carries no extras.
     */
    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, MyQRCodeActivity.class));
    }

}
