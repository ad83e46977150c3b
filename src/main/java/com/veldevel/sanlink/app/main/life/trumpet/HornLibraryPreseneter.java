/*
 * Drives the small-horn program library screen for the device in LifeConstant.CURRENT_UID: it
 * requests recorded programs page by page, shows them through HornListAdapter, and sends play,
 * pause, previous, next, play-mode and delete commands. Every command goes through sendCmd and
 * addTask, which send it on an io thread and handle only the send result. The device's reply
 * arrives later through handleResponse, which passes the SettingParams to dealResult to act on by
 * command type. dealResult updates playId, playName, playStatus, playMode and showList, and posts
 * view-handler messages that come back through handlMsg to bind the adapter or refresh item
 * states. A Timer polls play status every three seconds; refresh, load-more, delete, doPlay,
 * doPrevious and doNext stop it, and the matching replies start it again.
 */
package com.veldevel.sanlink.app.main.life.trumpet;

import io.reactivex.Flowable;
import io.reactivex.schedulers.Schedulers;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import com.veldevel.lib.util.Log;
import com.veldevel.lib.util.SharedPreferencesUtil;
import com.veldevel.lib.util.ToastUtil;
import com.veldevel.net.SettingParams;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseAdapter;
import com.veldevel.sanlink.app.base.BasePresenter;
import com.veldevel.sanlink.app.main.life.LifeConstant;
import com.veldevel.sanlink.app.main.life.LifeUtil;
import com.veldevel.sanlink.app.main.life.trumpet.adpter.HornListAdapter;
import com.veldevel.sanlink.app.main.life.trumpet.detail.TrumpetDetailActivity;
import com.veldevel.sanlink.app.main.life.trumpet.detail.TrumpetFileDetailActivity;
import com.veldevel.sanlink.app.main.life.trumpet.util.SmallHornOperationUtil;
import com.veldevel.sanlink.app.main.life.trumpet.view.IHornLibraryView;
import com.veldevel.sanlink.app.main.life.util.DealJsonUtil;
import com.veldevel.sanlink.app.main.life.util.TaskParams;
import com.veldevel.sanlink.entity.JniResponse;
import com.veldevel.sanlink.manager.ErrorMsgManager;
import com.veldevel.sanlink.util.DataStatisticsUtil;
import com.veldevel.sanlink.util.LogUtils;

import rx.functions.Action1;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @DESC 小喇叭 管理页面
 */
public class HornLibraryPreseneter extends BasePresenter {

    private Context mContext;
    private IHornLibraryView mView;
    private SmallHornOperationUtil hornUtil;
    /** 列表总页数 */
    private int totalPage = 0;
    /** 当前列表页数 */
    private int currPageSize = 1;
    /**
     * 当前列表显示数量
     **/
    private int pageSize = 20;
    /** 播放的节目id */
    private int playId = -1;
    /** 播放的节目类型 */
    private int playType = -1;
    /** 当前播放状态 */
    private int playStatus = -1;
    /** 播放模式 */
    private int playMode = -1;
    private int currentPage = 1;
    /** 删除节目id **/
    private int delId = 0;
    /** 播放的节目名字 **/
    private String playName = "";
    /**
     * Items parsed from the latest list reply only. handlMsg clears it on every message, which
     * leaves showList intact because ArrayList.addAll copied the element references into showList.
     */
    private List<Map<String, String>> list;
    /**
     * Every item loaded so far across pages, in page order. The code reads id, name and type from
     * each map, and updateHornList adds a state entry; the adapter, doPlay, doPrevious and doNext
     * all read this list.
     */
    private List<Map<String, String>> showList;

    /**
     * Created on the first message 13 and reused after that; it is null until then, so
     * updateHornList and doPlay check it before use.
     */
    private HornListAdapter adapter;
    private LinearLayoutManager mManager;
    /**
     * Set by doRefresh and doLoadMore, and cleared by message 13 or by a rejected list reply.
     * While it is true, the touch listener swallows list touches, and a list reply restarts the
     * poll timer.
     */
    private boolean isLoading = false;
    /**
     * Rebuilt from showList on each doPrevious or doNext call, so it follows the list as loaded at
     * that moment.
     */
    private int[] playIds;
    /**
     * Set once a failed status reply has shown its toast, so repeated failures from the polling
     * timer stay silent; a successful status reply clears it.
     */
    private boolean showOnce = false;
    private boolean isItemClicked = false;
    /**
     * Polling timer. stopTimer cancels it and sets it to null, and startTimer always replaces it
     * with a new one.
     */
    private Timer timer;

    /**
     * Building the presenter opens the view's dialog and sends the first list request at once
     * through doInit, so the view must already return its list view.
     */
    public HornLibraryPreseneter(Context context, IHornLibraryView
            hornLibraryView) {
        super(context);
        mContext = context;
        mView = hornLibraryView;
        hornUtil = new SmallHornOperationUtil();
        mPreference = SharedPreferencesUtil.getInstance();
        doInit();
    }

    /**
     * Resets paging to page 1 and gives showList a new empty list before initData asks for the
     * first page; the touch listener set here blocks list touches while isLoading is true.
     */
    public void doInit() {
        mView.openDialog();
        mManager = new LinearLayoutManager(mContext);
        mView.getHornList().setLayoutManager(mManager);
        mView.getHornList().setOnTouchListener(onTouchListener);

        currPageSize = 1;
        totalPage = 0;
        showList = new ArrayList<>();
        initData();
    }

    /**
     * With no device selected (CURRENT_UID of -1) it only toasts and closes the dialog that doInit
     * opened. Otherwise it asks for page 1 with pageSize items. isLoading stays false here, so
     * this first list reply does not start the poll timer.
     */
    private void initData() {
        if (LifeConstant.CURRENT_UID == -1) {
            ToastUtil.show(mContext, mContext.getString(R.string.no_device));
            mView.closeDialog();
            return;
        }
        /** 获取录制列表 */
        Map<String, Object> hashMap = new HashMap<>();
        hashMap.put("page", 1);
        hashMap.put("page_size", pageSize);
        sendCmd(1050655, hashMap);
    }

    /**
     * stopTimer runs first so that at most one timer from this presenter polls at a time.
     */
    public void startTimer() {
        stopTimer();
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The task cancels itself once the view is paused (not the timer field, which a
                // resume may have replaced). Otherwise it queries play status every 3000 ms,
                // starting after 500 ms.
                if (mView != null && mView.isPaused()) {
                    cancel();
                    return;
                }
                HashMap<String, Object> params = new HashMap<>();
                sendCmd(1050662, params);
            }
        }, 500, 3000);
    }

    public void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Wraps the command and its parameter map in a TaskParams; nothing is sent on the calling
     * thread.
     */
    private void sendCmd(int cmd, Map<String, Object> params) {
        TaskParams taskParams = new TaskParams();
        taskParams.setCmd(cmd);
        taskParams.setObject(params);
        addTask(taskParams);
    }

    private void addTask(final TaskParams task) {
        // The map is taken on the calling thread and read later by the function running on the io
        // thread.
        final Map map = (Map) task.getObject();
        // The send runs on Schedulers.io and its result is delivered on the Android main thread,
        // with the Disposable added to mDisposable. Only the send result is handled here; the
        // device's reply comes separately through handleResponse.
        mDisposable.add(Flowable.just(1).map(new Function<Integer, Integer>() {
            @Override
            public Integer apply(Integer integer) throws Exception {
                int cmd = task.getCmd();
                int sendRet = -1;
                switch (cmd) {
                    case 1050640:
                    case 1050641:
                    case 1050642:
                    case 1050655:
                    case 1050658:
                    case 1050659:
                    case 1050660:
                    case 1050661:
                    case 1050662:
                    case 1050663:
                    case 1050706:
                    case 1050707:
                    case 1050708: {
                        // The sequence number from getSeq goes out with the command;
                        // handleResponse later checks replies by their sequence number through
                        // getObject.
                        long seq = getSeq(task);
                        sendRet = LifeUtil.sendCmd(task, LifeConstant
                                .CURRENT_UID, seq, map, LifeConstant
                                .CURRENT_COMPANY);
                    }
                    break;
                }
                // sendRet is local to this task. A command outside the list above sends nothing
                // and returns -1. Every command this class sends is in the list.
                return sendRet;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
            @Override
            public void accept(Integer integer) throws Exception {
                // For any command, a non-zero send result is toasted as error text, the view's
                // request is finished and the task name is cleared.
                if (integer != 0) {
                    ToastUtil.show(mContext, ErrorMsgManager.getString
                            (mContext, integer));
                    mView.onFinishRequest();

                    mView.getTaskName().setText("");
                }
            }
        }));
    }

    /**
     * Receives view-handler messages. What 2 is scheduled by the status reply through
     * sendEmptyhandler(2, 3000), and what 13 is posted by a list reply. Any other what only clears
     * list.
     */
    public void handlMsg(Message msg) {
        if (list != null) {
            list.clear();
        }
        switch (msg.what) {
            case 2:
                // Message 2 shows the current playName and re-marks every item's state.
                if (mView.getTaskName() != null) {
                    mView.getTaskName().setText(playName);
                }
                updateHornList();
                break;
            case 13:
                // The first message 13 creates the adapter, attaches the click and long-click
                // listeners and sets it on the list. Later messages hand the grown showList to the
                // existing adapter.
                if (adapter == null) {
                    adapter = new HornListAdapter(showList, mContext);
                    adapter.setOnItemClickListener(mClickListener);
                    adapter.setOnLongItemClickListener(mLongClickListener);
                    mView.getHornList().setAdapter(adapter);
                } else {
                    adapter.setList(showList);
                    // Scrolls to the first item of the page just loaded. With pageSize 20 after
                    // loading page 3, (3 - 1) * 20 = 40, so the list jumps to position 40 only if
                    // showList holds more than 40 items. A refresh on page 1 goes to position 0
                    // when the list is not empty.
                    if ((currPageSize - 1) * pageSize < showList.size()) {
                        mView.getHornList().scrollToPosition((currPageSize - 1)
                                * pageSize);
                    }
                }
                mView.getRefreshLayout().stopRefreshAndLoad();
                // Clearing isLoading here lets the touch listener pass touches to the list again.
                isLoading = false;
                break;
        }
    }

    /**
     * 查询播放状态
     */
    private void queryPlayStatus() {
        // Player controls stay disabled until the status reply arrives; only a state of 1 or 2 in
        // that reply enables them again through setPlayerElementEnable(true).
        mView.setPlayerElementEnable(false);
        mView.getPlayLayout().setEnabled(false);

        Map<String, Object> hashMap = new HashMap<>();
        hashMap.clear();
        // 发送指令查询播放状态
        sendCmd(1050662, hashMap);

    }

    /*
     * 刷新列表，及当前列表的播放状态
     */
    public void updateHornList() {
        // Marks playback state by comparing each item's name, not its id, with playName. Matching
        // items get playStatus as their state and all others get "0", so if several items share
        // the playing name, each of them shows that state.
        if (showList != null) {
            int size = showList.size();
            for (int i = 0; i < size; i++) {
                Map<String, String> map = showList.get(i);
                String name = map.get("name");
                if (name.equals(playName)) {
                    showList.remove(map);
                    map.put("state", playStatus + "");
                    showList.add(i, map);
                } else {
                    map.put("state", "0");
                }
            }
            if (adapter != null) {
                adapter.setList(showList);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Stops polling and asks for page 1 again. The list reply clears showList because currPageSize
     * is 1, restarts the timer because isLoading is set, and message 13 then clears isLoading.
     */
    public void doRefresh() {
        stopTimer();
        isLoading = true;
        currPageSize = 1;

        Map<String, Object> hashMap = new HashMap<>();
        hashMap.clear();
        hashMap.put("page", currPageSize);
        hashMap.put("page_size", pageSize);
        sendCmd(1050655, hashMap);
    }

    /**
     * Advances currPageSize before asking for the next page, so the list reply appends to
     * showList. Example: after page 1, this asks for page 2 with page_size 20, and message 13 then
     * scrolls to position 20.
     */
    public void doLoadMore() {
        stopTimer();
        isLoading = true;
        currPageSize++;

        Map<String, Object> hashMap = new HashMap<>();
        hashMap.clear();
        hashMap.put("page", currPageSize);
        hashMap.put("page_size", pageSize);
        sendCmd(1050655, hashMap);
    }

    /**
     * Play button: the task name shows the waiting text at once, and playName briefly holds that
     * text before being replaced by the item's name, so replies see the item's name; the play
     * command carries only the id. Info button: opens the item's detail screen.
     */
    private BaseAdapter.OnItemClickListener mClickListener = new BaseAdapter
            .OnItemClickListener() {
        @Override
        public void onItemClick(View v, int position, Object object) {
            Map<String, String> map = (Map<String, String>) object;
            switch (v.getId()) {
                case R.id.horn_play:
                    mView.getTaskName().setText(playName = mContext.getString(R
                            .string.smallhorn_waiting_time));
                    playId = Integer.parseInt(map.get("id"));
                    playName = map.get("name");
                    playType = Integer.parseInt(map.get("type"));
                    Map<String, Object> hashMap = new HashMap<>();
                    hashMap.put("id", playId);

                    sendCmd(1050659, hashMap);

                    DataStatisticsUtil.writeFunctionToDB(13, 3335, mContext);

                    break;
                case R.id.horn_info:
                    Intent intent = new Intent();
                    String name = map.get("name");
                    int id = Integer.parseInt(map.get("id"));
                    int type = Integer.parseInt(map.get("type"));
                    intent.putExtra("id", id);
                    intent.putExtra("type", type);
                    intent.putExtra("hornName", name);
                    // Items of type 5 open TrumpetDetailActivity and any other type opens
                    // TrumpetFileDetailActivity; doPlayDetail routes the same way by playType.
                    if (type == 5) {
                        intent.setClass(mContext, TrumpetDetailActivity.class);
                    } else {
                        intent.setClass(mContext, TrumpetFileDetailActivity.class);
                    }
                    mContext.startActivity(intent);
                    isItemClicked = true;
                    DataStatisticsUtil.writeFunctionToDB(13, 3340, mContext);
                    break;
            }
        }
    };

    /**
     * A long press asks for confirmation before deleting the pressed item, and always consumes the
     * event by returning true.
     */
    private BaseAdapter.OnLongItemClickListener mLongClickListener = new
            BaseAdapter.OnLongItemClickListener() {
                @Override
                public boolean onLongItemClick(View v, int position, Object
                        object) {
                    Map<String, String> map = (Map<String, String>) object;
                    deleteDialog(map);
                    DataStatisticsUtil.writeFunctionToDB(13, 3343, mContext);
                    return true;
                }
            };

    /**
     * 删除节目确认对话框
     */
    private void deleteDialog(final Map<String, String> map) {
        // This local playName holds the pressed item's name for the dialog title only and leaves
        // the field unchanged.
        String playName = map.get("name");
        LinearLayout layout = (LinearLayout) mView.getHornActivity()
                .getLayoutInflater().inflate(R.layout
                .ll_confirm_abort_task, null);
        ((TextView) layout.findViewById(R.id.title)).setText(mContext
                .getString(R.string.horn_delete_confirm) + playName);
        ((TextView) layout.findViewById(R.id.content)).setVisibility(View
                .GONE);
        Button btn_cancel = (Button) layout.findViewById(R.id.cancel);
        Button btn_ok = (Button) layout.findViewById(R.id.ok);
        btn_cancel.setText(mContext.getString(R.string.cancel));
        btn_ok.setText(mContext.getString(R.string.OK));
        final Dialog dialog = LifeUtil.createDialog(mView.getHornActivity(),
                layout);
        dialog.setCancelable(true);

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });

        // OK dismisses the dialog first and sends nothing when there is no network. Otherwise
        // polling stops, the progress dialog opens and delId records the id, so the delete reply
        // can find the item in showList; that reply closes the dialog and restarts the timer.
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (!LifeUtil.getNetworkStatus(mContext)) {
                    ToastUtil.show(mContext, mContext.getString(R.string
                            .network_error));
                    return;
                }
                stopTimer();
                mView.openDialog();
                Map<String, Object> hashMap = new HashMap<>();
                hashMap.clear();
                delId = Integer.parseInt(map.get("id"));
                hashMap.put("id", delId);
                sendCmd(1050658, hashMap);
            }
        });
        dialog.show();
    }

    /**
     * Toggles playback from the last known status. With no status reply yet (playStatus -1) it
     * only toasts. A playId of -1 or -3 is replaced by the first listed item's id when the adapter
     * has items. State 1 sends the command whose reply logs PAUSE_PLAY_HORN, and 0 or 2 sends
     * play. Any other state sends nothing and leaves polling stopped.
     */
    public void doPlay() {
        if (playStatus == -1) {
            mView.closeDialog();
            ToastUtil.show(mContext, mContext.getString(R.string
                    .horn_not_prepared));
            return;
        }
        if (playId == -1 || playId == -3) {
            if (adapter != null && adapter.getCount() > 0) {
                Map<String, String> map = showList.get(0);
                if (map != null) {
                    String id = map.get("id");
                    if (!TextUtils.isEmpty(id)) {
                        playId = Integer.parseInt(id);
                    }
                }
            }
        }
        stopTimer();
        Map<String, Object> hashMap = new HashMap<>();
        hashMap.clear();
        hashMap.put("id", playId);
        switch (playStatus) {
            case 1:
                sendCmd(1050660, hashMap);
                break;
            case 0:
            case 2:
                mView.getTaskName().setText(playName = mContext.getString(R
                        .string.smallhorn_waiting_time));
                sendCmd(1050659, hashMap);
                break;
            default:
                break;
        }
    }

    // 3> 顺序 1> 随机 2> 单曲
    public void changeMode() {
        // The next mode is playMode % 3 + 1, which cycles 1 to 2, 2 to 3 and 3 to 1. Before any
        // status reply playMode is -1, and -1 % 3 + 1 gives 0 in Java. The mode icon changes only
        // after this command's reply triggers another status query.
        Map<String, Object> hashMap = new HashMap<>();
        hashMap.clear();
        hashMap.put("id", playId);
        hashMap.put("play_mode", playMode % 3 + 1);
        sendCmd(1050663, hashMap);
    }

    /**
     * Sends play for the item before playId and wraps from the first to the last: with ids [4, 7,
     * 9] and playId 4, pre becomes 9. If playId is not in the list, -1 is sent as the id, and when
     * an id appears twice the last match decides. The task name shows the switching text until the
     * status reply replaces playName.
     */
    public void doPrevious() {
        stopTimer();
        if (showList != null) {
            playIds = new int[showList.size()];
            for (int i = 0; i < showList.size(); i++) {
                playIds[i] = Integer.parseInt(showList.get(i).get("id"));
            }
        }
        int pre = -1;
        int len = playIds.length;
        for (int i = 0; i < len; i++) {
            if (playIds[i] == playId) {
                pre = i == 0 ? playIds[len - 1] : playIds[i - 1];
            }
        }
        playId = pre;
        Map<String, Object> hashMap = new HashMap<>();
        hashMap.clear();
        hashMap.put("id", playId);
        playName = mContext.getString(R.string.horn_change_to_next_or_pre);
        mView.getTaskName().setText(playName);
        sendCmd(1050659, hashMap);
    }

    /**
     * Mirror of doPrevious in the other direction: with ids [4, 7, 9] and playId 9, the next id
     * wraps around to 4.
     */
    public void doNext() {
        stopTimer();
        if (showList != null) {
            playIds = new int[showList.size()];
            for (int i = 0; i < showList.size(); i++) {
                playIds[i] = Integer.parseInt(showList.get(i).get("id"));
            }
        }
        int next = -1;
        int len = playIds.length;
        for (int i = 0; i < len; i++) {
            if (playIds[i] == playId) {
                next = i == len - 1 ? playIds[0] : playIds[i + 1];
            }
        }
        playId = next;
        Map<String, Object> hashMap = new HashMap<>();
        hashMap.clear();
        hashMap.put("id", playId);
        playName = mContext.getString(R.string.horn_change_to_next_or_pre);
        mView.getTaskName().setText(playName);
        sendCmd(1050659, hashMap);
    }

    /**
     * Opens the detail screen for the current program using playId and playName. playType is set
     * only by the item play button, so after status replies alone it is still -1 and the file
     * detail screen opens. Unlike the info button, this puts no type extra.
     */
    public void doPlayDetail() {
        Intent intent = new Intent();
        intent.putExtra("id", playId);
        intent.putExtra("hornName", playName);
        if (playType == 5) {
            intent.setClass(mContext, TrumpetDetailActivity.class);
        } else {
            intent.setClass(mContext, TrumpetFileDetailActivity.class);
        }
        mContext.startActivity(intent);
    }


    /**
     * A null response, or one whose sequence number getObject does not find, is not acted on, but
     * the view is still told onSuccess. A matched sequence is removed from mSeqMap first, and
     * result 0 then goes to dealResult. A failed reply without an object reports its code; with an
     * object, only the listed command types report it and any other type is ignored.
     */
    public void handleResponse(JniResponse response) {
        if (response == null || getObject(response.getSeq()) == null) {
            mView.onSuccess();
            return;
        }
        mSeqMap.remove(response.getSeq());
        int result = response.getResult();
        if (result == 0) {
            mView.onSuccess();
            dealResult(response.getObj());
        } else {
            if (response.getObj() == null) {
                mView.onFailed(ErrorMsgManager.getString(mContext, response
                        .getResult()));
                return;
            }
            int type = ((SettingParams) response.getObj()).getType();
            switch (type) {
                case 1050655:
                case 1050640:
                case 1050641:
                case 1050642:
                case 1050658:
                case 1050659:
                case 1050660:
                case 1050661:
                case 1050662:
                case 1050663:
                case 1050706:
                case 1050707:
                case 1050708:
                    mView.onFailed(ErrorMsgManager.getString(mContext, response
                            .getResult()));
                    break;
            }
        }

    }

    /**
     * Acts on a successful reply by its command type. jsob is the reply's JSON text, and each case
     * reads its result field with -1 as the default when the field is missing.
     */
    private void dealResult(Object object) {
        if (object == null) {
            return;
        }
        SettingParams params = (SettingParams) object;
        int type = params.getType();
        JSONObject json;
        String jsob = params.getParams();
        switch (type) {
            // The list reply finishes the view's request and restarts polling only when a refresh
            // or load-more started it, which is what isLoading records.
            case 1050655://获取录制列表。
                mView.onFinishRequest();
                if (isLoading) {
                    startTimer();
                }
                Log.i("BasePresenter", "GET_HORN_RECORD:" + jsob);

                // A device version below 2 gets an update toast, posted to the main thread through
                // RxJava 1, and the list is left as it was.
                if (LifeUtil.getVersion(mContext, jsob) < 2) {
                    rx.Observable.just(1).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Action1
                            <Integer>() {
                        @Override
                        public void call(Integer integer) {
                            ToastUtil.show(mContext, mContext.getString(R
                                    .string.update_robot_version));
                        }
                    });
                    isLoading = false;
                    return;
                }

                try {
                    json = new JSONObject(jsob);
                    int result = json.optInt("result", -1);
                    if (result == LifeConstant.CMD_RET_SUCCESS) {
                        list = DealJsonUtil.getJSONObject(json.toString(),
                                "list", "fromHornIndex");
                        // totalPage is total_count divided by pageSize, rounded up: 45 items at 20
                        // per page give 45 / 20 + 1 = 3 pages, while 40 items give exactly 2.
                        totalPage = 0;
                        int count = json.optInt("total_count");
                        if (count % pageSize != 0) {
                            totalPage += (count / pageSize + 1);
                        } else {
                            totalPage += count / pageSize;
                        }

                        // Page 1 replaces the whole list and later pages append to it, so a
                        // refresh does not duplicate items.
                        if (currPageSize == 1) {
                            showList.clear();
                        }
                        // An empty page tells the refresh layout there is nothing more to load; a
                        // non-empty page turns loading more back on.
                        if (list.size() == 0) {
                            mView.getRefreshLayout().setNoMore(true);
                        } else {
                            mView.getRefreshLayout().setNoMore(false);
                        }
                        if (list != null && list.size() > 0) {
                            showList.addAll(list);
                            mView.setHornBackground(true);
                        } else if (showList == null || showList.size() == 0) {
                            mView.setHornBackground(false);
                        }

                        // Binding to the adapter happens later in handlMsg through message 13,
                        // which also clears isLoading.
                        Message message = new Message();
                        message.what = 13;
                        mView.sendHandlerDelay(message);

                        // An empty library shows the button layout instead of the player, asks for
                        // play status and toasts that there are no recordings.
                        if (showList != null && showList.size() > 0) {
                            mView.getBtnLayout().setVisibility(View.GONE);
                            mView.getPlayLayout().setVisibility(View.VISIBLE);
                        } else {
                            mView.getBtnLayout().setVisibility(View.VISIBLE);
                            mView.getPlayLayout().setVisibility(View.GONE);

                            queryPlayStatus();
                            ToastUtil.show(mContext, mContext.getString(R
                                    .string.no_horn_record));
                        }
                    } else {
                        // A non-success result only clears isLoading; showList and the adapter
                        // stay as they were.
                        isLoading = false;
                    }
                } catch (JSONException e) {
                    ThrowableExtension.printStackTrace(e);
                }
                break;
            case 1050658:// 删除
                // The delete reply closes the dialog that the OK button opened. On success it asks
                // for play status, removes the first item whose id equals delId from showList and
                // refreshes the adapter. Polling restarts whether or not the delete succeeded, but
                // not when the JSON fails to parse.
                mView.closeDialog();
                try {
                    JSONObject jsonObject = new JSONObject(jsob);
                    int ret = jsonObject.optInt("result", -1);
                    if (ret == LifeConstant.CMD_RET_SUCCESS) {
                        Map<String, Object> hashMap = new HashMap<>();
                        hashMap.clear();
                        sendCmd(1050662, hashMap);
                        if (showList != null) {
                            if (showList.size() > 0) {
                                for (int i = 0; i < showList.size(); i++) {
                                    int iD = Integer.parseInt(showList.get(i)
                                            .get("id"));
                                    if (iD == delId) {
                                        showList.remove(showList.get(i));
                                        if (adapter != null) {
                                            adapter.setList(showList);
                                            adapter.notifyDataSetChanged();
                                        }
                                        break;
                                    }
                                }
                            }
                        }
                    } else {
                        // On failure the error code comes from params through
                        // LifeUtil.getErrorCode, not from the result field, and the toast is shown
                        // through showToastFromNoUIThread.
                        int errorCode = LifeUtil.getErrorCode(params);
                        SmallHornOperationUtil.showToastFromNoUIThread(mContext,
                                errorCode, 1050658, mView
                                        .showToast());
                        mView.onFinishRequest();
                    }
                    startTimer();
                } catch (JSONException e) {
                    ThrowableExtension.printStackTrace(e);
                }
                break;
            // The play reply closes the dialog after 1000 ms and shows the playing icon on
            // success. Then, whatever the result, the controls are disabled until a fresh status
            // reply arrives, and polling restarts.
            case 1050659://播放小喇叭
                LogUtils.i("BasePresenter", "PLAY_HORN:" + jsob);
                mView.delayCloseDialog(1000);
                try {
                    JSONObject jsonObject = new JSONObject(jsob);
                    int result = jsonObject.optInt("result", -1);
                    if (result == LifeConstant.CMD_RET_SUCCESS) {
                        mView.getPlayImg().setImageResource(R.mipmap
                                .horn_player_playing);
                    } else {
                        ToastUtil.show(mContext, ErrorMsgManager.getString
                                (mContext, result));
                    }
                } catch (JSONException e) {
                    ThrowableExtension.printStackTrace(e);
                }
                queryPlayStatus();
                startTimer();
                break;
            // Copies id, name, state and play_mode from the reply into the fields; optInt gives 0
            // for a missing key. playStatus is also saved to shared preferences under the key
            // playStatus before the item states are re-marked.
            case 1050662:// 查询播放状态
                try {
                    JSONObject jsonObject = new JSONObject(jsob);
                    int result = jsonObject.optInt("result", -1);
                    if (result == LifeConstant.CMD_RET_SUCCESS) {
                        playId = jsonObject.optInt("id");
                        playName = jsonObject.optString("name");
                        playStatus = jsonObject.optInt("state");
                        playMode = jsonObject.optInt("play_mode");

                        mPreference.writeSharedPreferences(mContext);
                        mPreference.putValue("playStatus", playStatus);
                        mPreference.commit();

                        updateHornList();
                        switch (playMode) {//手机显示1~3
                            case 1:
                                //随机
                                mView.getPlayMode().setImageResource(R.mipmap
                                        .horn_player_mode_random);
                                break;
                            case 2:
                                //单曲
                                mView.getPlayMode().setImageResource(R.mipmap
                                        .horn_play_mode_single);
                                break;
                            case 3:
                                //顺序
                                mView.getPlayMode().setImageResource(R.mipmap
                                        .horn_play_mode_recycle);
                                break;
                            default:
                                break;
                        }

                        // State 1 shows the playing icon and state 2 the pause icon; both enable
                        // the controls and show the current name. In state 2 the name overwrites
                        // the query text set just before it, and the mode icon is set to
                        // sequential whatever playMode is. Any other state greys the controls and
                        // replaces playName with the no-play text, which message 2 later shows.
                        if (playStatus == 1) {
                            mView.setPlayerElementEnable(true);
                            mView.getPlayDetail().setImageResource(R.mipmap
                                    .horn_player_detail);
                            mView.getPlayPre().setImageResource(R.mipmap
                                    .horn_player_pre);
                            mView.getPlayNext().setImageResource(R.mipmap
                                    .horn_player_next);
                            mView.getPlayImg().setImageResource(R.mipmap
                                    .horn_player_playing);
                            mView.getTaskName().setText(playName);
                        } else if (playStatus == 2) {
                            mView.setPlayerElementEnable(true);
                            mView.getPlayMode().setImageResource(R.mipmap
                                    .horn_play_mode_recycle);
                            mView.getPlayDetail().setImageResource(R.mipmap
                                    .horn_player_detail);
                            mView.getPlayPre().setImageResource(R.mipmap
                                    .horn_player_pre);
                            mView.getPlayNext().setImageResource(R.mipmap
                                    .horn_player_next);
                            mView.getPlayImg().setImageResource(R.mipmap
                                    .horn_play_pause);
                            mView.getTaskName().setText(mContext.getString(R
                                    .string.horn_query_play_status));
                            mView.getTaskName().setText(playName);
                        } else {
                            mView.setPlayerElementEnable(false);
                            mView.getPlayMode().setImageResource(R.mipmap
                                    .horn_play_mode_recycle_default);
                            mView.getPlayDetail().setImageResource(R.mipmap
                                    .horn_player_detail_default);
                            mView.getPlayPre().setImageResource(R.mipmap
                                    .horn_player_pre_default);
                            mView.getPlayNext().setImageResource(R.mipmap
                                    .horn_player_next_default);
                            mView.getPlayImg().setImageResource(R.mipmap
                                    .horn_play_pause);
                            mView.getTaskName().setText(mContext.getString(R
                                    .string.horn_query_play_status));
                            playName = mContext.getString(R.string
                                    .horn_no_play);
                        }

                        // Schedules message 2 so that handlMsg later shows playName and re-marks
                        // item states; a success also re-arms the one-time failure toast.
                        mView.sendEmptyhandler(2, 3000);
                        showOnce = false;
                    } else if (!showOnce) {
                        ToastUtil.show(mContext, ErrorMsgManager.getString
                                (mContext, result));
                        mView.setPlayerElementEnable(false);
                        mView.getPlayMode().setImageResource(R.mipmap
                                .horn_play_mode_recycle_default);
                        mView.getPlayDetail().setImageResource(R.mipmap
                                .horn_player_detail_default);
                        mView.getPlayPre().setImageResource(R.mipmap
                                .horn_player_pre_default);
                        mView.getPlayNext().setImageResource(R.mipmap
                                .horn_player_next_default);
                        mView.getPlayImg().setImageResource(R.mipmap
                                .horn_play_pause);
                        mView.getTaskName().setText(mContext.getString(R
                                .string.horn_query_play_status));
                        showOnce = true;
                    }
                } catch (JSONException e) {
                    ThrowableExtension.printStackTrace(e);
                }
                break;
            // The pause reply works like the play reply: a delayed dialog close, the pause icon on
            // success, then a status query and restarted polling whatever the result.
            case 1050660:
                LogUtils.i("BasePresenter", "PAUSE_PLAY_HORN:" + jsob);
                mView.delayCloseDialog(1000);
                try {
                    JSONObject jsonObject = new JSONObject(jsob);
                    int result = jsonObject.optInt("result", -1);
                    if (result == LifeConstant.CMD_RET_SUCCESS) {
                        mView.getPlayImg().setImageResource(R.mipmap
                                .horn_play_pause);
                    } else {
                        ToastUtil.show(mContext, ErrorMsgManager.getString
                                (mContext, result));
                    }
                } catch (JSONException e) {
                    ThrowableExtension.printStackTrace(e);
                }
                queryPlayStatus();
                startTimer();
                break;
            // A play-mode reply closes the dialog and, on success, asks for play status so the
            // mode icon follows; polling is neither stopped nor started here.
            case 1050663:
                mView.closeDialog();
                try {
                    JSONObject jsonObject = new JSONObject(jsob);
                    int result = jsonObject.optInt("result", -1);
                    if (result == LifeConstant.CMD_RET_SUCCESS) {
                        Map<String, Object> hashMap = new HashMap<>();
                        hashMap.clear();
                        sendCmd(1050662, hashMap);
                    } else {
                        ToastUtil.show(mContext, ErrorMsgManager.getString
                                (mContext, result));
                    }
                } catch (JSONException e) {
                    ThrowableExtension.printStackTrace(e);
                }
                break;
            default:
                break;
        }
    }

    /**
     * While a list request is loading, returning true consumes every touch, so the list cannot be
     * scrolled or tapped; otherwise touches pass through to the list.
     */
    private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (isLoading) {
                return true;
            }
            return false;
        }
    };

}
