/*
 * Shows the visitor's feature pictures in a grid and hands every action to FeaturePresenter, which
 * calls back through IFeatureView. initData creates the presenter and loads the list, and the
 * presenter returns it through setAdapter. A tap on a cell opens the full picture or the album,
 * and a tap on a delete icon asks the presenter to confirm a delete. Results from the chooser, the
 * camera and the crop screen go to the matching presenter method. A local reload-image broadcast
 * rebuilds the grid; the receiver is registered in initReceiver and removed in onDestroy.
 */
package com.veldevel.sanlink.app.main.life.visitor.feature;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseActivity;
import com.veldevel.sanlink.app.common.picture.detail.PictureDetailActivity;
import com.veldevel.sanlink.app.main.life.visitor.add.AddVisitorActivity;
import com.veldevel.sanlink.app.main.me.myinfo.choosephoto.PhotoChooseActivity;
import com.veldevel.sanlink.entity.Constant;
import com.veldevel.sanlink.util.CommonUtil;

import java.util.Date;
import java.util.List;

public class FeatureActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, IFeatureView {
    private GridView featureGrid;
    private FeatureAdapter mAdapter;
    private FeaturePresenter mPresenter;

    /**
     * Rebuilds the grid from the shared visitor record when the reload-image action arrives, so
     * mPresenter must already exist from initData.
     */
    private BroadcastReceiver mFriendReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.veldevel.company.feature.reload_img".equals(action)) {
                mPresenter.loadData();
            }
        }
    };

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, FeatureActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_feature);
        featureGrid = (GridView) findViewById(R.id.featureGrid);
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.veldevel.company.feature.reload_img");
        // Registered with LocalBroadcastManager, so only broadcasts sent inside the app through
        // that manager reach the receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(mFriendReceiver, filter);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setTitleText(R.string.visitor_image_feature);
        // The activity serves as both the Context and the IFeatureView, so the presenter can start
        // activities from it and call back into it.
        mPresenter = new FeaturePresenter(this, this);
        mPresenter.loadData();
    }

    @Override
    protected void saveData(Bundle outState) {

    }


    @Override
    public void setAdapter(List<FeatureInfo> infoList) {
        // The adapter is built and wired once, on the first delivery; later calls only swap the
        // list. The adapter's click listener is attached to each delete icon, while the grid's
        // item listener handles taps on a whole cell.
        if (mAdapter == null) {
            mAdapter = new FeatureAdapter(this);
            mAdapter.setClickListener(this);
            featureGrid.setAdapter(mAdapter);
            featureGrid.setOnItemClickListener(this);
        }
        // Stamps Constant.BITMAP_MODIFY_TIME with the current time before the new list is shown;
        // the presenter sets the same stamp after a crop.
        Constant.BITMAP_MODIFY_TIME = new Date().getTime();
        mAdapter.setData(infoList);
    }

    @Override
    public FeatureAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void showLoadding() {
        super.showDialog();
    }

    @Override
    public void hideLoadding() {
        dismissDialog();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter tags each cell with its FeatureInfo. A cell with a URL opens the picture in
        // full; the add placeholder made by the presenter has no URL, so tapping it opens the
        // album instead.
        Object object = view.getTag();
        if (object instanceof FeatureInfo) {
            String ossUrl = ((FeatureInfo) object).getOss_url();
            if (!TextUtils.isEmpty(ossUrl)) {
                PictureDetailActivity.startActivity(this, ossUrl);
            } else {
                mPresenter.openAlbum();
            }
        }

    }

    @Override
    public void onClick(View v) {
        // Only the delete icon gets here; its tag is the FeatureInfo set in getView, and the
        // presenter shows a confirmation before anything is deleted.
        if (v.getId() == R.id.picture_item_check_iv) {
            Object object = v.getTag();
            mPresenter.deleteFeature(object);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 9050: picture chosen, 303: camera, 306: crop finished
        if (requestCode == PhotoChooseActivity.REQUEST_PHOTO_CHOOSE
                && resultCode == RESULT_OK) {
            // The chooser result carries the picked file path, which the presenter passes on to
            // the crop screen.
            mPresenter.onActivityResultGallary(data);
        } else if (requestCode == 303) {
            // resultCode is passed through because the presenter checks it itself, and it reports
            // missing storage when the result is not OK.
            mPresenter.onActivityResultCamera(resultCode, data);
        } else if (requestCode == 306
                && resultCode == RESULT_OK) {
            // Clears the cache entry keyed by AddVisitorActivity's class name before the cropped
            // picture is uploaded.
            CommonUtil.removeCache(AddVisitorActivity.class.getName());
            mPresenter.onActivityResultCrop(data);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in initReceiver.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mFriendReceiver);
    }
}
