/*
 * Drives the horn player bar for TaskLibraryFragment. Each command works in two halves. First,
 * getTrumpetTaskPlayStatus, toPlayTrumpetTask and toPauseTrumpetTask call SmallHornOperationUtil
 * on an io thread and report only a non-zero send code as a failure. The device's answer then
 * arrives later as a broadcast that the fragment passes to handleResult, which picks the matching
 * handler by type. Each handler updates the play icon, and the status handler also writes the
 * state and id back through ITaskLibraryView.
 */
package com.veldevel.sanlink.app.main.life.trumpet;

import io.reactivex.Flowable;

import android.content.Context;
import android.widget.ImageView;

import io.reactivex.Observable;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import com.veldevel.lib.util.Log;
import com.veldevel.net.SettingParams;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BasePresenter;
import com.veldevel.sanlink.app.main.life.LifeConstant;
import com.veldevel.sanlink.app.main.life.LifeUtil;
import com.veldevel.sanlink.app.main.life.trumpet.task.TaskFragment;
import com.veldevel.sanlink.app.main.life.trumpet.task.TaskPresenter;
import com.veldevel.sanlink.app.main.life.trumpet.util.HornTaskPlayBean;
import com.veldevel.sanlink.app.main.life.trumpet.util.SmallHornOperationUtil;
import com.veldevel.sanlink.app.main.life.trumpet.view.ITaskLibraryView;
import com.veldevel.sanlink.app.main.me.mps.entity.Page;
import com.veldevel.sanlink.manager.ErrorMsgManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * desc:小号任务库，管理播放器的UI更新和接口调用等相关功能
 */
public class TaskLibraryPresenter extends BasePresenter {

    /**
     * The fragment, used both to read the playing id and to receive status, id and icon updates.
     */
    private ITaskLibraryView mITaskLibraryView;
    private Context mContext;

    public TaskLibraryPresenter(Context mContext, ITaskLibraryView trumpetLibraryView) {
        super(mContext);
        this.mContext = mContext;
        this.mITaskLibraryView = trumpetLibraryView;
    }


    /**
     * Ignores null and any type other than the three player types.
     */
    public void handleResult(Object obj) {
        final SettingParams params = (SettingParams) obj;
        if (params == null) {
            return;
        }
        int type = params.getType();
        switch (type) {
            case SmallHornOperationUtil.TYPE_PAUSE_TO_PLAY_HORNTASK_RECORD:
                handlePlayTrumpetTaskResult(params);
                break;
            case SmallHornOperationUtil.TYPE_PLAY_TO_PAUSE_HORNTASK_RECORD:
                handlePauseTrumpetTaskResult(params);
                break;
            case SmallHornOperationUtil.TYPE_GET_PlAY_STATE_HORNTASK_RECORD:
                handleTrumpetTaskStatusResult(params);
                break;

        }
    }

    public void getTrumpetTaskPlayStatus() {
        // Skips the poll when there is no network, so the timer sends nothing while offline.
        if (!LifeUtil.getNetworkStatus(mContext)) {
            return;
        }
        // Flowable.just(1) triggers the map once; the query runs on an io thread and its return
        // code is checked on the main thread.
        mDisposable.add(Flowable.just(1)
                .map(new Function<Integer, Integer>() {
                    @Override
                    public Integer apply(Integer var) throws Exception {
                        return SmallHornOperationUtil.getPlayStateHornTask(LifeConstant.CURRENT_UID);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        // A non-zero code means the query could not be sent; the actual state
                        // comes later through the reply broadcast.
                        if (integer != 0) {
                            mITaskLibraryView.onFailed(ErrorMsgManager.getString(mContext, integer));
                        }
                    }
                }));
        Log.i("BasePresenter", "getTrumpetTaskPlayStatus: query play status");
    }

    /**
     * 获取任务正在播放的命令结果的处理
     *
     * @param response response
     */
    public void handleTrumpetTaskStatusResult(final SettingParams response) {
        mITaskLibraryView.onSuccess();
        // Parsing and view updates are posted to the main thread, so the icon is always set there.
        Observable.just(1)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        HornTaskPlayBean playBean = SmallHornOperationUtil.parsePlayStateHornTask(response);
                        int status = playBean.getState();
                        int id = playBean.getId();
                        int resId = R.mipmap.horn_play_pause;
                        // Any state other than 1 shows the paused icon. For example, state 2
                        // stores status 2, so the next tap on the button sends play.
                        if (status == 1) {
                            resId = R.mipmap.horn_player_playing;
                        }
                        mITaskLibraryView.setPlayStatus(status);
                        mITaskLibraryView.setPlayID(id);
                        ImageView playImg = mITaskLibraryView.getPlayImg();
                        if (playImg != null) {
                            playImg.setImageResource(resId);
                        }
                    }
                });
    }


    /**
     * 执行任务的播放
     */
    public void toPlayTrumpetTask() {
        mDisposable.add(Flowable.just(1)
                .map(new Function<Integer, Integer>() {
                    @Override
                    public Integer apply(Integer var) throws Exception {
                        // Sends the id from the last status reply, which is -1 before any reply
                        // arrives.
                        return SmallHornOperationUtil.playHornTask(LifeConstant.CURRENT_UID, mITaskLibraryView.getPlayID());
                    }
                })
                //指定的是事情执行的线程
                .subscribeOn(Schedulers.io())
                //(AndroidSchedulers.mainThread())指定的是回调的线程
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        // Only a send failure is handled here; the outcome comes back through
                        // handlePlayTrumpetTaskResult.
                        if (integer != 0) {
                            mITaskLibraryView.onFailed(ErrorMsgManager.getString(mContext, integer));
                        }
                    }
                }));
    }

    /**
     * 播放任务命令结果的处理
     *
     * @param response response
     */
    public void handlePlayTrumpetTaskResult(final SettingParams response) {
        mITaskLibraryView.onSuccess();
        Observable.just(1)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        int type = response.getType();
                        String params = response.getParams();
                        if (type == SmallHornOperationUtil.TYPE_PAUSE_TO_PLAY_HORNTASK_RECORD) {
                            try {
                                JSONObject object = new JSONObject(params);
                                // A missing result counts as 0. Result 1 shows the playing icon;
                                // any other value restores the paused icon and shows a toast for
                                // that code, passing along whether the fragment is visible.
                                int status = object.optInt("result", 0);
                                ImageView playImg = mITaskLibraryView.getPlayImg();
                                if (status == 1) {
                                    if (playImg != null) {
                                        playImg.setImageResource(R.mipmap.horn_player_playing);
                                    }
                                } else {
                                    if (playImg != null) {
                                        playImg.setImageResource(R.mipmap.horn_play_pause);
                                    }
                                    SmallHornOperationUtil.showToastFromNoUIThread(mContext, status,
                                            SmallHornOperationUtil.SEQ_PAUSE_TO_PLAY_HORNTASK_RECORD, mITaskLibraryView.showToast());
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    /**
     * 任务暂停的处理
     */
    public void toPauseTrumpetTask() {
        mDisposable.add(Flowable.just(1)
                .map(new Function<Integer, Integer>() {
                    @Override
                    public Integer apply(Integer var) throws Exception {
                        // Uses the same playing id as the play command.
                        return SmallHornOperationUtil.pauseHornTask(LifeConstant.CURRENT_UID, mITaskLibraryView.getPlayID());

                    }
                })
                //指定的是事情执行的线程
                .subscribeOn(Schedulers.io())
                //(AndroidSchedulers.mainThread())指定的是回调的线程
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        if (integer != 0) {
                            // Only a send failure is handled here; the outcome comes back through
                            // handlePauseTrumpetTaskResult.
                            mITaskLibraryView.onFailed(ErrorMsgManager.getString(mContext, integer));
                        }
                    }
                }));
    }

    /**
     * 任务暂停命令结果的处理
     *
     * @param response response
     */
    public void handlePauseTrumpetTaskResult(final SettingParams response) {
        // Unlike the play handler, this runs on the calling thread, which is the main thread when
        // reached from the fragment's local broadcast receiver.
        mITaskLibraryView.onSuccess();
        int type = response.getType();
        String params = response.getParams();
        if (type == SmallHornOperationUtil.TYPE_PLAY_TO_PAUSE_HORNTASK_RECORD) {
            try {
                JSONObject object = new JSONObject(params);
                int status = object.optInt("result", 0);
                ImageView playImg = mITaskLibraryView.getPlayImg();
                // The icons mirror the play handler: result 1 shows the pause icon, and any other
                // value keeps the playing icon and shows a toast for that code.
                if (status == 1) {
                    if (playImg != null) {
                        playImg.setImageResource(R.mipmap.horn_play_pause);
                    }
                } else {
                    if (playImg != null) {
                        playImg.setImageResource(R.mipmap.horn_player_playing);
                    }
                    SmallHornOperationUtil.showToastFromNoUIThread(mContext, status,
                            SmallHornOperationUtil.SEQ_PLAY_TO_PAUSE_HORNTASK_RECORD, mITaskLibraryView.showToast());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    public void updateData(int index, TaskPresenter presenter, TaskFragment fragment) {
        // Resets the fragment to page 1 with 20 items and zero totals before refreshing, so the
        // list is requested again from its first page.
        Page page = new Page();
        page.setCurrentPage(1);
        page.setPageSize(20);
        page.setTotalCount(0);
        page.setTotalPage(0);
        fragment.setPage(page);
        presenter.doRefresh();
    }
}
