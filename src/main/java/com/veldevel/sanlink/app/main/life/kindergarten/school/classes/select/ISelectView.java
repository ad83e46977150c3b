/*
 * The select screen's presenter uses this contract to read the screen's parameters: company,
 * department, class name and selection type. It also uses it to push results back: the member list
 * for the adapter, the loading-dialog state and the number of selected members.
 */
package com.veldevel.sanlink.app.main.life.kindergarten.school.classes.select;

import com.veldevel.sanlink.app.base.IBaseView;
import com.veldevel.sanlink.entity.DBMember;
import com.veldevel.sanlink.entity.UserInfo;
import com.veldevel.sanlink.entity.chat.BaseChat;

import java.util.List;

public interface ISelectView extends IBaseView {
    BaseChat getBaseChat();

    int getGroupId();

    UserInfo getDefaultUserInfo();

    SelectAdapter getAdapter();

    int getCompanyId();

    int getDepartId();

    String getClassName();

    int getType();

    void setGroupId(int groupId);

    void setAdapter(List<DBMember> list, List<DBMember> defaultList);

    void showLoadding();

    void hideLoadding();

    void setConfirm(int selectCount);
}
