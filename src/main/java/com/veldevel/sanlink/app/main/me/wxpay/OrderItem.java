/*
 * Holds one order parsed from the order list response, plus client-side state: the resolved
 * UserInfo, the adapter position from the last bind and a selection flag. OrderPresenter fills it,
 * OrderAdapter binds it to a row, and OrderDetailActivity reads it for the detail screen.
 */
package com.veldevel.sanlink.app.main.me.wxpay;

import com.veldevel.sanlink.entity.UserInfo;

import java.math.BigInteger;

public class OrderItem {

    /**
     * Account id that is compared with UserInfo uids when the device is not found in the local
     * database.
     */
    private int did;
    private String goods;
    /**
     * Amount in hundredths of the currency unit; the detail screen divides it by 100 before
     * display.
     */
    private int feed; // order_amount
    /**
     * Stored in seconds; readers multiply it by 1000 before formatting.
     */
    private int payTime; // 支付 时间
    private String payName; // 支付 方式
    private String end;
    private int position;
    private String devId;
    /**
     * Parsed from a string into BigInteger, so numbers beyond the long range are kept exactly.
     */
    private BigInteger orderNo; // 订单号
    /**
     * Stays null until a local database match or a later user-info response fills it.
     */
    private UserInfo userInfo;
    private int orderStatus;
    private int payStatus; // 2:已支付
    private boolean check; // 是否选中
    private String payNameEN;

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

    public int getDid() {
        return did;
    }

    public void setDid(int did) {
        this.did = did;
    }

    public String getGoods() {
        return goods;
    }

    public void setGoods(String goods) {
        this.goods = goods;
    }

    public int getFeed() {
        return feed;
    }

    public void setFeed(int feed) {
        this.feed = feed;
    }

    public int getPayTime() {
        return payTime;
    }

    public void setPayTime(int payTime) {
        this.payTime = payTime;
    }

    public String getPayName() {
        return payName;
    }

    public void setPayName(String payName) {
        this.payName = payName;
    }

    public String getEnd() {
        return end;
    }

    public void setEnd(String end) {
        this.end = end;
    }

    public int getPosition() {
        return position;
    }

    public String getDevId() {
        return devId;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public BigInteger getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(BigInteger orderNo) {
        this.orderNo = orderNo;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public int getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(int orderStatus) {
        this.orderStatus = orderStatus;
    }

    public int getPayStatus() {
        return payStatus;
    }

    public void setPayStatus(int payStatus) {
        this.payStatus = payStatus;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getPayNameEN() {
        return payNameEN;
    }

    public void setPayNameEN(String payNameEN) {
        this.payNameEN = payNameEN;
    }

}
