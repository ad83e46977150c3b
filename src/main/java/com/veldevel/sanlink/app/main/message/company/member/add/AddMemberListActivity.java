/*
 * Drives a member-picker screen that lists candidates from several sources and hands the chosen
 * user ids on to be added to a company, a department or a team admin role. The launch mode comes
 * in as the "type" extra and decides which presenter query runs, which adapter fills the shared
 * ListView, whether single or multi selection applies and what the right header button does.
 * Selections build up in mSelectList or mCompanySelectList, and the header title shows the
 * selected count against a cap. Presenter results come back through the IAddMemberView callbacks
 * and through local broadcasts that the receiver forwards to the presenter.
 */
package com.veldevel.sanlink.app.main.message.company.member.add;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.veldevel.lib.util.AndroidUtil;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseActivity;
import com.veldevel.sanlink.app.main.message.company.team.CreateTeamActivity;
import com.veldevel.sanlink.entity.DBMember;
import com.veldevel.sanlink.entity.JniResponse;
import com.veldevel.sanlink.entity.UserInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 成员列表(选择成员)
 */

public class AddMemberListActivity extends BaseActivity implements View.OnClickListener, IAddMemberView {

    /**
     * Header and list widgets bound in initView; the search box stays visible for every mode, but
     * only the search mode sends its text to a server search.
     */
    private ImageView backIv;
    private TextView titleTv, completeTv;
    private ListView mListView;
    private EditText mSearch;

    /**
     * 选择的成员列表
     */
    private ArrayList<UserInfo> mSelectList;
    /**
     * Holds the pick made in company mode; the single-select listener clears it before each add,
     * so it has zero or one entry.
     */
    private ArrayList<DBMember> mCompanySelectList;

    /**
     * Three adapters share one ListView, each made lazily on its first non-empty result and reused
     * afterwards with setDataList.
     */
    private TeamListAdapter<UserInfo> mAdapter;
    private TeamListAdapter<UserInfo> mSearchAdapter;
    private TeamListAdapter<DBMember> mCompanyAdapter;

    /**
     * Created in initData; stays null if the activity starts without an intent, which is why the
     * receiver and onDestroy check it.
     */
    private AddMemberListPresenter mPresenter;

    /**
     * 公司ID
     */
    private int companyId = -1;
    /**
     * Ids handed in by the third launch helper; stays null when either of the other helpers is
     * used, and the presenter reads it through getHasAddList.
     */
    private ArrayList<Integer> hasAddList;
    /**
     * 类型
     */
    private int type = -1;
    /**
     * 添加成员界面
     */
    public static final int REQUEST_ADD_MEMBER_CODE = 205;

    /**
     * 添加团队管理员
     */
    public static final int REQUEST_ADD_TEAM_ADMIN = 1;

    /**
     * 从机器人列表中添加
     */
    public static final int REQUEST_ADD_MEMBER_FROM_ROBOT = 2;

    /**
     * 从本地联系人列表添加
     */
    public static final int REQUEST_ADD_MEMBER_FROM_LOCAL = 3;

    /**
     * 从后台公司成员列表获得
     */
    public static final int REQUEST_ADD_MEMBER_FROM_COMPANY = 4;

    /**
     * 通过搜索添加
     */
    public static final int REQUEST_ADD_MEMBER_BY_SEARCH = 5;

    /**
     * None of the three launch helpers sets "dev_uid", so when started through them this stays -1
     * and that value goes to every getMemberList call.
     */
    private int devUid = -1;
    /**
     * oldSize is how many members already exist; -1, the default when "old_size" is absent, turns
     * off both the count in the title and the 10-member cap.
     */
    private int deptId = 0;
    private int oldSize = 0;
    private boolean addAdmin = false;

    /**
     * 启动界面
     */
    public static void startActivity(Activity activity, int companyId, int deptId, boolean addAdmin, int type) {
        // The caller gets REQUEST_ADD_MEMBER_CODE (205) back in onActivityResult; this variant
        // sends no "old_size", so the selection is not capped.
        Intent intent = new Intent(activity, AddMemberListActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("dept_id", deptId);
        intent.putExtra("add_admin", addAdmin);
        intent.putExtra("company_id", companyId);
        activity.startActivityForResult(intent, REQUEST_ADD_MEMBER_CODE);
    }

    /**
     * Same as the first helper but with "old_size", which turns on the 10-member cap and the
     * count/limit title.
     */
    public static void startActivity(Activity activity, int companyId, int deptId, boolean addAdmin, int type, int oldSize) {
        Intent intent = new Intent(activity, AddMemberListActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("dept_id", deptId);
        intent.putExtra("add_admin", addAdmin);
        intent.putExtra("company_id", companyId);
        intent.putExtra("old_size", oldSize);
        activity.startActivityForResult(intent, REQUEST_ADD_MEMBER_CODE);
    }

    /**
     * Sends no company or dept id, so this screen runs with companyId -1 and deptId 0 and passes
     * the already-added ids in "has_add".
     */
    public static void startActivity(Activity activity, int type, int oldSize, ArrayList<Integer> list) {
        Intent intent = new Intent(activity, AddMemberListActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("old_size", oldSize);
        intent.putIntegerArrayListExtra("has_add", list);
        activity.startActivityForResult(intent, REQUEST_ADD_MEMBER_CODE);
    }

    /**
     * Sets the content view and binds the widgets; the title set here is replaced by
     * setAppendTitle once initData knows the mode.
     */
    @Override
    protected void initView() {
        setContentView(R.layout.team_member_list);

        backIv = (ImageView) findViewById(R.id.header_back);
        titleTv = (TextView) findViewById(R.id.header_title_tv);
        completeTv = (TextView) findViewById(R.id.header_right);
        mListView = (ListView) findViewById(R.id.member_select_listview);
        mSearch = (EditText) findViewById(R.id.search_et);

        titleTv.setText(getString(R.string.team_select_member));
        completeTv.setText(getString(R.string.next_step));
        completeTv.setVisibility(View.VISIBLE);
        mSearch.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initListener() {
        backIv.setOnClickListener(this);
        completeTv.setOnClickListener(this);

        mSearch.addTextChangedListener(textWatcher);
        mSearch.setOnEditorActionListener(mEditorListener);
    }

    @Override
    protected void initReceiver() {
        // The numeric actions are routed to presenter handlers in mBroadcastReceiver; any action
        // added here needs a branch there too.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(String.valueOf(29));
        intentFilter.addAction(String.valueOf(34));
        intentFilter.addAction(String.valueOf(129));
        intentFilter.addAction("com.qhcloud.dabao.company.member.update");
        intentFilter.addAction("com.qhcloud.qlink.get.user.info.response");
        // Unregistered in onDestroy with the same receiver instance.
        LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcastReceiver, intentFilter);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (intent == null)
            return;

        // Defaults apply for any extra the chosen launch helper leaves out, e.g. "old_size"
        // becomes -1 from the first helper.
        type = intent.getIntExtra("type", -1);
        companyId = intent.getIntExtra("company_id", -1);
        devUid = intent.getIntExtra("dev_uid", -1);
        deptId = intent.getIntExtra("dept_id", 0);
        oldSize = intent.getIntExtra("old_size", -1);
        addAdmin = intent.getBooleanExtra("add_admin", false);
        hasAddList = intent.getIntegerArrayListExtra("has_add");

        mPresenter = new AddMemberListPresenter(this, this);
        // Starts the first load with an empty filter; later loads with a filter come from the text
        // watcher.
        mPresenter.getMemberList(type, devUid, companyId, "");

        mSelectList = new ArrayList<>();
        mCompanySelectList = new ArrayList<>();

        // Must come after both selection lists are created, since the title reads their sizes.
        setAppendTitle();

        // Search mode has no batch confirm, so the next-step button is hidden and each row's edit
        // action adds one user directly.
        if (type == REQUEST_ADD_MEMBER_BY_SEARCH) {
            completeTv.setVisibility(View.GONE);
            mSearch.setHint(String.format(Locale.getDefault(), "%s/%s", getString(R.string.account), getString(R.string.team_member_tel)));
        }
    }

    @Override
    protected void saveData(Bundle savedInstanceState) {
    }

    /**
     * 设置头部标题
     */
    private void setAppendTitle() {
        // Example: with oldSize 3 and two picks the title ends in "(2/7)"; company mode always
        // shows "/1" because only one member can be picked.
        if (type == REQUEST_ADD_MEMBER_FROM_COMPANY) {
            String title = String.format(Locale.getDefault(), "%s(%d/%d)", getString(R.string.team_select_member), mCompanySelectList.size(), 1);
            titleTv.setText(title);
        } else {
            if (oldSize >= 0) {
                String title = String.format(Locale.getDefault(), "%s(%d/%d)", getString(R.string.team_select_member), mSelectList.size(), 10 - oldSize);
                titleTv.setText(title);
            }
        }
    }

    @Override
    public void setMemberList(List<UserInfo> list) {
        // Each list callback first dismisses the loading dialog and then either shows the empty
        // tip or the list.
        hideLoadding();

        if (list == null || list.isEmpty()) {
            if (mAdapter != null)
                mAdapter.clearData();
            showNullView();
        } else {
            mListView.setVisibility(View.VISIBLE);
            mTipLayout.setVisibility(View.GONE);
            if (mAdapter == null) {
                // The select listener is attached only when the adapter is created; later results
                // just swap in new data.
                mAdapter = new TeamListAdapter<>(this, -4);
                mAdapter.setDataList(list);
                mAdapter.setOnSelectClickListener(mOnSelectListener);
                mListView.setAdapter(mAdapter);
            } else {
                mAdapter.setDataList(list);
            }
        }
    }

    @Override
    public ArrayList<Integer> getHasAddList() {
        return hasAddList;
    }

    @Override
    public TeamListAdapter<UserInfo> getSearchAdapter() {
        return mSearchAdapter;
    }

    @Override
    public void setDevListData(List<UserInfo> list) {
        hideLoadding();

        // Unlike setMemberList, an empty result here leaves the old adapter data in place and only
        // hides the list.
        if (list == null || list.isEmpty()) {
            showNullView();
        } else {
            mListView.setVisibility(View.VISIBLE);
            mTipLayout.setVisibility(View.GONE);
            if (mAdapter == null) {
                mAdapter = new TeamListAdapter<>(this, -4);
                mAdapter.setDataList(list);
                mAdapter.setOnSelectClickListener(mOnSelectListener);
                mListView.setAdapter(mAdapter);
            } else {
                mAdapter.setDataList(list);
            }
        }
    }

    @Override
    public void setCompanyMemberList(List<DBMember> list) {
        hideLoadding();
        if (list == null || list.isEmpty()) {
            if (mCompanyAdapter != null)
                mCompanyAdapter.clearData();
            showNullView();
        } else {
            mListView.setVisibility(View.VISIBLE);
            mTipLayout.setVisibility(View.GONE);
            if (mCompanyAdapter == null) {
                // Uses the single-select company listener instead of the multi-select user
                // listener.
                mCompanyAdapter = new TeamListAdapter<>(this, -6);
                mCompanyAdapter.setDataList(list);
                mCompanyAdapter.setOnSelectClickListener(mOnCompanySelectListener);
                mListView.setAdapter(mCompanyAdapter);
            } else {
                mCompanyAdapter.setDataList(list);
            }
        }
    }

    @Override
    public void setSearchList(List<UserInfo> list) {
        hideLoadding();

        if (list == null || list.isEmpty()) {
            if (mSearchAdapter != null)
                mSearchAdapter.clearData();
            showNullView();
        } else {
            mListView.setVisibility(View.VISIBLE);
            mTipLayout.setVisibility(View.GONE);
            if (mSearchAdapter == null) {
                mSearchAdapter = new TeamListAdapter<>(this, -8);
                mSearchAdapter.setDataList(list);
                // Search rows respond to the edit action rather than to selection, so mSelectList
                // is never filled in search mode.
                mSearchAdapter.setOnEditClickListener(mEditJoinListener);
                mListView.setAdapter(mSearchAdapter);
            } else {
                mSearchAdapter.setDataList(list);
            }
        }
    }

    @Override
    public void showNullView() {
        mListView.setVisibility(View.GONE);
        mTipLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void showLoadding() {
        super.showDialog();
    }

    @Override
    public void hideLoadding() {
        super.dismissDialog();
    }

    private TeamListAdapter.OnEditClickListener<UserInfo> mEditJoinListener = new TeamListAdapter.OnEditClickListener<UserInfo>() {

        @Override
        public void onEditClick(View v, int position, UserInfo info) {
            // A null user or a negative uid stops here with a message before any presenter call.
            if (info == null || info.getUid() < 0) {
                showMsg(getString(R.string.user_info_null));
                return;
            }
            // Users already in this company are refused before any screen is opened.
            if (mPresenter.checkAlreadyJoin(companyId, info.getUid())) {
                showMsg(getString(R.string.error_msg_307379));
                return;
            }
            // Accounts whose length is exactly 32 go to team creation with their uid; all others
            // go through the member-add path below.
            if (info.getAccount().length() == 32) {
                CreateTeamActivity.startActivity(AddMemberListActivity.this, info.getUid(), companyId);
            } else {
                // Under a Chinese locale the single uid goes to the confirm screen; otherwise the
                // presenter adds the member directly.
                if (AndroidUtil.isChinese(AddMemberListActivity.this)) {
                    ArrayList<Integer> list = new ArrayList<>();
                    list.add(info.getUid());

                    ConfirmMemberActivity.startActivity(AddMemberListActivity.this, companyId, deptId, REQUEST_ADD_MEMBER_BY_SEARCH, false, list);
                } else {
                    mPresenter.addMember(info);
                }
            }
        }
    };

    /**
     * Matches by uid rather than by reference, so a different UserInfo for the same user still
     * clears it; only the first match is removed.
     */
    public void removeUserInfo(UserInfo info) {
        for (int i = 0; i < mSelectList.size(); i++) {
            if (mSelectList.get(i).getUid() == info.getUid()) {
                mSelectList.remove(i);
                break;
            }
        }
    }

    private TextView.OnEditorActionListener mEditorListener = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
            // Returns true for the search action in every mode, so the keyboard's default handling
            // is skipped even when no search is run.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                if (type == REQUEST_ADD_MEMBER_BY_SEARCH)
                    mPresenter.searchMember(mSearch.getText().toString().trim());
                return true;
            }
            return false;
        }
    };

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Every edit re-runs the list query with the raw text, not trimmed, so results track
            // each keystroke outside search mode.
            String key = s.toString();
            if (type != REQUEST_ADD_MEMBER_BY_SEARCH)
                mPresenter.getMemberList(type, devUid, companyId, key);
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_back:
                finish();
                break;
            case R.id.header_right:
                // Only the admin and local modes confirm from mSelectList; robot and search modes
                // do nothing on this button.
                if (type == REQUEST_ADD_TEAM_ADMIN || type == REQUEST_ADD_MEMBER_FROM_LOCAL) {
                    if (mSelectList == null || mSelectList.isEmpty()) {
                        showMsg(R.string.please_choose_member);
                    } else {
                        // Null entries are skipped, so the uid list can be shorter than the
                        // selection.
                        ArrayList<Integer> list = new ArrayList<>();
                        for (UserInfo info : mSelectList) {
                            if (info == null)
                                continue;
                            list.add(info.getUid());
                        }

                        // Chinese locale goes through the confirm screen; any other locale adds
                        // the selected users at once through the presenter.
                        if (AndroidUtil.isChinese(this)) {
                            ConfirmMemberActivity.startActivity(this, companyId, deptId, type, addAdmin, list);
                        } else {
                            mPresenter.addMember(mSelectList);
                        }
                    }
                } else if (type == REQUEST_ADD_MEMBER_FROM_COMPANY) {
                    if (mCompanySelectList == null || mCompanySelectList.isEmpty()) {
                        showMsg(R.string.please_choose_member);
                    } else {
                        ArrayList<Integer> list = new ArrayList<>();
                        for (DBMember member : mCompanySelectList) {
                            if (member == null)
                                continue;
                            list.add(member.getUid());
                        }
                        // Company mode always goes through the confirm screen, with at most one
                        // uid.
                        ConfirmMemberActivity.startActivity(this, companyId, deptId, type, addAdmin, list);
                    }
                }
                break;
        }
    }

    @Override
    public void onSuccess() {
        super.onSuccess();
        // Closes the picker after the shared success handling in the base class.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the presenter before the receiver is removed; either one may still be active at
        // this point.
        if (mPresenter != null)
            mPresenter.close();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver);
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts are dropped when initData returned early and no presenter was made.
            if (mPresenter == null) {
                return;
            }
            String action = intent.getAction();
            JniResponse response = intent.getParcelableExtra("response");

            // Action strings are compared in the order they were registered; the member-update
            // action only closes this screen.
            if (action.equals(String.valueOf(29))) {
                mPresenter.handDevList(response);
            } else if (action.equals(String.valueOf(34))) {
                mPresenter.handDevListInfo(response);
            } else if (action.equals(String.valueOf(129))) {
                mPresenter.handAddMember(response);
            } else if (action.equals("com.qhcloud.dabao.company.member.update")) {
                finish();
            } else if ("com.qhcloud.qlink.get.user.info.response".equals(action)) {
                // result defaults to -1 and seq to 0 when the extras are missing; seq is passed on
                // for the presenter to match against its own request.
                int result = intent.getIntExtra("result", -1);
                ArrayList<UserInfo> list = intent.getParcelableArrayListExtra("list");
                long seq = intent.getLongExtra("seq", 0);

                mPresenter.getUserInfoListResponse(result, list, seq);
            }
        }
    };

    @Override
    public int getCompanyId() {
        return companyId;
    }

    private TeamListAdapter.OnSelectClickListener<UserInfo> mOnSelectListener = new TeamListAdapter.OnSelectClickListener<UserInfo>() {

        @Override
        public void onSelectClick(View v, int position, UserInfo info, boolean check) {
            if (info == null)
                return;
            if (check) {
                if (type == REQUEST_ADD_MEMBER_FROM_COMPANY) {
                    // 判断人数为1的时候只编辑当前
                } else {
                    // Example: with oldSize 7 and three picks, 3 + 7 ≥ 10, so the pick is refused
                    // and the adapter is reset to the current list to drop the new check mark.
                    if (oldSize >= 0 && mSelectList.size() + oldSize >= 10) {
                        if (mAdapter != null)
                            mAdapter.setSelectList(mSelectList);
                        return;
                    }
                }
                // Company mode skips the cap and adds unconditionally.
                mSelectList.add(info);
            } else if (!check) {
                // Unchecking removes by uid, but only when the adapter reports that it holds this
                // user.
                if (mAdapter.containUserInfo(info))
                    removeUserInfo(info);
            }
            if (mAdapter != null)
                mAdapter.setSelectList(mSelectList);
            // Refreshes the count in the title after each change, including refused picks.
            setAppendTitle();
        }
    };

    private TeamListAdapter.OnSelectClickListener<DBMember> mOnCompanySelectListener = new TeamListAdapter.OnSelectClickListener<DBMember>() {

        @Override
        public void onSelectClick(View v, int position, DBMember info, boolean check) {
            if (info == null)
                return;
            // Clearing before the add makes this single-select: a new pick replaces the old one
            // and an uncheck leaves nothing chosen.
            mCompanySelectList.clear();
            if (check) {
                mCompanySelectList.add(info);
            }
            if (mCompanyAdapter != null)
                mCompanyAdapter.setCompanySelectList(mCompanySelectList);
            setAppendTitle();
        }
    };

}
