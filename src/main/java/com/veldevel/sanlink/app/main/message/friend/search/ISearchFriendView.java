/*
 * Contract that the search presenter drives: it reads the query, pushes result lists and item
 * refreshes, exposes the search field as a popup anchor, and toggles loading.
 */
package com.veldevel.sanlink.app.main.message.friend.search;

import com.veldevel.lib.view.ClearEditText;
import com.veldevel.sanlink.app.base.IBaseView;
import com.veldevel.sanlink.entity.UserInfo;

import java.util.List;

public interface ISearchFriendView extends IBaseView {

    String getSearchText();

    void setAdapter(List<UserInfo> list);

    void notifyDataByPosition(int position);
    void notifyData();

    ClearEditText getView();
    void showLoadding();
    void hideLoadding();
}
