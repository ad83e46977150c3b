/*
 * Shows the horn library page: a pull-to-refresh list of horns and a player bar (mode, previous,
 * play, next, detail). Every action is handed to HornLibraryPreseneter, which drives the UI back
 * through the IHornLibraryView getters and callbacks this fragment implements. Server responses
 * arrive as a local broadcast, and delayed work goes through a Handler; both are routed to the
 * presenter. The presenter's timer runs only between onResume and onPause. The receiver, the
 * handler and the presenter are all released in onDestroyView.
 */
package com.veldevel.sanlink.app.main.life.trumpet;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldevel.lib.util.Log;
import com.veldevel.lib.util.SharedPreferencesUtil;
import com.veldevel.lib.view.pullrefreshlayout.PullRefreshLayout;
import com.veldevel.lib.view.pullrefreshlayout.XRecyclerView;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseFragment;
import com.veldevel.sanlink.app.main.life.LifeConstant;
import com.veldevel.sanlink.app.main.life.trumpet.createtrumpt.name.CreateTrumpetNameActivity;
import com.veldevel.sanlink.app.main.life.trumpet.view.IHornLibraryView;
import com.veldevel.sanlink.entity.JniResponse;
import com.veldevel.sanlink.entity.UserInfo;
import com.veldevel.sanlink.util.DataStatisticsUtil;

/**
 * 小喇叭频道Fragment
 */
public class HornLibraryFragment extends BaseFragment implements View.OnClickListener, IHornLibraryView {
    private UserInfo mDeviceInfo;
    private TextView tvTaskName;
    private ImageView imgMode, imgPre, imgNext, imgPlay, imgDetail, imgNull;
    private PullRefreshLayout refreshLayout;
    private XRecyclerView hornList;
    private Button btnAddHorn;
    private LinearLayout playLayout, btnLayout;
    private RelativeLayout mNullHornListLayout;
    private TextView tvNull;
    private Context mContext;
    private HornLibraryPreseneter mPreseneter;
    private SharedPreferencesUtil mSharedPreferencesUtil;
    /**
     * Set false in onResume and true in onPause, and reported through isPaused so callers can tell
     * whether the page is in the foreground.
     */
    private boolean mIsPaused = false;

    @Override
    protected void readData(Bundle savedInstanceState) {

    }

    @Override
    protected void saveData(Bundle savedInstanceState) {

    }

    @Override
    public boolean showToast() {
        // Answers whether the fragment is currently visible, so it is false while the activity has
        // this page hidden behind the task page.
        return super.isVisible();
    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup content) {
        View root = inflater.inflate(R.layout.fragment_horn_library, content, false);
        tvTaskName = (TextView) root.findViewById(R.id.tv_horn_task_name);
        //点击事件
        imgMode = (ImageView) root.findViewById(R.id.play_mode);
        imgPre = (ImageView) root.findViewById(R.id.play_pre);
        imgPlay = (ImageView) root.findViewById(R.id.iv_horn_task_play);
        imgNext = (ImageView) root.findViewById(R.id.play_next);
        imgDetail = (ImageView) root.findViewById(R.id.curr_play_detail);

        refreshLayout = (PullRefreshLayout) root.findViewById(R.id.refresh_horn);
        hornList = (XRecyclerView) root.findViewById(R.id.horn_list);
        btnAddHorn = (Button) root.findViewById(R.id.add_new_horn);
        btnLayout = (LinearLayout) root.findViewById(R.id.ll_button);
        playLayout = (LinearLayout) root.findViewById(R.id.play_layout);

        mNullHornListLayout = (RelativeLayout) root.findViewById(R.id.horn_list_null);
        imgNull = (ImageView) root.findViewById(R.id.no_image);
        tvNull = (TextView) root.findViewById(R.id.text_null);

        // Cached for the broadcast registration, the shared-preference read and the statistics
        // calls.
        mContext = getContext();
        // The handler field is created at construction but nulled in onDestroyView. Rebuilding it
        // here keeps sendEmptyhandler, sendHandlerDelay and delayCloseDialog working when the view
        // is created again.
        if (handler == null) {
            handler = createHandler();
        }
        return root;
    }

    @Override
    protected void initListener() {
        imgMode.setOnClickListener(this);
        imgPre.setOnClickListener(this);
        imgPlay.setOnClickListener(this);
        imgNext.setOnClickListener(this);
        imgDetail.setOnClickListener(this);
        btnAddHorn.setOnClickListener(this);

        //注册监听
        refreshLayout.setOnRefreshListener(mRefreshListener);
        refreshLayout.setOnLoadListener(mLoadMoreListener);
        hornList.addOnScrollListener(mScrollerListener);
    }

    @Override
    protected void initReceiver() {
        IntentFilter filter = new IntentFilter();
        // The action is the decimal string of 26, the same string onReceive compares against, so
        // only that action is forwarded.
        filter.addAction(String.valueOf(26));
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mBroadcastReceiver, filter);
    }

    @Override
    protected void initData() {
        //刚进来的时候没有小喇叭
        setHornBackground(false);
        mPreseneter = new HornLibraryPreseneter(getContext(), this);
    }

    @Override
    public void onSuccess() {
        // Both outcomes first hide the progress dialog and stop the refresh or load-more
        // animation, then continue to the base class handling.
        onFinishRequest();
        super.onSuccess();
    }

    @Override
    public void onFailed(String errorMsg) {
        onFinishRequest();
        super.onFailed(errorMsg);
    }


    @Override
    public void onResume() {
        super.onResume();
        mIsPaused = false;
        if (mSharedPreferencesUtil == null) {
            mSharedPreferencesUtil = SharedPreferencesUtil.getInstance();
        }
        // Preferences are reloaded on every resume, so a flag written elsewhere while this page
        // was in the background is seen.
        mSharedPreferencesUtil.readSharedPreferences(mContext);
        Log.e("HornLibrary", "need update..." + mSharedPreferencesUtil.getValue("checkIfUpdate", false));
        // When checkIfUpdate is set, the list is refreshed once and the flag is written back as
        // false. Later resumes do not refresh again until something sets it true.
        if (mSharedPreferencesUtil.getValue("checkIfUpdate", false)) {
            mPreseneter.doRefresh();
            mSharedPreferencesUtil.writeSharedPreferences(getActivity());
            mSharedPreferencesUtil.putValue("checkIfUpdate", false);
            mSharedPreferencesUtil.commit();
        }
        // 启动定时器
        mPreseneter.startTimer();
    }

    @Override
    public void onPause() {
        super.onPause();
        mIsPaused = true;
        // 停止定时器
        if (mPreseneter != null) {
            mPreseneter.stopTimer();
        }
    }

    @Override
    public boolean isPaused() {
        return mIsPaused;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes the registration made in initReceiver.
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mBroadcastReceiver);
        // Drops pending messages and runnables, including a dismissDialog posted by
        // delayCloseDialog, so none of them runs against the destroyed view. Nulling the field
        // makes initView build a fresh handler.
        handler.removeCallbacksAndMessages(null);
        handler = null;
        if (mPreseneter != null) {
            mPreseneter.close();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Each of the four player buttons shows the progress dialog before handing the action
            // to the presenter, then records a statistics entry with its own fixed code.
            case R.id.play_pre:
                openDialog();
                mPreseneter.doPrevious();
                DataStatisticsUtil.writeFunctionToDB(13, 3337, mContext);
                break;
            case R.id.play_next:
                openDialog();
                mPreseneter.doNext();
                DataStatisticsUtil.writeFunctionToDB(13, 3338, mContext);
                break;
            case R.id.play_mode:
                openDialog();
                mPreseneter.changeMode();
                DataStatisticsUtil.writeFunctionToDB(13, 3339, mContext);
                break;
            case R.id.iv_horn_task_play:
                openDialog();
                mPreseneter.doPlay();
                DataStatisticsUtil.writeFunctionToDB(13, 3336, mContext);
                break;
            // Unlike the player buttons, the detail action opens no progress dialog.
            case R.id.curr_play_detail:
                mPreseneter.doPlayDetail();
                DataStatisticsUtil.writeFunctionToDB(13, 3340, mContext);
                break;
            case R.id.add_new_horn:
                // When CURRENT_UID is -1, the no_device message is shown and the method returns
                // without opening the create screen or logging anything.
                if (LifeConstant.CURRENT_UID == -1) {
                    showToast(getString(R.string.no_device));
                    return;
                }
                CreateTrumpetNameActivity.startActivity(getActivity());
                break;
            default:
                break;
        }
    }

    @Override
    public void setHornBackground(boolean isHasHorn) {
        // Without device info the call is ignored entirely, including the branch that hides the
        // empty layout.
        if (mDeviceInfo == null) return;
        if (!isHasHorn) {
            //没有小喇叭
            String type = mDeviceInfo.getType();
            int id = R.mipmap.a_no_horn;
            // The artwork depends on the device type suffix. For example, "x_be" ends with "_be"
            // and gets b_no_horn, while "x_a", an empty type or a null type keeps a_no_horn.
            if (!TextUtils.isEmpty(type) && (type.endsWith("_b") || type.endsWith("_be")
                || type.endsWith("_d") || type.endsWith("_de"))) {
                id = R.mipmap.b_no_horn;
            }
            mNullHornListLayout.setVisibility(View.VISIBLE);
            imgNull.setImageResource(id);
            tvNull.setText(R.string.no_horn);
        } else {//有小喇叭
            mNullHornListLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void setUserInfo(UserInfo deviceInfo) {
        this.mDeviceInfo = deviceInfo;
    }

    @Override
    public XRecyclerView getHornList() {
        return hornList;
    }

    @Override
    public void openDialog() {
        showDialog();
    }

    @Override
    public void closeDialog() {
        dismissDialog();
    }

    @Override
    public void onFinishRequest() {
        dismissDialog();
        refreshLayout.stopRefreshAndLoad();
    }

    @Override
    public LinearLayout getBtnLayout() {
        return btnLayout;
    }

    @Override
    public LinearLayout getPlayLayout() {
        return playLayout;
    }

    @Override
    public TextView getTaskName() {
        return tvTaskName;
    }

    @Override
    public Activity getHornActivity() {
        return getActivity();
    }

    @Override
    public PullRefreshLayout getRefreshLayout() {
        return refreshLayout;
    }

    @Override
    public ImageView getPlayMode() {
        return imgMode;
    }

    @Override
    public ImageView getPlayNext() {
        return imgNext;
    }

    @Override
    public ImageView getPlayPre() {
        return imgPre;
    }

    @Override
    public ImageView getPlayDetail() {
        return imgDetail;
    }

    @Override
    public ImageView getPlayImg() {
        return imgPlay;
    }

    @Override
    public void sendEmptyhandler(int what, int delay) {
        // The empty message reaches the presenter's handlMsg after delay milliseconds, through the
        // handler built in createHandler.
        handler.sendEmptyMessageDelayed(what, delay);
    }

    @Override
    public void sendHandlerDelay(Message msg) {
        // Queued messages with the same what are removed first, so repeated calls collapse into
        // one. For two calls 200 ms apart, only the second message is delivered, 500 ms after it
        // was sent.
        handler.removeMessages(msg.what);
        handler.sendMessageDelayed(msg, 500);
    }

    @Override
    public void setPlayerElementEnable(boolean enable) {
        // Only mode, previous, next and detail are toggled; the play button keeps its current
        // state.
        imgMode.setEnabled(enable);
        imgPre.setEnabled(enable);
        imgNext.setEnabled(enable);
        imgDetail.setEnabled(enable);
    }

    @Override
    public void delayCloseDialog(int delay) {
        // Posted on the handler, so removeCallbacksAndMessages in onDestroyView cancels it if the
        // view goes away first.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissDialog();
            }
        }, delay);
    }

    @Override
    public ImageView getNullImg() {
        return imgNull;
    }

    @Override
    public TextView getNullTv() {
        return tvNull;
    }

    /**
     * 监听下拉刷新
     */
    private PullRefreshLayout.OnRefreshListener mRefreshListener = new PullRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Pull-down reloads the list through the presenter. onSuccess and onFailed both call
            // onFinishRequest, which stops the animation.
            mPreseneter.doRefresh();
        }
    };

    /**
     * 监听上拉加载
     */
    private PullRefreshLayout.OnLoadListener mLoadMoreListener = new PullRefreshLayout.OnLoadListener() {
        @Override
        public void onLoad() {
            // Pull-up asks the presenter for the next batch; the animation is stopped the same way
            // as for a refresh.
            mPreseneter.doLoadMore();
        }
    };

    /**
     * 监听列表滚动
     */
    private RecyclerView.OnScrollListener mScrollerListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }
    };

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The extra is read before the action check and passed on as is. It is null when the
            // intent carries no "response" extra.
            JniResponse resp = intent.getParcelableExtra("response");
            if (String.valueOf(26).equals(action)) {
                mPreseneter.handleResponse(resp);
            }
        }
    };

    /**
     * Built without an explicit Looper, so it is bound to the thread that creates it.
     */
    private Handler handler = createHandler();

    private Handler createHandler() {
        // Every message, whatever its what, is forwarded to the presenter's handlMsg.
        return new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                mPreseneter.handlMsg(msg);
            }
        };
    }

}
