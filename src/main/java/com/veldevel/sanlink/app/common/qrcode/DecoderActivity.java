/*
 * Scans a QR code with the camera and hands the first decoded text to DecoderPresenter, then
 * closes when the presenter reports success or failure. Responses to a group join and to a robot
 * login arrive as local broadcasts and are forwarded to the presenter with their result and
 * sequence values. The static start methods set isSmartDevice from the launching activity's class
 * before the activity starts, and initData copies it and any request code into the presenter. On
 * Android M and above, the camera view is built only after MPermissions reports the camera
 * permission as granted.
 */
package com.veldevel.sanlink.app.common.qrcode;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PointF;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseActivity;
import com.veldevel.sanlink.app.common.qrcode.view.PointsOverlayView;
import com.veldevel.sanlink.app.common.qrcode.view.QRCodeReaderView;
import com.veldevel.sanlink.app.main.circle.detail.CircleDeviceDetailActivity;
import com.veldevel.sanlink.app.main.circle.detail.lowversion.CircleDetailLowversionActivity;
import com.veldevel.sanlink.app.main.me.wxpay.PayCenterActivity;
import com.veldevel.sanlink.entity.JniResponse;
import com.zhy.m.permission.MPermissions;
import com.zhy.m.permission.PermissionDenied;
import com.zhy.m.permission.PermissionGrant;

public class DecoderActivity extends BaseActivity implements View.OnClickListener,
        QRCodeReaderView.OnQRCodeReadListener {

    private static final String TAG = "DecoderActivity";

    /**
     * Must match the code the permission proxy dispatches on, which is 1.
     */
    private static final int REQUEST_PERMISSION_CAMERA = 1;
    private ImageView mFlashLightBtn;
    private QRCodeReaderView mQRCodeReaderView;
    private PointsOverlayView mPointsOverlayView;
    private FrameLayout mLayout;
    private DecoderPresenter mPresenter;
    /**
     * Set on the first non-empty decode so that later frames are ignored; it is reset only when
     * the reader view is built.
     */
    private boolean mParsed;
    /**
     * Torch state; the flashlight button toggles it and onPause clears it.
     */
    private boolean isOpen = false;
    /**
     * Static, so the value carries over between launches; each start method writes it before
     * sending the intent.
     */
    private static boolean isSmartDevice;

    private BroadcastReceiver mDecoderReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.qhcloud.qlink.join.group.by.qrcode.response".equals(action)) {
                // Missing extras default to -1 for the result and the group id, and to 0 for seq.
                int result = intent.getIntExtra("result", -1);
                int group_id = intent.getIntExtra("group_id", -1);
                long seq = intent.getLongExtra("seq", 0);
                mPresenter.joinGroupByQRCodeResponse(result, group_id, seq);
            } else if (String.valueOf(26).equals(action)) {
                // Responses under the numeric action are forwarded only when the parcel is
                // present.
                JniResponse jniResponse = intent.getParcelableExtra("response");
                if (jniResponse != null) {
                    mPresenter.robotLoginByQRCodeResponse(jniResponse.getResult(),
                            jniResponse.getSeq());
                }
            }
        }
    };

    public static void startActivity(Context context) {
        isSmartDevice = false;
        context.startActivity(new Intent(context, DecoderActivity.class));
    }

    public static void startActivityForResult(Activity context, int requestCode) {
        // A launch from one of these three screens counts as a smart device scan; any other caller
        // clears the flag.
        if (context instanceof CircleDeviceDetailActivity
                || context instanceof CircleDetailLowversionActivity
                || context instanceof PayCenterActivity ) {
            isSmartDevice = true;
        }else{
            isSmartDevice = false;
        }
        Intent intent = new Intent(context, DecoderActivity.class);
        // The request code is also passed as an extra so that the presenter knows it.
        intent.putExtra("requestCode",requestCode);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_decoder);
        mLayout = (FrameLayout) findViewById(R.id.decoder_layout);
        setCanCancelToast(false);
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.qhcloud.qlink.join.group.by.qrcode.response");
        filter.addAction(String.valueOf(26));
        // Registered with the local broadcast manager, so only in-process broadcasts arrive;
        // onDestroy unregisters it.
        LocalBroadcastManager.getInstance(this).registerReceiver(mDecoderReceiver, filter);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setTitleText(R.string.qh_scan_qr_code);
        mPresenter = new DecoderPresenter(this, this);
        mPresenter.setSmartDevice(isSmartDevice);
        // startActivity sends no extras, so the request code is set only for the for-result
        // launch; a missing key reads as 0.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            int requestCode = bundle.getInt("requestCode");
            mPresenter.setRequestCode(requestCode);
        }
        // Below M the permission is granted at install, so the camera starts at once. Otherwise
        // requestSdcardSuccess starts it after the grant.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            MPermissions.requestPermissions(this, REQUEST_PERMISSION_CAMERA, Manifest.permission.CAMERA);
        } else {
            initQRCodeReaderView();
        }
        setCanCancelToast(false);
    }

    private void initQRCodeReaderView() {
        LayoutInflater mInflater = getLayoutInflater();
        // Attached to mLayout, so the returned view is mLayout and the lookups search the inflated
        // content inside it.
        View view = mInflater.inflate(R.layout.content_decoder, mLayout, true);
        mQRCodeReaderView = (QRCodeReaderView) view.findViewById(R.id.decoder_qrcode);
        mPointsOverlayView = (PointsOverlayView) view.findViewById(R.id.decoder_point);
        mFlashLightBtn = (ImageView) view.findViewById(R.id.decoder_flashlight_btn);
        mFlashLightBtn.setOnClickListener(this);
        mParsed = false;
        // Autofocus runs every 2000 ms.
        mQRCodeReaderView.setAutofocusInterval(2000L);
        mQRCodeReaderView.setOnQRCodeReadListener(this);
        mQRCodeReaderView.setBackCamera();
        // Use this function to enable/disable decoding
        mQRCodeReaderView.setQRDecodingEnabled(true);
        mQRCodeReaderView.startCamera();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // MPermissions routes the result through the proxy to requestSdcardSuccess or
        // requestSdcardFailed.
        MPermissions.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @PermissionGrant(REQUEST_PERMISSION_CAMERA)
    public void requestSdcardSuccess() {
        initQRCodeReaderView();
    }

    /**
     * On denial the reader view is never built, so mQRCodeReaderView stays null and the lifecycle
     * and click handlers skip it.
     */
    @PermissionDenied(REQUEST_PERMISSION_CAMERA)
    public void requestSdcardFailed() {
        showMsg(R.string.qh_no_camera_permission);
    }

    @Override
    public void onQRCodeRead(String text, PointF[] points) {
        // Only the first non-empty text is parsed; it shows a dialog, marks the found points and
        // passes the text to the presenter.
        if (!mParsed && !TextUtils.isEmpty(text)) {
            showDialog();
            mParsed = true;
            mPointsOverlayView.setPoints(points);
            mPresenter.parseText(text);

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Null until the permission is granted. This restarts the camera that onPause stopped.
        if (mQRCodeReaderView != null) {
            mQRCodeReaderView.startCamera();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mQRCodeReaderView != null) {
            mQRCodeReaderView.stopCamera();
            // Resets the icon and the flag so the torch state starts as off after resume.
            mFlashLightBtn.setImageResource(R.mipmap.ic_camera_light_on);
            isOpen = false;
        }
    }

    @Override
    protected void saveData(Bundle outState) {

    }

    @Override
    public void onSuccess() {
        super.onSuccess();
        // Either presenter outcome ends the scan screen.
        finish();
    }

    @Override
    public void onFailed(String error) {
        super.onFailed(error);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Unregisters before closing the presenter, so no broadcast reaches the presenter
        // afterwards.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mDecoderReceiver);
        mPresenter.close();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.decoder_flashlight_btn) {
            if (mQRCodeReaderView != null) {
                isOpen = !isOpen;
                mQRCodeReaderView.setTorchEnabled(isOpen);
            }
            // The button exists only once the reader view is built, so mFlashLightBtn is set when
            // this runs. The light_off icon shows while the torch is on.
            mFlashLightBtn.setImageResource(isOpen ? R.mipmap.ic_camera_light_off : R.mipmap.ic_camera_light_on);
        }
    }
}
