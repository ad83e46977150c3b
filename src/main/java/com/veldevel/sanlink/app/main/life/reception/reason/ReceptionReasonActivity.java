/*
 * Shows a list of reception reasons for a ReceptionChat and sends the user's choice. The screen
 * either accepts the chat to a chosen entry or refuses it, depending on the isRefuse extra. The
 * Intent extras set by startActivity are read in initData, which creates the presenter and fires
 * the initial requests. Responses come back as local broadcasts, and the receiver hands them to
 * the presenter. The presenter drives the screen through the IReceptionReasonView methods, such as
 * setAdapter, openDialog and closeDialog. Picking a row asks for confirmation, marks the chat as
 * waiting, and then issues the accept, wait or refuse request.
 */
package com.veldevel.sanlink.app.main.life.reception.reason;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageView;

import com.veldevel.lib.view.pullrefreshlayout.PullRefreshLayout;
import com.veldevel.lib.view.pullrefreshlayout.XRecyclerView;
import com.veldevel.net.ReceptionMap;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseActivity;
import com.veldevel.sanlink.app.dialog.CustomDialogFragment;
import com.veldevel.sanlink.entity.JniResponse;
import com.veldevel.sanlink.entity.chat.ReceptionChat;

import java.util.List;
import java.util.Locale;

public class ReceptionReasonActivity extends BaseActivity implements View.OnClickListener,IReceptionReasonView,ReceptionReasonAdapter.onItemClickListener {

    private ImageView mCloseBtn;
    XRecyclerView mReason;
    PullRefreshLayout mReceptionReasonRefreshLayout;
    private ReceptionReasonAdapter mAdapter;

    private ReceptionReasonPresenter mPresenter;

    private ReceptionChat chat;
    private int devUid=-1;
    private boolean isRefuse = false;
    /**
     * Routes broadcasts by action. The two numeric actions pass result, object and sequence to the
     * matching presenter callback, but only when a "response" parcel is present. The finish action
     * closes the screen whatever its extras.
     */
    private BroadcastReceiver mReceptionReasonReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            JniResponse jniResponse = intent.getParcelableExtra("response");
            //职位描述
            if (String.valueOf(26).equals(action) && jniResponse != null) {
                mPresenter.MapListReceptionResponse(jniResponse.getResult(), jniResponse.getObj(),jniResponse.getSeq());
            }else if(String.valueOf(111).equals(action) && jniResponse != null){
                mPresenter.getReceptionReplyResponse(jniResponse.getResult(), jniResponse.getObj(),jniResponse.getSeq());
            }else if(String.valueOf("com.qhcloud.chat.reception.finish").equals(action)){
                finish();
            }
        }
    };

    /**
     * @param devuid  设备编号
     * @param chat chat实体类
     */
    public static void startActivity(Context context, Boolean isRefuse, int devuid, ReceptionChat chat) {
        Intent intent = new Intent(context, ReceptionReasonActivity.class);
        intent.putExtra("isRefuse", isRefuse);//判断是接待到哪个坐席还是拒绝
        intent.putExtra("devuid", devuid);
        intent.putExtra("chat", chat);//拒绝或接待到对应的chat
        context.startActivity(intent);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_reception_reason);
        mReason = (XRecyclerView) findViewById(R.id.reason_recycler);
        mCloseBtn=(ImageView) findViewById(R.id.close_btn);
        mReceptionReasonRefreshLayout=(PullRefreshLayout) findViewById(R.id.reception_reason_refresh_layout);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

        Intent intent = getIntent();
        // A missing isRefuse extra falls back to reception mode, and a missing devuid falls back
        // to -1, the same value the field starts with.
        isRefuse = intent.getBooleanExtra("isRefuse", false);
        devUid = intent.getIntExtra("devuid", -1);
        chat = intent.getParcelableExtra("chat");
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mReason.setLayoutManager(layoutManager);

        // The loading dialog is shown before any request goes out, and the presenter can close it
        // later through closeDialog.
        showDialog();
        mPresenter = new ReceptionReasonPresenter(this, this);
        mPresenter.setReceptionChat(chat);
        // The reply request is sent in both modes, while the map list is requested only when
        // accepting.
        mPresenter.getReceptionReplyRequest();
        if(!isRefuse) {
            setTitleText(getString(R.string.reception));
            mPresenter.MapListReceptionRequest();
        }else{
            setTitleText(getString(R.string.refuse));
        }
    }

    @Override
    protected void initListener() {
        mCloseBtn.setOnClickListener(this);
        mReceptionReasonRefreshLayout.setOnRefreshListener(mRefreshListener);
    }

    @Override
    protected void initReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(String.valueOf(26));
        filter.addAction(String.valueOf(111));
        filter.addAction(String.valueOf("com.qhcloud.chat.reception.finish"));
        // This registers with LocalBroadcastManager, so only in-process local broadcasts arrive.
        // The filter holds exactly the three actions the receiver tests.
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceptionReasonReceiver, filter);
    }

    @Override
    public boolean isRefuse() {
        return isRefuse;
    }

    @Override
    public void onItemClick(final ReceptionMap receptionMap) {
        if(receptionMap!=null) {
            String description = receptionMap.getDescription();
            // The confirmation text puts the entry's description into a format string, and
            // cancelling leaves everything unchanged.
            CustomDialogFragment.Builder(String.format(Locale.getDefault(), getString(R.string.sure_to_choose_reception), description), new CustomDialogFragment.DialogListener() {
                @Override
                public void onConfirm(View view) {
                    //显示等待
                    chat.setState(5);//等待是5
                    // The chat is updated through the presenter before the request is sent, so the
                    // state change does not wait for the request's result.
                    mPresenter.updateState(chat);
                    int reasonId = receptionMap.getIndex();
                    String origin = receptionMap.getDescription();
                    //接待到第几个职位
                    if (!isRefuse) {
                        //接待到等待
                        if (reasonId == -2) {
                            mPresenter.ReceptionAcceptWaitRequest(origin);
                        } else {
                            mPresenter.ReceptionAcceptRequest(reasonId, origin);
                        }
                    } else {
                        mPresenter.ReceptionRefuseRequest(origin);
                    }
                }

                @Override
                public void onCancel(View view) {

                }
            }).showDialog(getSupportFragmentManager());
        }
    }

    @Override
    protected void saveData(Bundle outState) {

    }


    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.close_btn) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering here pairs with the registration in initReceiver, so that broadcasts stop
        // reaching a destroyed activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceptionReasonReceiver);
        super.onDestroy();
    }

    @Override
    public int getdevuid() {
        return devUid;
    }

    @Override
    public int getCompanyId() {
        // The company id comes from the chat passed in the "chat" extra, so it depends on that
        // extra being present.
        return chat.getCompanyId();
    }
    @Override
    public void setAdapter(List<ReceptionMap> receptionMapList) {
        // The refresh indicator is stopped on every delivery. The first call builds the adapter
        // with the current mode and click listener, and later calls only swap the list.
        mReceptionReasonRefreshLayout.stopRefreshAndLoad();
        if(mAdapter==null) {
            mAdapter = new ReceptionReasonAdapter(receptionMapList, isRefuse);
            mAdapter.setOnItemClickListener(this);
            mReason.setAdapter(mAdapter);
        }else{
            mAdapter.setList(receptionMapList);
        }
    }

    public PullRefreshLayout.OnRefreshListener mRefreshListener = new PullRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // A pull-to-refresh hands the current mode to the presenter, which decides what to
            // reload.
            mPresenter.onRefresh(isRefuse);
        }
    };
    @Override
    public void closeDialog() {
        dismissDialog();
    }

    @Override
    public void openDialog() {
        showDialog();
    }
}
