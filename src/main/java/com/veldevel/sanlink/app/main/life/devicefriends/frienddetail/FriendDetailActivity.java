/*
 * Shows one device friend's profile page (avatar, names, account and group) with buttons to chat,
 * send a friend request or change the friend's group. The activity only holds the views and the
 * friend id; FriendDetailPresenter fills them through the IDeviceDetailView getters and setters
 * and makes the network calls. Replies arrive as local broadcasts keyed by numeric action strings,
 * and the receiver passes them back to the presenter or turns them into toasts. The group picker
 * is a SelectPicPopupWindow over the presenter's group list, and the tapped row index goes back to
 * the presenter's modifyFriend.
 */
package com.veldevel.sanlink.app.main.life.devicefriends.frienddetail;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldevel.lib.view.CircleImageView;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseActivity;
import com.veldevel.sanlink.app.common.picture.detail.PictureDetailActivity;
import com.veldevel.sanlink.app.main.life.LifeUtil;
import com.veldevel.sanlink.app.main.life.adapter.VeldevelAdapter;
import com.veldevel.sanlink.app.main.message.chat.ChatActivity;
import com.veldevel.sanlink.entity.JniResponse;
import com.veldevel.sanlink.manager.ErrorMsgManager;
import com.veldevel.sanlink.util.CommonUtil;
import com.veldevel.sanlink.util.DataStatisticsUtil;

import java.util.List;

public class FriendDetailActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, IDeviceDetailView{
    /**
     * Created in initData; onDestroy checks it for null before closing it.
     */
    private FriendDetailPresenter mPresenter;
    /** 头像Id */
    private long logoId=0;
    private ImageButton leftBtn;
    /** 头像 */
    private CircleImageView headImage;
    /** E家友人昵称 */
    private TextView friendName;
    /** E家友人Qlink号 */
    private TextView qlinkName;
    /** 友人昵称 */
    private TextView nickName;
    /** 分组 */
    private TextView groupName;
    /** action bar 标题名称 */
    private TextView titleName;
    /** 机器人名称 */
    private TextView robotName;
    /** 修改分组 */
    private LinearLayout chooseGroup;
    /** 发送消息 */
    private Button sendMsgBtn;
    /** 添加好友 */
    private Button addFriendBtn;
    /** 好友分组弹框 */
    private SelectPicPopupWindow popWindows;
    /** 好友分组列表 */
    private List<FriendUser> mFriendList;
    /** 好友Id */
    private int friendUid=0;
    /**
     * Three independent checks on the action string, and a broadcast without a response extra is
     * ignored. A zero result means success; any other result is turned into text by
     * ErrorMsgManager and shown as a toast.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            JniResponse response = intent.getParcelableExtra("response");
            if (String.valueOf(34).equals(action) && response!=null) {
                // Both branches dismiss the loading dialog opened in initData, so it closes
                // whether the info reply succeeds or fails.
                if (response.getResult() == 0) {
                    dismissDialog();
                    // The response object is expected to hold a list of DevFriendInfo, which
                    // updateInfo casts and shows.
                    mPresenter.updateInfo(response);
                } else {
                    dismissDialog();
                    showToast(ErrorMsgManager.getString(FriendDetailActivity.this, response.getResult()));
                }
            }
            if(String.valueOf(5).equals(action) && response!=null){
                if(response.getResult()==0){
                    showToast(getString(R.string.friend_add_request_send));
                }else{
                    showToast(ErrorMsgManager.getString(FriendDetailActivity.this, response.getResult()));
                }
            }
            if (String.valueOf(33).equals(action) && response!=null){
                if(response.getResult()==0){
                    // Fetches the friend's info again with the uid stored by setFriendUid, so the
                    // shown fields can refresh.
                    mPresenter.getFriendInfo(friendUid);
                }else{
                    showToast(ErrorMsgManager.getString(FriendDetailActivity.this, response.getResult()));
                }
            }
        }
    };
    @Override
    protected void initView() {
        //默认隐藏软键盘
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setContentView(R.layout.activity_life_friend_detail);
        leftBtn = (ImageButton) findViewById(R.id.left_imbt);
        leftBtn.setImageResource(R.mipmap.actionbar_back);
        headImage = (CircleImageView) findViewById(R.id.contactLogo);
        friendName = (TextView)findViewById(R.id.name);
        qlinkName = (TextView)findViewById(R.id.qlink_number);
        nickName = (TextView)findViewById(R.id.markText);
        groupName = (TextView) findViewById(R.id.group_device_name);
        titleName = (TextView)findViewById(R.id.actionbar_title);
        robotName = (TextView) findViewById(R.id.tv_title_robot);
        chooseGroup = (LinearLayout)findViewById(R.id.choose_group);
        sendMsgBtn = (Button)findViewById(R.id.btnMSG);
        addFriendBtn = (Button)findViewById(R.id.btnAddFriend);
    }

    @Override
    protected void initListener() {
        leftBtn.setOnClickListener(this);
        sendMsgBtn.setOnClickListener(this);
        addFriendBtn.setOnClickListener(this);
        chooseGroup.setOnClickListener(this);
        headImage.setOnClickListener(this);
    }

    @Override
    protected void initReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        // These must be the same action strings that onReceive compares, or those replies never
        // reach the page.
        intentFilter.addAction(String.valueOf(34));
        intentFilter.addAction(String.valueOf(5));
        intentFilter.addAction(String.valueOf(33));
        // Registered with the local manager, so onDestroy unregisters it from the same manager.
        LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcastReceiver, intentFilter);
    }

    @Override
    protected void saveData(Bundle outState) {

    }

    @Override
    protected void initData(Bundle bundle) {
        titleName.setText(getString(R.string.person_info_detail));
        // Opened before the presenter starts its request; the action-34 branch of the receiver
        // dismisses it.
        showDialog();
        // The presenter's constructor already hands its group list to setFriendList, so
        // mFriendList is set from this point on.
        mPresenter = new FriendDetailPresenter(this,this);
        // doInit must run before setPhotoView, which needs the logo id and friend id that doInit
        // reads from the intent.
        mPresenter.doInit(getIntent());
        mPresenter.setPhotoView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_imbt:
                finish();
                break;
            case R.id.contactLogo:{
                // friendUid stays 0 if the intent had no extras.
                PictureDetailActivity.startActivity(this,friendUid);
                DataStatisticsUtil.writeFunctionToDB(16,4099,this);
            }break;
            case R.id.btnMSG:{//聊天
                ChatActivity.startActivity(this, friendUid, 1);
                DataStatisticsUtil.writeFunctionToDB(16,4102,this);
            }break;
            case R.id.btnAddFriend:{//添加好友
                mPresenter.addFriend();
                DataStatisticsUtil.writeFunctionToDB(16,4101,this);
            }break;
            case R.id.choose_group:
                // The picker only offers the three groups after admin, so a friend shown in the
                // admin group gets a tip instead of the popup.
                if(groupName.getText().toString().trim().equals(getString(R.string.permission_admin))){
                    showToast(getString(R.string.permission_invalid_tip));
                }else{
                    onGetGroups();
                    DataStatisticsUtil.writeFunctionToDB(16,4100,this);
                }
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only rows whose view id is 0 are acted on; the background alpha is reset and the popup
        // closed before the change is sent.
        if(view.getId()==0){
            LifeUtil.backgroundAlpha(this, 1f);
            if(popWindows!=null)
                popWindows.dismiss();
            // The position indexes mFriendList, which holds three groups. An out-of-range row is
            // dropped without a request, while row 1 becomes modifyFriend(1).
            if(mFriendList==null || mFriendList.size()<=position)
                return;
            mPresenter.modifyFriend(position);
        }
    }

    /**获取分组列表*/
    private void onGetGroups() {
        // A new popup is built on every tap, bound to the current mFriendList, with this activity
        // as its item listener.
        popWindows = new SelectPicPopupWindow(this, this, new VeldevelAdapter(this), mFriendList);
        popWindows.showAtLocation((View) findViewById(R.id.ll_all), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        // The constructor set the choose_device title; it is replaced here with the group title.
        TextView title = popWindows.getTitle();
        if (title!=null)
            title.setText(R.string.group_title);
    }

    @Override
    protected void onDestroy() {
        // After unregistering, no late reply can reach the presenter that is closed below.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver);
        // Uses the same key that setPhotoView put on the avatar view as its cache tag.
        CommonUtil.removeCache(FriendDetailActivity.class.getName());
        if(mPresenter!=null)
            mPresenter.close();
        super.onDestroy();
    }

    @Override
    public Button getBtnAddFriend() {
        return addFriendBtn;
    }

    @Override
    public Button getBtnMsg() {
        return sendMsgBtn;
    }

    @Override
    public TextView getFriendName() {
        return friendName;
    }

    @Override
    public TextView getQLinkName() {
        return qlinkName;
    }

    @Override
    public TextView getNickName() {
        return nickName;
    }

    @Override
    public TextView getGroupName() {
        return groupName;
    }

    @Override
    public ImageView getFriendLogo() {
        return headImage;
    }

    @Override
    public void setLogoId(long url) {
        this.logoId = url;
    }

    @Override
    public void setFriendUid(int friendid) {
        this.friendUid = friendid;
    }

    @Override
    public void setFriendList(List<FriendUser> list) {
        this.mFriendList = list;
    }

    @Override
    public TextView getHeaderName() {
        return robotName;
    }
}
