/*
 * Lists nearby entries with pull-to-refresh and lets the user open a chat, send a friend request
 * or delete an entry. Loading asks for location permission on Android 6.0 and later. The outcome
 * goes through MPermissions and NearActivity$$PermissionProxy and ends in the presenter's
 * onRefresh with true or false. Responses arrive as local broadcasts, which the receiver maps to
 * NearPresenter methods; the presenter answers through setAdapter, notifyData, onSuccess and
 * onFailed. An empty list or a failure swaps the list for a tip layout that restarts a refresh
 * when tapped.
 */
package com.veldevel.sanlink.app.main.message.chat.near;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.veldevel.lib.util.Log;
import com.veldevel.lib.view.pullrefreshlayout.PullRefreshLayout;
import com.veldevel.lib.view.pullrefreshlayout.XRecyclerView;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseActivity;
import com.veldevel.sanlink.app.base.BaseAdapter;
import com.veldevel.sanlink.app.main.message.chat.ChatActivity;
import com.veldevel.sanlink.entity.JniResponse;
import com.veldevel.sanlink.entity.Near;
import com.veldevel.sanlink.entity.UserInfo;
import com.veldevel.sanlink.manager.RecyclerViewDivider;
import com.veldevel.sanlink.manager.view.more.MoreManager;
import com.zhy.m.permission.MPermissions;
import com.zhy.m.permission.PermissionDenied;
import com.zhy.m.permission.PermissionGrant;

import java.util.ArrayList;
import java.util.List;

/**
 * 附近资料界面
 *
 */
public class NearActivity extends BaseActivity implements View.OnClickListener, INearView {

    private PullRefreshLayout mRefreshLayout;
    private XRecyclerView mRecyclerView;
    private static final String TAG = "NearActivity";
    private NearAdapter mAdapter;
    private NearPresenter mPresenter;
    /**
     * Must match the case 100 in NearActivity$$PermissionProxy, which routes results for this code
     * to requestGPSSuccess and requestGPSFailed.
     */
    private static final int PERMISSION_REQUEST_GPS = 100;
    private MoreManager<Near> mMoreManager;

    /**
     * 启动附近界面
     */
    public static void startActivity(Context context, int roomId, int roomType) {
        context.startActivity(getNewIntent(context, roomId, roomType));
    }

    /**
     * 获取Intent
     */
    public static Intent getNewIntent(Context context, int roomId, int roomType) {
        Intent intent = new Intent(context, NearActivity.class);
        intent.putExtra("room_id", roomId);
        intent.putExtra("room_type", roomType);
        return intent;
    }

    private PullRefreshLayout.OnRefreshListener mRefreshListener = new PullRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // A pull sends the nearby-list query first and then requests permission. The
            // permission outcome calls mPresenter.onRefresh, so one pull leads to both presenter
            // calls.
            mPresenter.queryNearbyListRequest();
            // Below Android 6.0, location permissions are granted at install time, so the success
            // path is taken directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // 定位权限在6.0才需要动态获取
                MPermissions.requestPermissions(NearActivity.this, PERMISSION_REQUEST_GPS, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
            } else {
                requestGPSSuccess();
            }
        }
    };

    private BaseAdapter.OnItemClickListener<Near> mItemClickListener = new BaseAdapter.OnItemClickListener<Near>() {
        @Override
        public void onItemClick(View view, int position, Near near) {
            if (near == null) {
                return;
            }
            Log.i(TAG, "ServiceState=" + near.getServiceState());
            ChatActivity.startActivity(NearActivity.this, near.getUserInfo(), 7);
        }
    };

    private NearAdapter.OnAddBeFriendListener mAddBeFriendListener = new NearAdapter.OnAddBeFriendListener() {
        @Override
        public void onAdd(View view, int position, UserInfo userInfo) {
            mPresenter.addBeFriendRequest(position, userInfo);
        }
    };

    private BaseAdapter.OnLongItemClickListener<Near> mLongItemClickListener = new BaseAdapter.OnLongItemClickListener<Near>() {
        @Override
        public boolean onLongItemClick(View view, int position, Near near) {
            // showPop gets 4 and the row position; onDelete below treats its type argument as the
            // adapter position of the removed row.
            mMoreManager.showPop(mBaseView, view, 4, position, near);
            return true;
        }
    };

    private MoreManager.OnMoreClickListener<Near> mMoreClickListener = new MoreManager.OnMoreClickListener<Near>() {
        @Override
        public void onCopy(int type, Near near) {

        }

        @Override
        public void onRelay(int type, Near near) {

        }

        @Override
        public void onDelete(int type, Near near) {
            if (near == null) {
                return;
            }
            // The presenter's delete runs before the local list is touched, and it still runs when
            // that list is null or empty.
            mPresenter.delete(near.getUid());
            List<Near> list = mAdapter.getList();
            if (list == null || list.isEmpty()) return;
            // List.remove(Object) drops the first element equal to near.
            list.remove(near);
            mAdapter.notifyItemRemoved(type);
            // 后面的会错位，刷新
            if (mAdapter.getItemCount() > type) {
                mAdapter.notifyItemRangeChanged(type, mAdapter.getItemCount() - type);
            }
        }

        @Override
        public void onMute(int type, Near t) {

        }

        @Override
        public void onCancelMute(int type, Near t) {

        }
    };

    @Override
    protected void initView() {
        setContentView(R.layout.activity_near);
        mRefreshLayout = (PullRefreshLayout) findViewById(R.id.near_refresh_layout);
        mRecyclerView = (XRecyclerView) findViewById(R.id.near_refresh_rv);
    }

    @Override
    protected void initListener() {
        mRefreshLayout.setOnRefreshListener(mRefreshListener);
        mTipLayout.setOnClickListener(this);
    }

    @Override
    protected void initReceiver() {
        IntentFilter filter = new IntentFilter();
        // The two numeric actions are the decimal strings of 122 and 117, and onReceive compares
        // against the same strings.
        filter.addAction(String.valueOf(122));
        filter.addAction(String.valueOf(117));
        filter.addAction("com.qhcloud.qlink.get.user.info.response");
        filter.addAction("com.qhcloud.qlink.add.be.friend.response");
        filter.addAction("com.qhcloud.qlink.chat.update");
        filter.addAction("com.qhcloud.qlink.notice.update");
        LocalBroadcastManager.getInstance(this).registerReceiver(mNearReceiver, filter);
    }

    @Override
    protected void initData(Bundle bundle) {
        setTitleText(R.string.session_nearby);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(manager);
        mRecyclerView.addItemDecoration(new RecyclerViewDivider(this, LinearLayoutManager.VERTICAL));
        mRecyclerView.setLoad(false);
        // The presenter has to exist before the permission request below, because either outcome
        // calls mPresenter.onRefresh.
        mPresenter = new NearPresenter(this, this);
        mMoreManager = new MoreManager<Near>(this);
        mMoreManager.setOnMoreClickListener(mMoreClickListener);
        Log.i(TAG, "initData,请求权限");

        // The first load goes through the same permission step as a pull, but without the
        // nearby-list query.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 定位权限在6.0才需要动态获取
            MPermissions.requestPermissions(this, PERMISSION_REQUEST_GPS, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        } else {
            requestGPSSuccess();
        }
    }

    @PermissionGrant(PERMISSION_REQUEST_GPS)
    public void requestGPSSuccess() {
        Log.i(TAG, "requestGPSSuccess");
        mPresenter.onRefresh(true);
    }

    @PermissionDenied(PERMISSION_REQUEST_GPS)
    public void requestGPSFailed() {
        Log.i(TAG, "requestGPSFailed");
        mPresenter.onRefresh(false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // MPermissions dispatches the result to the annotated methods through
        // NearActivity$$PermissionProxy.
        MPermissions.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private BroadcastReceiver mNearReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The "response" parcel is read for every action but used only by the two numeric
            // actions, which must carry it. If it is missing, jniResponse is null and calling its
            // getters throws a NullPointerException.
            JniResponse jniResponse = intent.getParcelableExtra("response");
            if (String.valueOf(122).equals(action)) {
                mPresenter.updateGPSInfoResponse(jniResponse.getResult(), jniResponse.getObj(), jniResponse.getSeq());
            } else if (String.valueOf(117).equals(action)) {
                mPresenter.queryNearbyListResponse(jniResponse.getResult(), jniResponse.getObj(), jniResponse.getSeq());
            } else if ("com.qhcloud.qlink.get.user.info.response".equals(action)) {
                // Missing extras default to result -1 and seq 0 here, while the friend response
                // below defaults seq to -1.
                int result = intent.getIntExtra("result", -1);
                ArrayList list = intent.getParcelableArrayListExtra("list");
                long seq = intent.getLongExtra("seq", 0);
                mPresenter.getUserInfoResponse(result, list, seq);
            } else if ("com.qhcloud.qlink.add.be.friend.response".equals(action)) {
                int result = intent.getIntExtra("result", -1);
                long seq = intent.getLongExtra("seq", -1);
                mPresenter.addBeFriendResponse(result, seq);
            } else if ("com.qhcloud.qlink.chat.update".equals(action) || "com.qhcloud.qlink.notice.update".equals(action)) {
                // Chat updates and notice updates both lead to the same warpChatData call.
                mPresenter.warpChatData();
            }
        }
    };

    @Override
    public void setAdapter(List<Near> list) {
        // Every delivery of data ends the refresh or load animation, whether or not the list is
        // empty.
        mRefreshLayout.stopRefreshAndLoad();
        // The adapter and its three listeners are created on the first call only; later calls just
        // replace the list.
        if (mAdapter == null) {
            mAdapter = new NearAdapter(this, list);
            mAdapter.setOnItemClickListener(mItemClickListener);
            mAdapter.setOnLongItemClickListener(mLongItemClickListener);
            mAdapter.setOnAddBeFriendListener(mAddBeFriendListener);
            mRecyclerView.setAdapter(mAdapter);
        } else {
            mAdapter.setList(list);
        }

        // A null or empty list hides the list and shows the tip layout, whose click calls
        // postRefresh(false) in onClick.
        if (list == null || list.isEmpty()) {
            mRefreshLayout.setVisibility(View.GONE);
            mTipLayout.setVisibility(View.VISIBLE);
        } else {
            mRefreshLayout.setVisibility(View.VISIBLE);
            mTipLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void notifyData() {
        // notifyData does nothing before the first setAdapter call, since no adapter exists yet.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void notifyData(int position) {
        if (mAdapter != null) {
            mAdapter.notifyItemChanged(position);
        }
    }

    @Override
    protected void saveData(Bundle bundle) {

    }

    @Override
    protected void onStop() {
        super.onStop();
        // The presenter is told to stop after the activity's own onStop has run.
        mPresenter.onStop();
    }

    @Override
    public void onFailed(String error) {
        // Both failure variants stop the refresh and replace the list with the tip layout,
        // whatever was shown before.
        super.onFailed(error);
        mRefreshLayout.stopRefreshAndLoad();
        mRefreshLayout.setVisibility(View.GONE);
        mTipLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onFailed(int error) {
        super.onFailed(error);
        mRefreshLayout.stopRefreshAndLoad();
        mRefreshLayout.setVisibility(View.GONE);
        mTipLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSuccess() {
        super.onSuccess();
        // Success only stops the refresh animation; visibility stays as setAdapter left it.
        mRefreshLayout.stopRefreshAndLoad();
    }

    @Override
    protected void onDestroy() {
        mPresenter.close();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mNearReceiver);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tip_layout:
                // The tip layout is the retry control shown for empty or failed results, and
                // tapping it starts a refresh on the refresh layout.
                mRefreshLayout.postRefresh(false);
                break;
            default:
                break;
        }
    }
}
