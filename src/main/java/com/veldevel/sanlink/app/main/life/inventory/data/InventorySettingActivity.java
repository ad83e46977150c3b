/*
 * Screen for editing the inventory questions of one category at a time, working with
 * InventorySettingPresenter through the InventorySettingView callbacks. The four category tabs,
 * the add button in the list footer, the enable button and the delete icons all route through
 * onClick to the presenter or to the editor screens. Server replies arrive as local broadcasts
 * keyed by command id and are handed to the presenter, which calls back setInventoryInfo and
 * setInventoryType to refresh the list and the tab highlight. The receiver is registered in
 * initReceiver and removed in onDestroy.
 */
package com.veldevel.sanlink.app.main.life.inventory.data;

import android.support.v4.content.LocalBroadcastManager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldevel.lib.util.Log;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseActivity;
import com.veldevel.sanlink.app.main.life.inventory.InventoryInfo;
import com.veldevel.sanlink.app.main.life.inventory.data.edit.EditInventoryActivity;
import com.veldevel.sanlink.app.main.life.inventory.data.setting.ServiceSettingActivity;
import com.veldevel.sanlink.entity.JniResponse;

import java.util.ArrayList;
import java.util.List;

public class InventorySettingActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, InventorySettingView {

    private InventorySettingPresenter mPresenter;

    private InventoryQuestionAdapter mAdapter;
    private ListView mListView;
    private Button footerLayout, enabled_button;
    private TextView nullTv;
    private TextView typeTitle;
    /**
     * Tabs are in category order: index i matches inventory type i + 1 and the same index in the
     * two icon arrays.
     */
    private TextView[] outTv = new TextView[4];

    private int[] resIdFocus = {R.mipmap.out_focus, R.mipmap.stock_focus, R.mipmap.money_focus, R.mipmap.client_focus};
    private int[] resIdNormal = {R.mipmap.out, R.mipmap.stock, R.mipmap.money, R.mipmap.client};
    private RelativeLayout serviceBar;

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, InventorySettingActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_inventory_input);
        View footer = getLayoutInflater().inflate(R.layout.item_inventory_footer, null);
        mListView = findViewById(R.id.listview);
        outTv[0] = (TextView) findViewById(R.id.out_tv);
        outTv[1] = (TextView) findViewById(R.id.input_tv);
        outTv[2] = (TextView) findViewById(R.id.money_tv);
        outTv[3] = (TextView) findViewById(R.id.client_tv);
        // The empty-data label and the add button live in the footer, so they sit below the rows
        // and stay shown when the list is empty.
        nullTv = footer.findViewById(R.id.tv_null_data);
        typeTitle = findViewById(R.id.type_title);
        enabled_button = findViewById(R.id.enabled_button);
        serviceBar = findViewById(R.id.service_setting_bar);
        // The footer is added as selectable, so a tap on it also reaches onItemClick, which
        // ignores it unless its view carries an InventoryInfo tag.
        mListView.addFooterView(footer, null, true);
        mListView.setHeaderDividersEnabled(false);
        mListView.setFooterDividersEnabled(false);
        footerLayout = footer.findViewById(R.id.add_question);
    }

    @Override
    protected void initListener() {
        footerLayout.setOnClickListener(this);
        serviceBar.setOnClickListener(this);
        enabled_button.setOnClickListener(this);
        for (TextView textView : outTv) {
            textView.setOnClickListener(this);
        }
    }

    @Override
    protected void saveData(Bundle outState) {

    }

    @Override
    protected void initReceiver() {
        // command ids of the inventory state, query and delete responses
        IntentFilter filter = new IntentFilter();
        filter.addAction(String.valueOf(26));
        filter.addAction(String.valueOf(186));
        filter.addAction(String.valueOf(187));
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, filter);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setTitleText(R.string.inventory_setting);
        mPresenter = new InventorySettingPresenter(this, this);
        // Starting with an empty list creates the adapter and shows the empty-data label before
        // the first query answers.
        setInventoryInfo(new ArrayList<InventoryInfo>());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Querying on every resume reloads the questions after returning from the edit or service
        // screens.
        mPresenter.queryData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.out_tv:
                mPresenter.setInventoryType(1);
                break;
            case R.id.input_tv:
                mPresenter.setInventoryType(2);
                break;
            case R.id.money_tv:
                mPresenter.setInventoryType(3);
                break;
            case R.id.client_tv:
                mPresenter.setInventoryType(4);
                break;
            case R.id.add_question:
                // false opens the editor for a new question of the current type, while onItemClick
                // passes true to edit an existing one.
                EditInventoryActivity.startActivity(this, mPresenter.getInventoryType(), false);
                break;
            case R.id.enabled_button:
                mPresenter.enabledInventory();
                break;
            case R.id.deleteImg:
                // The view is passed as is, and its tag holds the InventoryInfo set by
                // InventoryQuestionAdapter.
                mPresenter.deleteInventoryInfo(v);
                break;
            case R.id.service_setting_bar:
               ServiceSettingActivity.startActivity(this);
                break;
        }
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Each registered action goes to its own presenter handler, and the payload is the
            // parcelable stored under "response".
            JniResponse response = intent.getParcelableExtra("response");
            if (String.valueOf(26).equals(action)) {
                mPresenter.handlerResponse(response);
            }else if(String.valueOf(186).equals(action)){
                mPresenter.handlerServerResponse(response);
            }else if(String.valueOf(187).equals(action)){
                mPresenter.handlerDeleteResponse(response);
            }
        }
    };

    @Override
    public void showLoadding() {
        super.showDialog();
    }

    @Override
    public void hideLoadding() {
        super.dismissDialog();
    }

    @Override
    public void setInventoryInfo(List<InventoryInfo> infos) {
        // The adapter is built once, on the first call, and later calls only swap its data.
        // Setting the activity as its click listener is what makes delete images appear on every
        // row.
        if (mAdapter == null) {
            mAdapter = new InventoryQuestionAdapter(this);
            mListView.setAdapter(mAdapter);
            mListView.setOnItemClickListener(this);
            mAdapter.setOnClickListener(this);
        }
        mAdapter.setData(infos);
        nullTv.setVisibility(infos.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setInventoryType(int type) {
        // types start at 1, tabs at 0
        for (int i = 0; i < outTv.length; i++) {
            // Example: type 3 highlights index 2, the money tab, with its focus icon, while the
            // other tabs get the normal color and icon.
            if (i == type - 1) {
                outTv[i].setTextColor(getResources().getColor(R.color.colorTitle));
            } else {
                outTv[i].setTextColor(getResources().getColor(R.color.text_color));
            }
            Drawable drawable = getResources().getDrawable((i == type - 1) ? resIdFocus[i] : resIdNormal[i]);
            // setCompoundDrawables needs explicit bounds, here the drawable's minimum size, or the
            // icon is not drawn.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            outTv[i].setCompoundDrawables(null, drawable, null, null);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Log.i(getClass().getCanonicalName(), "000000000000000000000");
        Object object = view.getTag();
        if (object instanceof InventoryInfo) {
            // The entry is handed over through a static field on EditInventoryActivity, assigned
            // before the launch.
            EditInventoryActivity.inventoryInfo = (InventoryInfo) object;
            EditInventoryActivity.startActivity(this, mPresenter.getInventoryType(), true);
        }
    }
}
