/*
 * Lets the user pay for a chosen package or plan covering every robot in the static
 * robotItemInfoList, and shows the amount on the pay button. Launched without extras, it loads
 * packages through PayPresenter and prices the selected package. Launched with a fee type and a
 * unit fee, it hides the lists and prices that fixed item. Each selection updates totalFee, in
 * currency units, and feeType; the presenter reads both back through getTotalFee and getFeeType
 * after the pay button calls onOrderRequest. The payment result arrives as a local broadcast and
 * goes to processResult; on success the activity broadcasts an update and finishes.
 */
package com.veldevel.sanlink.app.main.me.wxpay;

import android.support.v4.content.LocalBroadcastManager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldevel.lib.view.pullrefreshlayout.PullRefreshLayout;
import com.veldevel.lib.view.pullrefreshlayout.XRecyclerView;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseActivity;
import com.veldevel.sanlink.manager.BroadcastManager;
import com.veldevel.sanlink.manager.RecyclerViewDivider;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PayActivity extends BaseActivity implements View.OnClickListener, IPlayView, IWXAPIEventHandler {

    /**
     * Created with the instance and handed to the presenter in initData through initApi.
     */
    private final IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);

    private PayPresenter mPresenter;
    private RobotAdapter mAdapter;
    private Button payBtn;
    private RelativeLayout one_monthBtn;
    private RelativeLayout three_monthBtn;
    private RelativeLayout three_twelveBtn;
    private TextView one_month;
    private TextView three_month;
    private TextView twelve_month;
    private ImageView one_month_tag;
    private ImageView three_month_tag;
    private ImageView twelve_month_tag;
    private GridView packageGV;
    private PackageAdapter mPackageAdapter;

    /**
     * Amount in currency units for all robots together; getTotalFee scales it by 100 for the
     * presenter.
     */
    private float totalFee = 0.0f;
    /**
     * Package id sent with the order; 6 is also the one-month plan's type and the default when no
     * fee type is passed in.
     */
    private int feeType = 6;
    private XRecyclerView mRecyclerView;
    private TextView contractBook;
    private TextView contractBookRead;
    private LinearLayout agree_layout;
    private boolean buyMode = false;
    private TextView listTitle;

    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, PayActivity.class));
    }

    /**
     * Starts the fixed-price mode: type becomes feeType and fee is the price per robot, multiplied
     * later by the robot count.
     */
    public static void startActivity(Context context, int type, double fee) {
        Intent intent = new Intent(context, PayActivity.class);
        intent.putExtra("feeType", type);
        intent.putExtra("totalFee", fee);
        context.startActivity(intent);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.pay);
        payBtn = (Button) findViewById(R.id.appay_btn);
        packageGV = (GridView) findViewById(R.id.packageGV);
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
        contractBook = (TextView) findViewById(R.id.contract_book);
        contractBookRead = (TextView) findViewById(R.id.contract_book_read);
        agree_layout = (LinearLayout) findViewById(R.id.agree_layout);
        listTitle = (TextView) findViewById(R.id.list_title);
    }

    @Override
    protected void initListener() {
        payBtn.setOnClickListener(this);
        one_monthBtn.setOnClickListener(this);
        three_monthBtn.setOnClickListener(this);
        three_twelveBtn.setOnClickListener(this);
        contractBook.setOnClickListener(this);
        contractBookRead.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The null check skips the order check until initData has built the presenter.
        if (mPresenter != null) {
            mPresenter.onOrderCheckRequest();
        }
    }

    @Override
    protected void initReceiver() {
        //本地广播接收
        IntentFilter localFilter = new IntentFilter();
        // Only this action is listened for; the receiver below passes its result to the presenter.
        localFilter.addAction("com.qhcloud.qlink.pay");
        LocalBroadcastManager.getInstance(this).registerReceiver(mLocalMainReceiver, localFilter);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.addItemDecoration(new RecyclerViewDivider(this, LinearLayoutManager.VERTICAL));
        // -1 marks a launch without extras and selects the package-list branch below.
        feeType = getIntent().getIntExtra("feeType", -1);
        double fee = getIntent().getDoubleExtra("totalFee", -1);
        // The fee goes to hundredths and back in the total, e.g. 9.9 with 3 robots gives 990, then
        // 990 / 100.0 * 3 = 29.7.
        fee *= 100;
        mPresenter = new PayPresenter(this, this);
        mPresenter.initApi(msgApi);
        if (feeType != -1) {
            mRecyclerView.setVisibility(View.GONE);
            packageGV.setVisibility(View.GONE);
            listTitle.setVisibility(View.GONE);
            agree_layout.setVisibility(View.GONE);
            totalFee = (float) (fee / 100.0 * robotItemInfoList.size());
            showInfo();
            buyMode = true;
            setTitleText(getString(R.string.baby_teacher_course_buy_some,""));
        } else {
            // Default type until packages load; setPackageAdapter replaces it with the first
            // package's id.
            feeType = 6;
            mPresenter.queryPackage();
            mPresenter.onRefresh();
            setTitleText(R.string.pay_member_rent);
        }
    }

    @Override
    public void setAdapter(List<Object> list) {
        if (mAdapter == null) {
            mAdapter = new RobotAdapter(this, list);
            mAdapter.setHide(true);
            mRecyclerView.setAdapter(mAdapter);
        } else {
            mAdapter.setList(list);
        }
    }

    @Override
    public void setPackageAdapter(List<PackageItem> packageItems) {
        // Only the first call builds the grid and prices the first package; later calls swap the
        // data and leave totalFee and feeType unchanged.
        if (mPackageAdapter == null) {
            mPackageAdapter = new PackageAdapter(this, packageItems);
            // Two columns when there are at least two packages, otherwise one.
            packageGV.setNumColumns(packageItems.size() > 1 ? 2 : 1);
            packageGV.setPadding(10,10,10,10);
            packageGV.setAdapter(mPackageAdapter);
            packageGV.setOnItemClickListener(mItemClickListener);
            if (!packageItems.isEmpty()) {
                PackageItem item = mPackageAdapter.getItem(0);
                // Payment is held in hundredths, e.g. 2700 with 2 robots gives 27.0 * 2 = 54.0; an
                // empty package list leaves the price untouched.
                totalFee = item.getPayment() / 100.0f * robotItemInfoList.size();
                feeType = item.getId();
                showInfo();
            }
        } else {
            mPackageAdapter.setData(packageItems);
        }
    }

    @Override
    public void onSuccess() {
        super.onSuccess();
        //通知更新机器人
        BroadcastManager.sendAction(this, "com.qhcloud.qlink.update");
        // finish runs after the update broadcast, which PayCenterActivity's receiver answers with
        // queryStatus.
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.appay_btn: {
                mPresenter.onOrderRequest();
            }
            break;
            case R.id.one_monthBtn: {
                // Per-robot plan price; changeTag multiplies it by the robot count, e.g. 270 with
                // 2 robots becomes 540.
                totalFee = 100;
                feeType = 6;
                changeTag(one_month, one_month_tag);

            }
            break;
            case R.id.three_monthBtn: {
                totalFee = 270;
                feeType = 7;
                changeTag(three_month, three_month_tag);
            }
            break;
            case R.id.three_twelveBtn: {
                totalFee = 1000;
                feeType = 8;
                changeTag(twelve_month, twelve_month_tag);
            }
            break;
            case R.id.contract_book: {
                mPresenter.openContract();
            }
            break;
            case R.id.contract_book_read: {
                // The state is read before agreeContract toggles it, so the checked icon appears
                // when the user had not yet agreed, which is the new state; showInfo then
                // re-checks whether paying is allowed.
                boolean aBoolean = mPresenter.isAgreeContract();
                Drawable check = getResources().getDrawable(!aBoolean ? R.mipmap.mps_robot_checked : R.mipmap.mps_robot_not_checked);
                contractBookRead.setCompoundDrawablesWithIntrinsicBounds(check, null, null, null);
                mPresenter.agreeContract();
                showInfo();
            }
            break;
        }

    }

    /**
     * Resets all three plan cells to unselected before marking the chosen one, then multiplies
     * totalFee by the robot count, so callers must first set totalFee to the per-robot price.
     */
    public void changeTag(TextView selectTV, ImageView selectTag) {
        one_month.setBackgroundResource(R.drawable.pay_type_border_normal);
        one_month_tag.setImageResource(R.mipmap.unselected_icon);
        three_month.setBackgroundResource(R.drawable.pay_type_border_normal);
        three_month_tag.setImageResource(R.mipmap.unselected_icon);
        twelve_month.setBackgroundResource(R.drawable.pay_type_border_normal);
        twelve_month_tag.setImageResource(R.mipmap.unselected_icon);
        selectTV.setBackgroundResource(R.drawable.pay_type_border);
        selectTag.setImageResource(R.mipmap.selected_icon);
        totalFee = robotItemInfoList.size() * totalFee;
        showInfo();
    }

    /**
     * Shared by all instances, read here only for its size and emptied in onDestroy; an empty list
     * makes every computed total 0.
     */
    public static List<RobotItemInfo> robotItemInfoList = new ArrayList<>();

    private void showInfo() {
        // Locale.CANADA gives a dot as the decimal separator, so e.g. 29.7 shows as 29.70.
        payBtn.setText(String.format(Locale.CANADA, "%s(¥%.2f%s)",
                getString(R.string.pay_now),
                totalFee,
                getString(R.string.pay_money_yuan)));
        payBtn.setBackgroundColor(getResources().getColor(R.color.colorTitle));
        payBtn.setEnabled(true);
        // Disables the button when the presenter exists and either payment is unsupported or the
        // contract is not agreed; only the unsupported case replaces the amount text, and with no
        // presenter the button stays enabled.
        if (mPresenter != null && (!mPresenter.isPaySupported() || !mPresenter.isAgreeContract())) {
            if (!mPresenter.isPaySupported()) {
                payBtn.setText(R.string.pay_not_support_hint);
            }
            payBtn.setBackgroundColor(Color.GRAY);
            payBtn.setEnabled(false);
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
        // Converts to hundredths for the presenter, e.g. 29.7 becomes 2970.0.
        return totalFee * 100.0f;
    }

    @Override
    public int getFeeType() {
        return feeType;
    }

    @Override
    protected void saveData(Bundle savedInstanceState) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver added in initReceiver and empties the shared robot list.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mLocalMainReceiver);
        robotItemInfoList.clear();
    }

    /**
     * 本地广播
     */
    private BroadcastReceiver mLocalMainReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.qhcloud.qlink.pay".equalsIgnoreCase(intent.getAction())) {
                // -2 is passed on when the broadcast carries no result.
                int result = intent.getIntExtra("result", -2);
                mPresenter.processResult(result);
            }
        }
    };

    private PullRefreshLayout.OnRefreshListener mRefreshListener = new PullRefreshLayout.OnRefreshListener() {

        @Override
        public void onRefresh() {
            //刷新
            mPresenter.onRefresh();
        }

    };

    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Marks the tapped package and makes it the adapter's reference; notifyDataSetChanged
            // then lets getView clear the flag on the previous one.
            PackageItem packageItem = mPackageAdapter.getItem(position);
            packageItem.setSelected(true);
            mPackageAdapter.setPackageItem(packageItem);
            // Same pricing as the first package in setPackageAdapter: payment in hundredths times
            // the robot count.
            totalFee = packageItem.getPayment() / 100.0f * robotItemInfoList.size();
            feeType = packageItem.getId();
            showInfo();
            mPackageAdapter.notifyDataSetChanged();
        }
    };

    /**
     * 当微信发送请求到你的应用，将通过IWXAPIEventHandler接口的onReq方法进行回调.
     *
     * @param baseReq 微信请求
     */
    @Override
    public void onReq(BaseReq baseReq) {
    }

    /**
     * 如果第三方向微信发送了sendReq的请求，那么onResp会被回调.
     *
     * @param baseResp 结果
     */
    @Override
    public void onResp(BaseResp baseResp) {
    }

}
