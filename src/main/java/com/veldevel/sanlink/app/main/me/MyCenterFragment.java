/*
 * Shows the personal-center screen: a header with avatar, nickname and account, entry rows for
 * robots and QR code, and a menu list. The fragment implements IMyCenterView and hands most work
 * to a MyCenterPresenter created in initData, which receives this fragment as its view. Data
 * reloads when the fragment resumes, when it becomes visible again, or when the local relogin
 * broadcast arrives. Each tap is recorded through DataStatisticsUtil before the matching presenter
 * action runs. Permission results are passed straight on to the presenter.
 */
package com.veldevel.sanlink.app.main.me;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldevel.lib.view.CircleImageView;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseFragment;
import com.veldevel.sanlink.entity.MenuItem;
import com.veldevel.sanlink.entity.UserInfo;
import com.veldevel.sanlink.util.DataStatisticsUtil;
import com.veldevel.sanlink.util.LogUtils;
import com.veldevel.sanlink.util.PermissionRequestUtil;
import com.veldevel.sanlink.entity.DACode;

import java.util.ArrayList;

public class MyCenterFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, IMyCenterView {
    private TextView mTitleView, mAccount;
    TextView mRobotTv;
    private RelativeLayout mTopContentLayout, mMyRobotRL, mMyQRCodeRL;
    private CircleImageView mPhotoImage;
    private TextView mNickName;
    private ListView mMenuGrid;
    // 底部列表菜单参数
    private ArrayList<MenuItem> mMenuList;
    private MyCenterMenuAdapter mMenuAdapter;
    private MyCenterPresenter mCenterPresenter;
    private UserInfo mUserInfo;

    /** 接收重新登录广播，刷新数据 */
    private BroadcastReceiver mMeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.veldevel.relogin_update".equals(action)) {
                if (mCenterPresenter != null) {
                    mCenterPresenter.reloadData();
                }
            }
        }
    };

    @Override
    public void show(String msg) {
        showMsg(msg);
    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_mycenter, container, false);
        mMenuGrid = (ListView) view.findViewById(R.id.menu_gridview);
        mPhotoImage = (CircleImageView) view.findViewById(R.id.photo_id);
        mTopContentLayout = (RelativeLayout) view.findViewById(R.id.top_content_layout);
        mNickName = (TextView) view.findViewById(R.id.nickname_id);
        mTitleView = (TextView) view.findViewById(R.id.header_title_tv);
        mAccount = (TextView) view.findViewById(R.id.account_title_tv);
        mMyQRCodeRL = (RelativeLayout) view.findViewById(R.id.my_qrcode_rl);
        mMyRobotRL = (RelativeLayout) view.findViewById(R.id.my_robot_rl);
        mRobotTv = (TextView)view.findViewById(R.id.my_robot_tv);
        return view;
    }

    @Override
    protected void initListener() {
        mMenuGrid.setOnItemClickListener(this);
        mPhotoImage.setOnClickListener(this);
        mTopContentLayout.setOnClickListener(this);
        mMyRobotRL.setOnClickListener(this);
        mMyQRCodeRL.setOnClickListener(this);
    }

    @Override
    protected void initReceiver() {
        /** 接收重新登录广播 */
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.veldevel.relogin_update");
        // A local broadcast reaches only receivers inside this app process; the action added here
        // must match the string checked in onReceive.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mMeReceiver, filter);
    }

    @Override
    public void setMenuList(ArrayList<MenuItem> list) {
        // Clears and refills the same list object rather than replacing it, because the adapter
        // keeps the reference it got in initData. A null list leaves the menu empty. This must not
        // run before initData, since mMenuList is still null until then.
        mMenuList.clear();
        if (list != null) {
            mMenuList.addAll(list);
        }
        mMenuAdapter.notifyDataSetChanged();
    }

    @Override
    protected void initData() {
        mTitleView.setText(getResources().getString(R.string.mycenter));
        mMenuList = new ArrayList<MenuItem>();
        mMenuAdapter = new MyCenterMenuAdapter(mMenuList, getActivity().getApplicationContext());
        mMenuGrid.setAdapter(mMenuAdapter);
        // onResume, onHiddenChanged and the click handlers use the presenter without a null check,
        // so they rely on initData having run first.
        mCenterPresenter = new MyCenterPresenter(getContext(), this);
        mCenterPresenter.doInit();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so changes made elsewhere appear when the screen comes back.
        mCenterPresenter.reloadData();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        LogUtils.e(null, hidden ? "不可见" : "可见");
        // Becoming visible reloads the data; becoming hidden only requests a garbage collection.
        if (!hidden) {
            mCenterPresenter.reloadData();
        } else {
            System.gc();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position is the row shown; the presenter finds its entry in the full menu.
        mCenterPresenter.clickmenuItem(position);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The avatar and the whole header area share one action: a profile statistics record,
            // then opening the user's info.
            case R.id.photo_id:
            case R.id.top_content_layout:
                DataStatisticsUtil.writeFunctionToDB(DACode.Me.ME, DACode.Me.FUNCTION_PROFILE, getContext());
                mCenterPresenter.goMyInfo();
                break;
            case R.id.my_robot_rl:
                DataStatisticsUtil.writeFunctionToDB(DACode.Me.ME, DACode.Me.FUNCTION_MY_ROBOT, getContext());
                mCenterPresenter.openRobots();

                break;
            case R.id.my_qrcode_rl:
                DataStatisticsUtil.writeFunctionToDB(DACode.Me.ME, DACode.Me.FUNCTION_MY_QRCODE, getContext());
                mCenterPresenter.openQRCode();
                break;

            default:
                break;
        }
    }

    @Override
    public void setUserInfo(UserInfo userInfo) {
        mUserInfo = userInfo;
        // mUserInfo is overwritten even with null; getUserInfo then returns null and nothing on
        // screen changes.
        if (mUserInfo == null) {
            return;
        }
        // The avatar loads only when judgePermissionOver23 returns true for both storage
        // permissions. The request code links a later onRequestPermissionsResult to this screen.
        // The nickname is set either way.
        if (PermissionRequestUtil.judgePermissionOver23(getContext(), new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"}, MyCenterPresenter.CODE_MYCENTER_PERMISSION)) {
            mCenterPresenter.loadUserPhoto(mUserInfo.getUid(), mUserInfo.getAvatarId());
        }
        mCenterPresenter.setUserNickName();
    }

    @Override
    protected void readData(Bundle savedInstanceState) {

    }

    @Override
    protected void saveData(Bundle outState) {

    }

    @Override
    public CircleImageView getPhotoView() {
        return mPhotoImage;
    }

    @Override
    public UserInfo getUserInfo() {
        return mUserInfo;
    }

    @Override
    public TextView getNickNameTv() {
        return mNickName;
    }

    @Override
    public TextView getAccountTv() {
        return mAccount;
    }

    @Override
    public void showDialog() {
        // The super qualifier is required, because an unqualified showDialog() would recurse into
        // this override.
        super.showDialog();
    }

    @Override
    public void hideDialog() {
        // Maps the view contract's hideDialog onto BaseFragment's dismissDialog.
        super.dismissDialog();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded without filtering by request code, so the presenter sees every result
        // delivered to this fragment.
        mCenterPresenter.solvePermissionRequest(requestCode, grantResults);

    }

    @Override
    public void onDestroy() {
        /** 解注册本地广播 */
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mMeReceiver);
        super.onDestroy();
    }


}
