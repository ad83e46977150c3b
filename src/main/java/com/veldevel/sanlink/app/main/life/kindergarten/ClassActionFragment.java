/*
 * Grid screen that lists the class actions and hands clicks to ClassActionPresenter. initData
 * creates the presenter, whose initData builds the items and calls setAdapter back. A tap passes
 * the item to doAction, which asks the callback whether actions are allowed before showing the
 * confirm dialog. Replies on local broadcast action 26 only hide the loading dialog. setCallBack
 * must be called before any tap, because doAction calls isEnabled on the callback.
 */
package com.veldevel.sanlink.app.main.life.kindergarten;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseFragment;
import com.veldevel.sanlink.entity.FragmentCallBack;
import com.veldevel.sanlink.entity.JniResponse;

import java.util.List;

public class ClassActionFragment extends BaseFragment implements IClassActionView {

    private GridView mGridView;

    private ClassActionPresenter mPresenter;
    private ActionAdapter mAdapter;
    private FragmentCallBack callBack;

    public void setCallBack(FragmentCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container) {
        // Inflated without a parent, so the layout's root parameters are not resolved against the
        // container.
        View view = inflater.inflate(R.layout.fragment_class_action, null);
        mGridView = (GridView) view.findViewById(R.id.action_grid);
        return view;
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void readData(Bundle bundle) {

    }

    @Override
    protected void saveData(Bundle bundle) {

    }

    @Override
    protected void initReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(String.valueOf(26));
        // Registered with the fragment's context and removed in onDestroy using the same receiver
        // object.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mReceiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mReceiver);
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            JniResponse response = intent.getParcelableExtra("response");
            if (action.equals(String.valueOf(26))) {
                mPresenter.handResponse(response);
            }
        }
    };

    @Override
    protected void initData() {
        mPresenter = new ClassActionPresenter(getContext(), this);
        mPresenter.initData();
    }

    @Override
    public void setAdapter(List<ActionItem> list) {
        // The adapter and click listener are created on the first call only; later calls just
        // replace the list and redraw.
        if (mAdapter == null) {
            mAdapter = new ActionAdapter(getContext());
            mGridView.setAdapter(mAdapter);
            mGridView.setOnItemClickListener(onItemClickListener);
        }
        mAdapter.setData(list);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void showLoadding() {
        showDialog();
    }

    @Override
    public void hideLoadding() {
        dismissDialog();
    }

    @Override
    public FragmentCallBack getCallaback() {
        // Returns whatever setCallBack stored, or null if it was never called.
        return callBack;
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Looks up the item by grid position in the adapter's current list.
            ActionItem item = mAdapter.getItem(position);
            mPresenter.doAction(item);
        }
    };
}
