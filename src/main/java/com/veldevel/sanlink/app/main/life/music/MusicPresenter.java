/*
 * Presenter for a music player screen that drives a remote device through NetApi setting commands.
 * Each send method builds a JSON parameter string, wraps it in a Settings object with the current
 * uid, and sends it on an RxJava io thread. Nonzero send results go back to the IMusicView on the
 * main thread. Replies come in through onSuccess, which first shows any error code, then posts a
 * Message whose what code depends on the setting type. showPosition and onLoadList turn reply JSON
 * into view state (index, position, duration, playing flag, track list) and refresh the widgets
 * that the view exposes.
 */
package com.veldevel.sanlink.app.main.life.music;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.Flowable;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import android.content.Context;
import android.graphics.Color;
import android.os.Message;
import android.text.TextUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import com.veldevel.net.NetApi;
import com.veldevel.net.SettingParams;
import com.veldevel.net.Settings;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BasePresenter;
import com.veldevel.sanlink.app.main.life.LifeConstant;
import com.veldevel.sanlink.app.main.life.LifeUtil;
import com.veldevel.sanlink.app.main.life.util.SettingItem;
import com.veldevel.sanlink.entity.JniResponse;
import com.veldevel.sanlink.util.DataStatisticsUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every subscription is added to mDisposable, which is not declared here and so comes from
 * BasePresenter. Whatever disposes that container also cancels any send still pending from these
 * methods.
 */
public class MusicPresenter extends BasePresenter {

    /**
     * 进图界面更新参数总功能
     */
    private IMusicView iMusicView;


    /**
     * The view is stored as given and called without null checks by every method, so it must be
     * non-null.
     */
    public MusicPresenter(Context context, IMusicView iMusicView) {
        super(context);
        this.iMusicView = iMusicView;
    }

    // 是否显示
    private boolean showOnce = false;

    /**
     * 发送CMDType查询进度，服务器返回最新一页参数值
     */
    public void sendCmdGetParams(final int page, final int pageCount, final int currentGet) {
        // Flowable.just(1) only serves as a trigger, so that the map step and the blocking
        // onSendSettingCMD call run on Schedulers.io() and never on the UI thread. The result then
        // moves to the main thread before the view is touched.
        mDisposable.add(Flowable.just(1)
                .map(new Function<Integer, Integer>() {
                    @Override
                    public Integer apply(Integer integer) throws Exception {
                        // Builds the paging request. For example, page 2 with pageCount 20
                        // serializes to a JSON object holding "page":2 and "page_size":20. The key
                        // order follows the HashMap and is not fixed. currentGet becomes the
                        // command type.
                        Map<String, Object> temp = new HashMap<>();
                        temp.put("page", page);
                        temp.put("page_size", pageCount);
                        JSONObject jsonObject_per = new JSONObject(temp);
                        String param = jsonObject_per.toString();
                        Settings settings = new Settings();
                        settings.setParams(param);
                        settings.setType(currentGet);
                        settings.setUid(LifeConstant.CURRENT_UID);
                        // Every send in this class uses the same LifeConstant.MUSIC_ACTIVITY_SEQ
                        // sequence value, so replies cannot be told apart by sequence, only by
                        // setting type.
                        return NetApi.getInstance().onSendSettingCMD(settings, LifeConstant.MUSIC_ACTIVITY_SEQ);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        // The view is only called for a nonzero send result, which it gets through
                        // both onSuccess() and showInfo(). A zero result produces no callback at
                        // all.
                        if (integer != 0) {
                            iMusicView.onSuccess();
                            iMusicView.showInfo(integer);
                        }
                    }
                })
        );
    }

    /**
     * 切换播放模式
     */
    public void sendParamsCmd(final String key1, final String key2,
                              final int type, final int mode,
                              final int mFileIndex, final int index,
                              final boolean isPlaying) {
        // Sends one of three parameter shapes, chosen by which of key1 and key2 are non-null. mode
        // is translated to the device's play mode value only when both keys are present.
        mDisposable.add(Flowable.just(1)
                .map(new Function<Integer, Integer>() {
                    @Override
                    public Integer apply(Integer integer) throws Exception {
                        Map<String, Object> temp = new HashMap<>();
                        // 界面模式转换为机器人的模式值
                        int playMode;
                        // Translates the screen's mode to the device's value. 0 becomes 1, 1
                        // becomes 2, 2 becomes 0, and any other mode becomes -1. For example, mode
                        // 1 is sent as 2.
                        switch (mode) {
                            case 0:
                                playMode = 1;
                                break;
                            case 1:
                                playMode = 2;
                                break;
                            case 2:
                                playMode = 0;
                                break;
                            default:
                                playMode = -1;

                        }
                        // key1 alone sends {key1: mFileIndex}. Both keys send {key1: index, key2:
                        // playMode}. key2 alone sends {key2: isPlaying} as a JSON boolean. If both
                        // keys are null the map stays empty and "{}" is sent.
                        if (key1 != null && key2 == null) {
                            temp.put(key1, mFileIndex);
                        } else if (key1 != null && key2 != null) {
                            temp.put(key1, index);
                            temp.put(key2, playMode);
                        } else if (key1 == null && key2 != null) {
                            temp.put(key2, isPlaying);
                        }
                        JSONObject jsonObject_per = new JSONObject(temp);
                        String param = jsonObject_per.toString();
                        Settings settings = new Settings();
                        settings.setParams(param);
                        settings.setType(type);
                        settings.setUid(LifeConstant.CURRENT_UID);
                        return NetApi.getInstance().onSendSettingCMD(settings, LifeConstant.MUSIC_ACTIVITY_SEQ);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        // Same nonzero-result rule as the other senders: zero means no view
                        // callback.
                        if (integer != 0) {
                            iMusicView.onSuccess();
                            iMusicView.showInfo(integer);
                        }
                    }
                })
        );
    }

    /**
     * 切歌
     *
     * @param temp 参数
     * @param cmd  type
     */
    public void changePosition(final Map<String, Object> temp, final int cmd) {
        // Serializes the caller's map as it is when the io thread reaches the map step. The map is
        // read later, so it should not be changed after this call.
        mDisposable.add(Flowable.just(1)
                .map(new Function<Integer, Integer>() {
                    @Override
                    public Integer apply(Integer integer) throws Exception {
                        JSONObject jsonObject = new JSONObject(temp);
                        String param = jsonObject.toString();
                        Settings settings = new Settings();
                        settings.setType(cmd);
                        settings.setUid(LifeConstant.CURRENT_UID);
                        settings.setParams(param);
                        return NetApi.getInstance().onSendSettingCMD(settings, LifeConstant.MUSIC_ACTIVITY_SEQ);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        if (integer != 0) {
                            iMusicView.onSuccess();
                            iMusicView.showInfo(integer);
                        }
                    }
                })
        );
    }

    /**
     * 更改音量
     */
    public void onUpdateVolumeValue(final int progress) {
        // The progress value is sent unchanged under "volume", with a fixed command type rather
        // than one passed in by the caller.
        mDisposable.add(Flowable.just(1)
                .map(new Function<Integer, Integer>() {
                    @Override
                    public Integer apply(Integer integer) throws Exception {
                        Map<String, Object> temp = new HashMap<>();
                        temp.put("volume", progress);
                        JSONObject jsonObject = new JSONObject(temp);
                        String param = jsonObject.toString();
                        Settings settings = new Settings();
                        settings.setType(1050642);
                        settings.setUid(LifeConstant.CURRENT_UID);
                        settings.setParams(param);
                        return NetApi.getInstance().onSendSettingCMD(settings, LifeConstant.MUSIC_ACTIVITY_SEQ);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        if (integer != 0) {
                            iMusicView.onSuccess();
                            iMusicView.showInfo(integer);
                        }
                    }
                })
        );

    }

    /**
     * Sends the given command with an empty JSON object as parameters, so only the type tells the
     * device what to do.
     */
    public void updatePosition(final int cmd) {
        mDisposable.add(Flowable.just(1)
                .map(new Function<Integer, Integer>() {
                    @Override
                    public Integer apply(Integer integer) throws Exception {
                        Settings settings = new Settings();
                        settings.setType(cmd);
                        settings.setUid(LifeConstant.CURRENT_UID);
                        settings.setParams("{}");
                        return NetApi.getInstance().onSendSettingCMD(settings, LifeConstant.MUSIC_ACTIVITY_SEQ);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        // Besides the usual result report, a nonzero result also forces the view
                        // into the not-playing state.
                        if (integer != 0) {
                            iMusicView.onSuccess();
                            iMusicView.showInfo(integer);
                            //通知UI 切换为 停止状态
                            iMusicView.setIsPlaying(false);
                        }
                    }
                }));
    }

    /**
     * what code posted to the view right after a new play mode is stored in showPosition.
     */
    private final int CHANGE_MODE = 7;

    /**
     * 当前时间进行更新播放的产品状态
     */
    public void showPosition(SettingParams settingParams) {
        // Both a null SettingParams and a null parameter string return without touching the view.
        if (settingParams == null) {
            return;
        }
        String param = settingParams.getParams();
        if (param == null) {
            return;
        }
        try {
            // A malformed string throws JSONException, which skips the rest of the update and is
            // only printed by the catch at the end.
            JSONObject info = new JSONObject(param);
            if (info != null) {
                // A missing "result" reads as 0, so it counts as success only if CMD_RET_SUCCESS
                // is 0. Any other value takes the reset branch further down.
                int result = info.optInt("result");
                if (result == LifeConstant.CMD_RET_SUCCESS) {
                    //更新播放模式
                    iMusicView.setMode(info.optInt("mode", -2));
                    Message message = new Message();
                    message.what = CHANGE_MODE;
                    iMusicView.sendMsg(message);

                    // "pos" defaults to 0 and only replaces the view's position when it differs
                    // from it.
                    int pos = info.optInt("pos");
                    if (pos != iMusicView.getCurrentPos()) {
                        iMusicView.setCurrentPos(pos);
                    }
                    int duration = info.optInt("duration");
                    // -1 and 0 both store a duration of 0. For example, -1 gives 0 and 215 gives
                    // 215.
                    if (duration == -1 || duration == 0) {
                        iMusicView.setDurationTime(0);
                    } else {
                        iMusicView.setDurationTime(duration);
                    }
                    boolean isPlay = info.optBoolean("playing");
                    iMusicView.setIsPlaying(isPlay);
                    int mIndex = info.optInt("index");
                    // The comparison runs before setIndex, so what code 16 is posted only when the
                    // reported index differs from the one the view already held.
                    if (mIndex != iMusicView.getIndex()) {
                        Message message1 = new Message();
                        message1.what = 16;
                        iMusicView.sendMsg(message1);
                    }
                    iMusicView.setIndex(mIndex);
                    //index==1表示停止播放
                    if (mIndex == 1) {
                        iMusicView.setIsStop(true);
                    } else {
                        iMusicView.setIsStop(false);
                    }
                    String name = info.optString("name");
                    // The name is kept only when it is non-empty and the index just stored is not
                    // negative. Otherwise it is cleared.
                    if (!TextUtils.isEmpty(name) && iMusicView.getIndex() >= 0) {
                        iMusicView.setName(name);
                    } else {
                        iMusicView.setName("");
                    }
                    // With no list, the state setters above have already run, but none of the
                    // widgets below are refreshed.
                    List<SettingItem> list = iMusicView.getListAdapter().getList();
                    if (list == null) {
                        return;
                    }
                    iMusicView.getCurrentTimeView().
                            setText(String.format("%s", LifeUtil.formatSecond(iMusicView.getCurrentPos())));
                    if (!TextUtils.isEmpty(name)) {
                        iMusicView.getMusicNameView().setText(name);
                    } else {
                        iMusicView.getMusicNameView().setText("");
                    }
                    // A nonzero getCurrItemTotalTime is displayed once and then reset to 0. Later
                    // updates fall back to the reported duration unless the view sets it again.
                    if (iMusicView.getCurrItemTotalTime() != 0) {
                        iMusicView.getTotalTimeView().
                                setText(LifeUtil.formatSecond(iMusicView.getCurrItemTotalTime()));
                        iMusicView.setCurrItemTotalTime(0);
                    } else {
                        iMusicView.getTotalTimeView().
                                setText(LifeUtil.formatSecond(iMusicView.getDurationTime()));
                    }
                    // Only the item whose id equals the current index gets special treatment. If
                    // the duration is known, the total time shows it and the item stays black.
                    // Otherwise, at pos 0 the item's own time is shown, and the item is marked
                    // blue when no name came back. The seek bar max then becomes that item's time.
                    for (int i = 0; i < list.size(); i++) {
                        SettingItem item = list.get(i);
                        if (item.getId() == iMusicView.getIndex()) {
                            if (iMusicView.getDurationTime() != 0) {
                                iMusicView.getTotalTimeView().
                                        setText(LifeUtil.formatSecond(iMusicView.getDurationTime()));
                                item.setColor(Color.BLACK);
                            } else {
                                if (pos == 0) {
                                    iMusicView.getTotalTimeView().
                                            setText(LifeUtil.formatSecond(item.getTime()));
                                    if (name.isEmpty()) {
                                        item.setColor(Color.BLUE);
                                    }
                                }
                            }
                            iMusicView.getPlaySeekBar().setMax(item.getTime());
                        } else {
                            // For items that do not match, the seek bar max is filled from the
                            // reported duration only while it is still 0. An already set max is
                            // therefore never overwritten here.
                            if (iMusicView.getPlaySeekBar().getMax() == 0 && duration != 0) {
                                iMusicView.getPlaySeekBar().setMax(duration);
                            }
                            item.setColor(Color.BLACK);
                        }
                    }

                    // An index of -1 forces the position to 0, so the idle check below sees no
                    // progress carried over from a previous track.
                    if (iMusicView.getIndex() == -1) {
                        iMusicView.setCurrentPos(0);
                    }

                    // Idle display: the index is negative and the seek bar is at 0. The screen
                    // shows 00:00, the first list title without its extension, and a play button.
                    // The method returns before notifyDataSetChanged, so the colour changes made
                    // above are not redrawn by this call.
                    if (iMusicView.getIndex() < 0 && iMusicView.getPlaySeekBar().getProgress() == 0) {
                        iMusicView.getCurrentTimeView().setText("00:00");
                        iMusicView.getPlaySeekBar().setProgress(0);
                        if (!list.isEmpty()) {
                            iMusicView.getMusicNameView().
                                    setText(LifeUtil.getFileNameNoEx(iMusicView.getListAdapter().getItem(0).getTitle()));
                        }
                        iMusicView.getPlayBtn().setBackgroundResource(R.drawable.player_btn_play_style);
                        return;
                    }

                    // While the view reports that it is freezing, the seek bar progress is not
                    // overwritten by the device position.
                    if (!iMusicView.getIsFreezing()) {
                        iMusicView.getPlaySeekBar().setProgress(iMusicView.getCurrentPos());
                    }

                    iMusicView.getListAdapter().notifyDataSetChanged();
                    // The button shows pause while playing and play otherwise, following the
                    // "playing" value from this reply.
                    iMusicView.getPlayBtn().setBackgroundResource(isPlay ? R.drawable.player_btn_pause_style : R.drawable.player_btn_play_style);
                } else {
                    // Any non-success result clears the playback state through onResetSeek. It
                    // then turns every item black and shows the first title, unless the list is
                    // null or empty.
                    onResetSeek();
                    List<SettingItem> list = iMusicView.getListAdapter().getList();
                    if (list == null || list.isEmpty()) {
                        return;
                    }
                    for (int i = 0; i < list.size(); i++) {
                        list.get(i).setColor(Color.BLACK);
                    }
                    iMusicView.getListAdapter().notifyDataSetChanged();
                    iMusicView.getMusicNameView()
                            .setText(LifeUtil.getFileNameNoEx(list.get(0).getTitle()));
                }
            }
        } catch (JSONException e) {
            // The JSON error is only printed, and the view keeps whatever part of the update had
            // already been applied.
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Index -1 is the no-current-track marker that showPosition's negative-index checks rely on.
     * The remaining lines bring the time labels, seek bar, name and button back to their initial
     * look.
     */
    public void onResetSeek() {
        iMusicView.setIndex(-1);
        iMusicView.setIsPlaying(false);
        iMusicView.getCurrentTimeView().setText("00:00");
        iMusicView.getTotalTimeView().setText("00:00");
        iMusicView.getPlaySeekBar().setProgress(0);
        iMusicView.getMusicNameView().setText("");
        iMusicView.getPlayBtn().setBackgroundResource(R.drawable.player_btn_play_style);
    }

    /**
     * 切换上一首或者下一首
     */
    public void onSelectItem(boolean front) {
        // Picks the neighbouring track and stores its id through setmFileIndex, wrapping at both
        // ends. Example: ids [3,5,8] with index 5 give 8 for next and 3 for previous. With index
        // 3, previous wraps to 8. An index of 0 or below is first replaced by the first item's id,
        // so from the idle state "next" selects the second item.
        List<SettingItem> list = iMusicView.getListAdapter().getList();
        if (list == null) {
            return;
        }
        // Each item that does not match sets the file index to the first item's id. If no id
        // matches the current index, the first item is what remains selected. An empty list only
        // triggers notifyDataSetChanged.
        for (int i = 0; i < list.size(); i++) {
            SettingItem item = list.get(i);
            if (iMusicView.getIndex() <= 0) {
                iMusicView.setIndex(item.getId());
            }
            if (item.getId() == iMusicView.getIndex()) {
                // A statistics event is recorded once per switch, using the view's type.
                recordAppEvent7(iMusicView.getmType());
                if (front) {// 上一首
                    int targetIndex;
                    if (i <= 0) {
                        targetIndex = list.size() - 1;
                    } else {
                        targetIndex = i - 1;
                    }
                    item.setColor(Color.BLACK);
                    iMusicView.setmFileIndex(list.get(targetIndex).getId());
                } else {// 下一首
                    int targetIndex;
                    if (i >= list.size() - 1) {
                        targetIndex = 0;
                    } else {
                        targetIndex = i + 1;
                    }
                    item.setColor(Color.BLACK);
                    iMusicView.setmFileIndex(list.get(targetIndex).getId());
                }
                break;
            } else {
                iMusicView.setmFileIndex(list.get(0).getId());
            }

        }
        iMusicView.getListAdapter().notifyDataSetChanged();
    }

    /**
     * 获取音乐个数
     */
    public void onLoadList(SettingParams settingParams) {
        if (settingParams == null) {
            return;
        }
        String param = settingParams.getParams();
        // A null parameter string still refreshes the adapter, unlike showPosition, which returns
        // silently.
        if (param == null) {
            iMusicView.getListAdapter().notifyDataSetChanged();
            return;
        }
        JSONObject info = null;
        try {
            info = new JSONObject(param);
            // The total count is stored before the result is checked, so a failed reply still
            // updates it, to 0 if the field is absent.
            int total_count = info.optInt("total_count");
            iMusicView.setTotalCount(total_count);
            // A missing result reads as 0. Failure posts what code 12 with the result in arg1 and
            // leaves the list unchanged.
            int result = info.optInt("result", 0);
            if (result != LifeConstant.CMD_RET_SUCCESS) {
                Message message = new Message();
                message.what = 12;
                message.arg1 = result;
                iMusicView.sendMsg(message);
                return;
            }
            JSONArray jsonArray = info.optJSONArray("list");
            // Page 1 replaces the adapter contents, and any later page is appended to what is
            // already there.
            if (iMusicView.getPage() == 1) {
                iMusicView.getListAdapter().onClear();
            }
            if (jsonArray != null && jsonArray.length() > 0) {
                iMusicView.setLayoutImage(true);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String fileName = jsonObject.optString("file");
                    String time = jsonObject.optString("time");
                    int index = jsonObject.optInt("index");
                    SettingItem item = new SettingItem();
                    // An empty time becomes "0" so that parseInt does not fail. A non-numeric time
                    // would raise NumberFormatException, which the JSONException handler below
                    // does not catch.
                    if (time.equals("")) {
                        time = "0";
                    }
                    item.setTime(Integer.parseInt(time));// 设置时间
                    item.setTitle(fileName);
                    // The label is formatted from the time string, while setTime stores the parsed
                    // seconds that showPosition uses for the seek bar max.
                    item.setText(LifeUtil.formatSecond(time));
                    item.setId(index);
                    item.setLayoutId(R.layout.file_item);
                    item.setNeedIndexNumber(true);
                    iMusicView.getListAdapter().setData(item);
                    // The first title is shown while no track is current. Because showName is only
                    // ever set to true, this happens at most once per presenter, whichever page
                    // triggers it.
                    if (!showName && iMusicView.getIndex() < 0) {// 显示第一个
                        List<SettingItem> list = iMusicView.getListAdapter().getList();
                        iMusicView.getMusicNameView()
                                .setText(LifeUtil.getFileNameNoEx(list.get(0).getTitle()));
                        showName = true;
                    }
                }

            } else {
                // An empty or missing "list" array hides the list layout through
                // setLayoutImage(false), but the adapter is still refreshed.
                iMusicView.setLayoutImage(false);
            }
            iMusicView.getListAdapter().notifyDataSetChanged();
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Set once the first title has been shown by onLoadList, and never reset.
     */
    private boolean showName = false;

    /**
     * 返回错误码，弹出错误信息
     *
     * @param settingParams 返回结果
     */
    private void onProcessFailed(SettingParams settingParams) {
        // Shows the device's error code for a failed reply. For the three get types, it shows it
        // only once until a success arrives.
        if (settingParams == null) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(settingParams.getParams());
            // Both fields default to 1 when absent, so a reply without "result" counts as a
            // failure unless CMD_RET_SUCCESS is 1.
            int result = jsonObject.optInt("result", 1);
            int errorCode = jsonObject.optInt("error_code", 1);
            if (result != LifeConstant.CMD_RET_SUCCESS) {
                // When error_code equals the success value, the result itself is shown instead.
                // For example, result 5 with a success-valued error_code shows 5.
                if (errorCode == LifeConstant.CMD_RET_SUCCESS) {
                    errorCode = result;
                }
                // An error code of -1 is never shown.
                if (-1 != errorCode) {
                    // These three types are exactly the ones returnGetCmd can return. showOnce
                    // keeps repeated failing get replies from showing the error again. Every other
                    // type shows its error each time.
                    if (settingParams.getType() == 1049090
                            || settingParams.getType() == 1049347
                            || settingParams.getType() == 1048834) {
                        if (!showOnce) {
                            iMusicView.showInfo(errorCode);
                            showOnce = true;
                        }
                    } else {
                        iMusicView.showInfo(errorCode);
                    }
                }
            } else {
                // A successful reply of any type clears showOnce, which re-enables the next get
                // error.
                showOnce = false;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Only cmd 26 is handled, and other commands are ignored. Error display runs before dispatch.
     * The final sendMsg posts the message even when settingParams is null or the type is unlisted,
     * in which case its what is 0 and its obj is null.
     */
    public void onSuccess(JniResponse response) {
        switch (response.getCmd()) {
            case 26:
                Message message = new Message();
                SettingParams settingParams = (SettingParams) response.getObj();
                if (settingParams != null) {
                    onProcessFailed(settingParams);
                    switch (settingParams.getType()) {
                        case 1048832:
                        case 1049088:
                        case 1049344:
                            // Types in this group are passed on as what 13, with the SettingParams
                            // as obj.
                            message.what = 13;
                            message.obj = settingParams;
                            break;
                        case 1048834:
                        case 1049090:
                        case 1049347:
                            // The get types from returnGetCmd are passed on as what 14, with the
                            // SettingParams as obj.
                            message.what = 14;
                            message.obj = settingParams;
                            break;
                        case 1048836:
                        case 1049092:
                        case 1049349:
                            // This group posts a separate what 22 message with no payload. The
                            // shared message is still sent after it with what 0.
                            Message message1 = new Message();
                            message1.what = 22;
                            iMusicView.sendMsg(message1);
                            break;
                        case 1050640:
                        case 1050641:
                            // Both of these types are forwarded under the what code 1050641, with
                            // the SettingParams attached.
                            message.what = 1050641;
                            message.obj = settingParams;
                            break;
                    }
                }
                iMusicView.sendMsg(message);
                break;
        }
    }

    /**
     * 特效切换
     */
    public void recordAppEvent1(int mType) {
        // Each statistics id is formed as category << 8 | action. For example, 18 << 8 | 6 gives
        // 4614. Type 0 maps to category 18 and type 2 to category 17. Type 1 writes nothing in
        // this method.
        if (mType == 0) {
            DataStatisticsUtil.writeFunctionToDB(18, 18 << 8 | 6, mContext);
        }
        if (mType == 2) {
            DataStatisticsUtil.writeFunctionToDB(17, 17 << 8 | 6, mContext);
        }
    }

    /**
     * 上一首点播
     */
    public void recordAppEvent2(int mType) {
        // Same category mapping with action 3: type 0 uses 18, type 1 uses 19 and type 2 uses 17.
        // Any other type records nothing.
        if (mType == 0) {
            DataStatisticsUtil.writeFunctionToDB(18, 18 << 8 | 3, mContext);
        }
        if (mType == 1) {
            DataStatisticsUtil.writeFunctionToDB(19, 19 << 8 | 3, mContext);
        }
        if (mType == 2) {
            DataStatisticsUtil.writeFunctionToDB(17, 17 << 8 | 3, mContext);
        }
    }

    /**
     * 下一首点播
     */
    public void recordAppEvent3(int mType) {
        // Action 4 with the same type-to-category mapping. For example, type 1 writes category 19
        // with id 19 << 8 | 4 = 4868.
        if (mType == 0) {
            DataStatisticsUtil.writeFunctionToDB(18, 18 << 8 | 4, mContext);
        }
        if (mType == 1) {
            DataStatisticsUtil.writeFunctionToDB(19, 19 << 8 | 4, mContext);
        }
        if (mType == 2) {
            DataStatisticsUtil.writeFunctionToDB(17, 17 << 8 | 4, mContext);
        }
    }

    /**
     * 播放
     */
    public void recordAppEvent4(int mType) {
        // Action 5 with the same type-to-category mapping.
        if (mType == 0) {
            DataStatisticsUtil.writeFunctionToDB(18, 18 << 8 | 5, mContext);
        }
        if (mType == 1) {
            DataStatisticsUtil.writeFunctionToDB(19, 19 << 8 | 5, mContext);
        }
        if (mType == 2) {
            DataStatisticsUtil.writeFunctionToDB(17, 17 << 8 | 5, mContext);
        }
    }

    /**
     * 停止
     */
    public void recordAppEvent5(int mType) {
        // Type 1 uses action 6 here, while types 0 and 2 use 7.
        if (mType == 0) {
            DataStatisticsUtil.writeFunctionToDB(18, 18 << 8 | 7, mContext);
        }
        if (mType == 1) {
            DataStatisticsUtil.writeFunctionToDB(19, 19 << 8 | 6, mContext);
        }
        if (mType == 2) {
            DataStatisticsUtil.writeFunctionToDB(17, 17 << 8 | 7, mContext);
        }
    }

    /**
     * 拖动进度条
     */
    public void recordAppEvent6(int mType) {
        // Type 1 uses action 7, while types 0 and 2 use 8.
        if (mType == 0) {
            DataStatisticsUtil.writeFunctionToDB(18, 18 << 8 | 8, mContext);
        }
        if (mType == 1) {
            DataStatisticsUtil.writeFunctionToDB(19, 19 << 8 | 7, mContext);
        }
        if (mType == 2) {
            DataStatisticsUtil.writeFunctionToDB(17, 17 << 8 | 8, mContext);
        }
    }

    /**
     * 《下一首、某一首、上一首》
     */
    private void recordAppEvent7(int mType) {
        // Called only from onSelectItem, once per track switch, with action 1.
        if (mType == 0) {
            DataStatisticsUtil.writeFunctionToDB(18, 18 << 8 | 1, mContext);
        }
        if (mType == 1) {
            DataStatisticsUtil.writeFunctionToDB(19, 19 << 8 | 1, mContext);
        }
        if (mType == 2) {
            DataStatisticsUtil.writeFunctionToDB(17, 17 << 8 | 1, mContext);
        }
    }

    /**
     * 列表点播
     */
    public void recordAppEvent8(int mType) {
        // Action 2 with the same type-to-category mapping.
        if (mType == 0) {
            DataStatisticsUtil.writeFunctionToDB(18, 18 << 8 | 2, mContext);
        }
        if (mType == 1) {
            DataStatisticsUtil.writeFunctionToDB(19, 19 << 8 | 2, mContext);
        }
        if (mType == 2) {
            DataStatisticsUtil.writeFunctionToDB(17, 17 << 8 | 2, mContext);
        }
    }

    /**
     * 返回getCMD
     */
    public int returnGetCmd(int mType) {
        // Type 0 and type 2 get their own get command. Type 1 and any other value keep the
        // default. For example, mType 5 returns 1049090.
        int type = 1049090;
        switch (mType) {
            case 0:
                type = 1048834;
                break;
            case 1:
                break;
            case 2:
                type = 1049347;
                break;
        }
        return type;
    }

    /**
     * 返回setCMD
     */
    public int returnSetCmd(int mType) {
        // Same mapping as returnGetCmd for the set commands. Type 1 and any unlisted value return
        // the default 1049091.
        int type = 1049091;
        switch (mType) {
            case 0:
                type = 1048835;
                break;
            case 1:
                break;
            case 2:
                type = 1049348;
                break;
        }
        return type;
    }
}
