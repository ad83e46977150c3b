/*
 * Shows one page of hand-action commands in a grid and sends the tapped command to the robot
 * through HandPagePresenter. The host picks the page window with setDataIndex and supplies the
 * device callback with setCallBack. initData builds the adapter over mDataList and starts the
 * presenter. The presenter reads the window back through the IHandPageView getters, hands the
 * built beans to setHandList, and then calls notifyData to redraw the grid.
 */
package com.veldevel.sanlink.app.main.robot.sanboteye.cmdhand.handpage;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.veldevel.lib.util.SharedPreferencesUtil;
import com.veldevel.net.SettingParams;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseFragment;
import com.veldevel.sanlink.entity.FragmentCallBack;
import com.veldevel.sanlink.entity.HandPageBean;
import com.veldevel.sanlink.util.LogUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class HandPageFragment extends BaseFragment implements AdapterView.OnItemClickListener, IHandPageView {
    private GridView mHandGridView;
    private HandPagePresenter mPresenter;
    private ArrayList<HandPageBean> mDataList;
    private HandPageAdapter mAdapter;
    private int mStartIndex;
    private int mPageSize;
    private FragmentCallBack mCallBack;
    private long companyId;

    @Override
    public void show(String msg) {
        super.showMsg(msg);
    }

    /**
     * Call this before initData runs, because the presenter reads both values when doInit builds
     * the page. For example, startIndex 8 and pageSize 8 select entries 8 through 15.
     */
    public void setDataIndex(int startIndex, int pageSize) {
        mStartIndex = startIndex;
        mPageSize = pageSize;
    }

    /**
     * The callback supplies the current device; while it or its device info is null, sendToRobot
     * only logs an error and sends nothing.
     */
    public void setCallBack(FragmentCallBack mCallBack) {
        this.mCallBack = mCallBack;
    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container) {
        View contentView = inflater.inflate(R.layout.fragment_hand_page, container,false);
        mHandGridView = (GridView) contentView.findViewById(R.id.hand_gridview);
        return contentView;
    }

    @Override
    protected void initListener() {
        mHandGridView.setOnItemClickListener(this);
    }

    @Override
    protected void initReceiver() {

    }

    @Override
    protected void initData() {
        SharedPreferencesUtil instance = SharedPreferencesUtil.getInstance();
        instance.readSharedPreferences(getContext());
        // Falls back to 0 when no company has been stored under this key.
        companyId = instance.getValue("currCompanyId", 0);
        mDataList = new ArrayList<>();
        // The adapter keeps this same list instance, so later updates must change its contents in
        // place rather than assign a new list.
        mAdapter = new HandPageAdapter(mDataList,getContext());
        mHandGridView.setAdapter(mAdapter);
        // Created after the adapter exists, because the presenter's result arrives on the main
        // thread and fills mDataList and refreshes mAdapter.
        mPresenter = new HandPagePresenter(getActivity(),this);
        mPresenter.doInit();
    }

    private void solveVolumnResponse(SettingParams params) {
        try {
            JSONObject obj = new JSONObject(params.getParams());
            // optInt returns 0 when the field is missing or not numeric, so only an explicit
            // result of 1 shows the success message.
            int result = obj.optInt("result");
            if(result != 1){
                return;
            }
            show(getString(R.string.cmd_send_success));
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    @Override
    protected void readData(Bundle bundle) {

    }

    @Override
    protected void saveData(Bundle bundle) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes mDataList directly, since the adapter shows it in the same order;
        // cmdName holds a string resource id, not text.
        LogUtils.e(null,"cmd="+mDataList.get(position).cmdCode+"，data="+getResources().getString(mDataList.get(position).cmdName));
        mPresenter.sendToRobot(mDataList.get(position).cmdCode);
    }

    @Override
    public FragmentCallBack getCallBack() {
        return mCallBack;
    }

    @Override
    public void setHandList(ArrayList<HandPageBean> list) {
        // A null list leaves the current contents and the grid unchanged.
        if(list == null){
            return;
        }
        // Clears and refills the existing list so the adapter still sees the new items; the caller
        // must then call notifyData.
        mDataList.clear();
        mDataList.addAll(list);
    }

    @Override
    public ArrayList<HandPageBean> getHandList() {
        return mDataList;
    }

    @Override
    public void notifyData() {
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public int getDataStartIndex() {
        return mStartIndex;
    }

    @Override
    public int getDataPageSize() {
        return mPageSize;
    }

    @Override
    public long getCompanyId() {
        return companyId;
    }
}
