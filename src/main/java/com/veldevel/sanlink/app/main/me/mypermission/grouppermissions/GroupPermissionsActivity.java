/*
 * Hosts the group-permission list and serves as the presenter's IGroupPermissionsView, owning the
 * lists and widgets the presenter reads and writes. initData creates one mDataList that the
 * adapter keeps by reference; setDataList refills it in place, so the adapter never needs a new
 * list. Network replies come in as local broadcasts whose action is the string "26", and
 * successful ones are passed to the presenter. Button and row clicks go straight to presenter
 * methods, which change entries and ask for a redraw through notifyData or updateItemInDelete.
 */
package com.veldevel.sanlink.app.main.me.mypermission.grouppermissions;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseActivity;
import com.veldevel.sanlink.entity.AllPermissionBean;
import com.veldevel.sanlink.entity.GroupPermission;
import com.veldevel.sanlink.entity.JniResponse;
import com.veldevel.sanlink.manager.ErrorMsgManager;
import com.veldevel.sanlink.util.DataStatisticsUtil;
import com.veldevel.sanlink.entity.DACode;

import java.util.ArrayList;

public class GroupPermissionsActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, IGroupPermissionsView {
    private GroupPermissionAdapter mAdapter;
    private ArrayList<GroupPermission> mDataList;
    /**
     * The device's full permission list, filled by setAllGroupList and read by the presenter's
     * merge.
     */
    private ArrayList<AllPermissionBean.PermissionsBean>  mAllPermissions;
    private ListView mListView;
    private TextView mDeleteBtn;
    private TextView mChooseAllBtn;
    private TextView mSureBtn;
    private GroupPermissionPresenter mPresenter;
    private String mGroupName;
    private int mDeviceId;

    /**
     * Only action "26" replies with result 0 are forwarded. A non-zero result never reaches the
     * presenter, so it cannot mark its query finished; it closes the loading dialog and shows its
     * error instead.
     */
    private BroadcastReceiver mGroupPermissionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The response is read before the action is checked; a null response still closes the
            // dialog but shows no message.
            JniResponse response = intent.getParcelableExtra("response");
            if (String.valueOf(26).equals(intent.getAction())) {
                if (response != null && response.getResult() == 0) {
                    mPresenter.solvePermissionDataFromNet(response);
                } else {
                    dismissDialog();
                    if (response != null) {
                        show(ErrorMsgManager.getString(GroupPermissionsActivity.this, response.getResult()));
                    }
                }
            }
        }
    };

    @Override
    protected void initView() {
        setContentView(R.layout.activity_group_permissions);
        mListView = (ListView) findViewById(R.id.permission_list_view);
        mDeleteBtn = (TextView) findViewById(R.id.left_btn);
        mChooseAllBtn = (TextView) findViewById(R.id.center_btn);
        mSureBtn = (TextView) findViewById(R.id.right_btn);
    }

    @Override
    protected void initListener() {
        mDeleteBtn.setOnClickListener(this);
        mChooseAllBtn.setOnClickListener(this);
        mSureBtn.setOnClickListener(this);
        mListView.setOnItemClickListener(this);
    }

    @Override
    protected void initReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        // Must equal the action string that onReceive checks, or no reply is handled.
        intentFilter.addAction(String.valueOf(26));
        LocalBroadcastManager.getInstance(this).registerReceiver(mGroupPermissionReceiver, intentFilter);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Both lists exist before the adapter and presenter are built, because doInit starts
        // queries whose handlers write into them.
        mAllPermissions =  new ArrayList<>();
        mDataList = new ArrayList<GroupPermission>();
        mAdapter = new GroupPermissionAdapter(mDataList, this);
        mListView.setAdapter(mAdapter);
        mPresenter = new GroupPermissionPresenter(this, this);
        mPresenter.doInit(getIntent());
    }

    @Override
    protected void saveData(Bundle outState) {

    }

    @Override
    public void show(String msg) {
        super.showMsg(msg);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.left_btn:
                mPresenter.onclickLeft();
                break;
            case R.id.center_btn:
                mPresenter.onClickcenter();
                break;
            case R.id.right_btn:
                // The statistics record is written before the presenter sends the update, on every
                // press of the right button.
                DataStatisticsUtil.writeFunctionToDB(DACode.PAGE_ZHINENGQUAN, DACode.FUNCTION_ZHINENGQUAN_BIANJIQUANXIAN, this);
                mPresenter.onclickRight();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        mPresenter.onItemClick(position);
    }

    @Override
    public TextView getLeftBtn() {
        return mDeleteBtn;
    }

    @Override
    public TextView getCenterBtn() {
        return mChooseAllBtn;
    }

    @Override
    public TextView getRightBtn() {
        return mSureBtn;
    }

    @Override
    public TextView getTitleTv() {
        return super.getTitleView();
    }

    @Override
    public ArrayList<AllPermissionBean.PermissionsBean> getAllPermissionList() {
        return mAllPermissions;
    }

    /**
     * A null list leaves the current entries untouched. With isNeedNotify false the entries change
     * but rows stay as drawn until the next redraw.
     */
    @Override
    public void setDataList(ArrayList<GroupPermission> list,boolean isNeedNotify) {
        if (list == null) {
            return;
        }
        mDataList.clear();
        mDataList.addAll(list);
        if(isNeedNotify) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void notifyData() {
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void setAllGroupList(  ArrayList<AllPermissionBean.PermissionsBean> list) {
        if ( list == null) {
            return;
        }
        mAllPermissions.clear();
        mAllPermissions.addAll(list);
    }

    @Override
    public void setDeleteMode(boolean isDeleteMode) {
        mAdapter.setDeleteMode(isDeleteMode);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 更新删除模式下item check状态
     */
    @Override
    public void updateItemInDelete(int selectPos) {
        // Turns an adapter position into a child index. For example, with the first visible
        // position 5 and a selection at 7, the child is 2. A row above the visible range is
        // skipped and gets its icon the next time getView binds it.
        int visiblePos = mListView.getFirstVisiblePosition();
        int offset = selectPos - visiblePos;
        if (offset < 0) {
            return;
        }
        View view = mListView.getChildAt(offset);
        GroupPermissionAdapter.ViewHolder holder = (GroupPermissionAdapter.ViewHolder) view.getTag();
        holder.checkBox.setImageResource(mDataList.get(selectPos).isChecked ? R.mipmap.permission_checked
                : R.mipmap.permission_not_checked);
    }

    @Override
    public void showDialog() {
        super.showDialog();
    }

    @Override
    public void dismissDialog() {
        super.dismissDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops replies that arrive after destruction from reaching the presenter.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mGroupPermissionReceiver);
    }

    @Override
    public void setDeviceId(int deviceId) {
        mDeviceId = deviceId;
    }

    @Override
    public int getDeviceId() {
        return mDeviceId;
    }

    @Override
    public void setGroupName( String groupname) {
        mGroupName = groupname;
    }

    @Override
    public String getGroupName() {
        return mGroupName;
    }

    @Override
    public ArrayList<GroupPermission> getDataList() {
        return mDataList;
    }
}
