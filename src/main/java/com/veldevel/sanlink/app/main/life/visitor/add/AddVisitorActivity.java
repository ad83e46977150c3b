/*
 * Runs the visitor form: a photo, alias, phone and remark fields, plus a list of editable voice
 * rows, with AddVisitorPresenter doing the work. The activity implements IAddVisitorView, so the
 * presenter reads input through the getters and pushes rows back through setAdapter. Which
 * presenter action the save button fires depends on the static fields set before launch. A local
 * broadcast for the single-feature action makes the presenter reload. onSuccess broadcasts the
 * general feature action and then finishes.
 */
package com.veldevel.sanlink.app.main.life.visitor.add;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldevel.lib.util.AndroidUtil;
import com.veldevel.lib.view.CircleImageView;
import com.veldevel.lib.view.NoScrollListView;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseActivity;
import com.veldevel.sanlink.app.common.picture.detail.PictureDetailActivity;
import com.veldevel.sanlink.app.main.me.myinfo.choosephoto.PhotoChooseActivity;
import com.veldevel.sanlink.app.main.life.visitor.VisitorInfo;
import com.veldevel.sanlink.app.main.life.visitor.feature.FeatureActivity;
import com.veldevel.sanlink.app.main.life.visitor.feature.FeatureInfo;
import com.veldevel.sanlink.manager.BroadcastManager;
import com.veldevel.sanlink.manager.NewBitmapManager;
import com.veldevel.sanlink.util.CommonUtil;
import com.veldevel.sanlink.view.LengthLimitTextWatcher;

import java.util.List;

/**
 * 访客添加  点名
 */
public class AddVisitorActivity extends BaseActivity implements View.OnClickListener, IAddVisitorView {
    /**
     * 用户信息
     */
    public static VisitorInfo visitorInfo;
    /**
     * visitorInfo and visitorInfoList are static because startActivity passes no extras. They must
     * be set before launch, and they decide the mode: a list means save, a visitor means edit,
     * neither means add. Both are cleared in onDestroy when the screen finishes.
     */
    public static List<VisitorInfo> visitorInfoList;

    /***
     * 发送信息
     */
    private Button saveBtn;
    private RelativeLayout edit_photo_layout;
    private CircleImageView logoIv;
    private EditText user_alias, remark_text, myinfo_phone_text;
    private TextView myinfoId;
    /**
     * Holds the voice input rows; it gets its adapter lazily in setAdapter, not in initView.
     */
    private NoScrollListView inputListview;

    /**
     * Adapter
     */
    private InputAdapter mAdapter;
    /**
     * 界面管理对象
     */
    private AddVisitorPresenter mPresenter;

    /**
     * The intent carries no extras, so callers must set the static fields before calling this.
     */
    public static void startActivity(Context context) {
        Intent intent = new Intent(context, AddVisitorActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void initView() {
        // The layout must be set before any findViewById call below, or every lookup would return
        // null.
        setContentView(R.layout.activity_add_visitor);
        saveBtn = (Button) findViewById(R.id.add_button);
        edit_photo_layout = (RelativeLayout) findViewById(R.id.edit_photo_layout);
        logoIv = (CircleImageView) findViewById(R.id.photo_id);
        user_alias = (EditText) findViewById(R.id.user_alias);
        myinfo_phone_text = (EditText) findViewById(R.id.myinfo_phone_text);
        myinfoId = (TextView) findViewById(R.id.myinfo_id_text);
        remark_text = (EditText) findViewById(R.id.remark_text);
        inputListview = (NoScrollListView) findViewById(R.id.inputListview);

        // Attaches LengthLimitTextWatcher with a limit of 40 to the remark and 10 to the alias.
        remark_text.addTextChangedListener(new LengthLimitTextWatcher(remark_text, 40));
        user_alias.addTextChangedListener(new LengthLimitTextWatcher(user_alias, 10));
    }

    @Override
    protected void initListener() {
        // All three views share this activity's onClick, which switches on the view id.
        edit_photo_layout.setOnClickListener(this);
        saveBtn.setOnClickListener(this);
        logoIv.setOnClickListener(this);
    }

    @Override
    protected void initReceiver() {
        // mFriendReceiver is built by its field initializer when the activity is constructed, so
        // it already exists when this registers it; onDestroy unregisters the same instance.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.veldevel.company.feature.single");
        LocalBroadcastManager.getInstance(this).registerReceiver(mFriendReceiver, intentFilter);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setTitleText(R.string.visitor_info);

        // The presenter must exist before the branch below, because initViewData calls
        // mPresenter.initInput.
        mPresenter = new AddVisitorPresenter(this, this);
        /**
         * 处理重新编辑或点击添加访客按钮
         */
        if (visitorInfo != null) {
            setTitleText(R.string.visitor_info);
            initViewData();
        } else if (visitorInfoList != null) {
            // In list mode only the first visitor's photo is shown; a null URL is replaced by ""
            // and bg_member_add is passed as the placeholder.
            String photoUrl = visitorInfoList.get(0).getOssUrl();
            if (photoUrl == null) {
                photoUrl = "";
            }
            NewBitmapManager.loadBitmap(this, photoUrl, R.mipmap.bg_member_add, 0, logoIv);

        }

    }

    @Override
    protected void saveData(Bundle outState) {

    }

    /**
     * 访客列表界面中点击进行特征值录入
     */
    @Override
    public void onResume() {
        super.onResume();

        // Loads the list photo again on each resume, for example when returning from another
        // screen; the size check keeps get(0) off an empty list here.
        if (visitorInfoList != null && visitorInfoList.size() > 0) {
            String photoUrl = visitorInfoList.get(0).getOssUrl();

            if (photoUrl == null) {
                photoUrl = "";
            }

            NewBitmapManager.loadBitmap(this, photoUrl, R.mipmap.bg_member_add, 0, logoIv);

        }
    }

    /**
     * 更新访客数据
     */
    @Override
    public void initViewData() {
        // A photo URL that is null is turned into "" before it reaches the loader.
        String url = visitorInfo.getOssUrl() == null ? "" : visitorInfo.getOssUrl();
        // If the visitor has feature entries, the newest one (the last in the list) supplies the
        // photo. For example, with three features, index 2 is used; with none, the visitor's own
        // URL is used.
        if (visitorInfo.getFeatureInfoList() != null && visitorInfo.getFeatureInfoList().size() > 0) {

            List<FeatureInfo> featureInfoList = visitorInfo.getFeatureInfoList();
            NewBitmapManager.loadBitmap(this, featureInfoList.get(featureInfoList.size() - 1).getOss_url(),
                    R.mipmap.bg_member_add, 0, logoIv);
        } else {
            NewBitmapManager.loadBitmap(this, url, R.mipmap.bg_member_add, 0, logoIv);

        }

        // String.valueOf lets whatever getFaceId returns be shown as text.
        myinfoId.setText(String.valueOf(visitorInfo.getFaceId()));
        setAlias(visitorInfo.getVisitorName());
        setTel(visitorInfo.getPhone());
        setRemarks(visitorInfo.getRemark());
        // The presenter turns the stored robot voice into input rows and is expected to hand them
        // back through setAdapter.
        mPresenter.initInput(visitorInfo.getRobotVoice());
    }

    /**
     * View按钮的监听点击
     *
     * @param view 当前点击的View
     */
    @Override
    public void onClick(View view) {
        // One listener serves this layout's views, anything given this activity through
        // getClickListener, and the row icons that InputAdapter wires to it.
        switch (view.getId()) {
            case R.id.add_button:
                // The list is checked first, so it wins even when visitorInfo is also set. Only
                // with both fields null does the button add a new visitor.
                if (visitorInfoList != null) {
                    mPresenter.saveVisitor();
                } else if (visitorInfo == null) {
                    mPresenter.addVisitor();
                } else {
                    mPresenter.updateVisitor();
                }
                break;
            case R.id.edit_photo_layout:
                // Only edit mode (a visitor and no list) opens FeatureActivity; the other modes
                // show the photo popup.
                if (visitorInfoList != null) {
                    mPresenter.showPopWindow(view);//特征值转换对话框
                } else {
                    if (visitorInfo != null) {
                        FeatureActivity.startActivity(this);
                    } else {
                        mPresenter.showPopWindow(view);//特征值转换对话框
                    }
                }
                break;
            // The ids take_photo, open_album and cancel are not looked up in initView; they arrive
            // here from views that were given this listener.
            case R.id.take_photo:
                mPresenter.takePhoto();
                break;
            case R.id.open_album:
                mPresenter.openAlbum();
                break;
            case R.id.cancel:
                mPresenter.cancelEditPhoto();
                break;
            case R.id.item_avatar_iv:
                Object o = view.getTag();
                // InputAdapter tags each row icon with its current position as an Integer.
                if (o instanceof Integer) {
                    int position = (int) o;

                    InputItem item = getAdapter().getItem(position);
                    // Because && binds tighter than ||, a row is deleted if it is not the last of
                    // several rows, or if the list is full at 5. Otherwise the last row adds, but
                    // only while there are fewer than 5. With 3 rows, positions 0 and 1 delete and
                    // position 2 adds. This matches the icon InputAdapter draws.
                    if ((position < getAdapter().getCount() - 1) && getAdapter().getCount() > 1
                            || getAdapter().getCount() == 5) {
                        mPresenter.deleteInput(item);
                    } else if (getAdapter().getCount() < 5) {
                        mPresenter.addInput(item);
                    }
                }
                break;
            case R.id.photo_id:
                // Later sources override earlier ones: the presenter's file path, then the
                // visitor's URL, then the first list entry's URL. An empty result shows the popup
                // instead of the large image.
                String filePath = mPresenter.getFilePath();

                if (visitorInfo != null) {
                    filePath = visitorInfo.getOssUrl();
                }

                if ((visitorInfoList != null && visitorInfoList.size() > 0)) {
                    filePath = visitorInfoList.get(0).getOssUrl();
                }

                if (!(TextUtils.isEmpty(filePath))) {
                    PictureDetailActivity.startActivity(this, filePath);//查看大图
                } else {
                    mPresenter.showPopWindow(view);//特征值转换对话框
                }
            default:
                break;
        }
    }

    /**
     * 获取用户输入的信息
     */
    @Override
    public String getAlias() {
        // All three getters return trimmed text, so text of only spaces reads as empty.
        return user_alias.getText().toString().trim();
    }

    @Override
    public String getTel() {
        return myinfo_phone_text.getText().toString().trim();
    }

    @Override
    public String getReremarks() {
        return this.remark_text.getText().toString().trim();
    }

    /**
     * 处理用户信息
     *
     * @param reremarks 备注信息
     */
    @Override
    public void setRemarks(String reremarks) {
        remark_text.setText(reremarks);
        // Moves the cursor to the end of the text just set, so the user types after the existing
        // value.
        remark_text.setSelection(remark_text.getText().toString().length());
    }


    @Override
    public void setAlias(String alias) {
        user_alias.setText(alias);
        user_alias.setSelection(user_alias.getText().length());
    }


    @Override
    public void setTel(String tel) {
        myinfo_phone_text.setText(tel);
        myinfo_phone_text.setSelection(myinfo_phone_text.getText().length());
    }

    /**
     * 显示加载框
     */
    @Override
    public void showLoadding() {
        // The loading dialog is shown and dismissed through BaseActivity's showDialog and
        // dismissDialog.
        showDialog();
    }

    @Override
    public void hideLoadding() {
        dismissDialog();
    }


    @Override
    public CircleImageView getLogoIv() {
        return logoIv;
    }

    /**
     * 获取输入的值
     */
    @Override
    public InputAdapter getAdapter() {
        return mAdapter;
    }

    /**
     * 设置输入数据
     */
    @Override
    public void setAdapter(List<InputItem> inputItems) {
        // The adapter is built once; its click listener is set before it is attached, because each
        // row reads that listener when the row is first created. Later calls only replace the
        // data.
        if (mAdapter == null) {
            mAdapter = new InputAdapter(this);
            mAdapter.setOnClickListener(this);
            inputListview.setAdapter(mAdapter);
        }
        mAdapter.setData(inputItems);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mFriendReceiver);
        // The static fields outlive the activity, so they are cleared here so the next launch does
        // not reuse this visitor; a screen recreated after a turn keeps them.
        if (isFinishing()) {
            // Clearing both fields also resets the mode, so the next plain startActivity opens in
            // add mode.
            visitorInfo = null;
            visitorInfoList = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Gallery results are forwarded only on RESULT_OK, while camera results are forwarded
        // whatever the resultCode, and the presenter receives that code.
        if (requestCode == PhotoChooseActivity.REQUEST_PHOTO_CHOOSE && resultCode == RESULT_OK) {
            mPresenter.onActivityResultGallary(data);
        } else if (requestCode == AndroidUtil.REQUEST_CAMERA) {
            mPresenter.onActivityResultCamera(resultCode, data);
        } else if (requestCode == 306 && resultCode == RESULT_OK) {
            // For request code 306, the cache entry keyed by this class name is removed before the
            // data goes to onActivityResultCrop.
            CommonUtil.removeCache(AddVisitorActivity.class.getName());
            mPresenter.onActivityResultCrop(data);
        }
    }

    @Override
    public void onSuccess() {
        super.onSuccess();
        // The broadcast is sent before finish, so receivers registered for that action are
        // notified while this screen closes.
        BroadcastManager.sendAction(this, "com.veldevel.company.feature");
        finish();
    }

    @Override
    public View.OnClickListener getClickListener() {
        return this;
    }

    private BroadcastReceiver mFriendReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only the single-feature action is registered, and it makes the presenter reload its
            // data.
            if ("com.veldevel.company.feature.single".equals(action)) {
                mPresenter.loadInfo();
            }
        }
    };
}
