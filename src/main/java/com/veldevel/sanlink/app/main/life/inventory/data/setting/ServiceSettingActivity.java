/*
 * Hosts the inventory service settings screen. It binds the reminder time bars, the recommend
 * check button, the reminder text field and a list of speech text items, and hands clicks to
 * SettingPresenter. The presenter is created in initData, which queries the settings data; the
 * list is queried again on every onResume. Network replies arrive as local broadcasts carrying a
 * JniResponse under "response"; the receiver routes them by action string to the presenter's two
 * handlers. The presenter writes results back through the ISettingView methods.
 */
package com.veldevel.sanlink.app.main.life.inventory.data.setting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldevel.lib.view.NoScrollListView;
import com.veldevel.lib.view.pullrefreshlayout.PullRefreshLayout;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseActivity;
import com.veldevel.sanlink.app.main.life.inventory.data.setting.edit.EditActivity;
import com.veldevel.sanlink.entity.JniResponse;
import com.veldevel.sanlink.view.LengthLimitTextWatcher;

import java.util.List;

/**
 * @描述 盘点服务设置界面
 */
public class ServiceSettingActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, ISettingView {
    /**
     * Created in initData; the click handler, the receiver, the refresh listener and onResume all
     * call into it.
     */
    private SettingPresenter mPresenter;

    private PullRefreshLayout mRefreshLayout;
    private RelativeLayout startTime;
    private RelativeLayout endTime;
    private TextView reminder_start_time_tv;
    private TextView reminder_end_time_tv;
    private RelativeLayout reminderTimes;
    private ImageButton checkRecommandBtn;
    private EditText reminderEditText;

    private Button inventory_button;
    private Button add;

    private NoScrollListView listView;
    private SpeechTextAdapter mAdapter;
    private TextView nullTv;
    private Button enabledBtn;


    public static void startActivity(Context context) {
        Intent intent = new Intent(context, ServiceSettingActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_service_setting);

        startTime = (RelativeLayout) findViewById(R.id.reminder_start_time_bar);
        endTime = (RelativeLayout) findViewById(R.id.reminder_end_time_bar);
        reminderTimes = (RelativeLayout) findViewById(R.id.reminder_times_bar);

        listView = (NoScrollListView) findViewById(R.id.invetoryListView);

        checkRecommandBtn = (ImageButton) findViewById(R.id.checkRecommandBtn);
        // A length-limiting watcher caps this field's text at 40 characters.
        reminderEditText = (EditText) findViewById(R.id.reminder_text_et);

        reminder_start_time_tv = (TextView) findViewById(R.id.reminder_start_time_tv);
        reminder_end_time_tv = (TextView) findViewById(R.id.reminder_end_time_tv);

        inventory_button = (Button) findViewById(R.id.inventory_button);
        add = (Button) findViewById(R.id.add_button);

        nullTv = (TextView) findViewById(R.id.tv_null_data);
        enabledBtn = (Button) findViewById(R.id.enabled_button);

        // 控制提醒文字字数
        reminderEditText.addTextChangedListener(new LengthLimitTextWatcher(reminderEditText, 40));

    }

    @Override
    protected void initListener() {
        inventory_button.setOnClickListener(this);
        startTime.setOnClickListener(this);
        endTime.setOnClickListener(this);
        reminderTimes.setOnClickListener(this);

        checkRecommandBtn.setOnClickListener(this);
        add.setOnClickListener(this);
        enabledBtn.setOnClickListener(this);
    }

    /**
     * Actions are the decimal strings of four integer codes; mReceiver compares against the same
     * String.valueOf forms, so both places must change together.
     */
    @Override
    protected void initReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(String.valueOf(26));
        filter.addAction(String.valueOf(186));
        filter.addAction(String.valueOf(184));
        filter.addAction(String.valueOf(185));
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, filter);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setTitleText(R.string.inventory_service_setting);

        mPresenter = new SettingPresenter(this, this);
        // 获取数据
        mPresenter.queryData();
    }

    @Override
    protected void saveData(Bundle outState) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // 获取数据
        mPresenter.queryListData();
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy so that no broadcast reaches a destroyed screen.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    /**
     * Action 26 goes to handlerResponse. Actions 184, 185 and 186 all go to handlerServerResponse,
     * each with the JniResponse taken from the "response" extra.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            JniResponse response = intent.getParcelableExtra("response");
            if (String.valueOf(26).equals(action)) {
                mPresenter.handlerResponse(response);
            } else if (String.valueOf(186).equals(action)) {
                mPresenter.handlerServerResponse(response);
            } else if (String.valueOf(185).equals(action) ||
                    String.valueOf(184).equals(action)) {
                mPresenter.handlerServerResponse(response);
            }
        }
    };


    @Override
    public void onClick(View v) {
        // Also receives taps on list rows' delete images, because setSpeechList registers this
        // activity as the adapter's click listener.
        switch (v.getId()) {
            /*** 开始提醒*/
            case R.id.reminder_start_time_bar:
                mPresenter.selectTimeOne();
                break;
            /*** 结束提醒*/
            case R.id.reminder_end_time_bar:
                mPresenter.selectTimeTwo();
                break;
            case R.id.checkRecommandBtn:
                mPresenter.clickCheckBox();
                break;
            /*** 保存*/
            case R.id.inventory_button:
                mPresenter.setData();
                break;
            /*** 新增*/
            case R.id.add_button:
                // Caps the list at five entries: with a count of 5 a message is shown and
                // EditActivity is not opened. Before the first list load the adapter is null and
                // adding is allowed.
                if (mAdapter != null && mAdapter.getCount() >= 5) {
                    onFailed(R.string.reception_list_limit_5);//提醒个数已达到上限
                    return;
                }
                // Passes false, whereas onItemClick passes true after storing the item to edit.
                EditActivity.startActivity(this, false);
                break;
            case R.id.enabled_button:
                mPresenter.enabledInventory();
                break;
            case R.id.deleteImg:
                mPresenter.deleteInventoryInfo(v);
                break;
        }
    }

    /**
     * Requeries both the settings and the list, and stops the refresh indicator at once rather
     * than waiting for the replies.
     */
    private PullRefreshLayout.OnRefreshListener mRefreshListener = new PullRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            mPresenter.queryData();
            mPresenter.queryListData();
            if (mRefreshLayout != null) {
                mRefreshLayout.stopRefreshAndLoad();
            }
        }
    };

    @Override
    public void showLoadding() {
        super.showDialog();
    }

    @Override
    public void hideLoadding() {
        super.dismissDialog();
    }

    @Override
    public ImageButton getCheckBtn() {
        return checkRecommandBtn;
    }

    @Override
    public void setStart(String time) {
        // A null time or the "--:--" placeholder is shown as empty text, so getStart then returns
        // "".
        if (time == null || time.equals("--:--")) {
            time = "";
        }
        if (reminder_start_time_tv != null)
            reminder_start_time_tv.setText(time);

    }

    @Override
    public void setEnd(String time) {
        // Same placeholder handling as setStart, so getEnd returns "" for an unset end time.
        if (time == null || time.equals("--:--")) {
            time = "";
        }
        if (reminder_end_time_tv != null)
            reminder_end_time_tv.setText(time);

    }

    @Override
    public void setSpeechText(String text) {
        if (reminderEditText != null) {
            reminderEditText.setText(text);
            // Puts the cursor after the newly set text.
            reminderEditText.setSelection(reminderEditText.getText().toString().length());
        }
    }


    @Override
    public String getStart() {
        return reminder_start_time_tv.getText().toString();
    }

    @Override
    public String getEnd() {
        return reminder_end_time_tv.getText().toString();
    }

    @Override
    public String getSpeechText() {
        // Trimmed, so text made only of spaces comes back empty.
        return reminderEditText.getText().toString().trim();
    }

    @Override
    public void setSpeechList(List<SpeechTextItem> list) {
        // The adapter and its listeners are attached on the first call only; later calls just
        // replace the data. An empty list shows the no-data text.
        if (mAdapter == null) {
            mAdapter = new SpeechTextAdapter(this);
            listView.setAdapter(mAdapter);
            listView.setOnItemClickListener(this);
            mAdapter.setOnClickListener(this);
        }

        mAdapter.setData(list);

        nullTv.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row's item is read from its tag stored under R.string.app_name; rows without a
        // SpeechTextItem tag are ignored.
        Object obj = view.getTag(R.string.app_name);
        if (!(obj instanceof SpeechTextItem)) {
            return;
        }

        // The item reaches EditActivity through a static field, so it must be assigned before the
        // activity is started.
        EditActivity.inventoryInfo = (SpeechTextItem) obj;
        EditActivity.startActivity(this, true);
    }
}
