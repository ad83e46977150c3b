/*
 * Sends free-walk commands to the robot and turns the replies into screen updates. sendCmd builds
 * a Settings request, sends it on an io thread and reports only a nonzero send code. Replies come
 * back through onProcessParams, which shows a toast for a failed result and then posts the reply
 * as a Message whose what is the command type. The view's Handler passes that Message back to
 * doHandler, which updates the icons and stores "freewalk_status" when the reply reports success.
 */
package com.veldevel.sanlink.app.main.life.freewalk;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.Flowable;
import android.content.Context;
import android.os.Message;
import android.view.View;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.veldevel.lib.util.AndroidUtil;
import com.veldevel.lib.util.Log;
import com.veldevel.net.NetApi;
import com.veldevel.net.SettingParams;
import com.veldevel.net.Settings;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BasePresenter;
import com.veldevel.sanlink.app.main.life.LifeConstant;
import com.veldevel.sanlink.app.main.life.util.TaskParams;
import com.veldevel.sanlink.manager.ErrorMsgManager;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FreeWorkPresenter extends BasePresenter
{
	private IFreeWalkView iFreeWalkView;

	public FreeWorkPresenter(Context context, IFreeWalkView view)
	{
		super(context);
		iFreeWalkView = view;
	}

	/**
	 * Each case parses the reply's JSON text and acts only when "result" equals
	 * LifeConstant.CMD_RET_SUCCESS. A missing result reads as -1, and text that cannot be parsed
	 * is printed and leaves the screen unchanged.
	 */
	public void doHandler(Message msg)
	{
		int type = msg.what;
		JSONObject obj = null;
		SettingParams params = null;
		switch (type)
		{
			case 1050673:
				params = (SettingParams) msg.obj;
				if (params != null)
				{
					String paramsString = params.getParams();
					Log.i("BasePresenter", "params: " + paramsString);
					try
					{
						obj = new JSONObject(paramsString);
						int result = obj.optInt("result", -1);
						if (result == LifeConstant.CMD_RET_SUCCESS)
						{
							// Missing fields fall back to -1 for running, which is shown with the
							// off icons and stored as -1, and to -2 for record_enabled, which
							// hides the record layout. Example: running 1 with record_enabled 0
							// gives the on walk icons, a visible layout with the switch-off image,
							// and freewalk_status 1.
							int running = obj.optInt("running", -1);
							int record_enabled = obj.optInt("record_enabled", -2);

							iFreeWalkView.setRecordEnable(record_enabled);
							if (iFreeWalkView.getRecordLayout() != null) {
								iFreeWalkView.getRecordLayout().setVisibility(iFreeWalkView.getRecordEnable() == -2 ? View.GONE : View.VISIBLE);
							}
							if (iFreeWalkView.getRecordBtn()!= null) {
								iFreeWalkView.getRecordBtn().setImageResource(iFreeWalkView.getRecordEnable() == 1 ? R.mipmap.switch_on_controls : R.mipmap.switch_off_controls);
							}
							if (running == 1)
							{
								iFreeWalkView.getWalkBtn().setImageResource(R.mipmap.operater_on);
								iFreeWalkView.getImgWalk().setImageResource(R.mipmap.freewalk_on);
							} else
							{
								iFreeWalkView.getWalkBtn().setImageResource(R.mipmap.operater_close);
								iFreeWalkView.getImgWalk().setImageResource(R.mipmap.freewalk_off);
							}
							// The stored state decides which command the activity's walk button
							// sends next.
							mPreference.writeSharedPreferences(mContext);
							mPreference.putValue("freewalk_status", running);
							mPreference.commit();
						}

					} catch (JSONException e)
					{
						ThrowableExtension.printStackTrace(e);
					}

				}

				break;
			case 1050671:
				params = (SettingParams) msg.obj;
				if (params != null)
				{
					String paramsString = params.getParams();
					try
					{
						obj = new JSONObject(paramsString);
						int result = obj.optInt("result", -1);
						if (result == LifeConstant.CMD_RET_SUCCESS)
						{
							iFreeWalkView.getWalkBtn().setImageResource(R.mipmap.operater_on);
							iFreeWalkView.getImgWalk().setImageResource(R.mipmap.freewalk_on);
							mPreference.writeSharedPreferences(mContext);
							mPreference.putValue("freewalk_status", 1);
							mPreference.commit();
						}
					} catch (JSONException e)
					{
						ThrowableExtension.printStackTrace(e);
					}

				}

				break;
			case 1050672:
				params = (SettingParams) msg.obj;
				if (params != null)
				{
					String paramsString = params.getParams();
					try
					{
						obj = new JSONObject(paramsString);
						int result = obj.optInt("result", -1);
						if (result == LifeConstant.CMD_RET_SUCCESS)
						{
							iFreeWalkView.getWalkBtn().setImageResource(R.mipmap.operater_close);
							iFreeWalkView.getImgWalk().setImageResource(R.mipmap.freewalk_off);
							mPreference.writeSharedPreferences(mContext);
							mPreference.putValue("freewalk_status", 0);
							mPreference.commit();
						}
					} catch (JSONException e)
					{
						ThrowableExtension.printStackTrace(e);
					}

				}

				break;
		}
	}

	public void sendCmd(final TaskParams params, final Map<String, Object> tts)
	{
		// Flowable.just(1) only serves to run the send on Schedulers.io(). The send result is
		// observed on the main thread, and the subscription is kept in mDisposable.
		mDisposable.add(Flowable.just(1).map(new Function<Integer, Integer>()
		{
			@Override
			public Integer apply(Integer integer) throws Exception
			{
				int type = params.getCmd();

				Settings settings = new Settings();
				settings.setUid(LifeConstant.CURRENT_UID);
				settings.setType(params.getCmd());

				// the collected parameters are only sent along with the switch-on command
				String jsonString = "{}";
				if (!tts.isEmpty() && params.getCmd() == 1050671)
				{
					jsonString = new JSONObject(tts).toString();
				}
				settings.setParams(jsonString);
				// The returned code only tells whether sending worked; the command's own reply
				// arrives later through onProcessParams.
				int code = NetApi.getInstance().onSendSettingCMD(settings, AndroidUtil.getSEQ());

				return code;
			}
		}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>()
		{
			@Override
			public void accept(Integer integer) throws Exception
			{
				if (integer != 0)
				{
					iFreeWalkView.onFailed(ErrorMsgManager.getString(mContext, integer));
				}
			}
		}));
	}

	public void onProcessParams(SettingParams params)
	{
		if (params != null)
		{
			// Runs first so that a failed reply is shown as a toast, but the message is still
			// posted; doHandler then changes nothing when the result is not success.
			onProcessFailed(params);
			// Replies of any other type are dropped.
			switch (params.getType())
			{
				case 1050671:
					Message msg = new Message();
					msg.what = 1050671;
					msg.obj = params;
					iFreeWalkView.sendHanler(msg);
					break;
				case 1050672:
					Message msg1 = new Message();
					msg1.what = 1050672;
					msg1.obj = params;
					iFreeWalkView.sendHanler(msg1);
					break;
				case 1050673:
					Message msg2 = new Message();
					msg2.what = 1050673;
					msg2.obj = params;
					iFreeWalkView.sendHanler(msg2);
					break;
			}
		}
	}

	/**
	 * Shows an error toast when the reply's JSON "result" is not success, and here a missing
	 * result reads as 0. A nonzero "error_code" replaces the result: result 5 with error_code 12
	 * looks up 12, while result 5 alone looks up 5. A wrong object type or bad JSON is caught and
	 * ignored silently.
	 */
	public void onProcessFailed(Object object)
	{
		if (object == null)
		{
			return;
		}
		try
		{
			JSONObject jsno = null;
			Log.e("JNI",object.toString());
			SettingParams params = (SettingParams) object;
			if (params != null)
			{
				String data = params.getParams();
				jsno = new JSONObject(data);
				int result = jsno.optInt("result", 0);
				if (result != LifeConstant.CMD_RET_SUCCESS)
				{
					int error_code = jsno.optInt("error_code", 0);
					if (error_code != 0)
					{
						result = error_code;
					}
					iFreeWalkView.showWalkToast(ErrorMsgManager.getString(mContext, result));
				}

			}

		} catch (Exception e)
		{

		}
	}
}
