/*
 * Lists the welcome texts and guide texts in two non-scrolling list views, each with a footer
 * holding an empty-state label and an add button. GuidePresenter queries both lists on every
 * resume and fills them through setWelcomeList and setGuideList. Replies come in as local
 * broadcasts with action "26". Tapping a row opens EditTextInfoActivity for that item, and the add
 * button opens it for a new item of the footer's type. The delete icon on a row asks the presenter
 * to confirm and delete that item.
 */
package com.veldevel.sanlink.app.main.life.zhiyin.config.guide;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.veldevel.lib.view.NoScrollListView;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseActivity;
import com.veldevel.sanlink.app.main.life.zhiyin.config.guide.edit.EditTextInfoActivity;
import com.veldevel.sanlink.entity.JniResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * 智音-引导配置
 */

public class GuideActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, IGuideView {
	private NoScrollListView mListView, mListView2;
	private Button footerLayout, footerLayout2;
	private TextView nullTv, nullTv2;
	private TextInfoAdapter guideAdapter, welcomeAdapter;
	private GuidePresenter mPresenter;
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			JniResponse response = intent.getParcelableExtra("response");
			if (String.valueOf(26).equals(action))//配置
			{
				mPresenter.handlerResponse(response);
			}
		}
	};

	public static void startActivity(Context context) {
		context.startActivity(new Intent(context, GuideActivity.class));
	}

	@Override
	protected void initView() {
		setContentView(R.layout.activity_guide);
		mListView = (NoScrollListView) findViewById(R.id.listview);
		mListView2 = (NoScrollListView) findViewById(R.id.listview2);
		// The footer is added as selectable, so taps on it also reach onItemClick. That method
		// ignores them because the footer carries no TextInfo under the R.string.app_name tag.
		View footer = getLayoutInflater().inflate(R.layout.item_inventory_footer, null);
		mListView.addFooterView(footer, null, true);
		mListView.setHeaderDividersEnabled(false);
		mListView.setFooterDividersEnabled(false);
		nullTv = (TextView) footer.findViewById(R.id.tv_null_data);
		View footer2 = getLayoutInflater().inflate(R.layout.item_inventory_footer, null);
		mListView2.addFooterView(footer2, null, true);
		mListView2.setHeaderDividersEnabled(false);
		mListView2.setFooterDividersEnabled(false);
		nullTv2 = (TextView) footer2.findViewById(R.id.tv_null_data);
		footerLayout = (Button) footer.findViewById(R.id.add_question);
		// The tag is the list type passed to EditTextInfoActivity and checked against the limits
		// in onClick: 1 for the welcome list in mListView, 2 for the guide list in mListView2.
		footerLayout.setTag(1);
		footerLayout2 = (Button) footer2.findViewById(R.id.add_question);
		footerLayout2.setTag(2);
	}

	@Override
	protected void initListener() {
		footerLayout.setOnClickListener(this);
		footerLayout2.setOnClickListener(this);
	}

	@Override
	protected void initReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(String.valueOf(26));
		LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, filter);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		setTitleText(R.string.zhiyin_config_guide_title);
		mPresenter = new GuidePresenter(this, this);
		// Setting empty lists here creates both adapters and shows the empty labels before the
		// first reply.
		setGuideList(new ArrayList<TextInfo>());
		setWelcomeList(new ArrayList<TextInfo>());
	}

	@Override
	protected void saveData(Bundle outState) {

	}

	@Override
	public void onResume() {
		super.onResume();
		// Querying on each resume reloads the lists after returning from EditTextInfoActivity. The
		// null check covers a resume before initData has created the presenter.
		if (null != mPresenter)
			mPresenter.query();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// The delete icon in each row has this activity as its click listener and the row's
			// TextInfo as its plain tag; the presenter reads that tag.
			case R.id.deleteImg:
				mPresenter.deleteItem(v);
				break;
			case R.id.add_question:
				Object object = v.getTag();
				if (object instanceof Integer) {
					int type = (int) object;
					// Adding is refused once the guide list holds 5 entries, or the
					// welcome list 10. The number is passed into the message.
					if (type == 2 && null != guideAdapter && guideAdapter.getCount() >= 5) {
						onFailed(getString(R.string.zhiyin_config_max_limit, 5));
					} else if (type == 1 && null != welcomeAdapter && welcomeAdapter.getCount() >= 10) {
						onFailed(getString(R.string.zhiyin_config_max_limit, 10));
					} else {
						EditTextInfoActivity.startActivity(this, type);
					}
				}
				break;
		}
	}

	@Override
	public void showLoadding() {
		showDialog();
	}

	@Override
	public void hideLoadding() {
		dismissDialog();
	}

	@Override
	public void setWelcomeList(List<TextInfo> textInfoList) {
		// The adapter and listeners are created on the first call only; later calls replace the
		// data and toggle the empty label. Example: an empty reply list shows nullTv, while a list
		// of three hides it.
		if (null == welcomeAdapter) {
			welcomeAdapter = new TextInfoAdapter(this);
			mListView.setAdapter(welcomeAdapter);
			welcomeAdapter.setOnClickListener(this);
			mListView.setOnItemClickListener(this);
		}
		welcomeAdapter.setData(textInfoList);
		nullTv.setVisibility(textInfoList.isEmpty() ? View.VISIBLE : View.GONE);
	}

	@Override
	public void setGuideList(List<TextInfo> textInfoList) {
		if (null == guideAdapter) {
			guideAdapter = new TextInfoAdapter(this);
			mListView2.setAdapter(guideAdapter);
			guideAdapter.setOnClickListener(this);
			mListView2.setOnItemClickListener(this);
		}
		guideAdapter.setData(textInfoList);
		nullTv2.setVisibility(textInfoList.isEmpty() ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// TextInfoAdapter.getView gives each row its TextInfo as a keyed tag. The item is handed
		// over through the static EditTextInfoActivity.textInfo field before the screen starts,
		// and its type (1 or 2) is passed along with it.
		Object object = view.getTag(R.string.app_name);
		if(object instanceof TextInfo){
			EditTextInfoActivity.textInfo = ((TextInfo) object);
			EditTextInfoActivity.startActivity(this, ((TextInfo) object).getType());
		}
	}
}
