/*
 * Records app error events and feature-usage events, and sends them to a statistics server. The
 * write methods stamp each record with Constant.UID and the current time in seconds. They then
 * store the record through the DB managers or pass it to DACode, and the batch overloads store
 * whole lists. The upload methods first check for a network connection, an upload URL and stored
 * rows. They then upload only if the row count, the time since the last success (kept in shared
 * preferences) or the hour of day allows it. On success they clear the table and save the time.
 * Error uploads go over HTTP through submitPostData, and function events go through NetApi in
 * batches.
 */
package com.veldevel.sanlink.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.veldevel.lib.util.AndroidUtil;
import com.veldevel.lib.util.NetworkUtil;
import com.veldevel.lib.util.SharedPreferencesUtil;
import com.veldevel.net.LogInfo;
import com.veldevel.net.NetApi;
import com.veldevel.net.OperationLog;
import com.veldevel.net.ServerInfo;
import com.veldevel.sanlink.QHApplication;
import com.veldevel.sanlink.app.main.life.util.DateUtil;
import com.veldevel.sanlink.entity.Constant;
import com.veldevel.sanlink.entity.DACode;
import com.veldevel.sanlink.entity.ErrorBean;
import com.veldevel.sanlink.entity.FunctionBean;
import com.veldevel.sanlink.manager.db.ErrorDBManager;
import com.veldevel.sanlink.manager.db.FunctionDBManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataStatisticsUtil {

	private static final String TAG = "DataStatisticsUtil";

	/**
	 * These static fields are filled when the class loads, from the application singleton; each
	 * write method fetches its manager again if the field is null.
	 */
	private static QHApplication application = QHApplication.getApplication();
	private static ErrorDBManager mErrorDBManager = ErrorDBManager.getInstance
			(application);

	private static FunctionDBManager mFunctionDBManager =
			FunctionDBManager.getInstance(application);

	private static SharedPreferencesUtil mSharedPreferencesUtil =
			SharedPreferencesUtil.getInstance();

	/**
	 * Runs the function-event upload on a new thread so its network calls stay off the caller's
	 * thread; the result code is discarded.
	 */
	public static void uploadEvent(final Context mContext) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				uploadFunctionEventsToServer(mContext);
			}
		}).start();
	}

	/**
	 * 将错误日志写入数据库
	 */
	public static void writeErrorToDB(int level, String errMessage, boolean
			isExecuteRealTime) {
		if (mErrorDBManager == null) {
			mErrorDBManager = ErrorDBManager.getInstance(application);
		}
		ErrorBean errorBean = new ErrorBean();
		errorBean.setLevel(level);
		errorBean.setUid(Constant.UID);
		errorBean.setMessage(errMessage);
		// Seconds since the epoch as an int, e.g. 1,700,000,000,123 ms becomes 1,700,000,000.
		errorBean.setTime((int) (System.currentTimeMillis() / 1000));
		// true writes the row to the error table at once; false hands it to DACode.
		if (isExecuteRealTime) {
			mErrorDBManager.add(errorBean);
		} else {
			DACode.getInstance().addData(errorBean);
		}
	}

	/**
	 * 将功能日志写入数据库
	 */
	public static void writeFunctionToDB(int pageType, int functionType, Context
			context, boolean isExecuteRealTime) {
		if (mFunctionDBManager == null) {
			// This fallback uses the caller's context rather than the application object.
			mFunctionDBManager = FunctionDBManager.getInstance(context);
		}
		FunctionBean functionBean = new FunctionBean();
		functionBean.setUid(Constant.UID);
		functionBean.setTime((int) (System.currentTimeMillis() / 1000));
		functionBean.setFunction(functionType);
		functionBean.setPage(pageType);
		if (isExecuteRealTime) {
			mFunctionDBManager.add(functionBean);
		} else {
			DACode.getInstance().addData(functionBean);
		}
	}

	/**
	 * 将错误日志写入数据库
	 */
	public static void writeErrorToDB(int level, String errMessage) {
		if (mErrorDBManager == null) {
			mErrorDBManager = ErrorDBManager.getInstance(application);
		}
		ErrorBean errorBean = new ErrorBean();
		errorBean.setLevel(level);
		errorBean.setUid(Constant.UID);
		errorBean.setMessage(errMessage);
		errorBean.setTime((int) (System.currentTimeMillis() / 1000));
		// Unlike the four-argument overload, this one always hands the record to DACode and never
		// writes to the table directly.
		DACode.getInstance().addData(errorBean);
	}

	/**
	 * 将功能日志写入数据库
	 */
	public static void writeFunctionToDB(int pageType, int functionType, Context
			context) {
		if (mFunctionDBManager == null) {
			mFunctionDBManager = FunctionDBManager.getInstance(context);
		}
		FunctionBean functionBean = new FunctionBean();
		functionBean.setUid(Constant.UID);
		functionBean.setTime((int) (System.currentTimeMillis() / 1000));
		functionBean.setFunction(functionType);
		functionBean.setPage(pageType);
		DACode.getInstance().addData(functionBean);
	}

	/**
	 * 将错误日志批量写入数据库
	 */
	public static void writeErrorToDB(LinkedList<ErrorBean> errorBeans) {
		if (mErrorDBManager == null) {
			mErrorDBManager = ErrorDBManager.getInstance(application);
		}
		// Adds the whole list through the manager in one call, without setting uid or time again.
		mErrorDBManager.add(errorBeans);
	}

	/**
	 * 将功能日志批量写入数据库
	 */
	public static void writeFunctionToDB(LinkedList<FunctionBean>
			functionBeans) {
		if (mFunctionDBManager == null) {
			mFunctionDBManager = FunctionDBManager.getInstance(application);
		}
		mFunctionDBManager.add(functionBeans);
	}

	/**
	 * 将数据库中的错误日志上传到服务器，满足以下任一条件时上传：
	 * 1.数据库中至少有2条日志
	 * 2.距上次上传超过24小时
	 * 3.当前时间在3点到4点之间
	 *
	 * @return 服务器成功接受时返回200，否则返回-1
	 */
	public static int uploadErrorToServer(Context context) {
		// Each early exit returns -1: no connection, no upload URL, or an empty error table.
		boolean hasNetwork = NetworkUtil.isConnected(context);
		if (!hasNetwork) {// 没有网络情况下不发送数据
			return -1;
		}
		String serverIP = getUploadServerUrl(context);
		if (TextUtils.isEmpty(serverIP)) {
			return -1;
		}
		// A local manager from the given context, shadowing the static field.
		ErrorDBManager mErrorDBManager = ErrorDBManager
				.getInstance(context);
		if (mErrorDBManager != null) {
			List<ErrorBean> mErrorBeans = mErrorDBManager.query();
			if (mErrorBeans == null || mErrorBeans.size() == 0) {
				return -1;
			}
			JSONArray mJsonArray = new JSONArray();
			PackageManager manager = context.getPackageManager();
			int responseCode = -1;
			try {
				String packageName = context.getPackageName();
				PackageInfo info = manager.getPackageInfo(packageName, 0);
				for (int i = 0; i < mErrorBeans.size(); i++) {
					ErrorBean mErrorBean = mErrorBeans.get(i);
					Map<String, Object> data = new HashMap<>();
					data.put("level", mErrorBean.getLevel());
					data.put("msg", String.valueOf(mErrorBean.getMessage()));
					// Every record carries the same app version, brand and OS release; only level,
					// message and time differ per record.
					data.put("qlinkv", String.valueOf(info.versionName));
					data.put("phone", String.valueOf(Build.BRAND));
					data.put("system", "Android " + Build.VERSION.RELEASE);
					data.put("time", mErrorBean.getTime());
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(data);
						mJsonArray.put(i, jsonObject);
					} catch (JSONException e) {
						ThrowableExtension.printStackTrace(e);
					}
				}
				Map<String, Object> mProParam = new HashMap<>();
				mProParam.put("uid", Constant.UID);
				mProParam.put("data", mJsonArray);
				// The body sent by submitPostData is uid, type 3 and the array of records.
				mProParam.put("type", 3);
				Log.i(TAG, "uploadErrorToServer: mJsonArray:" + mJsonArray);
				if (!TextUtils.isEmpty(mProParam.toString())) {// 确保存储的错误日志不能为空
					//  满足上传日志的条件，可以上传日志
					boolean shouldUpload1 = mErrorDBManager.getCount() >= 2;
					boolean shouldUpload2;
					boolean shouldUpload3;
					mSharedPreferencesUtil.readSharedPreferences(application);
					long lastUploadLogTime =
							mSharedPreferencesUtil.getValue("lastUploadLogTime",
									(long) 0);
					long spaceTime =
							System.currentTimeMillis() - lastUploadLogTime;
					shouldUpload2 = spaceTime >= 24 * 60 * 60 * 1000;
					shouldUpload3 = (DateUtil.getCurrHourTime() >= 3
							&& DateUtil.getCurrHourTime() <= 4);
					boolean shouldUpload = shouldUpload1 || shouldUpload2 ||
							shouldUpload3;
					Log.i(TAG, "shouldUpload:" + shouldUpload);
					if (shouldUpload) {// 是否满足上传的条件
						Log.i(TAG, "uploadErrorToServer: " +
								"上传日志url:" + serverIP);
						responseCode = submitPostData(serverIP, mProParam,
								"utf-8");
						// Only a 200 from submitPostData clears the table and records the time;
						// any other result keeps the rows for the next attempt.
						if (responseCode == 200) {
							mErrorDBManager.deleteAllErrorRecord();
							mSharedPreferencesUtil.writeSharedPreferences(
									application);
							mSharedPreferencesUtil.putValue("lastUploadLogTime",
									System.currentTimeMillis());
							mSharedPreferencesUtil.commit();
						}
					}
				}

			} catch (PackageManager.NameNotFoundException e1) {
				ThrowableExtension.printStackTrace(e1);
			}
			// Still -1 when the gate said no or the package lookup threw.
			return responseCode;
		}
		return -1;
	}

	/**
	 * 单独将错误信息上传到服务器
	 *
	 * @return 服务器成功接受时返回200，否则返回-1
	 */
	public static int uploadErrorToServer(ErrorBean mErrorBean, Context context) {
		// Sends the given error at once, bypassing the table and the upload gate; nothing is read,
		// stored or cleared.
		boolean hasNetwork = NetworkUtil.isConnected(context);
		if (!hasNetwork) {// 没有网络情况下不发送数据
			return -1;
		}
		String serverIP = getUploadServerUrl(context);
		if (TextUtils.isEmpty(serverIP)) {
			return -1;
		}
		PackageManager manager = context.getPackageManager();
		int responseCode = -1;
		try {
			String packageName = context.getPackageName();
			PackageInfo info = manager.getPackageInfo(packageName, 0);
			JSONArray mJsonArray = new JSONArray();
			Map<String, Object> data = new HashMap<>();
			data.put("level", mErrorBean.getLevel());
			data.put("msg", String.valueOf(mErrorBean.getMessage()));
			data.put("qlinkv", String.valueOf(info.versionName));
			data.put("system", String.valueOf(Build.VERSION.RELEASE));
			data.put("time", mErrorBean.getTime());
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(data);
				mJsonArray.put(0, jsonObject);
			} catch (JSONException e) {
				ThrowableExtension.printStackTrace(e);
			}
			Map<String, Object> mProParam = new HashMap<>();
			mProParam.put("uid", Constant.UID);
			mProParam.put("data", mJsonArray);
			mProParam.put("type", 3);
			if (!TextUtils.isEmpty(mProParam.toString())) {// 确保存储的错误日志不能为空
				Log.i(TAG, "uploadErrorToServer: " +
						"将单条错误信息上传到服务器(针对登陆失败、注册失败等即时上传操作)-上传日志url:" +
						serverIP);
				responseCode = submitPostData(serverIP, mProParam, "utf-8");
			}
			return responseCode;
		} catch (PackageManager.NameNotFoundException e1) {
			ThrowableExtension.printStackTrace(e1);
		}
		return responseCode;
	}

	/**
	 * 满足上传条件时，将用户的功能事件日志分批上传到服务器
	 */
	public static int uploadFunctionEventsToServer(Context context) {
		boolean hasNetwork = NetworkUtil.isConnected(context);
		if (!hasNetwork) {// 没有网络情况下不发送数据
			return -1;
		}
		String serverIP = getUploadServerUrl(context);
		if (TextUtils.isEmpty(serverIP)) {
			return -1;
		}
		if (mFunctionDBManager == null) {
			mFunctionDBManager = FunctionDBManager.getInstance(context);
		}
		// Takes every stored function row; the gate below decides whether any of them is sent.
		List<FunctionBean> mFunctionBeans = mFunctionDBManager.query();
		if (mFunctionBeans == null || mFunctionBeans.size() == 0) {
			return -1;
		}

		PackageManager manager = context.getPackageManager();
		int responseCode = -1;
		try {
			String packageName = context.getPackageName();
			PackageInfo info = manager.getPackageInfo(packageName, 0);
			List<LogInfo> logInfoList = new ArrayList<>();
			// Each row becomes a LogInfo: page goes to type and function goes to subType.
			for (int i = 0; i < mFunctionBeans.size(); i++) {//遍历所有需要上传的操作日志
				FunctionBean mFunctionBean = mFunctionBeans.get(i);
				LogInfo logInfo = new LogInfo();
				logInfo.setTime(mFunctionBean.getTime());
				logInfo.setType(mFunctionBean.getPage());
				logInfo.setSubType(mFunctionBean.getFunction());
				logInfoList.add(logInfo);
			}

			//  满足上传日志的条件，可以上传日志
			boolean shouldUpload1 = (mFunctionDBManager.getCount() >= 2);
			boolean shouldUpload2, shouldUpload3;
			mSharedPreferencesUtil.readSharedPreferences(application);
			long lastUploadFunTime = mSharedPreferencesUtil.getValue
					("lastUploadFunTime", (long) 0);
			long spaceTime = System.currentTimeMillis() - lastUploadFunTime;
			shouldUpload2 = spaceTime >= 24 * 60 * 60 * 1000;
			shouldUpload3 = (DateUtil.getCurrHourTime() >= 3
					&& DateUtil.getCurrHourTime() <= 4);
			boolean shouldUpload = shouldUpload1 || shouldUpload2 ||
					shouldUpload3;
			Log.i(TAG, "shouldUpload:" + shouldUpload);
			if (shouldUpload) {// 是否满足上传的条件
				Log.i(TAG, "uploadFunctionEventsToServer: " +
						"上传日志url:" + serverIP);

				// 每批最多上传200条日志
				int cycleNum = (logInfoList.size() + 200 - 1) / 200;
				int subIndexStart;
				int subIndexEnd;
				for (int i = 0; i < cycleNum; i++) {
					OperationLog operationLog = new OperationLog();
					operationLog.setAppName("SanLink");
					operationLog.setAppVersion(String.valueOf(info.versionName));
					operationLog.setPhoneType(String.valueOf(Build.BRAND));
					operationLog.setPhoneSystem("Android " +
							Build.VERSION.RELEASE);
					// This time is in seconds, as are the stored records.
					operationLog.setTime((int) (System.currentTimeMillis() /
							1000));
					// Type 2 marks operation logs; every batch carries fresh app and device fields
					// and its own send time.
					operationLog.setType(2);
					subIndexStart = i * 200;
					subIndexEnd = subIndexStart + 200;
					// Clamps the last batch to the list end so subList stays in range.
					if (subIndexEnd > logInfoList.size()) {
						subIndexEnd = logInfoList.size();
					}
					ArrayList subLogInfoList = new ArrayList();
					subLogInfoList.addAll(logInfoList.subList(subIndexStart,
							subIndexEnd));
					operationLog.setLogInfos(subLogInfoList);
					responseCode = NetApi.getInstance().updateOperationLog
							(operationLog, AndroidUtil.getSEQ());
					// NetApi returns 0 for success; the first nonzero result stops the loop and
					// becomes the return value.
					if (responseCode != 0) {
						break;
					}
				}
				// Rows are deleted and the time saved only when every batch returned 0, so success
				// here is 0, not 200.
				if (responseCode == 0) {
					mFunctionDBManager.deleteAllFunctionRecord();
					mSharedPreferencesUtil.writeSharedPreferences(application);
					mSharedPreferencesUtil.putValue("lastUploadFunTime",
							System.currentTimeMillis());
					mSharedPreferencesUtil.commit();
				}
			}
		} catch (Exception e1) {
			ThrowableExtension.printStackTrace(e1);
		}
		return responseCode;
	}

	/**
	 * Posts param as a JSON body and returns 200 only when the reply is JSON with success true; a
	 * failed connection, an unparsable reply or success false all give -1.
	 */
	public static int submitPostData(String serverIP, Map<String, Object> param,
									 String strEncode) {
		// The body bytes use the platform default charset; strEncode only fills the Char-Set
		// header.
		byte[] data = new JSONObject(param).toString().getBytes();
		OutputStream outputStream = null;
		InputStream in = null;
		int responseCode = -1;
		try {
			URL url = new URL(serverIP);
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			// Only the connect timeout is set; reads use the connection's default.
			connection.setConnectTimeout(3000);
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setUseCaches(false);
			connection.setRequestProperty("Content-Type", "application/json");
			connection.setRequestProperty("Char-Set", strEncode);
			// Content-Length is the byte count of the body written below.
			connection.setRequestProperty("Content-Length",
					String.valueOf(data.length));
			outputStream = connection.getOutputStream();
			outputStream.write(data);
			in = connection.getInputStream();
			String response = dealResponseResult(in);
			if (!TextUtils.isEmpty(response)) {
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(response);
					boolean success = jsonObject.optBoolean("success", false);
					if (success) {
						responseCode = 200;
					}
				} catch (JSONException e) {
					ThrowableExtension.printStackTrace(e);
				}
			}
		} catch (IOException e) {
			LogUtils.e(TAG, String.format("err: %s", e.toString()));
		} finally {
			// Both streams are closed here whatever happened above.
			try {
				if (outputStream != null) {
					outputStream.close();
				}
				if (in != null) {
					in.close();
				}
			} catch (Exception e) {
				ThrowableExtension.printStackTrace(e);
			}
		}
		Log.i(TAG, "submitPostData: 上传日志/统计功能返回值:" + responseCode);
		return responseCode;
	}

	/**
	 * Reads the stream to its end in 1024-byte chunks and decodes it with the default charset. On
	 * a read error it returns what it read so far, so the result is never null. The stream is not
	 * closed here; the caller closes it.
	 */
	public static String dealResponseResult(InputStream inputStream) {
		String resultData = null;      //存储处理结果
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		byte[] data = new byte[1024];
		int len;
		try {
			while (true) {
				len = inputStream.read(data);
				if (len == -1) {
					break;
				}
				byteArrayOutputStream.write(data, 0, len);
			}
		} catch (IOException e) {
			ThrowableExtension.printStackTrace(e);
		}
		resultData = new String(byteArrayOutputStream.toByteArray());
		Log.i(TAG, "dealResponseResult: " + resultData);
		return resultData;
	}

	public static String getUploadServerUrl(Context context) {
		String serverIP = "";
		try {
			int appStore = AndroidUtil.getAppStore(context);
			if (appStore == 102105344) {
				serverIP = ServerHost.of("http://203.0.113.10:29285/api/v1/qlink/upload");
			} else if (appStore == 102170880) {
				serverIP = ServerHost.of("http://10.10.19.201:85/api/v1/qlink/upload");
			} else {
				serverIP = ServerHost.of("http://upload.example:85/api/v1/qlink/upload");
			}
			ServerInfo mServerInfo = NetApi.getInstance().getServerInfo();
			if (mServerInfo != null) {
				String mpsServer = mServerInfo.getMpsServer();
				int mpsServerPort = mServerInfo.getMpsServerPort();
				if (!TextUtils.isEmpty(mpsServer) && mpsServerPort != 0) {
					serverIP = String.format(Locale.getDefault(), "http://%s:%d",
							mpsServer, mpsServerPort) +
							"/api/v1/qlink/upload";
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			ThrowableExtension.printStackTrace(e);
		}
		Log.i(TAG, "getUploadServerUrl: serverIP:" + serverIP);
		return serverIP;
	}
}
