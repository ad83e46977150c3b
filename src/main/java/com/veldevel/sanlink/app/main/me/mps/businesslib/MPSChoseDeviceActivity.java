/*
 * Lets the user pick devices from a paged list filtered by group, then push one or more business
 * items to the checked ones. initView sets the layout, binds views and adds a load-more footer.
 * initData must come after it, because it sets the adapter on the bound list, reads business ids
 * and type from the intent, starts paging at page 1 and asks the presenter for groups. The
 * presenter fills the device list and the current group through the IChoseDeviceView setters. The
 * activity keeps the select-all label and the push button's state, style and count in step with
 * the checked flags. After a push, or on back, finishActivity opens a screen chosen by the from
 * extra and closes this one.
 */
package com.veldevel.sanlink.app.main.me.mps.businesslib;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.veldevel.lib.util.NetworkUtil;
import com.veldevel.lib.util.ToastUtil;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseActivity;
import com.veldevel.sanlink.app.main.me.mps.adapter.ChooseDeviceAdapter;
import com.veldevel.sanlink.app.main.me.mps.businesslib.push.MPSPushActivity;
import com.veldevel.sanlink.app.main.me.mps.entity.Device;
import com.veldevel.sanlink.app.main.me.mps.entity.Page;
import com.veldevel.sanlink.app.main.me.mps.entity.RobotGroup;
import com.veldevel.sanlink.app.main.me.mps.pushrecord.MPSPushRecordActivity;
import com.veldevel.sanlink.app.main.me.mps.MPSConstant;
import com.veldevel.sanlink.app.main.me.mps.util.MPSUtils;
import com.veldevel.sanlink.util.DataStatisticsUtil;
import com.veldevel.sanlink.entity.DACode;

import java.util.ArrayList;
import java.util.List;

public class MPSChoseDeviceActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener, IChoseDeviceView {
    private static final String TAG = "MPSChooseDeviceActivity";
    @Bind(R.id.header_back_iv)
    ImageView mHeaderBackIv;
    @Bind(R.id.header_title_tv)
    TextView mHeaderTitleTv;
    @Bind(R.id.right_imbt)
    ImageButton mRightImbt;
    @Bind(R.id.header_layout)
    RelativeLayout mHeaderLayout;
    @Bind(R.id.tv_choseAll)
    TextView mTvChoseAll;
    @Bind(R.id.tv_robot_sort)
    TextView mTvRobotSort;
    @Bind(R.id.ChooseDeviceBtn)
    LinearLayout mChooseDeviceBtn;
    @Bind(R.id.lv_robot_list)
    ListView mLvRobotList;
    @Bind(R.id.mSwipeRefreshLayout)
    SwipeRefreshLayout mMSwipeRefreshLayout;
    @Bind(R.id.PushBtn)
    Button mPushBtn;
    @Bind(R.id.horn_list_null)
    RelativeLayout mNullLayout;
    @Bind(R.id.no_image)
    ImageView mNullImg;
    @Bind(R.id.text_null)
    TextView mNullText;

    /**
     * Footer row shown only while the next page loads; onScrollStateChanged uses its visibility as
     * the "page request in flight" flag.
     */
    private View loadMoreView;
    private List<RobotGroup> mRobotGroupList = new ArrayList<>();
    private Page mPage;
    private List<Device> mRobotList = new ArrayList<>();
    private ChooseDeviceAdapter mAdapter;
    /**
     * 判断加载更多的变量
     */
    private int visibleLastIndex = 0;
    private int visibleItemCount = 0;
    /**
     * Current group filter; it starts as an empty RobotGroup, and its group id is sent with every
     * device-list request.
     */
    private RobotGroup mRobotGroup = new RobotGroup();
    private ChoseDevicePresenter mPresenter;
    private String from;
    /**
     * dids holds the did of each checked device at push time; businessIds holds the ids parsed
     * from the intent's "ids" extra.
     */
    private int[] dids, businessIds;
    /**
     * Taken from the "type" extra, or -1 when that extra is missing; a push needs it to be
     * positive.
     */
    private int businessType;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_mpschoose_device);
        ButterKnife.bind(this);

        // Inflated with no parent and added as a footer, so the list has one more row than the
        // adapter has items; the scroll paging logic counts on that extra row.
        loadMoreView = getLayoutInflater().inflate(R.layout.mps_listview_load_more, null);
        loadMoreView.setVisibility(View.GONE);
        mLvRobotList.addFooterView(loadMoreView);
        mLvRobotList.setFooterDividersEnabled(false);
    }

    @Override
    protected void initListener() {
        mLvRobotList.setOnItemClickListener(this);
        mLvRobotList.setOnScrollListener(this);
        mMSwipeRefreshLayout.setOnRefreshListener(this);
    }

    @Override
    protected void initData(Bundle bundle) {
        setTitleText(getString(R.string.mps_chose_device_title));
        // The callback reads the device's position from the check box tag, which must therefore
        // hold an Integer; it does not toggle the flag itself, only redraws and recomputes the
        // push button from the device's current state.
        mAdapter = new ChooseDeviceAdapter(MPSChoseDeviceActivity.this, new ChooseDeviceAdapter.CallBack() {
            @Override
            public void onCheckBoxClick(View view) {
                int tag = (int) view.getTag();
                Device device = mAdapter.getItem(tag);
                mAdapter.notifyDataSetChanged();
                updatePushButtonStatus(device);
            }
        });
        mLvRobotList.setAdapter(mAdapter);

        // Read before any data is requested, so businessIds and businessType are already set by
        // the time a push can happen.
        handleIntentData();

        mPresenter = new ChoseDevicePresenter(this, this);
        // Paging starts at page 1 with zero totals, so scroll loading stays off (1 < 0 is false)
        // until a response sets the total page count.
        mPage = new Page();
        mPage.setCurrentPage(1);
        mPage.setPageSize(MPSUtils.PAGE_SIZE);
        mPage.setTotalPage(0);
        mPage.setTotalCount(0);
        // Only the group list is requested here; devices are fetched through the presenter with
        // the page and group id.
        mPresenter.getRobotGroupData();
    }

    @Override
    protected void initReceiver() {
    }

    @Override
    protected void saveData(Bundle bundle) {

    }

    @OnClick({R.id.tv_choseAll, R.id.tv_robot_sort, R.id.PushBtn, R.id.right_imbt})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_choseAll:
                handleChoseAllBtn();
                break;
            case R.id.tv_robot_sort:
                mPresenter.showRobotGroupMenu(mTvRobotSort.getText().toString());
                break;
            case R.id.right_imbt:
                mPresenter.toUploadingPage("MPSChooseDeviceActivity");
                break;
            case R.id.PushBtn:
                handlerPush();
                break;
        }
    }

    private void handlerPush() {
        // The network check comes first, so an offline user sees the network error even when the
        // button is disabled.
        if (NetworkUtil.isConnected(this)) {
            if (mPushBtn.isEnabled()) {
                List<Device> checked = new ArrayList<>();
                for (Device robot : mRobotList) {
                    if (robot.isChecked())
                        checked.add(robot);
                }
                int size = checked.size();
                if (size > 0) {
                    dids = new int[size];
                    for (int i = 0; i < size; i++) {
                        dids[i] = checked.get(i).getDid();
                    }
                }
                // Devices, business ids and a positive type are all required; e.g. ids "12|15"
                // with two devices checked gives two pushData calls, each carrying both dids.
                if (dids != null && dids.length > 0 && businessIds != null && businessIds.length > 0 && businessType > 0) {
                    int length = businessIds.length;
                    if (isVisible()) {
                        ToastUtil.showCenter2(this, getString(R.string.mps_pushing2), 1);
                    }
                    // Disabled before the requests go out, so repeated taps cannot send the same
                    // push again.
                    mPushBtn.setEnabled(false);
                    for (int i = 0; i < length; i++) {
                        mPresenter.pushData(businessIds[i], dids, businessType);
                    }
                    // Leaves after 3000 ms whether or not the pushes have answered; the
                    // isFinishing check skips the navigation if the screen is already closing.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (!isFinishing())
                                        finishActivity();
                                }
                            });
                        }
                    }, 3000);
                } else {
                    showMsg(getString(R.string.mps_push_exception));
                }
            }
        } else {
            showMsg(getString(R.string.network_error));
        }
    }

    /**
     * The label is the state: if it reads "check all", every adapter item gets checked and the
     * label flips to "uncheck all"; otherwise every item is cleared.
     */
    private void handleChoseAllBtn() {
        String checked = mTvChoseAll.getText().toString().trim();
        mTvChoseAll.setText(checked.equals(getString(R.string.check_all)) ? getString(R.string.uncheck_all) : getString(R.string.check_all));
        List<Device> dataList = new ArrayList<>();
        for (int i = 0; i < mAdapter.getCount(); i++) {
            Device robot = mAdapter.getItem(i);
            if (checked.equals(getString(R.string.check_all))) {
                robot.setChecked(true);
            } else {
                robot.setChecked(false);
            }
            dataList.add(robot);
        }

        // After this, mRobotList and the adapter hold the same rebuilt list, which keeps later
        // index-based updates aligned.
        mRobotList = dataList;
        mAdapter.setDevices(mRobotList);
        mAdapter.notifyDataSetChanged();

        // e.g. "check all" over 7 items makes the button enabled and labelled with the push text
        // plus "(7)".
        int checkedCount = mAdapter.getCheckedCount(mRobotList); // 已选中的数量
        if (checkedCount > 0) {
            mPushBtn.setEnabled(true);
            mPushBtn.setBackgroundResource(R.drawable.mps_material_push_btn);
            mPushBtn.setText(getString(R.string.material_push) + "(" + checkedCount + ")");
        } else {
            mPushBtn.setEnabled(false);
            mPushBtn.setBackgroundResource(R.drawable.mps_material_push_btn_not_enable);
            mPushBtn.setText(getString(R.string.material_push) + "(0)");
        }
    }

    /**
     * The "ids" extra is split into '|'-separated integers, e.g. "3|8" gives businessIds {3, 8};
     * split takes a regex, hence the escaped bar, and a non-numeric part makes parseInt throw
     * NumberFormatException.
     */
    public void handleIntentData() {
        Intent intent = getIntent();
        if (intent != null) {
            String idStr = intent.getStringExtra("ids");
            from = intent.getStringExtra("from");
            if (idStr != null) {
                String[] temp = idStr.split("\\|");
                if (temp != null) {
                    int length = temp.length;
                    businessIds = new int[length];
                    for (int i = 0; i < length; i++) {
                        businessIds[i] = Integer.parseInt(temp[i]);
                        Log.i(TAG, businessIds[i] + "");
                    }
                }
            }
            // Defaults to -1 when the extra is missing, which the push check then rejects.
            businessType = intent.getIntExtra("type", -1);
            statisticBusinessType(businessType);
        }
    }

    /**
     * 按业务类型记录功能统计
     *
     * @param businessType 业务类型
     */
    public void statisticBusinessType(int businessType) {
        // Maps each known business type to its statistics code and records it under the MPS page;
        // any other type, including -1, records key 1.
        int key;
        switch (businessType) {
            case MPSConstant.BUSINESS_TYPE_HORN:
                key = DACode.FUNCTION_MPS_XIAOLABA;
                break;
            case MPSConstant.BUSINESS_TYPE_MUSIC:
                key = DACode.FUNCTION_MPS_YINLE;
                break;
            case MPSConstant.BUSINESS_TYPE_VIDEO:
                key = DACode.FUNCTION_MPS_SHIPIN;
                break;
            case MPSConstant.BUSINESS_TYPE_DANCE:
                key = DACode.FUNCTION_MPS_WUDAO;
                break;
            case MPSConstant.BUSINESS_TYPE_PICTURE:
                key = DACode.FUNCTION_MPS_TUKU;
                break;
            default:
                key = 1;
                break;
        }
        DataStatisticsUtil.writeFunctionToDB(DACode.PAGE_MPS, key, this);
    }

    /**
     * item的点击事件，可以选中和不选中，根据不同的情况对推送按钮的属性进行修改
     *
     * @param parent
     * @param view
     * @param position
     * @param id
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A tap on the footer row has a position equal to the item count and is ignored.
        if (position >= mAdapter.getCount()) {
            return;
        }
        Device item = mAdapter.getItem(position);
        item.setChecked(!item.isChecked());
        // Removing and re-adding at the same index keeps the order, as long as mRobotList and the
        // adapter list line up by index.
        mRobotList.remove(item);
        mRobotList.add(position, item);
        mAdapter.setDevices(mRobotList);
        mAdapter.notifyDataSetChanged();
        updatePushButtonStatus(item);
    }

    /**
     * 根据选中的数量，对推送按钮的属性进行修改
     *
     * @param item
     */
    private void updatePushButtonStatus(Device item) {
        // Unchecking any item resets the toggle to "check all", while checking the last unchecked
        // one (e.g. 5 of 5) switches it to "uncheck all".
        if (!item.isChecked()) {
            mTvChoseAll.setText(getString(R.string.check_all));
        }

        int checkedCount = mAdapter.getCheckedCount(mRobotList); // 已选中的数量
        if (checkedCount == mAdapter.getCount()) {
            mTvChoseAll.setText(getString(R.string.uncheck_all));
        }

        if (checkedCount > 0) {
            mPushBtn.setEnabled(true);
            mPushBtn.setBackgroundResource(R.drawable.mps_material_push_btn);
            mPushBtn.setText(getString(R.string.material_push) + "(" + checkedCount + ")");
        } else {
            mPushBtn.setEnabled(false);
            mPushBtn.setBackgroundResource(R.drawable.mps_material_push_btn_not_enable);
            mPushBtn.setText(getString(R.string.material_push) + "(0)");
        }
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh() {
        // An offline refresh still calls onFinishRequest, so the pull-down spinner stops.
        if (!NetworkUtil.isConnected(this)) {
            showMsg(getString(R.string.network_error));
            onFinishRequest();
            return;
        }
        // Resets the selection state and returns to page 1 before requesting the current group's
        // devices again.
        mTvChoseAll.setText(getString(R.string.check_all));
        mPage.setCurrentPage(1);
        mPushBtn.setEnabled(false);
        mPushBtn.setBackgroundResource(R.drawable.mps_material_push_btn_not_enable);
        mPushBtn.setText(getString(R.string.material_push) + "(0)");
        mPresenter.getRobotList(mPage, mRobotGroup.getGroupId());
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE) {
            // With n items the footer sits at index n, so a page load starts only when scrolling
            // stops with the footer as the last visible row; e.g. 20 items needs visibleLastIndex
            // 20.
            int itemsLastIndex = mAdapter.getCount() - 1;    // 数据集最后一项的索引
            int lastIndex = itemsLastIndex + 1;    // 加上底部的loadMoreView项
            if (visibleLastIndex == lastIndex) {
                if (!NetworkUtil.isConnected(this)) {
                    showMsg(getString(R.string.network_error));
                    onFinishRequest();
                    return;
                }
                // A visible footer or a running refresh means a request is already in flight, so
                // the user is asked to wait instead of sending another one.
                if (loadMoreView.getVisibility() == View.GONE && !mMSwipeRefreshLayout.isRefreshing()) {
                    // 未超出总页数时显示加载更多并翻页
                    if (mPage.getCurrentPage() < mPage.getTotalPage()) {
                        loadMoreView.setVisibility(View.VISIBLE);
                        // The page number is advanced before the request goes out; onFinishRequest
                        // hides the footer again when it completes.
                        mPage.setCurrentPage(mPage.getCurrentPage() + 1);
                        mPresenter.getRobotList(mPage, mRobotGroup.getGroupId());
                    }
                } else {
                    showMsg(getString(R.string.load_just_wait));
                }
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        this.visibleItemCount = visibleItemCount;
        // Index of the last row on screen, footer included; e.g. first row 12 with 9 visible rows
        // gives 20.
        visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
    }

    /***
     * 任务完成
     */
    @Override
    public void onFinishRequest() {
        // The null checks allow this to be called before the views are bound.
        if (loadMoreView != null)
            loadMoreView.setVisibility(View.GONE);
        if (mMSwipeRefreshLayout != null)
            mMSwipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void setGroupButtonEnable(boolean isEnable) {
        mTvRobotSort.setEnabled(isEnable);
    }

    @Override
    public void setRobotGroupList(List<RobotGroup> mRobotGroupList) {
        // Stores the given list reference as is, without copying it.
        this.mRobotGroupList = mRobotGroupList;
    }

    @Override
    public List<RobotGroup> getGroupList() {
        return mRobotGroupList;
    }

    @Override
    public Page getPage() {
        return mPage;
    }

    @Override
    public void setRobotList(List<Device> mRobotList) {
        // Replaces the backing list without redrawing; UpdateUI pushes it into the adapter.
        this.mRobotList = mRobotList;
    }

    @Override
    public List<Device> getRobotList() {
        return mRobotList;
    }

    /**
     * Gives mRobotList to the adapter and redraws; it does nothing before initData has created the
     * adapter.
     */
    @Override
    public void UpdateUI() {
        if (mAdapter != null) {
            mAdapter.setDevices(mRobotList);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setCurrRobotGroup(RobotGroup mRobotGroup) {
        // Also shows the group's name on the group-sort label.
        this.mRobotGroup = mRobotGroup;
        mTvRobotSort.setText(this.mRobotGroup.getGroupName());
    }

    @Override
    public RobotGroup getCurrRobotGroup() {
        return mRobotGroup;
    }

    /**
     * Enabling leaves the background and count text as they are; only disabling resets them to the
     * inactive style and "(0)".
     */
    @Override
    public void setPushButtonEnable(boolean isEnable) {
        mPushBtn.setEnabled(isEnable);
        if (!isEnable) {
            mPushBtn.setBackgroundResource(R.drawable.mps_material_push_btn_not_enable);
            mPushBtn.setText(getString(R.string.material_push) + "(0)");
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
    public ImageView getNullImg() {
        return mNullImg;
    }

    @Override
    public TextView getNullTv() {
        return mNullText;
    }

    @Override
    public ChooseDeviceAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public int getBusinessType() {
        return businessType;
    }

    @Override
    public TextView getCheckTextView() {
        return mTvChoseAll;
    }

    @Override
    public void onBack(View v) {
        super.onBack(v);
        finishActivity();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key always goes through finishActivity, so leaving this screen opens the screen
        // chosen from the from extra.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishActivity();
        }
        return false;
    }

    /**
     * Opens the push-record screen by default; a from value of "MPSPushActivity" opens the push
     * screen instead, and any other value keeps the default.
     */
    public void finishActivity() {
        Intent intent = new Intent(this, MPSPushRecordActivity.class);
        if (!TextUtils.isEmpty(from)) {
            if (from.equals("PushRecordDetailActivity")) {
                intent.setClass(this, MPSPushRecordActivity.class);
            } else if (from.equals("MPSPushActivity")) {
                intent.setClass(this, MPSPushActivity.class);
            }
        }
        startActivity(intent);
        finish();
    }

}
