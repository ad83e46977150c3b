/*
 * Screen that lists custom voice replies of one kind, chosen by the isRefuse extra: refusal
 * replies when true and reception replies otherwise. Every request goes through
 * ReceptionVoicePresenter, and results come back through the IReceptionVoiceView callbacks.
 * Replies to those requests arrive as local broadcasts with actions "111" (list) and "113"
 * (delete), each carrying a JniResponse that the receiver routes back into the presenter. The list
 * reloads on every resume and on pull-to-refresh, and deleting a row asks for confirmation first.
 */
package com.veldevel.sanlink.app.main.life.reception.addvoice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.Button;

import com.veldevel.lib.view.pullrefreshlayout.PullRefreshLayout;
import com.veldevel.lib.view.pullrefreshlayout.XRecyclerView;
import com.veldevel.net.ReceptionReply;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseActivity;
import com.veldevel.sanlink.app.dialog.CustomDialogFragment;
import com.veldevel.sanlink.entity.JniResponse;

import java.util.ArrayList;
import java.util.List;

public class ReceptionVoiceActivity extends BaseActivity implements View.OnClickListener,
        IReceptionVoiceView,ReceptionVoiceAdapter.OnDeleteItemClickListener{

    private static final String TAG = "ReceptionVoiceActivity";

    XRecyclerView mRecepitonVoice;
    private Button mAddBtn;

    private ReceptionVoicePresenter mPresenter;
    private ReceptionVoiceAdapter mAdapter;
    /**
     * Set in initData from the intent. isRefuse() unboxes it, so it has to be set before the
     * presenter asks for the mode.
     */
    private Boolean isRefuse;
    PullRefreshLayout mReceptionVoiceRefreshLayout;

    public static void startActivity(Context context, Boolean isRefuse) {
        Intent intent = new Intent(context, ReceptionVoiceActivity.class);
        intent.putExtra("isRefuse", isRefuse);
        context.startActivity(intent);
    }

    @Override
    public boolean isRefuse() {
        return isRefuse;
    }

    @Override
    protected void saveData(Bundle bundle) {

    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_reception_voice);
        mRecepitonVoice = (XRecyclerView)findViewById(R.id.recepiton_voice_recycler);
        mAddBtn = (Button)findViewById(R.id.add_btn);
        mReceptionVoiceRefreshLayout = (PullRefreshLayout)findViewById(R.id.reception_voice_refresh_layout);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Defaults to false, so a missing extra opens the screen in reception mode with the
        // reception title.
        isRefuse = getIntent().getBooleanExtra("isRefuse", false);
        if(isRefuse){
            setTitleText(getString(R.string.custom_refuse_voice));
        }else {
            setTitleText(getString(R.string.custom_recetion_voice));
        }
        LinearLayoutManager manager = new LinearLayoutManager(this);
        mRecepitonVoice.setLayoutManager(manager);

        // Created after isRefuse is set, because the presenter reads the mode through isRefuse()
        // when it sorts replies.
        mPresenter = new ReceptionVoicePresenter(this, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on each resume, so returning from the edit screen reloads the list and the
        // presenter's counts.
        showDialog();
        mPresenter.getReceptionReplyRequest();
    }

    @Override
    public void setAdapter(List<ReceptionReply> receptionVoices) {
        // Stops any pull-to-refresh animation, whether the data came from a refresh or from a
        // resume.
        mReceptionVoiceRefreshLayout.stopRefreshAndLoad();
        if(mAdapter == null){
            // The adapter is created once, in edit mode, which shows delete buttons and lets rows
            // open the editor. Later loads only swap its list.
            mAdapter = new ReceptionVoiceAdapter(receptionVoices, true);
            mRecepitonVoice.setAdapter(mAdapter);
        }else {
            mAdapter.setList(receptionVoices);
        }
        mAdapter.setOnDeleteItemClickListener(this);
    }

    @Override
    protected void initListener() {
        mAddBtn.setOnClickListener(this);
        mReceptionVoiceRefreshLayout.setOnRefreshListener(mRefreshListener);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.add_btn:
                // The presenter decides whether to open the editor, using the counts from the last
                // load and the five-item limit.
                mPresenter.receptionEdit();
                break;
            default:
        }
    }

    @Override
    public void onDelete(View view, int position, final ReceptionReply receptionReply) {
        CustomDialogFragment.Builder(getString(R.string.ConfirmDelete )
                + "?", new CustomDialogFragment.DialogListener() {
            @Override
            public void onConfirm(View view) {
                // The list holds the reply's own seq as its id, which is separate from the request
                // seq the presenter allocates.
                List<Integer> list = new ArrayList<>();
                list.add(receptionReply.getSeq());
                mPresenter.deleteReceptionReplyRequest(list);
            }

            @Override
            public void onCancel(View view) {

            }
        }).showDialog(getSupportFragmentManager());
    }

    public PullRefreshLayout.OnRefreshListener mRefreshListener =
            new PullRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    showDialog();
                    mPresenter.onRefresh();
                }
            };

    @Override
    protected void initReceiver() {
        IntentFilter mFilter = new IntentFilter();
        // The actions are command numbers as strings, and only these two are handled.
        mFilter.addAction(String.valueOf(111));
        mFilter.addAction(String.valueOf(113));
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceptionVocieReceiver, mFilter);
    }

    private BroadcastReceiver mReceptionVocieReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // For both actions, a missing response extra means the broadcast is ignored.
            JniResponse response = intent.getParcelableExtra("response");
            if (String.valueOf(111).equals(action)) {
                if (response != null){
                    mPresenter.getReceptionReplyResponse(response.getResult(),response.getObj(),response.getSeq());
                }
            } else if (String.valueOf(113).equals(action)) {
                if (response != null){
                    mPresenter.deleteReceptionReplyResponse(response.getResult(),response.getObj(),response.getSeq());
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Pairs with the registration in initReceiver.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceptionVocieReceiver);
        super.onDestroy();
    }

    @Override
    public void openDialog() {
        showDialog();
    }

    @Override
    public void closeDialog() {
        dismissDialog();
    }
}
