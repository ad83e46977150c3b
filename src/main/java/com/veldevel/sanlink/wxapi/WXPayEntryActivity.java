/*
 * Membership payment screen with three price tiers (100, 270 and 1000), a robot list and WeChat
 * SDK callbacks. BaseActivity hooks build the views, attach click listeners, register a local
 * pay-result receiver and load data. Choosing a tier sets a base price, and changeTag multiplies
 * it by the robot count and shows it on the pay button. Pay results arrive either through
 * IWXAPI.handleIntent into onResp or through the local broadcast, and both forward the code to the
 * presenter when one is set. onResp also rebroadcasts the result and closes the screen.
 */
package com.veldevel.sanlink.wxapi;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldevel.lib.view.pullrefreshlayout.PullRefreshLayout;
import com.veldevel.lib.view.pullrefreshlayout.XRecyclerView;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseActivity;
import com.veldevel.sanlink.app.main.me.wxpay.IPlayView;
import com.veldevel.sanlink.app.main.me.wxpay.PackageItem;
import com.veldevel.sanlink.app.main.me.wxpay.PayPresenter;
import com.veldevel.sanlink.app.main.me.wxpay.RobotAdapter;
import com.veldevel.sanlink.app.main.me.wxpay.RobotItemInfo;
import com.veldevel.sanlink.app.main.me.wxpay.WXConstants;
import com.veldevel.sanlink.manager.BroadcastManager;
import com.veldevel.sanlink.manager.RecyclerViewDivider;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class WXPayEntryActivity extends BaseActivity implements View.OnClickListener, IPlayView, IWXAPIEventHandler {

    private static final String TAG = "WXPayEntryActivity";
    private Button payBtn;
    private RelativeLayout one_monthBtn, three_monthBtn, three_twelveBtn;


    /**
     * Created as the instance is built, with signature checking off. It dispatches incoming WeChat
     * intents to this handler.
     */
    private IWXAPI api = WXAPIFactory.createWXAPI(this, WXConstants.APP_ID, false);
    private TextView one_month, three_month, twelve_month;
    private ImageView one_month_tag, three_month_tag, twelve_month_tag;
    /**
     * Static, so one list is shared by every instance; its size multiplies the price in changeTag.
     */
    public static List<RobotItemInfo> 	robotItemInfoList 		= new ArrayList<>();
    private PayPresenter mPresenter;
    /**
     * The price shown after ¥ on the pay button; getTotalFee reports it scaled by 100.
     */
    private float totalFee = 100;

    private RobotAdapter mAdapter;
    private XRecyclerView mRecyclerView;

    /**
     * 跳转界面
     */
    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, WXPayEntryActivity.class));
    }


    @Override
    protected void initView() {
        setContentView(R.layout.pay);
        payBtn = (Button) findViewById(R.id.appay_btn);
        one_monthBtn = (RelativeLayout) findViewById(R.id.one_monthBtn);
        three_monthBtn = (RelativeLayout) findViewById(R.id.three_monthBtn);
        three_twelveBtn = (RelativeLayout) findViewById(R.id.three_twelveBtn);
        one_month = (TextView) findViewById(R.id.one_month);
        three_month = (TextView) findViewById(R.id.three_month);
        twelve_month = (TextView) findViewById(R.id.twelve_month);
        one_month_tag = (ImageView) findViewById(R.id.one_month_tag);
        three_month_tag = (ImageView) findViewById(R.id.three_month_tag);
        twelve_month_tag = (ImageView) findViewById(R.id.twelve_month_tag);
        mRecyclerView = (XRecyclerView) findViewById(R.id.session_refresh_rv);
    }

    @Override
    protected void initListener() {
        payBtn.setOnClickListener(this);
        one_monthBtn.setOnClickListener(this);
        three_monthBtn.setOnClickListener(this);
        three_twelveBtn.setOnClickListener(this);
    }

    @Override
    protected void initReceiver() {
        IntentFilter filter = new IntentFilter();
        // This action string must match the one checked in onReceive.
        filter.addAction("com.qhcloud.qlink.pay");
        LocalBroadcastManager.getInstance(this).registerReceiver(mLocalMainReceiver, filter);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // An intent delivered by WeChat to this entry activity is routed here to onReq or onResp.
        api.handleIntent(getIntent(), this);

        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(manager);
        mRecyclerView.addItemDecoration(new RecyclerViewDivider(this, LinearLayoutManager.VERTICAL));
        setTitleText(R.string.pay_member_rent);

        if (mPresenter != null) {
            mPresenter.onRefresh();
        }
        //机器人列表信息
        changeTag(one_month,one_month_tag);
    }

    /**
     * Resets all three tiers to unselected before highlighting the chosen one. totalFee is
     * multiplied in place, so callers set the base price first. Example: the one-month tier at 100
     * with two robots gives 200 and the text "(¥200)"; an empty list gives 0.
     */
    public void changeTag(TextView textView,ImageView imageView){
        one_month.setBackgroundResource(R.drawable.pay_type_border_normal);
        one_month_tag.setImageResource(R.mipmap.unselected_icon);
        three_month.setBackgroundResource(R.drawable.pay_type_border_normal);
        three_month_tag.setImageResource(R.mipmap.unselected_icon);
        twelve_month.setBackgroundResource(R.drawable.pay_type_border_normal);
        twelve_month_tag.setImageResource(R.mipmap.unselected_icon);

        textView.setBackgroundResource(R.drawable.pay_type_border);
        imageView.setImageResource(R.mipmap.selected_icon);
        totalFee*=robotItemInfoList.size();
        // The %d specifier needs an int, so any fraction of the fee is truncated.
        payBtn.setText(String.format(Locale.CANADA,"%s(¥%d)",getString(R.string.pay_now),(int)totalFee));
        // When the presenter reports that payment is unsupported, the price text is replaced and
        // the button is greyed out and disabled.
        if (mPresenter != null && !mPresenter.isPaySupported()) {
            payBtn.setText(R.string.pay_not_support_hint);
            payBtn.setBackgroundColor(Color.GRAY);
            payBtn.setEnabled(false);
        }
    }

    @Override
    protected void saveData(Bundle savedInstanceState) {

    }

    /**
     * 定义的广播接收器 处理一些情况的变化
     */
    private BroadcastReceiver mLocalMainReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.qhcloud.qlink.pay".equalsIgnoreCase(intent.getAction())) {
                // -2 is used when the broadcast carries no "result" extra.
                int type = intent.getIntExtra("result", -2);
                if (mPresenter != null) {
                    mPresenter.processResult(type);
                }
            }
        }
    };

    @Override
    public void setAdapter(List<Object> objects) {
        if (mAdapter == null) {
            mAdapter = new RobotAdapter(this, objects);
            mAdapter.setHide(true);
            mRecyclerView.setAdapter(mAdapter);
        } else {
            mAdapter.setList(objects);
        }
    }

    @Override
    public void setPackageAdapter(List<PackageItem> objects) {
    }

    /**
     * 下拉刷新监听器
     */
    private PullRefreshLayout.OnRefreshListener mRefreshListener = new PullRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            mPresenter.onRefresh();
        }
    };

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent() calls return this intent, and the SDK then
        // re-dispatches it.
        setIntent(intent);
        api.handleIntent(intent, this);
        if (mPresenter != null) {
            mPresenter.refreshApi(intent, this);
        }
    }

    @Override
    @SuppressLint("LongLogTag")
    public void onReq(BaseReq req) {
        Log.d(TAG, "BaseReq,  = " + req.toString());
    }

    @SuppressLint("LongLogTag")
    @Override
    public void onResp(BaseResp resp) {
        Log.d(TAG, "onPayFinish, errCode = " + resp.errCode + " " + resp.errStr);
        // 5: pay response
        if (resp.getType() == 5) {
            int result = resp.errCode;
            if (mPresenter != null) {
                mPresenter.processResult(result);
            }
            // Every errCode, success 0 included, falls to the same branch, which broadcasts the
            // result and finishes the activity.
            switch (resp.errCode) {
                case 0:
                default:
                    BroadcastManager.sendPayResult(this, result);
                    this.finish();
                    break;

            }
        }
    }

    /**
     * 显示加载框
     */
    @Override
    public void showLoadding() {
        super.showDialog();
    }

    /**
     * 隐藏加载框
     */
    @Override
    public void hideLoadding() {
        super.dismissDialog();
    }

    @Override
    public float getTotalFee() {
        // Example: a fee of 270 is reported as 27000.
        return totalFee*100;
    }

    @Override
    public int getFeeType() {
        return 0;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.appay_btn:
                // The ORDER_URL path runs only when the multiplied fee equals exactly 270, for
                // example the three-month tier with one robot. Two robots make 540 and take the
                // onOrderRequest path.
                if(totalFee == 270){
                    mPresenter.onOrder(WXConstants.ORDER_URL);
                }else {
                    List<RobotItemInfo> robotItemInfoList = new ArrayList<>();
                    Map<String, RobotItemInfo> robotItemInfos = new HashMap<>();
                    mPresenter.onOrderRequest();
                }

                break;
            case R.id.one_monthBtn:
                // Each tier button sets the base price before changeTag multiplies it by the robot
                // count.
                totalFee=100f;
                changeTag(one_month,one_month_tag);

                break;
            case R.id.three_monthBtn:
                totalFee=270f;
                changeTag(three_month,three_month_tag);
                break;
            case R.id.three_twelveBtn:
                totalFee=1000f;
                changeTag(twelve_month,twelve_month_tag);
                break;
        }
    }
}
