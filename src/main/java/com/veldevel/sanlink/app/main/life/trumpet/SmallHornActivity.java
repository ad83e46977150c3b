/*
 * Hosts the horn library page and the today-task page in one container and switches between them
 * with two segmented header buttons. The robot name and device info come from the launch intent.
 * The device info goes to the horn fragment, to the header popup and out through getDeviceInfo.
 * Fragments are looked up by their class-name tag first, so after recreation the instances the
 * fragment manager restored are reused rather than duplicated. The back button finishes the
 * activity, and the add button opens the popup below the header.
 */
package com.veldevel.sanlink.app.main.life.trumpet;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldevel.lib.util.ScreenUtil;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseActivity;
import com.veldevel.sanlink.app.main.life.trumpet.view.HornPopWindow;
import com.veldevel.sanlink.entity.UserInfo;

/**
 * 小喇叭
 */

public class SmallHornActivity extends BaseActivity implements View.OnClickListener, TaskLibraryFragment.FragmentCallBack {
    private Context mContext;
    private ImageButton imgLeft, imgRight;
    private Button btnLeft, btnRight;
    private TextView robotName;
    private RelativeLayout headerLayout, frameLayout;
    private UserInfo mDeviceInfo;
    private HornPopWindow hornPopWindow;

    /**
     * The page currently shown. showFragment compares against it to skip switches to the same page
     * and to know what to hide.
     */
    private Fragment mContentFragment;
    /**
     * Index 0 holds the horn library page and index 1 the task page; switchPage chooses by which
     * button was pressed.
     */
    private Fragment[] mFragment = new Fragment[2];

    private ImageView imgNull;
    private TextView tvNull;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_small_horn);
        imgLeft = (ImageButton) findViewById(R.id.left_imbt);
        imgRight = (ImageButton) findViewById(R.id.right_imbt);
        btnLeft = (Button) findViewById(R.id.action_btn_left);
        btnRight = (Button) findViewById(R.id.action_btn_right);
        robotName = (TextView) findViewById(R.id.tv_title_robot);
        headerLayout = (RelativeLayout) findViewById(R.id.actionbar);
        imgNull = (ImageView) findViewById(R.id.no_image);
        tvNull = (TextView) findViewById(R.id.text_null);

        //设置图片
        imgLeft.setImageResource(R.mipmap.actionbar_back);
        imgRight.setImageResource(R.mipmap.icon_add_white);
        btnLeft.setText(getString(R.string.horn_library));
        btnRight.setText(getString(R.string.today_task));

        // The activity itself, used for drawables, colors and the status bar height.
        mContext = this;

    }

    @Override
    protected void initListener() {
        imgLeft.setOnClickListener(this);
        imgRight.setOnClickListener(this);
        btnLeft.setOnClickListener(this);
        btnRight.setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Both extras are optional. Without them the title is left unchanged and mDeviceInfo stays
        // null, and that null is what the fragments and popup then receive.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String name = bundle.getString("robot_name");
            robotName.setText(name);
            Parcelable parcelable = bundle.getParcelable("deviceinfo");
            // The instanceof check also rejects a Parcelable of another type stored under the same
            // key.
            if (parcelable != null && parcelable instanceof UserInfo) {
                mDeviceInfo = (UserInfo) parcelable;
            }
        }
        // The tags are the class names that showFragment used when adding the fragments, so a
        // recreated activity finds the restored instances here.
        Fragment horn = getSupportFragmentManager().findFragmentByTag(HornLibraryFragment.class.getName());
        Fragment task = getSupportFragmentManager().findFragmentByTag(TaskLibraryFragment.class.getName());
        mFragment[0] = horn != null ? horn : new HornLibraryFragment();
        mFragment[1] = task != null ? task : new TaskLibraryFragment();
        // A restored task fragment is hidden explicitly because mContentFragment starts null, so
        // showFragment would never hide it and both pages would be visible.
        if (task != null) {
            getSupportFragmentManager().beginTransaction().hide(task).commit();
        }
        ((HornLibraryFragment) mFragment[0]).setUserInfo(getDeviceInfo());
        ((TaskLibraryFragment) mFragment[1]).setCallBack(this);
        //pop的逻辑
        hornPopWindow = new HornPopWindow(this);
        hornPopWindow.setDevice(mDeviceInfo);
        // The horn library page is always selected first.
        switchPage(btnLeft);
    }


    @Override
    protected void initReceiver() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_imbt:
                finish();
                break;
            case R.id.right_imbt:
                // The vertical offset is the header height plus the status bar height, which
                // places the popup just under the action bar.
                hornPopWindow.showPop(mBaseView, headerLayout.getHeight() + ScreenUtil.getStatusHeight(mContext));
                break;
            case R.id.action_btn_left:
                switchPage(v);
                break;

            case R.id.action_btn_right:
                switchPage(v);
                break;
            default:
                break;
        }
    }

    public void switchPage(View v) {
        // Each array holds four x/y radius pairs in the order top-left, top-right, bottom-right,
        // bottom-left. So left rounds only its left corners and right only its right corners, each
        // by 3 dp converted to pixels.
        int radius = ScreenUtil.dip2px(3);
        float left[] = {radius, radius, 0, 0, 0, 0, radius, radius};
        float right[] = {0, 0, radius, radius, radius, radius, 0, 0};
        // The pressed button gets the white filled shape with toolbar text color, and the other
        // gets the outlined blue shape with white text. Any other view id changes nothing.
        if (v.getId() == R.id.action_btn_left) {
            btnLeft.setBackground(ContextCompat.getDrawable(mContext, R.drawable.button_shape_fill_white));
            ((GradientDrawable) btnLeft.getBackground()).setCornerRadii(left);
            btnLeft.setTextColor(ContextCompat.getColor(mContext, R.color.toolbar_text_color));

            showFragment(mFragment[0]);

            btnRight.setBackground(ContextCompat.getDrawable(mContext, R.drawable.button_shape_stroke_white_fill_blue));
            ((GradientDrawable) btnRight.getBackground()).setCornerRadii(right);
            btnRight.setTextColor(ContextCompat.getColor(mContext, R.color.white));
        } else if (v.getId() == R.id.action_btn_right) {
            btnRight.setBackground(ContextCompat.getDrawable(mContext, R.drawable.button_shape_fill_white));
            ((GradientDrawable) btnRight.getBackground()).setCornerRadii(right);
            btnRight.setTextColor(ContextCompat.getColor(mContext, R.color.toolbar_text_color));

            showFragment(mFragment[1]);

            btnLeft.setBackground(ContextCompat.getDrawable(mContext, R.drawable.button_shape_stroke_white_fill_blue));
            ((GradientDrawable) btnLeft.getBackground()).setCornerRadii(left);
            btnLeft.setTextColor(ContextCompat.getColor(mContext, R.color.white));
        }
    }

    /**
     * 显示fragment
     *
     * @param fragment Fragment
     */
    private void showFragment(Fragment fragment) {
        if (fragment == null)
            return;
        FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction();
        // Choosing the page already shown starts no transaction.
        if (fragment != mContentFragment) {
            if (mContentFragment != null && mContentFragment.isAdded()) {
                transaction.hide(mContentFragment);
            }
            mContentFragment = fragment;
            // A fragment is added only once, tagged with its class name, which initData relies on
            // after recreation; later switches only hide and show.
            if (!mContentFragment.isAdded()) {
                transaction.add(R.id.fragment_layout,
                        mContentFragment, mContentFragment.getClass().getName());
            }
            transaction.show(fragment).commit();
        }
    }

    @Override
    protected void saveData(Bundle outState) {

    }

    @Override
    public UserInfo getDeviceInfo() {
        return mDeviceInfo;
    }

    @Override
    protected void onDestroy() {
        // The fragment manager destroys the fragments.
        super.onDestroy();
    }
}
