/*
 * Loads the current user's orders over HTTP, turns the JSON into OrderItem objects and hands them
 * to an IMemberView. It then fills in missing device details when user info arrives. The request
 * runs on an I/O thread and parsing on the main thread. Devices missing from the local friend
 * database are collected by id and requested by broadcast. updateUserInfo, fed by that response,
 * attaches matching UserInfo to rows still lacking one. A failed request or parse ends in an empty
 * list.
 */
package com.veldevel.sanlink.app.main.me.wxpay;

import android.content.Context;
import android.text.TextUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import com.veldevel.lib.util.AndroidUtil;
import com.veldevel.sanlink.app.base.BasePresenter;
import com.veldevel.sanlink.entity.Constant;
import com.veldevel.sanlink.entity.UserInfo;
import com.veldevel.sanlink.manager.BroadcastManager;
import com.veldevel.sanlink.manager.db.FriendDBManager;
import com.veldevel.sanlink.util.Util;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderPresenter extends BasePresenter {

    private IMemberView memberView;
    private Context mContext;
    /**
     * Ids of devices missing locally, without duplicates; it is not cleared between loads, so
     * earlier ids are requested again on later refreshes.
     */
    private List<Integer> integerList = new ArrayList<>();
    private FriendDBManager mFriendManager;

    public OrderPresenter(Context context, IMemberView memberView) {
        super(context);
        this.memberView = memberView;
        mContext = context;
        mFriendManager = FriendDBManager.getInstance(mContext);
    }

    public void onRefresh() {
        initDataList();
    }

    /**
     * 初始化订单数据列表
     */
    public void initDataList() {
        memberView.showLoadding();
        mDisposable.add(Observable
                .just(1)
                .map(new Function<Integer, String>() {
                    @Override
                    public String apply(Integer integer) throws Exception {
                        StringBuilder builder = new StringBuilder();
                        // The body is form encoded, for example uid=42&lang=en when the device
                        // language is not Chinese.
                        builder.append(String.format("uid=%d&", Constant.UID));
                        builder.append(String.format("lang=%s", AndroidUtil.isChinese(mContext) ? "zh" : "en"));
                        String baseUrl = WXConstants.BASE_PAY_URL_ONLINE;
                        // One specific app store value switches to the test server; every other
                        // value uses the online one.
                        if (AndroidUtil.getAppStore(mContext) == 102105344) {
                            baseUrl = WXConstants.BASE_PAY_URL_TEST;
                        }
                        baseUrl += WXConstants.QUERY_ALL_ORDER; // 查询用户所有订单列表
                        byte[] list = Util.httpPost(baseUrl, builder.toString());
                        // A null response makes map return null, which RxJava 2 turns into an
                        // error, so the error consumer shows an empty list.
                        if (null != list)
                            return new String(list);
                        else return null;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        // A JSONException or NumberFormatException from processOrderList is routed
                        // by RxJava to the error consumer, which hides the dialog and shows an
                        // empty list.
                        memberView.hideLoadding();
                        processOrderList(s);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        memberView.hideLoadding();
                        memberView.setAdapter(getList(new ArrayList<OrderItem>()));
                    }
                }));
    }

    private void processOrderList(String jsonString) throws JSONException {
        List<OrderItem> userList = new ArrayList<>();
        JSONObject jsonObject = new JSONObject(jsonString);
        if (null != jsonObject) {
            // A missing errcode reads as 0 and counts as success; getJSONArray then throws if data
            // is absent.
            int errcode = jsonObject.optInt("errcode");
            if (errcode == 0) {
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                if (null != jsonArray) {
                    // The array is walked from the end, so entries A, B, C appear as C, B, A.
                    for (int i = jsonArray.length() - 1; i >= 0; i--) {
                        JSONObject dataObj = jsonArray.getJSONObject(i);
                        if (null != dataObj) {
                            OrderItem item = new OrderItem();
                            // A missing order number becomes 0; a non-numeric one throws and fails
                            // the whole load.
                            String order_sn = dataObj.optString("order_sn", "0");
                            BigInteger bigInteger = new BigInteger(order_sn);
                            String devid = dataObj.optString("devid");
                            int did = dataObj.optInt("did");
                            String pay_name = dataObj.optString("pay_name");
                            String end = dataObj.optString("end");
                            String buy_goods = dataObj.optString("buy_goods");
                            String buy_goods_en = dataObj.optString("buy_goods_en");
                            if (!AndroidUtil.isChinese(mContext)) {
                                if (!TextUtils.isEmpty(buy_goods_en))
                                    buy_goods = buy_goods_en;
                            }
                            int order_status = dataObj.optInt("order_status");
                            int pay_status = dataObj.optInt("pay_status");
                            int order_amount = dataObj.optInt("order_amount");
                            int pay_time = dataObj.optInt("pay_time");

                            // A local friend whose account matches the device id is attached now;
                            // otherwise the did is queued for a later request.
                            UserInfo userInfo = mFriendManager.queryByAccount(devid); // 数据库是否有devid一致数据
                            if (null != userInfo) {
                                item.setUserInfo(userInfo);
                            } else {
                                if (!integerList.contains(did))
                                    integerList.add(did);
                            }
                            item.setDid(did);
                            item.setDevId(devid);
                            item.setOrderNo(bigInteger);
                            item.setOrderStatus(order_status);
                            item.setPayStatus(pay_status);
                            item.setFeed(order_amount);
                            item.setPayName(pay_name);
                            item.setGoods(buy_goods);
                            item.setPayTime(pay_time);
                            item.setEnd(end);
                            userList.add(item);
                        }
                    }
                    // One request covers every queued id; the reply returns through the list
                    // screen's receiver into updateUserInfo.
                    BroadcastManager.getUserInfoRequest(mContext, integerList, getSeq());
                }
            } else {
                // A nonzero errcode shows the server message in the UI language, if there is one,
                // and the list stays empty.
                String errmsg = jsonObject.optString(AndroidUtil.isChinese(mContext) ? "errmsg" : "errmsg_en", "");
                if (!TextUtils.isEmpty(errmsg)) {
                    memberView.showMsg(errmsg); // 获取数据失败信息提示
                }
            }
            // Both success and server error end here, so the refresh stops and the view picks list
            // or tip layout.
            memberView.setAdapter(getList(userList));// 接收完信息再显示
        }
    }

    /**
     * 获取列表数据
     *
     * @param list 数据源
     * @return 列表数据
     */
    private List<Object> getList(List<OrderItem> list) {
        List<Object> objectList = new ArrayList<>();
        // Null or empty input yields a new empty list, never null.
        if (null != list && !list.isEmpty()) {
            objectList.addAll(list);
        }
        return objectList;
    }

    public UserInfo getUserInfo(List<UserInfo> list, int uid) {
        // Returns the first entry with a non-empty account whose uid equals the given id; the list
        // must not be null.
        for (UserInfo info : list) {
            if (!TextUtils.isEmpty(info.getAccount())) {
                if (uid == info.getUid()) {
                    return info;
                }
            }
        }

        return null;
    }

    /**
     * 更新用户信息
     *
     * @param result 回调返回结果
     * @param list   用户列表
     * @param seq    标识
     */
    public void updateUserInfo(int result, List<UserInfo> list, long seq) {
        // A nonzero result, or no adapter yet, leaves every row unchanged.
        if (result == 0) {
            OrderAdapter orderAdapter = memberView.getOrderAdapter();
            if (null != orderAdapter) {
                List<Object> objectList = orderAdapter.getList();
                for (Object object : objectList) {
                    if (object instanceof OrderItem) {
                        OrderItem item = (OrderItem) object;
                        // Only rows without UserInfo are matched, comparing their did with each
                        // user's uid.
                        if (null == item.getUserInfo()) {
                            UserInfo userInfo = getUserInfo(list, item.getDid());
                            if (null != userInfo) {
                                item.setUserInfo(userInfo);
                            }
                        }
                    }
                }
                // Passing the adapter's own list back reuses the existing adapter and stops any
                // refresh.
                memberView.setAdapter(objectList);
            }
        }
    }
}
