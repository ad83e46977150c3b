/*
 * Shows the details of one order that is handed over in a static field, not through the Intent.
 * startActivity stores the item and then launches the screen. initData reads it once to fill the
 * device, order, time and amount fields.
 */
package com.veldevel.sanlink.app.main.me.wxpay;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldevel.lib.util.DateUtil;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseActivity;
import com.veldevel.sanlink.entity.UserInfo;
import com.veldevel.sanlink.util.MatchUtil;

public class OrderDetailActivity extends BaseActivity {

    private TextView mOrderNoTv; // 订单号
    private TextView mOrderTimeTv; // 开通时间
    private TextView mRobotIdTv; // 设备Id
    private TextView mRobotNameTv; // 设备昵称
    private TextView mOrderFeedTv; // 服务费用
    private TextView mOrderTypeTv; // 支付 方式
    private ImageView mRobotIconIv; // 设备Icon
    private TextView mOrderGoodTv; // 设备选购服务

    /**
     * Each startActivity call replaces this item; when it is null, initData leaves every field
     * empty.
     */
    public static OrderItem orderItem;

    public static void startActivity(Context context, OrderItem mOrderItem) {
        orderItem = mOrderItem;
        Intent intent = new Intent(context, OrderDetailActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void initReceiver() {
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_order_detail);
        mRobotIdTv = (TextView) findViewById(R.id.robot_id_text_tv);
        mRobotNameTv = (TextView) findViewById(R.id.robot_name_text_tv);
        mOrderNoTv = (TextView) findViewById(R.id.order_no_text_tv);
        mOrderTimeTv = (TextView) findViewById(R.id.order_time_text_tv);
        mOrderFeedTv = (TextView) findViewById(R.id.order_feed_text_tv);
        mOrderTypeTv = (TextView) findViewById(R.id.roder_pay_type_text_tv);
        mRobotIconIv = (ImageView) findViewById(R.id.robot_icon_iv);
        mOrderGoodTv = (TextView) findViewById(R.id.order_good_text_tv);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setTitleText(R.string.pay_order_detail);
        if (null != orderItem) {
            UserInfo userInfo = orderItem.getUserInfo();
            if (null != userInfo) {
                mRobotNameTv.setText(userInfo.getNickname());
                mRobotIdTv.setText(userInfo.getAccount());
                mRobotIconIv.setImageResource(MatchUtil.getRobotIcon(userInfo.getType()));
            }
            // The WeChat label is written back into the shared item whenever its pay name is
            // empty.
            if (TextUtils.isEmpty(orderItem.getPayName())) {
                orderItem.setPayName(getString(R.string.pay_wechat));
            }
            mOrderGoodTv.setText(orderItem.getGoods());
            // Pay time is in seconds; the long literal 1000l makes the multiplication long, so
            // values above 2,147,483 seconds don't overflow int.
            String time = DateUtil.toToDate(orderItem.getPayTime() * 1000l);
            // An empty formatted time shows the unpaid label instead.
            if (TextUtils.isEmpty(time)) {
                time = getString(R.string.pay_order_status_unpay);
            }
            mOrderTimeTv.setText(time);
            // This runs after the account was written above, so the order's device id replaces it.
            mRobotIdTv.setText(orderItem.getDevId());
            // String concatenation shows a null order number as the text null.
            mOrderNoTv.setText(orderItem.getOrderNo() + "");
            // The amount is kept in hundredths: 1990 becomes 19.9 and is shown as 19.90 followed
            // by the currency unit in parentheses.
            double feed = orderItem.getFeed() * 1.0 / 100;
            mOrderFeedTv.setText(String.format("%.2f(%s)", feed, getString(R.string.pay_money_yuan)));
        }
    }

    @Override
    protected void initListener() {
    }

    @Override
    protected void saveData(Bundle savedInstanceState) {

    }
}
