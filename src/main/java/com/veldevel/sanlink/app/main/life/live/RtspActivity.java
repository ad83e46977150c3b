/*
 * Shows a video stream on screen. The static launcher packs the URL, account and password into the
 * intent. During setup the activity reads them back and hands them, with its SurfaceView, to a
 * presenter that starts playback. On destroy it asks the presenter to close the stream before the
 * base class tears down.
 */
package com.veldevel.sanlink.app.main.life.live;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.SurfaceView;

import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseActivity;

public class RtspActivity extends BaseActivity {

    private SurfaceView mSurfaceView;
    private FFVideoView mVideoView;
    private RtspPresenter mPresenter;

    /**
     * The extra keys here must match the ones initData reads back.
     */
    public static void startActivity(Context context, String url, String account, String pwd) {
        Intent intent = new Intent(context, RtspActivity.class);
        intent.putExtra("rtsp_url", url);
        intent.putExtra("account", account);
        intent.putExtra("password", pwd);
        context.startActivity(intent);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_rtsp);
        mSurfaceView = (SurfaceView) findViewById(R.id.surfaceView);
        mVideoView = (FFVideoView) findViewById(R.id.videoView);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        mPresenter = new RtspPresenter(this);
        // The surface must be set before play, because play's background task reads it when
        // building the client.
        mPresenter.setmSurfaceView(mSurfaceView);
        String url = getIntent().getStringExtra("rtsp_url");
        String account = getIntent().getStringExtra("account");
        String pwd = getIntent().getStringExtra("password");
        // An empty or missing URL skips playback entirely, while a null account or password is
        // passed through as is.
        if (!TextUtils.isEmpty(url)) {
            mPresenter.play(url, account, pwd);
        }
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initReceiver() {

    }

    @Override
    protected void saveData(Bundle outState) {

    }

    @Override
    protected void onDestroy() {
        // This only queues the client shutdown on a background thread and does not wait for it to
        // finish.
        mPresenter.closeRtsp();
        super.onDestroy();
    }
}
