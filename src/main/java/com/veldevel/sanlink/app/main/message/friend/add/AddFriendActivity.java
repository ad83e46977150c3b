/*
 * Shows the user's own account and a QR code for it, and links to friend search. The presenter
 * built in initData fills in the account text and, once the code has been generated on a
 * background thread, the QR image. Tapping the scan icon shows the code overlay, and tapping the
 * overlay hides it again. On destroy the image view is cleared before the presenter releases the
 * bitmap.
 */
package com.veldevel.sanlink.app.main.message.friend.add;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseActivity;
import com.veldevel.sanlink.app.main.message.friend.search.SearchFriendActivity;

import java.util.Locale;

/**
 * 添加联系人页面
 */
public class AddFriendActivity extends BaseActivity implements View.OnClickListener,
        IAddFriendView {

    private static final String TAG = "AddFriendActivity";

    private TextView mSearchTv;
    private TextView mInfoTv;
    private ImageView mScanIv;
    private FrameLayout mQRCodeLayout;
    private ImageView mQRCodeIv;

    private AddFriendPresenter mPresenter;

    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, AddFriendActivity.class));
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_add_friend);
        mSearchTv = (TextView) findViewById(R.id.add_friend_search_tv);
        mInfoTv = (TextView) findViewById(R.id.add_friend_info_tv);
        mScanIv = (ImageView) findViewById(R.id.add_friend_scan_iv);
        mQRCodeLayout = (FrameLayout) findViewById(R.id.add_friend_qrcode_layout);
        mQRCodeIv = (ImageView) findViewById(R.id.add_friend_qrcode_iv);
    }

    @Override
    protected void initListener() {
        mSearchTv.setOnClickListener(this);
        mScanIv.setOnClickListener(this);
        mQRCodeLayout.setOnClickListener(this);
    }

    @Override
    protected void initReceiver() {
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setTitleText(R.string.qh_add_contacts);
        // The presenter's constructor calls setInfo at once, so the views bound in initView must
        // already exist here.
        mPresenter = new AddFriendPresenter(this, this);
    }

    @Override
    public void setInfo(String account) {
        // Shows the account label and the account joined by a colon.
        mInfoTv.setText(String.format(Locale.getDefault(),
                "%s:%s", getString(R.string.qh_my_qlink_account), account));
    }

    @Override
    public void setQRCode(Bitmap bitmap) {
        // A null or already recycled bitmap is skipped, so the view keeps whatever it showed
        // before.
        if (bitmap != null && !bitmap.isRecycled()) {
            mQRCodeIv.setImageBitmap(bitmap);
        }
    }

    @Override
    protected void saveData(Bundle outState) {
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.add_friend_search_tv:
                SearchFriendActivity.startActivity(this);
                break;
            case R.id.add_friend_scan_iv:

                // The QR overlay starts hidden by the layout and is toggled only by these two
                // clicks.
                mQRCodeLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.add_friend_qrcode_layout:

                mQRCodeLayout.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {

        // Detaching the bitmap first means the view no longer holds it when close recycles it.
        mQRCodeIv.setImageBitmap(null);
        mPresenter.close();
        super.onDestroy();
    }
}
