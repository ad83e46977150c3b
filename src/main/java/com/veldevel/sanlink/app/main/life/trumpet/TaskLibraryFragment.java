/*
 * Shows a tabbed library of horn tasks, with one TaskFragment page per entry of
 * Constant.TASK_TAB_TITLES and a play bar that only the middle tab shows. Replies to device
 * commands arrive as local broadcasts with action "26". A task list reply goes to the page whose
 * request sequence number matches the selected tab, and a play, pause or play-state reply goes to
 * TaskLibraryPresenter. While the fragment is resumed, a Timer asks the presenter for the play
 * state every three seconds. The presenter writes the state and task id back through the
 * ITaskLibraryView setters, and onClick reads them to choose between pause and play.
 */
package com.veldevel.sanlink.app.main.life.trumpet;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.veldevel.lib.util.Log;
import com.veldevel.lib.util.SharedPreferencesUtil;
import com.veldevel.net.SettingParams;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseFragment;
import com.veldevel.sanlink.app.main.life.trumpet.adpter.TaskLibraryPagerAdapter;
import com.veldevel.sanlink.app.main.life.trumpet.task.TaskFragment;
import com.veldevel.sanlink.app.main.life.trumpet.util.SmallHornOperationUtil;
import com.veldevel.sanlink.app.main.life.trumpet.task.TaskPresenter;
import com.veldevel.sanlink.app.main.life.trumpet.view.ITaskLibraryView;
import com.veldevel.sanlink.entity.Constant;
import com.veldevel.sanlink.entity.JniResponse;
import com.veldevel.sanlink.entity.UserInfo;
import com.veldevel.sanlink.manager.ErrorMsgManager;
import com.veldevel.sanlink.util.DataStatisticsUtil;

import java.util.Timer;
import java.util.TimerTask;

public class TaskLibraryFragment extends BaseFragment implements TabLayout.OnTabSelectedListener, ITaskLibraryView {
    private static final String TAG = "TaskLibraryFragment";
    @Bind(R.id.tv_horn_task_name)
    TextView mTvHornTaskName;
    @Bind(R.id.play_mode)
    ImageView mPlayMode;
    @Bind(R.id.play_pre)
    ImageView mPlayPre;
    @Bind(R.id.iv_horn_task_play)
    ImageView mIvHornTaskPlay;
    @Bind(R.id.play_next)
    ImageView mPlayNext;
    @Bind(R.id.curr_play_detail)
    ImageView mCurrPlayDetail;
    @Bind(R.id.play_layout)
    LinearLayout mPlayLayout;
    @Bind(R.id.task_tab)
    TabLayout mTaskTab;
    @Bind(R.id.task_viewpager)
    ViewPager mTaskViewpager;
    /**
     * Set in onAttach and used for the broadcast manager and for strings, so initReceiver and
     * initData must run after attach.
     */
    private Context mContext;
    //任务库的Tab一栏Fragment列表
    private Fragment[] mFragments;
    //任务库的Fragment Title数组
    private String[] mTitles;
    private TaskLibraryPresenter mPresenter;
    //标记Fragment返回命令码
    private long seq = 2017;
    private SharedPreferencesUtil mSharedPreferencesUtil;
    private FragmentCallBack mCallBack;
    /**
     * Counts onResume calls so that the refresh check in onResume skips the first resume.
     */
    private int count = 0;
    /**
     * Page index derived from seq when a list reply arrives; for example, seq 2018 gives 2.
     */
    private int index = 1;
    /**
     * Id of the task the device reports as playing. It stays -1 until a play-state reply sets it,
     * and play and pause commands send this id.
     */
    private int currPlayTrumpetTaskID = -1;
    //播放状态，1为播放，2为暂停
    private int playStatus = 0;
    /**
     * Stays false until initData has built the pages and created mPresenter. setupWithViewPager
     * and setCurrentItem fire onTabSelected during setup, and without this guard that call would
     * reach a null mPresenter.
     */
    private boolean flag = false;

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            JniResponse response = intent.getParcelableExtra("response");
            if (response == null) {
                return;
            }
            // Only list replies for the currently selected tab are accepted; a late reply carrying
            // another tab's sequence number is not routed to a page.
            if (String.valueOf(26).equals(action) && seq == response.getSeq()) {
                switch ((int) seq) {
                    case 2016:
                        index = 0;
                        break;
                    case 2017:
                        index = 1;
                        break;
                    case 2018:
                        index = 2;
                        break;
                }
                Log.i(TAG, "onReceive: 查询任务列表返回码:" + response.getSeq());
                // Result 0 hands the payload to that page's presenter. Any other code ends the
                // page's refresh state and shows the mapped error text.
                if (response.getResult() == 0) {
                    ((TaskFragment) mFragments[index]).getPresenter().handleResult(response.getObj());
                    Log.i(TAG, "onReceive: response:" + (SettingParams) response.getObj());
                } else {
                    //设置刷新状态为完成
                    ((TaskFragment) mFragments[index]).onFinishRequest();
                    showToast(ErrorMsgManager.getString(TaskLibraryFragment.this.mContext, response.getResult()));
                }
            }
            // Every non-null reply reaches this check, including a list reply handled above; only
            // the three player types act on it.
            SettingParams params = (SettingParams) response.getObj();
            if (params == null) {
                return;
            }
            int type = params.getType();
            switch (type) {
                // The three cases fall through to one body: the middle page's presenter first
                // learns the current playing id, then handleResult dispatches on the same type.
                case SmallHornOperationUtil.TYPE_PAUSE_TO_PLAY_HORNTASK_RECORD:
                    //播放任务
                case SmallHornOperationUtil.TYPE_GET_PlAY_STATE_HORNTASK_RECORD:
                    //获取播放状态以及正在播放的任务id
                case SmallHornOperationUtil.TYPE_PLAY_TO_PAUSE_HORNTASK_RECORD:
                    ((TaskFragment) mFragments[1]).getPresenter().setCurrPlayId(currPlayTrumpetTaskID);
                    mPresenter.handleResult(response.getObj());
                    break;
            }
        }
    };

    /**
     * Written by onResume and onPause on the main thread and read by the timer thread.
     */
    private boolean mIsPaused = false;
    private Timer mTimer;
    private TimerTask mTimerTask;

    /**
     * 启动定时任务，间隔三秒查询一次播放状态
     */
    private void initTimerTask() {
        // A new Timer is made on each resume, and onPause cancels it through stopTimer. The first
        // poll comes one second after scheduling, then one every three seconds.
        mTimer = new Timer();
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                // run() executes on the Timer thread. If it sees the pause flag set by onPause, it
                // cancels its own task so no further poll is sent.
                if (mIsPaused) {
                    cancel();
                    return;
                }
                if (mPresenter != null) {
                    mPresenter.getTrumpetTaskPlayStatus();
                }
            }
        };
        //第三个参数代表间隔多久执行一次
        mTimer.schedule(mTimerTask, 1000, 3000);
    }

    public interface FragmentCallBack {
        UserInfo getDeviceInfo();
    }

    /**
     * Must be called before initData, because each page receives getDeviceInfo() there and gets
     * null when no callback is set.
     */
    public void setCallBack(FragmentCallBack callBack) {
        this.mCallBack = callBack;
    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container) {
        View root = inflater.inflate(R.layout.fragment_task_library, container, false);
        ButterKnife.bind(this, root);
        mTaskTab = (TabLayout) root.findViewById(R.id.task_tab);
        mTaskViewpager = (ViewPager) root.findViewById(R.id.task_viewpager);
        return root;
    }


    @Override
    protected void initListener() {
        mTaskTab.addOnTabSelectedListener(this);
    }

    @Override
    protected void readData(Bundle bundle) {

    }


    @Override
    protected void saveData(Bundle outState) {

    }

    @Override
    public boolean showToast() {
        // Reports whether the fragment is visible; the presenter passes this flag along when
        // showing a toast for a failed command.
        return super.isVisible();
    }

    @Override
    protected void initReceiver() {
        IntentFilter filter = new IntentFilter();
        // This is the same action string the receiver compares against, so those replies are the
        // ones delivered here.
        filter.addAction(String.valueOf(26));
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mBroadcastReceiver, filter);
    }

    @Override
    protected void initData() {
        flag = false;
        mSharedPreferencesUtil = SharedPreferencesUtil.getInstance();
        mFragments = new Fragment[Constant.TASK_TAB_TITLES.length];
        mTitles = new String[Constant.TASK_TAB_TITLES.length];
        for (int i = 0; i < mFragments.length; i++) {
            mFragments[i] = new TaskFragment();
            ((TaskFragment) mFragments[i]).setUserInfo(getDeviceInfo());
            Bundle args = new Bundle();
            // Page i gets the index i - 1, so with three tabs the pages receive -1, 0 and 1, and
            // the middle page gets 0.
            args.putInt("index", i - 1);
            mFragments[i].setArguments(args);
            mTitles[i] = mContext.getString(Constant.TASK_TAB_TITLES[i]);
        }
        mTaskViewpager.setAdapter(new TaskLibraryPagerAdapter(getFragmentManager(), mFragments, mTitles));
        mTaskTab.setupWithViewPager(mTaskViewpager);
        // A limit of 2 keeps every page of a three-tab pager alive from any tab, so the receiver
        // can always reach each page's presenter.
        mTaskViewpager.setOffscreenPageLimit(2);
        // Opening on the middle page matches the initial seq of 2017 and index of 1.
        mTaskViewpager.setCurrentItem(1);
        mPresenter = new TaskLibraryPresenter(mContext, this);
        flag = true;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
    }


    @OnClick({R.id.play_mode, R.id.play_pre, R.id.iv_horn_task_play, R.id.play_next,
            R.id.curr_play_detail, R.id.play_layout, R.id.task_tab})
    public void onClick(View view) {
        // Only the play button acts; the other bound ids match no case. With playStatus 0, meaning
        // no state has been received yet, it only shows a hint. Otherwise it shows a dialog and
        // sends the opposite command, and the later reply updates the icon.
        switch (view.getId()) {
            case R.id.iv_horn_task_play:
                switch (playStatus) {
                    case 0:
                        //当前无播放状态
                        showMsg(getActivity().getString(R.string.smallhorn_control_play_from_qlink));
                        break;
                    case 1:
                        //正在播放,点击暂停
                        showDialog();
                        mPresenter.toPauseTrumpetTask();
                        break;
                    case 2:
                        //暂停,点击播放
                        showDialog();
                        mPresenter.toPlayTrumpetTask();
                        break;
                }
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The fields are released first. The presenter is then closed and the receiver removed, so
        // later replies are no longer delivered here.
        ButterKnife.unbind(this);
        if (mPresenter != null) {
            mPresenter.close();
        }
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mBroadcastReceiver);
    }

    @Override
    public UserInfo getDeviceInfo() {
        // Returns null when no callback was set.
        return mCallBack == null ? null : mCallBack.getDeviceInfo();
    }

    @Override
    public int getPlayID() {
        return currPlayTrumpetTaskID;
    }

    @Override
    public void setPlayID(int playID) {
        currPlayTrumpetTaskID = playID;
    }

    @Override
    public void setPlayStatus(int status) {
        playStatus = status;
    }

    @Override
    public int getPlayStatus() {
        return playStatus;
    }

    /**
     * 关闭定时器
     */
    private void stopTimer() {
        // cancel stops future runs. Nulling the field lets the next resume create a fresh Timer,
        // since a cancelled Timer cannot be scheduled again.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    @Override
    public ImageView getPlayImg() {
        return mIvHornTaskPlay;
    }

    @Override
    public LinearLayout getPlayLayout() {
        return mPlayLayout;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag must be cleared before the task starts; otherwise the new task would cancel
        // itself on its first run.
        mIsPaused = false;
        initTimerTask();
        count++;
        // The first resume follows initData and is skipped. On a later resume, a stored
        // refreshHornTaskList flag reloads the page now shown, and the flag is then written back
        // as false.
        if (count >= 2) {
            mSharedPreferencesUtil.readSharedPreferences(getActivity());
            if (mSharedPreferencesUtil.getValue("refreshHornTaskList", false)) {
                TaskFragment taskFragment = (TaskFragment) mFragments[mTaskViewpager.getCurrentItem()];
                TaskPresenter taskPresenter = taskFragment.getPresenter();
                mPresenter.updateData(index, taskPresenter, taskFragment);
                mSharedPreferencesUtil.writeSharedPreferences(getActivity());
                mSharedPreferencesUtil.putValue("refreshHornTaskList", false);
                mSharedPreferencesUtil.commit();
            }

        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The flag also stops a run already queued on the timer thread from sending one more poll.
        // The middle page's playing id is then reset to 0.
        mIsPaused = true;
        stopTimer();
        (((TaskFragment) mFragments[1]).getPresenter()).setCurrPlayId(0);
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Each tab sets its seq and records a usage entry. For example, tab 2 sets 2018, so later
        // list replies with 2018 go to page 2.
        switch (tab.getPosition()) {
            case 0:
                seq = 2016;
                DataStatisticsUtil.writeFunctionToDB(14, 3592, mContext);
                break;
            case 1:
                seq = 2017;
                DataStatisticsUtil.writeFunctionToDB(14, 3593, mContext);
                break;
            case 2:
                seq = 2018;
                DataStatisticsUtil.writeFunctionToDB(14, 3594, mContext);
                break;
        }
        // The play bar is visible only while the middle tab's seq, 2017, is selected.
        mPlayLayout.setVisibility(seq == 2017 ? View.VISIBLE : View.GONE);
        if (!flag) {
            return;
        }
        if (mFragments != null && mTaskViewpager != null) {
            // the selected tab's page: a tapped tab's listener runs before the pager has moved
            TaskFragment taskFragment = (TaskFragment) mFragments[tab.getPosition()];
            if (taskFragment != null) {
                TaskPresenter taskPresenter = taskFragment.getPresenter();
                // Reloads the selected tab's page.
                mPresenter.updateData(tab.getPosition(), taskPresenter, taskFragment);
            }
        }

    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }
}
