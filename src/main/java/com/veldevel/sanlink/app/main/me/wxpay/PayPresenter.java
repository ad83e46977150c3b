/*
 * Drives a payment screen through its IPlayView. It loads purchasable packages, posts an order for
 * the robots in PayActivity.robotItemInfoList, opens MySmartActivity with the returned payment
 * page, and later checks that order and closes it if the check fails. Each request does its
 * blocking HTTP work in an RxJava map on the io scheduler and handles the reply on the main
 * thread, showing and hiding the view's loading indicator around it. The orderNo and isStartPay
 * fields carry state between calls: onOrderRequest must launch a payment before
 * onOrderCheckRequest does anything. processResult then chooses between success, failure followed
 * by closeOrder, or another check.
 */
package com.veldevel.sanlink.app.main.me.wxpay;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;


import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;


import com.veldevel.lib.util.AndroidUtil;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BasePresenter;
import com.veldevel.sanlink.app.common.web.WebViewActivity;
import com.veldevel.sanlink.app.main.life.util.CustomDialogUtil;
import com.veldevel.sanlink.app.main.me.mps.util.MPSUtils;
import com.veldevel.sanlink.app.main.me.smartforum.MySmartActivity;
import com.veldevel.sanlink.entity.Constant;
import com.veldevel.sanlink.entity.UserInfo;
import com.veldevel.sanlink.util.ServerHost;
import com.veldevel.sanlink.util.Util;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

/**
 * Holds the state for one pay screen; mDisposable and showMsgDialog come from BasePresenter.
 */
public class PayPresenter extends BasePresenter {
    /**
     * genPayReq and genPayReq2 fill whichever PayReq they are handed, not this field.
     */
    private PayReq req = new PayReq();
    /**
     * Set by initApi; until then refreshApi does nothing and isPaySupported returns false.
     */
    private IWXAPI api;
    /**
     * Order number of the current order. onOrderRequest writes it from order_sn and onOrder writes
     * the generated trade number; onOrderCheckRequest reads it, and so does processResult when it
     * closes a failed order.
     */
    private String orderNo;
    private IPlayView mIBaseView;
    private Context mContext;

    /**
     * True only between onOrderRequest launching the payment page and the next check result;
     * onOrderCheckRequest returns at once while it is false.
     */
    private boolean isStartPay = false;
    /**
     * Starts as agreed and is flipped by each agreeContract call.
     */
    private boolean agreeContract = true;

    public PayPresenter(Context context, IPlayView baseView) {
        super(context);
        mIBaseView = baseView;
        mContext = context;
    }

    /**
     * 支付请求
     */
    public void onOrderRequest() {
        // Cleared first so that a failed or pending order request cannot leave an earlier payment
        // open for checking.
        isStartPay = false;
        mIBaseView.showLoadding();
        mDisposable.add(Flowable.just(1)
                .map(new Function<Integer, String>() {
                    @Override
                    public String apply(Integer integer) throws Exception {
                        // The base URL is chosen by comparing the app-store value with a fixed
                        // constant; the check URL below repeats the same choice, so the two must
                        // stay in step.
                        String path = AndroidUtil.getAppStore(mContext) == 102105344 ? WXConstants.BASE_PAY_URL_TEST : WXConstants.BASE_PAY_URL_ONLINE;
                        path = path + WXConstants.OPEN_QHCLOUD_ORDER;
                        String result = "";
                        String params = onPayRequestParams();
                        try {
                            // A failure or an empty body leaves result as the empty string, which
                            // the main-thread consumer turns into the pay-failed dialog.
                            byte[] byteResult = Util.httpPost(path, params);
                            if (byteResult != null && byteResult.length > 0) {
                                result = new String(byteResult);
                            } else {
                                Log.d("PAY_GET", "服务器请求错误");
                            }
                        } catch (Exception e) {
                            Log.e("PAY_GET", "异常：" + e.getMessage());
                        }
                        return result;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(final String result) throws Exception {
                        mIBaseView.hideLoadding();
                        if (TextUtils.isEmpty(result)) {
                            showMsgDialog(mContext.getString(R.string.pay_failed_hint));
                            return;
                        }
                        // 结果解析
                        JSONObject jsonObject = new JSONObject(result);
                        if (null != jsonObject) {
                            // optInt gives 0 when errcode is absent, so a reply without errcode is
                            // treated as success.
                            int errCode = jsonObject.optInt("errcode");
                            if (errCode == 0) {
                                String url = jsonObject.optString("wechat_trade_url");
                                orderNo = jsonObject.optString("order_sn");
                                Intent intent = new Intent(mContext, MySmartActivity.class);
                                intent.putExtra("url", url);

                                // The order number is appended to QUERY_PAY_CHECK with no
                                // separator of its own, followed by url and lang; for order A1 in
                                // Chinese the string ends with A1&url= plus the base URL and
                                // &lang=zh.
                                String payUrl = WXConstants.QUERY_PAY_CHECK + orderNo;
                                String domain = AndroidUtil.getAppStore(mContext) == 102105344 ? WXConstants.BASE_PAY_URL_TEST : WXConstants.BASE_PAY_URL_ONLINE;
                                payUrl = payUrl + "&url=" + domain;
                                payUrl = payUrl + "&lang=" + (AndroidUtil.isChinese(mContext) ? "zh" : "en");

                                intent.putExtra("payUrl", payUrl);
                                intent.putExtra("title", mContext.getString(R.string.pay_wechat));
                                mContext.startActivity(intent);
                                // 完成启动微信支付界面
                                isStartPay = true;
                            } else {
                                // Error text comes from errmsg, or from errmsg_en when the locale
                                // is not Chinese; getString throws if that key is missing, and
                                // that exception also lands in the error consumer.
                                String errMsgName = "errmsg";

                                if (!AndroidUtil.isChinese(mContext)) {
                                    errMsgName += "_en";
                                }
                                String errMsg = jsonObject.getString(errMsgName);
                                showMsgDialog(errMsg);
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Log.e("get server pay params:", throwable.getMessage());
                        mIBaseView.hideLoadding();
                    }
                }));
    }

    /**
     * Fetches the package list with a GET carrying only the lang parameter and hands the body to
     * processPackage.
     */
    public void queryPackage() {
        mIBaseView.showLoadding();
        mDisposable.add(Flowable.just(1)
                .map(new Function<Integer, String>() {
                    @Override
                    public String apply(Integer integer) throws Exception {
                        String result = null;
                        String payUrl = WXConstants.QUERY_PACKAGE;
                        payUrl = payUrl + "?lang=" + (AndroidUtil.isChinese(mContext) ? "zh" : "en");

                        // Not wrapped in try. An exception reaches the error consumer and shows
                        // the query-failed dialog. So does a null body, because map then returns
                        // null and RxJava 2 rejects that with a NullPointerException.
                        byte[] byteResult = Util.httpGet(payUrl);
                        if (byteResult != null) {
                            result = new String(byteResult);
                        }
                        return result;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        processPackage(s);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        showMsgDialog(mContext.getString(R.string.pay_query_payment_failed));
                        mIBaseView.hideLoadding();
                    }
                }));
    }

    /**
     * Turns a JSON array of objects with name, payment and id into PackageItems, preselecting the
     * first one, then passes the list to the view even when it is empty.
     */
    private void processPackage(String s) {
        mIBaseView.hideLoadding();
        List<PackageItem> packageItems = new ArrayList<>();
        try {
            JSONArray arrayObject = new JSONArray(s);
            if (arrayObject != null && arrayObject.length() > 0) {
                for (int i = 0; i < arrayObject.length(); i++) {
                    JSONObject obj = arrayObject.getJSONObject(i);
                    String name = obj.optString("name");
                    int price = obj.optInt("payment");
                    int id = obj.optInt("id");
                    PackageItem item = new PackageItem();
                    item.setName(name);
                    item.setId(id);
                    item.setPayment(price);
                    // Only index 0 is selected, so with three packages the view starts with the
                    // first one chosen.
                    item.setSelected(i == 0);
                    packageItems.add(item);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        mIBaseView.setPackageAdapter(packageItems);
        // An empty list comes from a missing array, an empty array or a parse failure at the first
        // element; each shows the query-failed message after the view has received the empty list.
        if (packageItems.isEmpty()) {
            showMsgDialog(mContext.getString(R.string.pay_query_payment_failed));
        }
    }

    /**
     * 订单状态查询
     */
    public void onOrderCheckRequest() {
        // Gated by isStartPay, so only an order launched by onOrderRequest is checked; onOrder
        // never sets the flag.
        if (!isStartPay) {
            return;
        }
        mIBaseView.showLoadding();
        mDisposable.add(Flowable.just(1)
                .map(new Function<Integer, String>() {
                    @Override
                    public String apply(Integer integer) throws Exception {
                        String path = AndroidUtil.getAppStore(mContext) == 102105344 ? WXConstants.BASE_PAY_URL_TEST : WXConstants.BASE_PAY_URL_ONLINE;
                        path = path + WXConstants.QUERY_SINGLE_ORDER;
                        String result = "";
                        // The order number saved by onOrderRequest is sent as a form body together
                        // with lang.
                        String params = "order_sn=" + orderNo;
                        params = params + "&lang=" + (AndroidUtil.isChinese(mContext) ? "zh" : "en");

                        try {
                            byte[] byteResult = Util.httpPost(path, params);
                            if (byteResult != null && byteResult.length > 0) {
                                result = new String(byteResult);
                            }
                        } catch (Exception e) {
                            Log.e("PAY_GET", "异常：" + e.getMessage());
                        }
                        return result;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(final String result) throws Exception {
                        mIBaseView.hideLoadding();
                        // Reset before any parsing, so each started payment gets one check
                        // whatever the outcome.
                        isStartPay = false;
                        if (TextUtils.isEmpty(result)) {
                            showMsgDialog(mContext.getString(R.string.pay_failed_hint));
                            return;
                        }
                        // 结果解析
                        JSONObject jsonObject = new JSONObject(result);
                        if (null != jsonObject) {
                            int errCode = jsonObject.optInt("errcode");
                            if (errCode == 0) {
                                // Only the first entry of order_list is examined; an empty array
                                // makes getJSONObject throw, and that goes to the error consumer.
                                JSONArray array = jsonObject.optJSONArray("order_list");

                                if (array != null) {
                                    JSONObject item = array.getJSONObject(0);
                                    if (item != null) {
                                        int orderStatus = item.optInt("order_status");
                                        // order_status 1 becomes result 0 and the success dialog.
                                        // Any other status becomes -1, which makes processResult
                                        // show failure and close the order.
                                        processResult(orderStatus == 1 ? 0 : -1);
                                    }
                                }
                            } else {
                                String errMsgName = "errmsg";

                                if (!AndroidUtil.isChinese(mContext)) {
                                    errMsgName += "_en";
                                }
                                String errMsg = jsonObject.getString(errMsgName);
                                // Errors here use the non-cancelable dialog whose cancel callback
                                // calls onSuccess, unlike the order request path.
                                showCloseMsgDialog(errMsg);
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Log.e("get server pay params:", throwable.getMessage());
                        mIBaseView.hideLoadding();
                    }
                }));
    }

    /**
     * Builds the order request's form body from a HashMap, so the key order follows the map's
     * iteration and is not fixed. Values are joined without escaping, except goods_list, which
     * getGoodList has already URL-encoded.
     */
    private String onPayRequestParams() {
        Map<String, Object> params = new HashMap<>();
        params.put("company_id", 2);
        // The cast to int truncates any fractional part of the view's fee.
        params.put("order_amount", (int) mIBaseView.getTotalFee());
        // Seconds since the epoch, so a millisecond clock of 1234567 becomes 1234.
        params.put("timestamp", System.currentTimeMillis() / 1000);
        // The signature is the MPSUtils.getByteMD5_32 digest of WXConstants.APPKEY alone, so it
        // does not depend on the other parameters.
        params.put("signature", MPSUtils.getByteMD5_32(WXConstants.APPKEY.getBytes()));

        params.put("devid", getDevIdParam());
        params.put("did", getDevDIDParam());
        params.put("goods_list", getGoodList());
        params.put("account", Constant.ACCOUNT);
        params.put("uid", Constant.UID);
        params.put("lang", AndroidUtil.isChinese(mContext) ? "zh" : "en");
        String result = "";
        for (String key : params.keySet()) {
            // A null value would throw here, so Constant.ACCOUNT and Constant.UID must be set
            // before an order is requested.
            String value = params.get(key).toString();
            if (!TextUtils.isEmpty(result)) {
                result += "&";
            }
            result += key;
            result += "=";
            result += value;
        }
        return result;
    }

    /**
     * Joins the account of each robot that has user info with underscores, so accounts a and b
     * give a_b. Robots without user info are skipped, and an empty list gives an empty string.
     */
    public String getDevIdParam() {
        StringBuffer sb = new StringBuffer();
        for (RobotItemInfo item : PayActivity.robotItemInfoList) {
            UserInfo userInfo = item.getUserInfo();
            if (userInfo != null) {
                String account = userInfo.getAccount();

                if (sb.toString().length() > 0) {
                    sb.append("_");
                }
                sb.append(account);
            }
        }
        return sb.toString();
    }

    /**
     * Produces a bracketed, comma-separated list of user ids, so uids 7 and 9 give [7,9] and no
     * robots give []. A comma is added whenever the buffer no longer ends with the opening
     * bracket.
     */
    public String getDevDIDParam() {
        StringBuffer sb = new StringBuffer();
        sb.append("[");
        for (RobotItemInfo item : PayActivity.robotItemInfoList) {
            UserInfo userInfo = item.getUserInfo();
            if (userInfo != null) {
                if (!sb.toString().endsWith("[")) {
                    sb.append(",");
                }

                sb.append(userInfo.getUid());
            }
        }
        sb.append("]");
        return sb.toString();
    }

    public String getGoodList() {
        // 拼装商品列表json,形式如:[{"goods_id":1,"goods_num":1}]
        String goodsFormat
                = "[{\"goods_id\":%d,\"goods_num\":%d}]";

        // goods_num counts every entry in robotItemInfoList, including those without user info
        // that devid and did skip. With fee type 3 and two robots the JSON is
        // [{"goods_id":3,"goods_num":2}].
        String str = String.format(goodsFormat, mIBaseView.getFeeType(), PayActivity.robotItemInfoList.size());
        // Encoded because the body is form data and the JSON contains brackets, braces, quotes and
        // commas; this single-argument URLEncoder.encode overload uses the platform default
        // charset.
        return URLEncoder.encode(str);
    }

    /**
     * Alternative order path: it builds a signed XML order itself, posts it to the given url and
     * opens the mweb_url from the reply. It stores orderNo but does not set isStartPay.
     */
    public void onOrder(final String url) {
        mIBaseView.showLoadding();
        mDisposable.add(Flowable.just(1)
                .map(new Function<Integer, String>() {
                    @Override
                    public String apply(Integer integer) throws Exception {
                        String xml = null;
                        OrderInfo info = new OrderInfo();
                        info.setAppId(WXConstants.APP_ID);
                        info.setMchId(WXConstants.MCH_ID);
                        info.setNonce(Util.getUUID());
                        info.setTotalFee(mIBaseView.getTotalFee());
                        // The trade number is a fixed digit prefix followed by epoch seconds; it
                        // is kept in orderNo below so that closeOrder can refer to it.
                        info.setTradeNo("20180424" + System.currentTimeMillis() / 1000);
                        info.setTradeType("MWEB");
                        info.setBody("机器人租用费");
                        // getNetIp makes its own blocking request, which runs on the io thread
                        // like the rest of this map.
                        String ip = getNetIp();
                        info.setCreateIP(ip);
                        info.setNotifyUrl("http://pay-notify.example");
                        // Signed over info.toString() only after every other field is set, so a
                        // field set after this line would not be covered by the signature.
                        info.setSign(Util.signString(info.toString()));
                        xml = info.toXML();

                        String result = "";
                        orderNo = info.getTradeNo();
                        try {
                            byte[] byteResult = Util.httpPost(url, xml);
                            if (byteResult != null && byteResult.length > 0) {
                                result = new String(byteResult);
                            } else {
                                Log.d("PAY_GET", "服务器请求错误");
                            }
                        } catch (Exception e) {
                            Log.e("PAY_GET", "异常：" + e.getMessage());
                        }
                        return result;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(final String result) throws Exception {
                        mIBaseView.hideLoadding();
                        // decodeXml returns null only when parsing throws; a reply that parses but
                        // lacks a field gives a map whose get returns null for it.
                        Map<String, String> map = decodeXml(result);
                        if (map == null) {
                            showMsgDialog(mContext.getString(R.string.pay_failed_hint));
                            return;
                        }
                        // A return_code of FAIL shows return_msg in a dialog whose cancel callback
                        // calls onSuccess. Any other code, including a missing one, continues to
                        // open mweb_url.
                        if ("FAIL".equalsIgnoreCase(map.get("return_code"))) {
                            String errMsg = map.get("return_msg");
                            CustomDialogUtil.showAlertView(mContext, 0, "", errMsg,
                                    mContext.getString(R.string.pay_feedback),
                                    null, new CustomDialogUtil.OnAlertViewClickListener() {
                                        @Override
                                        public void confirm(String number) {

                                        }

                                        @Override
                                        public void cancel() {
                                            mIBaseView.onSuccess();
                                        }
                                    });
                            return;
                        }
                        String url = map.get("mweb_url");

                        Intent intent = new Intent(mContext, MySmartActivity.class);
                        intent.putExtra("url", url);
                        intent.putExtra("login", false);
                        intent.putExtra("title", mContext.getString(R.string.help_center));

                        mContext.startActivity(intent);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Log.e("get server pay params:", throwable.getMessage());
                        mIBaseView.hideLoadding();
                    }
                }));
    }

    /**
     * Fills a PayReq from a server JSON reply and copies appid and partnerid into the static
     * WXConstants fields that onOrder, genPayReq and closeOrder read later. The signature from
     * genAppSign is only logged next to the server's sign, and req keeps the server's.
     */
    private void genPayReq2(PayReq req, JSONObject json) {
        req.appId = json.optString("appid");
        req.partnerId = json.optString("partnerid");
        req.prepayId = json.optString("prepay_id");
        req.packageValue = "Sign=WXPay";
        req.nonceStr = json.optString("noncestr");
        req.timeStamp = json.optString("timestamp");

        WXConstants.APP_ID = req.appId;
        WXConstants.MCH_ID = req.partnerId;
        // genAppSign joins the pairs in the order given, so this alphabetical key order is the
        // order inside the signed string.
        List<NameValuePair> signParams = new LinkedList<>();
        signParams.add(new BasicNameValuePair("appid", req.appId));
        signParams.add(new BasicNameValuePair("noncestr", req.nonceStr));
        signParams.add(new BasicNameValuePair("package", req.packageValue));
        signParams.add(new BasicNameValuePair("partnerid", req.partnerId));
        signParams.add(new BasicNameValuePair("prepayid", req.prepayId));
        signParams.add(new BasicNameValuePair("timestamp", req.timeStamp));

        String appSign = genAppSign(signParams);
        req.sign = json.optString("sign");
        Log.e("BasePresenter", appSign + ":" + req.sign);
    }

    /**
     * Builds a PayReq locally from the app and merchant ids in WXConstants, the prepay_id of a
     * decoded XML reply, a fresh UUID nonce and the current epoch seconds. It then signs the six
     * fields with genAppSign.
     */
    private void genPayReq(PayReq req, Map<String, String> map) {
        long time = System.currentTimeMillis() / 1000;
        req.appId = WXConstants.APP_ID;
        req.partnerId = WXConstants.MCH_ID;
        req.prepayId = map.get("prepay_id");
        req.packageValue = "Sign=WXPay";
        req.nonceStr = Util.getUUID();
        req.timeStamp = String.valueOf(time);
        List<NameValuePair> params = new LinkedList<NameValuePair>();
        params.add(new BasicNameValuePair("appid", req.appId));
        params.add(new BasicNameValuePair("noncestr", req.nonceStr));
        params.add(new BasicNameValuePair("package", req.packageValue));
        params.add(new BasicNameValuePair("partnerid", req.partnerId));
        params.add(new BasicNameValuePair("prepayid", req.prepayId));
        params.add(new BasicNameValuePair("timestamp", req.timeStamp));
        req.sign = genAppSign(params);
        Log.e("orion", "time;" + time + "   " + params.toString());
    }

    /**
     * Flattens an XML reply into tag-name to text pairs, skipping the root element named xml; a
     * root holding return_code with text SUCCESS gives {return_code=SUCCESS}. A repeated tag keeps
     * its last value. A null input or any parse error, including an element that holds a child
     * where nextText expects text, returns null.
     */
    public Map<String, String> decodeXml(String content) {
        try {
            Map<String, String> xml = new HashMap<String, String>();
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(content));
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                // getName is null for events that are not tags, which is harmless because only
                // START_TAG uses it.
                String nodeName = parser.getName();
                switch (event) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        if (!"xml".equals(nodeName)) {
                            // nextText leaves the parser on the closing tag, so the next() call
                            // below moves on to the following element.
                            xml.put(nodeName, parser.nextText());
                        }
                        break;
                }
                event = parser.next();
            }
            return xml;
        } catch (Exception e) {
            Log.e("orion", e.toString());
        }
        return null;

    }

    /**
     * Joins each pair as name=value& in list order, appends key= followed by WXConstants.APP_KEY,
     * signs that string with Util.signString and upper-cases the result. Pairs appid=A and
     * noncestr=N give appid=A&noncestr=N&key= plus the key. Values are neither escaped nor skipped
     * when empty.
     */
    private String genAppSign(List<NameValuePair> params) {
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < params.size(); i++) {
            sb.append(params.get(i).getName());
            sb.append('=');
            sb.append(params.get(i).getValue());
            sb.append('&');
        }
        sb.append("key=");
        sb.append(WXConstants.APP_KEY);

        String appSign = Util.signString(sb.toString()).toUpperCase();
        Log.e("genAppSign", appSign);
        return appSign;
    }

    /**
     * 获取外网 ip
     */
    public static String getNetIp() {
        // Reads the whole lookup response, takes the text from the first opening brace to the
        // first closing brace and returns its cip field. A body x={"cip":"a"}; yields a, while a
        // non-OK status or missing braces give an empty string.
        String ip = "";
        String line = "";
        HttpURLConnection connection = null;
        InputStream inputStream = null;
        try {
            URL infoUrl = new URL(ServerHost.of("http://pv.sohu.com/cityjson?ie=utf-8"));
            connection = (HttpURLConnection) infoUrl
                    .openConnection();
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                inputStream = connection.getInputStream();
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(inputStream, "utf-8"));
                StringBuilder strber = new StringBuilder();
                while ((line = reader.readLine()) != null)
                    strber.append(line + "\n");
                inputStream.close();
                int start = strber.indexOf("{");
                // The first closing brace ends the object, so the extracted text is a whole JSON
                // object only while it has no nested braces.
                int end = strber.indexOf("}");
                String regex = start >= 0 && end > start ? strber.substring(start, end + 1) : null;
                if (regex != null) {
                    try {
                        JSONObject jsonobject = new JSONObject(regex);
                        ip = jsonobject.optString("cip");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // After the read loop line is null, so a JSON error ends up as an empty
                        // string through the null check at the end.
                        ip = line;
                    }
                }
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            // An I/O error leaves ip with whatever line last held: an empty string if reading
            // never started, otherwise the last line read.
            ip = line;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
        // Keeps the return value non-null, since the catch paths can assign a null line.
        if (ip == null) ip = "";
        Log.i("test", ip);
        return ip;
    }

    /**
     * 关闭微信订单
     */
    public void closeOrder(final String orderNo) {
        // Posts a signed close-order XML for the given order number to WXConstants.CLOSE_ORDER. A
        // null parse result is ignored, and a FAIL return_code shows return_msg in a dialog whose
        // cancel callback calls onSuccess.
        mDisposable.add(Flowable.just(1)
                .map(new Function<Integer, String>() {
                    @Override
                    public String apply(Integer integer) throws Exception {
                        String result = "";
                        try {
                            // A fresh UUID nonce is used for each close. The app and merchant ids
                            // are read from WXConstants at call time, so values written earlier by
                            // genPayReq2 are the ones sent.
                            String xml = genCloseOrderReq(WXConstants.APP_ID, Util.getUUID(), WXConstants.MCH_ID, orderNo);
                            byte[] byteResult = Util.httpPost(WXConstants.CLOSE_ORDER, xml);
                            if (byteResult != null && byteResult.length > 0) {
                                result = new String(byteResult);
                            } else {
                                Log.d("PAY_GET", "服务器请求错误");
                            }
                        } catch (Exception e) {
                            Log.e("PAY_GET", "异常：" + e.getMessage());
                        }
                        return result;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(final String result) throws Exception {
                        mIBaseView.hideLoadding();
                        Map<String, String> map = decodeXml(result);
                        if (map == null) {
                            return;
                        }
                        if ("FAIL".equalsIgnoreCase(map.get("return_code"))) {
                            String errMsg = map.get("return_msg");
                            CustomDialogUtil.showAlertView(mContext, 0, "", errMsg,
                                    mContext.getString(R.string.pay_feedback),
                                    null, new CustomDialogUtil.OnAlertViewClickListener() {
                                        @Override
                                        public void confirm(String number) {

                                        }

                                        @Override
                                        public void cancel() {
                                            mIBaseView.onSuccess();
                                        }
                                    });
                            return;
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Log.e("get server pay params:", throwable.getMessage());
                        mIBaseView.hideLoadding();
                    }
                }));
    }

    /**
     * Builds an xml root element holding appid, mch_id, nonce_str, out_trade_no and sign, in that
     * order, with each value inserted without XML escaping; the transactionId argument is sent as
     * out_trade_no.
     */
    private String genCloseOrderReq(String appId, String nonceStr, String mchId, String transactionId) {
        List<NameValuePair> signParams = new LinkedList<NameValuePair>();
        signParams.add(new BasicNameValuePair("appid", appId));
        signParams.add(new BasicNameValuePair("mch_id", mchId));
        signParams.add(new BasicNameValuePair("nonce_str", nonceStr));
        signParams.add(new BasicNameValuePair("out_trade_no", transactionId));
        // Computed before the sign pair is added, so the signature covers only the four request
        // fields.
        String sign = genAppSign(signParams);
        signParams.add(new BasicNameValuePair("sign", sign));
        Log.e("BasePresenter", signParams.toString());
        StringBuilder xml = new StringBuilder();
        xml.append("<xml>");
        for (int i = 0; i < signParams.size(); i++) {
            xml.append("<");
            xml.append(signParams.get(i).getName());
            xml.append('>');
            xml.append(signParams.get(i).getValue());
            xml.append("</");
            xml.append(signParams.get(i).getName());
            xml.append('>');
        }
        xml.append("</xml>");
        return xml.toString();
    }

    public void initApi(IWXAPI api) {
        this.api = api;
    }

    public void refreshApi(Intent intent, IWXAPIEventHandler handler) {
        if (api != null) {
            // Forwards an incoming intent to the SDK so that handler receives its callbacks; it is
            // ignored before initApi.
            api.handleIntent(intent, handler);
        }
    }

    public boolean isPaySupported() {
        if (api == null) {
            return false;
        }
        // Payment counts as supported only when the installed app reports an API level at or above
        // this fixed threshold.
        return api.getWXAppSupportAPI() >= 570425345;
    }

    public void onRefresh() {
        // Hands the view a List<Object> copy of the shared robot list; a null or empty list gives
        // an empty adapter.
        mIBaseView.setAdapter(getList(PayActivity.robotItemInfoList));
    }

    private List<Object> getList(List<RobotItemInfo> data) {
        List<Object> target = new ArrayList<>();
        if (data != null && !data.isEmpty()) {
            target.addAll(data);
        }
        return target;
    }

    /**
     * Maps a result code to the next step. A code of 2 starts another order check and shows
     * nothing. -1 and -2 show the failure text and close orderNo, and any other value, including 0
     * from onOrderCheckRequest, shows the success text in the non-cancelable dialog.
     */
    public void processResult(int baseResult) {
        if (baseResult == 2) {
            onOrderCheckRequest();
            return;
        }

        int id;
        switch (baseResult) {
            case -2:
            case -1:
                id = R.string.pay_failed_hint;
                // closeOrder captures the orderNo current at this moment and runs on its own while
                // the dialog below is shown.
                closeOrder(orderNo);
                break;
            default:
                id = R.string.pay_success_hint;
                break;
        }

        String msg = mContext.getString(id);

        showCloseMsgDialog(msg);
    }

    /**
     * Unlike showMsgDialog, this dialog is marked not cancelable; its cancel callback calls the
     * view's onSuccess and its confirm callback does nothing.
     */
    private void showCloseMsgDialog(String msg) {
        CustomDialogUtil.showAlertView(mContext, 0, "", msg,
                mContext.getString(R.string.pay_feedback),
                null, new CustomDialogUtil.OnAlertViewClickListener() {
                    @Override
                    public void confirm(String number) {

                    }

                    @Override
                    public void cancel() {
                        mIBaseView.onSuccess();
                    }
                }).setCancelable(false);
    }

    public void openContract() {
        String title = mContext.getString(R.string.pay_contract_book);
        // Shows the contract page bundled in the app's assets inside WebViewActivity.
        String url = "file:///android_asset/contract.htm";
        WebViewActivity.startActivity(mContext, title, url);
    }

    public void agreeContract() {
        // Each call flips the flag, so two calls restore the previous state.
        agreeContract = !agreeContract;
    }

    public boolean isAgreeContract() {
        return agreeContract;
    }
}
