/*
 * Drives a screen that lists a company's question-and-answer items and its robots. It turns user
 * actions into NetApi requests and turns the replies into lists that it hands to ZhiyinInfoView.
 * Several requests run NetApi on an RxJava io thread and check only the immediate return code on
 * the main thread: a non-zero code shows an error dialog, and the real data arrives later through
 * handlerResponse, solveIsAdmin, deleteRobotResponse or updateUserInfo. Where a reply needs the
 * object that started the request, that object is passed to getSeq, and the reply handler gets it
 * back with getObject(response.getSeq()). The isAdmin flag is set while the constructor runs, and
 * queryRobotData later uses it to show the add button and to mark each robot.
 */
package com.veldevel.sanlink.app.main.life.zhiyin;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import com.veldevel.lib.util.AndroidUtil;
import com.veldevel.lib.util.Log;
import com.veldevel.lib.util.SharedPreferencesUtil;
import com.veldevel.lib.util.StringUtil;
import com.veldevel.net.AddCompanyRobot;
import com.veldevel.net.BaseAccount;
import com.veldevel.net.CheckDevAdmin;
import com.veldevel.net.CompanyBaseInfo;
import com.veldevel.net.CompanyRobot;
import com.veldevel.net.CompanySemanticInfo;
import com.veldevel.net.DeleteCompanyMember;
import com.veldevel.net.DeleteCompanySemanticInfo;
import com.veldevel.net.GetUID;
import com.veldevel.net.NetApi;
import com.veldevel.net.RobotInfo;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BasePresenter;
import com.veldevel.sanlink.app.main.life.LifeConstant;
import com.veldevel.sanlink.app.main.message.company.team.CreateTeamActivity;
import com.veldevel.sanlink.entity.DBCompanyInfo;
import com.veldevel.sanlink.entity.DBCompanyRobot;
import com.veldevel.sanlink.entity.JniResponse;
import com.veldevel.sanlink.entity.UserInfo;
import com.veldevel.sanlink.manager.BroadcastManager;
import com.veldevel.sanlink.manager.DataManager;
import com.veldevel.sanlink.manager.ErrorMsgManager;
import com.veldevel.sanlink.manager.db.ChatDBManager;
import com.veldevel.sanlink.manager.db.CompanyDBManager;
import com.veldevel.sanlink.manager.db.CompanyRobotDBManager;
import com.veldevel.sanlink.manager.db.FriendDBManager;
import com.veldevel.sanlink.manager.db.SessionDBManager;
import com.veldevel.sanlink.util.CommonUtil;
import com.veldevel.sanlink.util.LogUtils;
import com.veldevel.sanlink.util.MatchUtil;
import com.veldevel.sanlink.view.DeviceListDialog;
import com.veldevel.sanlink.view.RemindDialog;

import java.util.ArrayList;
import java.util.List;

public class ZhiyinInfoPresenter extends BasePresenter {
	/**
	 * The view that receives every list and dialog this presenter builds; it also supplies the
	 * current company id.
	 */
	private ZhiyinInfoView zhiyinInfoView;
	private Context mContext;
	private FriendDBManager mFriendDBManager;
	private RemindDialog mExitDialog;
	/**
	 * Set only in queryZhiyinData, from the stored company's permission; it stays false when that
	 * company is not in the local database.
	 */
	private boolean isAdmin = false;
	private CompanyRobotDBManager companyRobotDBManager;
	/**
	 * Created on first use and reused afterwards, like mExitDialog.
	 */
	private RemindDialog deleteRobotDialog;

	public ZhiyinInfoPresenter(Context context, ZhiyinInfoView zhiyinInfoView) {
		super(context);
		this.mContext = context;
		this.zhiyinInfoView = zhiyinInfoView;
		mFriendDBManager = FriendDBManager.getInstance(context);
		companyRobotDBManager = CompanyRobotDBManager.getInstance(context);
		// Runs last so that mContext and zhiyinInfoView are already assigned, because
		// queryZhiyinData reads both of them.
		queryZhiyinData();
	}

	// test data
	public void queryZhiyinData() {
		// The view first shows two sample items built from string resources;
		// handlerCompanySemantics later replaces them with the server's list.
		List<ZhiyinItem> datas = new ArrayList<>();
		ZhiyinItem zhiyin = new ZhiyinItem();
		zhiyin.setQuestion(mContext.getString(R.string.smartlife_zhiyin_question_sample1));
		zhiyin.setAnswerText(mContext.getString(R.string.smartlife_zhiyin_answer_sample1));
		datas.add(zhiyin);
		zhiyin = new ZhiyinItem();
		zhiyin.setQuestion(mContext.getString(R.string.smartlife_zhiyin_question_sample2));
		zhiyin.setAnswerText(mContext.getString(R.string.smartlife_zhiyin_answer_sample2));
		datas.add(zhiyin);
		zhiyinInfoView.setZhiyinItem(datas);
		DBCompanyInfo company = CompanyDBManager.getInstance(mContext).queryByCompanyId(LifeConstant.CURRENT_COMPANY);
		if (company != null) {
			// Permission 1 counts as admin; any other value leaves isAdmin false.
			isAdmin = company.getPermission() == 1;
		}
		// The company info this requests comes back through handlerResponse and
		// handlerCompanyInfo, which rebuild the robot list from the server data.
		DataManager.getInstance(mContext).getCompanyBaseInfo(LifeConstant.CURRENT_COMPANY, AndroidUtil.getSEQ());
	}

	/**
	 * Builds the robot list from the local company-robot table, not from the server, so it
	 * reflects whatever earlier updates such as deleteRobotResponse left there.
	 */
	public void queryRobotData(int companyId) {
		List<ZhiyinRobot> datas = new ArrayList<>();
		ZhiyinRobot robotZhiyin = null;
		List<DBCompanyRobot> dbCompanyRobots = companyRobotDBManager.queryByCompanyId(companyId);
		if (dbCompanyRobots != null) {
			for (DBCompanyRobot zhiyinRobot : dbCompanyRobots) {
				robotZhiyin = new ZhiyinRobot();
				robotZhiyin.setName(zhiyinRobot.getName());
				robotZhiyin.setId(zhiyinRobot.getRobotUid());
				robotZhiyin.setAdmin(isAdmin);
				String robotType = zhiyinRobot.getType();
				// Falls back to the linked UserInfo's type when the stored robot has none. If both
				// are empty, MatchUtil gets the empty or null value.
				if (TextUtils.isEmpty(robotType)) {
					UserInfo userInfo = zhiyinRobot.getUserInfo();
					if (userInfo != null) {
						robotType = userInfo.getType();
					}
				}
				robotZhiyin.setLogoResId(MatchUtil.getRobotIcon(robotType));
				robotZhiyin.setUserInfo(zhiyinRobot.getUserInfo());
				datas.add(robotZhiyin);
				Log.i("BasePresenter", "queryRobotData->" + robotZhiyin.toString());
			}
		}
		// Only admins get the add button; this runs even when the table returned null, in which
		// case an empty list is shown.
		zhiyinInfoView.getAddButton().setVisibility(isAdmin ? View.VISIBLE : View.GONE);
		zhiyinInfoView.setRobotData(datas);
	}

	/**
	 * The dialog opens at once with the saved choice from initDeviceDialog. The list loads
	 * asynchronously, and when it arrives it resets the choice to -1 and replaces the rows.
	 */
	public void showDeviceDialog() {
		initDeviceDialog();
		queryDeviceList();
		zhiyinInfoView.getDeviceDialog().show();
	}

	public void initDeviceDialog() {
		// The dialog is created lazily, on the first call only; later calls reuse it and only
		// refresh the saved choice and the cancel flags.
		if (zhiyinInfoView.getDeviceDialog() == null) {
			zhiyinInfoView.setDeviceDialog(new DeviceListDialog(mContext));
			zhiyinInfoView.getDeviceDialog().doInit(
					zhiyinInfoView.getOnclickListener(),
					zhiyinInfoView.getDeviceItemClickListener(), true);
		}
		// Reads the last chosen robot uid, with -9999 as the value when none is stored.
		int defaultUid = mPreference.getValue("choosen_robot_uid",
				-9999);
		zhiyinInfoView.getDeviceDialog().setChoosenDeviceUid(defaultUid);
		// Both flags make the dialog closable only through its own listeners, not by the back key
		// or by touching outside it.
		zhiyinInfoView.getDeviceDialog().setCancelable(false);
		zhiyinInfoView.getDeviceDialog().setCanceledOnTouchOutside(false);
	}

	/**
	 * 获取公司简要信息
	 */
	public void queryCompanyBaseInfo(int company) {
		DataManager.getInstance(mContext).getCompanyBaseInfo(company,
				AndroidUtil.getSEQ());
	}
	/**
	 * Success is not handled here: a zero return leaves the loading indicator on until
	 * handlerResponse receives command 163 and hides it.
	 */
	public void queryCompanySemantics(final int compnayId){
		zhiyinInfoView.showLoadding();
		mDisposable.add(Observable
				.just(1)
				.map(
						new Function<Integer, Integer>() {
							@Override
							public Integer apply(Integer i) {
								long seq = getSeq();
								List<Integer> companyIds = new ArrayList<>();
								companyIds.add(compnayId);
								return NetApi
										.getInstance()
										.queryCompanySemantics(compnayId, 1, 20, seq);
							}
						})
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Consumer<Integer>() {
					@Override
					public void accept(Integer i){
						if (i != 0) {
							showMsgDialog(ErrorMsgManager.getString(
									mContext, i));
							zhiyinInfoView.hideLoadding();
						}
					}
				}));
	}
	/**
	 * Offers only the robots that are not yet in the view's company, for use in the device dialog.
	 */
	public void queryDeviceList() {
		mDisposable
				.add(Observable.just(1)
						.map(new Function<Integer, ArrayList<UserInfo>>() {
							@Override
							public ArrayList<UserInfo> apply(Integer i) {
								ArrayList<UserInfo> devUserInfos = new ArrayList<>();
								List<UserInfo> robots = mFriendDBManager
										.queryAllRobot(mContext);
								List<DBCompanyRobot> companyRobots = CompanyRobotDBManager
										.getInstance(mContext).queryByCompanyId(zhiyinInfoView.getCompanyId());
								if (companyRobots != null && companyRobots.size() > 0) {
									// 排除公司内的机器人
									boolean flag;
									// Keeps each robot whose uid matches no company robot uid. For
									// example, robots 5, 7 and 9 with company robot 7 give 5 and
									// 9. The nested loop costs robots times company robots
									// comparisons.
									for (int j = 0; j < robots.size(); j++) {
										flag = false;
										UserInfo userInfo = robots.get(j);
										for (DBCompanyRobot companyRobot : companyRobots) {
											if (companyRobot.getRobotUid() == userInfo.getUid()) {
												flag = true;
												break;
											}
										}
										if (!flag) {
											devUserInfos.add(userInfo);
										}
									}
								} else {
									// With no company robots stored, every robot from the friend
									// table is offered unfiltered.
									devUserInfos.addAll(robots);
								}
								return devUserInfos;
							}
						}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
						.subscribe(new Consumer<ArrayList<UserInfo>>() {
							@Override
							public void accept(ArrayList<UserInfo> result) {
								zhiyinInfoView.setDeviceList(result);
								if (zhiyinInfoView.getDeviceDialog() != null) {
									zhiyinInfoView.getDeviceDialog()
											.setChoosenDeviceUid(-1);
									zhiyinInfoView.getDeviceDialog()
											.updateDeviceRecyclerView(result);
								}
							}
						}));
	}

	/**
	 * 添加至公司
	 */
	public void addRobotToCompany(final int companyId, final int devUid,
								  final String type,final String name) {
		// Sends a single-robot add request; the loading indicator stays on after a zero return
		// until handlerResponse gets the reply for command 133.
		zhiyinInfoView.showLoadding();
		mDisposable.add(Observable
				.just(1)
				.map(new Function<Integer, Integer>() {
					@Override
					public Integer apply(Integer i) {
						AddCompanyRobot addCompanyMember = new AddCompanyRobot();
						addCompanyMember.setCompanyId(companyId);
						ArrayList<RobotInfo> robots = new ArrayList<>();
						RobotInfo robotInfo = new RobotInfo();
						robotInfo.setDevUid(devUid);
						robotInfo.setName(name);
						robotInfo.setType(type);
						robots.add(robotInfo);
						addCompanyMember.setRobots(robots);
						return NetApi.getInstance().addCompanyRobots(
								addCompanyMember, AndroidUtil.getSEQ());
					}
				}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Consumer<Integer>() {
					@Override
					public void accept(Integer i){
						if (i != 0) {
							showMsgDialog(ErrorMsgManager.getString(
									mContext, i));
							zhiyinInfoView.hideLoadding();
						}
					}
				}));
	}

	/**
	 * 添加至公司
	 */
	public void addRobotToCompany(final String qrCodeResult) {
		String[] data = qrCodeResult.split(":");
		qrCodeResult.split("#");
		// Accepts either a colon-separated code with exactly two parts whose first part starts
		// with "dabao", or any 32-character string. Other input does nothing and shows no message.
		if ((data.length == 2 && data[0].startsWith("dabao")) || (qrCodeResult.length() == 32)) {
			zhiyinInfoView.showLoadding();
			// A 32-character input is used whole even if it also contains a colon; otherwise the
			// part after the colon is used, so "dabao:abc" gives "abc".
			final String account = qrCodeResult.length() == 32 ? qrCodeResult : data[1];
			mDisposable.add(Observable.just(account).map(new Function<String, GetUID>() {
				@Override
				public GetUID apply(String s) throws Exception {
					final String type = StringUtil.getAccountType(account);
					BaseAccount baseAccount = new BaseAccount();
					baseAccount.setAccountType(type);
					baseAccount.setAccount(account);
					GetUID baseUser = NetApi.getInstance().onGetAccountUId(baseAccount);
					// The user-info request is sent only for a successful lookup with a positive
					// uid; the GetUID is returned either way so the main thread can report the
					// result.
					if (baseUser != null && baseUser.getResult() == 0 && baseUser.getUid() > 0) {
						List<Integer> ids = new ArrayList<>();
						ids.add(baseUser.getUid());
						BroadcastManager.getUserInfoRequest(mContext,ids,getSeq());
					}
					return baseUser;
				}
			}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<GetUID>() {
				@Override
				public void accept(GetUID i) throws Exception {
					Log.i("BasePresenter","i="+i);
					zhiyinInfoView.hideLoadding();
					if (i.getResult() != 0) {
						zhiyinInfoView.onFailed(ErrorMsgManager.getString(
								mContext, i.getResult()));
					} else {
						// On result 0 the team-creation screen opens with the looked-up uid and
						// the view's company id.
						CreateTeamActivity.startActivity(mContext,i.getUid(),zhiyinInfoView.getCompanyId());
					}
				}
			}, new Consumer<Throwable>() {
				@Override
				public void accept(Throwable throwable) {
					Log.i("BasePresenter", "addRobotToCompany error=" + throwable);
					zhiyinInfoView.hideLoadding();
				}
			}));
		}
	}

	public void dismissDeviceDialog() {
		if (zhiyinInfoView.getDeviceDialog() != null) {
			zhiyinInfoView.getDeviceDialog().dismiss();
		}
	}
	/**
	 * The dialog is reused, but the sure-listener is reset on every call so that it captures the
	 * index passed in this time rather than the first one.
	 */
	public void showDeleteDialog(final int index){
		if (mExitDialog == null) {
			mExitDialog = new RemindDialog(mContext);
			mExitDialog.setDialogMessage(mContext
					.getString(R.string.smartlife_zhiyin_delete_hint));
		}
		mExitDialog.setSureClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mExitDialog.dismiss();
				DeleteCompanySemanticInfo deleteCompanySemanticInfo = new DeleteCompanySemanticInfo();
				deleteCompanySemanticInfo.setCompanyId(zhiyinInfoView.getCompanyId());
				ArrayList<Integer> deleteLists = new ArrayList<>();
				deleteLists.add(index);
				deleteCompanySemanticInfo.setIndexs(deleteLists);
				// A non-zero return means the delete request failed to send; on zero, the reply
				// comes back as command 165, and handlerResponse then reloads the item list.
				int ret = NetApi.getInstance()
						.deleteCompanySemantics(deleteCompanySemanticInfo,AndroidUtil.getSEQ());
				if (ret != 0) {
					showMsgDialog(ErrorMsgManager.getString(mContext, ret));
				}
			}
		});
		mExitDialog.show();
	}

	/**
	 * Hides loading before anything else, so every reply clears the indicator whatever its
	 * command.
	 */
	public void handlerResponse(JniResponse response) {
		zhiyinInfoView.hideLoadding();
		// Result 308010 is dropped silently, before the generic error dialog.
		if (response.getResult() == 308010) {
			return;
		} else if (response.getResult() != 0
				&& response.getCmd() != 133) {
			showMsgDialog(ErrorMsgManager.getString(mContext,
					response.getResult()));
			return;
		}
		if (response.getCmd() == 163) {
			handlerCompanySemantics(response);
		} else if (response.getCmd() == 126) {
			handlerCompanyInfo(response);
		} else if (response.getCmd() == 133) {
			handlerAddRobot(response);
		} else if(response.getCmd() == 165){
			// After a delete reply, this fetches the list again rather than removing the item
			// locally.
			queryCompanySemantics(zhiyinInfoView.getCompanyId());
		}
	}

	/**
	 * 判断是否是设备管理员
	 */
	public void judgeIsAdmin(UserInfo userInfo){
		// A null user returns before showing the loading indicator, so nothing has to be hidden.
		if(userInfo==null){
			return;
		}
		zhiyinInfoView.showLoadding();
		mDisposable.add(Observable.just(userInfo).map(new Function<UserInfo, Integer>() {
			@Override
			public Integer apply(UserInfo userInfo) {
				SharedPreferencesUtil.getInstance()
						.readSharedPreferences(mContext);
				String password = SharedPreferencesUtil.getInstance()
						.getValue("password", "");
				CheckDevAdmin checkDevAdmin = new CheckDevAdmin();
				// Builds the admin check from the logged-in user's account and the stored
				// password; without a current account, -999 is returned instead of sending, and
				// the consumer reports it as an error.
				UserInfo currentUser = mFriendDBManager.queryByUid(CommonUtil.getUid(mContext));
				if(currentUser!=null&&currentUser.getAccount()!=null){
					checkDevAdmin.setAccount(currentUser.getAccount());
					checkDevAdmin.setPassword(password);
					checkDevAdmin.setDev_uid(userInfo.getUid());
					// Passing userInfo ties this request's seq to the robot, so solveIsAdmin can
					// recover it.
					long seq=getSeq(userInfo);
					int ret = NetApi.getInstance().checkDevAdmin(checkDevAdmin,
							seq);
					return ret;
				}else{
					return -999;
				}

			}
		}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
			@Override
			public void accept(Integer i) {
				if (i != 0) {
					showMsgDialog(ErrorMsgManager.getString(
							mContext, i));
					zhiyinInfoView.hideLoadding();
				}
			}
		}));
	}
	/**
	 * A successful check for a recovered UserInfo goes straight on to adding that robot to the
	 * view's company; any other result shows the not-admin message.
	 */
	public void solveIsAdmin(JniResponse response){
		zhiyinInfoView.hideLoadding();
		LogUtils.e(null, "solveisAdmin=" + response.toString());
		if(response.getResult()!=0){
			LogUtils.e(null, "不是设备管理员，无需显示权限管理这一栏");
		}
		// When the seq does not map back to a UserInfo, nothing is shown beyond the log line.
		Object object=getObject(response.getSeq());
		if(object instanceof UserInfo){
			UserInfo userInfo= (UserInfo) object;
			if(response.getResult()==0){
				String nickname=userInfo.getNickname();
				String remark=userInfo.getRemark();
				// Prefers the remark over the nickname: an empty remark with nickname "Bot" gives
				// "Bot".
				String name=TextUtils.isEmpty(remark)?nickname:remark;
				addRobotToCompany(
						zhiyinInfoView.getCompanyId(),
						userInfo.getUid(),
						userInfo.getType(),name);
			}else{
				showMsgDialog(mContext.getString(R.string.is_not_admin));
			}
		}
	}

	private void handlerAddRobot(JniResponse response) {
		zhiyinInfoView.hideLoadding();
		// On success, the reboot tip is shown and the company info is queried again, so the robot
		// list picks up the new robot through handlerCompanyInfo.
		if (response.getResult() == 0) {
			showRebootTip();
			queryCompanyBaseInfo(zhiyinInfoView.getCompanyId());
		}
	}

	private void handlerCompanySemantics(JniResponse response) {
		Object object=response.getObj();
		List<CompanySemanticInfo> datas=null;
		// Anything other than a List, such as null, leaves datas null; the view then gets an empty
		// list, which replaces the current items.
		if(object instanceof List){
			datas= (List<CompanySemanticInfo>) object;
		}
		List<ZhiyinItem> dataList = new ArrayList<>();
		if(datas!=null&&!datas.isEmpty()){
			ZhiyinItem zhiyinItem;
			for (int i = 0; i < datas.size(); i++) {
				CompanySemanticInfo semantic = datas.get(i);
				zhiyinItem=new ZhiyinItem();
				zhiyinItem.setAnswerAction(semantic.getAnswerAction());
				zhiyinItem.setAnswerPicture(semantic.getAnswerPicture());
				zhiyinItem.setAnswerMusic(semantic.getAnswerMusic());
				zhiyinItem.setAnswerVideo(semantic.getAnswerVideo());
				zhiyinItem.setCompanyId(semantic.getCompanyId());
				zhiyinItem.setAnswerText(semantic.getAnswerText());
				zhiyinItem.setQuestion(semantic.getQuestion());
				zhiyinItem.setIndex(semantic.getIndex());
				dataList.add(zhiyinItem);
			}
		}
		zhiyinInfoView.setZhiyinItem(dataList);
	}

	/**
	 * Rebuilds the robot list from the server reply, keeping only the entry whose company id
	 * equals the view's. Each robot's admin mark comes from that entry's permission, not from the
	 * isAdmin field.
	 */
	private void handlerCompanyInfo(JniResponse response) {
		Object object=response.getObj();
		List<CompanyBaseInfo> datas=null;
		if(object instanceof List){
			datas= (List<CompanyBaseInfo>) object;
		}
		CompanyBaseInfo companyBaseInfo;
		ZhiyinRobot robotZhiyin;
		List<ZhiyinRobot> robotZhiyins = new ArrayList<>();
		if(datas!=null){
			for (int i = 0; i < datas.size(); i++) {
				companyBaseInfo = datas.get(i);
				if (companyBaseInfo.getCompanyId() == zhiyinInfoView.getCompanyId()) {
					List<CompanyRobot> robots = companyBaseInfo.getRobots();
					if (robots != null && !robots.isEmpty()) {
						for (CompanyRobot zhiyinRobot : robots) {
							// Unlike queryRobotData, no UserInfo is attached to robots built here.
							robotZhiyin = new ZhiyinRobot();
							robotZhiyin.setName(zhiyinRobot.getName());
							robotZhiyin.setAdmin(companyBaseInfo.getPermission() == 1);
							robotZhiyin.setId(zhiyinRobot.getDevUid());
							String type=zhiyinRobot.getType();
							robotZhiyin.setLogoResId(MatchUtil.getRobotIcon(type));
							robotZhiyins.add(robotZhiyin);
							Log.i("BasePresenter", "handlerCompanyInfo->" + robotZhiyin.toString());
						}
					}
				}
			}
		}
		zhiyinInfoView.setRobotData(robotZhiyins);
	}
	public void updateItem(ZhiyinItem item){
		if (item == null) {
			return;
		}
		// The item is handed to the editor through a static field set before the activity starts.
		ZhiyinItemActivity.mZhiyinItem = item;
		ZhiyinItemActivity.startActivity(mContext,zhiyinInfoView.getCompanyId());
	}
	public void deleteRobot(final ZhiyinRobot robot){
		if (deleteRobotDialog == null) {
			deleteRobotDialog = new RemindDialog(mContext);
			deleteRobotDialog.setDialogMessage(mContext
					.getString(R.string.smartlife_zhiyin_delete_robot_hint));
		}
		// Reset on each call so that the listener deletes the robot passed this time.
		deleteRobotDialog.setSureClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteRobotDialog.dismiss();
				DeleteCompanyMember deleteCompanyMember  = new DeleteCompanyMember();
				deleteCompanyMember.setCompanyId(zhiyinInfoView.getCompanyId());
				ArrayList<Integer> deleteMembers = new ArrayList<>();
				deleteMembers.add(robot.getId());
				deleteCompanyMember.setMembers(deleteMembers);

				// Tying the seq to the robot lets deleteRobotResponse find which robot to remove
				// locally.
				long seq=getSeq(robot);
				int rc = NetApi.getInstance()
						.deleteCompanyRobots(deleteCompanyMember,seq);
				if (rc != 0) {//发送请求失败
					showMsgDialog(ErrorMsgManager.getString(mContext,
							rc));
				}
			}
		});
		deleteRobotDialog.show();
	}
	/**
	 * On success, removes the robot, its chat rows and its session rows for the view's company
	 * from the local databases, then rebuilds the list from the local table.
	 */
	public void deleteRobotResponse(JniResponse response){
		if(response.getResult()!=0){
			showMsgDialog(ErrorMsgManager.getString(mContext,
					response.getResult()));
			return;
		}
		Object object=getObject(response.getSeq());
		// When the seq no longer maps to a ZhiyinRobot, the local data is left unchanged and no
		// refresh happens.
		if(object instanceof ZhiyinRobot){
			ZhiyinRobot robot= (ZhiyinRobot) object;
			if(robot!=null){
				CompanyRobotDBManager.getInstance(mContext).deleteByRobotId(zhiyinInfoView.getCompanyId(),robot.getId());
				ChatDBManager.getInstance(mContext).deleteByRoomId(zhiyinInfoView.getCompanyId(),1,robot.getId());
				SessionDBManager.getInstance(mContext).deleteByRoomId(zhiyinInfoView.getCompanyId(),1,robot.getId());
			}
			queryRobotData(zhiyinInfoView.getCompanyId());
		}
	}

	public void handlerCompanyInfoResult(Intent intent) {
		int result = intent.getIntExtra("result", 0);
		long seq = intent.getLongExtra("seq", 0);
		// Only failures are reported; a zero result, or a missing extra, which defaults to 0, does
		// nothing.
		if (result != 0) {// 设置失败
			showMsgDialog(ErrorMsgManager.getString(mContext, result));
		}
	}

	public void showRebootTip() {
		showMsgDialog(mContext
				.getString(R.string.smartlife_zhiyin_veldevel_reboot_hint));
	}
	public void addCompanySemantis(){
		ZhiyinItemAdater adater = zhiyinInfoView.getAdater();
		// Blocks opening the editor once the adapter holds 20 or more items; with no adapter, the
		// editor opens.
		if (adater != null && adater.getCount() >= 20) {
			showMsgDialog(mContext
					.getString(R.string.smartlife_zhiyin_veldevel_limit_hint));
			return;
		}
		ZhiyinItemActivity.startActivity(mContext,zhiyinInfoView.getCompanyId());
	}

	/**
	 * Handles only replies whose seq this presenter registered, and removes that seq so a repeat
	 * of the same seq is ignored.
	 */
	public void updateUserInfo(int result, List<UserInfo> userInfos, long seq) {
		if (containKey(seq)) {
			removeKey(seq);
			if (result == 0) {
				// A successful reply with no users is still reported as a failure.
				if (userInfos == null || userInfos.isEmpty()) {
					zhiyinInfoView.onFailed(R.string.qh_not_empty);
				}
			} else {
				zhiyinInfoView.onFailed(ErrorMsgManager.getString(mContext,
						result));
			}
		}
	}

	/**
	 * Reflects only the permission read in queryZhiyinData.
	 */
	public boolean isAdmin() {
		return isAdmin;
	}

}
