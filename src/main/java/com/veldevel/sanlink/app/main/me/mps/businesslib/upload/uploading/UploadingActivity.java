/*
 * Shows the user's stored material uploads and drives them one file at a time. On start the
 * presenter loads the records for Constant.UID in the background. Then a one-second timer, running
 * on the UI thread, either flags the records with code 17 when the network is down or asks the
 * presenter to start the next upload. Progress arrives through uploading, which saves each record,
 * reloads the list at most once a second and redraws. Leaving the page opens the screen named in
 * the 'from' extra.
 */
package com.veldevel.sanlink.app.main.me.mps.businesslib.upload.uploading;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.veldevel.lib.util.NetworkUtil;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseActivity;
import com.veldevel.sanlink.app.main.life.trumpet.util.SmallHornOperationUtil;
import com.veldevel.sanlink.app.main.me.mps.MPSManager;
import com.veldevel.sanlink.app.main.me.mps.adapter.UploadingAdapter;
import com.veldevel.sanlink.app.main.me.mps.businesslib.MPSChoseDeviceActivity;
import com.veldevel.sanlink.app.main.me.mps.businesslib.push.MPSPushActivity;
import com.veldevel.sanlink.app.main.me.mps.businesslib.upload.MaterialUploadActivity;
import com.veldevel.sanlink.app.main.me.mps.businesslib.upload.UploadCallback;
import com.veldevel.sanlink.app.main.me.mps.entity.Material;
import com.veldevel.sanlink.app.main.me.mps.main.MPSMainActivity;
import com.veldevel.sanlink.app.main.me.mps.pushrecord.MPSPushRecordActivity;
import com.veldevel.sanlink.entity.Constant;
import com.veldevel.sanlink.util.DataStatisticsUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * MPS 上传页面
 */
public class UploadingActivity extends BaseActivity implements View.OnClickListener, UploadCallback, IUploadingView {
    private final static String TAG = "UploadingActivity";
    @Bind(R.id.header_back_iv)
    ImageView mHeaderBackIv;
    @Bind(R.id.header_title_tv)
    TextView mHeaderTitleTv;
    @Bind(R.id.right_imbt)
    ImageButton mRightImbt;
    @Bind(R.id.header_layout)
    RelativeLayout mHeaderLayout;
    @Bind(R.id.lv_robot_list)
    ListView mLvRobotList;
    @Bind(R.id.horn_list_null)
    RelativeLayout mNullLayout;
    @Bind(R.id.no_image)
    ImageView mNullImg;
    @Bind(R.id.text_null)
    TextView mNullText;

    /**
     * True while no upload is in flight: handUpload starts a file only when it is true, uploadFile
     * clears it on an io thread, and uploading sets it from its last argument. It is volatile so
     * the UI thread sees the background write.
     */
    private volatile boolean threadFinish = true;

    private UploadingPresenter mPresenter;
    /**
     * Replaced as a whole by getDBList on an io thread, by uploading and by the presenter;
     * volatile so the timer task on the UI thread reads the latest list.
     */
    private volatile List<Material> dbList = new ArrayList<>();
    private UploadingAdapter mUploadingAdapter;

    /**
     * Time of the last refresh in uploading; it starts at construction, so the first refresh waits
     * up to a second unless a record reaches 100.
     */
    private long currTime = System.currentTimeMillis();

    /**
     * Stays 0 unless the launching intent carries a 'mydata' bundle.
     */
    private int dataType = 0;
    private MPSManager mMPSManager;

    int count = 0;
    Timer timer = new Timer();
    /**
     * The body is posted to the UI thread because Timer runs tasks on its own background thread,
     * and the presenter calls touch views and the adapter.
     */
    TimerTask task = new TimerTask() {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {      // UI thread
                @Override
                public void run() {
                    if (!NetworkUtil.isConnected(UploadingActivity.this)) {
                        showMsg(getString(R.string.network_error));
                        mPresenter.handException(17);
                    } else {
                        mPresenter.handUpload(dbList);
                    }

                }
            });
        }
    };

    @Override
    protected void initView() {
        setContentView(R.layout.activity_uploading);
        ButterKnife.bind(this);
        mRightImbt.setImageResource(R.mipmap.mps_record_delete);
        mRightImbt.setVisibility(View.GONE);
    }

    @Override
    protected void initListener() {
        mRightImbt.setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setTitleText(getString(R.string.material_upload));

        showDialog();
        mPresenter = new UploadingPresenter(this, this);
        mMPSManager = MPSManager.getInstance(this);
        mPresenter.getDBList();

        // First tick after one second, then one every second until cancelTimer stops it.
        timer.schedule(task, 1000, 1000);

        // The adapter is kept in MPSManager while this page is alive and cleared from it in
        // onDestroy, so a later opening builds a new one.
        if (MPSManager.getInstance(this).getUploadingAdapter() == null) {
            // dataType is still 0 at this point; the intent value is applied below through
            // setDataType, which also covers a reused adapter.
            mUploadingAdapter = new UploadingAdapter(this, dataType);
            MPSManager.getInstance(this).setUploadingAdapter(mUploadingAdapter);
        } else {
            mUploadingAdapter = MPSManager.getInstance(UploadingActivity.this).getUploadingAdapter();
        }
        mLvRobotList.setAdapter(mUploadingAdapter);


        Intent intent = getIntent();
        if (intent != null) {
            // getInt returns 0 when the key is missing, so a bundle without dataType keeps the
            // default.
            Bundle myData = intent.getBundleExtra("mydata");
            if (myData != null) {
                dataType = myData.getInt("dataType");
                mUploadingAdapter.setDataType(dataType);
            }
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.right_imbt:
                DataStatisticsUtil.writeFunctionToDB(
                        11,
                        2820,
                        this
                );
                // The delete button starts hidden and only updateUI shows it, once the adapter has
                // rows; the size check also skips the dialog for an empty list.
                if (mRightImbt.getVisibility() == View.VISIBLE && dbList.size() > 0) {
                    mPresenter.showRecordDeleteDialog();
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        cancelTimer();
        // The identity check leaves the shared adapter in place if it is no longer this page's
        // adapter.
        if (mMPSManager != null && mMPSManager.getUploadingAdapter() == mUploadingAdapter) {
            mMPSManager.setUploadingAdapter(null);
        }
        super.onDestroy();
        ButterKnife.unbind(this);
    }

    @Override
    protected void initReceiver() {

    }

    @Override
    protected void saveData(Bundle outState) {

    }

    @Override
    public void setList(List<Material> list) {
        dbList = list;
    }

    @Override
    public void updateUI() {

        // Returns early until initData has built or reused an adapter.
        if (mUploadingAdapter == null) {
            return;
        }

        mUploadingAdapter.setList(dbList);
        mUploadingAdapter.notifyDataSetChanged();

        // With rows, the list and the delete button are shown; with none, the empty placeholder is
        // filled with its icon and text.
        if (mUploadingAdapter.getCount() > 0) {
            if (mNullLayout != null && mLvRobotList != null) {
                mNullLayout.setVisibility(View.GONE);
                mLvRobotList.setVisibility(View.VISIBLE);
            }
            if (mRightImbt != null) {
                mRightImbt.setVisibility(View.VISIBLE);
            }
        } else {
            if (mNullLayout != null && mLvRobotList != null) {
                mNullLayout.setVisibility(View.VISIBLE);
                mLvRobotList.setVisibility(View.GONE);
                mNullImg.setImageResource(SmallHornOperationUtil.getRobotDataIconWhenIsNull(2, "test_b"));
                mNullText.setText(getString(R.string.data_is_null));
            }

        }
    }


    @Override
    public void onFinish() {
        // Runs on the main thread after getDBList has stored the records, closing the loading
        // dialog opened in initData.
        dismissDialog();
        updateUI();
    }

    @Override
    public List<Material> getList() {
        return dbList;
    }

    @Override
    public void setThreadFinish(boolean threadFinish) {
        this.threadFinish = threadFinish;
    }

    @Override
    public boolean getThreadFinish() {
        return threadFinish;
    }

    @Override
    public void setUploadCount(int count) {
        this.count = count;
    }

    @Override
    public int getUploadCount() {
        return count;
    }

    @Override
    public void cancelTimer() {
        // Dropping the reference makes repeated calls, from handUpload and from onDestroy, do
        // nothing; a cancelled Timer cannot be scheduled again.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public ListView getListView() {
        return mLvRobotList;
    }

    @Override
    public RelativeLayout getNullLayout() {
        return mNullLayout;
    }

    @Override
    public UploadingAdapter getAdapter() {
        return mUploadingAdapter;
    }

    @Override
    public UploadCallback getCallback() {
        return this;
    }

    @Override
    public void setCallback(UploadCallback callback) {

    }

    /**
     * Stores fileID on the record and persists it, then refreshes at most once per second, or at
     * once when the record's progress is 100. Example: with the last refresh at 5000 ms, a call at
     * 5600 ms with progress 40 only saves. A call at 6000 ms reloads dbList, posts updateUI and
     * sets currTime to 6000.
     */
    @Override
    public void uploading(Material bean, long fileID, long uploadedSize, long totalSize, int progress, boolean threadFinish) {
        // Assigned before the null check, so even a call without a record opens or closes the
        // single-upload gate.
        this.threadFinish = threadFinish;

        if (bean == null) {
            return;
        }

        bean.setFileId(fileID);

        if (bean.getFileId() == fileID) {
            mMPSManager.updateMpsRecord(bean, Constant.UID);

            if ((System.currentTimeMillis() - currTime) >= 1000 || bean.getProgress() == 100) {      // 刷新频率 每秒钟
                currTime = System.currentTimeMillis();

                // Reloads from the database, so the saved record state is what gets drawn.
                dbList = mMPSManager.getMpsRecord(Constant.UID);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateUI();
                    }
                });

                // A nonzero progress argument is passed on as a result code; only 402, 300 and 500
                // produce a message.
                if (progress != 0) {
                    mPresenter.handleErrorCode(progress);
                }
            }

        }

    }

    @Override
    public void onBack(View v) {
        super.onBack(v);
        returnBack();
    }

    /**
     * 返回到打开本页面的来源页面
     */
    private void returnBack() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        String from = intent.getStringExtra("from");
        if (TextUtils.isEmpty(from)) {
            return;
        }
        if (from.equals("MaterialUploadActivity")) {
            startActivity(new Intent(this, MaterialUploadActivity.class));
        } else if (from.equals("MPSMainActivity")) {
            startActivity(new Intent(this, MPSMainActivity.class));
        } else if (from.equals("MPSPushActivity")) {
            startActivity(new Intent(this, MPSPushActivity.class));
        } else if (from.equals("MPSChooseDeviceActivity")) {
            startActivity(new Intent(this, MPSChoseDeviceActivity.class));
        } else if (from.equals("MPSPushRecordActivity")) {
            startActivity(new Intent(this, MPSPushRecordActivity.class));
        }
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key takes the same return path as the header back button, then falls through to
        // the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            returnBack();
        }
        return super.onKeyDown(keyCode, event);
    }
}
