/*
 * Shows a numbered chapter list in a pull-to-refresh RecyclerView and serves as the
 * IChapterCatalogView for ChapterCatalogPresenter. A pull on the refresh layout goes to the
 * presenter's onRefresh. The presenter reports back through showLoadding, hideLoadding,
 * stopRefreshAndLoad and setAdapter. Tapping a chapter records its id as the adapter's current id
 * and closes the screen.
 */
package com.veldevel.sanlink.app.main.life.kindergarten.course;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.veldevel.lib.view.pullrefreshlayout.PullRefreshLayout;
import com.veldevel.lib.view.pullrefreshlayout.XRecyclerView;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseActivity;
import com.veldevel.sanlink.app.base.BaseAdapter;

import java.util.List;

/**
 * 章节
 *
 */

public class ChapterCatalogActivity extends BaseActivity implements IChapterCatalogView {
    private ChapterCatalogAdapter     mAdapter;
	private ChapterCatalogPresenter   mPresenter;
	private XRecyclerView             mRecyclerView;
	private PullRefreshLayout         mRefreshLayout;
	private LinearLayout              emptyTip;

	/**
	 * Starts the screen without extras, so this activity reads nothing from its Intent.
	 */
	public static void startActivity(Context context) {
        Intent intent = new Intent(context, ChapterCatalogActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_chapter_catalog);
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
		setTitleText(R.string.baby_teacher_course_chapter_record);

		// mPresenter must be assigned before postRefresh, because the refresh listener calls
		// mPresenter.onRefresh() and would hit a null presenter otherwise.
		mPresenter = new ChapterCatalogPresenter(this, this);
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
	public void setAdapter(List<ChapterCatalog> list) {
		// The first list builds the adapter and wires the item click once. Later lists only swap
		// the data, so the same adapter and listener stay attached.
		if (mAdapter == null) {
			mAdapter = new ChapterCatalogAdapter(list);
			mAdapter.setOnItemClickListener(mItemClickListener);
			mRecyclerView.setAdapter(mAdapter);
		} else {
			mAdapter.setList(list);
		}
	}

	@Override
	public ClassTypeAdapter getAdapter() {
		// This screen has no ClassTypeAdapter, so this interface method always answers null and
		// callers must allow for that.
		return null;
	}

	private PullRefreshLayout.OnRefreshListener mRefreshListener = new
            PullRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            mPresenter.onRefresh();
        }
    };

    private BaseAdapter.OnItemClickListener<ChapterCatalog> mItemClickListener = new
            BaseAdapter.OnItemClickListener<ChapterCatalog>() {
		@Override
		public void onItemClick(View childView, int position, ChapterCatalog chapterCatalog) {
			if (mAdapter != null) {
				mAdapter.setCurrentId(chapterCatalog.getId());
				finish();
			}
		}
	};
}
