/*
 * Fetches the signed-in user's orders from the pay server on an IO thread, keeps those whose
 * pay_status is 2 and hands them to the view as the selectable list for invoice entry. Orders
 * whose devid the local friend database can't resolve have their did queued in integerList, which
 * is then sent through BroadcastManager. updateUserInfo later fills those items from a reply by
 * matching did against uid. checkSelectStatus, selectAll and doNextStep read the list back from
 * the view's adapter and cast it to OrderItem, so they depend on setAdapter having received a
 * parsed list.
 */
package com.veldevel.sanlink.app.main.me.wxpay;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.TextView;


import com.veldevel.lib.util.AndroidUtil;
import com.veldevel.sanlink.R;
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

/**
 * 描述：发票助手：发票录入
 */
public class InVoiceWritePresenter extends BasePresenter {

    private IMemberView memberView;
    /**
     * Dids of orders whose devid had no local UserInfo; each did is added at most once and nothing
     * here removes entries, so every user-info request carries all unresolved dids seen since this
     * presenter was built.
     */
    private List<Integer> integerList = new ArrayList<>();

    /**
     * Local friend store; a queryByAccount hit on an order's devid attaches that UserInfo at once,
     * and the did is then not added to integerList.
     */
    private FriendDBManager mFriendManager;

    public InVoiceWritePresenter(Context mContext, IMemberView memberView) {
        super(mContext);
        this.memberView = memberView;
        this.mContext = mContext;

        mFriendManager = FriendDBManager.getInstance(mContext);
    }

    public void onRefresh() {
        initDataList();
    }

    public void initDataList() {
        // Both consumers below call hideLoadding, so this call is paired on success and on error.
        memberView.showLoadding();
        // The map does a blocking HTTP post, so it runs on an IO thread; the result is delivered
        // on the main thread, where the view may be touched.
        mDisposable.add(Flowable.just(1).map(new Function<Integer, String>() {
            @Override

            public String apply(Integer integer) throws Exception {
                boolean isChinese = AndroidUtil.isChinese(mContext);
                Object[] orderParams = new Object[]{Constant.UID, (isChinese ? "zh" : "en")};
                // Form-encoded body, e.g. UID 42 on an English device gives uid=42&lang=en; %d
                // needs Constant.UID to be an integral type.
                String orderPara = String.format("uid=%d&lang=%s", orderParams);
                String baseUrl = WXConstants.BASE_PAY_URL_ONLINE;
                String orderUrl;
                // this app store channel queries the test pay server
                if (AndroidUtil.getAppStore(mContext) == 102105344) {
                    orderUrl = WXConstants.BASE_PAY_URL_TEST + WXConstants.QUERY_ALL_ORDER;
                } else {
                    orderUrl = baseUrl + WXConstants.QUERY_ALL_ORDER;
                }

                // A null return leaves result null, and RxJava 2 rejects null from map with a
                // NullPointerException, so a failed post ends in the error consumer with an empty
                // list.
                byte[] result_byte = Util.httpPost(orderUrl, orderPara);
                String result = null;
                if (result_byte != null) {
                    result = new String(result_byte);
                }
                return result;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
            @Override
            public void accept(String result) throws Exception {
                memberView.hideLoadding();
                // If processOrderList throws, for example on malformed JSON, RxJava routes the
                // exception to the error consumer below, which shows an empty list.
                processOrderList(result);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                memberView.hideLoadding();
                memberView.setAdapter(getList(new ArrayList<OrderItem>()));
            }
        }));
    }

    /**
     * 解析订单列表
     */
    private void processOrderList(String result) throws JSONException {
        List<OrderItem> list = new ArrayList<>();
        JSONObject jsonOrderList = new JSONObject(result);
        if (jsonOrderList == null) {
            return;
        }

        // optInt yields 0 when errcode is absent, so a reply without it is treated as success.
        if (jsonOrderList.optInt("errcode") == 0) {
            // getJSONArray throws JSONException when data is missing or is not an array.
            JSONArray data = jsonOrderList.getJSONArray("data");
            if (data == null) {
                return;
            }

            // Walks the array from last to first, so the list is the server order reversed: data
            // [A, B, C] with all three paid becomes [C, B, A].
            for (int i = data.length() - 1; i >= 0; i--) {
                JSONObject orderJson = data.getJSONObject(i);
                if (orderJson == null) {
                    continue;
                }
                OrderItem orderItem = new OrderItem();
                // A missing order_sn becomes 0; any non-numeric value makes the BigInteger
                // constructor throw NumberFormatException.
                String order_sn = orderJson.optString("order_sn", "0");
                BigInteger orderNumber = new BigInteger(order_sn);
                String devId = orderJson.optString("devid");
                int did = orderJson.optInt("did");
                String pay_name = orderJson.optString("pay_name");
                String end = orderJson.optString("end");
                String buy_goods = orderJson.optString("buy_goods");
                String buy_goods_en = orderJson.optString("buy_goods_en");
                boolean isChinese = AndroidUtil.isChinese(mContext);
                // The English goods name is used only on a non-Chinese locale and only when the
                // server sent a non-empty one; otherwise the Chinese name stays.
                if (!isChinese && !TextUtils.isEmpty(buy_goods_en)) {
                    buy_goods = buy_goods_en;
                }
                int order_status = orderJson.optInt("order_status");
                int pay_status = orderJson.optInt("pay_status");
                int order_amount = orderJson.optInt("order_amount");
                int pay_time = orderJson.optInt("pay_time");

                // The lookup runs for every order, before the pay_status filter, so dids of orders
                // that are not listed still join the request list.
                UserInfo userInfo = mFriendManager.queryByAccount(devId);
                if (userInfo != null) {
                    orderItem.setUserInfo(userInfo);
                } else {
                    if (!integerList.contains(did)) {
                        integerList.add(did);
                    }
                }

                // Only orders with pay_status 2 are listed; any other order is built but dropped.
                if (pay_status == 2) {
                    orderItem.setDid(did);
                    orderItem.setDevId(devId);
                    orderItem.setOrderNo(orderNumber);
                    orderItem.setOrderStatus(order_status);
                    orderItem.setPayStatus(pay_status);
                    orderItem.setFeed(order_amount);
                    orderItem.setPayName(pay_name);
                    orderItem.setGoods(buy_goods);
                    orderItem.setPayTime(pay_time);
                    orderItem.setEnd(end);
                    list.add(orderItem);
                }
            }

            // Sends integerList with a sequence from getSeq(); the request goes out even when the
            // list is empty.
            BroadcastManager.getUserInfoRequest(mContext, integerList, getSeq());
        } else {
            boolean isChinese = AndroidUtil.isChinese(mContext);
            // The error text comes from errmsg on Chinese devices and from errmsg_en otherwise,
            // and it is shown only when non-empty; the view still receives an empty list below.
            String msg = jsonOrderList.optString(isChinese ? "errmsg" : "errmsg_en");
            if (!TextUtils.isEmpty(msg)) {
                memberView.showMsg(msg);
            }
        }

        memberView.setAdapter(getList(list));
    }

    /**
     * Copies the orders into a new Object list; null or empty input yields an empty list, never
     * null.
     */
    private List<Object> getList(List<OrderItem> list) {
        List<Object> objectList = new ArrayList<>();

        if (list != null && !list.isEmpty()) {
            objectList.addAll(list);
        }
        return objectList;
    }

    /**
     * Ignores replies with a non-zero errCode and does nothing when the view has no adapter. Items
     * that already have a UserInfo keep it; the others get the first matching entry from
     * getUserInfo. The same list object is then passed back to setAdapter so the rows redraw.
     */
    public void updateUserInfo(int errCode, List<UserInfo> userInfoList, long sequence) {
        if (errCode == 0) {
            InvoiceInfoAdapter adapter = memberView.getInvoiceAdapter();
            if (adapter != null) {
                List<Object> objectList = adapter.getList();
                for (OrderItem orderItem : (List<OrderItem>) (List) objectList) {
                    if (orderItem.getUserInfo() == null) {
                        int did = orderItem.getDid();
                        UserInfo userInfo = getUserInfo(userInfoList, did);
                        if (userInfo != null) {
                            orderItem.setUserInfo(userInfo);
                        }
                    }
                }

                memberView.setAdapter(objectList);
            }
        }
    }

    /**
     * Linear search that skips entries with an empty account and returns the first entry whose uid
     * equals did, or null when none matches; userInfoList must not be null. E.g. did 7 against
     * [uid 7 with no account, uid 7 with an account] returns the second entry.
     */
    public UserInfo getUserInfo(List<UserInfo> userInfoList, int did) {
        UserInfo userInfo = null;
        for (UserInfo item : userInfoList) {
            if (TextUtils.isEmpty(item.getAccount())) {
                continue;
            }
            if (did == item.getUid()) {
                userInfo = item;
                break;
            }
        }
        return userInfo;
    }

    /**
     * True only when the adapter holds at least one order and every order is checked: [checked,
     * unchecked] gives false, and so does an empty list. With no adapter the result stays true.
     * The select view's icon is updated to match before returning.
     */
    public boolean checkSelectStatus() {
        boolean isTrue = true;
        InvoiceInfoAdapter adapter = memberView.getInvoiceAdapter();
        if (adapter != null) {
            List<Object> list = adapter.getList();
            for (OrderItem item : (List<OrderItem>) (List) list) {
                if (!item.isCheck()) {
                    isTrue = false;
                }
            }
            if (list.isEmpty()) {
                isTrue = false;
            }
        }

        TextView textView = memberView.getSelectView();
        if (textView != null) {
            Drawable drawable;
            if (isTrue) {
                drawable = mContext.getResources().getDrawable(R.mipmap.mps_robot_checked);
            } else {
                drawable = mContext.getResources().getDrawable(R.mipmap.mps_robot_not_checked);
            }
            textView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        }
        return isTrue;
    }

    public void selectAll() {
        // Acts as a toggle: if every order is already checked, all are unchecked; otherwise all
        // become checked. E.g. with two of three checked, isTrue is false, so all three are set
        // checked.
        boolean isTrue = checkSelectStatus();
        InvoiceInfoAdapter adapter = memberView.getInvoiceAdapter();
        if (adapter != null) {
            List<Object> list = adapter.getList();
            for (OrderItem item : (List<OrderItem>) (List) list) {
                item.setCheck(!isTrue);
            }

            memberView.setAdapter(list);
        }

        // The icon that checkSelectStatus set shows the old state, so it is replaced here with the
        // icon for the new state.
        TextView textView = memberView.getSelectView();
        if (textView != null) {
            Drawable drawable;
            if (!isTrue) {
                drawable = mContext.getResources().getDrawable(R.mipmap.mps_robot_checked);
            } else {
                drawable = mContext.getResources().getDrawable(R.mipmap.mps_robot_not_checked);
            }
            textView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        }
    }

    public void doNextStep() {
        // Stays false when the view has no adapter, which leads to the prompt below.
        boolean isTrue = false;
        InvoiceInfoAdapter adapter = memberView.getInvoiceAdapter();
        if (adapter != null) {
            List<Object> list = adapter.getList();
            for (OrderItem item : (List<OrderItem>) (List) list) {
                if (item.isCheck()) {
                    isTrue = true;
                }
            }
        }

        if (!isTrue) {//未选中
            // Without at least one checked order, the user gets a dialog and the fill-in screen is
            // not opened.
            showMsgDialog(mContext.getString(R.string.pay_invoice_step_one));
            return;
        }

        //下一步
        FillInvoiceDataActivity.startActivity(mContext);
    }

}
