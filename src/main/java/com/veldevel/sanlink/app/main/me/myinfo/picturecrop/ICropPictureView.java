/*
 * View contract for the crop screen: access to the crop widget and title, a progress dialog,
 * messages through show, and the callback that receives the saved result.
 */
package com.veldevel.sanlink.app.main.me.myinfo.picturecrop;

import android.widget.TextView;

import com.veldevel.sanlink.view.CropImageView;
import com.veldevel.sanlink.view.ShowToastImpl;
import com.veldevel.sanlink.view.viewcallback.SaveCallback;

public interface ICropPictureView extends ShowToastImpl {
	CropImageView getCropImageView();

	void showDialog();

	void dismissDialog();

	SaveCallback getSaveBack();

	TextView getTitleView();
}
