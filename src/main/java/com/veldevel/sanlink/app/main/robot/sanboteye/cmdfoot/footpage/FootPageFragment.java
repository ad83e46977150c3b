/*
 * Shows one page of the cached robot positions in a grid and lets the user send the robot to a
 * tapped position. A tap stores the chosen bean in the presenter and asks for confirmation.
 * Confirming makes the presenter query the robot's free state. The reply comes back as a local
 * broadcast, which is forwarded to the presenter. The list shown is owned here and filled by the
 * presenter through setFootList and notifyData. setDataIndex and setCallBack should be called
 * before initData, because the presenter reads the slice bounds and the device callback from this
 * view.
 */
package com.veldevel.sanlink.app.main.robot.sanboteye.cmdfoot.footpage;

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
import android.widget.ProgressBar;

import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseFragment;
import com.veldevel.sanlink.entity.FootPageBean;
import com.veldevel.sanlink.entity.FragmentCallBack;
import com.veldevel.sanlink.entity.JniResponse;
import com.veldevel.sanlink.util.DataStatisticsUtil;
import com.veldevel.sanlink.util.LogUtils;
import com.veldevel.sanlink.view.RemindDialog;

import java.util.ArrayList;

public class FootPageFragment extends BaseFragment implements AdapterView.OnItemClickListener ,IFootPageView{
	private ArrayList<FootPageBean> mDataList;
	private FootPageAdapter mAdapter;

	private RemindDialog mExitDialog;
	private GridView mFootGridView;
	private FragmentCallBack mCallBack;
	private ProgressBar mProgressbar;

	private FootPagePresenter mPresenter;
	/**
	 * Starts true so that a page never given a visibility hint still handles replies. The receiver
	 * drops responses while this is false.
	 */
	private boolean mIsVisible=true;


	/**
	 * Slice of the cached position list that this page shows. For example, start 8 with size 8
	 * covers indices 8 to 15, clipped to the cache size.
	 */
	private int mStartIndex;
	private int mPageSize;


	@Override
	protected void readData(Bundle savedInstanceState) {

	}

	@Override
	protected void saveData(Bundle bundle) {

	}

	@Override
	public void show(String text) {
		super.showMsg(text);
	}

	public void setDataIndex(int startIndex, int pageSize) {
		mStartIndex=startIndex;
		mPageSize=pageSize;
	}

	public void setCallBack(FragmentCallBack callBack) {
		this.mCallBack=callBack;
	}

	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container) {
		View view=inflater.inflate(R.layout.fragment_foot_page,container,false);
		mFootGridView=(GridView)view.findViewById(R.id.foot_gridview);
		mProgressbar=(ProgressBar)view.findViewById(R.id.progressbar);
		return view;
	}

	@Override
	protected void initListener() {
		mFootGridView.setOnItemClickListener(this);
	}

	@Override
	protected void initReceiver() {
		// The action is the string form of 26, the same value the receiver compares against. The
		// registration is undone in onDestroy.
		IntentFilter filter=new IntentFilter(String.valueOf(26));
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mReceiver,filter);
	}

	@Override
	protected void initData() {
		// The adapter keeps this same list instance, so setFootList edits it in place and
		// notifyData refreshes the grid.
		mDataList=new ArrayList<>();
		mAdapter=new FootPageAdapter(mDataList,getContext());
		mFootGridView.setAdapter(mAdapter);
		mPresenter=new FootPagePresenter(getActivity(),this);
		mPresenter.doInit();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
		LogUtils.e(null, "position="+position);
		// Records the tapped bean before any dialog appears, because the presenter sends it only
		// after the free-state reply or a busy confirmation.
		mPresenter.setFootPageBean(mDataList.get(position));
		// The dialog is built on the first tap and reused on later taps.
		if(mExitDialog==null){
			mExitDialog=new RemindDialog(getContext());
			mExitDialog.setDialogMessage(getContext().getString(R.string.dabaoqiantai_control_tip));
			mExitDialog.setSureClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mExitDialog.dismiss();
					// Starts the free-state query and shows the progress bar. The answer arrives
					// later through mReceiver.
					mPresenter.getRobotFreeState(mDataList.get(position));
					DataStatisticsUtil.writeFunctionToDB(7, 1794,getContext());
				}
			});
			mExitDialog.setCancelClickListenter(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mExitDialog.dismiss();
				}
			});

			// The dialog can only be closed through its two buttons.
			mExitDialog.setCancelable(false);
			mExitDialog.setCanceledOnTouchOutside(false);
		}
		mExitDialog.show();
	}

	@Override
	public FragmentCallBack getCallBack() {
		return mCallBack;
	}

	@Override
	public void setFootList(ArrayList<FootPageBean> list) {
		// A null list leaves the current items unchanged. The caller still has to call notifyData
		// to redraw.
		if(list == null) return;
		mDataList.clear();
		mDataList.addAll(list);
	}

	@Override
	public ArrayList<FootPageBean> getFootList() {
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
	public void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mReceiver);
	}

	@Override
	public ProgressBar getProgressBar() {
		return mProgressbar;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		mIsVisible=isVisibleToUser;
	}

	private BroadcastReceiver mReceiver=new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			JniResponse response = intent.getParcelableExtra("response");
			if (response == null) return;
			// Replies are ignored before initData has created the presenter and while this page is
			// not visible to the user.
			if(mPresenter==null||!mIsVisible){
				return;
			}
			if (String.valueOf(26).equals(intent.getAction())) {
				// The presenter filters again by sequence number, so replies to other commands
				// with this action are ignored.
				mPresenter.solveRobotFreeQuery(response);
				return;
			}
		}
	};
}
