/*
 * Lets the presenter read the page view and the item being shown.
 */
package com.veldevel.sanlink.app.common.picture.browse;

import android.view.View;

import com.veldevel.sanlink.app.base.IBaseView;

public interface IPictureBrowseView extends IBaseView {

    View getImageView();

    Object getObject();

}
