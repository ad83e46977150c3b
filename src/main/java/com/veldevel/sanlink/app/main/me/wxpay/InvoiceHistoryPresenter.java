/*
 * Loads the user's orders for the invoice history screen: a blocking HTTP post runs on an IO
 * thread, the JSON reply is parsed on the main thread, and only orders with pay_status 2 reach the
 * view through setAdapter. Every outcome ends in setAdapter, with an empty list when the request
 * or the parsing fails, so the view can always stop its refresh indicator. No UserInfo is looked
 * up here, so these orders carry no nickname.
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
import com.veldevel.sanlink.app.base.BasePresenter;
import com.veldevel.sanlink.entity.Constant;
import com.veldevel.sanlink.util.Util;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：发票助手：开发票历史
 */
public class InvoiceHistoryPresenter extends BasePresenter {
    private InvoiceHistoryView invoiceHistoryView;

    /**
     * Set in the constructor and read by the background mapper and the parser for locale checks.
     */
    private Context mContext;

    public InvoiceHistoryPresenter(Context mContext, InvoiceHistoryView historyView) {
        super(mContext);
        this.mContext = mContext;
        this.invoiceHistoryView = historyView;
    }

    public void onRefresh() {
        initDataList();
    }

    public void initDataList() {
        // hideLoadding runs in both consumers, which pairs it with this call.
        invoiceHistoryView.showLoadding();
        mDisposable.add(Flowable.just(1).map(new Function<Integer, String>() {
            @Override
            public String apply(Integer integer) throws Exception {
                boolean isChinese = AndroidUtil.isChinese(mContext);
                Object[] orderParams = new Object[]{Constant.UID, (isChinese ? "zh" : "en")};
                // Form body with the user id and a language code, e.g. uid=42&lang=zh on a Chinese
                // device.
                String orderPara = String.format("uid=%d&lang=%s", orderParams);
                String baseUrl = WXConstants.BASE_PAY_URL_ONLINE;
                String orderUrl;
                // this app store channel queries the test pay server
                if (AndroidUtil.getAppStore(mContext) == 102105344) {
                    orderUrl = WXConstants.BASE_PAY_URL_TEST + WXConstants.QUERY_ALL_ORDER;
                } else {
                    orderUrl = baseUrl + WXConstants.QUERY_ALL_ORDER;
                }

                // A null reply leaves result null, which RxJava 2's map rejects with a
                // NullPointerException, sending control to the error consumer.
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
                invoiceHistoryView.hideLoadding();
                // Exceptions thrown while parsing are routed by RxJava to the error consumer,
                // which shows an empty list.
                processOrderList(result);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                invoiceHistoryView.hideLoadding();
                invoiceHistoryView.setAdapter(getList(new ArrayList<OrderItem>()));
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

        // A missing errcode reads as 0 and counts as success.
        if (jsonOrderList.optInt("errcode") == 0) {
            JSONArray data = jsonOrderList.getJSONArray("data");
            if (data == null) {
                return;
            }

            // Reverse iteration puts the last server entry first in the list.
            for (int i = data.length() - 1; i >= 0; i--) {
                JSONObject orderJson = data.getJSONObject(i);
                if (orderJson == null) {
                    continue;
                }
                OrderItem orderItem = new OrderItem();
                // order_sn defaults to 0; a non-numeric string makes BigInteger throw
                // NumberFormatException.
                String order_sn = orderJson.optString("order_sn", "0");
                BigInteger orderNumber = new BigInteger(order_sn);
                String devId = orderJson.optString("devid");
                int did = orderJson.optInt("did");
                String pay_name = orderJson.optString("pay_name");
                String end = orderJson.optString("end");
                String buy_goods = orderJson.optString("buy_goods");
                String buy_goods_en = orderJson.optString("buy_goods_en");
                boolean isChinese = AndroidUtil.isChinese(mContext);
                // The English goods text replaces the Chinese one only on a non-Chinese locale and
                // only when it is non-empty.
                if (!isChinese && !TextUtils.isEmpty(buy_goods_en)) {
                    buy_goods = buy_goods_en;
                }
                int order_status = orderJson.optInt("order_status");
                int pay_status = orderJson.optInt("pay_status");
                int order_amount = orderJson.optInt("order_amount");
                int pay_time = orderJson.optInt("pay_time");

                // Orders with any other pay_status are skipped.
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
        } else {
            boolean isChinese = AndroidUtil.isChinese(mContext);
            // The message key follows the locale, and an empty message shows nothing; an empty
            // list is still sent below.
            String msg = jsonOrderList.optString(isChinese ? "errmsg" : "errmsg_en");
            if (!TextUtils.isEmpty(msg)) {
                invoiceHistoryView.showMsg(msg);
            }
        }

        invoiceHistoryView.setAdapter(getList(list));
    }

    /**
     * Returns a new Object list, empty for null or empty input, so setAdapter never receives null
     * from here.
     */
    private List<Object> getList(List<OrderItem> list) {
        List<Object> objectList = new ArrayList<>();

        if (list != null && !list.isEmpty()) {
            objectList.addAll(list);
        }
        return objectList;
    }


}
