/*
 * Lists media items fetched page by page from a remote device and controls playback on it: play,
 * pause, stop, previous and next, seek, play mode and volume. User actions become command codes
 * that onParamsCmd wraps in a TaskParams and handTask dispatches, mostly through MusicPresenter
 * and for stop directly through NetApi. Replies arrive as local broadcasts with action "26" and
 * are split into onSuccess and onError. Updates to the list, position, mode and volume reach the
 * main thread as mHandler messages, posted by sendMsg, showInfo and the timers. A one-second Timer
 * advances a local position counter and polls the device at most every five seconds, while
 * isFreezing pauses the counter for about a second after each user action and isFinished keeps
 * handTask from running while a poll is in progress.
 */
package com.veldevel.sanlink.app.main.life.music;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.veldevel.lib.util.ToastUtil;
import com.veldevel.net.NetApi;
import com.veldevel.net.SettingParams;
import com.veldevel.net.Settings;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseActivity;
import com.veldevel.sanlink.app.main.life.LifeConstant;
import com.veldevel.sanlink.app.main.life.LifeUtil;
import com.veldevel.sanlink.app.main.life.adapter.MusicListAdapter;
import com.veldevel.sanlink.app.main.life.util.SettingItem;
import com.veldevel.sanlink.app.main.life.util.TaskParams;
import com.veldevel.sanlink.entity.JniResponse;
import com.veldevel.sanlink.entity.UserInfo;
import com.veldevel.sanlink.manager.ErrorMsgManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The IMusicView getters and setters further down are how MusicPresenter reads and writes this
 * screen's playback state and views.
 */
public class MusicActivity extends BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener, IMusicView {
    private final static String TAG = "-->MusicActivity";
    private MusicListAdapter listAdapter;
    private ListView dataList;
    private LinearLayout dialogLayout;

    private TextView titleName, robotName, musicName, currentTime, totalTime, nullTv;
    private ImageView preBtn, nextBtn, playBtn, repeatBtn, stopBtn, imgNull;
    private ImageButton leftBtn, rightBtn;
    private RelativeLayout nullLayout;
    private SeekBar dialogSeekbar, playSeekbar;

    /**
     * Page numbers are 1-based and sent with each list request; pageCount is the page size, and
     * totalCount (set through setTotalCount) gives the last page number in onScrollStateChanged.
     */
    private int page = 1;
    private int totalCount = 0;
    private int pageCount = 20;
    /**
     * These four command codes are set per media type in initHeader and stay 0 when the intent has
     * no extras.
     */
    private int currentGet = 0, currentPlay = 0, currentStop = 0, currentPause = 0;
    /**
     * Set to false while a scroll-triggered page request is outstanding and set back to true by
     * onLoadList, so only one page request is pending at a time.
     */
    private boolean lastRequestFinish = true;
    /**
     * handTask returns at once while isFinished is false, and the timer poll clears it for its
     * duration; isFreezing stops updatePosition from moving the progress bar.
     */
    private boolean isFinished = true, isWorking = true, isFreezing = false;
    private boolean isPlaying = false;
    private boolean isStop;
    /**
     * Commands accepted by handTask; CHANGE_MODE's value is also read as a message code by
     * mHandler, where it redraws the repeat button.
     */
    private final int GET_PARAMS = 0;
    private final int SET_PARAMS = 1;
    private final int STOP_CMD = 2;
    private final int PAUSE_CMD = 3;
    private final int CHANGE_FREEZING = 4;
    private final int REGET_PARAMS = 5;
    private final int CHANGE_MODE = 7;
    private Timer timer;
    /**
     * index holds the id of the item playing on the device, with -1 and -2 meaning none
     * (onDefaultPlay then starts the first item); mode -2 makes the repeat button show a
     * not-supported toast; mMaxVolume 0 means no max volume is known yet, which keeps the timer
     * asking for it.
     */
    private int mFileIndex = 0, index = -1, mode = -1, mVolume = 0, mMaxVolume = 0;// 最大音量
    private int visibleItemCount, totalItemCount, firstVisibleItem;
    private Timer mVolumeTimer;
    private int currentUid = 0;
    private int currentPos = 0;
    private int durationTime = 0;
    /**
     * Time of the last device poll in milliseconds; resetting it to 0 makes the next timer tick
     * poll at once instead of waiting out the five-second gap.
     */
    private long lastAccessTime = 0;
    private long currItemTotalTime = 0;
    private int mType;
    /**
     * Parcelable from the "deviceinfo" extra; setLayoutImage casts it to UserInfo to pick the
     * placeholder icon.
     */
    private Object object;
    private String Name = null;
    private MusicPresenter mPresenter;

    private final int RESET_SEEK = 1001;

    @Override
    protected void initView() {
        // The layout must be inflated and every view looked up before initHeader, which writes
        // text, images and visibility into them.
        setContentView(R.layout.activity_music);
        leftBtn = (ImageButton) findViewById(R.id.left_imbt);
        rightBtn = (ImageButton) findViewById(R.id.right_imbt);
        titleName = (TextView) findViewById(R.id.actionbar_title);
        robotName = (TextView) findViewById(R.id.tv_title_robot);
        musicName = (TextView) findViewById(R.id.music_name);
        currentTime = (TextView) findViewById(R.id.current_time);
        totalTime = (TextView) findViewById(R.id.total_time);
        nullTv = (TextView) findViewById(R.id.text_null);
        repeatBtn = (ImageView) findViewById(R.id.repeatBtn);
        preBtn = (ImageView) findViewById(R.id.previousBtn);
        playBtn = (ImageView) findViewById(R.id.playBtn);
        nextBtn = (ImageView) findViewById(R.id.nextBtn);
        stopBtn = (ImageView) findViewById(R.id.stopBtn);
        imgNull = (ImageView) findViewById(R.id.no_image);

        dialogLayout = (LinearLayout) findViewById(R.id.dialog_layout);
        nullLayout = (RelativeLayout) findViewById(R.id.null_layout);
        dialogSeekbar = (SeekBar) findViewById(R.id.volume_seek);
        playSeekbar = (SeekBar) findViewById(R.id.play_seekbar);
        dataList = (ListView) findViewById(R.id.musicList);
        initHeader();
    }

    private void initHeader() {
        leftBtn.setImageResource(R.mipmap.actionbar_back);
        rightBtn.setImageResource(R.mipmap.refresh);
        // Without extras mType stays 0, the command codes stay 0 and the title and placeholder are
        // left as the layout defines them.
        Bundle bundle = this.getIntent().getExtras();

        if (bundle != null) {
            mType = bundle.getInt("type");
            robotName.setText(bundle.getString("robot_name"));
            object = bundle.getParcelable("deviceinfo");
            // Shows the empty-list placeholder until a page of items arrives.
            setLayoutImage(false);
            // Media types 0, 1 and 2 each pick their own get, play, stop and pause codes; only
            // types 0 and 1 make the repeat button visible here.
            switch (mType) {
                case 0:
                    currentGet = 1048832;
                    currentPlay = 1048833;
                    currentStop = 1048836;
                    currentPause = 1048837;
                    if (titleName != null) {
                        titleName.setText(R.string.voice_order_text_03);
                    }
                    if (repeatBtn != null) {
                        repeatBtn.setVisibility(View.VISIBLE);
                    }
                    break;
                case 1:
                    currentGet = 1049088;
                    currentPlay = 1049089;
                    currentStop = 1049092;
                    currentPause = 1049093;
                    if (titleName != null) {
                        titleName.setText(R.string.keeper_movie);
                    }
                    if (repeatBtn != null) {
                        repeatBtn.setVisibility(View.VISIBLE);
                    }
                    break;
                case 2:
                    currentGet = 1049344;
                    currentPlay = 1049346;
                    currentStop = 1049349;
                    currentPause = 1049350;
                    if (titleName != null) {
                        titleName.setText(R.string.keeper_dance);
                    }
                    break;
            }
        }
    }

    @Override
    protected void initListener() {
        leftBtn.setOnClickListener(this);
        rightBtn.setOnClickListener(this);
        repeatBtn.setOnClickListener(this);
        preBtn.setOnClickListener(this);
        nextBtn.setOnClickListener(this);
        playBtn.setOnClickListener(this);
        stopBtn.setOnClickListener(this);

        dataList.setOnItemClickListener(this);
        dataList.setOnScrollListener(this);

        playSeekbar.setOnSeekBarChangeListener(mPlaySeekBarListener);
        dialogSeekbar.setOnSeekBarChangeListener(mVolumeSeekBarListener);
    }

    @Override
    protected void initReceiver() {
        IntentFilter filter = new IntentFilter();
        // The same action string is matched in mBroadcastReceiver before a response is handled.
        filter.addAction(String.valueOf(26));
        LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcastReceiver, filter);
    }


    @Override
    protected void initData(Bundle savedInstanceState) {
        // A zero uid means no device is chosen; the timer still starts, but no list request is
        // sent and only a toast is shown.
        if (LifeConstant.CURRENT_UID != 0) {
            currentUid = LifeConstant.CURRENT_UID;
        }
        mPresenter = new MusicPresenter(this, this);
        listAdapter = new MusicListAdapter(this);
        dataList.setAdapter(listAdapter);

        startTimer();//开启定时器查询进度更新
        if (currentUid == 0) {
            showToast(getString(R.string.eye_veldevel_empty));
        } else
            onParamsCmd(GET_PARAMS);
    }

    private void startTimer() {
        if (timer != null) {
            stopTimer();
        }
        timer = new Timer();
        // The first tick fires 1.5 s after start and then every 1 s, e.g. at 1.5 s, 2.5 s and 3.5
        // s.
        timer.schedule(timerTask, 1500, 1000);
    }

    /**
     * With no network only a toast is shown; otherwise a progress dialog opens, which onSuccess,
     * onError or the stop failure path in handTask dismiss.
     */
    private void onParamsCmd(int params) {
        if (LifeUtil.getNetworkStatus(this)) {
            showDialog();
            TaskParams taskParams = new TaskParams();
            taskParams.setCmd(params);
            handTask(taskParams);
        } else {
            showToast(getString(R.string.network_error));
        }
    }

    private void onError(JniResponse response) {
        dismissDialog();
        if (response.getObj() != null) {
            // When the response carries a SettingParams, only the listed type codes produce a
            // toast and other failing types are ignored; a response with no object always shows
            // its error text.
            int type = ((SettingParams) response.getObj()).getType();
            switch (type) {
                case 1048832:
                case 1048834:
                case 1048836:
                case 1049088:
                case 1049090:
                case 1049092:
                case 1049344:
                case 1049347:
                case 1049349:
                case 1050640:
                case 1050641:
                    showToast(ErrorMsgManager.getString(this, response.getResult()));
                    break;
            }
        } else {
            showToast(ErrorMsgManager.getString(this, response.getResult()));
        }
    }

    private void onSuccess(JniResponse response) {
        dismissDialog();
        // A successful reply with no object only closes the dialog; any other reply is handed to
        // the presenter.
        if (response.getObj() == null) {
            return;
        }
        mPresenter.onSuccess(response);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The timer task skips its tick only when isWorking and isFinished are both false.
        isWorking = false;

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.left_imbt:
                // Both timers are cancelled before finishing so no tick or delayed volume send
                // runs after the screen closes.
                stopTimer();
                stopVolumeTimer();
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.right_imbt:
                // Reloads the current page; lastRequestFinish is reset so scroll paging can
                // request more afterwards.
                onParamsCmd(REGET_PARAMS);
                lastRequestFinish = true;
                break;
            case R.id.repeatBtn:
                mPresenter.recordAppEvent1(mType);
                if (mode == -2) {
                    showToast(getString(R.string.NC_ERROR_NOSUPPORTED));
                } else {
                    onParamsCmd(CHANGE_MODE);
                }
                break;
            case R.id.nextBtn:
                mPresenter.recordAppEvent4(mType);
                // Freezes the local counter, lets the presenter pick the neighbouring item and
                // sends it, forces an immediate poll through lastAccessTime = 0, and unfreezes
                // with CHANGE_FREEZING after 1000 ms.
                isFreezing = true;
                onSelectItem(false);
                lastAccessTime = 0;
                if (isPlaying) {
                    currentPos = 0;
                }
                Message msg2 = new Message();
                msg2.what = CHANGE_FREEZING;
                mHandler.sendMessageDelayed(msg2, 1000);
                break;
            case R.id.previousBtn:
                mPresenter.recordAppEvent3(mType);
                isFreezing = true;
                onSelectItem(true);
                lastAccessTime = 0;
                if (isPlaying) {
                    currentPos = 0;
                }
                Message msg1 = new Message();
                msg1.what = CHANGE_FREEZING;
                mHandler.sendMessageDelayed(msg1, 1000);
                break;
            case R.id.playBtn:
                mPresenter.recordAppEvent2(mType);
                // An empty list only closes any dialog; if nothing is selected onDefaultPlay
                // starts the first item; otherwise PAUSE_CMD is sent with the current isPlaying
                // state so the presenter can toggle it.
                if (listAdapter != null && listAdapter.getCount() <= 0) {
                    dismissDialog();
                } else if (onDefaultPlay()) {

                } else {
                    isFreezing = true;
                    onParamsCmd(PAUSE_CMD);

                    lastAccessTime = 0;
                    Message msg = new Message();
                    msg.what = CHANGE_FREEZING;
                    mHandler.sendMessageDelayed(msg, 1000);
                }
                break;
            case R.id.stopBtn:
                mPresenter.recordAppEvent5(mType);
                // Stop is sent only when the list has items or there is no adapter; the seek bar
                // resets to 0 only if playback was running.
                if (listAdapter == null || listAdapter.getCount() > 0) {
                    isFreezing = true;
                    onParamsCmd(STOP_CMD);

                    lastAccessTime = 0;
                    if (isPlaying) {
                        currentPos = 0;
                        playSeekbar.setProgress(0);
                    }
                    Message msg = new Message();
                    msg.what = CHANGE_FREEZING;
                    mHandler.sendMessageDelayed(msg, 1000);
                }
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // A row whose view id is 0 acts as a reload: the adapter is emptied, page goes back to 1,
        // GET_PARAMS runs and the refresh button's click handler runs too.
        mPresenter.onResetSeek();
        if (view.getId() == 0) {
            if (listAdapter != null) {
                page = 1;
                listAdapter.onClear();
                listAdapter.notifyDataSetChanged();
            }
            onParamsCmd(GET_PARAMS);
            rightBtn.performClick();
        } else {
            lastAccessTime = 0;
            currentPos = 0;
            // For other rows the view id is taken as the item id; handTask's SET_PARAMS sends it
            // and then copies it into index.
            mFileIndex = view.getId();
            for (SettingItem item : listAdapter.getList()) {
            }
            listAdapter.notifyDataSetChanged();
            onParamsCmd(SET_PARAMS);
            // Total time and title come from the tapped adapter item, so they update before the
            // device replies.
            SettingItem settingItem = listAdapter.getItem(i);
            currItemTotalTime = settingItem.getTime();
            totalTime.setText(LifeUtil.formatSecond(settingItem.getTime()));
            musicName.setText(LifeUtil.getFileNameNoEx(settingItem.getTitle()));
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            // A new page is requested only when the scroll has stopped, the last row is visible
            // (firstVisibleItem + visibleItemCount == totalItemCount) and no page request is
            // pending.
            if (lastRequestFinish && (visibleItemCount + firstVisibleItem == totalItemCount)) {
                lastRequestFinish = false;
                page = page + 1;
                // E.g. totalCount 45 with pageCount 20 gives ceil(2.25) = 3 pages; when totalCount
                // is 0, maxpage is 0, the check is skipped and the request is sent.
                int maxpage = (int) Math.ceil((totalCount * 1.0) / (pageCount));
                if (page > maxpage && maxpage > 0) {
                    page = maxpage;
                    lastRequestFinish = true;
                    page--;
                    showMsg(getString(R.string.no_more));
                    return;
                }
                onParamsCmd(REGET_PARAMS);
            }
            Log.i(TAG, "onScrollStateChanged:" + visibleItemCount + "  " + totalItemCount + " " + firstVisibleItem);
        }
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The latest scroll position is cached here for onScrollStateChanged, which gets no
        // positions of its own.
        this.visibleItemCount = visibleItemCount;
        this.totalItemCount = totalItemCount;
        this.firstVisibleItem = firstVisibleItem;
    }


    public void handTask(TaskParams params) {
        // Every branch runs synchronously and isFinished is set back at the end, so this guard
        // only rejects calls made while a timer poll has it cleared.
        if (!isFinished)
            return;
        isFinished = false;
        switch (params.getCmd()) {
            case GET_PARAMS:
                // After a full list request a RESET_SEEK message asks the presenter to reset the
                // seek bar on the main thread.
                sendCmdGetParams();
                Message msg = new Message();
                msg.what = RESET_SEEK;
                mHandler.sendMessage(msg);
                break;
            case SET_PARAMS:
                // The play command is built while index still holds the previous item; index takes
                // the new id only afterwards.
                sendParamsCmd("index", null, currentPlay);
                index = mFileIndex;
                break;
            case PAUSE_CMD:
                sendParamsCmd(null, "pause", currentPause);
                break;
            case REGET_PARAMS:
                sendCmdGetParams();
                break;
            case CHANGE_MODE:
                // Type 1 sends its own mode-change code and every other type sends one shared
                // code.
                sendParamsCmd("index", "mode", mType == 1 ? 1049091 : 1048835);
                isFreezing = false;
                break;
            case STOP_CMD:
                Settings settings = new Settings();
                settings.setParams("{}");
                settings.setType(currentStop);
                settings.setUid(currentUid);
                int result;
                // A non-zero send result closes the dialog and shows the error; success sets index
                // to -1, so the next play press goes through onDefaultPlay.
                if ((result = NetApi.getInstance().onSendSettingCMD(settings, LifeConstant.MUSIC_ACTIVITY_SEQ)) != 0) {
                    dismissDialog();
                    showInfo(result);
                }
                if (result == 0)
                    index = -1;
                break;
        }
        isFinished = true;
    }

    /**
     * @param cmd        命令类型
     * @param key        播放需要的参数
     * @param key_status 状态需要的参数
     */
    private void sendParamsCmd(String key, String key_status, int cmd) {
        // Passes a snapshot of the current mode, selected file, playing item and play state for
        // the presenter to build the command.
        mPresenter.sendParamsCmd(key, key_status, cmd, mode, mFileIndex, index, isPlaying);
    }

    private void sendCmdGetParams() {
        mPresenter.sendCmdGetParams(page, pageCount, currentGet);
    }

    private void onLoadList(SettingParams params) {
        mPresenter.onLoadList(params);
        // Re-enables scroll paging once the presenter has taken the page.
        lastRequestFinish = true;
    }

    /**
     * 设置默认播放
     */

    private boolean onDefaultPlay() {
        int curIndex = mFileIndex == 0 ? index : mFileIndex;
        // With no item playing (-1 or -2) the first list item is selected and sent; onClick calls
        // this only after checking the adapter is not empty.
        if (index == -1 || index == -2) {
            List<SettingItem> list = listAdapter.getList();
            mFileIndex = list.get(0).getId();
            for (SettingItem item : list) {
            }
            listAdapter.notifyDataSetChanged();
            onParamsCmd(SET_PARAMS);
            isStop = false;
            return true;
        }
        return false;
    }

    /**
     * offset : true --- 前一首
     * false ---  下一首
     *
     * @param offset
     */
    private void onSelectItem(boolean offset) {
        // The presenter moves the selection, and SET_PARAMS then sends the play command with the
        // current mFileIndex.
        mPresenter.onSelectItem(offset);
        onParamsCmd(SET_PARAMS);
    }

    /**
     * 更新播放的当前位置
     */
    private void showPositon(SettingParams params) {
        mPresenter.showPosition(params);
    }


    /**
     * 定时更新进度条和播放时间
     */
    private void updatePosition() {
        // Runs on the main thread for each timer tick while playing; the counter is clamped to the
        // playing item's length before display and then advanced by one tick.
        if (!isFreezing) {
            List<SettingItem> list = listAdapter.getList();
            for (int i = 0; i < list.size(); i++) {
                SettingItem item = list.get(i);
                // E.g. item time 180000 and currentPos 180500 after a tick: the position is
                // clamped to 180000, so the bar stops at the end.
                if (item.getId() == index && currentPos > item.getTime()) {
                    currentPos = item.getTime();
                }
            }
            currentTime.setText(String.format("%s", LifeUtil.formatSecond(currentPos)));
            playSeekbar.setProgress(currentPos);
            currentPos = currentPos + 1000;// 每1000毫秒递增
            Log.i(TAG, "updatePosition playSeekbar: " + currentPos);
        }
    }

    /**
     * 获取音量
     */

    private void updateVolume(SettingParams params) {
        if (params != null) {
            try {
                // optInt gives 0 for a missing key, so a reply without max_volume leaves
                // mMaxVolume at 0 and the timer keeps asking for volume.
                JSONObject jsonObject = new JSONObject(params.getParams());
                mVolume = jsonObject.optInt("volume");
                mMaxVolume = jsonObject.optInt("max_volume");
                Log.i(TAG, "get: " + mVolume + " " + mMaxVolume);
                // The max is set before the progress so the SeekBar does not clamp the new volume
                // to an old max.
                dialogSeekbar.setMax(mMaxVolume);
                if (dialogLayout != null) {
                    dialogSeekbar.setProgress(mVolume);

                }
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    /**
     * 处理错误回调
     *
     * @param errorCode
     */
    @Override
    public void showInfo(int errorCode) {
        // Posted through mHandler so the toast appears on the main thread even when called from
        // the timer or presenter; message 12 skips code 0.
        Message msg = new Message();
        msg.what = 12;
        msg.arg1 = errorCode;
        mHandler.sendMessage(msg);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Timers are stopped and the presenter closed only when initData got as far as creating
        // the presenter.
        if (mPresenter != null) {
            stopTimer();
            stopVolumeTimer();
            mPresenter.close();
        }

        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver);
        // Removing queued messages stops delayed freeze resets and updates from touching views
        // after destroy.
        mHandler.removeCallbacksAndMessages(null);
        mHandler = null;

    }

    /**
     * 停止定时器
     */
    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private void stopVolumeTimer() {
        if (mVolumeTimer != null) {
            mVolumeTimer.cancel();
            mVolumeTimer = null;
        }
    }


    @Override
    public void setLayoutImage(boolean isView) {
        // Without device info nothing changes; false shows the empty placeholder for the media
        // type, true hides it.
        if (object == null) {
            return;
        }
        if (!isView) {
            UserInfo info = (UserInfo) object;
            switch (mType) {
                case 0:
                    nullLayout.setVisibility(View.VISIBLE);
                    imgNull.setImageResource(getMusicIcon(mType, info.getType()));
                    nullTv.setText(R.string.no_music);
                    break;
                case 1:
                    nullLayout.setVisibility(View.VISIBLE);
                    imgNull.setImageResource(getMusicIcon(mType, info.getType()));
                    nullTv.setText(R.string.no_movie);
                    break;
                case 2:
                    nullLayout.setVisibility(View.VISIBLE);
                    imgNull.setImageResource(getMusicIcon(mType, info.getType()));
                    nullTv.setText(R.string.no_dance);
                    break;
            }
        } else {
            nullLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Returns the "b" variant icon when the device type ends in "_b", "_be", "_d" or "_de",
     * otherwise the "a" variant, e.g. "x_be" with media type 1 gives b_no_movie; an unknown media
     * type returns 0.
     */
    public int getMusicIcon(int mediaType, String type) {
        int icon = R.mipmap.b_no_music;

        switch (mediaType) {
            case 0:

                if (TextUtils.isEmpty(type) || !(type.endsWith("_b") || type.endsWith("_be") || type.endsWith("_d")
                        || type.endsWith("_de"))) {
                    icon = R.mipmap.a_no_music;
                }
                break;
            case 1:
                icon = R.mipmap.a_no_movie;
                if (!TextUtils.isEmpty(type) && (type.endsWith("_b") || type.endsWith("_be") || type.endsWith("_d")
                        || type.endsWith("_de"))) {
                    icon = R.mipmap.b_no_movie;
                }
                break;
            case 2:
                icon = R.mipmap.a_no_dance;
                if (!TextUtils.isEmpty(type) && (type.endsWith("_b") || type.endsWith("_be") || type.endsWith("_d")
                        || type.endsWith("_de"))) {
                    icon = R.mipmap.b_no_dance;
                }
                break;
            default:
                icon = 0;
                break;
        }
        return icon;
    }

    @Override
    public void setMode(int mode) {
        this.mode = mode;

    }

    @Override
    public void setCurrentPos(int pos) {
        this.currentPos = pos;
    }

    @Override
    public void setDurationTime(int durationTime) {
        this.durationTime = durationTime;

    }

    @Override
    public int getDurationTime() {
        return durationTime;
    }

    @Override
    public void setIndex(int index) {
        this.index = index;
    }

    @Override
    public void setIsStop(boolean isStop) {
        this.isStop = isStop;

    }

    @Override
    public void setName(String name) {
        this.Name = name;

    }

    @Override
    public String getName() {
        return Name;
    }

    @Override
    public void setListAdatper(MusicListAdapter adatper) {
        this.listAdapter = adatper;

    }

    @Override
    public void setIsPlaying(boolean isPlaying) {
        this.isPlaying = isPlaying;

    }

    @Override
    public void setmFileIndex(int mFileIndex) {
        this.mFileIndex = mFileIndex;
    }

    @Override
    public ImageView getPlayBtn() {
        return playBtn;
    }

    @Override
    public TextView getCurrentTimeView() {
        return currentTime;
    }

    @Override
    public TextView getMusicNameView() {
        return musicName;
    }

    @Override
    public TextView getTotalTimeView() {
        return totalTime;
    }

    @Override
    public SeekBar getPlaySeekBar() {
        return playSeekbar;
    }

    @Override
    public int getCurrentPos() {
        return currentPos;
    }

    @Override
    public int getIndex() {
        return index;
    }

    @Override
    public int getmType() {
        return mType;
    }

    @Override
    public boolean getIsFreezing() {
        return isFreezing;
    }

    @Override
    public MusicListAdapter getListAdapter() {
        return listAdapter;
    }

    @Override
    public long getCurrItemTotalTime() {
        return currItemTotalTime;
    }

    @Override
    public void setCurrItemTotalTime(int i) {
        currItemTotalTime = i;
    }

    /**
     * Lets the presenter post results into mHandler, which are handled on the main thread.
     */
    @Override
    public void sendMsg(Message msg) {
        mHandler.sendMessage(msg);
    }

    @Override
    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;

    }

    @Override
    public int getPage() {
        return page;
    }

    /**
     * Nothing is saved into the state bundle.
     */
    @Override
    protected void saveData(Bundle bundle) {

    }


    /**
     * Created on the activity's thread, so every case below runs on the main thread and may touch
     * views.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case CHANGE_FREEZING:
                    isFreezing = false;
                    break;
                // Only modes 0, 1 and 2 change the repeat icon; any other value leaves it as it
                // is.
                case CHANGE_MODE:
                    if (repeatBtn != null) {
                        switch (mode) {
                            case 0:
                                repeatBtn.setBackgroundResource(R.mipmap.player_repeat_normal);
                                break;
                            case 1:
                                repeatBtn.setBackgroundResource(R.mipmap.player_repeat_loop);
                                break;
                            case 2:
                                repeatBtn.setBackgroundResource(R.mipmap.player_repeat_random);
                                break;
                        }
                    }
                    break;
                case 12:
                    // A message object is shown as text; without one, -5 shows the not-supported
                    // text and other non-zero codes are mapped through ErrorMsgManager.
                    if (msg.obj != null) {
                        showToast(msg.obj.toString());
                    } else {
                        if (msg.arg1 == -5) {
                            showToast(getString(R.string.NC_ERROR_NOSUPPORTED));
                        } else if (msg.arg1 != 0) {
                            ToastUtil.show(MusicActivity.this, ErrorMsgManager.getString(MusicActivity.this, msg.arg1));
                        }
                    }
                    break;
                // Volume replies use the same type code the timer sends to request volume.
                case 1050641:
                    SettingParams volumeParams = (SettingParams) msg.obj;
                    updateVolume(volumeParams);
                    break;
                case 13:
                    SettingParams params = (SettingParams) msg.obj;
                    onLoadList(params);
                    break;
                case 14:
                    SettingParams temParams = (SettingParams) msg.obj;
                    showPositon(temParams);
                    break;
                case 15:
                    updatePosition();
                    break;
                case 16:
                    // Scrolls the list to the row whose id matches the playing item.
                    List<SettingItem> list = listAdapter.getList();
                    for (int i = 0; i < list.size(); i++) {
                        SettingItem item = list.get(i);
                        if (item != null && item.getId() == index) {
                            dataList.setSelection(i);
                        }
                    }
                    break;
                // Hides the volume dialog; the volume timer posts this after the slider has been
                // still for a second.
                case 17:
                    if (dialogLayout != null) {
                        dialogLayout.setVisibility(View.GONE);
                    }
                    break;
                case 22:
                case RESET_SEEK:
                    mPresenter.onResetSeek();
                    break;
            }
        }
    };

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            JniResponse response = intent.getParcelableExtra("response");
            Log.i(TAG, "response: " + response.getCmd() + "" + (response.getObj() == null) + "" + response.getResult());
            // Result 0 counts as success; every other value goes to onError.
            if (String.valueOf(26).equals(action)) {//请求回调
                if (response != null) {
                    if (response.getResult() == 0) {
                        onSuccess(response);
                    } else {
                        onError(response);
                    }
                }
            }
        }
    };

    private SeekBar.OnSeekBarChangeListener mPlaySeekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Freezes the local counter while the user drags, so ticks do not move the thumb under
            // the finger.
            isFreezing = true;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (seekBar.getId() == R.id.play_seekbar) {
                if (listAdapter.getList().size() > 0) {
                    // The new position is sent with the playing item's index under the presenter's
                    // set-command code for this media type; the freeze is lifted even when the
                    // list is empty.
                    int currentTask = mPresenter.returnSetCmd(mType);
                    Map<String, Object> map = new HashMap<String, Object>();
                    currentPos = seekBar.getProgress();

                    Log.i(TAG, "onStopTrackingTouch currentPos; " + currentPos);
                    map.put("index", index);
                    map.put("pos", currentPos);
                    mPresenter.changePosition(map, currentTask);
                    mPresenter.recordAppEvent8(mType);
                }
                isFreezing = false;
            }
        }
    };

    /**
     * Runs on the Timer's background thread, so the progress update is sent to mHandler as message
     * 15 rather than applied here.
     */
    private TimerTask timerTask = new TimerTask() {
        @Override
        public void run() {
            if (!isFinished && !isWorking)
                return;

            if (listAdapter.getList().size() > 0) {
                if (isPlaying) {
                    Message msg = new Message();
                    msg.what = 15;
                    mHandler.sendMessage(msg);
                }
                // Polls at most once every five seconds: a poll at time t makes the ticks at t+1 s
                // to t+4 s return here, and the tick at t+5 s polls again.
                if (System.currentTimeMillis() - lastAccessTime < 5000) {
                    return;
                }
                lastAccessTime = System.currentTimeMillis();
                // isFinished stays false during the poll so handTask rejects commands until it
                // ends.
                isFinished = false;
                int taskType = mPresenter.returnGetCmd(mType);
                // Volume is requested on each poll until a reply has set a non-zero max volume.
                if (mMaxVolume == 0) {
                    Settings bsdk = new Settings();
                    bsdk.setType(1050640);
                    bsdk.setUid(currentUid);
                    bsdk.setParams("{}");
                    NetApi.getInstance().onSendSettingCMD(bsdk, LifeConstant.MUSIC_ACTIVITY_SEQ);
                }
                mPresenter.updatePosition(taskType);
                isFinished = true;
            }
        }
    };

    private SeekBar.OnSeekBarChangeListener mVolumeSeekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, final int progress, boolean fromUser) {
            // Debounces changes, including ones made by setProgress: each change cancels the
            // pending send, so only a value left alone for 1000 ms is sent and the dialog hidden.
            stopVolumeTimer();
            // stopVolumeTimer always leaves the field null, so a fresh timer is made for every
            // change.
            if (mVolumeTimer == null) {
                mVolumeTimer = new Timer();
                mVolumeTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        Message msg = new Message();
                        msg.what = 17;
                        mHandler.sendMessage(msg);
                        mPresenter.onUpdateVolumeValue(progress);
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

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.i(TAG, "mMaxVolume; " + mMaxVolume);

        // Volume keys are consumed so only the device's volume changes, not the phone's.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            // The volume is kept within 0..max; the upper bound applies once a max volume is
            // known.
            if (mVolume > 0) {
                mVolume--;
            }
            updateVolumeUI(mVolume);
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            if (mMaxVolume == 0 || mVolume < mMaxVolume) {
                mVolume++;
            }
            updateVolumeUI(mVolume);
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            stopTimer();
            stopVolumeTimer();
            setResult(RESULT_OK);
            finish();
            return true;
        }
        return false;
    }

    /**
     * 更新音量UI
     */
    private void updateVolumeUI(int progress) {
        // The volume dialog is shown only once the max volume is known, but the new value is still
        // sent to the presenter.
        if (dialogLayout != null && mMaxVolume != 0) {
            dialogLayout.setVisibility(View.VISIBLE);
        }
        dialogSeekbar.setProgress(progress);
        mPresenter.onUpdateVolumeValue(progress);
        mPresenter.recordAppEvent6(mType);
    }
}
