/*
 * Projector settings screen that passes user actions to a ProjectorPresenter and feeds it results
 * that arrive by local broadcast. A receiver for action "26" turns each JniResponse into an
 * onFailed message or, on success, a toast check of the settings JSON and a message 13 posted to
 * the handler. The handler dismisses the dialog subject to isCanHide, stores the received
 * SettingParams for getSettingParams and asks the presenter to reload. The presenter reaches back
 * through the IProjectorView methods, and onDestroy unregisters the receiver, clears the handler
 * and closes the presenter.
 */
package com.veldevel.sanlink.app.main.life.projector;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.veldevel.net.BaseInfo;
import com.veldevel.net.SettingParams;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseActivity;
import com.veldevel.sanlink.app.main.life.LifeConstant;
import com.veldevel.sanlink.entity.JniResponse;
import com.veldevel.sanlink.manager.ErrorMsgManager;
import com.veldevel.sanlink.util.DataStatisticsUtil;

import java.util.List;

import org.json.JSONObject;

public class ProjectorActivity extends BaseActivity implements View.OnClickListener,IProjectorView{
    private ImageButton leftBtn, rightBtn;
    private TextView titleName;
    private ListView mListView;

    /**
     * Checked against the clicked position before an item of view id 0 starts a task.
     */
    private List<BaseInfo> friends;
    /**
     * Last SettingParams taken from a message 13; returned by getSettingParams and null until the
     * first one arrives.
     */
    private SettingParams mParams;
	/**
	 * While false, messages 2 and 13 leave the dialog open; the presenter sets it through
	 * setIsCanHide and PAGE_UPDATE resets it to true.
	 */
	private boolean isCanHide = true;
    /**
     * Used for the broadcast manager, the presenter and error strings, and is null until initView
     * has run.
     */
    private Context mContext;
    private ProjectorPresenter mPresenter;
    private TextView robotName;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_projector);
        leftBtn = (ImageButton) findViewById(R.id.left_imbt);
        rightBtn = (ImageButton) findViewById(R.id.right_imbt);
        titleName = (TextView) findViewById(R.id.actionbar_title);
        robotName = (TextView) findViewById(R.id.tv_title_robot);
        mListView = (ListView) findViewById(R.id.projector_listview);

        leftBtn.setImageResource(R.mipmap.actionbar_back);
        rightBtn.setImageResource(R.mipmap.refresh);
        mContext = this;
    }

    @Override
    protected void initListener() {
        leftBtn.setOnClickListener(this);
        rightBtn.setOnClickListener(this);
        mListView.setOnItemClickListener(mOnItemClicklistener);
    }

    @Override
    protected void initReceiver() {
        IntentFilter intent = new IntentFilter();
        // The receiver compares the action against the same string "26", so both places must
        // change together.
        intent.addAction(String.valueOf(26));
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mBroadcastReceiver, intent);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        titleName.setText(getString(R.string.voice_order_text_016));
        // Requires the starting intent to carry extras with a robot_name string.
        robotName.setText(getIntent().getExtras().getString("robot_name"));

        // Created after the title views are set, with this activity as its IProjectorView.
        mPresenter = new ProjectorPresenter(mContext, this);
    }

    @Override
    protected void saveData(Bundle outState) {

    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            JniResponse response = intent.getParcelableExtra("response");
            if (String.valueOf(26).equals(action)) {
                    // A result of 0 is success; any other value is turned into text by
                    // ErrorMsgManager.
                    if (response.getResult() == 0) {
                    onSuccess();
                    doSuccess(response);
                } else {
                    onFailed(ErrorMsgManager.getString(mContext, response.getResult()));
                }
            }
        }
    };

    /**
     * Only SettingParams payloads go further, and only types 1048577 and 1048578 reach the handler
     * as message 13.
     */
    private void doSuccess(JniResponse response) {
        if (response.getObj() == null) {
            return;
        }
        if (response.getObj() instanceof SettingParams) {
            SettingParams params = (SettingParams) response.getObj();
            if (params != null) {
                // Runs before the type filter, so the error toast can appear for every
                // SettingParams type.
                onProcessFailed(params);

                if (params.getType() != 1048577 && params.getType() != 1048578) {
                    return;
                }

                // Posting instead of handling inline keeps this update in order with delayed
                // messages queued through sendMsgHandler.
                Message message = new Message();
                message.what = 13;
                message.obj = params;
                handler.sendMessage(message);
            }
        }
    }

    /**
     * Message loop shared with the presenter through sendMsgHandler; it handles 2, PAGE_UPDATE and
     * 13 and ignores any other value.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Closes the dialog unless hiding is blocked, then reloads the presenter's data.
                case 2:
                    if (isCanHide) {
                        dismissDialog();
                    }
                    mPresenter.onLoadData();
                    break;
                // Always closes the dialog and re-allows hiding, which makes it the fallback for a
                // blocked dialog.
                case LifeConstant.PAGE_UPDATE:
                    isCanHide = true;
                    dismissDialog();
                    break;
                case 13:
                    if (isCanHide)
                        dismissDialog();
                    else {
                        // The dialog may not be hidden yet, so a delayed PAGE_UPDATE forces isCanHide
                        // back to true and closes it after 10000 ms.
                        handler.sendEmptyMessageDelayed(LifeConstant.PAGE_UPDATE, 10000);
                    }
                    if (msg.obj instanceof SettingParams) {
                        mParams = (SettingParams) msg.obj;

                        if (mParams != null) {
                            // Example: a type 1048577 response is stored in mParams, its object
                            // and then its params string go to the presenter, and the no-argument
                            // reload below follows in every case.
                            mPresenter.onProcessFailed(msg.obj);
                            String params = mParams.getParams();
                            mPresenter.onLoadData(params);
                        }
                    }

                    mPresenter.onLoadData();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Parses the params string as JSON, with a missing result or error_code read as 1. If result
     * is not CMD_RET_SUCCESS, an error_code that is also not success replaces it as the key for
     * the toast. For example, result 1 and error_code 5 show the text for 5. A parse failure is
     * swallowed, so no toast appears.
     */
    public void onProcessFailed(SettingParams params) {
        if (params == null) {
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(params.getParams());
            int result = jsonObject.optInt("result", 1);
            int errorCode = jsonObject.optInt("error_code", 1);

            if (result != LifeConstant.CMD_RET_SUCCESS) {
                if (errorCode != LifeConstant.CMD_RET_SUCCESS) {
                    result = errorCode;
                }
                showToast(ErrorMsgManager.getString(mContext, result));
            }
        } catch (Exception e) {
        }
    }

    /**
     * Dispatches on the clicked row view's id, not its position: id 0 starts a task when friends
     * has that position, and any other id goes to the presenter.
     */
    private AdapterView.OnItemClickListener mOnItemClicklistener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            int _type = view.getId();
            if(_type == 0){
                if(friends != null && friends.size() > position){
                    mPresenter.addTask();
                }
            } else {
                mPresenter.onItemClick(view.getId());
            }
        }
    };

    @Override
    public void onClick(View v) {
        // Back finishes the screen, refresh starts a task and logs a statistics entry, and each
        // mirror control passes its own id to onSelectMirror.
        switch (v.getId()) {
            case R.id.left_imbt:
                finish();
                break;
            case R.id.right_imbt:
                mPresenter.addTask();

                // Logs the refresh use with codes 20 and 5128 after the task is started.
                DataStatisticsUtil.writeFunctionToDB(
                        20,
                        5128,
                        mContext);
                break;
            case R.id.secure_projecter_mirror_left_right:
                mPresenter.onSelectMirror(v.getId());
                break;
            case R.id.secure_projecter_mirror_up_down:
                mPresenter.onSelectMirror(v.getId());
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mBroadcastReceiver);
        // Pending messages, including the delayed PAGE_UPDATE, are removed before the handler is
        // nulled, so none of them runs after destroy.
        handler.removeCallbacksAndMessages(null);
        handler = null;
        // mPresenter is null when initData never ran, so close is guarded.
        if(mPresenter != null){
            mPresenter.close();
        }
    }

    @Override
    public ListView getListView() {
        return mListView;
    }

    @Override
    public void showViewDialog() {
        showDialog();
    }

    @Override
    public void dismissViewDialog() {
        dismissDialog();
    }

    @Override
    public void sendMsgHandler(Message msg, int time) {
        // Delivery is delayed by time milliseconds, and msg.what picks the handler case.
        handler.sendMessageDelayed(msg, time);
    }

    @Override
    public SettingParams getSettingParams() {
        return mParams;
    }

    @Override
    public void setIsCanHide(boolean isCanHide) {
        // False keeps messages 2 and 13 from closing the dialog until a PAGE_UPDATE arrives.
        this.isCanHide = isCanHide;
    }

    @Override
    public View.OnClickListener getOnClickListener() {
        // Returning the activity sends clicks from views wired with this listener to onClick.
        return this;
    }

    @Override
    public Activity getViewActivity() {
        return this;
    }
}
