/*
 * Shows the material that can be pushed, one tab per business type, and sends the user on to push,
 * upload or the uploading list. The presenter built in initData fetches the type list and, when it
 * arrives, calls setTypeList and then doInit, which creates one PushFragment per type and ties the
 * tabs to the pager. Fragments report their selection through updatePushButton, which keeps the
 * checked list for the push click and has the presenter redraw the button. Switching tabs sets the
 * count to zero, picks businessType for the new tab and has that tab's presenter reset its list.
 */
package com.veldevel.sanlink.app.main.me.mps.businesslib.push;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.veldevel.lib.util.NetworkUtil;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseActivity;
import com.veldevel.sanlink.app.main.me.mps.adapter.PagerAdapter;
import com.veldevel.sanlink.app.main.me.mps.entity.Business;
import com.veldevel.sanlink.app.main.me.mps.main.MPSMainActivity;
import com.veldevel.sanlink.app.main.me.mps.MPSConstant;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"ConstantConditions", "unused"})
public class MPSPushActivity extends BaseActivity implements TabLayout.OnTabSelectedListener, View.OnClickListener, IMPSPushView, PushCallBack {
    private static final String TAG = "MPSPushActivity";
    // The bound fields are package-private so the binder in this package can assign them. They are
    // null before ButterKnife.bind runs in initView and again after unbind.
    @Bind(R.id.header_back_iv)
    ImageView mHeaderBackIv;
    @Bind(R.id.header_title_tv)
    TextView mHeaderTitleTv;
    @Bind(R.id.right_imbt)
    ImageButton mRightImbt;
    @Bind(R.id.header_layout)
    RelativeLayout mHeaderLayout;
    @Bind(R.id.my_vp)
    ViewPager mViewPager;
    @Bind(R.id.tv_material_push)
    TextView mTvMaterialPush;
    @Bind(R.id.tv_material_upload)
    TextView mTvMaterialUpload;
    @Bind(R.id.my_tab)
    TabLayout mTabLayout;
    private String[] mTitles;
    private Fragment[] mFragments;
    private MPSPushPresenter mPresenter;
    // Replaced as a whole by setTypeList; doInit reads it to size the fragment and title arrays.
    private ArrayList<Business> businessTypeList = new ArrayList<>();
    // Starts empty, so the push click refuses to go on until a fragment reports a selection.
    // updatePushButton replaces the reference rather than copying it.
    private List<Business> checkedList=new ArrayList<>();
    // Defaults to the type that tab 0 maps to in onTabSelected, and is sent as "type" with the
    // push through getType.
    private int businessType=MPSConstant.BUSINESS_TYPE_HORN;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_mpspush);
        ButterKnife.bind(this);
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setTitleText(getString(R.string.mps_chose_push_content));
        // The presenter's constructor already reads the push button and starts the type request,
        // so the views must be bound before this line.
        mPresenter=new MPSPushPresenter(this,this);
    }

    @Override
    protected void saveData(Bundle outState) {

    }

    @Override
    protected void initReceiver() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Nulls the bound fields; no view getter here may be used after this.
        ButterKnife.unbind(this);
    }

    @Override
    public void updatePushButton(int size, List<Business> checkedList) {
        // The current fragment calls this each time its selection changes. With two items checked,
        // the button label ends in "(2)".
        mPresenter.updatePushButton(size);
        this.checkedList=checkedList;
    }


    @OnClick({R.id.right_imbt, R.id.tv_material_push, R.id.tv_material_upload})
    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.right_imbt:
                mPresenter.rightBtnClick("MPSPushActivity");
                break;
            case R.id.tv_material_push:
                // An empty selection stops here with a prompt, which also keeps the presenter from
                // building an id string from no items.
                if (checkedList.size()==0){
                    showMsg(getString(R.string.mps_chose_material));
                    return;
                }
                // Checking here lets the user get a message without leaving the screen; the
                // presenter checks the network again on its own.
                if (NetworkUtil.isConnected(this)){
                    mPresenter.pushBtnClick(checkedList);
                }else{
                    showMsg(getString(R.string.network_error));
                    return;
                }
                break;
            case R.id.tv_material_upload:
                if (NetworkUtil.isConnected(this)){
                    mPresenter.uploadBtnClick();
                }else{
                    showMsg(getString(R.string.network_error));
                    return;

                }
                break;
        }
    }
    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }
    @Override
    public TextView getPushBtnTv() {
        return mTvMaterialPush;
    }

    @Override
    public int getType(){
        return businessType;
    }
    @Override
    public void setTypeList(ArrayList<Business> typeList){
        businessTypeList=typeList;
    }

    @Override
    public ArrayList<Business> getTypeList() {
        return businessTypeList;
    }


    @Override
    public void doInit() {
        if (getIntent() != null) {
            ArrayList<Business> typeList = getTypeList();
            // With three types, three fragments are built, each getting its type code under
            // "business_type", and the tab titles come from each type's name. If the list is null
            // or empty, the arrays are not created here.
            if (typeList != null && typeList.size() > 0) {
                int size = typeList.size();
                mFragments = new Fragment[size];
                mTitles = new String[size];
                for (int i = 0; i < size; i++) {
                    mFragments[i] = new PushFragment();
                    Bundle bundle = new Bundle();
                    bundle.putInt("business_type", typeList.get(i).getType());
                    mFragments[i].setArguments(bundle);
                    mTitles[i] = typeList.get(i).getName();
                }
            }
        }
        // Setting the adapter first lets setupWithViewPager build the tabs from its pages and
        // titles; the selection listener is added after that.
        mViewPager.setAdapter(new PagerAdapter(getSupportFragmentManager(), mFragments, mTitles));
        mTabLayout.setupWithViewPager(mViewPager);
        mTabLayout.addOnTabSelectedListener(this);

    }


    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // A tab switch resets the count shown on the push button.
        mPresenter.updatePushButton(0);
        PushFragment fragment = (PushFragment) mFragments[tab.getPosition()];
        // The type is picked by tab position alone: position 2 gives BUSINESS_TYPE_VIDEO whatever
        // code that tab's fragment was built with. A position above 4 keeps the previous value.
        switch (tab.getPosition()) {
            case 0:
                businessType = MPSConstant.BUSINESS_TYPE_HORN;
                break;
            case 1:
                businessType = MPSConstant.BUSINESS_TYPE_MUSIC;
                break;
            case 2:
                businessType = MPSConstant.BUSINESS_TYPE_VIDEO;
                break;
            case 3:
                businessType = MPSConstant.BUSINESS_TYPE_DANCE;
                break;
            case 4:
                businessType = MPSConstant.BUSINESS_TYPE_PICTURE;
                break;
        }
        // The selected tab's fragment reloads for the new type through its own presenter.
        fragment.getPresenter().resetList(businessType);
    }
    @Override
    public void onBack(View view) {
        super.onBack(view);
        finishActivity();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens MPSMainActivity through finishActivity instead of only closing this screen.
        // The method returns false for every key and never calls the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishActivity();
        }
        return false;
    }
    private void finishActivity() {
        // Used by both the header back action and the back key: it starts MPSMainActivity, then
        // finishes this activity.
        Intent intent=new Intent(this,MPSMainActivity.class);
        startActivity(intent);
        finish();
    }

}
