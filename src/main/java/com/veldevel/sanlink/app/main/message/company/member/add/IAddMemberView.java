/*
 * Declares what a member-picking screen offers its presenter: setters for search results, members,
 * device entries and company members, the uids already added, the company id, and loading and
 * empty states.
 */
package com.veldevel.sanlink.app.main.message.company.member.add;

import com.veldevel.sanlink.app.base.IBaseView;
import com.veldevel.sanlink.entity.DBMember;
import com.veldevel.sanlink.entity.UserInfo;

import java.util.ArrayList;
import java.util.List;

public interface IAddMemberView extends IBaseView {
    TeamListAdapter<UserInfo> getSearchAdapter();
    void setSearchList(List<UserInfo> lis);
    void setMemberList(List<UserInfo> lis);
    void setDevListData(List<UserInfo> lis);
    void setCompanyMemberList(List<DBMember> lis);
    ArrayList<Integer> getHasAddList();
    int getCompanyId();
    void showLoadding();
    void hideLoadding();
    void showNullView();
}
