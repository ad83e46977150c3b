/*
 * Screen for the app-recommend setting, made of an on/off switch, a speech text box and a list of
 * apps. initData builds a RecommandPresenter, and building it sends a query for the current
 * setting straight away. Replies come back as local broadcasts with action "26", and the receiver
 * passes each one to the presenter, which fills the list, the switch and the text. Clicks go to
 * the presenter to save, to open the app picker or to flip the switch. The presenter reads and
 * writes the widgets through the RecommandView methods this class implements.
 */
package com.veldevel.sanlink.app.main.life.protect;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldevel.lib.view.pullrefreshlayout.XRecyclerView;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseActivity;
import com.veldevel.sanlink.app.main.life.LifeAdapter;
import com.veldevel.sanlink.entity.JniResponse;
import com.veldevel.sanlink.view.LengthLimitTextWatcher;

import java.util.List;
import java.util.Map;

public class RecommandActivity extends BaseActivity implements View.OnClickListener, RecommandView {
    private Button mSaveBtn;
    private ImageButton checkBtn;
    private RecommandPresenter mPresenter;
    private TextView appSelectBtn;
    private RelativeLayout appSelectBtnLayout;
    private XRecyclerView mAppListView;
    private LifeAdapter mAppAdapter;
    private EditText mSpeechEdit;

    public static void startActivity(Context context) {
        Intent mIntent = new Intent(context, RecommandActivity.class);
        context.startActivity(mIntent);
    }

    /**
     * 接收远程返回的广播
     */
    private BroadcastReceiver mFriendReceiver = new BroadcastReceiver() {
        // Reads the response extra before it checks the action. Only broadcasts whose action is
        // the string "26" reach mPresenter, which is assigned in initData.
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            JniResponse response = (JniResponse) intent.getParcelableExtra("response");
            if (String.valueOf(26).equals(action)) {
                mPresenter.handlerResponse(response);
            }
        }
    };

    @Override
    protected void initView() {
        setContentView(R.layout.activity_recommand);

        mSaveBtn = (Button) findViewById(R.id.addBtn);
        checkBtn = (ImageButton) findViewById(R.id.checkRecommandBtn);
        mAppListView = (XRecyclerView) findViewById(R.id.AppList);
        mSpeechEdit = (EditText) findViewById(R.id.editText);
        appSelectBtn = (TextView) findViewById(R.id.appSelectBtn);
        appSelectBtnLayout = (RelativeLayout) findViewById(R.id.appSelectBtnLayout);

        // The speech text box is watched by LengthLimitTextWatcher with 40 as its limit. This is
        // the text that applyData later sends as speech_text.
        mSpeechEdit.addTextChangedListener(new LengthLimitTextWatcher(mSpeechEdit, 40));

    }

    @Override
    protected void initListener() {
        mSaveBtn.setOnClickListener(this);
        checkBtn.setOnClickListener(this);
        appSelectBtn.setOnClickListener(this);
        appSelectBtnLayout.setOnClickListener(this);
    }

    /**
     * 初始化广播接收器
     */
    @Override
    protected void initReceiver() {
        IntentFilter callFriendFilter = new IntentFilter();
        callFriendFilter.addAction(String.valueOf(26));
        // Registered with LocalBroadcastManager, so only broadcasts sent in-process through the
        // same manager reach mFriendReceiver. onDestroy unregisters it.
        LocalBroadcastManager.getInstance(this).registerReceiver(mFriendReceiver, callFriendFilter);
    }

    @Override
    protected void initData(Bundle bundle) {
        setTitleText(R.string.smartlife_protect_recommand);
        // The presenter's constructor sets the switch image through getCheckBox and sends the
        // query, so checkBtn must already have been found in initView.
        mPresenter = new RecommandPresenter(this, this);
        // Overridden so that items created without layout params fill the list's width, with
        // wrap-content height. Without it they would get wrap-content in both directions.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this) {
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
            }
        };
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mAppListView.setLayoutManager(linearLayoutManager);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.addBtn:
                mPresenter.applyData();
                break;
            // Both the label and the layout around it open the app picker.
            case R.id.appSelectBtnLayout:
            case R.id.appSelectBtn:
                mPresenter.showAppList();
                break;

            case R.id.checkRecommandBtn:

                // Flips the switch locally: the flag and the image change, but nothing is sent
                // until the save button calls applyData.
                mPresenter.setOpenState(!mPresenter.isRecommand());
                break;
        }

    }

    @Override
    protected void saveData(Bundle bundle) {

    }

    @Override
    public ImageButton getCheckBox() {
        return checkBtn;
    }

    @Override
    public EditText getSpeechText() {
        return mSpeechEdit;
    }

    @Override
    public void showLoadding() {
        super.showDialog();
    }

    @Override
    public void dismissLoaddding() {
        super.dismissDialog();
    }

    @Override
    public void setAppList(List<Object> life_app) {
        // The adapter is created and attached on the first call only. Later calls, such as a new
        // query reply or onUpdateData, pass their list to setList.
        if (mAppAdapter == null) {
            mAppAdapter = new LifeAdapter(this, life_app);
            mAppListView.setAdapter(mAppAdapter);
        }
        mAppAdapter.setList(life_app);
    }

    @Override
    public LifeAdapter getAdater() {
        return mAppAdapter;
    }

    /**
     * Shared static list that onResume turns into list items whenever it is non-null. onUpdateData
     * reads each entry by the keys appName, package and appImgUrl. It stays set after use, so
     * every later resume builds the list from it again.
     */
    public static List<Map<String, String>> data;


    @Override
    public void onResume() {
        // Visibility is set before super.onResume(); onPause clears it after super.onPause().
        if (mPresenter != null)
            mPresenter.setVisible(true);
        if (data != null) {
            mPresenter.onUpdateData(data);
        }

        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mPresenter != null)
            mPresenter.setVisible(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mFriendReceiver);
    }

}
