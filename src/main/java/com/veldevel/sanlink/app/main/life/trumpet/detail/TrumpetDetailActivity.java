/*
 * Shows one trumpet's details. The title comes from the "hornName" extra, and the screen holds a
 * scrollable content text, a message field capped at 2000 characters, a mode chooser and a modify
 * button. Most work is delegated to TrumpetDetailPreseneter: it reads the intent in initData,
 * handles back navigation, mode listing and item clicks, and receives every broadcast on action
 * "26". The view getters give the presenter direct access to the content text, edit field, button
 * and chooser label.
 */
package com.veldevel.sanlink.app.main.life.trumpet.detail;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.veldevel.lib.util.ToastUtil;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseActivity;
import com.veldevel.sanlink.app.main.life.LifeUtil;
import com.veldevel.sanlink.app.main.life.trumpet.view.ITrumpetDetailView;
import com.veldevel.sanlink.app.main.life.view.MyDialog;
import com.veldevel.sanlink.entity.JniResponse;
import com.veldevel.sanlink.util.DataStatisticsUtil;
import com.veldevel.sanlink.view.BanEmojiEditText;
import com.veldevel.sanlink.view.LengthLimitTextWatcher;

public class TrumpetDetailActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, ITrumpetDetailView {
    private ImageView imgBack;
    private TextView titleName;
    private TextView tvContent;
    private Button btnModify;
    private BanEmojiEditText editSms;
    private TextView tvChooseMode;
    private Context mContext;
    private TrumpetDetailPreseneter mPreseneter;
    private MyDialog myDialog;
    private ListView modelList;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_trumpet_list_detail);
        imgBack = (ImageView) findViewById(R.id.header_back_iv);
        titleName = (TextView) findViewById(R.id.header_title_tv);
        titleName.setVisibility(View.VISIBLE);
        tvContent = (TextView) findViewById(R.id.content);
        tvChooseMode = (TextView) findViewById(R.id.tv_chose_model);
        btnModify = (Button) findViewById(R.id.edit_horn);
        editSms = (BanEmojiEditText) findViewById(R.id.editSms);
        // initReceiver, initData and onDestroy all use mContext; it stays null until this runs.
        mContext = this;
    }

    @Override
    protected void initListener() {
        imgBack.setOnClickListener(this);
        tvChooseMode.setOnClickListener(this);
        btnModify.setOnClickListener(this);
        editSms.addTextChangedListener(new LengthLimitTextWatcher(editSms, 2000));

    }

    @Override
    protected void initReceiver() {
        IntentFilter mIntentFilter = new IntentFilter();
        mIntentFilter.addAction(String.valueOf(26));
        // Matches the "26" check in the receiver below; removed again in onDestroy.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mBroadcastReceiver, mIntentFilter);
    }

    @Override
    protected void initData(Bundle mSavedInstanceState) {
        titleName.setText(getIntent().getStringExtra("hornName"));
        if (tvContent != null) {
            tvContent.setEnabled(true);
            //TextView加了这句话之后不必再把TextView放进ScrollView里面
            tvContent.setMovementMethod(new ScrollingMovementMethod());
        }
        // Built after the views are found, so the getters return real widgets.
        mPreseneter = new TrumpetDetailPreseneter(this, mContext, this);

        // Without a network only a toast appears; the presenter never reads the intent, so the
        // content stays empty.
        if (!LifeUtil.getNetworkStatus(mContext)) {
            ToastUtil.show(mContext, mContext.getString(R.string.network_error));
        } else {
            showDialog();
            mPreseneter.initView(getIntent());
        }
    }

    @Override
    protected void saveData(Bundle outState) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_back_iv:
                // Leaving is handled by the presenter rather than finishing here.
                mPreseneter.handleDataWhenLeave();
                break;

            case R.id.edit_horn:
                // Blank content shows an error toast; otherwise a progress dialog opens before
                // queryPlaing. The statistic 3341 is recorded in both cases.
                if (tvContent != null && tvContent.getText().toString().trim().length() == 0) {
                    showToast(getString(R.string.horn_content_detail_error));
                } else {
                    openDialog();
                    mPreseneter.queryPlaing();
                }
                DataStatisticsUtil.writeFunctionToDB(13, 3341, mContext);
                break;

            case R.id.tv_chose_model:
                mPreseneter.getModeList(mBaseView);
                DataStatisticsUtil.writeFunctionToDB(13, 3333, mContext);
                break;

        }
    }

    /**
     * Builds the mode list dialog. initModelAdapter is called once for the null check and again to
     * set the adapter. The adapter and click listener are attached only when the list view exists
     * in dialog_list and the adapter is non-null; the dialog is shown either way.
     */
    private void onGetModel() {
        mPreseneter.getModelData();
        myDialog = new MyDialog(this);
        myDialog.setOKHide(true);
        myDialog.onInitDialog(R.layout.dialog_list);
        myDialog.setContent(getString(R.string.model_list));
        modelList = (ListView) myDialog.getDialog().findViewById(R.id.veldevelList);
        if (modelList != null) {
            if (mPreseneter.initModelAdapter() != null) {
                modelList.setAdapter(mPreseneter.initModelAdapter());
                modelList.setOnItemClickListener(this);
            }
        }
        myDialog.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 监听按下“返回”键的事件
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // super still runs afterwards, so the presenter's handling does not consume the key.
            mPreseneter.handleDataWhenLeave();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissed only if still showing, so the dialog is not left attached to a destroyed
        // activity.
        if (myDialog != null) {
            if (myDialog.isShowing()) {
                myDialog.dismiss();
            }
        }
        if (mPreseneter != null) {
            mPreseneter.close();
        }
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mBroadcastReceiver);
    }

    @Override
    public TextView getTextView() {
        return tvContent;
    }

    @Override
    public EditText getEditText() {
        return editSms;
    }

    @Override
    public Button getButton() {
        return btnModify;
    }

    @Override
    public TextView getChooseTv() {
        return tvChooseMode;
    }

    @Override
    public void openDialog() {
        showDialog();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Acts only when the clicked row's root view has id model_id; the dialog closes before the
        // presenter handles the position.
        switch (view.getId()) {
            case R.id.model_id:
                if (myDialog != null) {
                    myDialog.dismiss();
                }
                mPreseneter.doItemClick(position);
                break;
        }
    }

    @Override
    public boolean showToast() {
        // Shows nothing; it reports whether BaseActivity considers the activity visible.
        return super.isVisible();
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            JniResponse response = intent.getParcelableExtra("response");
            if (String.valueOf(26).equals(action)) {
                // Every reply on action "26" goes to the presenter unfiltered, including a null
                // response when the extra is absent.
                mPreseneter.handleResponse(response);
            }

        }
    };
}
