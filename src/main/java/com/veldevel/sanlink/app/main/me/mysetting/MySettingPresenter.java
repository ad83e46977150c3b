/*
 * Presenter for the settings screen that drives an IMySettingView: it fills the title, the video
 * auto-play toggle and the new-version dot, loads the logged-in user, logs out, opens related
 * screens, and checks for and downloads app updates. Blocking work runs on background schedulers,
 * and results come back on the main thread before they touch the view. Every subscription is added
 * to mDisposable from BasePresenter. Stored settings go through the SharedPreferencesUtil
 * singleton: reads call readSharedPreferences before getValue, and writes call
 * writeSharedPreferences, putValue and commit. The update flow runs fetchUpdateInfo, then
 * solveUpdateInfo, then showUpdateDialog, then a permission check, and ends in startDownLoadApk,
 * either directly or through solvePermissionRequest and onPermissionReqResult.
 */
package com.veldevel.sanlink.app.main.me.mysetting;

import com.veldevel.sanlink.util.ServerHost;
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import android.Manifest;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.TextView;


import com.veldevel.lib.util.AndroidUtil;
import com.veldevel.lib.util.AppUtil;
import com.veldevel.lib.util.SharedPreferencesUtil;
import com.veldevel.net.NetApi;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BasePresenter;
import com.veldevel.sanlink.app.common.account.bind.BindPhoneActivity;
import com.veldevel.sanlink.app.common.account.bind.BoundActivity;
import com.veldevel.sanlink.app.common.account.login.LoginActivity;
import com.veldevel.sanlink.app.common.web.WebViewActivity;
import com.veldevel.sanlink.app.main.me.mysetting.aboutqlink.AboutQlinkActivity;
import com.veldevel.sanlink.entity.Constant;
import com.veldevel.sanlink.entity.ServerAPi;
import com.veldevel.sanlink.entity.UpdateInfoBean;
import com.veldevel.sanlink.entity.UserInfo;
import com.veldevel.sanlink.manager.BroadcastManager;
import com.veldevel.sanlink.manager.ErrorMsgManager;
import com.veldevel.sanlink.manager.NotificationManager;
import com.veldevel.sanlink.manager.db.FriendDBManager;
import com.veldevel.sanlink.util.AndroidRomUtil;
import com.veldevel.sanlink.util.CommonUtil;
import com.veldevel.sanlink.util.LogUtils;
import com.veldevel.sanlink.util.PermissionRequestUtil;
import com.veldevel.sanlink.view.RemindDialog;

import java.io.File;
import java.util.Date;
import java.util.List;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Implements PermissionRequestUtil.PermissionRequestListener so that PermissionRequestUtil can
 * report the storage permission result back through onPermissionReqResult.
 */
public class MySettingPresenter extends BasePresenter implements PermissionRequestUtil.PermissionRequestListener {

	private IMySettingView    mSettingView;
	private RemindDialog      mExitDialog;
	private FriendDBManager       mFriendManager;
	/**
	 * Set by showUpdateDialog and read later by startDownLoadApk, so a download only gets a link
	 * after the dialog has been shown at least once.
	 */
	private String                mDownLink;
	private Dialog                mUpdateDialog;//升级的提示dialog
	private String           mUpdateLog;

	public MySettingPresenter(Context context, IMySettingView settingsView) {
		super(context);
		this.mSettingView = settingsView;
		mFriendManager = FriendDBManager.getInstance(context);
	}

	/**
	 * Title and toggle are set synchronously; the version dot is updated later, when the
	 * background read finishes.
	 */
	public void doInit() {
		initTitleView();
		initOpenState();
		initVersionUpdateInfo();
	}

	/**
	 * The version update page shows whether to appear or not
	 */
	private void initVersionUpdateInfo() {
		// Flowable.just(1) only carries the preference read onto the io thread; its emitted value
		// is ignored.
		mDisposable.add(Flowable.just(1).map(new Function<Integer, Integer>() {
			@Override
			public Integer apply(Integer integer) throws Exception {
				SharedPreferencesUtil.getInstance().readSharedPreferences(mContext);
				String lastestVersion = SharedPreferencesUtil.getInstance().getValue("server_version_code", "");
				String current = AndroidUtil.getAppVersionName(mContext);
				LogUtils.e(null,"current ="+current
							+"，lastestVersion="+ lastestVersion);
				// Compares the server version saved by the last check with the installed version
				// name; before any check has run, the stored default "" is compared.
				if(AndroidUtil.shouldUpdate(lastestVersion, current)){
					return 1;
				}
				return 0;
			}
		}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
			@Override
			public void accept(Integer integer) throws Exception {
				// INVISIBLE hides the dot but keeps its layout space, so neighbouring views do not
				// shift.
				mSettingView.getNewVersionImage().setVisibility(integer ==1? View.VISIBLE:View.INVISIBLE);

			}
		}));

	}

	public void getLoginUser() {
		mDisposable.add(Flowable.just(1).map(new Function<Integer, UserInfo>() {
			@Override
			public UserInfo apply(Integer integer) throws Exception {
				// Database lookup by the current uid runs on the io thread.
				UserInfo userInfo = mFriendManager.queryByUid(CommonUtil.getUid(mContext));
				if (userInfo == null) {
					// When no row is found, a placeholder user with uid -9999 is returned, so the
					// consumer never receives null.
					userInfo = new UserInfo();
					userInfo.setUid(-9999);
				}
				return userInfo;
			}
		}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<UserInfo>() {
			@Override
			public void accept(UserInfo user) throws Exception {
				LogUtils.i(null, "从本地数据库中读取到的用户信息=" + user.toString());
				mSettingView.setCurrentUser(user);
				// The phone counts as bound only when the user's tel is non-empty.
				mSettingView.setBindInfo(!TextUtils.isEmpty(user.getTel()));
			}
		}));

	}

	private void initTitleView() {
		mSettingView.getTitleTv().setText(mContext.getString(R.string.settings));
		mSettingView.getTitleTv().setVisibility(View.VISIBLE);
	}

	public void showLogoutDialog() {
		// Created and wired once, then reused; the sure button dismisses the dialog before logout
		// starts.
		if (mExitDialog == null) {
			mExitDialog = new RemindDialog(mContext);

			mExitDialog.setDialogMessage(mContext.getString(R.string.confirm_exit));

			mExitDialog.setSureClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mExitDialog.dismiss();
					doLogout();
				}
			});
		}
		mExitDialog.show();
	}

	private void doLogout() {
		mDisposable.add(Flowable.just(1).map(new Function<Integer, Integer>() {
			@Override
			public Integer apply(Integer integer) throws Exception {
				// The server logout call blocks, so it runs on the io thread and returns a result
				// code.
				return NetApi.getInstance().onLogout();
			}
		}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
			@Override
			public void accept(Integer result) throws Exception {
				// A code of 0 means success; any other code is turned into readable text by
				// ErrorMsgManager and shown after the failure prefix.
				if (result == 0) {
					AndroidRomUtil.unPush(mContext);
					logoutSuccess();//注销登录
					NotificationManager.dismissAllNotification(mContext);
				} else {
					mSettingView.show(mContext.getString(R.string.logout_failed) + "：" + ErrorMsgManager.getString(mContext, result));
				}
			}
		}));
	}

	/**
	 * Clears the in-memory login state, stops the login, and stores uid 0 and an empty password so
	 * no saved login remains. It then opens the login screen and sends the logout broadcast action
	 * for other listeners.
	 */
	private void logoutSuccess() {
		Constant.UID = 0;
		Constant.LOGIN_STATE = 0; //注销登录
		NetApi.getInstance().stopLogin();
		SharedPreferencesUtil pref = SharedPreferencesUtil.getInstance();
		pref.writeSharedPreferences(mContext);
		pref.putValue("uid", 0);
		pref.putValue("password", "");
		pref.commit();
		LoginActivity.startActivity(mContext);

		BroadcastManager.sendAction(mContext, "com.qhcloud.lib.app.logout");//注销登录成功广播
	}

	public void initOpenState() {
		SharedPreferencesUtil mUiPreferences = SharedPreferencesUtil.getInstance();
		mUiPreferences.readSharedPreferences(mContext);
		// The key is per user, for example uid 42 gives "video_auto_play_42"; auto-play defaults
		// to on when nothing is stored.
		boolean openState = SharedPreferencesUtil.getInstance().getValue
				("video_auto_play_" + CommonUtil.getUid(mContext), true);
		mSettingView.setOpenFlag(openState);
		mSettingView.getOpenVideoBtn().setImageResource(openState ? R.mipmap.switch_on_controls : R.mipmap.switch_off_controls);
	}

	/**
	 * Updates the flag and icon first, then saves the value under the same per-uid key that
	 * initOpenState reads.
	 */
	public void setOpenState(boolean flag) {
		mSettingView.setOpenFlag(flag);
		mSettingView.getOpenVideoBtn().setImageResource(flag ? R.mipmap.switch_on_controls : R.mipmap.switch_off_controls);


        //写入共享首选项
		SharedPreferencesUtil sPreferencesEdit = SharedPreferencesUtil.getInstance();
		sPreferencesEdit.writeSharedPreferences(mContext);
		sPreferencesEdit.putValue("video_auto_play_" + CommonUtil.getUid(mContext), flag);
		sPreferencesEdit.commit();
	}


	public void aboutQlink(){
		Intent intent = new Intent(mContext, AboutQlinkActivity.class);
		mContext.startActivity(intent);
	}

	public void bindPhone(boolean bindState){
		if(bindState){
			// Relies on getLoginUser having already set the current user; otherwise getCurrentUser
			// may not hold the stored user.
			BoundActivity.startActivity(mContext, mSettingView.getCurrentUser().getTel());
		}else {
			BindPhoneActivity.startActivity(mContext);
		}
	}

	public void openProtocol(){
		String url;
		// Picks the Chinese or English protocol page bundled in the assets, based on the app's
		// language check.
		if(AppUtil.isChinese(mContext)){
			url = "file:///android_asset/protocol_zh.html";
		}else {
			url = "file:///android_asset/protocol_en.html";
		}
		String title = mContext.getString(R.string.qh_qlink_user_protocol);
		WebViewActivity.startActivity(mContext, title, url);
	}

	/**
	 * 升级提示的dialog。
	 */
	public void showUpdateDialog(String downLink, String version, String updateLog) {
		// Both fields are overwritten on every call, even when the dialog is reused, so the latest
		// link and log are the ones used.
		mDownLink = downLink;
		mUpdateLog = updateLog;
		if (mUpdateDialog == null) {
			mUpdateDialog = new Dialog(mContext, R.style.alertView);
			mUpdateDialog.setContentView(R.layout.activity_updatedialog);
			((TextView) mUpdateDialog.findViewById(R.id.update_log)).setText( mUpdateLog);
			mUpdateDialog.findViewById(R.id.cancel_id).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					mUpdateDialog.dismiss();
				}
			});
			mUpdateDialog.findViewById(R.id.update_now_id).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mUpdateDialog.dismiss();
					// When this check returns true the download starts right away; otherwise the
					// result comes later through solvePermissionRequest with request code 1002.
					if (PermissionRequestUtil.judgePermissionOver23(mContext, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, CODE_MYSETTING_PERMISSION_REQUEST)){
						startDownLoadApk();
					}
				}
			});
			mUpdateDialog.setCanceledOnTouchOutside(true);
			mUpdateDialog.setCancelable(true);
		}
		((TextView) mUpdateDialog.findViewById(R.id.update_log)).setText( mUpdateLog);
		mUpdateDialog.show();

	}

	/**
	 * 开始下载apk
	 */
	public void startDownLoadApk() {
		// The apk file name comes from the app_name string, so the delete step and the download
		// target use the same path.
		final String DOWNLOAD_NAME = mContext.getString(R.string.app_name);
		mDisposable.add(Flowable.just(1).map(new Function<Integer, Integer>() {
			@Override
			public Integer apply(Integer integer) throws Exception {
				try {
					// An old file at the target path is deleted on the io thread so the new
					// download does not collide with it. Exceptions are swallowed and 0 is always
					// returned, so the download step runs either way.
					String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + DOWNLOAD_NAME + ".apk";

					File file = new File(path);
					if (file != null && file.exists()) {
						LogUtils.e(null, "下载文件已存在，要执行删除");
						file.delete();
					}
				} catch (Exception e) {
				}
				return 0;
			}
		}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
			@Override
			public void accept(Integer result) throws Exception {

				// Runs on the main thread. The MIME type is looked up from the link's file
				// extension; for example, a link ending in ".apk" maps to the Android package
				// type.
				DownloadManager.Request request = new DownloadManager.Request(Uri.parse(mDownLink));
				request.setAllowedOverRoaming(true);
				String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(mDownLink));
				request.setMimeType(type);
				request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, DOWNLOAD_NAME + ".apk");
				DownloadManager manager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
				try {
					// If enqueue throws, the failure is shown as a message instead of crashing the
					// click handler.
					manager.enqueue(request);
				} catch (Exception e) {
					mSettingView.show(mContext.getString(R.string.start_download_fail));//启动下载失败。
				}
			}
		}));

	}

	public void checkUpdate(){
		fetchUpdateInfo();
	}

	/**
	 * Builds a new Retrofit client on each call, with the RxJava2 call adapter and the Gson
	 * converter, so the service returns observables.
	 */
	private ServerAPi createQlinkService() {
		Retrofit retrofit = new Retrofit.Builder()
				.addCallAdapterFactory(RxJava2CallAdapterFactory.create())
				.addConverterFactory(GsonConverterFactory.create())
				.baseUrl(ServerHost.of("http://market.example:22280/"))
				.build();

		return retrofit.create(ServerAPi.class);
	}


	public void fetchUpdateInfo() {
		// Formatted as a numeric date with the year before the request, so the stored check time
		// is the day the check started.
		String todayStr = DateUtils.formatDateTime(mContext, new Date().getTime(), DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_NUMERIC_DATE);
		LogUtils.e(null, "todayStr=" + todayStr);
		// The progress dialog is closed in both onNext and onError, so neither path leaves it
		// open.
		mSettingView.showDialog();
		mDisposable.add(
				createQlinkService()
						.getRxUpdateInfo("Android", AndroidUtil.isChinese(mContext)? "zh":"en", "sanlink")
						.subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
						.subscribeWith(new DisposableObserver<UpdateInfoBean>() {
							@Override
							public void onError(Throwable e) {
								mSettingView.dismissDialog();
								mSettingView.show(mContext.getString(R.string.network_error));
							}

							@Override
							public void onComplete() {

							}
							@Override
							public void onNext(UpdateInfoBean u) {
								mSettingView.dismissDialog();
								solveUpdateInfo(todayStr, u);
							}
						}));


	}

	private void solveUpdateInfo(String todayStr, UpdateInfoBean updateInfoBean) {
		String updateLog = "";
		String downLoadLink = "";
		String serverVersion = "";
		// Only the first record is used. With a null or empty list, every field stays "" and that
		// empty version is still saved and compared.
		List<UpdateInfoBean.RecordListBean> list = updateInfoBean.getRecordList();
		if(list != null && list.size() > 0){
			serverVersion = list.get(0).getVersion();
			downLoadLink = list.get(0).getApk();
			updateLog = list.get(0).getDescrib();
			LogUtils.e(null, "updateInfoBean=" + updateInfoBean + ","+
					"updateLog=" + updateLog + ","+
					"serverVersion[0]=" + serverVersion +","+
					"downLoadLink[0]=" + downLoadLink+",");
		}

		// Saved before the comparison so that initVersionUpdateInfo on later screens reads this
		// result.
		saveLatestVersion(serverVersion);

		// Each branch sets both the dot and the should_update flag; only the update branch opens
		// the download dialog, and the other shows the already-newest message.
		if (AndroidUtil.shouldUpdate(serverVersion, AndroidUtil.getAppVersionName(mContext))) {
			mSettingView.getNewVersionImage().setVisibility(View.VISIBLE);//我的页面显示红点。
			SharedPreferencesUtil.getInstance().writeSharedPreferences(mContext);
			SharedPreferencesUtil.getInstance().putValue("should_update", true);
			SharedPreferencesUtil.getInstance().commit();
			showUpdateDialog(downLoadLink, serverVersion, updateLog);
		} else {
			mSettingView.getNewVersionImage().setVisibility(View.INVISIBLE);
			SharedPreferencesUtil.getInstance().writeSharedPreferences(mContext);
			SharedPreferencesUtil.getInstance().putValue("should_update", false);
			SharedPreferencesUtil.getInstance().commit();
			mSettingView.show(mContext.getString(R.string.current_newest_version));//当前已经是最新版本。
		}
		// The check time is written whatever the outcome of the comparison.
		SharedPreferencesUtil.getInstance().writeSharedPreferences(mContext);
		SharedPreferencesUtil.getInstance().putValue("update_check_time", todayStr);
		SharedPreferencesUtil.getInstance().commit();
	}

	/**
	 * 存储最新的版本号
	 *
	 * @param lastestVersion
	 */
	private void saveLatestVersion(String lastestVersion) {
		SharedPreferencesUtil.getInstance().writeSharedPreferences(mContext);
		SharedPreferencesUtil.getInstance().putValue("server_version_code", lastestVersion);
		SharedPreferencesUtil.getInstance().commit();
	}

	/**
	 * 检测权限请求
	 */
	public static final int CODE_MYSETTING_PERMISSION_REQUEST = 1002;
	/**
	 * Called by the hosting screen with the system permission result; PermissionRequestUtil passes
	 * it on to onPermissionReqResult on this presenter.
	 */
	public void solvePermissionRequest(int requestCode, int[] grantResults){
		PermissionRequestUtil.solvePermissionRequest(this, requestCode, grantResults);
	}
	/**
	 * 权限是否被允许
	 * */
	@Override
	public void onPermissionReqResult(int requestCode, boolean isReqSuc) {
		// Only request code 1002 is handled: a grant starts the download, and a denial shows the
		// permission-denied message.
		switch (requestCode){

			case CODE_MYSETTING_PERMISSION_REQUEST:
				if(isReqSuc){
					LogUtils.e(null, "开始下载");
					startDownLoadApk();
				}else {
					mSettingView.show(mContext.getString(R.string.permission_is_deny));
				}
				break;
			default:
				break;
		}
	}
}
