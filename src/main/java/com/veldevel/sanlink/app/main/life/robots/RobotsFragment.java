/*
 * Shows the user's robots in a pull-to-refresh list and acts as the view for RobotsPresenter,
 * which does the queries and calls back into setRobotList, updateBatteryView, setRobotOnLine and
 * goPosition. Local broadcasts either pass their response to a presenter handler or call updateUI,
 * which posts a delayed reload through the handler. Tapping a robot card selects it and broadcasts
 * a cover state. A cover broadcast scrolls back to the selected robot. Tapping the item resizes
 * the card, and when that animation ends the selection is cleared and the list is queried again.
 * mPresenter is only created in initData, and the handler and listeners all dereference it.
 */
package com.veldevel.sanlink.app.main.life.robots;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.veldevel.lib.util.AndroidUtil;
import com.veldevel.lib.util.Log;
import com.veldevel.lib.view.pullrefreshlayout.PullRefreshLayout;
import com.veldevel.lib.view.pullrefreshlayout.XRecyclerView;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseAdapter;
import com.veldevel.sanlink.app.base.BaseFragment;
import com.veldevel.sanlink.app.main.life.LifeConstant;
import com.veldevel.sanlink.entity.JniResponse;
import com.veldevel.sanlink.manager.BroadcastManager;
import com.veldevel.sanlink.manager.DataManager;
import com.veldevel.sanlink.view.MyCardView;

import java.util.ArrayList;
import java.util.List;

/**
 * 机器人
 */
public class RobotsFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, IRobotsView, RobotAdapter.OnLastItemAnimationEndListener {
    private boolean isempty = true;
    private XRecyclerView mRecyclerView;
    private RobotAdapter mRobotAdapter;
    private PullRefreshLayout mRefreshLayout;
    private RobotsPresenter mPresenter;
    Animation animation;
    private Bitmap bitmap;
    private LinearLayout tip_layout;
    /**
     * What 2 is the reload posted by updateUI. What 14 is posted when the card resize animation
     * ends. The no-argument Handler uses the Looper of the thread that constructs the fragment, so
     * handleMessage runs on that thread.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 2:
                    mPresenter.onLoad();
                    break;
                case 14:
                    // The adapter gets a null robot before the full requery, so the card selected
                    // by the last tap is not kept across the reload.
                    mRobotAdapter.setRobotInfo(null, true);
                    mPresenter.queryRobots(null);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void readData(Bundle readData) {

    }

    @Override
    protected void saveData(Bundle saveData) {

    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container) {
        // attachToRoot is false because the fragment attaches the returned view to the container
        // itself.
        View inflate = inflater.inflate(R.layout.fragment_robots, container, false);
        mRefreshLayout = (PullRefreshLayout) inflate.findViewById(R.id.session_refresh_layout);
        mRecyclerView = (XRecyclerView) inflate.findViewById(R.id.session_refresh_rv);
        tip_layout = (LinearLayout) inflate.findViewById(R.id.tip_layout);
        return inflate;
    }

    @Override
    protected void initListener() {
        mRefreshLayout.setOnRefreshListener(mRefreshListener);
        // The load gesture only asks the presenter for online and offline status; the list itself
        // is reloaded only by the refresh gesture.
        mRefreshLayout.setOnLoadListener(new PullRefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                //查询在线离线
                mPresenter.loadRobotStatus();
            }
        });
    }

    @Override
    public void stopRefresh() {
        // The presenter may call this before initView has set the field, so a null layout is
        // skipped rather than dereferenced.
        if (mRefreshLayout != null) {
            mRefreshLayout.stopRefreshAndLoad();
        }
    }

    private PullRefreshLayout.OnRefreshListener mRefreshListener = new PullRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // The refresh starts a company query and a direct reload. When the company answer
            // arrives as a broadcast, updateUI schedules a second reload 500 ms later.
            isempty = false;
            DataManager.getInstance(getContext()).queryCompany(AndroidUtil.getSEQ());
            mPresenter.onLoad();
        }

    };

    @Override
    protected void initReceiver() {
        // Some actions are named strings and others are numbers turned into strings with
        // String.valueOf. onReceive compares against the same String.valueOf form, so the two
        // lists must stay in step.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.qhcloud.qlink.send.taobao");
        intentFilter.addAction("com.qhcloud.qlink.login.response");
        intentFilter.addAction(String.valueOf(174));
        intentFilter.addAction(String.valueOf(26));
        intentFilter.addAction("com.qhcloud.user.update");
        intentFilter.addAction("com.qhcloud.qlink.friend.update");
        intentFilter.addAction("com.veldevel.relogin_update");
        intentFilter.addAction("com.veldevel.life.protet.info");
        intentFilter.addAction(String.valueOf(52));
        intentFilter.addAction(String.valueOf(182));

        intentFilter.addAction(String.valueOf(183));
        intentFilter.addAction("com.qhcloud.qlink.get.friend.response");
        intentFilter.addAction("com.qhcloud.dabao.get.company");
        intentFilter.addAction("com.qhcloud.lib.app.logout");
        intentFilter.addAction("com.qhcloud.qlink.cover");
        intentFilter.addAction(String.valueOf(155));

        // Registration is with LocalBroadcastManager, so only broadcasts sent inside this process
        // arrive. onDestroy removes the receiver again.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mLocalMainReceiver, intentFilter);

    }

    private BroadcastReceiver mLocalMainReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The response extra is read for every action but is only passed on in the numeric
            // branches. For the named actions it may be null and is ignored.
            JniResponse response = intent.getParcelableExtra("response");
            if ("com.qhcloud.qlink.send.taobao".equals(action)) {
                String stringExtra = intent.getStringExtra("url");
                if (!TextUtils.isEmpty(stringExtra)) {

                }
            } else if (String.valueOf(174).equals(action)) {

                mPresenter.queryPermissionResponse(response);
            } else if (String.valueOf(26).equals(action)) {
                mPresenter.handlerResponse(response);

            } else if ("com.qhcloud.dabao.get.company".equals(action)) {
                // These branches go through updateUI instead of calling the presenter directly, so
                // a burst of broadcasts collapses into one reload.
                updateUI();
            } else if ("com.qhcloud.qlink.friend.update".equals(action)
                    || "com.qhcloud.user.update".equals(action)
                    || "com.qhcloud.qlink.get.friend.response".equals(action)) {
                updateUI();
            } else if ("com.qhcloud.qlink.login.response".equals(action)) {
                // The default of -1 means a broadcast without a result extra is not taken as
                // success; only 0 triggers a reload.
                int type = intent.getIntExtra("result", -1);
                if (type == 0) {
                    updateUI();
                }

            } else if (String.valueOf(183).equals(action)) {
                mPresenter.handlerOnLineResponse(response);

            } else if ("com.qhcloud.lib.app.logout".equals(action)) {
                // An empty list keeps the adapter but replaces its items, which also makes the
                // empty-list tip visible.
                setRobotList(new ArrayList<RobotItemInfo>());
            } else if (String.valueOf(155).equals(action)) {

                updateUI();
            } else if ("com.qhcloud.qlink.cover".equals(action)) {
                // Only a true cover flag with a selected robot scrolls the list back to that
                // robot's position.
                boolean isCover = intent.getBooleanExtra("isCover", false);
                if (mRobotAdapter != null && isCover) {
                    RobotInfo robotInfo = mRobotAdapter.getRobotInfo();
                    if (robotInfo != null) {
                        goPosition(robotInfo.getPosition());
                    }
                }
            }


        }
    };
    /**
     * These hold the size of the card last tapped in the default click branch. The item click
     * passes them to ViewSizeChangeAnimation, so before any such tap they are 0.
     */
    private int mWidth = 0, mHeight = 0;
    private BaseAdapter.OnClickListener mOnClickListener = new BaseAdapter.OnClickListener() {
            @Override
            public void onClick(View v) {
                Object object = v.getTag();
                if (object instanceof RobotInfo) {
                    RobotInfo robotInfo = (RobotInfo) object;
                    switch (v.getId()) {
                        case R.id.right_robot_control_btn:
                        // Both control buttons record the robot's uid and company in the static
                        // LifeConstant fields before the presenter saves the robot, sets its admin
                        // flag and queries permission. The later presenter steps rely on these
                        // static fields.
                        case R.id.robot_control_btn: {
                            LifeConstant.CURRENT_UID = robotInfo.getRobot().getRobotUid();
                            LifeConstant.CURRENT_COMPANY = robotInfo.getRobot().getCompanyId();
                            //查询是否可以观看看护
                            mPresenter.saveCurrentRobot(LifeConstant.CURRENT_UID);
                            mPresenter.setAdmin(robotInfo.getPermission());
                            mPresenter.queryPermission();
                            break;
                        }
                        // Any other tagged view selects the robot. The item count is read before
                        // setRobotInfo so the last-position check below uses the list as it stood
                        // at the tap.
                        default: {
                            mHeight = v.getHeight();
                            mWidth = v.getWidth();
                            robotInfo.setStart(true);
                            int count = mRobotAdapter.getCount();
                            mRobotAdapter.setRobotInfo(robotInfo, true);
                            mPresenter.selectRobot(robotInfo);
                            if (v instanceof MyCardView) {
                                // The cover flag starts as the card's own flag. It becomes true if
                                // the last animated card was covered, if the adapter's current
                                // card is covered, or if the robot is the last item. For example,
                                // with a count of 3 and position 2 it is always true.
                                boolean isCover = ((MyCardView) v).isCover();
                                if (!isCover && RobotsFragment.this.isCover) {
                                    isCover = RobotsFragment.this.isCover;
                                }
                                MyCardView currentCardView = null;
                                if ((currentCardView=mRobotAdapter.getCurrentCardView())!=null){
                                    if (currentCardView.isCover()){
                                        isCover=true;
                                    }
                                }
                                if (robotInfo.getPosition() == count-1){
                                    isCover = true;
                                }
                                // The cover broadcast sent here comes back through
                                // mLocalMainReceiver, where a true value scrolls to the selected
                                // robot.
                                BroadcastManager.sendCardViewState(getContext(), isCover);
                            }
                            break;
                        }
                    }
                }
            }
        };
    private BaseAdapter.OnItemClickListener<RobotItemInfo> mItemClickListener = new BaseAdapter.OnItemClickListener<RobotItemInfo>() {
        @Override
        public void onItemClick(View v, int position, RobotItemInfo bean) {
            RobotInfo robotInfo = mRobotAdapter.getRobotInfo();
            if (robotInfo == null) {
                return;
            }
            // With one robot or fewer there is nothing to resize against, so the click is dropped.
            if (mRobotAdapter.getCount()<=1){
                return;
            }
            CardView cardView = (CardView) v.findViewById(R.id.cardView);
            // The animation is built on each click, with the tapped card view and the
            // mHeight/mWidth of that moment.
            if (cardView!=null) {
                animation = new ViewSizeChangeAnimation(cardView, mHeight, mWidth);
                animation.setDuration(200);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Posting what 14 rather than acting here puts the clear and requery on
                        // the handler's thread after the animation callback has returned.
                        handler.sendEmptyMessage(14);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }
            // The card fills the width with wrapped height and is pinned to the left or right edge
            // according to the selected robot's side.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(robotInfo.isLeft() ? RelativeLayout.ALIGN_PARENT_LEFT : RelativeLayout.ALIGN_PARENT_RIGHT);
            if (cardView != null) {
                cardView.setLayoutParams(params);
                cardView.startAnimation(animation);
            }
        }
    };

    @Override
    protected void initData() {
        setTitleText(getString(R.string.mall));
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(layoutManager);
        mPresenter = new RobotsPresenter(getContext(), this);
        // The first query passes null. Later reloads go through the presenter's onLoad.
        mPresenter.queryRobots(null);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            System.gc();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void updateUI() {
        // The message is obtained before removeMessages(2), so only messages already queued are
        // dropped. Calls at 0 ms and 200 ms lead to a single reload at about 700 ms.
        Message message = handler.obtainMessage();
        message.what = 2;
        handler.removeMessages(2);
        handler.sendMessageDelayed(message, 500);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver((mLocalMainReceiver));


    }

    @Override
    public void showLoadding() {
        super.showDialog();
    }

    @Override
    public void hideLoadding() {
        super.dismissDialog();
    }

    @Override
    public void setRobotList(List<RobotItemInfo> robotList) {
        // The adapter is created and wired to its listeners only once, under the fragment's lock.
        // Later calls only swap or keep its list.
        synchronized (this) {
            if (mRobotAdapter == null) {
                mRobotAdapter = new RobotAdapter(getContext(), robotList);
                mRecyclerView.setAdapter(mRobotAdapter);
                mRobotAdapter.setOnItemClickListener(mItemClickListener);
                mRobotAdapter.setOnClickListener(mOnClickListener);
                mRobotAdapter.setListener(this);
                mRobotAdapter.setOnLastItemAnimationEndListener(this);
            }
            Log.i(getClass().getCanonicalName(), "update robot adapter");
            // setList runs only when the new list and the adapter's list differ in their items. On
            // first creation the adapter already holds robotList, so nothing is replaced.
            if (!robotList.containsAll(mRobotAdapter.getList())
                    || !mRobotAdapter.getList().containsAll(robotList)) {
                mRobotAdapter.setList(robotList);
            }
            stopRefresh();
            //更新
            if (robotList.size() == 1) {
                List<RobotInfo> robotInfoList = robotList.get(0).getRobotInfoList();
                if (robotInfoList != null && robotInfoList.size() > 0) {
                    RobotInfo robotInfo = robotInfoList.get(0);
                    if (robotInfo != null) {
                        mRobotAdapter.setRobotInfo(robotInfo, false);
                    }
                }
            }
        }
        // The tip is shown only when the list is empty. It is set outside the lock, after the
        // adapter update.
        tip_layout.setVisibility(robotList.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setRobotInfo(RobotItemInfo info) {

    }

    private Bitmap loadBitmapFromView(View v) {
        int w = v.getWidth();
        int h = v.getHeight();

        // Bitmap.createBitmap throws IllegalArgumentException when the view has not been measured
        // and its width or height is 0. The white fill gives the image an opaque background.
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmp);
        c.drawColor(Color.WHITE);
/** 如果不设置canvas画布为白色，则生成透明 */

        v.layout(0, 0, w, h);
        v.draw(c);

        return bmp;
    }


    @Override
    public void goPosition(int position) {
        // findViewHolderForAdapterPosition returns null for positions that are not laid out.
        // Off-screen or hidden positions therefore cause no scroll, and only a shown
        // SingleViewHolder does.
        RecyclerView.ViewHolder viewHolder = mRecyclerView.findViewHolderForAdapterPosition(position);
        if (viewHolder instanceof RobotAdapter.SingleViewHolder) {
            RobotAdapter.SingleViewHolder singleViewHolder = (RobotAdapter.SingleViewHolder) viewHolder;
            if (singleViewHolder.rootView.isShown()) {
                mRecyclerView.scrollToPosition(position);
            }
        }
    }

    @Override
    public void updateBatteryView(int uid, int eletricity) {
        // A reported charge of 0 is stored as 100. setRobotOnLine writes 0 through the adapter
        // directly for an offline robot, so that path keeps a true 0.
        if (eletricity == 0) {
            eletricity = 100;
        }
        // The list is redrawn only when the adapter reports that some robot's value changed.
        boolean isUpdate = mRobotAdapter.updateRobotInfo(uid, eletricity);
        if (isUpdate) {
            mRobotAdapter.notifyDataSetChanged();
        }

        // The selected robot is kept in step separately and marked online, since a battery report
        // for it has just arrived.
        RobotInfo robotInfo = mRobotAdapter.getRobotInfo();
        if (robotInfo != null && robotInfo.getRobot().getRobotUid() == uid) {
            robotInfo.setElectricity(eletricity);
            robotInfo.setOnline(true);
        }

    }

    @Override
    public void setRobotOnLine(int uid, boolean isOnline) {
        // The online flag is also set on the adapter and an offline robot's charge is zeroed, both
        // only when the adapter reports a change.
        boolean isUpdate = mRobotAdapter.updateRobotInfoOnline(uid, isOnline);
        if (isUpdate) {
            mRobotAdapter.setOnline(uid, isOnline);
            if (!isOnline) {
                Log.i(TAG, "uid:" + uid + " online:" + isOnline);
                mRobotAdapter.updateRobotInfo(uid, 0);
            }
            mRobotAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public RobotAdapter getAdapter() {
        return mRobotAdapter;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        mPresenter.onItemClick(view);
    }

    @Override
    public void onAnimationEnd() {
        mPresenter.getDeviceNowStatus();
        if (view instanceof MyCardView) {
            isCover = ((MyCardView) view).isCover();
        }
    }

    /**
     * isCover is written only in onAnimationEnd. view is the target last passed to startView and
     * stays null until the adapter calls it.
     */
    boolean isCover = false;
    View view;

    @Override
    public void startView(View target) {
        view = target;
    }

}
