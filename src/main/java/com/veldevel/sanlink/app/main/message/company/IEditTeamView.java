/*
 * View contract driven by EditTeamPresenter: it receives the loaded company row, success and
 * failure results, the loading state, a request to send the success broadcast and a request to go
 * back.
 */
package com.veldevel.sanlink.app.main.message.company;

import android.widget.TextView;

import com.veldevel.sanlink.app.base.IBaseView;
import com.veldevel.sanlink.entity.DBCompanyInfo;

public interface IEditTeamView extends IBaseView {
    void goBack();

    TextView getRightTv();

    TextView getScaleTv();

    void updateCompanyInfo(DBCompanyInfo companyInfo);

    void dropOutCompany();

    void sendSuccessBroadcast();

    void showLoadding();

    void hideLoadding();
}
