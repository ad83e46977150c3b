/*
 * Full-screen dialog that lists devices as UserInfo rows and marks the one whose uid was passed to
 * show. show(uid) records the uid, starts a query for all robots on an IO thread and shows the
 * dialog; the result arrives on the main thread in updateDeviceRecyclerView, which refills
 * mDeviceList, the list behind the adapter. Callers call doInit to wire the close icon and row
 * clicks, and setCanceFlag decides whether back press dismisses.
 */
package com.veldevel.sanlink.view;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.main.me.mydevices.DeviceListAdapter;
import com.veldevel.sanlink.entity.DBCompanyRobot;
import com.veldevel.sanlink.entity.UserInfo;
import com.veldevel.sanlink.manager.db.FriendDBManager;
import com.veldevel.sanlink.util.LogUtils;

import java.util.ArrayList;

/**
 * 自定义的设备列表弹框
 */
public class DeviceListDialog extends Dialog{

	private Context mContext;
	private ArrayList<UserInfo> mDeviceList;
	private RecyclerView mRecycleView;
	private DeviceListAdapter mDeviceAdapter;
	private  ImageView cancelView;
	private FriendDBManager mFriendManager;//好友数据库管理类
	protected CompositeDisposable mDisposable;

	/**
	 * Passed to the adapter as its current device id on every refresh; it stays -9999 until show
	 * or setChoosenDeviceUid supplies a uid.
	 */
	private int mChoosenDeviceUid = -9999;

	public void setCanceFlag(boolean cancelable) {
		mCancelable = cancelable;
	}

	/**
	 * Separate from Dialog's own cancelable state, which doInit turns off, so only this flag
	 * decides whether back press dismisses.
	 */
	private boolean mCancelable;
	public DeviceListDialog(Context context) {
		super(context, R.style.alertView);
		init(context);
	}
	private void init(Context context) {
		mContext = context;
		mDisposable = new CompositeDisposable();
		mFriendManager=FriendDBManager.getInstance(mContext);
		setContentView(R.layout.activity_device_choose);
		cancelView=(ImageView)findViewById(R.id.cancel_image);
		
	   //初始化设备列表
	      mRecycleView=(RecyclerView)findViewById(R.id.device_list_id);
	      LinearLayoutManager linear=new LinearLayoutManager(mContext);
	      mRecycleView.setLayoutManager(linear);
	      WindowManager.LayoutParams lp = getWindow().getAttributes();
	      lp.width =  WindowManager.LayoutParams.MATCH_PARENT;
	      lp.height =  WindowManager.LayoutParams.MATCH_PARENT;
	      getWindow().setAttributes(lp);
	      mDeviceList = new ArrayList<UserInfo>();
	      mDeviceAdapter=new DeviceListAdapter(mContext,mDeviceList,true);
	      mRecycleView.setAdapter(mDeviceAdapter);
	     
	}

	/**
	 * Flowable.just(1) only triggers a single emission, and the map reads the database on an IO
	 * thread. The subscription goes into mDisposable so onStop can drop a result that arrives
	 * after the dialog stops.
	 */
	public void queryDeviceList(){
        // 在后台线程查询所有机器人，在主线程刷新列表
        mDisposable.add(Flowable.just(1).map(new Function<Integer,ArrayList<UserInfo>>() {
            @Override
            public ArrayList<UserInfo> apply(Integer integer) throws Exception {
                ArrayList<UserInfo> queryAllRobot = (ArrayList<UserInfo>)mFriendManager.queryAllRobot(mContext);
                return queryAllRobot;
            }
        })
        .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Consumer<ArrayList<UserInfo>>() {
            @Override
            public void accept(ArrayList<UserInfo> data) throws Exception {
                updateDeviceRecyclerView(data);
            }
        }));
    }

	public void updateDeviceRecyclerView(ArrayList<UserInfo> userInfo){
		if (userInfo == null)
			return;

		mDeviceList.clear();
		mDeviceList.addAll(userInfo);
		mDeviceAdapter.setCurrentDeviceId(mChoosenDeviceUid);
		mDeviceAdapter.notifyDataSetChanged();
	}

	/**
	 * Turns each robot into its UserInfo with the robot name as remark and skips robots without
	 * one. It then scrolls to the chosen device's row, or to the top when that device is absent;
	 * for example, if the chosen uid belongs to the third robot kept, it scrolls to position 2.
	 */
	public void updateDeviceRecyclerView2(ArrayList<DBCompanyRobot> robots){
		if (robots == null)
			return;

		int currentPosition = 0;
		mDeviceList.clear();
		for(DBCompanyRobot eachRobot:robots){
			UserInfo eachUserInfo = eachRobot.getUserInfo();
			//防止空指针，数据库可能没保存机器人的userInfo数据,跳过以避免崩溃
			if (eachUserInfo == null) continue;
			eachUserInfo.setRemark(eachRobot.getName());
			mDeviceList.add(eachUserInfo);
			if(eachUserInfo.getUid() == mChoosenDeviceUid){
				currentPosition = mDeviceList.size()-1;
			}
		}

		mDeviceAdapter.setCurrentDeviceId(mChoosenDeviceUid);
		mDeviceAdapter.notifyDataSetChanged();
		mRecycleView.scrollToPosition(currentPosition);
	}
	
	/**
	 * Returns null for an empty list or for a position at or past the end.
	 */
	public UserInfo getUserInfo(int pos){
		if(mDeviceList.isEmpty() || pos >= mDeviceList.size())
			return null;
		return mDeviceList.get(pos);
	}
	
	public void doInit(View.OnClickListener listener ,DeviceListAdapter.OnDeviceItemclickListener clickListener,boolean showDivideLine){
		cancelView.setOnClickListener(listener);
		mDeviceAdapter.setClickListener(clickListener);
		mDeviceAdapter.setShowDivideLine(showDivideLine);
		setCancelable(false);  
	}
	
	public void show(int deviceUid){
		mChoosenDeviceUid =deviceUid;
		queryDeviceList();
		super.show();
	}


	public void setChoosenDeviceUid(int mChoosenDeviceUid) {
		this.mChoosenDeviceUid = mChoosenDeviceUid;
	}

	@Override
	protected void onStop() {
		super.onStop();
		// clear disposes of pending queries but leaves the container usable, so a later show can
		// query again.
		mDisposable.clear();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		LogUtils.e(null, "=======对话框 按下返回键");
		if (mCancelable){
			this.dismiss();
		}
	}
}
