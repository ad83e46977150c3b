/*
 * View contract that FeaturePresenter calls back on, adding grid and loading hooks to IBaseView.
 */
package com.veldevel.sanlink.app.main.life.visitor.feature;

import com.veldevel.sanlink.app.base.IBaseView;

import java.util.List;

public interface IFeatureView extends IBaseView {

    void setAdapter(List<FeatureInfo> infoList);

    FeatureAdapter getAdapter();

    void showLoadding();

    void hideLoadding();
}
