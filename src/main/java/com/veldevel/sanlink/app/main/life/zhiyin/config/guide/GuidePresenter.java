/*
 * Loads and deletes the zhiyin welcome and guide text entries. Requests share one main command
 * code and go through sendCmd with a get or delete sub-command. Replies arrive at handlerResponse,
 * pass isNoError and are dispatched in doMsgReq by sub_cmd. A get reply is split by dealParams
 * into two TextInfo lists for the view. A delete starts from a row's delete icon, is confirmed in
 * a RemindDialog and sent by confirmDelete, and is followed by a fresh query once its reply
 * succeeds.
 */
package com.veldevel.sanlink.app.main.life.zhiyin.config.guide;

import android.content.Context;
import android.view.View;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.veldevel.net.NetApi;
import com.veldevel.net.SettingParams;
import com.veldevel.net.Settings;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BasePresenter;
import com.veldevel.sanlink.app.main.life.LifeConstant;
import com.veldevel.sanlink.entity.JniResponse;
import com.veldevel.sanlink.manager.ErrorMsgManager;
import com.veldevel.sanlink.view.RemindDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 引导配置
 */

public class GuidePresenter extends BasePresenter {
	private int MAIN_CMD = 3145984;
	private int GET_PARAMS = 2099351;
	private int SET_PARAMS = 2099348;
	private int DEL_PARAMS = 2099354;
	private IGuideView iGuideView;

	public GuidePresenter(Context mContext, IGuideView iGuideView) {
		super(mContext);
		this.iGuideView = iGuideView;
	}

	/**
	 * 获取已有配置信息
	 */
	public void query() {
		int err = sendCmd(GET_PARAMS, "{}", getSeq());
		if (err != 0) {
			iGuideView.onFailed(ErrorMsgManager.getString(mContext, err));
		} else {
			iGuideView.showLoadding();
		}
	}

	/**
	 * 发送配置命令
	 */
	private int sendCmd(int subCmd, String json, long mSeq) {
		Settings settings = new Settings();
		settings.setPackageName("com.qihancloud.zhiyin");
		settings.setUid(LifeConstant.CURRENT_UID);
		settings.setCompanyId(LifeConstant.CURRENT_COMPANY);
		settings.setType(MAIN_CMD);
		settings.setSubCmd(subCmd);
		settings.setParams(json);
		// Company mode is 0 when the company id is 0, and 1 for any other id.
		settings.setCompanyMode(settings.getCompanyId() == 0 ? 0 : 1);
		int err = NetApi.getInstance().onSendSettingCMD(settings, mSeq);
		return err;
	}

	public void handlerResponse(JniResponse response) {
		iGuideView.hideLoadding();
		// Replies with no entry from getObject for their seq are dropped after the dialog is
		// hidden, so only replies matched to a request go further.
		Object obj = getObject(response.getSeq());
		if (null == obj) {
			return;
		}
		removeKey(response.getSeq());
		if (response.getResult() == 0) {
			doMsgReq(response.getObj());
		} else {
			removeKey(response.getSeq());
			iGuideView.onFailed(ErrorMsgManager.getString(mContext, response.getResult()));
		}
	}

	public boolean isNoError(SettingParams settingParams) {
		if (null != settingParams) {
			String json = settingParams.getParams();
			try {
				JSONObject jsMsg = new JSONObject(json);
				// A missing result reads as 1 and passes only if it equals CMD_RET_SUCCESS; 41217
				// and 40961 also pass. A null params object or unparseable JSON returns true.
				int ret = jsMsg.optInt("result", 1);
				if (ret == LifeConstant.CMD_RET_SUCCESS || ret == 41217 || ret == 40961)
					return true;
				else {
					iGuideView.onFailed(ErrorMsgManager.getString(mContext, ret));
					return false;
				}
			} catch (JSONException e) {
				ThrowableExtension.printStackTrace(e);
			}
		}
		return true;
	}

	/**
	 * 处理回包
	 */
	public void doMsgReq(Object obj) {
		if (null == obj) return;
		SettingParams settingParams = (SettingParams) obj;
		if (!isNoError(settingParams)) return;
		if (settingParams.getType() == MAIN_CMD) {
			try {
				JSONObject jsMsg = new JSONObject(settingParams.getParams());
				// A missing sub_cmd throws, and the catch ends handling with nothing shown.
				int sub_cmd = jsMsg.getInt("sub_cmd");
				// After a set, a fresh list arrives only from a later query, such as the one in
				// onResume; a delete queries again at once.
				if (sub_cmd == GET_PARAMS) {//查询配置
					dealParams(jsMsg);
				} else if (sub_cmd == SET_PARAMS) {//更改配置
					iGuideView.onFailed(R.string.qh_success_do);
				} else if (sub_cmd == DEL_PARAMS) {
					iGuideView.onFailed(R.string.qh_success_do);
					query();
				}
			} catch (JSONException e) {
				ThrowableExtension.printStackTrace(e);
			}
		}
	}

	/**
	 * Missing arrays give empty lists, and both view methods are called regardless, so a reply
	 * without either key clears both lists. Each entry keeps its id and text_speech, with type 1
	 * for welcomelist and 2 for guidelist. These types match the type sent on delete and the
	 * footer tags in GuideActivity. A missing id reads as 0.
	 */
	private void dealParams(JSONObject object) {
		JSONArray welcomeArray = object.optJSONArray("welcomelist");
		JSONArray guideArray = object.optJSONArray("guidelist");
		List<TextInfo> welcomelist = new ArrayList<>();
		List<TextInfo> guidelist = new ArrayList<>();
		if (null != welcomeArray && welcomeArray.length() > 0) {
			for (int i = 0; i < welcomeArray.length(); i++) {
				JSONObject item = welcomeArray.optJSONObject(i);
				int id = item.optInt("id");
				String text_speech = item.optString("text_speech");
				TextInfo textInfo = new TextInfo();
				textInfo.setId(id);
				textInfo.setType(1);
				textInfo.setText_speech(text_speech);
				welcomelist.add(textInfo);
			}
		}
		if (null != guideArray && guideArray.length() > 0) {
			for (int i = 0; i < guideArray.length(); i++) {
				JSONObject item = guideArray.optJSONObject(i);
				int id = item.optInt("id");
				String text_speech = item.optString("text_speech");
				TextInfo textInfo = new TextInfo();
				textInfo.setId(id);
				textInfo.setType(2);
				textInfo.setText_speech(text_speech);
				guidelist.add(textInfo);
			}
		}
		iGuideView.setWelcomeList(welcomelist);
		iGuideView.setGuideList(guidelist);
	}

	private RemindDialog mExitDialog;
	/**
	 * Holds the item chosen by the latest deleteItem call. The dialog listener reads this field at
	 * click time, so the single dialog, built once, deletes the most recent choice.
	 */
	TextInfo textInfo;

	public void showConfirmDialog() {
		if (null == mExitDialog) {
			mExitDialog = new RemindDialog(mContext);
			mExitDialog.setDialogMessage(mContext.getString(R.string.inventory_del_qestion_confirm));
			mExitDialog.setSureClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mExitDialog.dismiss();
					confirmDelete(textInfo);
				}
			});
		}
		mExitDialog.show();
	}

	/**
	 * 确认删除
	 */
	private void confirmDelete(TextInfo item) {
		int sub_cmd = DEL_PARAMS;

		// Example: deleting guide entry 7 sends {"id":7,"type":2}. Key order is not fixed, since
		// the JSON comes from a HashMap.
		Map<String, Integer> map = new HashMap<String, Integer>();
		map.put("id", item.getId());
		map.put("type", item.getType());//为2:表示删除是引导回答，为1:表示删除是欢迎语

		String json = new JSONObject(map).toString();

		int err = sendCmd(sub_cmd, json, getSeq());
		// On a failed send the dialog is hidden and no reply is awaited. On success the loading
		// dialog stays up until handlerResponse.
		if (err != 0) {
			iGuideView.onFailed(ErrorMsgManager.getString(mContext, err));
			iGuideView.hideLoadding();
		} else {
			iGuideView.showLoadding();
		}
	}

	public void deleteItem(View v) {
		// The tag is the row's TextInfo, set in TextInfoAdapter.getView. Any other tag is ignored
		// and no dialog appears.
		Object object = v.getTag();
		if (object instanceof TextInfo) {
			textInfo = (TextInfo) object;
			showConfirmDialog();
		}
	}
}
