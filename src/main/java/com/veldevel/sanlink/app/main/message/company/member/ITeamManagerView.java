/*
 * Team management view contract: toggle loading, take a list of mixed items, and take the
 * company's info.
 */
package com.veldevel.sanlink.app.main.message.company.member;

import com.veldevel.sanlink.app.base.IBaseView;
import com.veldevel.sanlink.entity.DBCompanyInfo;

import java.util.List;

public interface ITeamManagerView extends IBaseView {

    void showLoadding();

    void hideLoadding();

    void setList(List<Object> data);

    void setCompanyInfo(DBCompanyInfo companyInfo);
}
