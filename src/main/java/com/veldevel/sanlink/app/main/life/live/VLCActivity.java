/*
 * Live-view screen that reads an RTSP URL from its launching intent and hands it, with the
 * layout's SurfaceView, to a VLCPresenter. It also fits the surface to the video's aspect ratio on
 * configuration changes. A static flag, set by startActivity and cleared in onDestroy, stops a
 * second instance launching while one is open. onDestroy also asks the presenter to release, and
 * the presenter answers through the IVLCView callbacks, which show and hide a dialog and finish
 * the screen.
 */
package com.veldevel.sanlink.app.main.life.live;

import com.veldevel.sanlink.util.ServerHost;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseActivity;

public class VLCActivity extends BaseActivity implements IVLCView {
    /**
     * Set when startActivity launches this screen and cleared in onDestroy; while it is true,
     * further startActivity calls return without launching.
     */
    public static boolean isOpen;
    private SurfaceView mSurface;
    private SurfaceHolder holder;
    private String TAG = getClass().getSimpleName();

    /**
     * Default video size used by setSize on rotation; setSize stores its arguments back into these
     * fields.
     */
    private int mVideoWidth = 640;
    private int mVideoHeight = 480;
    private VLCPresenter mPresenter;

    /**
     * Launches only when no instance is flagged open, passing the URL under the rtsp_url extra
     * that initData reads back.
     */
    public static void startActivity(Context mContext, String rtspUrl) {
        if (isOpen)
            return;
        else
            isOpen = true;
        Intent intent = new Intent(mContext, VLCActivity.class);
        intent.putExtra("rtsp_url", rtspUrl);
        mContext.startActivity(intent);
    }

    @Override
    protected void initReceiver() {

    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_vlc);
        mSurface = (SurfaceView) findViewById(R.id.surfaceView);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // mSurface must already be set by initView, because setmSurfaceView reads its holder.
        mPresenter = new VLCPresenter(this, this);
        mPresenter.setmSurfaceView(mSurface);
        holder = mSurface.getHolder();
        setTitleText("Live View");
        String rtsp_url = getIntent().getStringExtra("rtsp_url");
        // A missing or empty extra falls back to a fixed stream address passed through
        // ServerHost.of.
        if (TextUtils.isEmpty(rtsp_url)) {
            rtsp_url = ServerHost.of("rtsp://10.10.17.252:5544/5544");
        }

        mPresenter.startPlay(rtsp_url);
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void saveData(Bundle savedInstanceState) {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Recomputes the surface layout for the new orientation from the stored video size.
        setSize(mVideoWidth, mVideoHeight);
    }

    /**
     * Scales the surface to the largest size that fits the window at the video's aspect ratio,
     * leaving bars on the shorter side.
     */
    private void setSize(int width, int height) {
        mVideoWidth = width;
        mVideoHeight = height;
        // A zero or 1x1 product means there are no usable video dimensions, so the layout is left
        // unchanged.
        if (mVideoWidth * mVideoHeight <= 1) {
            return;
        }
        if (holder == null || mSurface == null) {
            return;
        }
        // get screen size
        int w = getWindow().getDecorView()
                .getWidth();
        int h = getWindow().getDecorView()
                .getHeight();
        boolean isPortrait = getResources().getConfiguration()
                .orientation == Configuration.ORIENTATION_PORTRAIT;

        // If the decor view's width and height disagree with the reported orientation, they are
        // swapped so the fit uses the new orientation.
        if ((w > h && isPortrait) || (w < h && !isPortrait)) {
            int i = w;
            w = h;
            h = i;
        }

        float videoAR = (float) mVideoWidth / (float) mVideoHeight;
        float screenAR = (float) w / (float) h;
        // Example: a 640x480 video (ratio 1.333) in a 1080x1920 portrait window (ratio 0.5625)
        // takes this branch, so h = 1080 / 1.333 = 810 and w stays 1080.
        if (screenAR < videoAR) {
            h = (int) (w / videoAR);
        } else {
            w = (int) (h * videoAR);
        }

        // force surface buffer size
        holder.setFixedSize(mVideoWidth, mVideoHeight);

        // set display size
        ViewGroup.LayoutParams lp = mSurface.getLayoutParams();
        // The buffer stays at the video size while the view is sized to w by h, so the display
        // scales the frames.
        lp.width = w;
        lp.height = h;
        mSurface.setLayoutParams(lp);
        mSurface.invalidate();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onSuccess() {
        // Called by the presenter after release completes, which closes this screen.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the flag lets startActivity launch again, and release is requested only while
        // the flag was set.
        if (isOpen) {
            isOpen = false;
            mPresenter.releasePlayer();
        }
    }

    @Override
    public void showDialog() {
        super.showDialog();
    }

    @Override
    public void showDialog(String msg) {
        super.showDialog(msg);
    }

    @Override
    public void hideDialog() {
        // The view interface's hide maps onto BaseActivity's dismissDialog.
        super.dismissDialog();
    }
}
