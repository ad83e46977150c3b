/*
 * Runs a teaching-helper screen that controls a remote device and mirrors its state into the view.
 * Outgoing commands go through LifeUtil.sendCmd or NetApi.onSendSettingCMD, each tagged with a
 * sequence number from getSeq. handResponse routes each reply by its SettingParams type to a
 * handler that updates the view's pager adapter, record switch, start button, empty-view text or
 * volume bar. A Timer calls querySetting every 5 s. handleClassStatus copies the reported class,
 * course, chapter and playback state into fields, requests the chapter list through query when the
 * class is on but the adapter is empty, and calls checkAutoMode. In auto mode, checkAutoMode uses
 * the reported chapter state to start, advance or finish playback. Many methods read and write the
 * shared fields mIsClassEnabled, mCurrentChapterId, mAutoChapterId and currentPosition, so each
 * one changes what the next poll or reply does.
 */
package com.veldevel.sanlink.app.main.life.kindergarten;
import io.reactivex.Flowable;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;


import com.veldevel.lib.util.AndroidUtil;
import com.veldevel.lib.util.ScreenUtil;
import com.veldevel.net.NetApi;
import com.veldevel.net.SettingParams;
import com.veldevel.net.Settings;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BasePresenter;
import com.veldevel.sanlink.app.main.life.LifeConstant;
import com.veldevel.sanlink.app.main.life.LifeUtil;
import com.veldevel.sanlink.app.main.life.kindergarten.course.ClassItemInfo;
import com.veldevel.sanlink.app.main.life.kindergarten.course.ClassesListActivity;
import com.veldevel.sanlink.app.main.life.robottheader.CardItem;
import com.veldevel.sanlink.app.main.life.util.TaskParams;
import com.veldevel.sanlink.app.main.me.wxpay.PayActivity;
import com.veldevel.sanlink.app.main.me.wxpay.RobotItemInfo;
import com.veldevel.sanlink.entity.Constant;
import com.veldevel.sanlink.entity.JniResponse;
import com.veldevel.sanlink.entity.UserInfo;
import com.veldevel.sanlink.manager.BroadcastManager;
import com.veldevel.sanlink.manager.ErrorMsgManager;
import com.veldevel.sanlink.manager.db.UserInfoDBManager;
import com.veldevel.sanlink.util.LogUtils;
import com.veldevel.sanlink.view.RemindDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relies on BasePresenter for mContext, mDisposable, showMsgDialog and getSeq/getObject. An object
 * passed to getSeq can be read back with getObject using the returned sequence when its reply
 * arrives.
 */
public class TeacherHelperPresenter extends BasePresenter {

    /**
     * handResponse compares these codes with SettingParams.getType, and they are also sent as the
     * TaskParams command.
     */
    public static final int QUERY_CLASSES_ITEM = 0x200881;//获取课程列表
    public static final int QUERY_CLASSES_STATUS = 0x200884;//获取状态
    public static final int START_CLASSES_ITEM = 0x200882;//开始课堂
    public static final int RECORD_CLASSES_VIDEO = 0x200883;//摄像录像
    public static final int PLAY_CLASSES_ITEM = 0x200885;//播放分类
    public static final int PAUSE_CLASSES_ITEM = 0x200886;//暂停播放

    /**
     * A reply of either volume-get type goes to solveVolumnResponse. A set reply restores the
     * requested volume from the sequence.
     */
    public static final int VELDEVEL_VOLUME_GET_REQUEST_CMD = 0x100802;//获取音量
    public static final int VELDEVEL_VOLUME_GET_RESPONSE_CMD = 0x100811;//获取音量响应
    public static final int VELDEVEL_VOLUME_SET_REQUEST_CMD = 0x100801;//设置音量

    /**
     * Holds the volume the device last reported or accepted. volumnChange sends nothing when asked
     * for this same value.
     */
    private int mCurrentVolume = 0;
    /**
     * Used as the command by sendText. Its reply, like a MOTION_CMD reply, only shows the
     * send-success text.
     */
    private int CLASS_ACTION = 0x200889;//自主动作
    public static final int MOTION_CMD = 0x700101;//动作指令
    private ITeacherHelperView iTeacherHelperView;
    /**
     * 1 means the class is on and 0 means off. handleClassStart flips it when the device returns
     * result 1, each status poll overwrites it, and openClass requests the opposite value.
     */
    private int mIsClassEnabled = 0;
    /**
     * Each dialog is built on first use. The buy and complete dialogs set their field back to null
     * in their button handlers so the next call builds a new one, while the exit dialog is kept
     * and reused.
     */
    private RemindDialog mBuyDialog, mCompleteDialog, mExitDialog;
    private UserInfoDBManager userInfoDBManager;
    /**
     * Only solveVolumnResponse reads this, to choose between the maximum-volume and minimum-volume
     * messages.
     */
    private boolean mOperateIsAdd;
    /**
     * Set by startAutoClass and cleared by stopAutoClass or by cancelling the completion dialog.
     * While it is true, onMenuListItemClick refuses every menu position except 0.
     */
    private boolean isOpenAutoMode = false;
    private Timer mTimer;
    /**
     * Recording flag, 1 for on. openRecord requests the opposite value, handleRecord flips it
     * locally, and every status poll replaces it with the device's record_enabled.
     */
    private int mIsEnabled = 0;
    /**
     * Pager index of the chapter last looked up. getClassItemInfo and getNextChapter both set it,
     * and playNextChapter moves the pager to it.
     */
    private int currentPosition = 0;
    /**
     * Card image for each chapter type. handleClassItemList clamps the type into 0..3 before
     * indexing, and types 2 and 3 use the same image.
     */
    private int[] defaultImags = new int[]{
            R.mipmap.teaching_bg,
            R.mipmap.morentupian,
            R.mipmap.morenshipin,
            R.mipmap.morenshipin
    };
    /**
     * Parallel to data, with six entries each. sendText joins the localized string at index i with
     * data[i].
     */
    private int[] actionText = new int[]{
            R.string.class_action_0_text,
            R.string.class_action_1_text,
            R.string.class_action_2_text,
            R.string.class_action_3_text,
            R.string.class_action_4_text,
            R.string.class_action_5_text
    };
    private String[] data = new String[]{
            "[l:purple][f:smile][a:stand]",
            "[l:green][f:goodbye][a:byebye]",
            "[l:blue][f:kiss][a:shake]",
            "[l:pink][f:laughter][a:embrace]",
            "[l:yellow][f:angry][a:comeon]",
            "[l:white][f:prise][a:struggle]"
    };
    /**
     * 课程的状态
     */
    public static final int COURSE_DOWNLOADING = 1,//正在下载中
            COURSE_DOWNLOAD_FINISED = 2,//下载完成
            COURSE_WORKING = 3,//上课中(可下载,可解压,可上课)
            COURSE_ENDED = 4,//课程结束
            COURSE_DOWNLOAD_ERROR = 5,//下载失败
            COURSE_DECOMPRESSION_ERROR = 6,//解压失败
            COURSE_EXPIRED = 7;//课程过期
    /**
     * Course status from the last poll. It is COURSE_ENDED when the reply has no course_status.
     */
    private int mCurrentStatus = 0;
    /**
     * A value of -1, or the view's class id, counts as this screen's course in handleClassStatus.
     */
    private int mCurrentCourseId = 0;
    /**
     * mCurrentChapterId is the chapter the device reports, reset to -1 after a completed chapter.
     * mAutoChapterId is the chapter auto mode last started, or -1 when there is none.
     */
    private int mCurrentChapterId = 0, mAutoChapterId = -1;
    //分章节播放状态
    private int chapterPlayState = -1, CHAPTER_STATE_IDLE = 20,
            CHAPTER_STATE_PLAYING = 21, CHAPTER_STATE_PAUSED = 22,
            CHAPTER_STATE_COMPLETE = 23;

    /**
     * Shows the record switch as off until the first status poll reports the real value.
     */
    public TeacherHelperPresenter(Context context, ITeacherHelperView iTeacherHelperView) {
        super(context);
        this.iTeacherHelperView = iTeacherHelperView;
        iTeacherHelperView.getCheckBox().setImageResource(R.mipmap.switch_off_controls);
        userInfoDBManager = UserInfoDBManager.getInstance(mContext);
    }

    /**
     * 接管功能底部菜单项的点击事件
     */
    public void onMenuListItemClick(int position) {
        // Menu position 0 is always allowed. Any other position is refused with a tip while auto
        // mode is on.
        if (position != 0) {
            if (isOpenAutoMode) {
                iTeacherHelperView.showMsg(R.string.class_setting_teching_auto_tip);
                return;
            }
        }
        iTeacherHelperView.notifyMenuData(position);
        // The old index is read from the view before switchFragment stores the new one, so the
        // fragment that was showing can be hidden.
        switchFragment(iTeacherHelperView.getPortMenuIndex(), position);
    }

    /**
     * 开启定时器，每5秒钟获取一下状态
     */
    public void startTimer() {
        // Clearing the adapter first lets the first status reply find zero items and call query
        // when the class is on.
        iTeacherHelperView.setAdapter(new ArrayList<CardItem>());
        mTimer = new Timer();
        // The first poll runs after 100 ms and then every 5000 ms. querySetting runs on the
        // Timer's thread, not the main thread.
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                querySetting();
            }
        }, 100, 5000);
    }

    /**
     * 清除定时器
     */
    public void clearTimer() {
        // Cancelling stops the polls. Setting the field to null lets a later startTimer create a
        // new Timer.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * mContext must be a FragmentActivity. A fragment is added to menu_fragment_layout on its
     * first use and only shown after that, and -1 as oldIndex means there is nothing to hide.
     */
    private void switchFragment(int oldIndex, int newIndex) {
        iTeacherHelperView.setPortMenuIndex(newIndex);
        Fragment[] frag = iTeacherHelperView.getMenuFragList();
        FragmentTransaction transaction = ((FragmentActivity) mContext).getSupportFragmentManager().beginTransaction();
        if (!frag[newIndex].isAdded()) {

            if (oldIndex != -1) {
                transaction.hide(frag[oldIndex]);
            }
            transaction.add(R.id.menu_fragment_layout, frag[newIndex]);
            transaction.show(frag[newIndex]);
        } else {
            if (oldIndex != -1) {
                transaction.hide(frag[oldIndex]);
            }
            transaction.show(frag[newIndex]);
        }
        transaction.commit();
    }

    public String sendText(int index) {
        // Returns null for any index outside 0..5. Index 1, for example, returns the
        // class_action_1_text string followed by "[l:green][f:goodbye][a:byebye]".
        if (index >= 0 && index < actionText.length) {
            String text = String.format("%s%s", mContext.getString(actionText[index]), data[index]);
            Map<String, Object> map = new HashMap<>();
            TaskParams params = new TaskParams();
            params.setCmd(CLASS_ACTION);
            params.setObject(map);
            long sequence = getSeq(params);
            map.put("action_text", text);
            // Index 0 only builds and returns the text, and no command is sent for it. A send
            // failure shows a dialog, and a successful send shows loading until handResponse hides
            // it.
            if (index != 0) {
                int result = LifeUtil.sendCmd(params, LifeConstant.CURRENT_UID, sequence, map, LifeConstant.CURRENT_COMPANY);
                if (result != 0) {
                    showMsgDialog(ErrorMsgManager.getString(mContext, result));
                } else {
                    iTeacherHelperView.showLoadding();
                }
            }
            return text;
        }
        return null;
    }

    /**
     * 获取列表
     */
    public void query() {
        // Requests the chapter list for the view's class id. The reply reaches handleClassItemList
        // through handResponse.
        Map<String, Object> map = new HashMap<>();
        TaskParams param = new TaskParams();
        param.setCmd(QUERY_CLASSES_ITEM);
        param.setObject(map);
        long sequence = getSeq(param);
        map.put("course_id", iTeacherHelperView.getClassId());
        map.put("uid", Constant.UID);
        map.put("token", NetApi.getInstance().getToken());
        int result = LifeUtil.sendCmd(param, LifeConstant.CURRENT_UID, sequence, map, LifeConstant.CURRENT_COMPANY);
        if (result != 0) {
            showMsgDialog(ErrorMsgManager.getString(mContext, result));
        }
    }

    /**
     * 获取状态
     */
    public void querySetting() {
        // Same request shape as query but with the status command. The send result is ignored, so
        // a failed poll shows nothing and the next tick simply tries again.
        Map<String, Object> map = new HashMap<>();
        TaskParams param = new TaskParams();
        param.setCmd(QUERY_CLASSES_STATUS);
        param.setObject(map);
        long sequence = getSeq(param);
        map.put("course_id", iTeacherHelperView.getClassId());
        map.put("uid", Constant.UID);
        map.put("token", NetApi.getInstance().getToken());
        LifeUtil.sendCmd(param, LifeConstant.CURRENT_UID, sequence, map, LifeConstant.CURRENT_COMPANY);
    }

    public void handResponse(JniResponse jniresponse) {
        // A null lookup means the sequence does not belong to this presenter, so the reply is
        // dropped before loading is hidden.
        Long seq = getSeq(jniresponse.getSeq());
        if (seq == null) {
            return;
        }
        iTeacherHelperView.hideLoadding();
        if (jniresponse == null) {
            return;
        }
        jniresponse.getCmd();
        int result = jniresponse.getResult();
        if (result != 0) {
            // Result 105028 opens the buy prompt, and any other nonzero result shows its error
            // text.
            if (105028 == result) {
                showBuyTip();
            } else {
                showMsgDialog(ErrorMsgManager.getString(mContext, result));
            }
            return;
        }
        Object obj = jniresponse.getObj();
        if (obj instanceof SettingParams) {
            SettingParams settingParams = (SettingParams) obj;
            // isNoError shows its own dialog when the inner result is a failure, so nothing else
            // is shown here in that case.
            if (isNoError(settingParams)) {
                int type = settingParams.getType();
                if (type == QUERY_CLASSES_ITEM) {
                    handleClassItemList(settingParams);
                } else if (type == QUERY_CLASSES_STATUS) {
                    handleClassStatus(settingParams);
                } else if (type == START_CLASSES_ITEM) {
                    handleClassStart(settingParams);
                } else if (type == PAUSE_CLASSES_ITEM) {
                    handleClassStop(settingParams);
                } else if (type == PLAY_CLASSES_ITEM) {
                    handleClassItemPlay(settingParams, jniresponse);
                } else if (type == RECORD_CLASSES_VIDEO) {
                    handleRecord(settingParams);
                } else if (type == CLASS_ACTION || type == MOTION_CMD) {
                    // Action and motion replies only show the send-success string.
                    iTeacherHelperView.onFailed(R.string.cmd_send_success);
                } else if (type == VELDEVEL_VOLUME_GET_REQUEST_CMD
                        || type == VELDEVEL_VOLUME_GET_RESPONSE_CMD) {
                    LogUtils.e(null, "音量获取：jniresponse=" + jniresponse.toString());
                    solveVolumnResponse(settingParams);
                } else if (type == VELDEVEL_VOLUME_SET_REQUEST_CMD) {
                    // The object is the Integer target that volumnChange registered with getSeq.
                    // Once the device accepts it, that value becomes the current volume.
                    Object volume = getObject(jniresponse.getSeq());
                    if (volume != null) {
                        mCurrentVolume = (Integer) volume;
                    }
                    iTeacherHelperView.onFailed(mContext.getString(R.string.cmd_send_success));
                }
            }
        }
    }

    /**
     * Setting the current item to 0 after a pause also affects playClass. A later tap on a chapter
     * with id 0 would then send a pause instead of a play.
     */
    private void handleClassStop(SettingParams settingParams) {
        TeachPagerAdapter adapter = iTeacherHelperView.getAdapter();
        if (adapter != null) {
            adapter.setCurrentItem(0);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 摄像
     */
    private void handleRecord(SettingParams settingParams) {
        // Flips the local flag without reading the reply. The next status poll replaces it with
        // the device's reported value.
        mIsEnabled = mIsEnabled == 1 ? 0 : 1;
        iTeacherHelperView.getCheckBox().setImageResource(
                mIsEnabled == 1 ? R.mipmap.switch_on_controls
                        : R.mipmap.switch_off_controls);
    }

    /**
     * 播放分类
     */
    private void handleClassItemPlay(SettingParams settingParams, JniResponse response) {
        // Finds the TaskParams sent with this sequence so it can read the chapter_id that was
        // played. Marking that chapter current makes a second tap on it send a pause.
        TaskParams params = (TaskParams) getObject(response.getSeq());
        if (params == null) {
            return;
        }
        Map map = (Map) params.getObject();
        if (map != null) {
            int chapterId = Integer.parseInt(map.get("chapter_id").toString());
            TeachPagerAdapter adapter = iTeacherHelperView.getAdapter();
            if (adapter != null) {
                adapter.setCurrentItem(chapterId);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 开始
     */
    private void handleClassStart(SettingParams settingParams) {
        String params = settingParams.getParams();
        try {
            JSONObject jo = new JSONObject(params);
            int result = jo.optInt("result");
            // Only result 1 flips the flag. The adapter is still refreshed, and a status poll
            // still follows for any other result.
            if (result == 1) {
                mIsClassEnabled = mIsClassEnabled == 1 ? 0 : 1;
            }
            TeachPagerAdapter adapter = iTeacherHelperView.getAdapter();
            if (adapter != null) {
                adapter.setClassOn(mIsClassEnabled == 1 ? true : false);
                adapter.notifyDataSetChanged();
            }
            // When the class ends up off, auto mode is broadcast as stopped and cleared locally.
            if (mIsClassEnabled != 1) {
                BroadcastManager.sendAction(mContext, "com.veldevel.auto.stop");
                stopAutoClass();
            }
            // The poll confirms the new state straight away instead of waiting up to 5 s for the
            // timer.
            querySetting();
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * 获取到状态
     */
    private void handleClassStatus(SettingParams settingParams) {
        String params = settingParams.getParams();
        try {
            JSONObject jo = new JSONObject(params);
            jo = jo.getJSONObject("data");
            if (jo == null) {
                return;
            }
            int recordEnabled = jo.optInt("record_enabled");
            int classEnabled = jo.optInt("class_enabled");
            mCurrentCourseId = jo.optInt("course_id");
            mCurrentStatus = jo.optInt("course_status", COURSE_ENDED);
            mCurrentChapterId = jo.optInt("course_chapter_id");
            chapterPlayState = jo.optInt("chapterPlayState", CHAPTER_STATE_IDLE);
            int downloadProgress = jo.optInt("downloadProgress");
            String title = jo.optString("course_title");
            // A completed chapter is stored as -1, so the adapter marks no chapter as current.
            if (chapterPlayState == CHAPTER_STATE_COMPLETE) {
                mCurrentChapterId = -1;
            }
            mIsEnabled = recordEnabled;
            iTeacherHelperView.getCheckBox().setImageResource(
                    mIsEnabled == 1 ? R.mipmap.switch_on_controls
                            : R.mipmap.switch_off_controls);
            mIsClassEnabled = classEnabled;
            int tipText = R.string.baby_teacher_course_open_tip;
            // The class counts as running only when it is enabled, its status is not -1, and its
            // course is -1 or this screen's class id. Otherwise the else branch resets the screen
            // to its not-started state and sets mIsClassEnabled to 0.
            if (mIsClassEnabled != 0
                    && mCurrentStatus != -1
                    && (mCurrentCourseId == -1 || mCurrentCourseId == iTeacherHelperView.getClassId())) {
                iTeacherHelperView.getStartButton().setText(R.string.baby_teacher_stop);
                if (mCurrentStatus == COURSE_DOWNLOADING) {
                    tipText = R.string.baby_teacher_course_waiting;
                    // For example, downloadProgress 37 shows the waiting text followed by "37%",
                    // and 100 shows the decompressing text instead. The early return skips
                    // checkAutoMode and the adapter sync below while a download is running.
                    String valueOf = String.format("%s%d%s", mContext.getString(tipText), Math.abs(downloadProgress), "%");
                    if (downloadProgress == 100) {
                        valueOf = mContext.getString(R.string.baby_teacher_course_decompressing);
                    }
                    iTeacherHelperView.getEmptyViewText().setText(valueOf);
                    return;
                } else if (mCurrentStatus == COURSE_DOWNLOAD_ERROR) {
                    tipText = R.string.baby_teacher_course_download_failed;
                } else if (mCurrentStatus == COURSE_DECOMPRESSION_ERROR) {
                    tipText = R.string.baby_teacher_course_decompression_failed;
                } else if (mCurrentStatus == COURSE_EXPIRED) {
                    tipText = R.string.baby_teacher_course_expired;
                } else if (mCurrentStatus == COURSE_DOWNLOAD_FINISED || downloadProgress == 100) {
                    tipText = R.string.baby_teacher_course_decompressing;
                }
                iTeacherHelperView.getEmptyViewText().setText(tipText);
                // Auto play only moves forward on polls where the class is running and no download
                // is in progress.
                checkAutoMode();
            } else {
                mIsClassEnabled = 0;
                iTeacherHelperView.getEmptyViewText().setText(tipText);
                // The adapter is emptied, so the list is requested again the next time the class
                // is on.
                iTeacherHelperView.setAdapter(new ArrayList<CardItem>());
                iTeacherHelperView.getStartButton().setText(R.string.baby_teacher_start);
                BroadcastManager.sendAction(mContext, "com.veldevel.auto.stop");
                iTeacherHelperView.getStartButton().setVisibility(View.VISIBLE);
            }
            TeachPagerAdapter adapter = iTeacherHelperView.getAdapter();
            if (adapter != null) {
                // The chapter list is requested only while the adapter is empty, the class is on,
                // and the status is finished, working or ended. Because this check runs on every
                // poll, an empty or failed list is requested again every 5 s.
                if (adapter.getCount() <= 0) {
                    if ((mCurrentStatus == COURSE_DOWNLOAD_FINISED
                            || mCurrentStatus == COURSE_WORKING
                            || mCurrentStatus == COURSE_ENDED) && mIsClassEnabled == 1) {
                        query();
                    }
                }
                // hasSetToZero keeps the class-on flag from before this poll. The adapter is
                // redrawn only when that flag or the current chapter has changed, not on every 5 s
                // poll.
                boolean hasSetToZero = adapter.isClassOn();
                int currentItem = adapter.getCurrentItem();
                adapter.setClassOn(mIsClassEnabled == 1 ? true : false);
                if (currentItem != mCurrentChapterId
                        || hasSetToZero != adapter.isClassOn()) {
                    adapter.setCurrentItem(mCurrentChapterId);
                    adapter.notifyDataSetChanged();
                    // This local variable hides the currentPosition field. The pager moves only to
                    // a nonzero position of a real chapter.
                    int currentPosition = adapter.getCurrentPosition();
                    if (currentPosition != 0 && mCurrentChapterId != -1) {
                        iTeacherHelperView.getViewPager().setCurrentItem(currentPosition);
                    }
                }
            }
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * 检查自动播放
     */
    public void checkAutoMode() {
        // Does nothing unless the adapter has items and auto mode is on. After that it acts on the
        // chapterPlayState stored by the latest poll.
        TeachPagerAdapter adapter = iTeacherHelperView.getAdapter();
        if (adapter != null) {
            if (adapter.getCount() > 0) {
                if (!isOpenAutoMode) {
                    return;
                }
                //分章节播放状态
                if (chapterPlayState == CHAPTER_STATE_IDLE || chapterPlayState == -1) {
                    Log.i("BasePresenter", "开始自动播放了");
                    autoPlayChapter();
                } else if (chapterPlayState == CHAPTER_STATE_PAUSED) {
                    Log.i("BasePresenter", "播放暂停了");
                    // Clearing the current item means the next playClass for the paused chapter
                    // sends a play, not a pause.
                    iTeacherHelperView.getAdapter().setCurrentItem(-1);
                    iTeacherHelperView.getAdapter().notifyDataSetChanged();
                } else if (chapterPlayState == CHAPTER_STATE_PLAYING) {
                    Log.i("BasePresenter", "正在播放");
                    // Takes the chapter the device is playing as the auto chapter, so the next
                    // completion moves forward from it.
                    mAutoChapterId = mCurrentChapterId;
                } else if (chapterPlayState == CHAPTER_STATE_COMPLETE) {
                    Log.i("BasePresenter", "上一页播放完了");
                    playNextChapter();
                }
            }
        }
    }

    /**
     * 播放下一页
     */
    private void playNextChapter() {
        // For example, with chapter ids [5, 8, 9] and mAutoChapterId 8, the next chapter is 9,
        // currentPosition becomes 2 and the pager moves to page 2. With mAutoChapterId 9 there is
        // no next chapter, so the completion dialog appears.
        int nextChapter = getNextChapter(mAutoChapterId);
        Log.i("BasePresenter", "播放下一页");
        // With no auto chapter recorded, playback starts from the chapter on the visible page. The
        // current item is cleared first so playClass sends a play, not a pause.
        if (nextChapter == -1 && mAutoChapterId == -1) {
            nextChapter = getClassItemInfo(iTeacherHelperView.getViewPager().getCurrentItem()).getItemId();
            iTeacherHelperView.getAdapter().setCurrentItem(-1);
        }
        if (nextChapter != -1) {
            playClass(nextChapter, null);
            // currentPosition was set by getNextChapter or getClassItemInfo to the page of the
            // chapter just requested.
            iTeacherHelperView.getViewPager().setCurrentItem(currentPosition);
        } else {
            showCompeleteTip();
        }
    }

    /**
     * Plays the chapter on the visible page. If that chapter is already the adapter's current
     * item, the current item is cleared first so playClass does not turn the request into a pause.
     */
    private void autoPlayChapter() {
        if (iTeacherHelperView.getAdapter().getCount() > 0) {
            ClassItemInfo classItemInfo = getClassItemInfo(iTeacherHelperView.getViewPager().getCurrentItem());
            if (classItemInfo != null) {
                if (classItemInfo.getItemId() == iTeacherHelperView.getAdapter().getCurrentItem()) {
                    iTeacherHelperView.getAdapter().setCurrentItem(-1);
                }
                mAutoChapterId = classItemInfo.getItemId();
                playClass(mAutoChapterId, null);
            }
        }
    }

    /**
     * 提示购买的提示
     */
    private void showBuyTip() {
        if (mBuyDialog == null) {
            mBuyDialog = new RemindDialog(mContext);
            mBuyDialog.setDialogMessage(mContext.getString(R.string.class_setting_teching_buy_tip));
            mBuyDialog.setSureClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mBuyDialog.dismiss();
                    goToBuy();
                    mBuyDialog = null;
                }
            });
            // The price is shown with two decimals, so 9.9 appears as "¥9.90".
            mBuyDialog.setRightBtnText(mContext.getString(R.string.class_setting_teching_buy, String.format("¥%.2f",iTeacherHelperView.getPrice())));
            mBuyDialog.setCancelClickListenter(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mBuyDialog.dismiss();
                    mBuyDialog = null;
                }
            });
        }
        // If the class is on, openClass sends class_enabled 0 and turns it off before the prompt
        // appears.
        if (mIsClassEnabled == 1) {
            //异常情况，关闭课程
            openClass();
        }
        mBuyDialog.show();
    }

    /**
     * 跳转到购买界面
     */
    private void goToBuy() {
        // PayActivity's shared list is cleared and given exactly one entry. The entry carries the
        // current user's account and info when the database has that user.
        PayActivity.robotItemInfoList.clear();
        RobotItemInfo info = new RobotItemInfo();
        UserInfo userInfo;
        userInfo = UserInfoDBManager.getInstance(mContext).queryByUid(LifeConstant.CURRENT_UID);
        if (userInfo != null) {
            info.setDevid(userInfo.getAccount());
            info.setUserInfo(userInfo);
        }
        PayActivity.robotItemInfoList.add(info);
        // The class id being bought is stored in a static field of ClassesListActivity before the
        // pay screen opens.
        ClassesListActivity.currentBuyId = iTeacherHelperView.getClassId();
        PayActivity.startActivity(mContext, iTeacherHelperView.getGoodsId(),iTeacherHelperView.getPrice());
    }

    /**
     * 显示播放完成提示
     */
    private void showCompeleteTip() {
        // Action text 1 is sent only when the dialog is first built, not when an existing dialog
        // is shown again.
        if (mCompleteDialog == null) {
            sendText(1);
            mCompleteDialog = new RemindDialog(mContext);
            mCompleteDialog.setDialogMessage(mContext.getString(R.string.class_setting_teching_auto_stop_tip));
            mCompleteDialog.setSureClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCompleteDialog.dismiss();
                    // Confirming restarts auto play from the first chapter on page 0. The dialog
                    // field is cleared only when a first chapter exists.
                    ClassItemInfo info = getClassItemInfo(0);
                    if (info != null) {
                        mAutoChapterId = info.getItemId();
                        iTeacherHelperView.getViewPager().setCurrentItem(0);
                        playClass(mAutoChapterId, null);
                        mCompleteDialog = null;
                    }
                }
            });
            mCompleteDialog.setCancelClickListenter(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCompleteDialog.dismiss();
                    // Cancelling ends auto mode, clears the highlighted chapter and broadcasts the
                    // stop action.
                    isOpenAutoMode = false;
                    mAutoChapterId = -1;
                    iTeacherHelperView.getAdapter().setCurrentItem(-1);
                    iTeacherHelperView.getAdapter().notifyDataSetChanged();
                    BroadcastManager.sendAction(mContext, "com.veldevel.auto.stop");
                    mCompleteDialog = null;
                }
            });
        }
        mCompleteDialog.show();
    }

    /**
     * 得到下一页的id
     */
    public int getNextChapter(int currentAutoChapterId) {
        // Scans the adapter for the item whose id matches, then returns the id of the next item
        // and records it in mAutoChapterId and currentPosition. It returns -1 when the adapter is
        // empty, the id is not found, or the match is the last item. Each lookup in the loop also
        // sets currentPosition.
        Log.i("BasePresenter", "获取下一页");
        TeachPagerAdapter adapter = iTeacherHelperView.getAdapter();
        if (adapter != null) {
            int count = adapter.getCount();
            if (count > 0) {
                for (int index = 0; index < count; index++) {
                    ClassItemInfo info = getClassItemInfo(index);
                    if (info != null
                            && currentAutoChapterId == info.getItemId()) {
                        if (index < count - 1) {
                            info = getClassItemInfo(index + 1);
                            if (info != null) {
                                mAutoChapterId = info.getItemId();
                                currentPosition = index + 1;
                                return info.getItemId();
                            }
                        }
                    }
                }
            }
        }
        return -1;
    }

    public ClassItemInfo getClassItemInfo(int position) {
        // Returns null when position is at or past the item count or when the card holds no
        // ClassItemInfo. It sets currentPosition only on a successful lookup.
        TeachPagerAdapter adapter = iTeacherHelperView.getAdapter();
        if (adapter != null) {
            if (position >= adapter.getCount()) {
                return null;
            }
            CardItem item = adapter.getItem(position);
            Object object = item.getObject();
            if (object instanceof ClassItemInfo) {
                ClassItemInfo classItemInfo = (ClassItemInfo) object;
                currentPosition = position;
                return classItemInfo;
            }
        }
        return null;
    }

    /**
     * 获取到章节列表
     */
    private void handleClassItemList(SettingParams settingParams) {
        String params = settingParams.getParams();
        List<ClassItemInfo> classItemInfos = new ArrayList<>();
        List<CardItem> cardItems = new ArrayList<>();
        try {
            JSONObject jo = new JSONObject(params);
            JSONArray jsonArray = jo.optJSONArray("chapters");
            // A reply with no chapters array returns early and leaves the adapter as it was.
            if (jsonArray == null) {
                return;
            }
            for (int jj = 0; jj < jsonArray.length(); jj++) {
                JSONObject pObject = jsonArray.getJSONObject(jj);
                int chapterId = pObject.optInt("chapter_id");
                int type = pObject.optInt("type");
                String title = pObject.optString("title");
                String text = pObject.optString("text");
                String url = pObject.optString("media_url");
                // The type is clamped into the image table, so type 7 becomes 3 and -2 becomes 0.
                if (type < 0) {
                    type = 0;
                }
                if (type >= defaultImags.length) {
                    type = defaultImags.length - 1;
                }
                ClassItemInfo classItemInfo = new ClassItemInfo();
                classItemInfo.setItemId(chapterId);
                classItemInfo.setTitle(title);
                classItemInfo.setMediaUrl(url);
                classItemInfo.setText(text);
                classItemInfo.setType(type);
                CardItem item = new CardItem(title, defaultImags[type], chapterId);
                item.setObject(classItemInfo);
                cardItems.add(item);
                classItemInfos.add(classItemInfo);
            }
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
        // Runs after a JSON error too, so any chapters parsed before the error still reach the
        // adapter.
        iTeacherHelperView.setAdapter(cardItems);
    }

    /**
     * 获取音量
     */
    public void getRobotVolumn() {
        // Builds the request on the io scheduler and handles the send result on the main thread.
        // Only a nonzero send code is shown here, and the device's reply arrives later through
        // handResponse.
        mDisposable.add(Flowable
                .just(1)
                .map(new Function<Integer, Integer>() {
                    @Override
                    public Integer apply(Integer integer) throws Exception {
                        Settings st = new Settings();
                        st.setUid(LifeConstant.CURRENT_UID);
                        Map<String, Object> map = new HashMap<>();
                        // The request has empty JSON parameters, "{}".
                        JSONObject json = new JSONObject(map);
                        st.setParams(json.toString());
                        st.setType(VELDEVEL_VOLUME_GET_REQUEST_CMD);
                        st.setCompanyId(LifeConstant.CURRENT_COMPANY);
                        st.setCompanyMode(1);
                        Log.i("BasePresenter", "setting:" + st.toString());
                        return NetApi.getInstance().onSendSettingCMD(st, getSeq(st));
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        LogUtils.e(null, "integer=" + integer);
                        if (integer != 0) {
                            iTeacherHelperView.onFailed(mContext.getString(R.string.get_video_volumn_error) + "："
                                    + ErrorMsgManager.getString(mContext, integer));
                        }
                    }
                }));
    }

    private void solveVolumnResponse(SettingParams settingParams) {
        try {
            JSONObject jsonObject = new JSONObject(settingParams.getParams());
            // volume falls back to 0, but a missing max_volume throws and skips the bar update
            // through the catch.
            mCurrentVolume = jsonObject.optInt("volume");
            int maxVolume = jsonObject.getInt("max_volume");
            iTeacherHelperView.getVolumeBar().setMax(maxVolume);
            iTeacherHelperView.getVolumeBar().setProgress(mCurrentVolume);
            // The limit message depends on mOperateIsAdd: the maximum message for an add and the
            // minimum message for a decrease.
            if (mCurrentVolume == maxVolume && mOperateIsAdd) {
                iTeacherHelperView.onFailed(mContext.getString(R.string.volumn_is_max));
                return;
            } else if (mCurrentVolume == 0 && !mOperateIsAdd) {
                iTeacherHelperView.onFailed(mContext.getString(R.string.volumn_is_min));
                return;
            }
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * 设置音量
     */
    public void volumnChange(final int currentVolumn, final int soundAction) {
        // No request is sent when the target equals the volume the robot last reported or accepted.
        if (currentVolumn == mCurrentVolume) {
            return;
        }
        // Registering the Integer target with this sequence lets the set reply store it as
        // mCurrentVolume.
        final long sequence = getSeq(currentVolumn);
        mDisposable.add(Flowable
                .just(1)
                .map(new Function<Integer, Integer>() {
                    @Override
                    public Integer apply(Integer integer) throws Exception {
                        int volume = currentVolumn;
                        Map<String, Object> map = new HashMap<>();
                        map.put("volume", volume);
                        String params = new JSONObject(map).toString();
                        Settings stt = new Settings();
                        stt.setParams(params);
                        stt.setType(VELDEVEL_VOLUME_SET_REQUEST_CMD);
                        stt.setUid(LifeConstant.CURRENT_UID);
                        stt.setCompanyId(LifeConstant.CURRENT_COMPANY);
                        stt.setCompanyMode(1);
                        return NetApi.getInstance().onSendSettingCMD(stt, sequence);
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        if (integer != 0) {
                            iTeacherHelperView.onFailed(mContext.getString(R.string.volumn_operate_failed) + "："
                                    + ErrorMsgManager.getString(mContext, integer));
                        }
                    }
                }));
    }

    /**
     * 判断是否发生错误
     */
    public boolean isNoError(SettingParams settingParams) {
        // A null SettingParams, a body that fails to parse, or a body without result (which
        // defaults to 1) counts as success. Any result other than 0 or CMD_RET_SUCCESS shows its
        // error and returns false.
        if (settingParams != null) {
            String params = settingParams.getParams();
            try {
                JSONObject object = new JSONObject(params);
                int result = object
                        .optInt("result", 1);
                if (result != LifeConstant.CMD_RET_SUCCESS && result != 0) {
                    showMsgDialog(ErrorMsgManager.getString(mContext, result));
                    return false;
                }
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return true;
    }

    /**
     * 打开摄像功能
     */
    public void openRecord() {
        Map<String, Object> map = new HashMap<>();
        TaskParams param = new TaskParams();
        param.setCmd(RECORD_CLASSES_VIDEO);
        param.setObject(map);
        long sequence = getSeq(param);
        // Asks for the opposite of the local recording flag, and handleRecord flips the flag when
        // the reply arrives.
        map.put("record_enabled", mIsEnabled == 1 ? 0 : 1);
        int result = LifeUtil.sendCmd(param, LifeConstant.CURRENT_UID,
                sequence, map, LifeConstant.CURRENT_COMPANY);
        if (result != 0) {
            showMsgDialog(ErrorMsgManager.getString(mContext, result));
        } else {
            iTeacherHelperView.showLoadding();
        }
    }

    /**
     * 打开上课/停止上课功能
     */
    public void openClass() {
        Map<String, Object> map = new HashMap<>();
        TaskParams param = new TaskParams();
        param.setCmd(START_CLASSES_ITEM);
        param.setObject(map);
        map.put("course_id", iTeacherHelperView.getClassId());
        // Asks for the opposite of the current class state, so the same call starts or stops the
        // class.
        map.put("class_enabled", mIsClassEnabled == 1 ? 0 : 1);
        map.put("uid", Constant.UID);
        map.put("token", NetApi.getInstance().getToken());
        long sequence = getSeq(param);
        int result = LifeUtil.sendCmd(param, LifeConstant.CURRENT_UID,
                sequence, map, LifeConstant.CURRENT_COMPANY);
        if (result != 0) {
            showMsgDialog(ErrorMsgManager.getString(mContext, result));
        } else {
            iTeacherHelperView.showLoadding();
        }
        //发送获取音量的命令
        getRobotVolumn();
    }

    public void playClass(int itemId, String text) {
        TeachPagerAdapter adapter = iTeacherHelperView.getAdapter();
        int cmd = PLAY_CLASSES_ITEM;
        if (adapter != null) {
            Log.i("BasePresenter",
                    "发送播放命令itemId:" + itemId + " currentId" + adapter.getCurrentItem());
            // When the chapter is already the adapter's current item, the command becomes a pause,
            // so tapping the playing chapter pauses it.
            if (itemId == adapter.getCurrentItem()) {
                cmd = PAUSE_CLASSES_ITEM;
            }
        }
        Map<String, Object> map = new HashMap<>();
        TaskParams param = new TaskParams();
        param.setCmd(cmd);
        param.setObject(map);
        long sequence = getSeq(param);
        map.put("chapter_id", itemId);
        map.put("course_id", iTeacherHelperView.getClassId());
        // mAutoChapterId is updated before sending, so it changes even when the send fails.
        mAutoChapterId = itemId;
        // The action text is added only when the caller passes one, and callers shown here pass
        // null.
        if (text != null) {
            map.put("action_text", text);
        }
        int result = LifeUtil.sendCmd(param, LifeConstant.CURRENT_UID, sequence, map, LifeConstant.CURRENT_COMPANY);
        if (result != 0) {
            showMsgDialog(ErrorMsgManager.getString(mContext, result));
        } else {
            iTeacherHelperView.showLoadding();
        }
    }

    public void pauseClass() {
        HashMap<String, Object> map = new HashMap<>();
        TaskParams param = new TaskParams();
        param.setCmd(PAUSE_CLASSES_ITEM);
        param.setObject(map);
        long sequence = getSeq(param);
        // Sends no chapter id. handleClassStop resets the adapter's current item to 0 when the
        // reply arrives.
        int result = LifeUtil.sendCmd(param, LifeConstant.CURRENT_UID, sequence, map, LifeConstant.CURRENT_COMPANY);
        if (result != 0) {
            showMsgDialog(ErrorMsgManager.getString(mContext, result));
        } else {
            iTeacherHelperView.showLoadding();
        }
    }

    public boolean isClassOpened() {
        return mIsClassEnabled == 1;
    }

    public void playItem(View tag) {
        // Only views whose tag is a ClassItemInfo trigger playback, and any other tag is ignored.
        Object object = tag.getTag();
        if (object instanceof ClassItemInfo) {
            ClassItemInfo classItemInfo = (ClassItemInfo) object;
            playClass(classItemInfo.getItemId(), null);
        }
    }

    public void resetIndicatorGridView(int size) {
        iTeacherHelperView.getIndicatorGridView().setNumColumns(size);
        LayoutParams layoutParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The width is 10 dp times (2 × size − 1), so 3 columns give 50 dp. The grid is 10 dp
        // high, centred, and sits 5 dp above eye_menu_layout.
        layoutParams.width = ScreenUtil.dip2px(10)
                * (size * 2 - 1);
        layoutParams.height = ScreenUtil.dip2px(10);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.bottomMargin = ScreenUtil.dip2px(5);
        layoutParams
                .addRule(RelativeLayout.ABOVE, R.id.eye_menu_layout);
        iTeacherHelperView.getIndicatorGridView().setLayoutParams(layoutParams);
    }

    public UserInfo getUserInfoById(int userId) {
        return userInfoDBManager.queryByUid(userId);
    }

    /**
     * 课程是否开启
     */
    public boolean checkCourseOn() {
        return mIsClassEnabled == 1;
    }

    /**
     * 关闭的提示
     */
    public void showCloseTip() {
        // The dialog is built once and reused. Confirming calls openClass, which toggles the
        // class, and then tells the view it succeeded.
        if (mExitDialog == null) {
            mExitDialog = new RemindDialog(mContext);
            mExitDialog.setDialogMessage(mContext.getString(R.string.baby_teacher_course_exit_tip));
            mExitDialog.setSureClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mExitDialog.dismiss();
                    openClass();
                    iTeacherHelperView.onSuccess();
                }
            });
        }
        mExitDialog.show();
    }

    /**
     * 开始自动播放
     */
    public void startAutoClass() {
        isOpenAutoMode = true;
        // When the device reports a paused chapter, the visible page plays at once. The poll that
        // follows lets checkAutoMode handle the other states.
        if (chapterPlayState == CHAPTER_STATE_PAUSED) {
            autoPlayChapter();
        }
        querySetting();
    }

    /**
     * 停止自动播放
     */
    public void stopAutoClass() {
        // Only clears local auto-mode state and sends no command to the device.
        isOpenAutoMode = false;
        mAutoChapterId = -1;
    }
}
