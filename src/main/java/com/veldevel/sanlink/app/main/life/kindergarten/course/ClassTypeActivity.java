/*
 * Lets the user pick a course type from a pull-to-refresh list. The launcher passes the selected
 * type id, which becomes the adapter's checked row. Refreshes go to ClassTypePresenter, which
 * fetches the types and calls setAdapter. Tapping a row does three things in order: it stores the
 * chosen ClassesInfo in ClassesListActivity.currentClassInfo, closes the screen and sends the
 * com.veldevel.select.class_type action through BroadcastManager.
 */
package com.veldevel.sanlink.app.main.life.kindergarten.course;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.LinearLayout;

import com.veldevel.lib.view.pullrefreshlayout.PullRefreshLayout;
import com.veldevel.lib.view.pullrefreshlayout.XRecyclerView;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseActivity;
import com.veldevel.sanlink.app.base.BaseAdapter;
import com.veldevel.sanlink.manager.BroadcastManager;

import java.util.List;

/**
 * 课程类型
 */

public class ClassTypeActivity extends BaseActivity implements IClassesTypeView {
	private ClassTypeAdapter mAdapter;
	private ClassTypePresenter mPresenter;
	private XRecyclerView mRecyclerView;
	private PullRefreshLayout mRefreshLayout;
	private LinearLayout emptyTip;

	/**
	 * Type id to pre-check. The field starts at -1, but initData reads the extra with a default of
	 * 0, so a launch without it checks id 0 rather than the -1 all-types row.
	 */
	private int courseType = -1;

	public static void startActivity(Context context, int courseType) {
		Intent intent = new Intent(context, ClassTypeActivity.class);
		intent.putExtra("courseType", courseType);
		context.startActivity(intent);
	}

	@Override
	protected void initView() {
		setContentView(R.layout.activity_class_type);
		emptyTip = (LinearLayout) findViewById(R.id.tip_layout);
		mRefreshLayout = (PullRefreshLayout) findViewById(R.id.notice_refresh_layout);

		mRecyclerView = (XRecyclerView) findViewById(R.id.notice_refresh_rv);
	}

	@Override
	protected void initReceiver() {

	}

	@Override
	protected void initListener() {
		mRefreshLayout.setOnRefreshListener(mRefreshListener);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		setTitleText(R.string.baby_teacher_course_type);

		courseType = getIntent().getIntExtra("courseType", 0);

		mPresenter = new ClassTypePresenter(this, this);
		// The RecyclerView gets its layout manager before the refresh posted below can deliver the
		// first list.
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		mRecyclerView.setLayoutManager(layoutManager);
		mRefreshLayout.postRefresh(false);
	}

	@Override
	protected void saveData(Bundle bundle) {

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
	public void stopRefreshAndLoad() {
		mRefreshLayout.stopRefreshAndLoad();
	}

	@Override
	public void setAdapter(List<ClassesInfo> list) {
		if (mAdapter == null) {
			mAdapter = new ClassTypeAdapter(list);
			mAdapter.setOnItemClickListener(mItemClickListener);
			mAdapter.setOnClickListener(onClickListener);
			// The launch-time selection is applied only when the adapter is first built. Later
			// refreshes keep whatever current id the adapter already holds.
			mAdapter.setCurrentId(courseType);
			mRecyclerView.setAdapter(mAdapter);
		} else {
			mAdapter.setList(list);
		}

		mRefreshLayout.stopRefreshAndLoad();
		// The presenter's parsed list always starts with the all-types entry. So the tip shows
		// only for the empty list its error path passes.
		emptyTip.setVisibility((list == null || list.isEmpty()) ? View.VISIBLE : View.GONE);
	}

	@Override
	public ClassTypeAdapter getAdapter() {
		// Null until the first setAdapter call.
		return mAdapter;
	}

	private PullRefreshLayout.OnRefreshListener mRefreshListener = new
			PullRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            mPresenter.onRefresh();
        }
    };

    private BaseAdapter.OnItemClickListener<ClassesInfo> mItemClickListener = new
            BaseAdapter.OnItemClickListener<ClassesInfo>() {
        @Override
        public void onItemClick(View childView, int position, ClassesInfo classesInfo) {
            if (mAdapter != null) {
                mAdapter.setCurrentId(classesInfo.getClassId());
                // The choice is stored before the broadcast is sent, so a receiver reading
                // currentClassInfo sees the new value. finish() only schedules the close, so the
                // broadcast still goes out.
                ClassesListActivity.currentClassInfo = classesInfo;
                finish();
				BroadcastManager.sendAction(ClassTypeActivity.this, "com.veldevel.select.class_type");
            }
        }
    };


	private BaseAdapter.OnClickListener onClickListener = new BaseAdapter.OnClickListener() {
		@Override
		public void onClick(View view) {
			Object tag = view.getTag();
			if (tag instanceof ChapterCatalog) {
				ChapterCatalog catalog = (ChapterCatalog) tag;
			}
		}
	};
}
