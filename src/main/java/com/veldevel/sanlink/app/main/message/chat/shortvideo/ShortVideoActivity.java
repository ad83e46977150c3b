/*
 * Shows a short video full screen in one of two modes, chosen by the is_preview extra. Preview
 * mode, launched by startPreviewActivity, plays a local file, offers back (delete) and save, and
 * returns the thumbnail path and total time as its result. Play mode, launched by
 * startPlayActivity with a VideoChat, asks ShortVideoPresenter to download the video and listens
 * for a local download-response broadcast matched by file id. In play mode a Timer-driven
 * ProgressTask counts played seconds into currtime, which drives the bar and the start time.
 * Everything resets when that count reaches the duration.
 */
package com.veldevel.sanlink.app.main.message.chat.shortvideo;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.veldevel.lib.util.ToastUtil;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseActivity;
import com.veldevel.sanlink.app.main.message.chat.shortvideo.util.RecordUtil;
import com.veldevel.sanlink.app.main.message.chat.shortvideo.view.IVideoView;
import com.veldevel.sanlink.entity.chat.VideoChat;
import com.veldevel.sanlink.util.LogUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

public class ShortVideoActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener, IVideoView {

    private VideoView videoView;
    private ImageView imgBack;
    private ImageView imgSave;
    private ImageView imgPlay;
    private ImageView imgVideo;
    private ProgressBar playBar;
    /**
     * Local video file path; when it is empty, both play buttons show a file-not-found toast.
     */
    private String path = "";
    /**
     * Thumbnail path set by the presenter through setThumbnailsPath; save is refused while it is
     * empty.
     */
    private String ivPath = "";
    private String totalTime = "";
    /**
     * Video length in milliseconds. It is -1 when the extra is absent and may then be derived in
     * setEndTime.
     */
    private int duration = 0;
    /**
     * Whole seconds played, advanced by ProgressTask on the timer thread. Zero means the next play
     * starts afresh.
     */
    private int currtime = 0;
    /**
     * Chooses preview (true) or play (false) behaviour throughout the screen.
     */
    private boolean isPreview = false;
    private Timer timer;
    private TimerTask task;
    private VideoChat mVideoChat;
    private ImageView videoBtn;
    private ProgressBar videoProgressBar;
    private TextView startTv;
    private TextView endTv;
    private LinearLayout bottomLayout;
    private ImageView actionBackBtn;
    /**
     * Main-thread handler. Message 1 starts playback, and the delayed resets also run here; it is
     * set to null in onDestroy.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (1 == msg.what) {
                playVideo();
            }
        }
    };
    private ShortVideoPresenter mPresenter;
    private BroadcastReceiver mShortVideoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only this action is handled; other broadcasts are ignored.
            if ("com.qhcloud.qlink.file.download.response".equals(intent.getAction())) {
                // Responses are ignored in preview mode and until the VideoChat is known.
                if (isPreview) return;
                if (mVideoChat == null) {
                    return;
                }
                int result = intent.getIntExtra("result", -1);
                long seq = intent.getLongExtra("seq", -1);
                String path = intent.getStringExtra("path");
                long videoId = intent.getLongExtra("file_id", -1);
                // Responses for other files are dropped; file_id 42 against a VideoChat with id 7
                // is ignored.
                if (videoId != mVideoChat.getVideoId()) {
                    return;
                }
                mPresenter.downloadFileResponse(result, seq, path);
            }
        }
    };

    /**
     * 启动预览模式
     *
     * @param activity
     * @param path        视频的地址
     * @param duration    视频的时长
     * @param isPreview   是否是预览页面
     * @param requestCode code
     */
    public static void startPreviewActivity(Activity activity, String path, int duration, boolean isPreview, int requestCode) {
        Intent intent = new Intent(activity, ShortVideoActivity.class);
        intent.putExtra("path", path);
        intent.putExtra("duration", duration);
        intent.putExtra("is_preview", isPreview);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 启动播放模式
     *
     * @param activity
     * @param msg
     * @param download
     */
    public static void startPlayActivity(Activity activity, VideoChat msg, boolean download) {
        Intent intent = new Intent(activity, ShortVideoActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("video_chat", msg);
        // The download flag is stored under is_preview, so passing true opens this screen in
        // preview mode.
        bundle.putBoolean("is_preview", download);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    @Override
    protected void initView() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_video_play);

        videoView = (VideoView) findViewById(R.id.video_view);
        imgBack = (ImageView) findViewById(R.id.iv_back);
        imgSave = (ImageView) findViewById(R.id.iv_finish);
        imgPlay = (ImageView) findViewById(R.id.play_btn);
        imgVideo = (ImageView) findViewById(R.id.image_video);
        playBar = (ProgressBar) findViewById(R.id.video_dialog);
        videoBtn = (ImageView) findViewById(R.id.video_bar_play);
        actionBackBtn = (ImageView) findViewById(R.id.actionBackBtn);
        videoProgressBar = (ProgressBar) findViewById(R.id.video_progress_bar);
        startTv = (TextView) findViewById(R.id.video_start_time);
        endTv = (TextView) findViewById(R.id.video_end_time);
        bottomLayout = (LinearLayout) findViewById(R.id.video_progress_layout);
    }

    @Override
    protected void initListener() {
        imgPlay.setOnClickListener(this);
        imgBack.setOnClickListener(this);
        imgSave.setOnClickListener(this);
        videoView.setOnTouchListener(this);
        videoBtn.setOnClickListener(this);
        actionBackBtn.setOnClickListener(this);
    }

    @Override
    protected void initReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.qhcloud.qlink.file.download.response");
        // Registered with the local broadcast manager, so only broadcasts sent through it arrive;
        // it is unregistered in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(mShortVideoReceiver, filter);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        if (getIntent() == null) return;
        path = getIntent().getStringExtra("path");
        // -1 marks a missing duration for setEndTime to fill in.
        duration = getIntent().getIntExtra("duration", -1);
        isPreview = getIntent().getBooleanExtra("is_preview", false);
        mPresenter = new ShortVideoPresenter(this, this);
        // Preview plays the local file at once. Play mode first builds the VideoChat from the
        // intent, then passes it and the thumbnail view to downloadVideo.
        if (isPreview) {
            setVideoImage(RecordUtil.getBitmapFromVideoPath(path));
            initVideo(path);
            mPresenter.doInit(path);
        } else {
            mVideoChat = mPresenter.initVideoChat(getIntent());
            mPresenter.downloadVideo(this, mVideoChat, imgVideo);
        }
    }

    @Override
    protected void saveData(Bundle outState) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionBackBtn:
                finish();
                break;
            case R.id.iv_back:
                // Back deletes the video and its thumbnail through the presenter before closing,
                // and no result is set.
                mPresenter.deleteFile(path, ivPath);
                finish();
                break;
            case R.id.iv_finish:
                // Until setThumbnailsPath has supplied a path, save is refused with a compressing
                // toast.
                if (TextUtils.isEmpty(ivPath)) {
                    ToastUtil.show(this, getString(R.string.compressing));
                    return;
                }
                // Only the thumbnail and total time are returned; RecordActivity adds the file
                // path itself.
                int totalTime = mPresenter.getVideoDuration(path, duration);
                Intent intent = new Intent();
                intent.putExtra("iv_path", ivPath);
                intent.putExtra("total_time", totalTime);
                ShortVideoActivity.this.setResult(Activity.RESULT_OK, intent);
                finish();
                break;
            case R.id.play_btn:
                if (TextUtils.isEmpty(path)) {
                    ToastUtil.show(this, getString(R.string.file_not_found));
                    return;
                }
                imgPlay.setVisibility(View.GONE);
                // Playback starts through the handler 50 ms later instead of directly.
                handler.sendEmptyMessageDelayed(1, 50);
                break;
            case R.id.video_bar_play:
                if (TextUtils.isEmpty(path)) {
                    ToastUtil.show(this, getString(R.string.file_not_found));
                    return;
                }
                // The icon is chosen from the state before the toggle: a playing video gets the
                // play icon because it is about to pause.
                videoBtn.setImageResource(videoView.isPlaying() ? R.mipmap.functionbar_video_play_normal : R.mipmap.functionbar_video_pause_normal);
                if (videoView.isPlaying()) {
                    stopTimer();
                    videoView.pause();
                    LogUtils.e("null", "pause: " + videoView.getCurrentPosition());
                } else {
                    // currtime 0 means nothing has played or a reset ran, so playback starts fresh
                    // with a first tick after one second. Otherwise the timer resumes with an
                    // immediate tick.
                    if (currtime == 0) {
                        playVideo();
                    } else {
                        restartTimer();
                        videoView.start();
                    }
                }
                break;
        }
    }

    @Override
    public void initVideo(String path) {
        this.path = path;
        // Runs before playback, so duration is settled before ProgressTask divides by it.
        setEndTime(path); //初始化进度条时间
        videoView.setVideoPath(path);
        videoView.requestFocus();
        // Playback starts by itself as soon as the player is prepared.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                playVideo();
            }
        });

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // When playback ends, the play and back buttons return.
                if (!videoView.isPlaying()) {
                    imgPlay.setVisibility(View.VISIBLE);
                    actionBackBtn.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * 设置进度条的总时长
     *
     * @param path
     */
    private void setEndTime(String path) {
        // In preview mode, when the recorder passed no positive length, the length is read from
        // the file through RecordUtil. The end text is set only in play mode.
        if (isPreview && duration <= 0) {
            duration = Integer.parseInt(RecordUtil.getRingDuring(path));
        }
        if (!isPreview && mVideoChat != null) {
            // The VideoChat duration is multiplied by 1000, so 8 becomes 8000 ms, shown as 00:08.
            duration = mVideoChat.getDuration() * 1000;
            if (duration <= 0) {
                duration = Integer.parseInt(RecordUtil.getRingDuring(path));
            }
            SimpleDateFormat format = new SimpleDateFormat("mm:ss");
            // UTC stops the formatter from adding the device's zone offset to the count; a +05:30
            // zone would turn 8000 ms into 30:08.
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            endTv.setText(format.format((new Date(duration))));
        }

    }

    /**
     * 重新开始进度条计时
     */
    private void startTimer() {
        // Stops any previous timer first. The first tick comes after one second, then one each
        // second.
        stopTimer();
        timer = new Timer();
        task = new ProgressTask();
        timer.schedule(task, 1000, 1000);
    }

    /**
     * 开始计时
     */
    private void restartTimer() {
        // Unlike startTimer, the first tick runs at once. It is used when resuming after a pause,
        // where the old timer was already stopped.
        timer = new Timer();
        task = new ProgressTask();
        if (task != null) {
            timer.schedule(task, 0, 1000);
        }
    }

    /**
     * 重置进度条的显示
     */
    private void resetVideoProgress() {
        // Called once currtime reaches the total. It returns the bar, start text and icon to their
        // initial state.
        stopTimer();
        videoBtn.setImageResource(R.mipmap.functionbar_video_play_normal);
        startTv.setText(R.string.init_time);
        // Recreated if onDestroy has already cleared it.
        if (handler == null) handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The bar is zeroed after 500 ms, ahead of the layout hide below.
                videoProgressBar.setProgress(0);
            }
        }, 500);
        currtime = 0;
        //重置完成后，底部进度布局保持显示1秒钟
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                bottomLayout.setVisibility(View.GONE);
                actionBackBtn.setVisibility(View.VISIBLE);
            }
        }, 1000);
    }

    /**
     * 停止计时
     */
    private void stopTimer() {
        // A null timer marks that no count is running, which startTimer and later calls rely on.
        if (timer != null) {
            timer.cancel();
            task.cancel();
            timer = null;
        }
    }

    /**
     * 播放视频
     */
    private void playVideo() {
        // Hides the thumbnail and play overlays. Only play mode runs the progress timer and
        // switches the bar icon to pause.
        imgVideo.setVisibility(View.GONE);
        imgPlay.setVisibility(View.GONE);
        if (!isPreview) {
            startTimer();
            videoBtn.setImageResource(R.mipmap.functionbar_video_pause_normal);
        }
        videoView.start();
    }


    @Override
    public void hideProgressBar() {
        playBar.setVisibility(View.GONE);
    }

    @Override
    public void showProgressBar() {
        playBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void showThumbView() {
        imgVideo.setVisibility(View.VISIBLE);
    }

    @Override
    public void setThumbnailsPath(String ivPath) {
        this.ivPath = ivPath;
    }

    /**
     * 设置背景图片
     *
     * @param bitmap
     */
    private void setVideoImage(Bitmap bitmap) {
        // A null bitmap leaves the view and buttons unchanged.
        if (bitmap == null) return;
        BitmapDrawable bd = new BitmapDrawable(bitmap);
        imgVideo.setVisibility(View.VISIBLE);
        imgVideo.setBackgroundDrawable(bd);
        // Back and save are shown only in preview mode.
        imgBack.setVisibility(isPreview ? View.VISIBLE : View.GONE);
        imgSave.setVisibility(isPreview ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the timer and player, unregisters the receiver and drops pending messages before
        // the handler is nulled.
        stopTimer();
        videoView.stopPlayback();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mShortVideoReceiver);
        handler.removeCallbacksAndMessages(null);
        handler = null;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // In play mode a touch on the video shows the progress bar and back button; returning true
        // consumes every touch.
        if (bottomLayout != null && !isPreview) {
            bottomLayout.setVisibility(View.VISIBLE);
            actionBackBtn.setVisibility(View.VISIBLE);
        }
        return true;
    }


    /**
     * Runs once per second on the Timer's own thread, so text changes are posted to the UI thread.
     * Integer division truncates the total, so 10900 ms gives 10.
     */
    private class ProgressTask extends TimerTask {

        @Override
        public void run() {
            currtime++;//计时自增，以秒为单位
            final int total = Math.max(1, duration / 1000);//总时长，以秒为单位
            // Progress is the share of total played: 10000 ms gives total 10, reaching 100 at
            // currtime 10, where the reset runs. Under a second counts as one.
            final int progress = currtime * 100 / total;//进度条当前的数值
            videoProgressBar.setProgress(progress);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SimpleDateFormat format = new SimpleDateFormat("mm:ss");//设置时间格式
                    format.setTimeZone(TimeZone.getTimeZone("UTC"));
                    // currtime 75 becomes 75000 ms, formatted as 01:15.
                    startTv.setText(format.format(new Date(currtime * 1000)));
                    // When the count reaches the total, for example currtime 10 against total 10,
                    // the progress display is reset.
                    if (total == currtime) {
                        resetVideoProgress();
                    }
                }
            });
            LogUtils.e(null, "progress: " + progress + "currtime: " + currtime + "duration: " + duration);
        }
    }
}
