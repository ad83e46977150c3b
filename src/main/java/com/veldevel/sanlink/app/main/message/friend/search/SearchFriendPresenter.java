/*
 * Runs the search-and-add flow for the search screen. search resolves the typed text to a uid off
 * the main thread and requests that user's info, and the reply comes back through updateUserInfo.
 * Adding an item sends a friend request for ordinary accounts, while a 32-character account starts
 * a robot flow: the robot's company is queried, then the user either joins it or places the robot
 * in one of their own companies, picked directly when there is one and through the popup when
 * there are several. Requests are tagged with getSeq so the response handlers can match their
 * replies, and mUserInfo and companyInfoList hold the state that the popup selection reads.
 */
package com.veldevel.sanlink.app.main.message.friend.search;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.PopupWindow;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import com.veldevel.lib.util.KeyboardUtil;
import com.veldevel.lib.util.Log;
import com.veldevel.lib.util.ScreenUtil;
import com.veldevel.lib.util.StringUtil;
import com.veldevel.net.GetUID;
import com.veldevel.net.JoinCompany;
import com.veldevel.net.NetApi;
import com.veldevel.net.QueryCompanyInfo;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BasePresenter;
import com.veldevel.sanlink.app.main.MainActivity;
import com.veldevel.sanlink.app.main.message.company.team.CreateTeamActivity;
import com.veldevel.sanlink.entity.Constant;
import com.veldevel.sanlink.entity.DBCompanyInfo;
import com.veldevel.sanlink.entity.JniResponse;
import com.veldevel.sanlink.entity.UserInfo;
import com.veldevel.sanlink.manager.BroadcastManager;
import com.veldevel.sanlink.manager.DataManager;
import com.veldevel.sanlink.manager.ErrorMsgManager;
import com.veldevel.sanlink.manager.db.CompanyDBManager;
import com.veldevel.sanlink.manager.db.FriendDBManager;
import com.veldevel.sanlink.manager.db.UserInfoDBManager;
import com.veldevel.sanlink.manager.model.SearchFriendImp;
import com.veldevel.sanlink.manager.model.biz.ISearchFriend;
import com.veldevel.sanlink.util.CommonUtil;
import com.veldevel.sanlink.util.CompanyUtil;
import com.veldevel.sanlink.view.CommBottomPopWindow;

import java.util.ArrayList;
import java.util.List;

public class SearchFriendPresenter extends BasePresenter {

    private static final String TAG = "SearchFriendPresenter";

    private ISearchFriend mISearchFriend;
    private ISearchFriendView mISearchFriendView;
    /**
     * Bottom popup that lists the companies the robot can be added to; the constructor creates it
     * once.
     */
    private CommBottomPopWindow<String> mUserPopupWindow; // 加入方式

    /**
     * Holds the companies in the same order as the popup items, so a selected position indexes
     * this list; showPopWindow replaces it each time it runs.
     */
    private List<DBCompanyInfo> companyInfoList = new ArrayList<>();
    /**
     * Last UserInfo passed to addBeFriendRequest; the robot flow and the join-success message both
     * read it.
     */
    private UserInfo mUserInfo;

    public SearchFriendPresenter(Context con) {
        super(con);
    }

    public SearchFriendPresenter(Context con, ISearchFriendView view) {
        this(con);
        this.mISearchFriend = new SearchFriendImp(con);
        this.mISearchFriendView = view;

        // Built in the constructor, so showPopWindow finds mUserPopupWindow non-null.
        initPopupWindow();
    }

    public void initPopupWindow() {
        if (mUserPopupWindow == null) {
            mUserPopupWindow = new CommBottomPopWindow<>(mContext);
            mUserPopupWindow.initPopSubTitle(mContext.getString(R.string.team_select));
            // These first entries are cleared and replaced with company names in showPopWindow
            // before the popup is shown.
            List<String> modeList = new ArrayList<>();
            modeList.add(mContext.getString(R.string.add_from_contact));
            modeList.add(mContext.getString(R.string.add_from_company_member));
            mUserPopupWindow.initPopItem(CompanyUtil.getObjectList(modeList));
            mUserPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Restores full opacity after showPopWindow has dimmed the screen to 0.7.
                    ScreenUtil.setAlpha((Activity) mContext, 1.0f);
                }
            });

            mUserPopupWindow.setPopListener(new CommBottomPopWindow.PopWindowListener() {
                @Override
                public void onPopSelected(int position, boolean isSwitchChecked) {
                    // The position refers to companyInfoList as filled by the latest showPopWindow
                    // call.
                    selectAddFrom(position);
                    mUserPopupWindow.dismiss();
                }
            });
        }
    }

    /**
     * 将机器人添加到所选公司
     */
    private void selectAddFrom(int position) {
        DBCompanyInfo info = companyInfoList.get(position);
        if(info != null) {
            addRobotToCompany(info.getCompanyId(), mUserInfo);
        }
    }

    /**
     * 展示pup
     */
    public void showPopWindow(View view) {
        //查询存在公司
        companyInfoList = CompanyDBManager.getInstance(mContext).queryCompanyByPermission(1);
        // A null query result means the popup is not shown.
        if(companyInfoList == null) {
            return;
        }
        // Skipped while the popup is already open, so its items are not rebuilt under the user.
        if (mUserPopupWindow != null && !mUserPopupWindow.isShowing()) {
            List<String> modeList = new ArrayList<>();
            for(DBCompanyInfo info : companyInfoList) {
                modeList.add(info.getName());
            }

            // Old items are cleared first so the rows match companyInfoList index for index.
            mUserPopupWindow.clearAll();
            mUserPopupWindow.initPopItem(CompanyUtil.getObjectList(modeList));
            KeyboardUtil.hideSoftInput((Activity) mContext);
            // Dims the activity while the popup is open; the dismiss listener restores it.
            ScreenUtil.setAlpha((Activity) mContext, 0.7f);
            mUserPopupWindow.show(view);
        }
    }

    public void search() {
        final String text = mISearchFriendView.getSearchText();
        // Empty text is reported without any lookup.
        if (TextUtils.isEmpty(text)) {
            mISearchFriendView.onFailed(R.string.qh_not_empty);
            return;
        }
        mDisposable.add(Observable.just(text)
                .map(new Function<String, Integer>() {

                    @Override
                    public Integer apply(String s) throws Exception {
                        String first = "qlink_id";
                        // The checks run in order, so a 32-character text that passes checkNumber
                        // once '+' signs are removed is looked up as tel, not device.
                        if (StringUtil.checkNumber(text.replaceAll("\\+", ""))) {
                            first = "tel";
                        } else if (StringUtil.checkEmail(text)) {
                            first = "mail";
                        } else if (text.startsWith("macaddr=") || text.startsWith("http://")
                                || text.startsWith("group_join")) {
                        } else if (text.length() == 32) {// 32位机器人
                            first = "device";
                        }

                        // -1 means the lookup returned nothing, 0 means the info request was sent,
                        // and any other value is the lookup's own result code.
                        int i = -1;
                        GetUID userUid = mISearchFriend.getUidByAccount(text, first);
                        if (userUid != null) {
                            if (userUid.getResult() == 0 && userUid.getUid() > 0) {
                                List<Integer> list = new ArrayList<>();
                                list.add(userUid.getUid());
                                // The reply arrives as a broadcast and is handled in
                                // updateUserInfo, which matches it by this seq.
                                BroadcastManager.getUserInfoRequest(mContext, list, getSeq());
                                i = 0;
                            } else {
                                i = userUid.getResult();
                            }
                        }

                        return i;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer i) throws Exception {
                        Log.i(TAG, "i=" + i);
                        // Only failures reach the view here; on success the results appear later,
                        // when the user info arrives.
                        if (i != 0) {
                            mISearchFriendView.onFailed(ErrorMsgManager.getString(mContext, i));
                        }
                    }
                }));
    }

    public void updateUserInfo(int result, List<UserInfo> list, long seq) {
        // Replies for seqs this presenter does not hold are ignored, and the key is removed before
        // the reply is handled.
        if (containKey(seq)) {
            removeKey(seq);
            if (result == 0) {
                // A successful reply with no users is reported with the same message used for
                // empty input.
                if (list == null || list.isEmpty()) {
                    mISearchFriendView.onFailed(R.string.qh_not_empty);
                    return;
                }
                mISearchFriendView.setAdapter(list);
            } else {
                mISearchFriendView.onFailed(ErrorMsgManager.getString(mContext, result));
            }
        }
    }

    public void addBeFriendRequest(UserInfo item) {
        if(item == null) {
            return;
        }

        final int uid = item.getUid();
        // Adding yourself is refused before any request is sent.
        if (uid == Constant.UID) {
            mISearchFriendView.onFailed(R.string.qh_can_not_add_myself);
            return;
        }

        mUserInfo = item;
        // A 32-character account never reaches the friend request below; its reply is handled in
        // queryRobotCompanyResponse.
        if(item.getAccount().length() == 32) {//添加机器人,查询公司是否存在
            mISearchFriendView.showLoadding();
            int code = NetApi.getInstance().queryCompanyByRobot(item.getAccount(), getSeq());
            // A nonzero code is shown as an error, and the loading dialog is hidden at once.
            if(0 != code) {
                mISearchFriendView.hideLoadding();
                showMsgDialog(ErrorMsgManager.getString(mContext, code));
            }
            return;
        }

        //添加好友
        long seq = getSeq();
        // The reply comes back in addBeFriendResponse under this seq.
        BroadcastManager.addBeFriendRequest(mContext, uid, seq);
    }

    private void addRobotToCompany(int companyId, UserInfo item) {
        CreateTeamActivity.startActivity(mContext, item.getUid(), companyId);
    }

    public void addBeFriendResponse(int result, long seq) {
        // Loading is hidden for every reply, whether or not its seq matches.
        mISearchFriendView.hideLoadding();
        if (containKey(seq)) {
            removeKey(seq);
            if (result == 0) {
                mISearchFriendView.showMsg(mContext.getString(R.string.add_req_send_success));
                // On success the app goes back to the main screen.
                MainActivity.startActivity(mContext);
            } else {
                mISearchFriendView.showMsg(ErrorMsgManager.getString(mContext, result));
            }
        }
    }

    public void addRobotToCompanyResponse(JniResponse value) {
        mISearchFriendView.hideLoadding();

        if(value == null) {
            return;
        }
        if(value.getResult() == 0) {
            // Refreshes company data before going to the main screen.
            DataManager.getInstance(mContext).queryCompany(getSeq());

            MainActivity.startActivity(mContext);
        } else {
            showMsgDialog(ErrorMsgManager.getString(mContext, value.getResult()));

        }
    }

    public void queryRobotCompanyResponse(JniResponse value) {
        mISearchFriendView.hideLoadding();

        if(value == null) {
            return;
        }

        if(value.getResult() == 0) {
            Object object = value.getObj();
            // After the loading dialog is hidden, any other payload type is ignored.
            if(object instanceof QueryCompanyInfo) {
                QueryCompanyInfo info = (QueryCompanyInfo) object;

                int companyId = info.getCompanyId();
                String companyName = info.getName();

                // A nonzero company id means the robot already has a company, which the current
                // user then joins as themselves.
                if(companyId != 0) {//公司存在,加入公司
                    JoinCompany joinCompany = new JoinCompany();
                    joinCompany.setCompanyId(companyId);
                    joinCompany.setCompanyName(companyName);
                    joinCompany.setDepartId(info.getDepartId());
                    joinCompany.setDepartName(info.getDepartName());
                    joinCompany.setUid(Constant.UID);

                    // The user's own nickname comes from the friend table first, then from the
                    // user info table; if neither has it, the request is sent without a user name.
                    UserInfo user = FriendDBManager.getInstance(mContext)
                            .queryByUid(CommonUtil.getUid(mContext), mContext);
                    if(user == null) {
                        user = UserInfoDBManager.getInstance(mContext)
                                .queryByUid(CommonUtil.getUid(mContext), mContext);
                    }

                    if(user != null) {
                        joinCompany.setUserName(user.getNickname());
                    }

                    // getSeq(info) ties the query result to this request; joinRobotCompanyResponse
                    // reads it back with getObject using the response seq.
                    int code = NetApi.getInstance().joinCompany(joinCompany, getSeq(info));
                    if(0 != code) {
                        showMsgDialog(ErrorMsgManager.getString(mContext, code));
                    }
                } else {//机器人尚无公司
                    //查询存在公司
                    List<DBCompanyInfo> companyInfos = CompanyDBManager.getInstance(mContext)
                            .queryCompanyByPermission(1);
                    // With no companies at permission 1, the user is sent to create a team for the
                    // robot.
                    if(companyInfos == null || companyInfos.isEmpty()) {
                        CreateTeamActivity.startActivity(mContext, mUserInfo.getUid());
                        return;
                    }

                    // Exactly one company skips the popup; with two or more, showPopWindow queries
                    // them again and lets the user pick, anchored to the search field.
                    if(companyInfos.size() == 1) {//存在一个公司
                        int cmpId = companyInfos.get(0).getCompanyId();
                        addRobotToCompany(cmpId, mUserInfo);
                    } else {
                        showPopWindow(mISearchFriendView.getView());
                    }

                }
            }

        } else {
            showMsgDialog(ErrorMsgManager.getString(mContext, value.getResult()));
        }
    }

    public void joinRobotCompanyResponse(JniResponse value) {
        mISearchFriendView.hideLoadding();

        if(value == null) {
            return;
        }

        Object object = getObject(value.getSeq());
        if(value.getResult() == 0) {
            String add = "";
            if(object instanceof  QueryCompanyInfo) {
                QueryCompanyInfo info = (QueryCompanyInfo) object;
            }

            if(mUserInfo != null) {
                // A nickname Robo becomes "Robo" in quotes and fills the team_join_success text;
                // with no mUserInfo an empty string is used.
                add = String.format("\"%s\"", mUserInfo.getNickname());
            }

            showDialogMessage(mContext.getString(R.string.team_join_success, add), false);
            // Refreshes company data after the join succeeds.
            DataManager.getInstance(mContext).queryCompany(getSeq());
        } else {
            showMsgDialog(ErrorMsgManager.getString(mContext, value.getResult()));
        }
    }
}
