/*
 * Drives a page of robot positions. It builds the page's items from the cache, then runs a
 * two-step command: query whether the robot is free, then send the chosen position index. Each
 * command is built and sent through NetApi on the io thread. A nonzero send status is shown as an
 * error on the main thread. The query's reply is delivered later to solveRobotFreeQuery and
 * matched by SEQ_QUERY_ROBOT_FREESTATE. mTempBean carries the chosen bean from the tap, through
 * the reply or the busy dialog, to setMapposition.
 */
package com.veldevel.sanlink.app.main.robot.sanboteye.cmdfoot.footpage;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.Flowable;
import android.app.Activity;
import android.content.Context;
import android.view.View;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import com.veldevel.lib.util.AndroidUtil;
import com.veldevel.lib.util.CacheUtil;
import com.veldevel.net.NetApi;
import com.veldevel.net.SettingParams;
import com.veldevel.net.Settings;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BasePresenter;
import com.veldevel.sanlink.app.main.robot.newrobot.RobotMainActivity;
import com.veldevel.sanlink.app.main.robot.sanboteye.cmdfoot.FootCmdPresenter;
import com.veldevel.sanlink.entity.FootPageBean;
import com.veldevel.sanlink.entity.JniResponse;
import com.veldevel.sanlink.manager.ErrorMsgManager;
import com.veldevel.sanlink.util.LogUtils;
import com.veldevel.sanlink.view.RemindDialog;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class FootPagePresenter extends BasePresenter {
	/**
	 * Obtained once for the class, so every instance shares it. Replies without it are ignored.
	 */
	public static final long SEQ_QUERY_ROBOT_FREESTATE= AndroidUtil.getSEQ();
	public static final String ROBOT_LAUNCHER_NAME="com.qihancloud.launcher";

	private IFootPageView mFootView;
	private RemindDialog mExitDialog;
	private FootPageBean mTempBean;

	public FootPagePresenter(Context context,IFootPageView footPageView) {
		super(context);
		mFootView=footPageView;
	}

	public void doInit(){
		setFootList();
	}

	public void setFootPageBean(FootPageBean bean){
		mTempBean=bean;
	}

	public void getRobotFreeState(final FootPageBean bean){
		if (mFootView.getCallBack()==null||mFootView.getCallBack().getDeviceInfo()==null) {
			mFootView.show(mContext.getString(R.string.no_device_info));
			return;
		}
		// The progress bar stays visible until the send fails or solveRobotFreeQuery handles the
		// reply.
		mFootView.getProgressBar().setVisibility(View.VISIBLE);
		mDisposable.add(Flowable.just(1).map(new Function<Integer, Integer>() {
			@Override
			public Integer apply(Integer integer) throws Exception {
				// The map is empty, so the query carries "{}" as its params.
				HashMap<String,Object> map=new HashMap<>();
				String params = new JSONObject(map).toString();
				Settings settings = new Settings();
				settings.setParams(params);
				settings.setUid(mFootView.getCallBack().getDeviceInfo().getUid());
				// robot free-state query command
				settings.setType(1050721);
				settings.setCompanyId(RobotMainActivity.mCompanyId);
				settings.setCompanyMode(1);
				return NetApi.getInstance().onSendSettingCMD(settings, SEQ_QUERY_ROBOT_FREESTATE);
			}
		}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
			@Override
			public void accept(Integer integer) throws Exception {
				if(isDestroy()) return;
				// A zero status leaves the progress bar showing while the reply is awaited.
				if(integer!=0){
					mFootView.getProgressBar().setVisibility(View.GONE);
					mFootView.show(ErrorMsgManager.getString(mContext, integer));
				}
			}
		}));
	}

	public void solveRobotFreeQuery(JniResponse response){
		// Replies with any other sequence number are ignored and leave the progress bar untouched.
		if (response.getSeq() == SEQ_QUERY_ROBOT_FREESTATE) {
			mFootView.getProgressBar().setVisibility(View.GONE);
			if (response.getResult()!=0) {
				mFootView.show(ErrorMsgManager.getString(mContext,response.getResult()));
				return;
			}
			if (response.getObj()==null||!(response.getObj() instanceof SettingParams)) return;
			SettingParams param=(SettingParams) response.getObj();
			try {
				JSONObject jsonObject=new JSONObject(param.getParams());
				// optInt gives 0 when "result" is missing, so a missing field is handled as a
				// failure.
				int result=jsonObject.optInt("result");

				if(result!= 1){
					mFootView.show(ErrorMsgManager.getString(mContext,result));
					return;
				}
				// the robot is busy unless the launcher is in the foreground
				if(!ROBOT_LAUNCHER_NAME.equals(jsonObject.optString("package"))){
					// When the user confirms the busy dialog, the same mTempBean is sent anyway.
					showConfirmDialog();
					return;
				}
				setMapposition(mTempBean);
			}catch (Exception e){
				e.printStackTrace();
			}
		}
	}

	public void setMapposition(final FootPageBean pageBean){
		LogUtils.e(null, "\u8bbe\u7f6e\u5730\u56fe\u4fe1\u606f");
		// Checks the same callback and device info as the query, because the uid is read from them
		// on the io thread.
		if (mFootView.getCallBack()!=null&&mFootView.getCallBack().getDeviceInfo()!=null) {
			mDisposable.add(Flowable.just(1).map(new Function<Integer, Integer>() {
				@Override
				public Integer apply(Integer integer) throws Exception {
					// -10000 marks a missing bean; no command is sent
					if(pageBean==null) return -10000;
					HashMap<String, Object> mCenter = new HashMap<>();
					// Only the bean's posIndex is sent, under the key "index".
					mCenter.put("index", pageBean.posIndex);
					String params = new JSONObject(mCenter).toString();
					Settings settings = new Settings();
					settings.setParams(params);
					settings.setUid(mFootView.getCallBack().getDeviceInfo().getUid());
					settings.setType(1050724);
					settings.setCompanyId(RobotMainActivity.mCompanyId);
					settings.setCompanyMode(1);
					// The reply carries FootCmdPresenter's sequence number, which
					// solveRobotFreeQuery does not accept.
					return NetApi.getInstance().onSendSettingCMD(settings, FootCmdPresenter.SEQ_SET_ROBOTMAPLIST);
				}
			}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
				@Override
				public void accept(Integer integer) throws Exception {
					if(isDestroy()) return;
					// A missing bean ends silently without an error message.
					if(integer==-10000) return;
					if(integer!=0){
						mFootView.show(ErrorMsgManager.getString(mContext, integer));
					}
				}
			}));
		}else{
			LogUtils.e(null, "\u672a\u83b7\u53d6\u5230\u5f53\u524d\u8bbe\u5907!! device="+(mFootView.getCallBack()==null ? "callback null":"device null"));
			mFootView.show(mContext.getString(R.string.no_device_info));
		}
	}

	public void showConfirmDialog(){
		// Built once and reused. The confirm button reads mTempBean when clicked, so it sends the
		// most recently stored bean.
		if(mExitDialog==null){
			mExitDialog = new RemindDialog(mContext);
			mExitDialog.setDialogMessage(mContext.getString(R.string.robot_is_busy));
			mExitDialog.setSureClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mExitDialog.dismiss();
					setMapposition(mTempBean);
				}
			});
		}
		mExitDialog.show();
	}

	private void setFootList(){
		mDisposable.add(Flowable.just(1).map(new Function<Integer, ArrayList<FootPageBean>>() {
			@Override
			public ArrayList<FootPageBean> apply(Integer integer) throws Exception {
				ArrayList<FootPageBean> list=new ArrayList<>();
				// end is clipped to the cache size. For example, start 8, size 8 and cache 11 give
				// end 11, which yields beans for indices 8 to 10. A start at or past the cache
				// size yields an empty list.
				int end=mFootView.getDataStartIndex()+mFootView.getDataPageSize();
				int max=CacheUtil.getInstance().positionList.size();
				if(end>max){
					end=max;
				}
				for(int i=mFootView.getDataStartIndex();i<end;i++){
					FootPageBean bean = new FootPageBean();
					bean.cmdZnName = CacheUtil.getInstance().positionList.get(i).getName();
					bean.posIndex = CacheUtil.getInstance().positionList.get(i).getIndex();
					list.add(bean);
				}
				return list;
			}
		}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<ArrayList<FootPageBean>>() {
			@Override
			public void accept(ArrayList<FootPageBean> list) throws Exception {
				if(isDestroy()) return;
				// Runs on the main thread, refilling the fragment's list in place before redrawing
				// the grid.
				mFootView.setFootList(list);
				mFootView.notifyData();
			}
		}));
	}

	private boolean isDestroy(){
		// Casts mContext to Activity; the fragment passes getActivity(). A null context or a
		// destroyed or finishing activity counts as gone, and UI updates are skipped.
		if(mContext==null||((Activity)mContext).isDestroyed()||((Activity)mContext).isFinishing()){
			return true;
		}
		return false;
	}
}
