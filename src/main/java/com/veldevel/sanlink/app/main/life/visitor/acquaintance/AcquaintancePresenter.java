/*
 * Drives the acquaintance visitor screen. It asks the face server whether the face service is
 * enabled for the current company. It loads the visitor list by fetching face ids first and then
 * their details in batches, and it deletes or enables entries on request. Each network call is a
 * one-item Flowable whose map step runs the HTTP request on the io scheduler and whose subscriber
 * updates the IAcquaintanceView on the Android main thread. Host, app id and token come from
 * NetApi, while user, device and company ids come from Constant and LifeConstant. The visitorInfo
 * field carries the entry chosen in deleteConfirm through the dialog into deleteGuest.
 */
package com.veldevel.sanlink.app.main.life.visitor.acquaintance;

import io.reactivex.Flowable;

import android.content.Context;
import android.view.View;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import com.veldevel.net.NetApi;
import com.veldevel.net.ServerInfo;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BasePresenter;
import com.veldevel.sanlink.app.main.life.LifeConstant;
import com.veldevel.sanlink.app.main.life.visitor.VisitorInfo;
import com.veldevel.sanlink.app.main.life.visitor.add.AddVisitorActivity;
import com.veldevel.sanlink.app.main.life.visitor.feature.FeatureInfo;
import com.veldevel.sanlink.entity.Constant;
import com.veldevel.sanlink.manager.BroadcastManager;
import com.veldevel.sanlink.manager.ErrorMsgManager;
import com.veldevel.sanlink.util.Util;
import com.veldevel.sanlink.view.RemindDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AcquaintancePresenter extends BasePresenter {

    /**
     * Receives lists, loading state, activation state and error messages. The subscribers call it
     * on the main thread, and the public methods call it on the calling thread before a request
     * starts.
     */
    private IAcquaintanceView iVisitorView;
    /**
     * startPage, startTime and endTime are only stored and exposed through accessors. No request
     * built in this class reads them.
     */
    private int startPage = 1;
    /**
     * Used only to derive totalPage from the server's count in parseList.
     */
    private int PageSize = 20;
    /**
     * Recomputed by every parseList call, so after a refresh it reflects the count in the last
     * details batch parsed.
     */
    private int totalPage = 1;
    private String startTime = null;
    private String endTime = null;
    /**
     * Created on the first showDialog and reused afterwards, so the sure listener is attached
     * once.
     */
    private RemindDialog mExitDialog;
    /**
     * Entry picked in deleteConfirm. deleteGuest reads it later on the io thread and uses face id
     * 0 when it is null.
     */
    private VisitorInfo visitorInfo;

    public AcquaintancePresenter(Context context, IAcquaintanceView iVisitorView) {
        super(context);
        this.iVisitorView = iVisitorView;
    }

    /**
     * Starts the activation check and the list refresh back to back. Both run concurrently and may
     * finish in either order.
     */
    public void onLoad() {
        checkFaceService();
        onRefresh();
    }


    /**
     * Reloads the whole visitor list in two stages. get_face_ids returns the face ids of the
     * group, then get_face_id_details is queried with those ids in batches and each response is
     * parsed by parseList. Missing server info, a null response, a non-zero rc or a parse failure
     * yields a shorter or empty list rather than an error report.
     */
    public void onRefresh() {

        mDisposable.add(Flowable.just(1).map(new Function<Integer, List<VisitorInfo>>() {
            @Override
            public List<VisitorInfo> apply(Integer integer) throws Exception {
                List<VisitorInfo> tempList = new ArrayList<>();
                ServerInfo serverInfo = NetApi.getInstance().getServerInfo();
                // Without server info no URL can be built, so an empty list goes to the view.
                if (serverInfo == null) return tempList;
                String host = serverInfo.getFaceAddress();
                int appId = NetApi.getInstance().getAppId();
                String token = NetApi.getInstance().getToken();

                String url_get_face_id = String.format("http://%s/get_face_ids?" +
                                "token=%s&token_uid=%d&app_id=%d&devid=%d&face_group_id=%d&face_type=3",
                        host, token, Constant.UID, appId, LifeConstant.CURRENT_UID, LifeConstant.CURRENT_COMPANY);
                byte[] faceIdResult = Util.httpGet(url_get_face_id);

                if (faceIdResult != null) {
                    String resultJson = new String(faceIdResult);
                    try {
                        JSONObject resultObj = new JSONObject(resultJson);
                        int rc = resultObj.optInt("rc", -1);
                        if (rc == 0) {
                            JSONObject infoObject = resultObj.optJSONObject("result");
                            if (infoObject != null) {
                                // getJSONArray throws when the key is missing, and the outer catch
                                // turns that into an empty result.
                                JSONArray array = infoObject.getJSONArray("vis_face_list");
                                if (array != null && array.length() > 0) {
                                    List<Integer> group_vids = new ArrayList<Integer>();
                                    for (int i = 0; i < array.length(); i++) {
                                        int vid;
                                        try {
                                            JSONObject item = array.getJSONObject(i);
                                            vid = item.getInt("face_id");
                                            // The value is not kept, but getInt throws when
                                            // face_group_id is absent or not numeric. Such entries
                                            // are skipped, along with ones lacking face_id.
                                            item.getInt("face_group_id");
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            continue;
                                        }
                                        group_vids.add(vid);
                                        // details are requested in batches of at most 100 ids
                                        if (group_vids.size() >= 100) {
                                            // The batch is sent as JSON array text, for example
                                            // [12,15,40], in the list_vis parameter.
                                            JSONArray list = new JSONArray(group_vids);
                                            String list_vis = list.toString();
                                            String url_get_details = String.format("http://%s/get_face_id_details?" +
                                                    "token=%s&token_uid=%d&app_id=%d&devid=%d&face_group_id=%d&type=2&list_vis=%s", host, token, Constant.UID, appId, LifeConstant.CURRENT_UID, LifeConstant.CURRENT_COMPANY, list_vis);
                                            byte[] infoResult = Util.httpGet(url_get_details);
                                            if (infoResult != null) {
                                                String info = new String(infoResult);
                                                List<VisitorInfo> temp = parseList(info);
                                                if (!temp.isEmpty()) {
                                                    tempList.addAll(temp);
                                                }
                                            }
                                            // Clearing after each full batch keeps the list below
                                            // 100 between batches, so the block after the loop
                                            // only sees the remainder.
                                            group_vids.clear();
                                        }

                                    }
                                    // Sends the remaining ids. With 250 ids the loop sends 100 and
                                    // 100 and this block sends the last 50. With exactly 200 ids
                                    // the list is empty here and no extra call is made.
                                    if (group_vids.size() < 100 && group_vids.size() > 0) {
                                        JSONArray list = new JSONArray(group_vids);
                                        String list_vis = list.toString();
                                        String url_get_details = String.format("http://%s/get_face_id_details?" +
                                                "token=%s&token_uid=%d&app_id=%d&devid=%d&face_group_id=%d&type=2&list_vis=%s", host, token, Constant.UID, appId, LifeConstant.CURRENT_UID, LifeConstant.CURRENT_COMPANY, list_vis);
                                        byte[] infoResult = Util.httpGet(url_get_details);
                                        if (infoResult != null) {
                                            String info = new String(infoResult);
                                            List<VisitorInfo> temp = parseList(info);
                                            if (!temp.isEmpty()) {
                                                tempList.addAll(temp);
                                            }
                                        }
                                        group_vids.clear();

                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return tempList;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<VisitorInfo>>() {
            @Override
            public void accept(List<VisitorInfo> list) throws Exception {
                // Runs on the main thread and receives an empty list when nothing could be loaded.
                iVisitorView.setAdapter(list);
            }
        }));
    }

    /**
     * Turns one get_face_id_details response into VisitorInfo objects, one per element of
     * faceinfo_arry, and updates totalPage from result.count as a side effect. Returns an empty
     * list when rc is missing or non-zero, result is absent, or the text is not valid JSON. A
     * malformed element ends the loop, and the items already built are kept.
     */
    public List<VisitorInfo> parseList(String resultJson) {
        List<VisitorInfo> tempList = new ArrayList<VisitorInfo>();
        try {
            JSONObject resultObj = new JSONObject(resultJson);
            int rc = resultObj.optInt("rc", -1);
            if (rc == 0) {
                JSONObject infoObject = resultObj.optJSONObject("result");
                if (infoObject != null) {
                    int count = infoObject.optInt("count");
                    // Ceiling division: a count of 45 gives 45 / 20 = 2, plus 1 for the remainder,
                    // so 3 pages. A count of 40 gives exactly 2.
                    totalPage = count / PageSize + (count % PageSize == 0 ? 0 : 1);
                    JSONArray faceInfoArr = infoObject.optJSONArray("faceinfo_arry");
                    if (faceInfoArr != null) {
                        for (int j = 0; j < faceInfoArr.length(); j++) {
                            JSONObject visitorInfo = faceInfoArr.getJSONObject(j);
                            // optInt and optString fall back to 0 and an empty string for missing
                            // fields, so incomplete entries still produce a VisitorInfo.
                            int detectlogId = visitorInfo.optInt("detectlog_id");
                            int face_id = visitorInfo.optInt("face_id");
                            int u_id = visitorInfo.optInt("u_id");
                            int face_type = visitorInfo.optInt("face_type");
                            String face_name = visitorInfo.optString("face_name");
                            String phone_number = visitorInfo.optString("phone_number");
                            String create_time = visitorInfo.optString("create_time");
                            String robotAction = visitorInfo.optString("robot_action");
                            String remark = visitorInfo.optString("remark");
                            String robotVoice = visitorInfo.optString("robot_voice");
                            String faceData = visitorInfo.optString("face_data");
                            String imgUrl = visitorInfo.optString("icon_path");
                            JSONArray featureJson = visitorInfo.optJSONArray("feature_info");

                            VisitorInfo info = new VisitorInfo();
                            info.setDateTime(create_time);
                            info.setLogId(detectlogId);
                            info.setFaceId(face_id);
                            info.setFaceType(face_type);
                            info.setVisitorName(face_name);
                            info.setPhone(phone_number);
                            info.setU_id(u_id);
                            info.setRobotAction(robotAction);
                            info.setRobotVoice(robotVoice);
                            info.setFaceData(faceData);
                            info.setRemark(remark);
                            info.setOssUrl(imgUrl);

                            // Every feature is added to the list, but setFeatureId and setOssUrl
                            // are overwritten on each pass. The last feature's id and URL
                            // therefore remain on the VisitorInfo and replace icon_path whenever
                            // at least one feature exists.
                            if (featureJson != null && featureJson.length() > 0) {
                                for (int k = 0; k < featureJson.length(); k++) {
                                    JSONObject featureItem = featureJson.getJSONObject(k);
                                    String url = featureItem.optString("oss_url");
                                    int featureId = featureItem.optInt("face_feature_id");
                                    info.setFeatureId(featureId);
                                    FeatureInfo item = new FeatureInfo();
                                    item.setFeatureId(featureId);
                                    item.setOss_url(url);
                                    info.addFeature(item);
                                    info.setOssUrl(url);
                                }
                            }
                            tempList.add(info);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return tempList;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public int getStartPage() {
        return startPage;
    }

    public void setStartPage(int startPage) {
        this.startPage = startPage;
    }

    public int getTotalPage() {
        return totalPage;
    }

    /**
     * Stores the entry before showing the dialog, because the sure button calls deleteGuest, which
     * reads this field instead of taking a parameter.
     */
    public void deleteConfirm(VisitorInfo visitorInfo) {
        this.visitorInfo = visitorInfo;
        showDialog();
    }

    /**
     * The listener calls deleteGuest at click time, so a reused dialog deletes whichever entry
     * deleteConfirm stored last.
     */
    public void showDialog() {
        if (mExitDialog == null) {
            mExitDialog = new RemindDialog(mContext);
            mExitDialog.setDialogMessage(mContext.getString(R.string.mps_delete_record));
            mExitDialog.setSureClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mExitDialog.dismiss();
                    deleteGuest();
                }
            });
        }
        mExitDialog.show();
    }

    /**
     * Sends vis_sample_detail_delete for the stored entry's face id. A null response or missing
     * server info becomes an empty string, which fails JSON parsing and is reported through
     * onFailed with the message for code -1.
     */
    public void deleteGuest() {
        iVisitorView.showLoadding();
        mDisposable.add(Flowable.just(1).map(new Function<Integer, String>() {
            @Override
            public String apply(Integer integer) throws Exception {
                ServerInfo serverInfo = NetApi.getInstance().getServerInfo();
                if (serverInfo == null) return "";
                String host = serverInfo.getFaceAddress();
                int appId = NetApi.getInstance().getAppId();
                String token = NetApi.getInstance().getToken();
                int faceId = visitorInfo != null ? visitorInfo.getFaceId() : 0;
                String url_delete_guest = String.format("http://%s/vis_sample_detail_delete?" +
                                "token=%s&token_uid=%d&devid=%d&face_id=%d&face_group_id=%d" +
                                "&type=2&app_id=%d",
                        host, token, Constant.UID, LifeConstant.CURRENT_UID, faceId, LifeConstant.CURRENT_COMPANY, appId);
                // Sent as a PUT with a null body. Every parameter travels in the query string.
                String result = Util.httpPut(url_delete_guest, null);
                return result == null ? "" : result;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
            @Override
            public void accept(String result) throws Exception {
                // Hidden first in the subscriber, so loading ends on success and failure alike.
                iVisitorView.hideLoadding();
                try {
                    JSONObject resultObj = new JSONObject(result);
                    int rc = resultObj.optInt("rc", -1);
                    if (rc == 0) {
                        // Notifies listeners for this action of the deletion. This method does not
                        // reload the list itself.
                        BroadcastManager.sendAction(mContext, "com.veldevel.company.feature");
                    } else {
                        iVisitorView.onFailed(ErrorMsgManager.getString(mContext, rc));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    iVisitorView.onFailed(ErrorMsgManager.getString(mContext, -1));
                }
            }
        }));
    }

    /**
     * Asks get_comp_info_setting whether the face service is enabled for the current company, then
     * shows the matching activation state. Failures go to onFailed, including the empty string
     * returned when server info is missing.
     */
    public void checkFaceService() {
        iVisitorView.showLoadding();
        mDisposable.add(Flowable.just(1).map(new Function<Integer, String>() {
            @Override
            public String apply(Integer integer) throws Exception {
                ServerInfo serverInfo = NetApi.getInstance().getServerInfo();
                if (serverInfo == null) return "";
                String host = serverInfo.getFaceAddress();
                int appId = NetApi.getInstance().getAppId();
                String token = NetApi.getInstance().getToken();
                if (visitorInfo != null) {
                    visitorInfo.getFaceId();
                }
                String url_get_setting = String.format("http://%s/get_comp_info_setting?" +
                                "token=%s&token_uid=%d&comp_id=%d&app_id=%d&devid=%d&check_type=0",
                        host, token, Constant.UID, LifeConstant.CURRENT_COMPANY, appId, LifeConstant.CURRENT_UID);
                String result = Util.httpPut(url_get_setting, null);
                return result == null ? "" : result;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
            @Override
            public void accept(String result) throws Exception {
                iVisitorView.hideLoadding();
                try {
                    JSONObject resultObj = new JSONObject(result);
                    int rc = resultObj.optInt("rc", -1);
                    if (rc == 0) {
                        // getJSONObject throws instead of returning null when result is absent, so
                        // that case reaches the catch and reports code -1.
                        JSONObject object = resultObj.getJSONObject("result");
                        if (object != null) {
                            int activationState = object.optInt("activation_state", 0);// 1启用  0 没有启用
                            // Any value other than 1, including a missing field, is treated as
                            // disabled.
                            iVisitorView.showActivateView(activationState == 1);
                        }
                    } else {
                        iVisitorView.onFailed(ErrorMsgManager.getString(mContext, rc));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    iVisitorView.onFailed(ErrorMsgManager.getString(mContext, -1));
                }
            }
        }));
    }

    /**
     * Turns the face service on by sending comp_info_setting with activation_state=1. On rc 0 it
     * shows the activated view and opens AddVisitorActivity, and a non-zero rc goes to onFailed.
     * An unparsable response only hides the loading indicator.
     */
    public void enabledFaceService() {
        iVisitorView.showLoadding();
        mDisposable.add(Flowable.just(1).map(new Function<Integer, String>() {
            @Override
            public String apply(Integer integer) throws Exception {
                ServerInfo serverInfo = NetApi.getInstance().getServerInfo();
                if (serverInfo == null) return "";
                String host = serverInfo.getFaceAddress();
                int appId = NetApi.getInstance().getAppId();
                String token = NetApi.getInstance().getToken();
                if (visitorInfo != null) {
                    visitorInfo.getFaceId();
                }
                String url_activate = String.format("http://%s/comp_info_setting?" +
                                "token=%s&token_uid=%d&comp_id=%d&app_id=%d&devid=%d&check_type=0&activation_state=1",
                        host, token, Constant.UID, LifeConstant.CURRENT_COMPANY, appId, LifeConstant.CURRENT_UID);
                String result = Util.httpPut(url_activate, null);
                return result == null ? "" : result;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
            @Override
            public void accept(String result) throws Exception {
                iVisitorView.hideLoadding();
                try {
                    JSONObject resultObj = new JSONObject(result);
                    int rc = resultObj.optInt("rc", -1);
                    if (rc == 0) {
                        iVisitorView.showActivateView(true);
                        AddVisitorActivity.startActivity(mContext);
                    } else {
                        iVisitorView.onFailed(ErrorMsgManager.getString(mContext, rc));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }));
    }

}
