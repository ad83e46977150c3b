/*
 * Drives the robot list of the pay screen: it loads robots from the local database, asks a pay
 * server for each robot's rental status, and writes the results into the view's adapter. Statuses
 * are fetched on the io scheduler and applied on the main thread by matching each returned did
 * against the uid of each listed item's user. The search path resolves an account to a uid,
 * broadcasts a user info request tagged with a sequence number, and continues in updateUserInfo
 * when a reply with that number arrives. Checked items are copied into PayActivity's static list
 * before that activity starts, and every subscription is added to the inherited mDisposable.
 */
package com.veldevel.sanlink.app.main.me.wxpay;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import android.content.Context;
import android.text.TextUtils;


import com.veldevel.lib.util.AndroidUtil;
import com.veldevel.lib.util.Log;
import com.veldevel.lib.util.StringUtil;
import com.veldevel.net.GetUID;
import com.veldevel.net.RobotStatus;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BasePresenter;
import com.veldevel.sanlink.entity.DBCompanyRobot;
import com.veldevel.sanlink.entity.UserInfo;
import com.veldevel.sanlink.manager.BroadcastManager;
import com.veldevel.sanlink.manager.ErrorMsgManager;
import com.veldevel.sanlink.manager.db.CompanyRobotDBManager;
import com.veldevel.sanlink.manager.model.SearchFriendImp;
import com.veldevel.sanlink.manager.model.biz.ISearchFriend;
import com.veldevel.sanlink.util.Util;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PayCenterPresenter extends BasePresenter {
    private IMemberView iMemberView;
    private ISearchFriend mISearchFriend;
    private Context mContext;
    /**
     * Set only by setDebug; when true, goToPay takes every item, checkPay accepts every item and
     * each parsed end time is replaced with a synthetic one.
     */
    private boolean isDebug = false;
    /**
     * Last list delivered by initDataList, which queryStatus queries again; it stays null until
     * the first load completes.
     */
    private List<RobotItemInfo> robotItemInfoList;
    /**
     * Counts status responses that parsed as JSON; in debug mode it pushes the synthetic end time
     * one more day ahead per response.
     */
    private int index = 0;
    private CompanyRobotDBManager companyRobotDBManager;

    /**
     * Creates the search helper and takes the database manager from the context; the view is kept
     * for every later callback.
     */
    public PayCenterPresenter(Context context, IMemberView iMemberView) {
        super(context);
        this.mISearchFriend = new SearchFriendImp(context);
        this.iMemberView = iMemberView;
        this.mContext = context;
        companyRobotDBManager = CompanyRobotDBManager.getInstance(mContext);

    }

    /**
     * 初始化数据
     */
    public void initDataList() {
        // The database read runs on the io scheduler; the value 1 is ignored and only starts the
        // chain.
        mDisposable.add(Flowable.just(1).map(new Function<Integer, ArrayList<RobotItemInfo>>() {
            @Override
            public ArrayList<RobotItemInfo> apply(Integer integer) throws Exception {
                List<DBCompanyRobot> dbCompanyRobots = companyRobotDBManager.getAllRobots();
                List<RobotItemInfo> robotItemInfos = new ArrayList<>();
                for (DBCompanyRobot dbCompanyRobot : dbCompanyRobots) {
                    RobotItemInfo robotItemInfo = new RobotItemInfo();
                    UserInfo userInfo = dbCompanyRobot.getUserInfo();
                    // Robots without user info are dropped, because status matching in
                    // updateRobotItem needs the user's uid.
                    if (userInfo == null) continue;
                    robotItemInfo.setDevid(userInfo.getAccount());
                    robotItemInfo.setUserInfo(userInfo);
                    robotItemInfos.add(robotItemInfo);
                }
                // The cast holds because the list was created as an ArrayList just above.
                return (ArrayList<RobotItemInfo>) robotItemInfos;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<ArrayList<RobotItemInfo>>() {
            @Override
            public void accept(ArrayList<RobotItemInfo> uid) throws Exception {
                robotItemInfoList = uid;
                // The status request starts before the adapter is set, but its result is delivered
                // later on the main thread, so updateRobotItem finds this new list in the adapter.
                queryDevStatus(uid);
                iMemberView.setAdapter(getList(uid));
            }
        }));
    }

    /**
     * Desc      转化数据格式
     */
    private List<Object> getList(List<RobotItemInfo> robotItemInfos) {
        // Returns a new list even for null or empty input, so the adapter never receives null.
        List<Object> list = new ArrayList<>();
        if (robotItemInfos != null && !robotItemInfos.isEmpty()) {
            list.addAll(robotItemInfos);
        }
        return list;
    }

    public void onRefresh() {
        initDataList();
    }

    /**
     * Desc
     * 收集已选中的机器人并进入支付界面
     */
    public boolean goToPay(RobotAdapter adapter) {
        if (adapter == null) return false;
        List<Object> list = adapter.getList();
        if (list == null || list.isEmpty()) return false;
        // The static list is shared with PayActivity and is cleared first so items from an earlier
        // call are not carried over.
        PayActivity.robotItemInfoList.clear();
        // The double cast assumes the adapter holds only RobotItemInfo entries; any other element
        // type throws ClassCastException in this loop.
        for (RobotItemInfo robotItemInfo : (List<RobotItemInfo>) (List<? extends Object>) list) {
            RobotStatus robotStatus = robotItemInfo.getRobotStatus();
            // Items with status flag 1 or 6 are unchecked here, so they reach payment only in
            // debug mode.
            if (robotStatus != null && (robotStatus.getFlag() == 1 || robotStatus.getFlag() == 6)) {
                robotItemInfo.setCheck(false);
            }
            if (robotItemInfo.isCheck() || isDebug) {
                PayActivity.robotItemInfoList.add(robotItemInfo);
            }

        }
        // Refreshes the view so items unchecked above show as unselected.
        iMemberView.setAdapter(list);
        if (!PayActivity.robotItemInfoList.isEmpty()) {
            PayActivity.startActivity(mContext);
            return true;
        } else {
            showMsgDialog(mContext.getString(R.string.pay_member_choose_tip));
            return false;
        }

    }

    public void onSearch(String strSearch) {
        iMemberView.showLoadding();
        mDisposable.add(Flowable.just(strSearch).map(new Function<String, Integer>() {
            @Override
            public Integer apply(String s) throws Exception {
                String searchType;
                // Plus signs are removed before the number check, so "+12345" is searched as tel
                // if StringUtil.checkNumber accepts "12345".
                if (StringUtil.checkNumber(s.replaceAll("\\+", ""))) {
                    searchType = "tel";
                } else if (StringUtil.checkEmail(s)) {
                    searchType = "mail";
                } else if (s.startsWith("macaddr=") || s.startsWith("http://") || s.startsWith("group_join") || s.length() != 32) {
                    searchType = "qlink_id";
                    // -999 表示输入的账号无效
                    if (TextUtils.isEmpty(s) || s.length() > 32) {
                        return -999;
                    }
                } else {
                    searchType = "device";
                }
                // Blocking lookup on the io thread.
                GetUID getUID = mISearchFriend.getUidByAccount(s, searchType);
                if (getUID != null) {
                    if (getUID.getResult() == 0 && getUID.getUid() > 0) {
                        List<Integer> uidList = new ArrayList<Integer>();
                        uidList.add(getUID.getUid());
                        // Success returns 0 and leaves the rest to updateUserInfo, which acts on
                        // the reply carrying this sequence number.
                        BroadcastManager.getUserInfoRequest(mContext, uidList, getSeq());
                        return 0;
                    } else {
                        //如果未查询到人
                        return getUID.getResult() != 0 ? getUID.getResult() : -1;
                    }
                }
                // A null lookup result is reported as -1.
                return -1;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
            @Override
            public void accept(Integer i) throws Exception {
                Log.i("BasePresenter", "i=" + i);
                iMemberView.hideLoadding();
                if (i == -999) {
                    iMemberView.onFailed(mContext.getString(R.string.pay_input_account_hint));
                } else {
                    // A 0 result shows nothing here; the found user appears once updateUserInfo
                    // runs.
                    if (i != 0) {
                        iMemberView.onFailed(ErrorMsgManager.getString(mContext, i));
                    }
                }

            }
        }));

    }

    /**
     * Desc 获取机器人状态
     */
    public void queryDevStatus(List<RobotItemInfo> robotItemInfos) {
        if (robotItemInfos == null || robotItemInfos.isEmpty()) {
            return;
        }
        // The loader is shown only when there is something to request; the empty case returns
        // before it.
        iMemberView.showLoadding();
        mDisposable.add(Flowable.just(robotItemInfos).map(new Function<List<RobotItemInfo>, String>() {
            @Override
            public String apply(List<RobotItemInfo> robotItemInfos) throws Exception {
                int store = AndroidUtil.getAppStore(mContext);
                String baseUrl = WXConstants.BASE_PAY_URL_ONLINE;
                // 特定渠道使用测试地址
                if (store == 102105344) {
                    baseUrl = WXConstants.BASE_PAY_URL_TEST;
                }
                String url = baseUrl + WXConstants.QUERY_DEV_STATUS;
                // Blocking POST on the io thread with the did list from getParams; a null body
                // becomes an empty string, which the subscriber reports as error 410010.
                byte[] bytes = Util.httpPost(url, getParams(robotItemInfos));
                if (bytes != null) {
                    // Bytes are decoded with the platform default charset.
                    return new String(bytes);
                }
                return "";
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
            @Override
            public void accept(String s) throws Exception {
                iMemberView.hideLoadding();
                if (TextUtils.isEmpty(s)) {
                    iMemberView.showMsg(R.string.error_msg_410010);
                    return;
                }

                // Malformed JSON throws here and goes to the error consumer below, which hides the
                // loader and shows the same 410010 message.
                JSONObject jsonObject = new JSONObject(s);
                if (jsonObject != null) {
                    int rc = jsonObject.optInt("rc");
                    // Only rc 1 carries status data; any other rc shows the server's message in
                    // the app language, errmsg for Chinese and errmsg_en otherwise, and nothing if
                    // that field is empty.
                    if (rc == 1) {
                        JSONArray jsonArray = jsonObject.optJSONArray("data");
                        if (jsonArray != null) {
                            List<RobotStatus> robotStatuses = new ArrayList<>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject object = jsonArray.getJSONObject(i);
                                if (object != null) {
                                    String start = object.optString("start");
                                    String end = object.optString("end");
                                    // The did field becomes the status uid that updateRobotItem
                                    // compares with UserInfo.getUid.
                                    int did = object.optInt("did");
                                    int flag = object.optInt("flag");
                                    if (isDebug) {
                                        long time = System.currentTimeMillis() / 1000;
                                        // Numeric addition runs before the string concatenation,
                                        // so with index 2 the end becomes the current epoch second
                                        // plus 172800.
                                        end = time + 24 * 3600 * index + "";
                                    }
                                    RobotStatus robotStatus = new RobotStatus();
                                    robotStatus.setEnd(end);
                                    robotStatus.setStart(start);
                                    robotStatus.setUid(did);
                                    robotStatus.setFlag(flag);
                                    robotStatuses.add(robotStatus);
                                }
                            }
                            updateRobotItem(robotStatuses);
                        }
                    } else {
                        String errorMsg = jsonObject.optString(AndroidUtil.isChinese(mContext) ? "errmsg" : "errmsg_en");
                        if (!TextUtils.isEmpty(errorMsg)) {
                            showMsgDialog(errorMsg);
                        }
                    }
                }
                // Incremented after every response that parsed as JSON, whatever its rc.
                index++;
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                iMemberView.hideLoadding();
                iMemberView.showMsg(R.string.error_msg_410010);
            }
        }));
    }

    /**
     * 更新机器人状态
     */
    private void updateRobotItem(List<RobotStatus> robotStatuss) {
        if (robotStatuss.isEmpty()) return;
        RobotAdapter robotAdapter = iMemberView.getAdapter();
        if (robotAdapter != null) {
            List<Object> objectList = robotAdapter.getList();
            if (objectList == null) {
                return;
            }
            // Each listed item is compared with every status; an item with no matching status
            // keeps the status it had.
            for (RobotItemInfo robotItemInfo : (List<RobotItemInfo>) (List<? extends Object>) objectList) {
                for (RobotStatus robotStatus : robotStatuss) {
                    UserInfo userInfo = robotItemInfo.getUserInfo();
                    if (userInfo != null && userInfo.getUid() == robotStatus.getUid()) {
                        robotItemInfo.setRobotStatus(robotStatus);
                        // Uses the position stored on the item, so that value must match the
                        // item's place in the adapter list.
                        robotAdapter.notifyItemChanged(robotItemInfo.getPosition(), robotItemInfo.getPosition());
                        if (robotStatus.getFlag() == 1 || robotStatus.getFlag() == 6) {
                            robotItemInfo.setCheck(false);
                        }
                    }
                }
            }
            // Hands the same list back to the view after the in-place updates.
            iMemberView.setAdapter(objectList);
        }

    }

    /**
     * Desc   生成查询机器人状态的请求参数
     */
    public String getParams(List<RobotItemInfo> robotItemInfos) {
        StringBuffer didBuffer = new StringBuffer();
        didBuffer.append("[");
        for (RobotItemInfo temp : robotItemInfos) {
            UserInfo userInfo = temp.getUserInfo();
            if (userInfo != null) {
                // A comma goes before every uid but the first and items without user info are
                // skipped, so uids 5 and 9 give [5,9], encoded and lowercased to did=%5b5%2c9%5d,
                // then &lang=zh or &lang=en; an empty list gives did=%5b%5d.
                if (!didBuffer.toString().endsWith("[")) {
                    didBuffer.append(",");
                }
                didBuffer.append(userInfo.getUid());
            }
        }
        didBuffer.append("]");
        return "did=" + URLEncoder.encode(didBuffer.toString()).toLowerCase() + "&lang=" + (AndroidUtil.isChinese(mContext) ? "zh" : "en");
    }

    public void updateUserInfo(int aCode, List<UserInfo> userInfos, long aSeq) {
        // A reply is handled only when containKey accepts aSeq, and that key is removed before the
        // reply is processed.
        if (containKey(aSeq)) {
            removeKey(aSeq);
            if (aCode == 0) {
                if (userInfos == null || userInfos.isEmpty()) {
                    iMemberView.onFailed(R.string.qh_not_empty);
                    return;
                }
                RobotItemInfo robotItemInfo = new RobotItemInfo();
                // Only the first user of the reply is used; the view's list is replaced by this
                // single item and its status is then queried.
                robotItemInfo.setUserInfo(userInfos.get(0));
                List<RobotItemInfo> robotItemInfos = new ArrayList<>();
                robotItemInfos.add(robotItemInfo);
                // robotItemInfoList is not changed here, so queryStatus still queries the list
                // loaded from the database.
                queryDevStatus(robotItemInfos);
                iMemberView.setAdapter(getList(robotItemInfos));
            } else {
                iMemberView.onFailed(ErrorMsgManager.getString(mContext, aCode));
            }
        }

    }

    public void goToOrderList() {
        OrderListActivity.startActivity(mContext);
    }

    public boolean checkPay(RobotItemInfo robotItemInfo) {
        if (robotItemInfo == null) {
            return false;
        }
        if (isDebug) {
            return true;
        }
        RobotStatus robotStatus = robotItemInfo.getRobotStatus();
        // A missing status counts as flag 0, which is rejected below.
        int flag = 0;
        if (robotStatus != null) {
            flag = robotStatus.getFlag();
        }
        // Only flags 2, 3 and 5 allow payment; any other flag unchecks the item, refreshes its row
        // and shows the rental notice.
        if (flag == 2 || flag == 5 || flag == 3) {
            return true;
        } else {
            robotItemInfo.setCheck(false);
            RobotAdapter robotAdapter = iMemberView.getAdapter();
            if (robotAdapter != null) {
                robotAdapter.notifyItemChanged(robotItemInfo.getPosition());
            }
            showMsgDialog(mContext.getString(R.string.pay_status_need_rent));

            return false;
        }
    }

    public void queryStatus() {
        // Does nothing until initDataList has delivered a list.
        if (robotItemInfoList != null) {
            queryDevStatus(robotItemInfoList);
        }
    }

    /**
     * Debug mode stays on for the rest of this presenter's life.
     */
    public void setDebug() {
        isDebug = true;
    }
}
