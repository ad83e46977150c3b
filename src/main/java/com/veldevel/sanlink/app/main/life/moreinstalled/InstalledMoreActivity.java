/*
 * Screen listing apps reported by the device, used either to open an app's detail page or, in
 * select mode, to pick apps for the recommendation screen. startActivity passes the mode flag, and
 * initData reads it, builds InstalledMorePresenter (which requests the list at once) and adjusts
 * the title and save button. Pull-down and load-more gestures go to the presenter, and local
 * broadcasts with action "26" carry the JniResponse to it. The static objects list is read by the
 * presenter to pre-check packages and is cleared on destroy.
 */
package com.veldevel.sanlink.app.main.life.moreinstalled;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseActivity;
import com.veldevel.sanlink.app.main.life.protect.RecommandActivity;
import com.veldevel.sanlink.entity.JniResponse;

import java.util.List;

/**
 * 描述:已安装应用
 */
public class InstalledMoreActivity extends BaseActivity implements View.OnClickListener, IMoreInstallView {

    private RefreshListView listView;
    private TextView saveBtn;
    private LinearLayout emptyLayout;
    private InstalledMorePresenter mPresenter;
    private long mSeqId = 0L;
    /**
     * Static list of LifeAppItem objects whose descriptions the presenter's checkPackage compares
     * with package names; nulled in onDestroy.
     */
    public static List<Object> objects;
    private LinearLayout selectModeTitle;
    public boolean isAppSelectMode = false;


    public static void startActivity(Context context, boolean isAppSelectMode) {
        Intent intent = new Intent(context, InstalledMoreActivity.class);
        intent.putExtra("isAppSelectMode", isAppSelectMode);
        context.startActivity(intent);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_installed_more);
        listView = (RefreshListView) findViewById(R.id.install_listview);
        emptyLayout = (LinearLayout) findViewById(R.id.tip_layout);
        saveBtn = (TextView) findViewById(R.id.save_btn);
        selectModeTitle = (LinearLayout) findViewById(R.id.selectModeTitle);
    }

    @Override
    protected void initListener() {
        listView.setOnRefreshListener(mRefreshListener);
        saveBtn.setOnClickListener(this);
    }

    @Override
    protected void initReceiver() {
        IntentFilter filter = new IntentFilter();
        // Listens for action "26", the same string tested in onReceive.
        filter.addAction(String.valueOf(26));
        LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcastReceiver, filter);

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            isAppSelectMode = bundle.getBoolean("isAppSelectMode", false);
        }

        // The presenter's constructor calls getRefreshView and sets the adapter, so listView must
        // already be found in initView before this line.
        mPresenter = new InstalledMorePresenter(this, this);
        mPresenter.setSelectMode(isAppSelectMode);

        // Default title; select mode overwrites it just below.
        setTitleText(R.string.smartlife_lock);

        saveBtn.setVisibility(isAppSelectMode ? View.VISIBLE : View.GONE);
        if (isAppSelectMode) {
            setTitleText(R.string.smartlife_protect_recommand_select_title);
        }

        if (isAppSelectMode) {
            if (selectModeTitle != null) {
                selectModeTitle.setVisibility(View.VISIBLE);
            }
        }

        // Clears any earlier selection handed to RecommandActivity; onSaveApp sets it again only
        // when the user saves.
        RecommandActivity.data = null;
        // The empty layout shows until a successful reply with rows makes the presenter call
        // isEmpty(false).
        isEmpty(true);
    }

    @Override
    protected void saveData(Bundle outState) {

    }

    @Override
    public void isEmpty(boolean empty) {
        emptyLayout.setVisibility(empty ? View.VISIBLE : View.GONE);
        listView.setVisibility(empty ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onFinish() {
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.save_btn:
                mPresenter.onSaveApp();
                break;
            case R.id.left_imbt:
                finish();
                break;
        }
    }

    @Override
    public RefreshListView getRefreshView() {
        return listView;
    }

    @Override
    public void showDetailDialog() {
        super.showDialog();
    }

    @Override
    public void dismissDialog() {
        super.dismissDialog();
    }

    private OnRefreshListener mRefreshListener = new OnRefreshListener() {
        @Override
        public void onDownPullRefresh() {
            mPresenter.doRefresh();
        }

        @Override
        public void onLoadingMore() {
            mPresenter.doLoadingMore();
        }
    };


    /**
     * 操作
     *
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The extra is read before the action check and may be null; handleResponse ignores a
            // null response.
            JniResponse response = intent.getParcelableExtra("response");

            if (action.equals(String.valueOf(26))) {

                mPresenter.handleResponse(response);

            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mPresenter != null) mPresenter.close();
        // The field is static, so without this it would outlive this activity instance.
        objects = null;
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver);

    }
}
