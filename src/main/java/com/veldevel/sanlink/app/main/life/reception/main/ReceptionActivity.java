/*
 * Reception settings screen. Its rows open the alias editor and the reception-reply and
 * refusal-reply lists. It builds a ReceptionPresenter on itself and implements IReceptionView so
 * the presenter can show dialogs, post to a handler and reuse this click listener.
 * onActivityResult checks the result code for an alias change first, then sends gallery, camera
 * and crop results to the matching presenter method. Those methods form the avatar chain: the
 * gallery or camera result is sent to cropping, and the crop result is uploaded.
 */
package com.veldevel.sanlink.app.main.life.reception.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldevel.lib.util.AndroidUtil;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseActivity;
import com.veldevel.sanlink.app.main.life.reception.addvoice.ReceptionVoiceActivity;
import com.veldevel.sanlink.app.main.life.view.SwitchButton;
import com.veldevel.sanlink.entity.UserInfo;

/**
 * 接待语界面
 */

public class ReceptionActivity extends BaseActivity implements View.OnClickListener, IReceptionView {

    /**
     * The handler is static and made once when the class is initialized. The no-argument Handler
     * constructor binds it to the looper of the thread that initializes the class. The presenter
     * posts UI work from executor threads through it.
     */
    public static final InteralHandler INTERAL_HANDLER = new InteralHandler();
    private static final String TAG = "ReceptionActivity";
    private ReceptionPresenter mPresenter;
    private ImageView mBtnNameEdit;
    private TextView mName;
    private SwitchButton mDonotDisturb;
    private RelativeLayout mReceptionVoice;
    private RelativeLayout mRefuseVoice;

    //--------------------页面入口-----------------

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, ReceptionActivity.class);
        context.startActivity(intent);
    }

    /**
     * 初始化View
     */
    @Override
    protected void initView() {
        setContentView(R.layout.activity_reception);
        mBtnNameEdit = (ImageView) findViewById(R.id.btn_name_edit);
        mDonotDisturb = (SwitchButton) findViewById(R.id.donot_disturb);
        mReceptionVoice = (RelativeLayout) findViewById(R.id.reception_voice);
        mRefuseVoice = (RelativeLayout) findViewById(R.id.refuse_voice);
        mName = (TextView) findViewById(R.id.name);
    }

    /**
     * 初始化监听器
     */
    @Override
    protected void initListener() {
        mBtnNameEdit.setOnClickListener(this);
        mDonotDisturb.setOnClickListener(this);
        mReceptionVoice.setOnClickListener(this);
        mRefuseVoice.setOnClickListener(this);
    }

    /**
     * 初始化数据
     *
     * @param savedInstanceState 保存实例状态对象
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
        // The activity is both context and view for the presenter, which casts the context to
        // Activity to start camera, gallery and crop screens.
        mPresenter = new ReceptionPresenter(this, this);
        setTitleText(getString(R.string.company_reception));
    }

    /**
     * 初始化receiver
     */
    @Override
    protected void initReceiver() {

    }

    /**
     * 保存数据
     */
    @Override
    protected void saveData(Bundle outState) {

    }

    /**
     * 显示对话框
     */
    @Override
    public void showDialog() {
        // Made public so the presenter can show the progress dialog while an avatar upload runs.
        super.showDialog();
    }

    /**
     * 关闭对话框
     */
    @Override
    public void dismissDialog() {
        // Public so that presenter code posted to the handler can close the dialog when an upload
        // ends or fails.
        super.dismissDialog();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The alias branch is tested on resultCode alone, so result code 101 wins whatever the
        // request code was.
        super.onActivityResult(requestCode, resultCode, data);
        // 101: alias modified, 305: gallery, 303: camera, 306: crop
        if (resultCode == 101) {
            mPresenter.onActivityResultModifyAlias(data);
        } else if (requestCode == AndroidUtil.REQUEST_GALLERY && resultCode == RESULT_OK) {
            mPresenter.onActivityResultGallary(data);
        } else if (requestCode == AndroidUtil.REQUEST_CAMERA) {
            // The camera branch passes on the resultCode unchecked, because onActivityResultCamera
            // itself chooses between crop and the storage message.
            mPresenter.onActivityResultCamera(resultCode, data);
        } else if (requestCode == 306 && resultCode == RESULT_OK) {
            // 306 must equal the request code the presenter uses when it starts
            // CropPictureActivity.
            mPresenter.onActivityResultCrop(data);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_name_edit:
                mPresenter.doEditAlias();
                break;
            case R.id.reception_voice:
                // The boolean is the refuse flag: false opens the reception replies and true opens
                // the refusal replies.
                ReceptionVoiceActivity.startActivity(this,false);
                break;
            case R.id.refuse_voice:
                ReceptionVoiceActivity.startActivity(this,true);
                break;
            default:
                break;
        }
    }

    @Override
    public Handler getHandler() {
        // Returns the single static handler, so every instance posts to the same queue.
        return INTERAL_HANDLER;
    }

    @Override
    public View.OnClickListener getClickListener() {
        return this;
    }

    @Override
    public ImageView getPhotoView() {
        return null;
    }

    @Override
    public UserInfo getUserInfo() {
        return null;
    }

    @Override
    public void setUserInfo(UserInfo info) {

    }

    /**
     * It overrides nothing, so it serves only for post from background threads.
     */
    private static class InteralHandler extends Handler {

    }

}
