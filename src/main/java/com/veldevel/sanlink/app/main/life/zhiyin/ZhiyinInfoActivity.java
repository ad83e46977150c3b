/*
 * Shows one company's robots and content items in two lists and passes user actions and local
 * broadcasts to a ZhiyinInfoPresenter. The activity serves as that presenter's ZhiyinInfoView, and
 * the presenter pushes data back through setRobotData, setZhiyinItem and setDeviceList. The
 * company id comes from the launch intent and is used by every company query. Both lists sit
 * inside a ScrollView, so their heights are set by measuring every row. A local receiver,
 * registered in initReceiver and removed in onDestroy, turns broadcast results into presenter
 * calls.
 */
package com.veldevel.sanlink.app.main.life.zhiyin;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.veldevel.lib.util.Log;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseActivity;
import com.veldevel.sanlink.app.common.qrcode.DecoderActivity;
import com.veldevel.sanlink.app.common.qrcode.DecoderPresenter;
import com.veldevel.sanlink.app.main.life.LifeConstant;
import com.veldevel.sanlink.app.main.me.mydevices.DeviceListAdapter;
import com.veldevel.sanlink.entity.JniResponse;
import com.veldevel.sanlink.entity.UserInfo;
import com.veldevel.sanlink.util.LogUtils;
import com.veldevel.sanlink.view.DeviceListDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 智音管理界面
 *
 */

public class ZhiyinInfoActivity extends BaseActivity implements View.OnClickListener ,ZhiyinInfoView, DeviceListAdapter.OnDeviceItemclickListener{
    private String TAG = ZhiyinInfoActivity.class.getSimpleName();
    /**
     * Created the first time robot data arrives and reused for every later delivery, so it is null
     * until then.
     */
    private ZhiyinRobotAdater zhiyinRobotAdater;
    /**
     * Created only by the first non-empty item list, so getAdater returns null before that.
     */
    private ZhiyinItemAdater zhiyinItemAdater;
    private MyListView mRobotListView,mZhiyinListView;
    private Button addBtn;
    private TextView appSelectBtn;
    private int CODE_REQUEST_BACK = 1001;
    /**
     * Stays -1 until initData reads the launch intent, and also remains -1 when the intent has no
     * companyId extra.
     */
    private int mCompanyId = -1;
    /**
     * The dialog is built elsewhere and handed in through setDeviceDialog; this class only stores
     * it and returns it.
     */
    private DeviceListDialog mDeviceDialog;
    private ScrollView mScrollView;
    private ZhiyinInfoPresenter mPresenter;
    private DeviceListAdapter mDeviceAdapter;
    /**
     * The extra keys written here must match the keys read in initData.
     */
    public static void startActivity(Context context,boolean isFirst,int companyId){
        Intent intent = new Intent(context,ZhiyinInfoActivity.class);
        intent.putExtra("isFirst",isFirst);
        intent.putExtra("companyId",companyId);
        context.startActivity(intent);
    }

    @Override
    protected void initView() {
        // The layout must be set before the findViewById calls, and initListener needs these views
        // to be found first.
        setContentView(R.layout.activity_zhiyin_info);
        addBtn = (Button) findViewById(R.id.addBtn);
        mRobotListView = (MyListView) findViewById(R.id.zhiyinRobotListView);
        mZhiyinListView = (MyListView) findViewById(R.id.zhiyinItemListView);
        appSelectBtn = (TextView) findViewById(R.id.appSelectBtn);
        mScrollView = (ScrollView) findViewById(R.id.mainScrollView);
    }

    @Override
    protected void initListener() {
        addBtn.setOnClickListener(this);
        appSelectBtn.setOnClickListener(this);
    }

    @Override
    protected void initReceiver() {
        // The filter mixes named actions with numeric codes turned into strings, and
        // mFriendReceiver matches each one exactly.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.veldevel.sanlink.zhiyin_item_update");
        filter.addAction("com.veldevel.get.company.response");
        filter.addAction("com.veldevel.life.company.info");
        filter.addAction(String.valueOf(52));
        filter.addAction(String.valueOf(163));
        filter.addAction(String.valueOf(165));
        filter.addAction(String.valueOf(126));
        filter.addAction(String.valueOf(134));
        filter.addAction(String.valueOf(133));
        filter.addAction("com.qhcloud.qlink.get.user.info.response");
        // Registering with LocalBroadcastManager means only broadcasts sent inside this app
        // process reach the receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(mFriendReceiver, filter);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setTitleText(R.string.smartlife_zhiyin);
        // The presenter must exist before the isFirst check because showRebootTip is called on it.
        mPresenter = new ZhiyinInfoPresenter(this,this);
        // The -1 default matches the field's start value when no company id is passed.
        mCompanyId = getIntent().getIntExtra("companyId",-1);
        if (getIntent().getBooleanExtra("isFirst",false)){
            mPresenter.showRebootTip();
        }
        mPresenter.queryCompanySemantics(mCompanyId);
    }

    @Override
    protected void saveData(Bundle savedInstanceState) {

    }


    @Override
    public void onClick(View v) {
        // This handler serves the layout buttons and also any views wired to it through
        // getOnclickListener or the robot adapter.
        switch (v.getId()){
            case R.id.addBtn:
                mPresenter.addCompanySemantis();
                break;
            case R.id.cancel_image:
                mPresenter.dismissDeviceDialog();
                break;
            case R.id.appSelectBtn:
                DecoderActivity.startActivityForResult(this,DecoderPresenter.REQUEST_CALLBACK);
                break;
            case R.id.zhiyin_robot_disabled://删除机器人
                // The robot is carried as a view tag under the key R.id.app_name, and the
                // instanceof test also rejects a missing tag.
                Object object = v.getTag(R.id.app_name);
                if (object != null && object instanceof ZhiyinRobot){
                    ZhiyinRobot robot = (ZhiyinRobot) object;
                    Log.i(TAG,object.toString());
                    mPresenter.deleteRobot(robot);
                }
                break;
        }
    }



    @Override
    public int getCompanyId() {
        return mCompanyId;
    }

    @Override
    public ZhiyinItemAdater getAdater() {
        return zhiyinItemAdater;
    }

    @Override
    public Button getAddButton() {
        return addBtn;
    }

    @Override
    public void showLoadding() {
        super.showDialog();
    }

    @Override
    public void hideLoadding(){
        super.dismissDialog();
    }


    @Override
    public void setRobotData(List<ZhiyinRobot> mRobots) {
        // The adapter and its click listener are set up once, and later calls only replace the
        // data.
        if (zhiyinRobotAdater == null){
            zhiyinRobotAdater = new ZhiyinRobotAdater(this);
            mRobotListView.setAdapter(zhiyinRobotAdater);
            zhiyinRobotAdater.setOnClickListener(this);
        }
        zhiyinRobotAdater.setData(mRobots);
        zhiyinRobotAdater.notifyDataSetChanged();
        // The height is recalculated after the data changes because the list lives inside the
        // ScrollView.
        setListViewHeight(mRobotListView);
    }

    @Override
    public void setZhiyinItem(List<ZhiyinItem> list) {
        // A null or empty list leaves the current rows unchanged and asks the presenter to query
        // the data instead.
        if (list == null || list.isEmpty()){
            mPresenter.queryZhiyinData();
            return;
        }
        if (zhiyinItemAdater == null){
            zhiyinItemAdater = new ZhiyinItemAdater(this);
            mZhiyinListView.setAdapter(zhiyinItemAdater);
            mZhiyinListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // A user who is not an admin gets a message and nothing else happens.
                    if (!mPresenter.isAdmin()){
                        showMsg(R.string.no_permission);
                        return ;
                    }
                    Object object = view.getTag(R.id.app_name);
                    if (object instanceof ZhiyinItem){
                        ZhiyinItem item = (ZhiyinItem) object;
                        // Only items with an index above zero can be edited, so an item at index 0
                        // is ignored.
                        if (item.getIndex() > 0 && mPresenter.isAdmin()){
                            mPresenter.updateItem(item);
                        }
                    }
                }
            });
            mZhiyinListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    if (!mPresenter.isAdmin()){
                        showMsg(R.string.no_permission);
                        // Returning true consumes the long press even when permission is refused,
                        // so no click event follows it.
                        return true;
                    }
                    Object object = view.getTag(R.id.app_name);
                    if (object instanceof ZhiyinItem){
                        ZhiyinItem item = (ZhiyinItem) object;
                        if (item.getIndex() > 0 && mPresenter.isAdmin()){
                            // Deletion is keyed by the item's index, and the presenter shows a
                            // dialog before it deletes anything.
                            mPresenter.showDeleteDialog(item.getIndex());
                        }
                    }
                    return true;
                }
            });
            mZhiyinListView.setParent(mScrollView);
        }
        zhiyinItemAdater.setData(list);
        zhiyinItemAdater.notifyDataSetChanged();
        setListViewHeight(mZhiyinListView);
    }

    @Override
    public void setDeviceDialog(DeviceListDialog deviceDialog) {
        mDeviceDialog = deviceDialog;
    }

    @Override
    public DeviceListDialog getDeviceDialog() {
        return mDeviceDialog;
    }

    @Override
    public void setDeviceList(List<UserInfo> mDeviceInfoList) {
        // Null or empty device lists are ignored, so the current selection stays as it is.
        if (mDeviceInfoList == null || mDeviceInfoList.size() == 0){
            return;
        }
        if (mDeviceAdapter != null){
            // The row for LifeConstant.CURRENT_UID is marked as the current device before the list
            // redraws.
            mDeviceAdapter.setCurrentDeviceId(LifeConstant.CURRENT_UID);
            mDeviceAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Sums the natural heights of all rows and sets that sum as the list height; three rows of 120
     * px each give a height of 360 px.
     */
    public void setListViewHeight(ListView listView){
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null){
            return;
        }
        int totalHeight = 0;
        for (int i = 0;i < listAdapter.getCount();i++){
            // Each row is built fresh with no recycled view, only so that it can be measured.
            View listItem = listAdapter.getView(i,null,listView);
            // Both arguments are 0, which is MeasureSpec.UNSPECIFIED, so each row reports its full
            // natural height without limits.
            listItem.measure(0,0);
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight;
        listView.setLayoutParams(params);
    }

    @Override
    public void onClickDeviceItem(int position) {
        // The position refers to the dialog's own user list, and a null entry skips the admin
        // check.
        UserInfo info = getDeviceDialog().getUserInfo(position);
        if (info != null) {
            mPresenter.judgeIsAdmin(info);
        }
        // The dialog closes whether or not a user was found at that position.
        mPresenter.dismissDeviceDialog();
    }

    @Override
    public void onLongClickDeviceItem(int position) {

    }

    @Override
    public DeviceListAdapter.OnDeviceItemclickListener getDeviceItemClickListener() {
        return this;
    }

    @Override
    public View.OnClickListener getOnclickListener() {
        return this;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed scan returns here before data is read, so data is non-null on the
        // path below.
        if (resultCode != Activity.RESULT_OK) return;
        switch (requestCode) {
            case DecoderPresenter.REQUEST_CALLBACK://扫描二维码返回
               LogUtils.e(null,"result="+data.getStringExtra("result"));
                // The decoded QR text is passed unchanged to the presenter as the robot to add.
                mPresenter.addRobotToCompany(data.getStringExtra("result"));
                break;
        }
    }

    private BroadcastReceiver mFriendReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The response extra is read for every action but is used only by the numeric-code
            // branches.
            JniResponse jniResponse = intent.getParcelableExtra("response");
            // These four codes share one generic handler, while 134 and 52 each have their own
            // handler below.
            if (String.valueOf(163).equals(action) ||
                    String.valueOf(165).equals(action)||
                    String.valueOf(126).equals(action)||
                    String.valueOf(133).equals(action)){
                mPresenter.handlerResponse(jniResponse);
            } else if ("com.veldevel.sanlink.zhiyin_item_update".equals(action)){//智音内容有更新
                // Updated content reloads both the item list and the company base info.
                mPresenter.queryCompanySemantics(mCompanyId);
                mPresenter.queryCompanyBaseInfo(mCompanyId);
            }else if ("com.veldevel.life.company.info".equals(action)){//公司信息更新，需要重置机器人列表
                mPresenter.queryRobotData(mCompanyId);
            }else if (String.valueOf(134).equals(action)){
                mPresenter.deleteRobotResponse(jniResponse);
            }else if ("com.veldevel.get.company.response".equals(action)){
                mPresenter.handlerCompanyInfoResult(intent);
            }else if (String.valueOf(52).equals(action)){//获取自己的拥有的权限
                mPresenter.solveIsAdmin(jniResponse);
            }else if ("com.qhcloud.qlink.get.user.info.response".equals(action)){
                // Missing extras fall back to a result of -1 and a seq of 0 before the presenter
                // handles them.
                int result = intent.getIntExtra("result", -1);
                ArrayList<UserInfo> list = intent.getParcelableArrayListExtra("list");
                long seq = intent.getLongExtra("seq", 0);
                mPresenter.updateUserInfo(result,list,seq);
            }
        }
    };


    @Override
    public void onDestroy() {
        super.onDestroy();
        // This removes the registration made in initReceiver, so broadcasts stop reaching the
        // destroyed activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mFriendReceiver);
    }
}
