/*
 * Shows one album's title, blurb and cover from the launching Intent, lists its tracks in a
 * pull-to-refresh list, and drives a playback bar and a volume overlay. Clicks, list taps,
 * seek-bar drags and volume keys are passed to XimalayaDetailPresenter, which reaches back into
 * the screen through the XimalayaDetailView methods. Device replies arrive as local broadcasts
 * with action "26" and go to the presenter's handleResponse. They come back through setResult,
 * which switches on the SettingParams type to update play state, progress or volume, or to close.
 * initListener and initReceiver use the views and mContext that initView sets, so initView must
 * run first. mHandler runs the delayed dialog and overlay dismissals on the main thread and is
 * cleared in onDestroy.
 */
package com.veldevel.sanlink.app.main.life.ximalaya.detail;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.veldevel.lib.util.ToastUtil;
import com.veldevel.net.SettingParams;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseActivity;
import com.veldevel.sanlink.app.main.life.LifeConstant;
import com.veldevel.sanlink.app.main.life.LifeUtil;
import com.veldevel.sanlink.app.main.life.moreinstalled.OnRefreshListener;
import com.veldevel.sanlink.app.main.life.moreinstalled.RefreshListView;
import com.veldevel.sanlink.entity.JniResponse;
import com.veldevel.sanlink.manager.ErrorMsgManager;
import com.veldevel.sanlink.manager.GlideApp;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 专辑详情
 */

public class XimalayaDetailActivity extends BaseActivity implements View.OnClickListener, OnRefreshListener, XimalayaDetailView {
    /**
     * What mHandler handles: dismissing the progress dialog and hiding the volume overlay.
     */
    private static final int MSG_DISMISS_DIALOG = 11;
    private static final int MSG_HIDE_VOLUME = 17;

    private XimalayaDetailPresenter mPresenter;
    private Context mContext;

    private ImageView imgBack, imgDetail;
    private TextView detailTitle, detailInfo, detailMore, titleName;
    private String albumId, albumName, albumInfo, albumTag;
    private RefreshListView refreshListView;


    /**
     * Volume slider range and start position, used until the device reports real values through
     * onUpdateVolume.
     */
    private int INIT_VOLUME = 3;
    private int MAX_VOLUME = 12;

    /**
     * Last volume and maximum reported by the device in a type 1050640 or 1050641 reply.
     */
    private int mVolume = 0;
    private int mMaxVolume = 0;

    private LinearLayout playerLayout;
    private LinearLayout mVolumeLayout;
    private ImageButton stopBtn, playBtn, preBtn, nextBtn;
    private SeekBar mSeekBar;
    /**
     * Track index from the last play reply, or -1 when the reply carried none.
     */
    private int isPlaying = -1;
    /**
     * True while playback is paused and the play icon shows; false while playing with the stop
     * icon. The play button toggles it, play replies set it, and the presenter reads and writes it
     * through getFlag and setFlag.
     */
    private boolean flag = false;
    /**
     * Becomes true once a stop reply arrives; from then on the play button sends a play command
     * instead of pause or resume.
     */
    private boolean isStop = false;
    private SeekBar volumeSeek;
    /**
     * Debounce timer for the volume slider; it is replaced on every progress change.
     */
    private Timer mVolumeTimer;

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only action "26" is forwarded; the receiver is registered for no other action.
            String action = intent.getAction();
            JniResponse response = intent.getParcelableExtra("response");
            if (String.valueOf(26).equals(action)) {
                mPresenter.handleResponse(response);
            }

        }
    };

    /**
     * 列表点击
     */
    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // Without a network, a tap is dropped before any dialog is shown.
            if (!LifeUtil.getNetworkStatus(mContext)) {
                return;
            }
            showDialog();
            mPresenter.OnItemClick(position);
        }
    };

    /**
     * 音量调节
     */
    private SeekBar.OnSeekBarChangeListener mSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

        // Each change cancels the pending task and schedules a new one, so only the last value
        // within one second reaches the presenter. For example, moving 3, 4, 5 within half a
        // second sends only 5, one second after the last move. This also fires for setProgress
        // calls from key presses and onUpdateVolume, not just drags. The task runs on the timer
        // thread, so it posts MSG_HIDE_VOLUME to mHandler instead of touching views. The null
        // check covers a task that fires after onDestroy cleared the handler.
        @Override
        public void onProgressChanged(SeekBar seekBar, final int progress, boolean fromUser) {
            if (mVolumeTimer != null) {
                mVolumeTimer.cancel();
                mVolumeTimer = null;
            }

            if (mVolumeTimer == null) {
                mVolumeTimer = new Timer();
                mVolumeTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        Message m = new Message();
                        m.what = MSG_HIDE_VOLUME;
                        Handler handler = mHandler;
                        if (handler != null) {
                            handler.sendMessage(m);
                        }
                        if (mPresenter != null) {
                            mPresenter.onUpdateVolumeValue(progress);
                        }
                    }
                }, 1000);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };


    /**
     * 播放进度调节
     **/
    private SeekBar.OnSeekBarChangeListener playSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        // The seek position goes to the presenter only when the thumb is released, so each drag
        // sends one position and not every step.
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            mPresenter.playProgressChange(seekBar);
        }
    };

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            switch (message.what) {
                case MSG_HIDE_VOLUME:
                    onHideVolumeDialog();
                    break;
                case MSG_DISMISS_DIALOG:
                    dismissDialog();
                    break;
            }
        }
    };

    /**
     * Finds every view used later; mContext is also set here because initReceiver and initData
     * depend on it.
     */
    @Override
    protected void initView() {
        setContentView(R.layout.activity_ximalaya_detail);
        imgBack = (ImageView) findViewById(R.id.header_back_iv);
        imgDetail = (ImageView) findViewById(R.id.iv_albumImg_detail);
        titleName = (TextView) findViewById(R.id.header_title_tv);
        titleName.setVisibility(View.VISIBLE);
        playerLayout = (LinearLayout) findViewById(R.id.ll_album_playbar);
        mVolumeLayout = (LinearLayout) findViewById(R.id.volume_dialog);
        volumeSeek = (SeekBar) findViewById(R.id.volume_seek);
        mSeekBar = (SeekBar) findViewById(R.id.seek_bar);
        refreshListView = (RefreshListView) findViewById(R.id.lv_playList);
        detailTitle = (TextView) findViewById(R.id.tv_album_title_detail);
        detailInfo = (TextView) findViewById(R.id.tv_album_info_detail);
        detailMore = (TextView) findViewById(R.id.tv_more);
        stopBtn = (ImageButton) findViewById(R.id.play_close);
        playBtn = (ImageButton) findViewById(R.id.play_or_pause);
        preBtn = (ImageButton) findViewById(R.id.pre_sound);
        nextBtn = (ImageButton) findViewById(R.id.next_sound);
        mContext = this;
    }

    @Override
    protected void initListener() {
        imgBack.setOnClickListener(this);

        volumeSeek.setOnSeekBarChangeListener(mSeekBarChangeListener);

        detailMore.setOnClickListener(this);
        stopBtn.setOnClickListener(this);
        playBtn.setOnClickListener(this);
        preBtn.setOnClickListener(this);
        nextBtn.setOnClickListener(this);
        mSeekBar.setOnSeekBarChangeListener(playSeekBarChangeListener);
        refreshListView.setOnItemClickListener(mOnItemClickListener);
        //刷新
        refreshListView.setOnRefreshListener(this);


    }

    @Override
    protected void initReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(String.valueOf(26));
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mBroadcastReceiver, filter);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        titleName.setText(R.string.ablume_detail);

        // Starts the slider at 3 out of 12 until the device reports its own volume.
        volumeSeek.setProgress(INIT_VOLUME);
        volumeSeek.setMax(MAX_VOLUME);

        // Album fields come from Intent extras; getAlbumName, getAlbumTag, getAlbumInfo and
        // getAlbumId later hand them to the presenter.
        Intent in = getIntent();
        albumId = in.getStringExtra("albumId");
        String albumImg = in.getStringExtra("albumImg");
        albumName = in.getStringExtra("albumName");
        albumInfo = in.getStringExtra("albumInfo");
        albumTag = in.getStringExtra("albumTag");

        detailTitle.setText(albumName);
        detailInfo.setText(albumInfo);
        // The "more" link appears only when the blurb is over 40 characters; otherwise it keeps
        // its layout visibility.
        if (albumInfo.length() > 40) {
            detailMore.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(albumImg)) {
            GlideApp.with(this).load(albumImg).placeholder(R.mipmap.ic_launcher).into(imgDetail);
        }

        mPresenter = new XimalayaDetailPresenter(mContext, this);

        // Page 1 of the track list is requested 1.5 seconds after setup, and only when albumId is
        // not empty.
        if (!albumId.equals("") && !"".equals(albumId)) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mPresenter.getData(albumId, 1);
                }
            }, 1500);
        }
    }


    /**
     * The presenter's timer runs only while the screen is in the foreground; onPause stops it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mPresenter.startTimer();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_back_iv:
                // Closing goes through the presenter's onRelease instead of finishing here;
                // release() is where the activity finishes.
                mPresenter.onRelease();

                break;
            case R.id.tv_more:
                startActivity(mPresenter.putExtra());

                break;
            case R.id.play_close:
                mPresenter.stopPlay();

                break;
            case R.id.play_or_pause:

                // With flag false (playing), a press shows the play icon and calls
                // sendPauseCmd(false). With flag true (paused), it shows the stop icon and calls
                // sendPauseCmd(true). The dialog shown here is dismissed 1.5 seconds after a play
                // reply arrives.
                showDialog();
                if (isStop) {
                    mPresenter.sendPlayCmd();
                } else {
                    if (!flag) {
                        flag = true;
                        playBtn.setImageResource(R.mipmap.icon_play);
                        mPresenter.sendPauseCmd(false);
                    } else {
                        flag = false;
                        playBtn.setImageResource(R.mipmap.icon_stop);
                        mPresenter.sendPauseCmd(true);
                    }
                }

                break;
            case R.id.pre_sound:
                mPresenter.handPreClick();

                break;
            case R.id.next_sound:
                mPresenter.handNextClick();
                break;

        }
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onDownPullRefresh() {
        mPresenter.doRefresh();
    }

    /**
     * 上拉加载
     */
    @Override
    public void onLoadingMore() {
        mPresenter.doLoadMore();
    }

    @Override
    public void setResult(Object object) {
        if (object == null)
            return;
        SettingParams params = (SettingParams) object;
        // Each reply type from the device selects one reaction below; unknown types are ignored.
        switch (params.getType()) {
            case 17:
                //隐藏声音
                onHideVolumeDialog();
                break;
            //停止播放
            case 1049606:
                // After a stop, the next play-button press must send a full play command, not a
                // pause toggle.
                isStop = true;
                mPresenter.onRelease();
                break;
            //上一首 、 下一首
            case 1049604:
            case 1049605:
                mPresenter.handNext(params);
                break;
            //播放进度改变
            case 1049601:
                mPresenter.handPosSet();
                break;
            //播放
            case 1049602:
                // A play reply holds currPos, statue and index. When statue is true, playback is
                // running, so the stop icon shows and flag is false. The play button stays
                // disabled until a reply carries a nonzero currPos. For example, currPos 0.0
                // leaves it disabled and the seek bar unchanged, while 42.0 moves the bar to 42
                // and enables it.
                if (params != null) {
                    String value = params.getParams();
                    try {
                        playBtn.setEnabled(false);
                        JSONObject jsonObject = new JSONObject(value);
                        if (jsonObject != null) {
                            double currPos = jsonObject.optDouble("currPos");
                            boolean statue = jsonObject.optBoolean("statue");
                            isPlaying = jsonObject.optInt("index", -1);
                            if (statue) {
                                playBtn.setImageResource(R.mipmap.icon_stop);
                                flag = false;
                            } else {
                                playBtn.setImageResource(R.mipmap.icon_play);
                                flag = true;
                            }
                            mHandler.sendEmptyMessageDelayed(MSG_DISMISS_DIALOG, 1500);
                            mPresenter.handPlay(jsonObject);
                            if (currPos != 0.0) {
                                mSeekBar.setProgress((int) currPos);
                                playBtn.setEnabled(true);
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
                break;
            //权限不足
            case 1049600:
            case 1049603:
                // Any result other than CMD_RET_SUCCESS shows the error text for that code and a
                // no-permission toast, then hands closing to the presenter.
                if (params != null) {
                    String value = params.getParams();
                    try {
                        JSONObject jsonObject = new JSONObject(value);
                        int ret = jsonObject.optInt("result", 0);
                        if (ret != LifeConstant.CMD_RET_SUCCESS) {
                            ToastUtil.show(mContext, ErrorMsgManager.getString(mContext, ret));
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    showToast(getString(R.string.no_permission));
                                }
                            });
                            mPresenter.onRelease();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;

            case 1050640:
            case 1050641:

                // Volume reports only resize and move the slider; they don't show the overlay.
                onUpdateVolume(object);

                break;
        }
    }

    /**
     * Null check because a type 17 reply or a queued message can arrive before initView has bound
     * the overlay.
     */
    private void onHideVolumeDialog() {
        if (mVolumeLayout != null) {
            mVolumeLayout.setVisibility(View.GONE);
        }

    }

    private void onUpdateVolume(Object response) {
        SettingParams params = (SettingParams) response;
        if (params != null) {
            try {
                // The maximum is set before the progress so the new volume isn't clamped to the
                // old maximum. For example, with the old maximum 12, a report of volume 14 out of
                // 15 would otherwise land at 12. Missing keys read as 0.
                JSONObject jsonObject = new JSONObject(params.getParams());
                mVolume = jsonObject.optInt("volume");
                mMaxVolume = jsonObject.optInt("max_volume");
                volumeSeek.setMax(mMaxVolume);
                volumeSeek.setProgress(mVolume);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Each press shows the overlay, moves the slider by one step and sends the value at once.
        // SeekBar keeps the progress within 0 to max, so a press at either end resends the same
        // value. The slider listener also queues its own delayed send.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {//音量减键
            //调节音量
            if (mVolumeLayout != null) {
                mVolumeLayout.setVisibility(View.VISIBLE);
            }
            int volume = volumeSeek.getProgress() - 1;
            volumeSeek.setProgress(volume);
            mPresenter.onUpdateVolumeValue(volumeSeek.getProgress());
            hideVolumeLayout();
            return true;
        }

        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {//音量加键
            if (mVolumeLayout != null) {
                mVolumeLayout.setVisibility(View.VISIBLE);
            }
            int volume = volumeSeek.getProgress() + 1;
            volumeSeek.setProgress(volume);
            mPresenter.onUpdateVolumeValue(volumeSeek.getProgress());
            hideVolumeLayout();
            return true;
        }

        // Only the first back event (no auto-repeat) closes the screen through the presenter.
        // Returning true keeps the default back handling from finishing the activity directly.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {

            mPresenter.onRelease();
            hideVolumeLayout();
            return true;
        }
        return false;
    }


    /**
     * Removing the pending message restarts the countdown, so the overlay stays visible until 2
     * seconds after the last key press.
     */
    private void hideVolumeLayout() {
        mHandler.removeMessages(MSG_HIDE_VOLUME);
        mHandler.sendEmptyMessageDelayed(MSG_HIDE_VOLUME, 2000);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mPresenter.stopTimer();
    }

    @Override
    protected void onDestroy() {
        // The timer is cancelled, the presenter is released and closed, and the receiver is
        // unregistered. Then mHandler is emptied and nulled, which a late timer task detects
        // through its null check.
        super.onDestroy();
        if (mVolumeTimer != null) {
            mVolumeTimer.cancel();
            mVolumeTimer = null;
        }
        if (mPresenter != null) {
            mPresenter.onRelease();
            mPresenter.close();
        }
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mBroadcastReceiver);

        mHandler.removeCallbacksAndMessages(null);
        mHandler = null;
    }

    @Override
    protected void saveData(Bundle outState) {

    }

    @Override
    public void showViewDialog() {
        showDialog();
    }

    @Override
    public void closeViewDialog() {
        dismissDialog();
    }

    @Override
    public RefreshListView getRefreshView() {
        return refreshListView;
    }

    @Override
    public String getAlbumName() {
        return albumName;
    }

    @Override
    public String getAlbumTag() {
        return albumTag;
    }

    @Override
    public String getAlbumInfo() {
        return albumInfo;
    }

    @Override
    public LinearLayout getPlayLayout() {
        return playerLayout;
    }

    @Override
    public String getAlbumId() {
        return albumId;
    }

    @Override
    public boolean getFlag() {
        return flag;
    }

    @Override
    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    @Override
    public SeekBar getPlaySeekView() {
        return mSeekBar;
    }

    @Override
    public ImageButton getPlayBtn() {
        return playBtn;
    }

    /**
     * The list reference is dropped before finishing.
     */
    @Override
    public void release() {
        if (refreshListView != null) {
            refreshListView = null;
        }
        finish();
    }
}
