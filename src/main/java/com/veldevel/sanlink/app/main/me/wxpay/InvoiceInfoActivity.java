/*
 * Screen where the user enters a company's invoice details and attaches two images, one for the
 * licence slot and one for the tax slot. The activity owns every view. InvoiceInfoPresenter reads
 * the six text fields and fills the two image views through the InvoiceInfoView getters. Tapping
 * an image first tells the presenter which slot is being filled, then opens a bottom popup
 * offering album, camera or cancel. The picker's result comes back through onActivityResult to the
 * presenter. A layout listener on the root container hides the add button while the soft keyboard
 * shrinks the layout and shows it again afterwards.
 */
package com.veldevel.sanlink.app.main.me.wxpay;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.veldevel.lib.util.ScreenUtil;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseActivity;
import com.veldevel.lib.util.AndroidUtil;
import com.veldevel.sanlink.app.main.me.myinfo.choosephoto.PhotoChooseActivity;

/**
 * 发票信息
 */
public class InvoiceInfoActivity extends BaseActivity implements View.OnClickListener, View.OnLayoutChangeListener, InvoiceInfoView {
    /**
     * Built once in initView and reused for both image slots; showPop dims the window and
     * dismissPop closes it, and the dismiss listener undoes the dimming.
     */
    private PopupWindow mVideoPop;
    /**
     * Popup rows by index: 0 opens the album, 1 takes a photo, 2 cancels; all three share onClick
     * and are told apart by view id.
     */
    private TextView[] mVideoViews;

    private TextView statusText, leftStart, rightEnd;
    private LinearLayout rootViewLL;
    private Button addBtn;
    private ImageView lisenceIv, taxIv;
    private EditText companyName, companyTaxNo, companyAddress, companyPhone, companyBankName, companyBankNo;

    private InvoiceInfoPresenter mPresenter;

    private int screenHeight = 0;//屏幕高度
    /**
     * Derived in initView as a third of the screen height, e.g. 1920 px gives 640, so only a
     * bottom shift above 640 px counts as the keyboard opening or closing.
     */
    private int keyHeight = 0; //软件盘弹起后所占高度阀值

    /**
     * Launches this screen with no extras; the form always starts empty.
     */
    public static void startActivity(Context mContext) {
        Intent intent = new Intent(mContext, InvoiceInfoActivity.class);
        mContext.startActivity(intent);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_invoice_info);

        addBtn = (Button) findViewById(R.id.addBtn);
        companyName = (EditText) findViewById(R.id.companyNameET);
        companyTaxNo = (EditText) findViewById(R.id.companyTaxNoET);
        companyAddress = (EditText) findViewById(R.id.companyAddressET);
        companyPhone = (EditText) findViewById(R.id.companyPhoneET);
        companyBankName = (EditText) findViewById(R.id.companyBankNameET);
        companyBankNo = (EditText) findViewById(R.id.companyBankNoET);

        statusText = (TextView) findViewById(R.id.statusText);
        leftStart = (TextView) findViewById(R.id.leftStart);
        rightEnd = (TextView) findViewById(R.id.rightEnd);

        lisenceIv = (ImageView) findViewById(R.id.lisenceIv);
        taxIv = (ImageView) findViewById(R.id.taxIv);

        rootViewLL = (LinearLayout) findViewById(R.id.root_view_container);
        screenHeight = this.getWindowManager().getDefaultDisplay().getHeight(); //获取屏幕高度
        // A third of the height separates a keyboard from small layout changes such as an error
        // line appearing.
        keyHeight = screenHeight / 3;//阀值设置为屏幕高度的1/3
        View view = LayoutInflater.from(this).inflate(R.layout.pop_video, null);
        mVideoViews = new TextView[3];
        mVideoViews[0] = (TextView) view.findViewById(R.id.pop_video_tv);
        mVideoViews[1] = (TextView) view.findViewById(R.id.pop_video_audio_tv);
        mVideoViews[2] = (TextView) view.findViewById(R.id.pop_video_cancel_tv);
        // Only the first two rows are retitled; the cancel row keeps the text from its layout.
        mVideoViews[0].setText(R.string.local_photo);
        mVideoViews[1].setText(R.string.take_photo);
        // Full width and as tall as its content, so it sits as a sheet along the bottom edge.
        mVideoPop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mVideoPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Runs however the popup closes, whether by a row tap or by a tap outside, so the
                // 0.7 dimming from showPop is always undone.
                ScreenUtil.setAlpha(InvoiceInfoActivity.this, 1f);
            }
        });
        mVideoPop.setBackgroundDrawable(getResources().getDrawable(R.color.colorTransparent));
        // Focusable plus outside-touchable lets a tap outside the popup or the back key close it,
        // which then fires the dismiss listener.
        mVideoPop.setFocusable(true);
        mVideoPop.setOutsideTouchable(true);
        mVideoPop.setAnimationStyle(R.style.PopBottom);
        mVideoPop.update();
    }

    @Override
    protected void initListener() {
        // Keyboard detection depends on the root container's bounds, so this listener must be
        // attached to the view created in initView.
        rootViewLL.addOnLayoutChangeListener(this);
        addBtn.setOnClickListener(this);
        lisenceIv.setOnClickListener(this);
        taxIv.setOnClickListener(this);
        for (TextView view : mVideoViews) {
            view.setOnClickListener(this);
        }
    }

    @Override
    protected void saveData(Bundle savedInstanceState) {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setTitleText(R.string.pay_invoice_add_info);
        // The activity is passed both as Context and as the view; the presenter casts the context
        // to Activity to start the camera and the picker.
        mPresenter = new InvoiceInfoPresenter(this, this);
    }

    @Override
    protected void initReceiver() {

    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        //oldBottom和bottom分别为软件盘显示之前的底部值和软件盘显示之后的底部值
        if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom) > keyHeight) {
            //软件盘弹起
            addBtn.setVisibility(View.GONE);
        } else if (oldBottom != 0 && bottom != 0 && (bottom - oldBottom) > keyHeight) {
            //软件盘关闭
            addBtn.setVisibility(View.VISIBLE);
        }
    }

    public void showPop(View parent) {
        // Guarded so a second tap while the popup is open neither dims the window again nor shows
        // it twice; parent only supplies the window token.
        if (mVideoPop != null && !mVideoPop.isShowing()) {
            ScreenUtil.setAlpha(this, 0.7f);
            mVideoPop.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }

    public void dismissPop() {
        if (mVideoPop != null && mVideoPop.isShowing()) {
            mVideoPop.dismiss();
        }
    }

    @Override
    public void showDialog() {
        super.showDialog();
    }

    @Override
    public void dismissDialog() {
        super.dismissDialog();
    }

    @Override
    public ImageView getLisenceView() {
        return lisenceIv;
    }

    @Override
    public ImageView getTaxView() {
        return taxIv;
    }

    @Override
    public EditText getCompanyNameEditText() {
        return companyName;
    }

    @Override
    public EditText getCcompanyTaxNoEditText() {
        return companyTaxNo;
    }

    @Override
    public EditText getCompanyAddressEditText() {
        return companyAddress;
    }

    @Override
    public EditText getCompanyPhoneEditText() {
        return companyPhone;
    }

    @Override
    public EditText getCompanyBankNameEditText() {
        return companyBankName;
    }

    @Override
    public EditText getCompanyBankNoEditText() {
        return companyBankNo;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.addBtn:
                mPresenter.applyData();
                break;
            case R.id.lisenceIv:
                // The slot must be recorded before the popup opens, because the chosen image is
                // placed into whichever slot the presenter holds when the crop step runs.
                mPresenter.setLisenceType(true);
                showPop(view);
                break;
            case R.id.taxIv:
                mPresenter.setLisenceType(false);
                showPop(view);
                break;
            case R.id.pop_video_tv:
                // The popup is closed before the presenter possibly shows a permission prompt or
                // starts another activity.
                dismissPop();
                mPresenter.openAlbum();
                break;
            case R.id.pop_video_audio_tv:
                dismissPop();
                mPresenter.takePhoto();
                break;
            case R.id.pop_video_cancel_tv:
                dismissPop();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Gallery results are forwarded only on RESULT_OK. Camera results are forwarded for any
        // result code, and the presenter itself tells success from cancel.
        if (requestCode == PhotoChooseActivity.REQUEST_PHOTO_CHOOSE && resultCode == RESULT_OK) {
            mPresenter.onActivityResultGallary(data);
        } else if (requestCode == AndroidUtil.REQUEST_CAMERA) {
            mPresenter.onActivityResultCamera(resultCode, data);
        }
    }
}
