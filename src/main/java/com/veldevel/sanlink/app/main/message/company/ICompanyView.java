/*
 * View contract for a company list screen: it receives DBCompanyInfo rows to show and toggles a
 * loading indicator.
 */
package com.veldevel.sanlink.app.main.message.company;

import com.veldevel.sanlink.app.base.IBaseView;
import com.veldevel.sanlink.entity.DBCompanyInfo;

import java.util.List;

public interface ICompanyView extends IBaseView {
    void setAdapter(List<DBCompanyInfo> list);

    void showLoadding();

    void hideLoadding();
}
